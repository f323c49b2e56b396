/*
 * Robolectric tests that drive the app's activities against a stub backend, which is started
 * before each test. They cover startup, sign-up with an OTP, login, forgot password and logout
 * from the drawer. AppHarness launches and signs in, and its waitFor and settle helpers let
 * asynchronous replies arrive. Backend.otpFor returns the OTP the stub issued for a phone number.
 * Each test builds its own activity and checks toasts, started intents, dialogs, shared
 * preferences, and static fields of MainActivity and SplashScreen.
 */
package lorrinex.shuttle.services

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.navigation.NavigationView
import java.io.File
import java.net.URL
import lorrinex.shuttle.services.AppHarness.settle
import lorrinex.shuttle.services.AppHarness.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.backend.Backend

/** Jobs 1–4 and 6: start, sign up, log in, forgot password, drawer and logout. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {

    /**
     * Runs before every test, so each test has the stub backend running.
     */
    @Before
    fun backend() = AppHarness.startBackend()

    @Test
    fun startLoadsSettingsAndSendsSignedOutRiderToLogin() {
        // With no stored login, launch ends on LoginActivity. By then the settings call must have
        // filled the support email, non-empty cancel options and at least five menu entries.
        val shown = AppHarness.launch()
        assertTrue(shown is LoginActivity)
        assertEquals("support@shuttle.test", MainActivity.supportEmail)
        assertTrue(MainActivity.cancelOptions.all { it.isNotEmpty() })
        assertTrue(SplashScreen.menuList.size >= 5)
    }

    @Test
    fun recreatedSplashOpensMainOnceWithoutDoubleMenu() {
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup()
        waitFor("settings") { SplashScreen.menuList.isNotEmpty() }
        // Recreating the splash after the settings have loaded checks that the delayed start of
        // MainActivity happens once and that reloading the settings does not add a second copy of
        // the menu.
        splash.recreate()
        settle()
        // Advances the main looper by three seconds of virtual time so the splash delay can
        // elapse.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3))
        assertEquals(MainActivity::class.java.name, shadowOf(splash.get()).nextStartedActivity.component!!.className)
        // A second started activity must be null, which shows that MainActivity was started only
        // once.
        assertNull(shadowOf(splash.get()).nextStartedActivity)
        assertEquals(5, SplashScreen.menuList.size)
    }

    @Test
    fun signUpNeedsTheSentOtp() {
        val activity = Robolectric.buildActivity(RegisterActivity::class.java).setup().get()
        // An empty form fails its first check, the name, before any request is made.
        activity.findViewById<Button>(R.id.register_btn).performClick()
        assertEquals("Please enter name", ShadowToast.getTextOfLatestToast())

        activity.findViewById<EditText>(R.id.userName).setText("Meera Iyer")
        activity.findViewById<EditText>(R.id.userPhone).setText("9000011111")
        activity.findViewById<EditText>(R.id.userEmail).setText("meera@shuttle.test")
        activity.findViewById<EditText>(R.id.userPassword).setText("meera1")
        activity.findViewById<RadioButton>(R.id.female).performClick()
        // Registers the Gallery provider below under authority "gallery", so the picked content
        // URIs resolve to file paths.
        Robolectric.setupContentProvider(Gallery::class.java, "gallery")
        // Writes a 400 by 300 JPEG to a temp file that serves as the picked ID proof.
        val picked = File.createTempFile("proof", ".jpg").apply { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, outputStream()) }
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // The first pick uses a URI with no row and the second uses the real file, so the form has
        // to survive an unresolvable pick before a valid one.
        for (uri in listOf("content://gallery/none", "content://gallery" + picked.path)) {
            activity.findViewById<View>(R.id.idProf).performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.img_gallery).performClick()
            shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivity, Activity.RESULT_OK, Intent().setData(Uri.parse(uri)))
        }
        activity.findViewById<Button>(R.id.register_btn).performClick()
        waitFor("OTP popup") { ShadowDialog.getLatestDialog()?.findViewById<EditText>(R.id.pop_otp) != null }
        val popup: Dialog = ShadowDialog.getLatestDialog()
        // A wrong OTP must show the toast and start no activity.
        popup.findViewById<EditText>(R.id.pop_otp).setText("0000000")
        popup.findViewById<Button>(R.id.pop_submit).performClick()
        assertEquals("Please enter valid OTP.", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).peekNextStartedActivity())

        popup.findViewById<EditText>(R.id.pop_otp).setText(Backend.otpFor("9000011111"))
        popup.findViewById<Button>(R.id.pop_submit).performClick()
        waitFor("back to login") { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // Signing in as the new rider gives access to the profile URL the app stored in shared
        // preferences.
        val proof = AppHarness.signIn("9000011111", "meera1").getSharedPreferences("LorrinexCustomer", 0).getString("profile", "")
        // The 400-pixel-wide proof is expected back 250 pixels wide, so it is scaled down
        // somewhere between the pick and the backend.
        assertEquals(250, BitmapFactory.decodeStream(URL(proof).openStream()).width)
    }

    /** The gallery: a picked image's file path in MediaStore's DATA column ("none" has no row). */
    class Gallery : ContentProvider() {
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = MatrixCursor(arrayOf(MediaStore.Images.Media.DATA))
            .apply { if (uri.path != "/none") addRow(arrayOf(uri.path)) }
        /**
         * The remaining ContentProvider members are required overrides that do nothing.
         */
        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun logInByEmailOrPhoneChecksThePassword() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.userEmail_Mobile).setText("demo@shuttle.test")
        login.findViewById<Button>(R.id.login_btn).performClick()
        // An account name with no password is refused locally, before any request.
        assertEquals("Please enter valid password", ShadowToast.getTextOfLatestToast())
        login.findViewById<EditText>(R.id.userPassword).setText("wrong")
        login.findViewById<Button>(R.id.login_btn).performClick()
        // Waits until another toast replaces the local one, meaning the server replied, then
        // checks that no screen was started.
        waitFor("refusal") { ShadowToast.getTextOfLatestToast() != "Please enter valid password" }
        assertNull(shadowOf(login).peekNextStartedActivity())

        val byPhone = AppHarness.signIn("9876543210", "demo123")
        assertEquals("9876543210", MainActivity.KEY_MOBILE)
        assertTrue(byPhone.getSharedPreferences("LorrinexCustomer", 0).getBoolean("IsLoggedIn", false))
        // A successful login must not leave the password in shared preferences.
        assertFalse(byPhone.getSharedPreferences("LorrinexCustomer", 0).contains("password"))
        // Logging in by email must set MainActivity.KEY_TOKEN to the token the stub issues for
        // this account.
        AppHarness.signIn("demo@shuttle.test", "demo123")
        assertEquals("demo-token-1", MainActivity.KEY_TOKEN)
    }

    @Test
    fun forgotPasswordChecksTheFieldsThenShowsTheReply() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<TextView>(R.id.forgotPassword).performClick()
        val popup = ShadowDialog.getLatestDialog()
        popup.findViewById<EditText>(R.id.Forgot_Email).setText("demo@shuttle.test")
        // A five-digit phone number fails local validation before any request.
        popup.findViewById<EditText>(R.id.Forgot_Phone).setText("98765")
        popup.findViewById<Button>(R.id.pop_Continue).performClick()
        assertEquals("Please enter valid phone number", ShadowToast.getTextOfLatestToast())
        popup.findViewById<EditText>(R.id.Forgot_Phone).setText("9876543210")
        popup.findViewById<Button>(R.id.pop_Continue).performClick()
        waitFor("reply") { ShadowToast.getTextOfLatestToast() != "Please enter valid phone number" }
        settle()
        // Only a non-empty reply toast is required here, not any specific text.
        assertTrue(ShadowToast.getTextOfLatestToast().isNotEmpty())
    }

    @Test
    fun drawerShowsTheRiderAndLogoutReturnsToLogin() {
        val main = AppHarness.signIn()
        val header = main.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        // The drawer header must show the signed-in stub account's name and phone number.
        assertEquals("Asha Rao", header.findViewById<TextView>(R.id.profileName).text.toString())
        assertEquals("9876543210", header.findViewById<TextView>(R.id.profileNumber).text.toString())

        main.findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
        // The logout action opens a confirmation dialog. Pressing Yes must start LoginActivity and
        // finish MainActivity.
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.Logout__, 0)
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.pop_Yes).performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertTrue(main.isFinishing)
    }
}
