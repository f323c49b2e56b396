/*
 * Shows the rider's bookings that count as upcoming in a pull-to-refresh list. When the view is
 * created, and again on each swipe, the fragment asks the booking-history service using
 * MainActivity.KEY_TOKEN. A reply with data replaces bookingHistory, and listDisplay then keeps
 * only the rows that BaseActivity.dateValidation labels "Upcoming". A reply with no data shows its
 * "message" field as a toast. An unsuccessful status shows the connection-problem string, and a
 * transport failure goes to BaseActivity.onFailureFunction.
 */
package lorrinex.shuttle.services.fragment

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.gson.Gson

import lorrinex.shuttle.services.BaseActivity
import lorrinex.shuttle.services.MainActivity
import lorrinex.shuttle.services.R
import lorrinex.shuttle.services.adapter.BookingHistoryAdapter
import lorrinex.shuttle.services.pojo.CommonResponse_Array
import lorrinex.shuttle.services.pojo.ResponseArrayList
import lorrinex.shuttle.services.services.Custom_Toast_Message
import lorrinex.shuttle.services.services.ProgressDialogFactory
import lorrinex.shuttle.services.services.ServiceBaseAPI

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BookingHistoryComingFragment4 : Fragment() {
    /**
     * Assigned in onCreateView before any request is queued, so the reply's call to listDisplay
     * finds it set.
     */
    lateinit var Rv: RecyclerView
    var rootView: View? = null
    /**
     * Holds the whole reply, both upcoming and past rows; listDisplay filters it again on every
     * reply instead of keeping a filtered copy.
     */
    var bookingHistory: MutableList<ResponseArrayList> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_list, container, false)
        Rv = rootView!!.findViewById(R.id.RecyclerList)

        rootView!!.findViewById<SwipeRefreshLayout>(R.id.swipeContainer).setOnRefreshListener {
            bookingHistoryRequest(activity!!, MainActivity.KEY_TOKEN)
            // The spinner is cleared as soon as the request is queued rather than when the reply
            // arrives; the progress dialog shown by bookingHistoryRequest covers the wait.
            rootView!!.findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing = false
        }

        // First load: the list stays empty until the reply comes back.
        bookingHistoryRequest(activity!!, MainActivity.KEY_TOKEN)

        return rootView
    }

    private fun listDisplay() {
        // A reply that comes after the rider left this screen has nothing to show the list on.
        if (activity == null) return
        val list = ArrayList<ResponseArrayList>()
        // Keeps only rows labelled "Upcoming"; for example, if 5 rows come back and 2 are
        // upcoming, the adapter gets those 2. Each row needs a bookingDate, because the !! throws
        // on null.
        for (i in 0 until bookingHistory.size){
            val data = bookingHistory[i]
            if(BaseActivity.dateValidation(data.bookingDate!!) == "Upcoming"){
                list.add(data)
            }
        }
        // A new adapter is built for each reply, so a refresh replaces the whole list rather than
        // updating single rows.
        val adapter = BookingHistoryAdapter(activity!!, list)
        Rv.layoutManager = LinearLayoutManager(activity!!, LinearLayoutManager.VERTICAL, false)
        Rv.itemAnimator = DefaultItemAnimator()
        Rv.adapter = adapter
        Rv.setHasFixedSize(true)
        Rv.itemAnimator = DefaultItemAnimator()
        adapter.notifyDataSetChanged()

    }

    private fun bookingHistoryRequest(myContext: Context, user_token: String) {
        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
        // The call is only built here with the token; nothing is sent until enqueue.
        val call: Call<CommonResponse_Array?> = ServiceBaseAPI.getURL().bookingHistory(user_token)
        Log.d("____URL ::", " " + call.request().url())
        // enqueue sends the request off the main thread, and Retrofit on Android delivers these
        // callbacks on the main thread, so listDisplay can touch views.
        call.enqueue(object : Callback<CommonResponse_Array?> {
            override fun onResponse(call: Call<CommonResponse_Array?>, responseObject: Response<CommonResponse_Array?>) {
                if (responseObject.isSuccessful) {
                    bookingHistory.clear()
                    val data = responseObject.body()!!.data
                    // The body is turned back into JSON so that its "message" field can be read by
                    // name for the toast below.
                    val obj = JSONObject(Gson().toJson(responseObject.body()))

                    if (data != null) {
                        // The reply list replaces the field outright, so the clear above only has
                        // an effect when data is null.
                        bookingHistory = data
                        listDisplay()
                    } else {
                        Custom_Toast_Message().toastMessage(myContext, obj.getString("message"))
                    }
                } else {
                    Custom_Toast_Message().toastMessage(myContext, myContext.getString(R.string.ConnectionProblem))
                }
                // Runs after both the success branch and the error-status branch.
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<CommonResponse_Array?>, t: Throwable) {
                BaseActivity.onFailureFunction(myContext, t.toString())
            }
        })
    }
}
