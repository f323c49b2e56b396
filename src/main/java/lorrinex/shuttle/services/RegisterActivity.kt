/*
 * Runs the sign-up screen. It collects profile fields and checks them when the user submits. It
 * then requests an OTP for the mobile number, and it sends the registration call only after the
 * typed code matches the one the server returned. The date of birth arrives through the
 * date-picker callback. The ID proof image arrives through onActivityResult from the camera or the
 * gallery and is kept as an encoded string. The form values are activity fields: submit fills them
 * and the OTP dialog later reads them. Both network calls run asynchronously through Retrofit
 * enqueue behind a progress dialog. A successful registration, or the back key, leads to
 * LoginActivity.
 */
package lorrinex.shuttle.services

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.scottyab.showhidepasswordedittext.ShowHidePasswordEditText
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import java.util.Calendar

import lorrinex.shuttle.services.services.Custom_Toast_Message
import lorrinex.shuttle.services.services.ProgressDialogFactory
import lorrinex.shuttle.services.services.ServiceBaseAPI

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

/**
 * Implementing OnDateSetListener lets the activity pass itself to DatePickerDialog.newInstance and
 * receive the picked date in onDateSet.
 */
class RegisterActivity : AppCompatActivity() , DatePickerDialog.OnDateSetListener{

    lateinit var datePickerDialog: DatePickerDialog
    lateinit var calendar: Calendar
    /**
     * The gallery request code is matched in onActivityResult, where the camera uses the literal
     * 7, so the two values must stay different.
     */
    var REQUEST_GALLERY_PICK = 1

    /**
     * Stays empty until a camera or gallery result is encoded, and is sent as the proof argument
     * to register; submit does not check it, so registration can go ahead without an image.
     */
    var idProfImage = ""
    /**
     * These fields are written by submit and read later by the OTP dialog's handler, so
     * registration sends the values captured at the last submit, not the current screen contents.
     */
    var dob = ""
    var gender = ""
    var name = ""
    var mobile = ""
    var email = ""
    var password = ""
    var location = ""
    var address = ""
    var referral = ""

    /**
     * Wraps the base context with Calligraphy so its font handling applies to the views this
     * activity inflates.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    /**
     * The picker's month is zero-based like Calendar's, hence the +1; picking 5 March gives
     * monthOfYear 2, which is passed on as 3. The same string goes into dob and the DOB view, and
     * submit later reads it back from that view.
     */
    override fun onDateSet(view: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        dob = BaseActivity.pickDateSet(year, monthOfYear + 1, dayOfMonth)
        findViewById<TextView>(R.id.DOB).text = BaseActivity.pickDateSet(year, monthOfYear + 1, dayOfMonth)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registration)

        // This finishes the activity so that back navigation from the login screen does not return
        // here.
        findViewById<TextView>(R.id.Login)?.setOnClickListener {
            val intend = Intent(this, LoginActivity::class.java)
            startActivity(intend)
            finish()
        }

        // The picker opens at today's date each time, and maxDate is set to that same calendar, so
        // no future date can be chosen.
        findViewById<TextView>(R.id.DOB).setOnClickListener {
            calendar = Calendar.getInstance()
            val year: Int = calendar.get(Calendar.YEAR)
            val month: Int = calendar.get(Calendar.MONTH)
            val day: Int = calendar.get(Calendar.DAY_OF_MONTH)
            datePickerDialog = DatePickerDialog.newInstance(this, year, month, day)
            datePickerDialog.version = (DatePickerDialog.Version.VERSION_1)
            datePickerDialog.isThemeDark = (false)
            datePickerDialog.showYearPickerFirst(false)
            datePickerDialog.show(supportFragmentManager, "DatePickerDialog")
            calendar.add(Calendar.DAY_OF_MONTH, 0);
            datePickerDialog.maxDate = calendar
        }

        // When any permission is missing, this tap only asks for permissions; the chooser opens on
        // a later tap once all three are granted.
        findViewById<LinearLayout>(R.id.idProf)?.setOnClickListener {
            if (!checkPermission())
                requestPermission()
            else
                cameraGallery()
        }

        // Any checked id other than male maps to "F". The listener fires only on a change, so
        // gender stays empty until the user picks, which is why submit checks the group itself.
        findViewById<RadioGroup>(R.id.userGender)?.setOnCheckedChangeListener { _, checkedId ->
            if (R.id.male == checkedId){
                gender = "M"
            } else {
                gender = "F"
            }
        }

        findViewById<Button>(R.id.register_btn)?.setOnClickListener {
            submit()
        }
    }

    /**
     * Validates in a fixed order and shows only the first failing message; with an empty name and
     * a short phone, only "Please enter name" appears. Only when every check passes is the OTP
     * request sent.
     */
    private fun submit() {
        name = findViewById<EditText>(R.id.userName)?.text.toString().trim()
        mobile = findViewById<EditText>(R.id.userPhone)?.text.toString().trim()
        email = findViewById<EditText>(R.id.userEmail)?.text.toString().trim()
        password = findViewById<ShowHidePasswordEditText>(R.id.userPassword)?.text.toString().trim()
        dob = findViewById<TextView>(R.id.DOB)?.text.toString().trim()
        location = findViewById<EditText>(R.id.userLocation)?.text.toString().trim()
        address = findViewById<EditText>(R.id.userAddress)?.text.toString().trim()
        referral = findViewById<EditText>(R.id.userReferral)?.text.toString().trim()

        Log.d("__gender : ", "  ::  "+gender)

        if (name.isEmpty()){
            val message = Custom_Toast_Message()
            message.toastMessage(applicationContext, "Please enter name")
        } else if (mobile.length < 10){
            val message = Custom_Toast_Message()
            message.toastMessage(applicationContext, "Please enter valid phone number")
        } else if (BaseActivity.isEmailInvalid(email)){
            val message = Custom_Toast_Message()
            message.toastMessage(applicationContext, "Please enter valid email")
        } else if (password.isEmpty()){
            val message = Custom_Toast_Message()
            message.toastMessage(applicationContext, "Please enter valid password")
        } else if (findViewById<RadioGroup>(R.id.userGender).checkedRadioButtonId == -1){
            val message = Custom_Toast_Message()
            message.toastMessage(applicationContext, "Please select gender")
        } else {
            otpRequest(this, mobile)
        }
    }

    /**
     * The dialog cannot be dismissed by touch or back. A wrong code shows a message and leaves it
     * open. A match starts registration with the fields captured at submit and then closes the
     * dialog. Tapping the title closes it without registering.
     */
    private fun otpPopup(otp: String) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_otp)
        dialog.setCancelable(false)

        dialog.findViewById<Button>(R.id.pop_submit)?.setOnClickListener {
            val enter_otp = dialog.findViewById<EditText>(R.id.pop_otp)?.text.toString().trim()
            if (enter_otp == otp) {
                createRequest(this, email, password, name, gender, location, address, referral, dob, idProfImage, mobile)
                dialog.cancel()
            } else {
                val message = Custom_Toast_Message()
                message.toastMessage(applicationContext, "Please enter valid OTP.")
            }
        }

        dialog.findViewById<TextView>(R.id.pop_title)?.setOnClickListener {
            dialog.cancel()
        }

        dialog.show()
    }

    /**
     * Permission results go to onRequestPermissionsResult rather than onActivityResult, so reusing
     * 1 here does not collide with the gallery request code.
     */
    private fun requestPermission() {
        ActivityCompat.requestPermissions(
            this,
            arrayOf(
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ),
            1
        )

    }

    /**
     * Returns true only when all three permissions are granted; if any one is missing,
     * requestPermission asks for all three again.
     */
    private fun checkPermission(): Boolean {
        val CameraPersmission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
        val ExternalPermission = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        val ReadExternalPermission = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        return ((CameraPersmission == PackageManager.PERMISSION_GRANTED) && (ExternalPermission == PackageManager.PERMISSION_GRANTED) && (ReadExternalPermission == PackageManager.PERMISSION_GRANTED))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 7 is the camera capture request, REQUEST_GALLERY_PICK the gallery pick
        if (requestCode == 7 && resultCode == Activity.RESULT_OK) {
            // A capture intent without an output URI returns only a small thumbnail Bitmap in the
            // "data" extra, and that thumbnail is what gets encoded.
            val photo = data!!.extras!!.get("data") as Bitmap
            findViewById<TextView>(R.id.upload).text = "Id Uploaded"
            idProfImage = BaseActivity.encodeImageFromBitmap(photo)
        } else if (requestCode == REQUEST_GALLERY_PICK && resultCode == Activity.RESULT_OK && data != null) {
            // Resolves the picked content URI to a file path through the DATA column. If there is
            // no row or the column is absent, picturePath stays null and idProfImage keeps its
            // earlier value.
            val filePathColoum = arrayOf<String>(MediaStore.Images.Media.DATA)
            val cursor = getContentResolver().query(data.data!!, filePathColoum, null, null, null)!!
            val found = cursor.moveToFirst()
            val columnIndex = cursor.getColumnIndex(filePathColoum[0])
            val picturePath = if (found && columnIndex >= 0) cursor.getString(columnIndex) else null
            cursor.close()
            if (picturePath != null) idProfImage = BaseActivity.encodeImageFromPath(picturePath)
        }
    }

    /**
     * Each option first closes the chooser and then starts an activity whose request code
     * onActivityResult matches. If the start throws, for example when no app handles the intent,
     * the trace is printed and nothing else happens.
     */
    internal fun cameraGallery() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_camera_gallery)
        dialog.setCancelable(false)
        dialog.show()

        dialog.findViewById<TextView>(R.id.img_photo).setOnClickListener(View.OnClickListener {
            dialog.cancel()
            try {
                val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                startActivityForResult(intent, 7)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })

        dialog.findViewById<TextView>(R.id.img_gallery).setOnClickListener(View.OnClickListener {
            dialog.cancel()
            try {
                val intent = Intent(
                    Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                )
                startActivityForResult(intent, REQUEST_GALLERY_PICK)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        })

        dialog.findViewById<TextView>(R.id.img_Cancel).setOnClickListener(View.OnClickListener {
            dialog.cancel()
        })
    }

    private fun otpRequest(context: Context, mobile: String) {
        // The progress dialog is shown before enqueue and hidden in onResponse on every response
        // branch; onFailure hands the error text to BaseActivity.onFailureFunction.
        ProgressDialogFactory.showPleaseWaitProgressDialog(context)
        val call:Call<JsonObject> = ServiceBaseAPI.getURL().sendOTP(mobile)
        Log.d("____URL ::", " "+call.request().url())
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, responseObject: Response<JsonObject>) {
                if (responseObject.isSuccessful){
                    // The Gson body is serialized and reparsed as org.json. A "success" status
                    // must carry data.otp. Any other status shows the server's message field.
                    val jsonObject = JSONObject(Gson().toJson(responseObject.body()))
                    if (jsonObject.getString("status") == "success"){
                        val message = jsonObject.getJSONObject("data")
                        otpPopup(message.getString("otp"))
                    } else {
                        val message = Custom_Toast_Message()
                        message.toastMessage(context, jsonObject.getString("message"))
                    }
                } else {
                    val message = Custom_Toast_Message()
                    message.toastMessage(context, context.getString(R.string.ConnectionProblem))
                }
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                BaseActivity.onFailureFunction(context, t.toString())
            }
        })
    }

    /**
     * Parameter names differ from the fields passed in: location arrives as work, address as home
     * and referral as recode, in the order register expects.
     */
    private fun createRequest(context: Context, email: String, password: String, name: String, gender: String, work: String, home: String, recode: String, dob: String, proof:String, mobile: String) {
        ProgressDialogFactory.showPleaseWaitProgressDialog(context)
        val call:Call<JsonObject> = ServiceBaseAPI.getURL().register(email, password, name, gender, work, home, recode, dob, proof, mobile)
        Log.d("____URL ::", " "+call.request().url())

        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, responseObject: Response<JsonObject>) {
                if (responseObject.isSuccessful){
                    Log.d("____response ::", " "+Gson().toJson(responseObject.body()))
                    val jsonObject = JSONObject(Gson().toJson(responseObject.body()))
                    // On success it opens login, finishes this screen and then toasts the server
                    // message, using context, which is this activity.
                    if (jsonObject.getString("status") == "success"){
                        val intend = Intent(context, LoginActivity::class.java)
                        startActivity(intend)
                        finish()
                        val message = Custom_Toast_Message()
                        message.toastMessage(context, jsonObject.getString("message"))
                    } else {
                        val message = Custom_Toast_Message()
                        message.toastMessage(context, jsonObject.getString("message"))
                    }
                } else {
                    val message = Custom_Toast_Message()
                    message.toastMessage(context, context.getString(R.string.ConnectionProblem))
                }
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                BaseActivity.onFailureFunction(context, t.toString())
            }
        })
    }

    /**
     * Acts on key release: back opens LoginActivity, finishes this screen and consumes the event,
     * while other keys get the default handling.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(Intent(applicationContext, LoginActivity::class.java))
            finish()
            return true
        }
        return super.onKeyUp(keyCode, event)
    }
}
