/*
 * The launch screen shows the installed version, starts the serverUp request, and after a fixed
 * delay opens MainActivity and finishes itself. serverUp fills static settings on MainActivity and
 * the shared menuList from the server's "data" object. The delayed start does not wait for that
 * response, so it may arrive after MainActivity is already showing. onDestroy removes the pending
 * start so a destroyed splash never launches MainActivity.
 */
package lorrinex.shuttle.services

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.google.gson.JsonObject

import lorrinex.shuttle.services.pojo.ResponseArrayList
import lorrinex.shuttle.services.services.Custom_Toast_Message
import lorrinex.shuttle.services.services.ServiceBaseAPI

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SplashScreen : AppCompatActivity() {
    /**
     * The delay is in milliseconds and is used once, when onCreate posts mRunnable.
     */
    private val SPLASH_DELAY: Long = 2000 //2 seconds
    /**
     * The handler is created with the activity and posts to the main thread's looper, where
     * mRunnable later runs.
     */
    private val mHandler = Handler()
    /**
     * The application context builds the intent. finish() right after startActivity removes the
     * splash from the back stack.
     */
    val mRunnable: Runnable = Runnable {
        val mainIntent = Intent(applicationContext, MainActivity::class.java)
        startActivity(mainIntent)

        // close this activity
        finish()
    }

    /**
     * The immersive flags are applied again each time the window regains focus, because the system
     * clears them when the user brings the bars back.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            hideSystemUI()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash_screen)
        // The server request goes out before the delay is posted, so both run in parallel during
        // the splash.
        serverUp(this)

        mHandler.postDelayed(mRunnable, SPLASH_DELAY)
        try {
            // The app reads its own package info to get the version name. If the lookup fails,
            // only the stack trace is printed and the version view keeps its layout text.
            val pInfo: PackageInfo = getPackageManager().getPackageInfo(getPackageName(), 0)
            val version: String = pInfo.versionName
            val tvVersion = findViewById<View>(R.id.version) as TextView
            tvVersion.text = "Version: $version"
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    // Left before the delay (Back, rotation): the recreated splash, if any, posts its own start.
    override fun onDestroy() {
        mHandler.removeCallbacks(mRunnable)
        super.onDestroy()
    }

    // This snippet hides the system bars.
    private fun hideSystemUI() {
        // Set the IMMERSIVE flag.
        // Set the content to appear under the system bars so that the content
        // doesn't resize when the system bars hide and show.
        window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    or View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    or View.SYSTEM_UI_FLAG_IMMERSIVE)
    }

    companion object {

        /**
         * This sits in the companion object so it can run with any Context, which is used only for
         * toasts and popups.
         */
        fun serverUp(myContext: Context) {
            ServiceBaseAPI.getURL().serverUp()
                .enqueue(object : Callback<JsonObject?> {
                    override fun onResponse(
                        call: Call<JsonObject?>,
                        responseObject: Response<JsonObject?>
                    ) {
                        Log.d("serverUp_res:", " " + Gson().toJson(responseObject.body()))
                        // A non-2xx HTTP status gives the generic connection-problem toast without
                        // reading the body.
                        if (responseObject.isSuccessful) {
                            val json = JSONObject(Gson().toJson(responseObject.body()))
                            // If "status" is anything other than "success", the server's "message"
                            // is shown in a popup and no settings are changed.
                            if (json.getString("status").equals("success")) {
                                val jsonObject = json.getJSONObject("data")
                                val rgb = jsonObject.getString("RGB")
                                // The colour value is stored as the raw "RGB" string, with no
                                // parsing here.
                                MainActivity.RGB = rgb
                                val app_settings = jsonObject.getJSONObject("app_settings")
                                if (app_settings != null) {
                                    MainActivity.earnUpAmount = app_settings.getString("amount")
                                    MainActivity.aboutUs = app_settings.getString("about_us")
                                    MainActivity.supportEmail =
                                        app_settings.getString("call_support_email")
                                    MainActivity.callSupport =
                                        app_settings.getString("call_support_phone")
                                }
                                val mJsonArray = jsonObject.getJSONArray("menu")
                                if (mJsonArray != null) {
                                    // The list is emptied before it is refilled, so repeated calls
                                    // replace the menu rather than append to it. For example, two
                                    // responses with 3 entries each leave 3 items, not 6.
                                    menuList.clear()
                                    for (i in 0 until mJsonArray.length()) {
                                        val mResponseArrayList =
                                            ResponseArrayList()
                                        val original = mJsonArray.getJSONObject(i)
                                        mResponseArrayList.name = original.getString("name")
                                        mResponseArrayList.url = original.getString("url")
                                        menuList.add(mResponseArrayList)
                                    }
                                }
                                val cancel_options = jsonObject.getJSONObject("cancel_options")
                                if (cancel_options != null) {
                                    // Server keys "1" to "4" map to array slots 0 to 3, so
                                    // cancelOptions must hold at least four entries.
                                    MainActivity.cancelOptions[0] = cancel_options.getString("1")
                                    MainActivity.cancelOptions[1] = cancel_options.getString("2")
                                    MainActivity.cancelOptions[2] = cancel_options.getString("3")
                                    MainActivity.cancelOptions[3] = cancel_options.getString("4")

                                }
                            } else {
                                BaseActivity.responsePopup(myContext, json.getString("message"))
                            }
                        } else {
                            Custom_Toast_Message().toastMessage(
                                myContext,
                                myContext.getString(R.string.ConnectionProblem)
                            )
                        }
                    }

                    override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                        BaseActivity.onFailureFunction(myContext, t.toString())
                    }
                })
        }

        /**
         * This is one shared mutable list for the whole process; serverUp replaces its contents in
         * place, so references held elsewhere see the new menu.
         */
        var menuList: MutableList<ResponseArrayList> = ArrayList()
    }
}
