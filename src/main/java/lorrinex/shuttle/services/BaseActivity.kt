/*
 * Static helpers shared by the app's screens for loading and Base64-encoding images, checking
 * connectivity, formatting times and dates, tinting map marker icons, swapping fragments and
 * showing a response dialog. Everything lives in the companion object, so callers use BaseActivity
 * without creating an instance. The companion also holds global mutable state: the list data, a
 * RecyclerView, a Switch, and the fragment that the two fragment-swapping helpers place into
 * R.id.frame_container. Set that fragment before calling either helper. Several helpers touch the
 * shared toast and progress-dialog classes, so their visible effects go beyond the return value.
 */
package lorrinex.shuttle.services

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.util.Base64
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.squareup.picasso.Picasso

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.regex.Pattern

import lorrinex.shuttle.services.pojo.ResponseArrayList
import lorrinex.shuttle.services.services.Custom_Toast_Message
import lorrinex.shuttle.services.services.ProgressDialogFactory

class BaseActivity : AppCompatActivity() {
    /**
     * State here is global for the whole process and is shared by every caller. A write from one
     * screen is seen by all others until it is overwritten.
     */
    companion object {
        /**
         * Reading this before some caller assigns it throws UninitializedPropertyAccessException;
         * Rv below has the same rule.
         */
        lateinit var switch: Switch
        var merchant_Key: String = "YOUR_MERCHANT_KEY"
        var salt: String = "YOUR_SALT"
        var merchant_ID: String = "YOUR_MERCHANT_ID"
        var failureUrl: String = "https://www.payumoney.com/mobileapp/payumoney/failure.php"
        var successUrl: String = "https://www.payumoney.com/mobileapp/payumoney/success.php"
        /**
         * Mutable lists shared across screens; one caller's changes are visible to the rest.
         */
        var ListData: MutableList<ResponseArrayList> = ArrayList()
        var BookingListData: MutableList<ResponseArrayList> = ArrayList()
        /**
         * Target fragment read by fragmentCalling and fragmentCallingFromBaseActivity; both
         * dereference it with !!, so it must be non-null when they run.
         */
        var fragment: Fragment? = null
        var fragHome = "Home1"
        var fragCurrent = "Current"
        var fragPrevious = "Previous"
        var Content_Json = "application/json"
        lateinit var Rv: RecyclerView

        /**
         * An empty URL shows the launcher icon instead of loading. Any exception from the load
         * setup is printed and swallowed, so the view may keep its previous image.
         */
        fun imageDownload(c: Context, url: String, v: ImageView) {
            try {
                if (url.isNotEmpty()) {
                    Picasso.with(c).load(url).into(v)
                } else {
                    v.setImageResource(R.mipmap.ic_launcher)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }//imageDownload_____END

        /**
         * Returns the empty string when the file is missing, because encImage is still unset when
         * the exception is caught.
         */
        fun encodeImageFromPath(path: String): String {
            val file = File(path)
            var bm: Bitmap?
            var encImage = ""
            try {
                val inputStream = FileInputStream(file)
                val options = BitmapFactory.Options()
                // A sample size of 4 decodes at about a quarter of each dimension, which limits
                // memory before the fixed resize.
                options.inSampleSize = 4
                bm = BitmapFactory.decodeStream(inputStream, null, options)
                inputStream.close()

                val stream = ByteArrayOutputStream()
                // The output is always 250x250 whatever the source aspect ratio, so non-square
                // photos are stretched.
                val h = 250// height in pixels
                val w = 250// width in pixels

                // If decoding yields null, nothing is written to the stream and the method encodes
                // an empty array, giving an empty string.
                if (bm != null) {
                    bm = Bitmap.createScaledBitmap(bm!!, w, h, false)
                    bm!!.compress(Bitmap.CompressFormat.JPEG, 100, stream)
                }
                val byte_arr = stream.toByteArray()
                // Base64.DEFAULT inserts line breaks into long output, so the returned string is
                // multi-line.
                encImage = Base64.encodeToString(byte_arr, Base64.DEFAULT)
                Log.e("______IMAGE Path : ", path)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
                Log.e("______NotFound: ", e.printStackTrace().toString())
            }

            return encImage
        }//encodeImageFromPath_____END

        /**
         * Besides returning the JPEG Base64 string, this dismisses the shared progress dialog,
         * ending a spinner the caller showed before encoding.
         */
        fun encodeImageFromBitmap(bp: Bitmap): String {
            val baos = ByteArrayOutputStream()
            bp.compress(Bitmap.CompressFormat.JPEG, 100, baos)
            val b = baos.toByteArray()
            val encodedImage = Base64.encodeToString(b, Base64.DEFAULT)
            ProgressDialogFactory.hideProgressDialog()
            return encodedImage
        }//encodeImageFromBitmap______END

        // Returns true when the address does NOT match the e-mail pattern
        fun isEmailInvalid(email: String): Boolean {
            val expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$"
            val pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE)
            val matcher = pattern.matcher(email)

            return !matcher.matches()
        }//isEmailInvalid_____END

        /**
         * Same connectivity check as networkStatusBackground, but it also shows the
         * connection-problem toast when offline.
         */
        fun networkStatusForeground(context: Context): Boolean {
            val cd = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork: NetworkInfo? = cd.activeNetworkInfo
            var isConnected = false

            if (activeNetwork != null && activeNetwork.isConnected) {
                isConnected = true
            } else {
                Custom_Toast_Message().toastMessage(context, context.getString(R.string.ConnectionProblem))
            }
            return isConnected
        }

        /**
         * Silent variant for use where no toast should appear; false when there is no active
         * network or it is not connected.
         */
        fun networkStatusBackground(context: Context): Boolean {
            val cd = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork: NetworkInfo? = cd.activeNetworkInfo
            var isConnected = false

            if (activeNetwork != null && activeNetwork.isConnected) {
                isConnected = true
            }
            return isConnected
        }

        /**
         * The 12-hour pattern with a marker gives values such as "03:07 PM", using the default
         * locale.
         */
        fun getCurrentTime(): String {
            val sdf = SimpleDateFormat("hh:mm a")
            val currentDate = Date()
            val CurrentTime = sdf.format(currentDate)
            println("____currentTime : " + CurrentTime)
            return CurrentTime
        }

        /**
         * Converts a 24-hour picker value to 12-hour text. For example, 13 and 5 become "01:05
         * PM", and 0 and 0 become "12:00 AM".
         */
        fun changeTimeFormat(tv: TextView, hourOfDay: Int, minute: Int) {
            var pickHourOfDay = hourOfDay
            // Hours 12 to 23 drop to 0 to 11; the format below then shows 0 as 12, so noon reads
            // "12:00 PM".
            if (pickHourOfDay > 11) {
                pickHourOfDay -= 12
            }
            tv.setText("")
            // The AM/PM choice uses the original hourOfDay, because pickHourOfDay has already been
            // reduced.
            val pickTime = String.format("%02d:%02d %s", if (pickHourOfDay == 0) 12 else pickHourOfDay, minute,  if (hourOfDay < 12){"AM"} else {"PM"})
            tv.setText(pickTime)
            println("____pickTime : " + pickTime)
        }// changeTimeFormat _______ END

        // Parses an "r,g,b" string into an opaque color; empty input gives white
        fun rgbColor(value: String): Int {
            var color: Int? = null
            try {
                if (value.isNotEmpty()) {
                    // "12, 34, 56" splits into three parts that are trimmed and parsed, giving
                    // Color.argb(255, 12, 34, 56). Trailing empty parts from a final comma are
                    // dropped.
                    val colorParts = value.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                            .toTypedArray()
                    val colorR = Integer.parseInt(colorParts[0].trim())
                    val colorG = Integer.parseInt(colorParts[1].trim())
                    val colorB = Integer.parseInt(colorParts[2].trim())
                    color = Color.argb(255, colorR, colorG, colorB)
                } else {
                    color = Color.WHITE
                }
                Log.e("____color ::", " " + color)
            } catch (e: Exception) {
            }
            return color!!
        }//rgbColor_END

        /**
         * Hides the keyboard first so it does not stay over the new fragment.
         */
        fun fragmentCalling(activity: Activity, fragmentManager: FragmentManager) {
            hideKeyboard(activity)
            val fragmentTransaction = fragmentManager.beginTransaction()
            fragmentTransaction.replace(R.id.frame_container, fragment!!)
            // The replacement is never added to the back stack, so Back does not return to the
            // previous fragment.
            fragmentTransaction.disallowAddToBackStack();
            // Allows the commit even after the activity has saved its state, at the cost of losing
            // it if the state is restored.
            fragmentTransaction.commitAllowingStateLoss()
        }

        fun hideKeyboard(activity: Activity) {
            val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            val view = activity.currentFocus
            if (view != null) {
                imm.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }

        /**
         * Returns today's date as day, short month name and year, in the default locale.
         */
        fun getCurrentDate(): String {
            val date = Date()
            val dateFormat = SimpleDateFormat("dd-MMM-yyyy")
            return dateFormat.format(date)
        }

        /**
         * Zero-padded year-month-day form, the same form dateValidation compares against.
         */
        fun getCurrentDatePackage(): String {
            val date = Date()
            val dateFormat = SimpleDateFormat("yyyy-MM-dd")
            return dateFormat.format(date)
        }

        @Throws(ParseException::class)
        fun dateValidation(dateString: String): String {
            // Both sides are zero-padded yyyy-MM-dd strings, so comparing them as text orders them
            // the same way as dates.
            val dateNow = SimpleDateFormat("yyyy-MM-dd").format(Date())
            var strNow = ""
            if (dateString.isNotEmpty()) {
                val sdf = SimpleDateFormat("yyyy-MM-dd")
                val date = sdf.parse(dateString)
                // Parsing and re-formatting brings the input to the same padded form as dateNow.
                // Text that cannot be parsed throws ParseException to the caller.
                strNow = sdf.format(date)
            }
            // Today's date compares equal and gives "Upcoming". An empty input stays "", which
            // sorts before any date and gives "Past".
            val result = strNow.compareTo(dateNow)
            var results = ""
            if (result < 0) {
                results = "Past"
            } else {
                results = "Upcoming"
            }
            return results
        }// dateValidation______END

        /**
         * Builds two lines: day, full month name and year, then the weekday name. Empty input
         * gives "", and input that fails to parse is returned unchanged.
         */
        fun dateWithWeek(dateString: String): String {
            var date: String
            try {
                if (dateString.isNotEmpty()) {
                    val sdf1 = SimpleDateFormat("yyyy-MM-dd")
                    val parsedDate = sdf1.parse(dateString)
                    val sdf = SimpleDateFormat("dd-MMMM-yyyy")
                    val str = sdf.format(parsedDate)
                    val sdf2 = SimpleDateFormat("EEEE")
                    val str1 = sdf2.format(parsedDate)
                    date = str + "\n" + str1
                } else {
                    date = ""
                }
            } catch (exception: Exception) {
                date = dateString
            }

            return "" + date
        }

        /**
         * The Calendar set here does not feed the returned string; the result comes only from the
         * parse and format below.
         */
        fun pickDateSet(year: Int, monthOfYear: Int, dayOfMonth: Int): String {
            val myCalendar = Calendar.getInstance()
            myCalendar.set(year, monthOfYear, dayOfMonth)

            val sdf1 = SimpleDateFormat("yyyy-MM-dd")
            var parsedDate: Date
            var pickedDate: String
            try {
                // The numbers are joined without padding and parsed with the default lenient
                // SimpleDateFormat. The result is then re-formatted as day, short month name and
                // year.
                parsedDate = sdf1.parse("" + year + "-" + monthOfYear + "-" + dayOfMonth)
                pickedDate = SimpleDateFormat("dd-MMM-yyyy").format(parsedDate)
                Log.e("PickDate  ", pickedDate)
            } catch (e: ParseException) {
                pickedDate = ""
                e.printStackTrace()
            }
            return "" + pickedDate
        }

        /**
         * Returns the device-location icon tinted to newColor, for use with
         * getMarkerIconFromDrawable.
         */
        fun  changeDrawableColor(context: Context,newColor: Int): Drawable {
            val dr = ContextCompat.getDrawable(context, R.mipmap.device_location)
            // mutate() gives this drawable its own state, so the tint does not spread to other
            // uses of the same resource.
            val drawable = dr!!.mutate()
            // SRC_IN keeps the icon's shape from its alpha and fills it entirely with newColor.
            drawable.setColorFilter(PorterDuffColorFilter(newColor, PorterDuff.Mode.SRC_IN))
            return drawable
        }//changeDrawableColor Ends Here For Google Map

        /**
         * Renders the drawable at its intrinsic size into an ARGB_8888 bitmap and wraps it as a
         * Google Maps marker icon, keeping transparency.
         */
        fun getMarkerIconFromDrawable(drawable: Drawable): BitmapDescriptor {
            val canvas = Canvas()
            val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
            canvas.setBitmap(bitmap)
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            drawable.draw(canvas)
            return BitmapDescriptorFactory.fromBitmap(bitmap)
        }//getMarkerIconFromDrawable Ends Here

        /**
         * Same tinting as changeDrawableColor, but applied to the dot_green icon used on the route
         * map.
         */
        fun  changeDrawableColor_rootMap(context: Context,newColor: Int): Drawable {
            val dr = ContextCompat.getDrawable(context, R.mipmap.dot_green)
            val drawable = dr!!.mutate()
            drawable.setColorFilter(PorterDuffColorFilter(newColor, PorterDuff.Mode.SRC_IN))
            return drawable
        }//changeDrawableColor Ends Here For Root Google Map

        /**
         * Same rendering as getMarkerIconFromDrawable; it pairs with changeDrawableColor_rootMap.
         */
        fun getMarkerIconFromDrawable_rootMap(drawable: Drawable): BitmapDescriptor {
            val canvas = Canvas()
            val bitmap = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
            canvas.setBitmap(bitmap)
            drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
            drawable.draw(canvas)
            return BitmapDescriptorFactory.fromBitmap(bitmap)
        }//getMarkerIconFromDrawable_rootMap Ends Here For Root Google Map

        /**
         * Shared network-failure handler: logs the reason, shows the connection-problem toast and
         * dismisses the shared progress dialog.
         */
        fun onFailureFunction(context: Context,reason: String){
            Log.e("____onFailure",reason)
            Custom_Toast_Message().toastMessage(context,context.getString(R.string.ConnectionProblem))
            ProgressDialogFactory.hideProgressDialog()
        }

        fun fragmentCallingFromBaseActivity(context: Context) {
            // context must be a FragmentActivity, otherwise the cast throws.
            val fm = (context as FragmentActivity).supportFragmentManager
            // Unlike fragmentCalling, this neither hides the keyboard nor disables the back stack
            // explicitly.
            val fragmentTransaction = fm.openTransaction()
            fragmentTransaction.replace(R.id.frame_container, fragment!!)
            // A plain commit throws IllegalStateException if it runs after the activity has saved
            // its state.
            fragmentTransaction.commit()
        }// fragmentCallingFromBaseActivity Ends Here

        fun responsePopup(myContext: Context, response: String) {
            val dialog = Dialog(myContext)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.popup_response)
            // The dialog cannot be dismissed with Back or by tapping outside; only the OK button,
            // which cancels it, closes it.
            dialog.setCancelable(false)
            val window: Window? = dialog.window
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
            val responseTv = dialog.findViewById<TextView>(R.id.response)
            responseTv.text = response
            val okButton: Button = dialog.findViewById(R.id.ok)
            okButton.setOnClickListener { dialog.cancel() }
            dialog.show()
        }

    }//companionObject_END
}//Main_Class_END
