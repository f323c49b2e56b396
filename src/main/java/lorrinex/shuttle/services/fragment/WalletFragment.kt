/*
 * Shows the wallet balance and history and tops the wallet up through the payment flow.
 * onCreateView wires the top-up button and calls load, which fetches the balance and the history.
 * The button stores the amount in topUpAmount and launches the flow. onActivityResult turns a
 * successful result into topUpRequest, which either returns the rider to a booking or package
 * screen or reloads this one. The companion members are shared with BookingFragment: wallet fills
 * a balance TextView, paidTransaction filters payment results, and launchPayUMoneyFlow builds the
 * hashed payment parameters.
 */
package lorrinex.shuttle.services.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.payumoney.core.PayUmoneySdkInitializer
import com.payumoney.core.entity.TransactionResponse
import com.payumoney.sdkui.ui.utils.PayUmoneyFlowManager

import lorrinex.shuttle.services.BaseActivity
import lorrinex.shuttle.services.MainActivity
import lorrinex.shuttle.services.R
import lorrinex.shuttle.services.adapter.PackagesAdapter
import lorrinex.shuttle.services.adapter.WalletHistoryAdapter
import lorrinex.shuttle.services.pojo.CommonResponse_Array
import lorrinex.shuttle.services.pojo.ResponseArrayList
import lorrinex.shuttle.services.services.Custom_Toast_Message
import lorrinex.shuttle.services.services.ProgressDialogFactory
import lorrinex.shuttle.services.services.ServiceBaseAPI

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.security.MessageDigest

/**
 * Wallet: balance, history and top up through the payment flow. A rider sent here to top up for a
 * purchase (BookingFragment.clickAction or PackagesAdapter.clickAction "1") goes back to that
 * screen after a successful top-up.
 */
class WalletFragment : Fragment() {
    var rootView: View? = null
    lateinit var Rv: RecyclerView
    lateinit var txt_balance: TextView
    lateinit var txt_empty: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_wallet, container, false)
        MainActivity.headerTitle_.text = "Wallet"
        MainActivity.nav_view_.menu.getItem(5).isChecked = true

        txt_balance = rootView!!.findViewById(R.id.walletBalance)
        txt_empty = rootView!!.findViewById(R.id.walletEmpty)
        Rv = rootView!!.findViewById(R.id.walletHistoryList)
        val amountText = rootView!!.findViewById<EditText>(R.id.topUpAmount)
        rootView!!.findViewById<Button>(R.id.topUpBtn).setOnClickListener {
            val amount = amountText.text.toString().trim()
            val value = amount.toDoubleOrNull()
            // Non-numeric, zero and negative amounts are refused. For example, "abc" and "0" both
            // show the toast, while "250" goes on.
            if (value == null || value <= 0) {
                Custom_Toast_Message().toastMessage(activity!!, "Please enter the amount")
            } else {
                // The typed text is kept for the server call, while the flow gets the parsed
                // value. For input "250", the gateway receives "250.0" from value.toString(), and
                // topUpAmount stays "250".
                topUpAmount = amount
                launchPayUMoneyFlow(activity!!, value)
            }
        }

        load()
        return rootView
    }

    private fun load() {
        // The two requests run independently, and each callback updates only its own views.
        wallet(activity!!, txt_balance)
        walletHistoryRequest(activity!!, MainActivity.KEY_TOKEN)
    }

    private fun walletHistoryRequest(myContext: Context, token: String) {
        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
        val call = ServiceBaseAPI.getURL().walletHistory(token)
        Log.d("____URL ::", " " + call.request().url())
        call.enqueue(object : Callback<CommonResponse_Array> {
            override fun onResponse(call: Call<CommonResponse_Array>, responseObject: Response<CommonResponse_Array>) {
                if (responseObject.isSuccessful) {
                    // A null body or null data becomes an empty list, which shows the
                    // empty-history message.
                    val history: MutableList<ResponseArrayList> = responseObject.body()?.data ?: ArrayList()
                    // The layout manager and adapter are set again on every reply, so a reload
                    // replaces the whole list.
                    Rv.layoutManager = LinearLayoutManager(myContext, LinearLayoutManager.VERTICAL, false)
                    Rv.itemAnimator = DefaultItemAnimator()
                    Rv.adapter = WalletHistoryAdapter(myContext, history)
                    txt_empty.visibility = if (history.isEmpty()) View.VISIBLE else View.GONE
                } else {
                    Custom_Toast_Message().toastMessage(myContext, myContext.getString(R.string.ConnectionProblem))
                }
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<CommonResponse_Array>, t: Throwable) {
                BaseActivity.onFailureFunction(myContext, t.toString())
            }
        })
    }

    private fun topUpRequest(myContext: Context, amount: String, transaction_details: String, token: String) {
        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
        val call = ServiceBaseAPI.getURL().topUp(amount, transaction_details, token)
        Log.d("____URL ::", " " + call.request().url())
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, responseObject: Response<JsonObject>) {
                ProgressDialogFactory.hideProgressDialog()
                if (responseObject.isSuccessful) {
                    val result = JSONObject(Gson().toJson(responseObject.body()))
                    BaseActivity.responsePopup(myContext, result.getString("message"))
                    // BookingFragment's flag is checked before PackagesAdapter's. If both are "1",
                    // only the booking flag is cleared and the rider returns to the booking.
                    if (result.getString("status") == "success" && BookingFragment.clickAction == "1") {
                        // The flag is cleared before navigating, so a later top-up made from the
                        // wallet screen stays here.
                        BookingFragment.clickAction = "0"
                        BaseActivity.fragment = BookingFragment()
                        BaseActivity.fragmentCalling(myContext as Activity, (myContext as FragmentActivity).supportFragmentManager)
                    } else if (result.getString("status") == "success" && PackagesAdapter.clickAction == "1") {
                        PackagesAdapter.clickAction = "0"
                        BaseActivity.fragment = PackagesFragment3()
                        BaseActivity.fragmentCalling(myContext as Activity, (myContext as FragmentActivity).supportFragmentManager)
                    } else if (isAdded) {
                        load()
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
        // A result with another request code, a cancel or a failed transaction gives null, and no
        // top-up is sent.
        paidTransaction(activity!!, requestCode, resultCode, data)?.let {
            // topUpAmount lives in the companion, not in this instance, so it holds the amount the
            // button stored before the flow started.
            topUpRequest(activity!!, topUpAmount, it, MainActivity.KEY_TOKEN)
        }
    }

    companion object {
        /** The amount being topped up, kept until the payment result arrives. */
        var topUpAmount = ""

        /** Writes the rider's balance into textView as "Wallet Balance: " + Rupee + amount (PackagesAdapter parses it back). */
        fun wallet(context: Context, textView: TextView) {
            // Unlike the other requests, this one shows no progress dialog. The balance text
            // simply changes when the reply lands.
            val call = ServiceBaseAPI.getURL().getWallet(MainActivity.KEY_TOKEN)
            Log.d("____URL ::", " " + call.request().url())
            call.enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, responseObject: Response<JsonObject>) {
                    if (responseObject.isSuccessful) {
                        val result = JSONObject(Gson().toJson(responseObject.body()))
                        if (result.getString("status") == "success") {
                            val balance = result.getJSONObject("data").getString("wallet_balance")
                            // BookingFragment and PackagesAdapter strip exactly this prefix and
                            // the Rupee string to get the number back, so changing this format
                            // breaks their parsing.
                            textView.text = "Wallet Balance: " + context.getString(R.string.Rupee) + balance
                        } else {
                            Custom_Toast_Message().toastMessage(context, result.getString("message"))
                        }
                    } else {
                        Custom_Toast_Message().toastMessage(context, context.getString(R.string.ConnectionProblem))
                    }
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    BaseActivity.onFailureFunction(context, t.toString())
                }
            })
        }

        /**
         * The gateway's reply of a successful payment flow result, else null; a transaction that
         * did not succeed shows "Transaction Failed".
         */
        fun paidTransaction(context: Context, requestCode: Int, resultCode: Int, data: Intent?): String? {
            // This early return covers other request codes, a cancelled flow and a missing intent,
            // none of which shows a message.
            if (requestCode != PayUmoneyFlowManager.REQUEST_CODE_PAYMENT || resultCode != Activity.RESULT_OK || data == null) return null
            val transactionResponse = data.getParcelableExtra<TransactionResponse>(PayUmoneyFlowManager.INTENT_EXTRA_TRANSACTION_RESPONSE)
            // A missing transaction response or gateway reply also returns null silently. Only a
            // transaction that is present but not SUCCESSFUL shows the toast.
            if (transactionResponse == null || transactionResponse.getPayuResponse() == null) return null
            if (transactionResponse.getTransactionStatus() == TransactionResponse.TransactionStatus.SUCCESSFUL)
                return transactionResponse.getPayuResponse()
            Custom_Toast_Message().toastMessage(context, "Transaction Failed")
            return null
        }

        /** Starts the payment flow for amount; its result comes back through the activity's onActivityResult. */
        fun launchPayUMoneyFlow(context: Context, amount: Double) {
            // The transaction id is the current time in milliseconds, and the same string goes
            // into both the parameters and the hash.
            val txnId = System.currentTimeMillis().toString()
            // The same amount string is used in the parameters and the hash, so the hashed amount
            // matches the one sent. For example, 150.0 gives "150.0" in both.
            val amountText = amount.toString()
            val productName = "Shuttle"
            val paymentParam = PayUmoneySdkInitializer.PaymentParam.Builder()
                    .setAmount(amountText)
                    .setTxnId(txnId)
                    .setPhone(MainActivity.KEY_MOBILE)
                    .setProductName(productName)
                    .setFirstName(MainActivity.KEY_NAME)
                    .setEmail(MainActivity.KEY_EMAIL)
                    .setsUrl(BaseActivity.successUrl)
                    .setfUrl(BaseActivity.failureUrl)
                    .setKey(BaseActivity.merchant_Key)
                    .setMerchantId(BaseActivity.merchant_ID)
                    .build()
            // key|txnid|amount|productinfo|firstname|email|udf1..udf5|(5 empty)|salt, SHA-512 in hex
            val hashSequence = listOf(BaseActivity.merchant_Key, txnId, amountText, productName, MainActivity.KEY_NAME,
                    MainActivity.KEY_EMAIL, "", "", "", "", "", "", "", "", "", "", BaseActivity.salt).joinToString("|")
            // SHA-512 yields 64 bytes, and each byte is written as two lowercase hex digits, so
            // the hash has 128 characters.
            val hash = MessageDigest.getInstance("SHA-512").digest(hashSequence.toByteArray())
                    .joinToString("") { "%02x".format(it) }
            paymentParam.setMerchantHash(hash)
            // context must be an Activity. Both callers pass activity!!, directly or through the
            // booking dialog's context.
            val activity = context as Activity
            PayUmoneyFlowManager.startPayUMoneyFlow(paymentParam, activity, activity.applicationInfo.theme, false)
        }
    }
}
