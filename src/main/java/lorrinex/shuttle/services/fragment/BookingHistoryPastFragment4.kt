/*
 * Shows the rider's past bookings in a pull-to-refresh list. When the view is created, and on each
 * swipe, it requests the booking history using MainActivity.KEY_TOKEN. A reply with data replaces
 * bookingHistory, and listDisplay keeps the rows that BaseActivity.dateValidation labels "Past"
 * and hands them to a new BookingHistoryAdapter. A reply without data shows its "message" as a
 * toast. An unsuccessful status shows the connection-problem string, and a transport failure is
 * passed to BaseActivity.onFailureFunction.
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

class BookingHistoryPastFragment4 : Fragment() {

    /**
     * Set in onCreateView before the first request is queued, so listDisplay, which runs only from
     * the reply, can use it.
     */
    lateinit var Rv: RecyclerView
    var rootView: View? = null
    /**
     * Holds every row of the last reply, upcoming and past alike; the "Past" filter is applied
     * again each time the list is drawn.
     */
    var bookingHistory: MutableList<ResponseArrayList> = ArrayList()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_list, container, false)
        Rv = rootView!!.findViewById(R.id.RecyclerList)

        rootView!!.findViewById<SwipeRefreshLayout>(R.id.swipeContainer).setOnRefreshListener {
            bookingHistoryRequest(activity!!, MainActivity.KEY_TOKEN)
            // The refresh spinner stops right after queuing; the please-wait dialog is what shows
            // the request is still running.
            rootView!!.findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing = false
        }

        // Initial load; nothing is listed until the reply arrives.
        bookingHistoryRequest(activity!!, MainActivity.KEY_TOKEN)

        return rootView
    }

    private fun listDisplay() {
        // A reply that comes after the rider left this screen has nothing to show the list on.
        if (activity == null) return
        val list = ArrayList<ResponseArrayList>()
        // Keeps only rows labelled "Past"; for example, 4 rows with 3 in the past give an adapter
        // of 3. A row without a bookingDate throws at the !!.
        for (i in 0 until bookingHistory.size){
            val data = bookingHistory[i]
            if(BaseActivity.dateValidation(data.bookingDate!!) == "Past"){
                list.add(data)
            }
        }
        // A fresh adapter on every reply, so a swipe refresh swaps the whole list at once.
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
        // Building the call sends nothing; the request goes out at enqueue.
        val call: Call<CommonResponse_Array?> = ServiceBaseAPI.getURL().bookingHistory(user_token)
        Log.d("____URL ::", " " + call.request().url())
        // The request runs in the background, and Retrofit's Android callbacks arrive on the main
        // thread, where views may be changed.
        call.enqueue(object : Callback<CommonResponse_Array?> {
            override fun onResponse(call: Call<CommonResponse_Array?>, responseObject: Response<CommonResponse_Array?>) {
                if (responseObject.isSuccessful) {
                    bookingHistory.clear()
                    val data = responseObject.body()!!.data
                    // The body is serialised back to JSON only so that its "message" can be read
                    // for the toast.
                    val obj = JSONObject(Gson().toJson(responseObject.body()))

                    if (data != null) {
                        // The field is replaced by the reply list, so the earlier clear matters
                        // only when data is null.
                        bookingHistory = data
                        listDisplay()
                    } else {
                        Custom_Toast_Message().toastMessage(myContext, obj.getString("message"))
                    }
                } else {
                    Custom_Toast_Message().toastMessage(myContext, myContext.getString(R.string.ConnectionProblem))
                }
                // Reached after both the data branch and the error-status branch.
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<CommonResponse_Array?>, t: Throwable) {
                BaseActivity.onFailureFunction(myContext, t.toString())
            }
        })
    }
}
