/*
 * Shows a booking described by the static companion fields and lets the rider confirm it, either
 * by spending one ride from a package or by paying the fare. The view fills its texts from the
 * companion, then asks WalletFragment.wallet to overwrite the balance line later, and the pay
 * button parses that line back into a number. paymentPopup picks the path. Wallet payments and
 * package rides call confirmBooking directly. A gateway payment comes back through
 * onActivityResult. A short wallet sends the rider to WalletFragment with clickAction set, so a
 * successful top-up returns here. A confirmed booking switches to BookingHistoryTabs4.
 */
package lorrinex.shuttle.services.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.google.gson.Gson
import com.google.gson.JsonObject

import lorrinex.shuttle.services.BaseActivity
import lorrinex.shuttle.services.MainActivity
import lorrinex.shuttle.services.R
import lorrinex.shuttle.services.adapter.BookingsRouteAdapter
import lorrinex.shuttle.services.pojo.BookingResPojo
import lorrinex.shuttle.services.services.Custom_Toast_Message
import lorrinex.shuttle.services.services.ProgressDialogFactory
import lorrinex.shuttle.services.services.ServiceBaseAPI

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Confirms the booking BookingPickupPointFragment prepared (companion fields) and takes the fare
 * from a package ride, the wallet or the payment flow.
 */
class BookingFragment : Fragment() {
    var rootView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_booking, container, false)
        MainActivity.headerTitle_.text = "Confirm Booking"
        val rupee = getString(R.string.Rupee)

        rootView!!.findViewById<TextView>(R.id.bookRoute).text = bookRoute
        rootView!!.findViewById<TextView>(R.id.bookFrom).text = "From: " + bookRouteFrom_Name
        rootView!!.findViewById<TextView>(R.id.bookTo).text = "To: " + bookRouteTo_Name
        rootView!!.findViewById<TextView>(R.id.bookDate).text = "Date: " + bookDate
        rootView!!.findViewById<TextView>(R.id.bookFare).text = "Fare: " + rupee + bookAmount
        val walletText = rootView!!.findViewById<TextView>(R.id.bookWallet)
        // The balance starts at 0.0 until the wallet reply replaces it. If that reply never
        // arrives, the pay button compares the fare against 0.0, so any positive fare counts as
        // short.
        walletText.text = "Wallet Balance: " + rupee + "0.0"
        WalletFragment.wallet(activity!!, walletText)

        val rideBtn = rootView!!.findViewById<Button>(R.id.bookRideBtn)
        // With ride 1, the package list is filled from routePackages and the ride button books
        // with empty transaction details. Any other value hides the list, its title and the
        // button.
        if (ride == 1) {
            rootView!!.findViewById<ListView>(R.id.bookPackages).adapter = BookingsRouteAdapter(activity!!, routePackages)
            rideBtn.setOnClickListener { confirmBooking(activity!!, "", "1") }
        } else {
            rootView!!.findViewById<View>(R.id.bookPackagesTitle).visibility = View.GONE
            rootView!!.findViewById<View>(R.id.bookPackages).visibility = View.GONE
            rideBtn.visibility = View.GONE
        }

        rootView!!.findViewById<Button>(R.id.bookPayBtn).setOnClickListener {
            // The balance is read back from the text WalletFragment.wallet wrote.
            val balance = walletText.text.toString().trim().replace(rupee, "").replace("Wallet Balance: ", "").trim()
            // Example: if the text is "Wallet Balance: " plus the Rupee string plus "120.5",
            // stripping leaves "120.5". With bookAmount "150", 150 > 120.5, so short is true and
            // the popup offers a top-up. Both strings must parse as floats.
            paymentPopup(activity!!, balance, bookAmount.toFloat() > balance.toFloat())
        }
        return rootView
    }

    /**
     * Wallet checked: pays from the wallet, or, when it is short, sends the rider to the wallet
     * screen to top up (clickAction "1"). Otherwise the fare goes through the payment flow.
     */
    private fun paymentPopup(context: Context, balance: String, short: Boolean) {
        // The dialog is not cancelable, so only the submit or cancel button closes it.
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_payment_types)
        dialog.setCancelable(false)
        dialog.findViewById<TextView>(R.id.pop_title)?.text = "Confirm booking"
        dialog.findViewById<TextView>(R.id.message)?.text =
                if (short) context.getString(R.string.low_balance) else "Are you sure to book this ride?"
        dialog.findViewById<RadioButton>(R.id.Wallet)?.text = "Wallet (" + context.getString(R.string.Rupee) + balance + ")"

        dialog.findViewById<Button>(R.id.pop_submit)?.setOnClickListener {
            // The Wallet radio button is read when submit is pressed. Any other selection,
            // including none, goes to the gateway payment.
            if (dialog.findViewById<RadioButton>(R.id.Wallet)?.isChecked == true) {
                if (short) {
                    // clickAction "1" makes WalletFragment's topUpRequest open a new
                    // BookingFragment after a successful top-up. The booking details survive that
                    // swap because they live in the companion.
                    clickAction = "1"
                    BaseActivity.fragment = WalletFragment()
                    BaseActivity.fragmentCalling(activity!!, fragmentManager!!)
                } else {
                    confirmBooking(context, "wallet", "0")
                }
            } else {
                // The flow is launched on the activity for the full fare. A successful result is
                // handled by onActivityResult below when it reaches this fragment.
                WalletFragment.launchPayUMoneyFlow(context, bookAmount.toDouble())
            }
            // The dialog closes after every submit, whichever branch ran.
            dialog.cancel()
        }
        dialog.findViewById<Button>(R.id.pop_cancel)?.setOnClickListener { dialog.cancel() }
        dialog.show()
    }

    /** is_from_rides "1" takes one package ride; transaction_details "wallet" pays from the wallet, else it is the gateway's reply. */
    private fun confirmBooking(myContext: Context, transaction_details: String, is_from_rides: String) {
        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
        // ServiceUrls sends the seventh argument as "token" and the eighth as "is_from_rides".
        val call = ServiceBaseAPI.getURL().confirmBooking(routeID, bookDate, bookRouteFromId, bookRouteToId, bookAmount,
                transaction_details, MainActivity.KEY_TOKEN, is_from_rides)
        Log.d("____URL ::", " " + call.request().url())
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, responseObject: Response<JsonObject>) {
                // The progress dialog is hidden for any HTTP reply, successful or not. onFailure
                // does not hide it here.
                ProgressDialogFactory.hideProgressDialog()
                if (responseObject.isSuccessful) {
                    val result = JSONObject(Gson().toJson(responseObject.body()))
                    // The server message is shown for every status. Only "success" moves on to the
                    // booking history.
                    BaseActivity.responsePopup(myContext, result.getString("message"))
                    if (result.getString("status") == "success") {
                        BaseActivity.fragment = BookingHistoryTabs4()
                        // The casts need myContext to be a FragmentActivity. Every caller passes
                        // activity!!, directly or through the dialog's context.
                        BaseActivity.fragmentCalling(myContext as Activity, (myContext as FragmentActivity).supportFragmentManager)
                    }
                } else {
                    Custom_Toast_Message().toastMessage(myContext, myContext.getString(R.string.ConnectionProblem))
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                BaseActivity.onFailureFunction(myContext, t.toString())
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A non-null result means the gateway reported success. Its reply becomes
        // transaction_details, and no package ride is used ("0").
        WalletFragment.paidTransaction(activity!!, requestCode, resultCode, data)?.let { confirmBooking(activity!!, it, "0") }
    }

    /**
     * These are static, so they outlive the fragment instance and keep the booking across the trip
     * to WalletFragment. They stay until they are overwritten.
     */
    companion object {
        var routeID = ""
        var bookRoute = ""
        var bookAmount = ""
        var bookRouteFromId = ""
        var bookRouteFrom_Name = ""
        var bookRouteToId = ""
        var bookRouteTo_Name = ""
        var bookDate = ""
        var ride = 0
        var routePackages: ArrayList<BookingResPojo>? = null
        /** "1" while the rider tops up the wallet for this booking (WalletFragment brings them back). */
        var clickAction = "0"
    }
}
