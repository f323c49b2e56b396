/*
 * Robolectric tests that drive MainActivity through the navigation drawer and the profile icon
 * against the backend, then check the fragment in frame_container, the toasts, the dialogs and the
 * intents the app starts. Each helper follows the same pattern: trigger a view, let queued work
 * and backend replies run through AppHarness.settle or waitFor, then read the fragment that is now
 * current. The assertions expect fixed seeded values for two accounts and for the app settings, so
 * the tests depend on the backend started before each one.
 */
package lorrinex.shuttle.services

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.navigation.NavigationView
import lorrinex.shuttle.services.AppHarness.settle
import lorrinex.shuttle.services.AppHarness.waitFor
import lorrinex.shuttle.services.fragment.AboutUsFragment
import lorrinex.shuttle.services.fragment.MyProfileFragment
import lorrinex.shuttle.services.fragment.ReferFragment6
import lorrinex.shuttle.services.fragment.WebviewFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URL

/** Jobs 16–19: profile and password, refer a friend, support, about us and the web pages. */
@RunWith(RobolectricTestRunner::class)
class ProfileJobsTest {

    /**
     * Runs before every test, so each test starts against a backend holding the profile, referral
     * and settings values asserted below.
     */
    @Before
    fun backend() = AppHarness.startBackend()

    /**
     * The non-null assertion makes a test fail at once if no fragment has been committed into
     * frame_container yet.
     */
    private fun screen(main: MainActivity): Fragment = main.supportFragmentManager.findFragmentById(R.id.frame_container)!!

    /**
     * Fires a drawer item by id as if it were tapped. The settle lets the fragment transaction
     * commit; without it, screen could still return the previous fragment.
     */
    private fun open(main: MainActivity, item: Int): Fragment {
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
        settle()
        return screen(main)
    }

    /**
     * Opens the profile through the static header icon on MainActivity. The wait ends only once
     * the email field has text, which shows the profile reply has been applied; reading fields
     * before that would return empty strings.
     */
    private fun profile(main: MainActivity): View {
        MainActivity.profile_iconLL.performClick()
        settle()
        val view = (screen(main) as MyProfileFragment).requireView()
        waitFor("profile") { view.findViewById<EditText>(R.id.userEmail).text.isNotEmpty() }
        return view
    }

    /**
     * Works for every TextView subclass, so the same helper also reads EditText input fields.
     */
    private fun field(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /**
     * The count taken before the click means a toast left over from an earlier step cannot end the
     * wait. The text returned is the newest toast, so if a click raised two toasts, the later one
     * is returned.
     */
    private fun toastAfter(click: View): String {
        val before = ShadowToast.shownToastCount()
        click.performClick()
        waitFor("toast") { ShadowToast.shownToastCount() > before }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun profileLoadsAndAnUpdateShowsInTheHeader() {
        val main = AppHarness.signIn()
        val form = profile(main)
        // The seeded demo profile, listed in the same order as the ids mapped below.
        assertEquals(listOf("Asha Rao", "demo@shuttle.test", "9876543210", "12-Jan-1992", "Tech Park", "Green Valley", "9876500001"),
            listOf(R.id.userName, R.id.userEmail, R.id.userPhone, R.id.DOB, R.id.userLocation, R.id.userAddress, R.id.sosPhone1).map { field(form, it) })
        assertTrue(form.findViewById<RadioButton>(R.id.userFemale).isChecked)

        // A five-digit phone number must be refused with a validation toast. The valid number is
        // entered next, so only that one can reach the update.
        form.findViewById<EditText>(R.id.userPhone).setText("98765")
        assertEquals("Please enter valid phone number", toastAfter(form.findViewById(R.id.update_btn)))
        form.findViewById<EditText>(R.id.userPhone).setText("9876543211")
        form.findViewById<EditText>(R.id.userName).setText("Asha Menon")
        // Camera and storage permissions are granted before the photo tap so the app's permission
        // checks pass inside the test.
        shadowOf(main.application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        form.findViewById<View>(R.id.profile_imv).performClick()
        // img_photo in the newest dialog starts an activity for result. The test answers that same
        // intent with a 40×40 bitmap under the "data" extra, the extra a thumbnail camera result
        // uses.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.img_photo).performClick()
        val camera = shadowOf(main).nextStartedActivityForResult.intent
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, Intent().putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888)))
        assertEquals("Profile updated successfully", toastAfter(form.findViewById(R.id.update_btn)))
        // After the update, the "profile" preference holds a URL. Fetching it and decoding an
        // image with positive width shows that the photo was uploaded and is served back.
        val photo = main.getSharedPreferences("LorrinexCustomer", 0).getString("profile", "")!!
        assertTrue(BitmapFactory.decodeStream(URL(photo).openStream()).width > 0)
        assertEquals("Asha Menon", MainActivity.navUsername__.text.toString())
        // Opening the profile again reloads it from the backend. The new number therefore shows it
        // was stored, not just left in the field.
        assertEquals("9876543211", field(profile(main), R.id.userPhone))
    }

    @Test
    fun changedPasswordLogsIn() {
        val form = profile(AppHarness.signIn())
        val button = form.findViewById<View>(R.id.updatePassword_btn)
        // Each click checks one rule in turn: empty password, empty confirmation, mismatch, and
        // finally success.
        assertEquals("Please enter password", toastAfter(button))
        form.findViewById<EditText>(R.id.Password).setText("newpass1")
        assertEquals("Please enter confirm password", toastAfter(button))
        form.findViewById<EditText>(R.id.ConfirmPassword).setText("newpass2")
        assertEquals("Password not matching", toastAfter(button))
        form.findViewById<EditText>(R.id.ConfirmPassword).setText("newpass1")
        assertEquals("Password changed successfully", toastAfter(button))
        // Signing in again with the new password is the check that the change reached the backend.
        AppHarness.signIn("demo@shuttle.test", "newpass1")
    }

    @Test
    fun referShowsTheCodeOrComingSoon() {
        AppHarness.launch()
        val main = AppHarness.signIn()
        // waitFor is used here rather than settle because the refer fragment appears only after
        // the refer reply arrives.
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.Refer, 0)
        waitFor("refer") { screen(main) is ReferFragment6 }
        val view = screen(main).requireView()
        assertEquals("ASHA50", field(view, R.id.txt_code))
        assertEquals("https://app.shuttle.example/refer/ASHA50", field(view, R.id.txt_refer_url))
        // The reward amount is shown as a double, so 50 appears as "50.0".
        assertTrue(field(view, R.id.earnUp).endsWith("50.0"))
        view.findViewById<View>(R.id.share).performClick()
        // Share starts a chooser. The wrapped EXTRA_INTENT carries the refer URL in EXTRA_TEXT.
        // The class-less getParcelableExtra is deprecated, hence the suppression.
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        assertTrue((chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.getStringExtra(Intent.EXTRA_TEXT)!!.contains("refer/ASHA50"))

        // The second account gets a "Coming Soon" toast from the same menu action, and the refer
        // screen is never shown.
        val ravi = AppHarness.signIn("ravi@shuttle.test", "ravi123")
        ravi.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.Refer, 0)
        waitFor("refusal") { ShadowToast.getTextOfLatestToast() == "Coming Soon" }
        assertTrue(screen(ravi) !is ReferFragment6)
    }

    @Test
    fun supportCallsAndMailsTheSettingsContacts() {
        AppHarness.launch()
        val main = AppHarness.signIn()
        val menu = main.findViewById<NavigationView>(R.id.nav_view).menu
        // The two drawer items show the support phone and email from the settings as their titles.
        assertEquals("9800012345", menu.findItem(R.id.Support__).title.toString())
        assertEquals("support@shuttle.test", menu.findItem(R.id.Email__).title.toString())

        // Each item first opens a confirmation popup. pop_submit then starts ACTION_CALL with a
        // tel: URI, or an intent with a mailto: URI for email.
        menu.performIdentifierAction(R.id.Support__, 0)
        val popup = ShadowDialog.getLatestDialog()
        assertEquals("Are you sure to contact support?", popup.findViewById<TextView>(R.id.message).text.toString())
        popup.findViewById<View>(R.id.pop_submit).performClick()
        val call = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:9800012345", call.dataString)

        menu.performIdentifierAction(R.id.Email__, 0)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.pop_submit).performClick()
        assertEquals("mailto:support@shuttle.test", shadowOf(main).nextStartedActivity.dataString)
    }

    @Test
    fun aboutUsAndWebPagesShowTheSettings() {
        AppHarness.launch()
        val main = AppHarness.signIn()
        val about = open(main, R.id.aboutUs) as AboutUsFragment
        assertTrue(field(about.requireView(), R.id.aboutText).startsWith("Shuttle Services runs comfortable"))

        // Each pair maps a drawer item to the page name that is expected at the end of its pages/
        // URL. After the loop, the header title belongs to the last page opened.
        for ((item, page) in listOf(R.id.Help to "help", R.id.Routes__ to "routes", R.id.TC__ to "terms")) {
            val web = open(main, item) as WebviewFragment
            assertEquals("https://app.shuttle.example/pages/$page", shadowOf(web.requireView().findViewById<WebView>(R.id.mywebview)).lastLoadedUrl)
        }
        assertEquals("Terms & Conditions", MainActivity.headerTitle_.text.toString())

        // The routeRequest button on the available-routes screen replaces that screen with a web
        // view for the request-route page.
        open(main, R.id.Slot__).requireView().findViewById<View>(R.id.routeRequest).performClick()
        settle()
        val request = screen(main).requireView().findViewById<WebView>(R.id.mywebview)
        assertEquals("https://app.shuttle.example/pages/request-route", shadowOf(request).lastLoadedUrl)
    }

    /**
     * A second MainActivity sends the refer request and is then paused and stopped, so the reply
     * lands while the activity is in the background. After start and resume, the refer screen must
     * still be showing.
     */
    @Test
    fun referReplyWhileInTheBackgroundShowsOnReturn() {
        AppHarness.signIn()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.Refer, 0)
        controller.pause().stop()
        settle(1500)
        controller.start().resume()
        settle()
        assertTrue(screen(main) is ReferFragment6)
    }
}
