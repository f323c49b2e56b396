package lorrinex.shuttle.services.fragment

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.gson.Gson
import com.google.gson.JsonObject

import lorrinex.shuttle.services.BaseActivity
import lorrinex.shuttle.services.MainActivity
import lorrinex.shuttle.services.R
import lorrinex.shuttle.services.adapter.BookingPickupPointAdapter
import lorrinex.shuttle.services.pojo.BookingResPojo
import lorrinex.shuttle.services.pojo.ResponseArrayList
import lorrinex.shuttle.services.services.Custom_Toast_Message
import lorrinex.shuttle.services.services.ProgressDialogFactory
import lorrinex.shuttle.services.services.ServiceBaseAPI

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BookingPickupPointFragment : Fragment() {
    lateinit var Rv: RecyclerView
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.d("@@@@@@@@@@@@@@","$$$$$$$$$$$$$$$$$$$$$$$$$$$")
        rootView = inflater.inflate(R.layout.fragment_booking_pickup_point, container,false)
        MainActivity.headerTitle_.setText(R.string.BookingPickupPoint)
        Rv =  rootView!!.findViewById(R.id.RecyclerList)
        confirmBtn = rootView!!.findViewById(R.id.confirm)
        confirmStatus = rootView!!.findViewById(R.id.confirm_status)

        rootView!!.isFocusableInTouchMode = true
        rootView!!.requestFocus()
        // Back goes back to the available routes screen
        rootView!!.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {

                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    BaseActivity.fragment = AvailableRouteFragment2()
                    BaseActivity.fragmentCalling(activity!!,fragmentManager!!)
                }
                return false
            }
        })
        val detailCard = rootView!!.findViewById<CardView>(R.id.detailsCard)
        detailCard.visibility  = View.GONE
        confirmBtn!!.visibility  = View.GONE
        confirmBtn!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (selectedRouteSourceID.isEmpty()) {
                    Custom_Toast_Message().toastMessage(activity!!, "Please choose the source")
                } else if(selectedRouteDestinationID.isEmpty()) {
                    Custom_Toast_Message().toastMessage(activity!!, "Please choose the destination")
                 }else {
                    confirmPickup(activity!!,selectedRouteId,AvailableRouteFragment2.searchDate,selectedRouteSourceID,selectedRouteDestinationID, MainActivity.KEY_TOKEN)
                }

            }
        })

        val refresh =  rootView!!.findViewById<TextView>(R.id.refresh)
        refresh.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                MainActivity.headerTitle_.setText(R.string.BookingPickupPoint)
                val detailCard = rootView!!.findViewById<CardView>(R.id.detailsCard)
                detailCard.visibility  = View.GONE
                pickUpPoints(activity!!, selectedRouteId, MainActivity.KEY_TOKEN)
            }
        })
        val addNewpoint =  rootView!!.findViewById<TextView>(R.id.newPickPoint)
        addNewpoint.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                WebviewFragment.loadUrl = MainActivity.requestPickUpUrl
                WebviewFragment.title = MainActivity.requestPickUpTitle
                BaseActivity.fragment = WebviewFragment()
                BaseActivity.fragmentCalling(activity!!,fragmentManager!!)
            }
        })
        val pullToRefresh =  rootView!!.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
        pullToRefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                MainActivity.headerTitle_.setText(R.string.BookingPickupPoint)
                val detailCard = rootView!!.findViewById<CardView>(R.id.detailsCard)
                detailCard.visibility  = View.GONE
                pickUpPoints(activity!!, selectedRouteId, MainActivity.KEY_TOKEN)
                rootView!!.findViewById<SwipeRefreshLayout>(R.id.swipeContainer).isRefreshing = false
            }
        })

        pickUpPoints(activity!!, selectedRouteId, MainActivity.KEY_TOKEN)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The companion keeps these past this view; let the view and its activity go.
        rootView = null
        confirmBtn = null
        confirmStatus = null
        bookingAdapter = null
    }
    private fun pickUpPoints(myContext: Context, route_id:String, token:String) {
        selectedRouteSourceID = ""
        selectedRouteDestinationID = ""
        confirmBtn!!.visibility  = View.GONE
        confirmStatus!!.visibility  = View.GONE
        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
        val call = ServiceBaseAPI.getURL().getStops(route_id, token)
        Log.d("____URL ::"," "+call.request().url())
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject> , responseObject: Response<JsonObject>) {
                if (responseObject.isSuccessful) {
                    pickupPointsList.clear()
                    bookingAdapter?.notifyDataSetChanged()
                    sourceSpinnerValue.clear()
                    val rModel = ResponseArrayList()
                    rModel.pickupPoint = "Choose Source"
                    sourceSpinnerValue.add(rModel.pickupPoint.toString())
                    Log.d("____response ::"," "+Gson().toJson(responseObject.body()))
                    val responseInfo = JSONObject((Gson().toJson(responseObject.body())))
                    val mStatus = responseInfo.getString("status")
                    if (mStatus == "success") {
                        val object_Main = responseInfo.getJSONObject("data")
                        object_Main?.also {
                            val stops = object_Main.getJSONArray("stops")
                            if (stops.length() != 0) {
                                val len = stops.length()
                                for (i in 0 until len) {
                                    val rModel = ResponseArrayList()
                                    stops.getJSONObject(i).apply {
                                        rModel.routeId = getString("route_id")
                                        rModel.pickupPoint = getString("pickup_point").capitalize()
                                        rModel.pickupId = getString("pickup_id")
                                        rModel.latitude = getString("latitude")
                                        rModel.longitude = getString("longitude")
                                        rModel.order = getString("order")
                                        rModel.scheduledTime = getString("scheduled_time")

                                        sourceSpinnerValue.add(rModel.pickupPoint.toString())
                                        pickupPointsList.add(rModel)
                                    }
                                }
                                try {
                                    bookingAdapter = BookingPickupPointAdapter(activity!!, pickupPointsList)
                                    Rv.layoutManager = LinearLayoutManager(activity!!, LinearLayoutManager.VERTICAL, false)
                                    Rv.itemAnimator = DefaultItemAnimator()
                                    Rv.adapter = bookingAdapter
                                    Rv.setHasFixedSize(true)
                                    Rv.itemAnimator = DefaultItemAnimator()
                                    bookingAdapter!!.notifyDataSetChanged()
                                } catch (e: Exception) {

                                }
                            }
                        }

                    } else {
                        Custom_Toast_Message().toastMessage(myContext, responseInfo.getString("message"))
                    }
                } else {
                    Custom_Toast_Message().toastMessage(myContext, myContext.getString(R.string.ConnectionProblem))
                }
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<JsonObject> , t: Throwable) {
                BaseActivity.onFailureFunction(myContext,t.toString())
            }
        })
    }

    private fun confirmPickup(myContext: Context, route_id:String,date:String, from:String,to:String, token:String) {
        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
        val call = ServiceBaseAPI.getURL().confirmPickup(route_id,date,from,to, token)
        Log.d("____URL ::"," "+call.request().url())
        Log.d("____RouteId ::"," "+route_id)
        Log.d("____Date ::"," "+date)
        Log.d("____Source ::"," "+from)
        Log.d("____Destination ::"," "+to)
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject> , responseObject: Response<JsonObject>) {
                // The rider left this screen before the reply came: neither the booking screen nor
                // the alert is opened, only the progress dialog is closed.
                if (activity == null) return ProgressDialogFactory.hideProgressDialog()
                if (responseObject.isSuccessful) {
                    Log.d("____response ::"," "+Gson().toJson(responseObject.body()))
                    val responseInfo = JSONObject((Gson().toJson(responseObject.body())))
                    val mStatus = responseInfo.getString("status")
                    if (mStatus == "success") {
                        val object_details = responseInfo.getJSONObject("data")
                        object_details?.also {
                            BookingFragment.routeID = selectedRouteId
                            BookingFragment.bookRoute = object_details.getString("route_name")
                            BookingFragment.bookAmount = object_details.getString("price")
                            BookingFragment.bookRouteFromId = object_details.getString("pickup_id")
                            BookingFragment.bookRouteFrom_Name = object_details.getString("pickup_name").capitalize()
                            BookingFragment.bookRouteToId = object_details.getString("drop_id")
                            BookingFragment.bookRouteTo_Name = object_details.getString("drop_name").capitalize()
                            BookingFragment.bookDate = object_details.getString("date")
                            BookingFragment.clickAction = "0"
                            BookingFragment.ride = 0
                            /* calculate ride by package  */
                            var pData =  object_details.getJSONArray("packagedetails")
                            if(pData != null && pData!!.length() > 0) {
                                BookingFragment.ride = 1
                                val prModelArray: ArrayList<BookingResPojo> = ArrayList<BookingResPojo>()
                                val nsize = pData.length()
                                for (i in 0..nsize - 0) {
                                    if (i < pData.length())  {
                                        val packageJson: JSONObject = pData.get(i) as JSONObject
                                        val prModel = BookingResPojo()
                                        if (packageJson.optString("routename", null) == null || packageJson.optString("routename", null).length == 0) {
                                            prModel.routename = "Unlimited routes"
                                        } else {
                                            prModel.routename =  packageJson.getString("routename")
                                        }
                                        prModel.valid_upto = packageJson.getString("valid_upto")
                                        prModel.no_of_rides = packageJson.getString("no_of_rides")
                                        prModel.remaining = packageJson.getString("remaining")
                                        prModelArray.add(prModel)
                                    }
                                    }
                                    BookingFragment.routePackages = prModelArray

                            }
                            /* calculate ride by package ends here*/
                            if (object_details.getString("is_booking_exist").isEmpty()) {
                                BaseActivity.fragment = BookingFragment()
                                BaseActivity.fragmentCalling(activity!!,fragmentManager!!)
                            }else {
                                alertPopup(myContext,object_details.getString("is_booking_exist"))
                            }
                        }

                    } else {
                        Custom_Toast_Message().toastMessage(myContext, responseInfo.getString("message"))
                    }
                } else {
                    Custom_Toast_Message().toastMessage(myContext, myContext.getString(R.string.ConnectionProblem))
                }
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<JsonObject> , t: Throwable) {
                BaseActivity.onFailureFunction(myContext,t.toString())

            }
        })
    }
    private fun alertPopup(context: Context, msg:String) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_confirm)
        dialog.setCancelable(false)
        var message = dialog.findViewById<TextView>(R.id.message)
        message.setText(msg)

        var alertSubmit = dialog.findViewById<Button>(R.id.pop_submit)
        if (alertSubmit != null) {
            alertSubmit.setOnClickListener {
                BaseActivity.fragment = BookingFragment()
                BaseActivity.fragmentCalling(activity!!,fragmentManager!!)
                dialog.cancel()
            }
        }

        var btcancel = dialog.findViewById<Button>(R.id.pop_cancel)
        if (btcancel != null) {
            btcancel.setOnClickListener {
                BaseActivity.fragment = AvailableRouteFragment2()
                BaseActivity.fragmentCalling(activity!!,fragmentManager!!)
                dialog.cancel()
            }
        }
        try {
        dialog.show()
        }catch (e: Exception)
        {
        }
    }

    companion object{
        var rootView: View? = null
        var selectedRouteId: String = ""
        var routeName: String = ""
        var selectedRouteSourceID: String = ""
        var selectedRouteDestinationID: String = ""
        var sourceSpinnerValue: ArrayList<String> = ArrayList()
        var destinationSpinnerValues: ArrayList<String> = ArrayList()
        var pickupPointsList: MutableList<ResponseArrayList> = ArrayList()
        var sOrderID: Int? = 0
        var  bookingAdapter: BookingPickupPointAdapter? = null
        var confirmBtn: Button? = null
        var confirmStatus: TextView? = null
        fun sourceItemClick(position: Int, name: String) {
            val sModel = pickupPointsList[position]
            Log.e("___sModel.pickupId  ", sModel.pickupId!!)
            selectedRouteSourceID = sModel.pickupId!!
            MainActivity.headerTitle_.setText(R.string.Droping)
            confirmStatus!!.visibility  = View.VISIBLE
            val detailCard = rootView!!.findViewById<CardView>(R.id.detailsCard)
            detailCard.visibility  = View.VISIBLE
            val routeNameView = rootView!!.findViewById<TextView>(R.id.routeName)
            routeNameView.setText(routeName)
            val nameFrom = rootView!!.findViewById<TextView>(R.id.nameFrom)
            nameFrom.setText(sModel.pickupPoint)
            val nameTo = rootView!!.findViewById<TextView>(R.id.nameTo)
            nameTo.setText("")
            bookingAdapter!!.notifyDataSetChanged()

            destinationSpinnerValues.clear()
            val totalRows = pickupPointsList.size
            for (i in 0 until totalRows) {
                val dModel = pickupPointsList[i]
                sOrderID = sModel.order!!.toInt()
                if (sModel.order!!.toInt() < dModel.order!!.toInt()) {
                    destinationSpinnerValues.add(dModel.pickupPoint.toString())
                }
            }
        }
        fun destinationItemClick(position: Int, name: String) {
            val dModel = pickupPointsList[position]
            Log.e("___sModel.pickupId  ", dModel.pickupId!!)
            var nameTo= rootView!!.findViewById<TextView>(R.id.nameTo)
            nameTo.setText(dModel.pickupPoint)
            val totalRows = pickupPointsList.size
            for (i in 0 until totalRows) {
                val stop = pickupPointsList[i]
                if(name == stop.pickupPoint.toString()) {
                    Log.e("___dModel.pickupId  ", stop.pickupId!!)
                    selectedRouteDestinationID = stop.pickupId!!
                    bookingAdapter!!.notifyDataSetChanged()
                }
            }
        }
    }
}
