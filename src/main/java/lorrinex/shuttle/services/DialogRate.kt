/*
 * A dialog that collects a star rating and a written message for one booking and sends them to the
 * server. onCreate inflates the layout and wires two clicks: the close icon dismisses, and the
 * submit button validates the input before calling rateRequest. rateRequest shows a progress
 * dialog and enqueues the ratePackage call with the token, booking id and rating as strings. When
 * a response arrives, the server's message is toasted, the progress dialog is hidden and the
 * dialog closes; on a network failure, handling passes to BaseActivity.onFailureFunction.
 */
package lorrinex.shuttle.services

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RatingBar

import com.google.gson.Gson
import com.google.gson.JsonObject

import lorrinex.shuttle.services.services.Custom_Toast_Message
import lorrinex.shuttle.services.services.ProgressDialogFactory
import lorrinex.shuttle.services.services.ServiceBaseAPI

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The booking id is kept as bookingId and the context as contextData so the click listener can
 * pass both to rateRequest later.
 */
class DialogRate(context: Context, booking_id: String?) : Dialog(context) {
    var dialog_ratingbar: RatingBar? = null
    var rank_dialog_button: Button? = null
    var edt_message_rate: EditText? = null
    var img_close_rate: ImageView? = null
    var contextData : Context = context
    var bookingId : String? = booking_id
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_rate)
        dialog_ratingbar = findViewById<RatingBar>(R.id.dialog_ratingbar)
        rank_dialog_button = findViewById<Button>(R.id.rank_dialog_button)
        edt_message_rate= findViewById<EditText>(R.id.edt_message_rate)
        img_close_rate = findViewById<ImageView>(R.id.img_close_rate)

        img_close_rate?.setOnClickListener{
            dismiss()
        }
        // The rating is checked before the message. For example, 0 stars gives the toast, and 3.5
        // stars with an empty message sets an error on the field; neither case sends a request.
        rank_dialog_button?.setOnClickListener {
            val rating = dialog_ratingbar?.rating
            val msg = edt_message_rate?.text.toString()
            if (rating!! > 0) {
                if (msg.length > 0 ){
                    rateRequest(contextData,MainActivity.KEY_TOKEN,rating,msg,bookingId)
                }else{
                    edt_message_rate?.error ="Please enter message"
                }


            } else {
                Custom_Toast_Message().toastMessage(getContext(), "Please provide rating")
            }
        }
    }

    private  fun rateRequest(
        myContext: Context,
        token: String,
        rate: Float,
        msg: String,
        bookingId: String?
    ){
        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
       // The rating goes out as text, so 3.5f is sent as "3.5".
       val call:Call<JsonObject> = ServiceBaseAPI.getURL().ratePackage(token,bookingId.toString(),rate.toString(),msg)
        Log.d("____URL ::", " "+ call.request().url())
        call.enqueue(object  : Callback<JsonObject>{
            override fun onResponse(call1: Call<JsonObject>, responseObject: Response<JsonObject>) {
                try {
                    // The parsed body is turned back into JSON text and read with org.json. A
                    // missing body or a missing "message" key throws here, and the catch shows the
                    // connection-problem toast instead.
                    val jsonObject = JSONObject(Gson().toJson(responseObject.body()))
                    // Both branches toast the server's message, so the status only decides the
                    // path, not what the user sees.
                    if (jsonObject.optString("status").equals("success")) {
                        Custom_Toast_Message().toastMessage(myContext, jsonObject.getString("message"))
                    }else{
                        Custom_Toast_Message().toastMessage(myContext, jsonObject.getString("message"))
                    }
                }catch (e : Exception){
                    e.printStackTrace()
                    Custom_Toast_Message().toastMessage(myContext, myContext.getString(R.string.ConnectionProblem))
                }finally {
                   ProgressDialogFactory.hideProgressDialog()
                    dismiss()
                }
            }

            override fun onFailure(call1: Call<JsonObject>, t: Throwable) {
                BaseActivity.onFailureFunction(myContext, t.toString())
            }

        })
    }
}
