/*
 * Hosts the main drawer screen of the shuttle app and swaps each section into one fragment
 * container. onCreate binds the header and drawer views into companion fields, copies the
 * logged-in user from SessionManager, fills the drawer from SplashScreen.menuList, picks the first
 * fragment from the launch intent, and then asks Firebase for a messaging token. Every navigation
 * path sets the fragment field first and then calls fragmentCalling, which replaces the container
 * and closes the drawer. The companion object holds mutable shared state that this class writes
 * from the session, the menu list and the referral response.
 */
package lorrinex.shuttle.services

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment

import com.activeandroid.ActiveAndroid
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.material.navigation.NavigationView
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import com.google.gson.JsonObject

import de.hdodenhof.circleimageview.CircleImageView

import kotlinx.android.synthetic.main.activity_main.*

import lorrinex.shuttle.services.BaseActivity.Companion.imageDownload
import lorrinex.shuttle.services.BaseActivity.Companion.isEmailInvalid
import lorrinex.shuttle.services.BaseActivity.Companion.onFailureFunction
import lorrinex.shuttle.services.BaseActivity.Companion.rgbColor
import lorrinex.shuttle.services.adapter.PackagesAdapter
import lorrinex.shuttle.services.fragment.AboutUsFragment
import lorrinex.shuttle.services.fragment.AvailableRouteFragment2
import lorrinex.shuttle.services.fragment.BookingFragment
import lorrinex.shuttle.services.fragment.BookingHistoryTabs4
import lorrinex.shuttle.services.fragment.Home1
import lorrinex.shuttle.services.fragment.MyProfileFragment
import lorrinex.shuttle.services.fragment.NotificationModuleFragment
import lorrinex.shuttle.services.fragment.PackagesFragment3
import lorrinex.shuttle.services.fragment.PackagesHistoryTab
import lorrinex.shuttle.services.fragment.ReferFragment6
import lorrinex.shuttle.services.fragment.WalletFragment
import lorrinex.shuttle.services.fragment.WebviewFragment
import lorrinex.shuttle.services.pojo.ResponseArrayList
import lorrinex.shuttle.services.services.Custom_Toast_Message
import lorrinex.shuttle.services.services.ProgressDialogFactory
import lorrinex.shuttle.services.services.ServiceBaseAPI
import lorrinex.shuttle.services.services.SessionManager

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper

/**
 * Acts as the drawer's item listener, so taps on drawer items arrive in onNavigationItemSelected.
 */
class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    var CHANNEL_ID = "my_channel_01"
    val CHANNEL_NAME = "Simplified Coding Notification"
    val CHANNEL_DESCRIPTION = "www.simplifiedcoding.net"
    private val TAG = MainActivity::class.java.simpleName
    /**
     * Written later by the completion listener in getFCM. It stays "" until a token request
     * succeeds.
     */
    var fcm_Token = ""
    /**
     * The next screen to show. It must be set before fragmentCalling runs, because that method
     * dereferences it with !!.
     */
    var fragment: Fragment? = null
    private var mRegistrationBroadcastReceiver: BroadcastReceiver? = null

    /**
     * Wraps the base context with Calligraphy so that views inflated by this activity get its font
     * handling.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)
        val context = this
        // Initializes the ActiveAndroid database layer each time this activity is created, before
        // the session or menu code below runs.
        ActiveAndroid.initialize(context)

        // Keeps the display on for as long as this activity's window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setSupportActionBar(toolbar)

        // Binds the companion lateinit views. Any code that reads them before the first onCreate
        // would get UninitializedPropertyAccessException. A recreated activity rebinds them to its
        // new views.
        headerLL = findViewById(R.id.headerLL) as LinearLayout
        HeaderMenu_ = findViewById(R.id.HeaderMenu) as ImageView
        HOME__ = findViewById(R.id.HOME__) as ImageView
        headerTitle_ = findViewById(R.id.HeaderTitle) as TextView
        headerName__ = findViewById(R.id.HeaderName) as TextView
        HeaderVersion_ = findViewById(R.id.versionText) as TextView
        nav_view_ = findViewById(R.id.nav_view) as NavigationView
        // A null tint list lets the drawer icons keep their own colors instead of a single tint.
        nav_view_.itemIconTintList = null

        // An empty support number asks SplashScreen.serverUp to run again with this activity as
        // the context.
        if (callSupport.isEmpty())
            SplashScreen.serverUp(context)

        nav_view_?.setNavigationItemSelectedListener(this)

        val drawer = findViewById(R.id.drawer_layout) as DrawerLayout
        // When the drawer opens, hides the soft keyboard through the focused view's window token.
        // With no focused view, there is nothing to hide.
        val toggle = object : ActionBarDrawerToggle(this, drawer_layout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawer)
                val focused = currentFocus
                if (focused != null) {
                    val inputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.hideSoftInputFromWindow(focused.windowToken, 0)
                }
            }
        }
        drawer_layout?.setDrawerListener(toggle)
        // Matches the toolbar's drawer icon to the drawer's current open or closed state.
        toggle.syncState()
        // The custom header button toggles the drawer: it closes it when open and opens it from
        // the start edge otherwise.
        HeaderMenu_?.setOnClickListener {
            if (drawer_layout.isDrawerOpen(GravityCompat.START))
                drawer_layout.closeDrawer(GravityCompat.START)
            else
                drawer_layout?.openDrawer(GravityCompat.START)
        }

        // Only the exact extra value "NOTIFICATION" opens the notification list. A missing extra
        // or any other value opens Home1.
        val keys: String? = intent.getStringExtra("KEY")

        if (keys != null && keys == "NOTIFICATION")
            fragment = NotificationModuleFragment()
        else
            fragment = Home1()
        fragmentCalling()
        nav_view_.getMenu().getItem(0).setChecked(true)
        // The profile picture, name and phone views live in the navigation header, so they are
        // looked up there and not in the activity layout.
        val headerView = nav_view.getHeaderView(0)
        profile_imv__ = headerView.findViewById<View>(R.id.profile_imv) as CircleImageView
        profile_iconLL = headerView.findViewById<View>(R.id.profile_iconLL) as RelativeLayout
        navUsername__ = headerView.findViewById<View>(R.id.profileName) as TextView
        val navPhone__ = headerView.findViewById<View>(R.id.profileNumber) as TextView


        // User fields are copied only when loginStatus reports true. Each value goes through
        // toString, so a missing map entry becomes the text "null" rather than a null reference.
        val manager = SessionManager(context)
        manager.checkLogin()
        val loggedIn = manager.loginStatus()
        if (loggedIn) {
            val user = manager.getUserDetails()
            KEY_EMAIL = user[SessionManager.KEY_EMAIL].toString()
            KEY_PASSWORD = user[SessionManager.KEY_PASSWORD].toString()
            // capitalize changes only the first character, so "anna lee" becomes "Anna lee".
            KEY_NAME = user[SessionManager.KEY_NAME].toString().capitalize()
            KEY_PROFILE = user[SessionManager.KEY_PROFILE].toString()
            KEY_MOBILE = user[SessionManager.KEY_MOBILE].toString()
            KEY_GENDER = user[SessionManager.KEY_GENDER].toString()
            KEY_TOKEN = user[SessionManager.KEY_TOKEN].toString()
            Log.d("____SessionEmail : ", KEY_EMAIL)
            Log.d("____SessionName : ", KEY_NAME)
            Log.d("____SessionProfile : ", KEY_PROFILE)
            Log.d("____SessionMobile : ", KEY_MOBILE)
            Log.d("____SessionGender : ", KEY_GENDER)
            navUsername__?.text = KEY_NAME
            headerName__?.text = "Hi: " + KEY_NAME
            navPhone__.text = KEY_MOBILE
            try {
                // Any exception from rgbColor is ignored, and the header keeps the background set
                // in its layout.
                headerLL.setBackgroundColor(rgbColor(RGB))
            } catch (e: Exception) {
            }

            // A missing profile picture is stored as "" or the string "null"
            if(KEY_PROFILE.isEmpty() || KEY_PROFILE == "null") {
                // Only "M" selects the male placeholder. Every other gender value, including "" or
                // "null", gets the female one.
                if(KEY_GENDER == "M")
                    profile_imv__.setImageResource(R.drawable.male)
                else
                    profile_imv__.setImageResource(R.drawable.female)
            }
            else
                imageDownload(context, KEY_PROFILE, profile_imv__)

            // The Support and Email titles show the support number and address themselves. Routes,
            // T&C and Help start hidden, and only menuList entries can show them again.
            val menu = nav_view_.getMenu()

            val support = menu.findItem(R.id.Support__)
            support.title = callSupport

            val email = menu.findItem(R.id.Email__)
            email.title = supportEmail

            val help = menu.findItem(R.id.Help)
            help.title = helpTitle


            val routes = menu.findItem(R.id.Routes__)
            routes.isVisible = false

            val tc = menu.findItem(R.id.TC__)
            tc.isVisible = false

            val help_ = menu.findItem(R.id.Help)
            help_.isVisible = false
            // Entries are read by position: 0 is routes, 1 is the route request, 2 is T&C, 3 is
            // help and 4 is the pickup request. Later entries are ignored. With a two-entry list,
            // only Routes can appear, while T&C and Help stay hidden. An entry whose name is empty
            // hides its item again.
            val menuList = SplashScreen.menuList
            if (menuList != null) {
                Log.e("____menuList : ", menuList.size.toString())
                // For an empty list the range is 0..-1, so the loop body never runs.
                for (i in 0..(menuList.size - 1)) {
                    val details = menuList.get(i) as ResponseArrayList
                    if (i == 0) {
                        routesTitle = details.name.toString()
                        routesURL = details.url.toString()
                        routes.title = details.name
                        routes.isVisible = true
                        val name = details.name!!
                        if (name.isEmpty())
                            routes.isVisible = false
                    }
                    if (i == 1) {
                        requestRouteTitle = details.name.toString()
                        requestRouteUrl = details.url.toString()
                    }
                    if (i == 2) {
                        TCTitle = details.name.toString()
                        TCurl = details.url.toString()
                        tc.title = details.name
                        tc.isVisible = true
                        val name = details.name!!
                        if (name.isEmpty())
                            tc.isVisible = false
                    }
                    if (i == 3) {
                        helpTitle = details.name.toString()
                        helpURL = details.url.toString()
                        help.title = details.name
                        help.isVisible = true
                        val name = details.name!!
                        if (name.isEmpty())
                            help.isVisible = false
                    }
                    if (i == 4) {
                        requestPickUpTitle = details.name.toString()
                        requestPickUpUrl = details.url.toString()
                    }
                }
            }
            try {
                // Reads this package's own version name for the header label. The lookup exception
                // is only printed.
                val pInfo = this.packageManager.getPackageInfo(packageName, 0)
                val version = pInfo.versionName
                HeaderVersion_?.text = "Version: " + version
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }

            // The Home icon and the profile header get click handlers only inside the logged-in
            // branch.
            HOME__?.setOnClickListener(View.OnClickListener {
                fragment = Home1()
                fragmentCalling()
            })
            profile_iconLL?.setOnClickListener(View.OnClickListener {
                fragment = MyProfileFragment()
                fragmentCalling()
            })
        }
        // Runs whether or not a user is logged in.
        getFCM()
    }
    /**
     * On Android O and later, first registers a low-importance channel using the default channel
     * id and name from resources. It then logs each launch extra and starts an asynchronous token
     * request.
     */
    fun getFCM() {
        //=============== FCM ==============//
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                    getString(R.string.default_notification_channel_id),
                    getString(R.string.default_notification_channel_name),
                    NotificationManager.IMPORTANCE_LOW)
            val manager = getSystemService(NotificationManager::class.java)
            manager?.createNotificationChannel(notificationChannel)
        }
        // Log any data passed via the intent
        val intent = intent
        val extras = intent.getExtras()
        if (extras != null) {
            // Logs each key/value pair of the launch intent's extras. No extras means nothing is
            // logged.
            for (key in extras.keySet()) {
                val value = intent.getExtras()?.get(key)
                Log.d(TAG, "Key: $key Value: $value")
            }
        }
        try {
            // Exceptions thrown while starting the Firebase request are swallowed, so activity
            // creation carries on without a token.
            FirebaseMessaging.getInstance().isAutoInitEnabled = true
            val instanceId = FirebaseInstanceId.getInstance()

            // The listener runs after the task completes. A failed task leaves fcm_Token
            // unchanged. A successful task whose result is null stores the text "null", because
            // toString is called on the null value.
            instanceId.instanceId.addOnCompleteListener(OnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Log.w(TAG, "getInstanceId failed", task.exception)
                    return@OnCompleteListener
                }
                // Get new Instance ID token
                fcm_Token = task.result?.token.toString()

                Log.d("_____FCM Token:: ", fcm_Token)
            })
        } catch (e: Exception) {
        }
    }

    /**
     * Closes the drawer only if it is open. It is called after every fragment swap.
     */
    fun menuOpenCLose() {
        if (drawer_layout.isDrawerOpen(GravityCompat.START))
            drawer_layout.closeDrawer(GravityCompat.START)
    }

    internal fun fragmentCalling() {
        val transaction = supportFragmentManager.beginTransaction()
        // The fragment must be assigned before this call, or the !! throws. replace adds nothing
        // to the back stack, so each screen discards the previous one. A network callback may call
        // this after the activity saved its state (app in the background); the screen then shows
        // when the rider returns.
        transaction.replace(R.id.frame_container, fragment!!)
        transaction.commitAllowingStateLoss()
        // Closing the drawer here covers swaps that do not come from the drawer, such as the Home
        // icon or a referral response.
        menuOpenCLose()
    }

    /**
     * Screen items create a new fragment and swap it in. Refer waits for a network reply, Support
     * and Email ask for confirmation, and Logout opens a dialog. Returning true marks the tapped
     * item as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.Home -> {
                fragment = Home1()
                fragmentCalling()
            }
            R.id.Slot__ -> {
                fragment = AvailableRouteFragment2()
                fragmentCalling()
            }
            R.id.Packages -> {
                // Resets a static click flag on the adapter to "0" before the packages screen is
                // built.
                PackagesAdapter.clickAction = "0"
                fragment = PackagesFragment3()
                fragmentCalling()
            }
            R.id.Wallet -> {
                BookingFragment.clickAction = "0"
                fragment = WalletFragment()
                fragmentCalling()
            }
            R.id.BookingHistory -> {
                fragment = BookingHistoryTabs4()
                fragmentCalling()
            }
            R.id.PackagesHistory -> {
                fragment = PackagesHistoryTab()
                fragmentCalling()
            }
            R.id.notification -> {
                fragment = NotificationModuleFragment()
                fragmentCalling()
            }
            R.id.Refer -> {
                getReferalUrl(this)
            }
            R.id.Support__ -> {
                confirmPopup(this, "call")
            }
            R.id.aboutUs -> {
                fragment = AboutUsFragment()
                fragmentCalling()
            }
            R.id.Email__ -> {
                confirmPopup(this, "email")
            }
            R.id.Help -> {
                // The WebviewFragment statics are set before the new instance is created and
                // shown. Help, Routes and T&C therefore share one fragment class and differ only
                // in these values.
                WebviewFragment.loadUrl = helpURL
                WebviewFragment.title = helpTitle
                fragment = WebviewFragment()
                fragmentCalling()
            }
            R.id.Routes__ -> {
                WebviewFragment.loadUrl = routesURL
                WebviewFragment.title = routesTitle
                fragment = WebviewFragment()
                fragmentCalling()
            }
            R.id.TC__ -> {
                WebviewFragment.loadUrl = TCurl
                WebviewFragment.title = TCTitle
                fragment = WebviewFragment()
                fragmentCalling()
            }
            R.id.Logout__ -> {
                sessionClear(this)
            }
        }

        // Runs for every item, including those that only open a dialog.
        drawer_layout.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Shows a progress dialog and requests referral data with the session token. If the body's
     * status is "success" and can_refer is true, it stores the referral URL and code and then
     * shows ReferFragment6. Otherwise it shows a toast: "Coming Soon", the server's message, or
     * the connection-problem string for an HTTP error. A transport failure is passed to
     * onFailureFunction.
     */
    private fun getReferalUrl(activity: Activity) {
        ProgressDialogFactory.showPleaseWaitProgressDialog(activity)
        Log.d("##########", "********************************************************************************8")
        val android_id = Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID)
        val apiInterface = ServiceBaseAPI.getURL()
        val call = apiInterface.myrefer(MainActivity.KEY_TOKEN!!)
        Log.d("____URL ::", " " + call.request().url())
        call.enqueue(object : retrofit2.Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, responseObject: Response<JsonObject>) {
                if (responseObject.isSuccessful) {
                    Log.d("____response ::", " " + Gson().toJson(responseObject.body()))
                    // The Gson body is serialized back to text so that org.json can read its
                    // fields by name.
                    val responseJson = JSONObject(Gson().toJson(responseObject.body()))
                    Log.d("____response ::", responseJson.toString())
                    val status = responseJson.getString("status")
                    if (status == "success") {
                        val res = responseJson.getJSONObject("data")
                        can_refer = res.getString("can_refer")
                        // String.toBoolean is true only for "true" in any letter case. A value of
                        // "1" or "yes" falls through to the "Coming Soon" toast.
                        if (can_refer != null && can_refer!!.toBoolean()) {
                            refer_url = res.getString("refer_url")
                            refer_code = res.getString("refer_code")
                            fragment = ReferFragment6()
                            fragmentCalling()
                        } else Custom_Toast_Message().toastMessage(applicationContext, "Coming Soon")
                    } else {
                        val message = responseJson.getString("message")
                        Custom_Toast_Message().toastMessage(activity, message)
                    }
                } else {
                    val opps = activity.getString(R.string.ConnectionProblem)
                    Custom_Toast_Message().toastMessage(activity, opps)
                }
                // Hides the progress dialog after each response branch. The failure path leaves
                // hiding to onFailureFunction.
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                onFailureFunction(activity, t.toString())
            }
        })
    }

    /**
     * Shows a confirmation dialog that cannot be dismissed with back. Its text and its submit
     * action depend on whether callingStatus is "call". Any other value is treated as email.
     */
    @SuppressLint("DefaultLocale")
    private fun confirmPopup(context: Context, callingStatus: String) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_confirm)
        dialog.setCancelable(false)

        if (callingStatus == "call")
            dialog.findViewById<TextView>(R.id.message)?.text = "Are you sure to contact support?"
        else
            dialog.findViewById<TextView>(R.id.message)?.text = "Are you sure to email support?"

        //////////SUBMIT/////////////
        dialog.findViewById<Button>(R.id.pop_submit)?.setOnClickListener(View.OnClickListener {
            if (callingStatus == "call") {
                // The dial intent is started only when isEmailInvalid returns true for the support
                // number. Otherwise submit just closes the dialog.
                if (callSupport == null || !isEmailInvalid(callSupport)) {
                } else {
                    try {
                        // ACTION_CALL dials directly and needs the call permission. Any exception
                        // from starting it is swallowed.
                        val intent = Intent(Intent.ACTION_CALL)
                        intent.data = Uri.parse("tel:$callSupport")
                        context.startActivity(intent)
                    } catch (e: Exception) {
                    }
                }
            } else {
                // Opens a mail app addressed to the support email, with the subject "Request".
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("mailto:$supportEmail"))
                intent.putExtra(Intent.EXTRA_SUBJECT, "Request")
                startActivity(intent)
            }
            dialog.cancel()
        })

        //////////////CANCEL///////////////
        dialog.findViewById<Button>(R.id.pop_cancel)?.setOnClickListener(View.OnClickListener { dialog.cancel() })
        try {
            // A failure to show the dialog is ignored.
            dialog.show()
        } catch (e: Exception) {
        }
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // Consuming the back key-up before the superclass call skips Activity.onKeyUp's default
        // back handling, so back neither closes this screen nor pops fragments. Other keys go to
        // the superclass.
        when (keyCode) {

            KeyEvent.KEYCODE_BACK -> return true
        }

        return super.onKeyUp(keyCode, event)
    }

    ////////////////////// Logout Popup ////////////////////////
    private fun sessionClear(c: Context) {
        // The logout confirmation can be dismissed with back or an outside tap. Yes calls
        // logoutUser and then closes the dialog. This method does not finish the activity itself.
        val dialog = Dialog(c)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_exit)
        dialog.setCancelable(true)
        dialog.show()
        val message = dialog.findViewById(R.id.message__) as TextView
        message.text = "Would you like to Logout?"
        val Submit = dialog.findViewById(R.id.pop_Yes) as TextView
        Submit.setOnClickListener(View.OnClickListener {

            val manager = SessionManager(c)
            manager.logoutUser()
            dialog.cancel()
        })

        val cancel = dialog.findViewById(R.id.pop_No) as TextView
        cancel.setOnClickListener { dialog.cancel() }
    }

    /**
     * Forwards activity results to whichever fragment is in the container. With no fragment there,
     * the !! throws and the catch discards it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            val fragmentOne = supportFragmentManager.findFragmentById(R.id.frame_container)
            fragmentOne!!.onActivityResult(requestCode, resultCode, data)
        } catch (e: Exception) {
        }
    }

    /**
     * Static state that outlives any one activity instance. The view fields point at the views
     * bound by the most recent onCreate.
     */
    companion object {
        lateinit var HOME__: ImageView
        lateinit var headerTitle_: TextView
        lateinit var headerName__: TextView
        lateinit var HeaderVersion_: TextView
        lateinit var HeaderMenu_: ImageView
        lateinit var nav_view_: NavigationView
        lateinit var profile_imv__: CircleImageView
        lateinit var profile_iconLL: RelativeLayout
        lateinit var navUsername__: TextView
        lateinit var headerLL: LinearLayout

        var userId = ""
        var userName = ""
        var userType = ""
        var userLocation = ""
        var userLogo = ""
        var deviceId = ""
        var email = ""
        var phone = ""
        var id = ""

        /**
         * Filled from the session only in onCreate's logged-in branch. Otherwise they keep their
         * earlier values or "".
         */
        var KEY_EMAIL = ""
        var KEY_PASSWORD = ""
        var KEY_NAME = ""
        var KEY_PROFILE = ""
        var KEY_MOBILE = ""
        var KEY_GENDER = ""
        var KEY_TOKEN = ""
        var customerID = ""

        /**
         * A comma-separated "r,g,b" string, passed to rgbColor for the header background.
         */
        var RGB = "255,102,125"
        var earnUpAmount = "0.0"
        /**
         * Used both as a drawer title and as the address in the mailto intent.
         */
        var supportEmail = "Email"
        var helpTitle = ""
        var helpURL = "http://portal.example/"
        var routesTitle = ""
        var routesURL = "http://portal.example/"
        var TCTitle = ""
        var TCurl = "http://portal.example/"

        var requestRouteTitle = ""
        var requestRouteUrl = "http://portal.example/"
        var requestPickUpTitle = ""
        var requestPickUpUrl = "http://portal.example/"

        /**
         * Used as the Support drawer title and as the tel: target. When it is empty, onCreate
         * calls SplashScreen.serverUp.
         */
        var callSupport = ""
        var aboutUs = ""
        var cancelOptions = Array(4) { "" }
        ///////////////referal//////////////////////////
        var can_refer: String? = ""
        var refer_url: String? = ""
        var refer_code: String? = ""
    }
}
