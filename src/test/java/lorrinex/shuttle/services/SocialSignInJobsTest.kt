/*
 * Tests of the social sign-in path. Each test builds a LoginActivity, taps a provider's button,
 * and answers the activity started for result with an intent built here. Success is shown by
 * MainActivity being started and "demo-token-1" being stored under "token" in the
 * "LorrinexCustomer" preferences. An unknown email leaves only a toast, and a cancelled result
 * leaves the login screen open.
 */
package lorrinex.shuttle.services

import android.app.Activity
import android.content.Intent
import android.widget.ImageView
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import lorrinex.shuttle.services.AppHarness.settle
import lorrinex.shuttle.services.AppHarness.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * Job 5: each provider's button starts its sign-in screen; the account the rider gives there comes
 * back in the result intent and ends in isauthenticated.
 */
@RunWith(RobolectricTestRunner::class)
class SocialSignInJobsTest {

    @Before
    fun backend() = AppHarness.startBackend()

    /**
     * A launch for result is also recorded among the plain started activities. Popping that entry
     * here means later peeks see only the activities started after the result is received.
     */
    private fun signInWith(button: Int, resultCode: Int, result: (String) -> Intent?): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<ImageView>(button).performClick()
        val request = shadowOf(login).nextStartedActivityForResult
        shadowOf(login).nextStartedActivity
        shadowOf(login).receiveResult(request.intent, resultCode, result("demo@shuttle.test"))
        settle()
        return login
    }

    /**
     * Places a Google account carrying the given email under the "googleSignInAccount" extra, the
     * key the result intent is read by.
     */
    private fun google(email: String) = Intent().putExtra("googleSignInAccount",
        GoogleSignInAccount.zaa("1", null, email, "Asha Rao", null, null, null, 0L, "1", emptySet()))

    private fun assertOpensMain(login: LoginActivity) {
        // MainActivity is started after the backend reply, so the test waits for it rather than
        // checking straight away.
        waitFor("main") { shadowOf(login).peekNextStartedActivity() != null }
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertEquals("demo-token-1", login.getSharedPreferences("LorrinexCustomer", 0).getString("token", ""))
    }

    @Test
    fun googleFacebookAndTwitterSignTheRiderIn() {
        assertOpensMain(signInWith(R.id.googleSignIn, Activity.RESULT_OK) { google(it) })
        // The Facebook and Twitter results use their own extra keys. Twitter's user_id is a Long,
        // while Facebook's is a String.
        assertOpensMain(signInWith(R.id.fbSignIn, Activity.RESULT_OK) {
            Intent().putExtra("access_token", "fb-1").putExtra("user_id", "1").putExtra("name", "Asha Rao").putExtra("email", it)
        })
        assertOpensMain(signInWith(R.id.twitterSignIn, Activity.RESULT_OK) {
            Intent().putExtra("email", it).putExtra("user_name", "Asha Rao").putExtra("user_id", 1L)
        })
    }

    @Test
    fun unknownAccountShowsTheServersMessage() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<ImageView>(R.id.googleSignIn).performClick()
        shadowOf(login).nextStartedActivity
        // This test pops the two started entries in the opposite order from signInWith, and both
        // orders clear the queue before the peek below.
        shadowOf(login).receiveResult(shadowOf(login).nextStartedActivityForResult.intent, Activity.RESULT_OK, google("nobody@shuttle.test"))
        waitFor("refusal") { ShadowToast.getTextOfLatestToast() != null }
        assertNull(shadowOf(login).peekNextStartedActivity())
    }

    @Test
    fun cancelledSignInStaysOnLogin() {
        for (button in listOf(R.id.googleSignIn, R.id.fbSignIn, R.id.twitterSignIn)) {
            // A cancelled result with no data intent must start nothing and leave LoginActivity
            // running, for each of the three providers.
            val login = signInWith(button, Activity.RESULT_CANCELED) { null }
            assertNull(shadowOf(login).peekNextStartedActivity())
            assertEquals(false, login.isFinishing)
        }
    }
}
