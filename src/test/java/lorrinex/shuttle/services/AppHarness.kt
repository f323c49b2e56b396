package lorrinex.shuttle.services

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import lorrinex.shuttle.services.services.ServiceBaseAPI
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.backend.Backend

/**
 * Runs the app the way a rider does, against the backend stand-in: the host (Robolectric) is the
 * device; Retrofit sees an Android VM, so replies come back on the main looper as on a phone.
 */
object AppHarness {

    fun startBackend() {
        System.setProperty("java.vm.name", "Dalvik")
        ServiceBaseAPI.Server = Backend.start(0)
        Backend.reset()
    }

    /** Idles the main looper until the condition holds (network replies arrive on other threads). */
    fun waitFor(what: String, seconds: Int = 10, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** Lets pending replies arrive and be handled. */
    fun settle(millis: Long = 400) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Splash → MainActivity → …, as the launcher starts the app; returns the activity that shows. */
    fun launch(): Activity {
        var activity: Activity = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        waitFor("settings") { MainActivity.callSupport.isNotEmpty() }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3))
        while (true) {
            val next = shadowOf(activity).nextStartedActivity ?: return activity
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(next.component!!.className) as Class<Activity>
            activity = Robolectric.buildActivity(type, next).setup().get()
            settle()
        }
    }

    /** Every text on screen, top to bottom. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Logs in on LoginActivity as a rider does and returns the MainActivity that opens. */
    fun signIn(login: String = "demo@shuttle.test", password: String = "demo123"): MainActivity {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<android.widget.EditText>(R.id.userEmail_Mobile).setText(login)
        activity.findViewById<android.widget.EditText>(R.id.userPassword).setText(password)
        activity.findViewById<View>(R.id.login_btn).performClick()
        waitFor("login") { shadowOf(activity).peekNextStartedActivity() != null }
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        settle()
        return main
    }
}
