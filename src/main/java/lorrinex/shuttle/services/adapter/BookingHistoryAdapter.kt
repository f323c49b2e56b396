/*
 * Shows a list of shuttle bookings in a RecyclerView and lets the user rate, track, edit or cancel
 * each one. onBindViewHolder fills each row from a ResponseArrayList and maps its bookingStatus
 * code to a label, icon and colour, and to whether the edit/cancel row is shown. An edit runs from
 * the edit click to the confirm popup, then the pickUpPoints fetch, the updatePopup spinner and
 * updateBooking. A cancel runs through displayCancelOptions and the confirm popup to
 * updateBooking. The fields bookingId, selectedPickupId and the two pickup lists carry state
 * between these dialogs and network callbacks, so a row click must set bookingId before any popup
 * reads it. After an edit or cancel gets a successful response, fragmentCalling replaces the host
 * frame with a fresh BookingHistoryTabs4.
 */
package lorrinex.shuttle.services.adapter

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.JsonObject

import lorrinex.shuttle.services.BaseActivity
import lorrinex.shuttle.services.DialogRate
import lorrinex.shuttle.services.MainActivity
import lorrinex.shuttle.services.R
import lorrinex.shuttle.services.fragment.BookingHistoryTabs4
import lorrinex.shuttle.services.fragment.MapTrackingFragment
import lorrinex.shuttle.services.pojo.ResponseArrayList
import lorrinex.shuttle.services.services.Custom_Toast_Message
import lorrinex.shuttle.services.services.ProgressDialogFactory
import lorrinex.shuttle.services.services.ServiceBaseAPI

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Adapter for booking rows; myContext is used to inflate rows and build dialogs, and for fragment
 * swaps it must be a FragmentActivity.
 */
class BookingHistoryAdapter
    (var myContext: Context, data: MutableList<ResponseArrayList>) :
    RecyclerView.Adapter<BookingHistoryAdapter.MyViewHolder>() {
    // Holds the very list passed to the constructor (assigned in init), so removals through
    // delete() change that same list.
    internal var data: MutableList<ResponseArrayList> = emptyList<ResponseArrayList>().toMutableList()
    private val inflater: LayoutInflater = LayoutInflater.from(myContext)
    // Spinner labels, kept index-aligned with pickupPointsList, with an empty placeholder at index
    // 0 that means no choice.
    var pickUpSpinnerValue: ArrayList<String> = ArrayList()
    var pickupPointsList: MutableList<ResponseArrayList> = ArrayList()

    // Pickup id chosen in the update popup; it keeps its previous value if the user goes back to
    // position 0.
    var selectedPickupId = ""

    init {
        this.data = data
    }
    // Booking targeted by the next edit or cancel; a row's edit or delete click sets it, and the
    // confirm and update popups read it later.
    var bookingId = ""

    // Looks up each row's views once per inflated layout, so binding only has to set values.
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layoutLL = itemView.findViewById(R.id.layoutLL) as LinearLayout
        val bookedDate = itemView.findViewById(R.id.bookedDate) as TextView
        val details = itemView.findViewById(R.id.details) as TextView
        val status = itemView.findViewById(R.id.status) as TextView
        val edit = itemView.findViewById(R.id.edit) as TextView
        val delete = itemView.findViewById(R.id.delete) as TextView
        val editCancel = itemView.findViewById(R.id.editCancel) as LinearLayout
        val rate_ride = itemView.findViewById(R.id.rate_ride) as TextView

    }

    // Removes the item locally and animates the removal; position must lie in 0 until data.size or
    // removeAt throws.
    fun delete(position: Int) {
        data.removeAt(position)
        notifyItemRemoved(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = inflater.inflate(R.layout.adapter_booking_history, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val model = data[position]
        // When bookingDate is null the let yields null and the date text is cleared.
        holder.bookedDate.text = model.bookingDate?.let { BaseActivity.dateWithWeek(it) }
        // Only status "5" without a rating shows the rate button; status "8" is also labelled
        // Completed below but never offers rating.
        if (model.bookingStatus == "5" && model.rating == null) {
            holder.rate_ride.visibility = View.VISIBLE
            holder.rate_ride.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.star_on, 0, 0, 0)
        } else {
            holder.rate_ride.visibility = View.GONE
        }
        // The position at bind time goes into the tag and is read back on click to choose the
        // booking passed to DialogRate.
        holder.rate_ride.tag = position
        holder.rate_ride.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val pos: Int = view.tag as Int

                val rate = DialogRate(this@BookingHistoryAdapter.myContext, data[pos].bookingId)
                rate.setCancelable(false)
                rate.show()
            }
        })
        // routeName must be non-null here, because the !! throws during binding otherwise.
        holder.details.text = "Booking ID: " + model.bookingId + "\n" +
                "Transaction ID: " + model.transactionId + "\n" +
                "Route: " + model.routeName!!.capitalize() + "\n" +
                "Fare: " + myContext.getString(R.string.Rupee) + model.bookingPrice + "\n" +
                "Mode of Payment: " + model.payment_from
        // recycled holders may have the edit/cancel row hidden by an earlier booking
        holder.editCancel.visibility = View.VISIBLE
        // Status codes map to labels: "0" and "1" Booked, "2" Confirm, "3" Live Track, "4" On
        // Board, "5" and "8" Completed, "6" RAC, "7" Cancelled; codes "3" to "8" also hide the
        // edit/cancel row. Any other code leaves the status view as its previous binding set it.
        if (model.bookingStatus == "0") {
            holder.status.text = "Booked"
            holder.status.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.booked, 0, 0, 0)
            holder.status.setTextColor(myContext.resources.getColor(R.color.Green))
        } else if (model.bookingStatus == "1") {
            holder.status.text = "Booked"
            holder.status.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.booked, 0, 0, 0)
            holder.status.setTextColor(myContext.resources.getColor(R.color.Green))
        } else if (model.bookingStatus == "2") {
            holder.status.text = "Confirm"
            holder.status.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.confirm, 0, 0, 0)
            holder.status.setTextColor(myContext.resources.getColor(R.color.Green))
        } else if (model.bookingStatus == "3") {
            holder.status.text = "Live Track"
            holder.status.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.tracking, 0, 0, 0)
            holder.status.setTextColor(myContext.resources.getColor(R.color.Orange))
            holder.editCancel.visibility = View.GONE
        } else if (model.bookingStatus == "4") {
            holder.status.text = "On Board"
            holder.status.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.tracking, 0, 0, 0)
            holder.status.setTextColor(myContext.resources.getColor(R.color.Orange))
            holder.editCancel.visibility = View.GONE
        } else if (model.bookingStatus == "5" || model.bookingStatus == "8") {
            holder.status.text = "Completed"
            holder.status.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.right_tick_green, 0, 0, 0)
            holder.status.setTextColor(myContext.resources.getColor(R.color.Green))
            holder.editCancel.visibility = View.GONE
        } else if (model.bookingStatus == "6") {
            holder.status.text = "RAC"
            holder.status.setTextColor(myContext.resources.getColor(R.color.red))
            holder.editCancel.visibility = View.GONE
        } else if (model.bookingStatus == "7") {
            holder.status.text = "Cancelled"
            holder.status.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.cancelled_red, 0, 0, 0)
            holder.status.setTextColor(myContext.resources.getColor(R.color.red))
            holder.editCancel.visibility = View.GONE
        }
        // Every tap copies the row's route, ride, booking and status into MapTrackingFragment's
        // static fields, but only statuses "3" and "4" open the tracking screen; each !! throws if
        // its field is null.
        holder.layoutLL.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                MapTrackingFragment.routeName = model.routeName!!.capitalize()
                MapTrackingFragment.rideId = model.rideId!!
                MapTrackingFragment.routeID = model.custRouteId!!
                MapTrackingFragment.bookingId = model.bookingId!!
                MapTrackingFragment.statusQr = model.bookingStatus!!
                if (model.bookingStatus == "3" || model.bookingStatus == "4") {
                    BaseActivity.fragment = MapTrackingFragment()
                    fragmentCalling()
                }
            }
        })
        holder.edit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // bookingId is written before the popup opens because the popup's submit handler
                // reads this field, not the model.
                bookingId = model.bookingId!!
                editDeletePopup(myContext, "edit", model.custRouteId!!)
            }
        })
        holder.delete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                bookingId = model.bookingId!!
                // Cancelling first asks for a cancel option, then shows the same confirm popup
                // that edits use.
                displayCancelOptions(myContext, "delete", model.custRouteId!!)
            }
        })
    }

    override fun getItemCount(): Int {
        return data.size
    }

    // fragment calling
    fun fragmentCalling() {
        val fragTrans = (myContext as FragmentActivity).getSupportFragmentManager().openTransaction()
        fragTrans.replace(R.id.frame_container, BaseActivity.fragment!!)
        fragTrans.commit()
    }


    private fun displayCancelOptions(context: Context, type: String, routeId: String) {
        val builder = androidx.appcompat.app.AlertDialog.Builder(context)
        builder.setTitle("Choose Cancel Option")

        // The -1 preselects no item; the chosen index i is not passed on, so picking any option
        // just moves on to the confirm popup.
        builder.setSingleChoiceItems(MainActivity.cancelOptions as Array<CharSequence>, -1,
            object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface?, i: Int) {
                    editDeletePopup(myContext, type, routeId)
                    di?.dismiss()
                }
            })
        val alertDialog: androidx.appcompat.app.AlertDialog = builder.create()
        alertDialog.show()
    }

    // Type "edit" leads to fetching pickup points for routeId; any other type cancels the booking
    // held in bookingId.
    private fun editDeletePopup(context: Context, type: String, routeId: String) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_confirm)
        dialog.setCancelable(false)
        if (type == "edit") {
            val message = dialog.findViewById(R.id.message) as TextView
            message.text = "Are you sure to UPDATE this booking?"
        } else {
            val message = dialog.findViewById(R.id.message) as TextView
            message.text = "Are you sure to CANCEL this booking?"
        }
        // The buttons are looked up as nullable, so a layout without one gives a popup without
        // that action.
        val submit_button = dialog.findViewById(R.id.pop_submit) as Button?
        if (submit_button != null) {
            submit_button.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (type == "edit") {
                        pickUpPoints(context, routeId, MainActivity.KEY_TOKEN)
                    } else {
                        updateBooking(context, "delete", bookingId, "", MainActivity.KEY_TOKEN)
                    }
                    // The popup closes right after the request starts; results arrive later in the
                    // Retrofit callbacks.
                    dialog.cancel()
                }
            })
        }
        val cancel_button = dialog.findViewById(R.id.pop_cancel) as Button?
        if (cancel_button != null) {
            cancel_button.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    dialog.cancel()
                }
            })
        }
        try {
            dialog.show()
        } catch (e: Exception) {
        }
    }

    private fun updatePopup(context: Context) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_update_booking)
        dialog.setCancelable(false)

        // Reads pickUpSpinnerValue as pickUpPoints filled it, so this popup must only open after
        // that fetch succeeds.
        val pickupPointSpinner_adapter: ArrayAdapter<String> =
            ArrayAdapter(context, R.layout.spinner_item, pickUpSpinnerValue)
        pickupPointSpinner_adapter.setDropDownViewResource(R.layout.spinner_dropdown_item)
        val pickupPointSpinner = dialog.findViewById(R.id.pickupPointSpinner) as Spinner
        pickupPointSpinner.adapter = pickupPointSpinner_adapter
        pickupPointSpinner.onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>) {
                }

                override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                    val selectedItem = (dialog.findViewById(R.id.pickupPointSpinner) as Spinner).selectedItem.toString()
                    // Position 0 is the empty placeholder and leaves selectedPickupId untouched;
                    // other positions index pickupPointsList directly because both lists were
                    // filled in step.
                    if (pickupPointsList.size != 0 && (dialog.findViewById(R.id.pickupPointSpinner) as Spinner).selectedItemPosition != 0) {
                        selectedPickupId = pickupPointsList[position].pickupId!!
                        Log.e("___selected", " " + (selectedPickupId))
                    }
                }
            }
        val submit_button = dialog.findViewById(R.id.pop_submit) as Button?
        if (submit_button != null) {
            submit_button.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    val pickupPointSpinner1 = dialog.findViewById(R.id.pickupPointSpinner) as Spinner
                    // Submitting while the placeholder is selected only shows a toast and keeps
                    // the popup open.
                    if (pickupPointSpinner1.selectedItemPosition == 0) {
                        Custom_Toast_Message().toastMessage(context, "Please select pickup point")
                    } else {
                        updateBooking(context, "edit", bookingId, selectedPickupId, MainActivity.KEY_TOKEN)
                        dialog.cancel()
                    }
                }
            })
        }
        val cancel_button = dialog.findViewById(R.id.pop_cancel) as Button?
        if (cancel_button != null) {
            cancel_button.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    dialog.cancel()
                }
            })
        }
        try {
            dialog.show()
        } catch (e: Exception) {
        }
    }

    // Loads the stops for custRouteId and opens updatePopup if at least one comes back; an empty
    // stops array opens nothing and shows no message.
    private fun pickUpPoints(myContext: Context, custRouteId: String, authKey: String) {
        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
        val call: Call<JsonObject> = ServiceBaseAPI.getURL().getStops(custRouteId, authKey)
        Log.d("____URL ::", " " + call.request().url())
        // Enqueue is used to execute the data ascynchronously
        call.enqueue(object : Callback<JsonObject> {

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful) {
                    // Both lists are cleared on each fetch so repeated edits do not pile up
                    // entries.
                    pickUpSpinnerValue.clear()
                    pickupPointsList.clear()
                    val model = ResponseArrayList()
                    // The placeholder has pickupId "0" and an empty label. For example, three
                    // returned stops give four spinner rows, with the stops at positions 1 to 3
                    // matching pickupPointsList[1] to pickupPointsList[3].
                    model.pickupPoint = ""
                    model.pickupId = "0"
                    pickUpSpinnerValue.add(model.pickupPoint.toString())
                    pickupPointsList.add(model)
                    Log.d("____response ::", " " + Gson().toJson(response.body()))
                    // The Gson body is serialised again and parsed with org.json; the reply is
                    // expected to carry "status", "message" and a data.stops array whose entries
                    // hold "pickup_point" and "pickup_id".
                    val jobj = JSONObject(Gson().toJson(response.body()))
                    val status = jobj.getString("status")
                    if (status == "success") {
                        val data = jobj.getJSONObject("data")
                        if (data != null) {
                            val itemList = data!!.getJSONArray("stops")
                            if (itemList.length() != 0) {
                                for (i in 0..itemList.length() - 1) {
                                    val item_object = itemList.getJSONObject(i)
                                    val model = ResponseArrayList()
                                    model.pickupPoint = item_object.getString("pickup_point").capitalize()
                                    model.pickupId = item_object.getString("pickup_id")
                                    pickUpSpinnerValue.add(model.pickupPoint.toString())
                                    pickupPointsList.add(model)
                                }
                                updatePopup(myContext)
                            }
                        }
                    } else {
                        // A status other than "success" shows the server's message instead of the
                        // popup.
                        Custom_Toast_Message().toastMessage(myContext, jobj.getString("message"))
                    }
                } else {
                    Custom_Toast_Message().toastMessage(myContext, myContext.getString(R.string.ConnectionProblem))
                }
                ProgressDialogFactory.hideProgressDialog()
            }

            // Network errors are handed to BaseActivity.onFailureFunction with the throwable's
            // text.
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                BaseActivity.onFailureFunction(myContext, t.toString())
            }
        })
    }

    // type must be "edit" or "delete"; any other value leaves call null and the !! below throws.
    private fun updateBooking(myContext: Context, type: String, booking_id: String, pickup_id: String, authKey: String
    ) {
        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
        var call: Call<JsonObject>? = null
        if (type == "edit") {
            // Edit sends the new pickup_id, while cancel sends only the booking id.
            call = ServiceBaseAPI.getURL().editBooking(booking_id, pickup_id, authKey)
        } else if (type == "delete") {
            call = ServiceBaseAPI.getURL().cancelBooking(booking_id, authKey)
        }

        Log.d("____URL " + type + "::", " " + call!!.request().url())
        // Enqueue is used to execute the data ascynchronously
        call.enqueue(object : Callback<JsonObject> {

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful) {
                    Log.d("____response ::", " " + Gson().toJson(response.body()))
                    val jobj = JSONObject(Gson().toJson(response.body()))
                    val status = jobj.getString("status")
                    // For any HTTP success the server's message is shown and the history screen is
                    // reloaded, whatever the status field holds.
                    Custom_Toast_Message().toastMessage(myContext, jobj.getString("message"))
                    BaseActivity.fragment = BookingHistoryTabs4()
                    fragmentCalling()
                } else {
                    Custom_Toast_Message().toastMessage(myContext, myContext.getString(R.string.ConnectionProblem))
                }
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                BaseActivity.onFailureFunction(myContext, t.toString())
            }
        })
    }
}
