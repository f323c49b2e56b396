/*
 * Lists the packages the server returns for a date and, after a PayUmoney payment, sends the
 * purchase to the server. onCreateView inflates the screen, wires the Back key and swipe refresh,
 * then calls packagesRequest. That call's callback replaces packagesList and either calls
 * listDisplay and shows rel_list, or hides the list and shows txt_coming. onActivityResult reads
 * the payment result and, on success, calls the companion's buyPackage with the route and package
 * values kept in companion fields. Those fields are shared by every instance, and routeId must be
 * non-null before a successful payment result arrives.
 */
package lorrinex.shuttle.services.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.payumoney.core.entity.TransactionResponse
import com.payumoney.core.response.PayumoneyError
import com.payumoney.sdkui.ui.utils.PayUmoneyFlowManager
import com.payumoney.sdkui.ui.utils.ResultModel

import lorrinex.shuttle.services.BaseActivity
import lorrinex.shuttle.services.MainActivity
import lorrinex.shuttle.services.R
import lorrinex.shuttle.services.adapter.PackagesAdapter
import lorrinex.shuttle.services.pojo.CommonResponse_Array
import lorrinex.shuttle.services.pojo.ResponseArrayList
import lorrinex.shuttle.services.services.Custom_Toast_Message
import lorrinex.shuttle.services.services.ProgressDialogFactory
import lorrinex.shuttle.services.services.ServiceBaseAPI

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PackagesFragment3 : Fragment() {
    lateinit var Rv: RecyclerView


    var txt_coming: TextView? = null
    var rel_list: RelativeLayout? = null
    /**
     * Each successful non-empty reply replaces this reference with the server's list rather than
     * appending to it, and listDisplay hands the current reference to a new adapter.
     */
    var packagesList: MutableList<ResponseArrayList> = ArrayList()
    var rootView: View? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        rootView = inflater.inflate(R.layout.fragment_list, container, false)
        // Writes to MainActivity's shared header and marks the navigation item at index 2 as
        // checked, so opening this screen updates those common views.
        MainActivity.headerTitle_.setText(R.string.nav_item4)
        MainActivity.nav_view_.getMenu().getItem(2).setChecked(true)

        Rv = rootView!!.findViewById<View>(R.id.RecyclerList) as RecyclerView
        txt_coming = rootView!!.findViewById<View>(R.id.txt_coming) as TextView
        rel_list = rootView!!.findViewById<View>(R.id.rel_list) as RelativeLayout
        // The root view must be focusable and hold focus in touch mode, or its key listener would
        // not receive the Back key.
        rootView!!.setFocusableInTouchMode(true)
        rootView!!.requestFocus()
        rootView!!.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                // Back's down event replaces this screen with AvailableRouteFragment2.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    BaseActivity.fragment = AvailableRouteFragment2()
                    BaseActivity.fragmentCalling(activity!!, fragmentManager!!)
                }
                // Returning false for every key leaves the event unconsumed, so it still reaches
                // other handlers.
                return false
            }

        })
        rootView!!.findViewById<SwipeRefreshLayout>(R.id.swipeContainer).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // The refresh spinner is turned off straight away, not when the reply arrives;
                // packagesRequest's progress dialog shows the wait instead.
                packagesRequest(activity!!, MainActivity.KEY_TOKEN)
                rootView!!.findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing = false
            }
        })
        packagesRequest(activity!!, MainActivity.KEY_TOKEN)

        return rootView
    }

    /**
     * Builds a fresh adapter over the current packagesList on each call instead of notifying an
     * existing one, so the list a reply stored is what gets shown.
     */
    private fun listDisplay() {
        // A reply that comes after the rider left this screen has nothing to show the list on.
        if (activity == null) return
        val ad = PackagesAdapter(activity!!, packagesList)
        Rv.layoutManager = LinearLayoutManager(activity!!, LinearLayoutManager.VERTICAL, false)
        Rv.itemAnimator = DefaultItemAnimator()
        Rv.adapter = ad
        Rv.setHasFixedSize(true)
        Rv.itemAnimator = DefaultItemAnimator()
        ad.notifyDataSetChanged()


    }


    // Package details from server
    private fun packagesRequest(myContext: Context, token: String) {
        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
        // The package list is requested for BaseActivity.getCurrentDatePackage(); the token argument is
        // not sent.
        val call = ServiceBaseAPI.getURL().getAllPackagedetails(BaseActivity.getCurrentDatePackage())
        Log.d("____URL ::", " " + call.request().url())
        call.enqueue(object : Callback<CommonResponse_Array> {
            override fun onResponse(call: Call<CommonResponse_Array>, responseObject: Response<CommonResponse_Array>) {
                if (responseObject.isSuccessful) {
                    // The old list is cleared on any successful reply, even one with no data.
                    packagesList.clear()

                    Log.d("____response ::", " " + Gson().toJson(responseObject.body()))

                    // Null or empty data falls to the else branch, which hides the list and shows
                    // txt_coming with no toast.
                    if (responseObject.body()?.data != null && !responseObject.body()?.data!!.isEmpty()) {
                        packagesList = responseObject.body()!!.data!!
                        // The body is turned back into JSON so that its "message" field can be
                        // read; JSONObject.getString throws if that key is absent.
                        val result = JSONObject(Gson().toJson(responseObject.body()))
                        if (packagesList.size > 0) {
                            listDisplay()
                            rel_list?.visibility = View.VISIBLE
                            txt_coming?.visibility = View.GONE

                        } else {
                            Custom_Toast_Message().toastMessage(myContext, result.getString("message"))
                            rel_list?.visibility = View.GONE
                            txt_coming?.visibility = View.VISIBLE
                        }
                    } else {
                        rel_list?.visibility = View.GONE
                        txt_coming?.visibility = View.VISIBLE
                    }
                } else {
                    // A reply with a non-success HTTP status shows the connection-problem text and
                    // the empty view.
                    Custom_Toast_Message().toastMessage(myContext, myContext.getString(R.string.ConnectionProblem))
                    rel_list?.visibility = View.GONE
                    txt_coming?.visibility = View.VISIBLE
                }
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<CommonResponse_Array>, t: Throwable) {
                BaseActivity.onFailureFunction(myContext, t.toString())
                rel_list?.visibility = View.GONE
                txt_coming?.visibility = View.VISIBLE
            }
        })
    }

    /**
     * Acts only on a PayUmoney request code with RESULT_OK and a non-null Intent; any other result
     * is passed to the superclass and ignored here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == PayUmoneyFlowManager.REQUEST_CODE_PAYMENT && resultCode == Activity.RESULT_OK && data != null) {
            val transactionResponse = data.getParcelableExtra<TransactionResponse>(PayUmoneyFlowManager
                    .INTENT_EXTRA_TRANSACTION_RESPONSE)

            val resultModel = data.getParcelableExtra<ResultModel>("result")

            // A TransactionResponse with a PayU response takes priority, and the ResultModel error
            // is checked only when that is missing.
            if (transactionResponse != null && transactionResponse.getPayuResponse() != null) {

                if (transactionResponse.getTransactionStatus() == TransactionResponse.TransactionStatus.SUCCESSFUL) {
                    //Success Transaction
                    val strPayUResponse = transactionResponse.getPayuResponse()

                    //*******     API CALL FOR TRANSACTION *********//
                    if (getActivity() != null) {
                        // The PayU response text becomes transaction_details. The routeId!! throws
                        // if routeId is still null, so buyPackage or other code must have set it
                        // first.
                        buyPackage(getActivity()!!, packageID, packageAmount, strPayUResponse.toString(), MainActivity.KEY_TOKEN, routeId!!, droute_idSend)
                    }
                } else {
                    //Failure Transaction
                    Custom_Toast_Message().toastMessage(activity!!, "Transaction Failed")
                }
            } else if (resultModel != null && resultModel.getError() != null) {
                // The error is only logged, and the rider sees no message for this case.
                val error: PayumoneyError = resultModel.getError()
                Log.d("___", "_____Error response : " + error.getTransactionResponse())

            } else {
                Log.d("___", "_____Both objects are null!")
            }

        }
    }

    /**
     * These fields live in the companion, so they are shared across instances and survive this
     * fragment's view being recreated. They carry the chosen package and route from before the
     * payment to the buyPackage call in onActivityResult.
     */
    companion object {
        var routeId: String? = null
        var packageID = ""
        var droute_idSend = ""
        var packageAmount = ""
        /**
         * Saves the route, package and price in the companion fields before the request, so they
         * are already set if a later payment result calls buyPackage again. It then posts the
         * purchase with the token and droute_id and shows the server's message in a popup.
         */
        fun buyPackage(myContext: Context, package_id: String, price: String, transaction_details: String,  token: String, routeIdParam: String, droute_id: String) {
            routeId = routeIdParam
            packageID = package_id
            packageAmount = price
            ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
            val call = ServiceBaseAPI.getURL().buyPackage(package_id, price, transaction_details, routeIdParam, token, droute_id)
            Log.d("____URL ::", " " + call.request().url())
            call.enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, responseObject: Response<JsonObject>) {
                    if (responseObject.isSuccessful) {
                        Log.d("____response ::", " " + Gson().toJson(responseObject.body()))
                        val result = JSONObject(Gson().toJson(responseObject.body()))
                        BaseActivity.responsePopup(myContext, result.getString("message"))
                    } else {
                        // A non-success HTTP status gets the connection-problem toast instead of
                        // the server's message.
                        Custom_Toast_Message().toastMessage(myContext, myContext.getString(R.string.ConnectionProblem))
                    }
                    ProgressDialogFactory.hideProgressDialog()
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    // No view state changes on failure; only BaseActivity.onFailureFunction runs
                    // with the error text.
                    BaseActivity.onFailureFunction(myContext, t.toString())
                }
            })
        }
    }
}
