/*
 * Fetches a package history list for the token in MainActivity.KEY_TOKEN and shows it in a
 * RecyclerView, or shows the "No history available" text when the reply is empty or unsuccessful.
 * onCreateView inflates the layout, sets the header title and the checked nav item, wires
 * pull-to-refresh and the Back key, then starts the first request. Each request shows a progress
 * dialog and enqueues a Retrofit call. A successful reply replaces packagesHistory, and
 * listDisplay then builds a new adapter over a copy of it. txt_coming and rel_list are toggled so
 * that only one of them is visible at a time.
 */
package lorrinex.shuttle.services.fragment

import android.content.Context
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

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

import lorrinex.shuttle.services.BaseActivity
import lorrinex.shuttle.services.MainActivity
import lorrinex.shuttle.services.R
import lorrinex.shuttle.services.adapter.PackagesHistoryAdapter
import lorrinex.shuttle.services.pojo.CommonResponse_Array
import lorrinex.shuttle.services.pojo.ResponseArrayList
import lorrinex.shuttle.services.services.Custom_Toast_Message
import lorrinex.shuttle.services.services.ProgressDialogFactory
import lorrinex.shuttle.services.services.ServiceBaseAPI

/**
 * Back's key-down swaps this screen for AvailableRouteFragment2. Returning false lets other
 * handlers still see the event.
 */
class PackagesHistoryTab : Fragment() {

    /**
     * These views are assigned in onCreateView before any request is enqueued, so the response
     * callback and listDisplay can use them.
     */
    lateinit var Rv :RecyclerView
    lateinit var rel_list : RelativeLayout
    lateinit var txt_coming : TextView
    var rootView : View?=null
    /**
     * listDisplay reads this list. Each successful response replaces it with a new list rather
     * than refilling the old one.
     */
    var packagesHistory: MutableList<ResponseArrayList> = ArrayList<ResponseArrayList>()



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_list, container, false)

        // The header and the nav view are statics shared through MainActivity. Checking menu item
        // index 3 marks this screen as the current one in the drawer.
        MainActivity.headerTitle_.setText( R.string.my_package_history)
        MainActivity.nav_view_.getMenu().getItem(3).setChecked(true);

        Rv  = rootView!!.findViewById<View>(R.id.RecyclerList) as RecyclerView
        rel_list = rootView!!.findViewById<View>(R.id.rel_list) as RelativeLayout
        txt_coming = rootView!!.findViewById<View>(R.id.txt_coming) as TextView
        txt_coming.setText("No history available")



        val pullswipeup = rootView!!.findViewById<View>(R.id.swipeContainer) as SwipeRefreshLayout
        // A refresh starts a new request and stops the swipe spinner at once, so the progress
        // dialog is what signals the wait.
        pullswipeup.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            packagesHistoryRequest(activity!!, MainActivity.KEY_TOKEN)
            rootView!!.findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing = false
        })



        // The root view must be focusable and hold focus, or the key listener below never receives
        // the Back event.
        rootView!!.setFocusableInTouchMode(true);
        rootView!!.requestFocus();
        rootView!!.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {

                if (keyCode == KeyEvent.KEYCODE_BACK && event!!.getAction() == KeyEvent.ACTION_DOWN) {

                    BaseActivity.fragment = AvailableRouteFragment2()
                    BaseActivity.fragmentCalling(activity!!, fragmentManager!!)

                }
                return false
            }
        });

        // This is the first load of the history, run each time the view is created.
        packagesHistoryRequest(activity!!, MainActivity.KEY_TOKEN)

        return rootView
    }


    private fun listDisplay() {
        // A reply that comes after the rider left this screen has nothing to show the list on.
        if (activity == null) return

        // The adapter gets its own copy, so replacing packagesHistory on a later response does not
        // change the list it is showing.
        val historyCopy : MutableList<ResponseArrayList> = ArrayList<ResponseArrayList>()

        // On an empty list the range is 0..-1, which has no steps, so the copy stays empty.
        for(i in 0..packagesHistory.size-1){
            historyCopy.add(packagesHistory[i])
        }

        val adapter = PackagesHistoryAdapter(activity!!, historyCopy)
        Rv.layoutManager = LinearLayoutManager(activity!!, LinearLayoutManager.VERTICAL, false)
        Rv.itemAnimator = DefaultItemAnimator()
        Rv.adapter =adapter
        // The item count can still change through the new adapter given on each response. This
        // only tells the RecyclerView that content changes do not resize it.
        Rv.setHasFixedSize(true)
        Rv.itemAnimator = DefaultItemAnimator()
        adapter.notifyDataSetChanged()
    }



    private fun packagesHistoryRequest(myContext: Context, token: String) {

        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)

        // ServiceBaseAPI supplies the Retrofit service. The request URL is logged before enqueue
        // runs the call in the background, and the callbacks arrive back on the main thread.
        var call = ServiceBaseAPI.getURL().packagesHistory(token);
        Log.d("____URL ::"," " +call.request().url())
        call.enqueue(object : retrofit2.Callback<CommonResponse_Array> {

            override fun onResponse(call: Call<CommonResponse_Array>, responseObject: Response<CommonResponse_Array>) {


                // isSuccessful is true only for HTTP 2xx. Any other status hides the list and
                // shows the connection-problem toast.
                if (responseObject.isSuccessful()){

                    // This empties the list held before the reply, which is then dropped in favour
                    // of the response's data list (an empty one when the reply has none).
                    packagesHistory.clear()
                    packagesHistory  = responseObject.body()!!.data ?: ArrayList<ResponseArrayList>()

                    // The body is turned back into JSON only so its "message" field can be read
                    // for the empty case. getString throws if that key is absent.
                    val jsonObj =  JSONObject(Gson().toJson(responseObject.body()))
                    if (packagesHistory.isNotEmpty()) {

                        listDisplay()
                        txt_coming.visibility = View.GONE
                        rel_list.visibility = View.VISIBLE

                    }else{

                        txt_coming.visibility = View.VISIBLE
                        rel_list.visibility = View.GONE
                        Custom_Toast_Message().toastMessage(myContext, jsonObj.getString("message"))
                    }

                }else{

                    txt_coming.visibility = View.VISIBLE
                    rel_list.visibility = View.GONE
                    Custom_Toast_Message().toastMessage(myContext,myContext.getString(R.string.ConnectionProblem))
                }

                // The dialog is hidden here for both successful and unsuccessful HTTP responses.
                ProgressDialogFactory.hideProgressDialog()

            }

            override fun onFailure(call: Call<CommonResponse_Array>, t: Throwable) {
                BaseActivity.onFailureFunction(myContext, t.toString())
            }
        })
    }

}
