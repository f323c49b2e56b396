/*
 * A profile screen that loads the signed-in user's details from the server into a form, lets the
 * user edit and resubmit them, change the password, pick a date of birth and set a profile picture
 * from the camera or gallery. onCreateView inflates the layout, installs a back-key handler,
 * starts getProfile and wires the click listeners. Picture choices go out through cameraGallery
 * and return through onActivityResult, which shows the image and keeps its encoded form in
 * idProfImage until the next update. The form fields are copied into the string properties,
 * checked, and then passed to the private network overloads. Each of the three requests sends
 * MainActivity.KEY_TOKEN, shows a progress dialog first, and hides it at the end of onResponse.
 */
package lorrinex.shuttle.services.fragment

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.scottyab.showhidepasswordedittext.ShowHidePasswordEditText
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import de.hdodenhof.circleimageview.CircleImageView

import java.util.Calendar

import lorrinex.shuttle.services.BaseActivity
import lorrinex.shuttle.services.MainActivity
import lorrinex.shuttle.services.R
import lorrinex.shuttle.services.services.Custom_Toast_Message
import lorrinex.shuttle.services.services.ProgressDialogFactory
import lorrinex.shuttle.services.services.ServiceBaseAPI
import lorrinex.shuttle.services.services.SessionManager

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Receives the date picker's result itself, so the same instance acts as the listener passed to
 * DatePickerDialog.newInstance.
 */
class MyProfileFragment  : Fragment(), DatePickerDialog.OnDateSetListener {

    /**
     * Both lateinit fields are assigned only inside the DOB click handler, so reading them before
     * the first tap would throw.
     */
    lateinit var datePickerDialog: DatePickerDialog
    lateinit var calendar: Calendar

    var rootView: View? = null

    /**
     * Request code for the gallery intent, while the camera intent uses 7; the two must differ for
     * onActivityResult to tell the results apart.
     */
    var REQUEST_GALLERY_PICK = 1
    /**
     * Encoded picture sent with a profile update; it stays empty until a picture is picked or the
     * drawing-cache encode in updateProfile succeeds.
     */
    var idProfImage: String = ""
    /**
     * Set by onDateSet, then overwritten in updateProfile from whatever the DOB view shows, so a
     * date loaded from the server is resubmitted unchanged.
     */
    var dob: String = ""
    /**
     * Holds "M" or "F" and is written only by the RadioGroup listener, which also fires when
     * getProfile checks a button, so a loaded profile fills it without a tap.
     */
    var gender: String = ""

    /**
     * Snapshots of the trimmed form text, refreshed on each update attempt before validation.
     */
    var name: String = ""
    var mobile: String = ""
    var email: String = ""
    var password: String = ""
    var location: String = ""
    var address: String = ""
    var sosPhone1: String = ""
    var sosPhone2: String = ""

    /**
     * The picker's month is zero-based, so it is shifted by one before formatting; picking 5 March
     * arrives as monthOfYear 2 and is passed on as 3.
     */
    override fun onDateSet(picker: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {

        dob = BaseActivity.pickDateSet(year, monthOfYear + 1, dayOfMonth)
        rootView!!.findViewById<TextView>(R.id.DOB).setText(BaseActivity.pickDateSet(year, monthOfYear + 1, dayOfMonth))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_profile, container, false)

        MainActivity.headerTitle_.setText(R.string.profile)

        // Key events go only to the focused view, so the root must be focusable and hold focus for
        // the back-key listener below to be called.
        rootView?.setFocusableInTouchMode(true)
        rootView?.requestFocus()
        // Back goes back to the home screen
        rootView?.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
                // Only ACTION_DOWN is acted on, so one press navigates once instead of on both
                // down and up; returning false leaves the event unconsumed for normal back
                // handling.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    BaseActivity.fragment = Home1()
                    BaseActivity.fragmentCalling(requireActivity(), fragmentManager!!)
                }
                return false
            }
        })

        // Runs on every view creation, so coming back to this screen reloads the server data over
        // any unsaved edits.
        getProfile(requireActivity())

        // The picker opens on today's date, and maxDate is set to today as well, since adding zero
        // days leaves the calendar unchanged, so future dates cannot be chosen.
        rootView!!.findViewById<TextView>(R.id.DOB).setOnClickListener {
            calendar = Calendar.getInstance()
            val Year = calendar.get(Calendar.YEAR)
            val Month = calendar.get(Calendar.MONTH)
            val Day = calendar.get(Calendar.DAY_OF_MONTH)
            datePickerDialog = DatePickerDialog.newInstance(this, Year, Month, Day)
            datePickerDialog.version = DatePickerDialog.Version.VERSION_1
            datePickerDialog.isThemeDark = false
            datePickerDialog.showYearPickerFirst(false)
            datePickerDialog.show(requireActivity().getSupportFragmentManager(), "DatePickerDialog")
            calendar.add(Calendar.DATE, 0)
            datePickerDialog.maxDate = calendar
        }
        // Any checked id other than userMale becomes "F", including -1 if the group is cleared.
        rootView!!.findViewById<RadioGroup>(R.id.userGender)?.setOnCheckedChangeListener { group, checkedId ->
            if(R.id.userMale == checkedId){
                gender = "M"
            }else{
                gender = "F"
            }
        }

        // Without all three permissions, this tap only requests them; the picker dialog opens on a
        // later tap once they are granted.
        rootView!!.findViewById<CircleImageView>(R.id.profile_imv).setOnClickListener {
            if (!checkPermission()) {
                requestPermission()
            } else {
                cameraGallery()
            }

        }

        rootView!!.findViewById<Button>(R.id.update_btn)?.setOnClickListener {
            updateProfile()
        }

        rootView!!.findViewById<Button>(R.id.updatePassword_btn)?.setOnClickListener {
            changePassword()
        }

        return rootView
    }

    /**
     * Asks for camera, write and read storage together under request code 1.
     */
    private fun requestPermission() {
        ActivityCompat.requestPermissions(requireActivity(), arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE
        ), 1)

    }

    /**
     * True only when all three permissions are granted; one denial is enough to send the tap back
     * to requestPermission.
     */
    private fun checkPermission(): Boolean {
        val cameraResult = ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.CAMERA)
        val writeResult = ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val readResult = ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)

        return cameraResult == PackageManager.PERMISSION_GRANTED && writeResult == PackageManager.PERMISSION_GRANTED && readResult == PackageManager.PERMISSION_GRANTED
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        when (requestCode) {
            // Request code 7 is the camera; an ACTION_IMAGE_CAPTURE intent without an output
            // location returns a small thumbnail Bitmap in the "data" extra.
            7 -> if (resultCode == Activity.RESULT_OK) {
                val thumbnail = data!!.extras!!.get("data") as Bitmap

                rootView!!.findViewById<CircleImageView>(R.id.profile_imv).setImageBitmap(thumbnail)
                idProfImage = BaseActivity.encodeImageFromBitmap(thumbnail)
            }
            // The gallery result is resolved to a file path through MediaStore's DATA column so
            // the image can be decoded and encoded from disk.
            REQUEST_GALLERY_PICK -> if (resultCode == Activity.RESULT_OK) {
                if (data != null) {

                    val contentURI = data.data!!
                    val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)

                    val cursor = requireActivity().contentResolver.query(contentURI, filePathColumn, null, null, null)!!
                    val found = cursor.moveToFirst()

                    val columnIndex = cursor.getColumnIndex(filePathColumn[0])
                    // The path is null when the cursor is empty or the column is absent; the image
                    // and idProfImage then stay as they were.
                    val picturePath = if (found && columnIndex >= 0) cursor.getString(columnIndex) else null
                    cursor.close()

                    if (picturePath != null) {
                        rootView!!.findViewById<CircleImageView>(R.id.profile_imv).setImageBitmap(BitmapFactory.decodeFile(picturePath))
                        idProfImage = BaseActivity.encodeImageFromPath(picturePath)
                    }
                }
            }

        }


    }

    /**
     * Builds a non-cancelable dialog, so only its three buttons close it; each choice closes the
     * dialog before launching its intent.
     */
    internal fun cameraGallery() {
        val dialog = Dialog(requireActivity())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_camera_gallery)
        dialog.setCancelable(false)
        dialog.show()

        dialog.findViewById<TextView>(R.id.img_photo).setOnClickListener {
            dialog.cancel()
            try {
                val camera_intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // Failures such as no app handling the intent are printed and otherwise ignored,
                // leaving the profile picture unchanged.
                startActivityForResult(camera_intent, 7)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        dialog.findViewById<TextView>(R.id.img_gallery).setOnClickListener {
            dialog.cancel()
            try {
                val pickPhoto = Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                startActivityForResult(pickPhoto, REQUEST_GALLERY_PICK)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        dialog.findViewById<TextView>(R.id.img_Cancel).setOnClickListener {
            dialog.cancel()
        }

    }



    private fun updateProfile() {
        try {
            // Re-encodes whatever the image view currently draws, replacing any value from the
            // picker; if this throws, the earlier idProfImage is kept.
            idProfImage = BaseActivity.encodeImageFromBitmap(rootView!!.findViewById<CircleImageView>(R.id.profile_imv).getDrawingCache())
        } catch (e: Exception) {

        }

        name = rootView!!.findViewById<EditText>(R.id.userName)?.text.toString().trim()
        mobile = rootView!!.findViewById<EditText>(R.id.userPhone)?.text.toString().trim()
        email = rootView!!.findViewById<EditText>(R.id.userEmail)?.text.toString().trim()
        dob = rootView!!.findViewById<TextView>(R.id.DOB)?.text.toString().trim()
        location = rootView!!.findViewById<EditText>(R.id.userLocation)?.text.toString().trim()
        address = rootView!!.findViewById<EditText>(R.id.userAddress)?.text.toString().trim()
        sosPhone1 = rootView!!.findViewById<EditText>(R.id.sosPhone1)?.text.toString().trim()
        sosPhone2 = rootView!!.findViewById<EditText>(R.id.sosPhone2)?.text.toString().trim()

        Log.d("__gender : " , "  ::  "+gender)

        // Checks run in order and stop at the first failure with a toast: non-empty name, at least
        // 10 characters of phone (length only, so "123456789012" passes and "12345" fails), email
        // via isEmailInvalid, then a selected gender. Location, address, SOS numbers and date of
        // birth are not checked.
        if (name.length == 0) {
            Custom_Toast_Message().toastMessage(requireActivity(), "Please enter name")
        } else if (mobile.length < 10) {
            Custom_Toast_Message().toastMessage(requireActivity(), "Please enter valid phone number")
        } else if (BaseActivity.isEmailInvalid((email))) {
            Custom_Toast_Message().toastMessage(requireActivity(), "Please enter valid email")

        } else if (rootView!!.findViewById<RadioGroup>(R.id.userGender).getCheckedRadioButtonId() == -1) {
            Custom_Toast_Message().toastMessage(requireActivity(), "Please select gender")


        } else {

            // Sends the gender property set by the radio listener, not a fresh read of the
            // RadioGroup.
            updateProfile(requireActivity(), email, name, gender, location, address, sosPhone1, sosPhone2, dob, idProfImage, mobile)

        }

    }

    /**
     * Both entries are trimmed before comparing, so " abc" and "abc" count as matching; only
     * emptiness and equality are checked.
     */
    private fun changePassword() {
        val newPassword = rootView!!.findViewById<ShowHidePasswordEditText>(R.id.Password)?.text.toString().trim()
        val confirmPassword = rootView!!.findViewById<ShowHidePasswordEditText>(R.id.ConfirmPassword)?.text.toString().trim()

        if (newPassword.length == 0) {
            Custom_Toast_Message().toastMessage(requireActivity(), "Please enter password")
        } else if (confirmPassword.length == 0) {
            Custom_Toast_Message().toastMessage(requireActivity(), "Please enter confirm password")
        } else if (newPassword != confirmPassword) {
            Custom_Toast_Message().toastMessage(requireActivity(), "Password not matching")
        } else {
            changePassword(requireActivity(), newPassword)
        }

    }

    /**
     * Fills the form from the server's "data" object when "status" is "success"; any other status
     * shows the server's "message" in a popup.
     */
    private fun getProfile(myContext: Context) {
        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
        val serviceAPI = ServiceBaseAPI.getURL().getProfile(MainActivity.KEY_TOKEN)
        serviceAPI.enqueue(object : Callback<JsonObject> {

            override fun onResponse(call: Call<JsonObject>, responseObject: Response<JsonObject>) {
                Log.d("____response ::", " "+Gson().toJson(responseObject.body()))
                if (responseObject.isSuccessful) {

                    // The Gson body is re-serialized and parsed as an org.json JSONObject so that
                    // its getString and getJSONObject lookups can be used.
                    val innerObject = JSONObject(Gson().toJson(responseObject.body()))
                    if (innerObject.getString("status").equals("success")) {

                        val jsonObject = innerObject.getJSONObject("data")
                        if (jsonObject != null) {
                            rootView!!.findViewById<EditText>(R.id.userEmail).setText(jsonObject.getString("email"))
                            // capitalize upper-cases only the first character, and the cursor is
                            // then placed after the last character of the name.
                            rootView!!.findViewById<EditText>(R.id.userName).setText(jsonObject.getString("name").capitalize())
                            rootView!!.findViewById<EditText>(R.id.userName).setSelection(rootView!!.findViewById<EditText>(R.id.userName).getText().length)
                            rootView!!.findViewById<EditText>(R.id.userPhone).setText(jsonObject.getString("mobile"))

                            // Any value other than "M" checks the female button; the check change
                            // passes through the RadioGroup listener, which sets gender.
                            if (jsonObject.getString("gender").equals("M")){
                                rootView!!.findViewById<RadioButton>(R.id.userMale).isChecked = true
                            }else{
                                rootView!!.findViewById<RadioButton>(R.id.userFemale).isChecked = true
                            }
                            // An exception anywhere in this block, such as a missing key, silently
                            // stops the remaining fills; email, name, phone and gender are set
                            // before it.
                            try {
                                if(!jsonObject.getString("idproof").isNullOrEmpty()){
                                    // The same picture is loaded into this screen's image and into
                                    // the main activity's header image.
                                    BaseActivity.imageDownload(
                                        myContext,
                                        jsonObject.getString("idproof"),
                                        rootView!!.findViewById<CircleImageView>(
                                            R.id.profile_imv
                                        )
                                    )
                                    BaseActivity.imageDownload(
                                        myContext,
                                        jsonObject.getString("idproof"),
                                        MainActivity.profile_imv__
                                    )
                                }

                                rootView!!.findViewById<EditText>(R.id.userLocation).setText(jsonObject.getString("work").capitalize())
                                rootView!!.findViewById<EditText>(R.id.userAddress).setText(jsonObject.getString("home").capitalize())
                                // The date is written only when non-empty, so otherwise the DOB
                                // view keeps its layout text.
                                if(!jsonObject.getString("dob").isNullOrEmpty()){
                                    rootView!!.findViewById<TextView>(R.id.DOB).setText(jsonObject.getString("dob"))
                                }
                                rootView!!.findViewById<EditText>(R.id.sosPhone1).setText(jsonObject.getString("sosPhone1"))
                                rootView!!.findViewById<EditText>(R.id.sosPhone2).setText(jsonObject.getString("sosPhone2"))
                            } catch (e: Exception) {
                            }

                        }

                    } else {
                        BaseActivity.responsePopup(myContext, innerObject.getString("message"))

                    }
                } else {
                    Custom_Toast_Message().toastMessage(myContext, myContext.resources.getString(R.string.ConnectionProblem))
                }


                // Runs after every onResponse branch; onFailure leaves closing the dialog to
                // BaseActivity.onFailureFunction.
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {

                BaseActivity.onFailureFunction(myContext, t.toString())
            }
        })
    }

    /**
     * Callers pass location as work and address as address; the API call then takes them in its
     * own order: email, name, mobile, sex, dob, work, address, both SOS numbers, image, token.
     */
    private fun updateProfile(myContext: Context, email: String, name: String, sex: String, work: String, address: String, sosPhone1: String,sosPhone2: String, dob: String,idProfImage:String,mobile:String) {
        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
        val serviceAPI = ServiceBaseAPI.getURL().updateProfile(email, name,mobile, sex, dob, work, address, sosPhone1,sosPhone2, idProfImage,MainActivity.KEY_TOKEN)
        serviceAPI.enqueue(object : Callback<JsonObject> {

            override fun onResponse(call: Call<JsonObject>, responseObject: Response<JsonObject>) {
                Log.d("____response ::", " "+Gson().toJson(responseObject.body()))
                if (responseObject.isSuccessful) {

                    val innerObject = JSONObject(Gson().toJson(responseObject.body()))
                    if (innerObject.getString("status").equals("success")) {
                        BaseActivity.fragment = Home1()
                        // A rider who already left this screen stays where they are; the session
                        // and header below are still updated.
                        activity?.let { BaseActivity.fragmentCalling(it, fragmentManager!!) }

                        // On success the drawer name and the "Hi: " greeting are updated from the
                        // submitted name, not from the response.
                        val sessionManager = SessionManager(myContext)
                        MainActivity.navUsername__.setText(name)
                        MainActivity.headerName__.setText("Hi: " + name)
                        try {
                            // The session keeps no password. If "idproof" or "data" is missing, the
                            // session save and the header image refresh are skipped together.
                            sessionManager.createLoginSession(email, MainActivity.KEY_PASSWORD, name, innerObject.getString("idproof"), mobile, gender,innerObject.getString("data"))
                            BaseActivity.imageDownload(myContext, innerObject.getString("idproof"), MainActivity.profile_imv__)
                        } catch (e: Exception) {
                        }

                        // The server's message is shown for both success and failure status; only
                        // an unsuccessful HTTP response uses the ConnectionProblem string.
                        Custom_Toast_Message().toastMessage(myContext, innerObject.getString("message"))

                    } else {
                        Custom_Toast_Message().toastMessage(myContext, innerObject.getString("message"))

                    }
                } else {
                    Custom_Toast_Message().toastMessage(myContext, myContext.resources.getString(R.string.ConnectionProblem))
                }


                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {

                BaseActivity.onFailureFunction(myContext, t.toString())
            }
        })
    }


    /**
     * Sends only the new password with the token; the password fields are not cleared afterwards.
     */
    private fun changePassword(myContext: Context, newPass: String) {
        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
        val serviceAPI = ServiceBaseAPI.getURL().changePassword(newPass,MainActivity.KEY_TOKEN)
        serviceAPI.enqueue(object : Callback<JsonObject> {

            override fun onResponse(call: Call<JsonObject>, responseObject: Response<JsonObject>) {
                Log.d("____response ::", " "+Gson().toJson(responseObject.body()))
                if (responseObject.isSuccessful) {

                    val innerObject = JSONObject(Gson().toJson(responseObject.body()))
                    // Either status shows the server's "message" as a toast, so the user sees the
                    // server's wording in both cases.
                    if (innerObject.getString("status").equals("success")) {

                        Custom_Toast_Message().toastMessage(myContext, innerObject.getString("message"))

                    } else {
                        Custom_Toast_Message().toastMessage(myContext, innerObject.getString("message"))

                    }
                } else {
                    Custom_Toast_Message().toastMessage(myContext, myContext.resources.getString(R.string.ConnectionProblem))
                }

                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {

                BaseActivity.onFailureFunction(myContext, t.toString())
            }
        })
    }

}
