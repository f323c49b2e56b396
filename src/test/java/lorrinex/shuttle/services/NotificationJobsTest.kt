/*
 * Delivers push messages by calling onMessageReceived on a service built by Robolectric, then
 * checks the system notifications, the notifications screen reached from the drawer, and the
 * stored list that NotificationDetails reads. openNotifications() lays its list out at a fixed
 * size so rows get views, and rows() reads title and message from each. Messages pushed before
 * sign-in must show on the screen opened later, so the stored list outlives the activity.
 */
package lorrinex.shuttle.services

import android.app.NotificationManager
import android.content.Context
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.navigation.NavigationView
import com.google.firebase.messaging.RemoteMessage
import lorrinex.shuttle.services.AppHarness.settle
import lorrinex.shuttle.services.AppHarness.texts
import lorrinex.shuttle.services.customfonts.MyApp
import lorrinex.shuttle.services.fcm.MyFirebaseMessagingService
import lorrinex.shuttle.services.fragment.NotificationModuleFragment
import lorrinex.shuttle.services.pojo.NotificationDetails
import lorrinex.shuttle.services.pojo.SharedPrefManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Job 15: push messages stored, shown, listed and deleted. */
@RunWith(RobolectricTestRunner::class)
class NotificationJobsTest {

    /**
     * Each test begins with the backend started and reset.
     */
    @Before
    fun backend() = AppHarness.startBackend()

    private fun push(title: String, body: String) {
        val service = Robolectric.setupService(MyFirebaseMessagingService::class.java)
        // Title and message travel as data fields; "to" only fills the builder's required target.
        service.onMessageReceived(RemoteMessage.Builder("to").addData("title", title).addData("message", body).build())
    }

    private fun openNotifications(main: MainActivity): RecyclerView {
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.notification, 0)
        settle()
        val screen = main.supportFragmentManager.findFragmentById(R.id.frame_container)
        assertTrue(screen is NotificationModuleFragment)
        // Measuring with an unspecified size and laying out at 1080x1920 makes the RecyclerView
        // create and bind its rows, which it does not do by itself in a host test.
        return screen!!.requireView().findViewById<RecyclerView>(R.id.RecyclerList).also { it.measure(0, 0); it.layout(0, 0, 1080, 1920) }
    }

    /**
     * The first two texts of a row are its title and its message.
     */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { texts(list.getChildAt(it)).take(2) }

    @Test
    fun receivedMessageIsStoredNotifiedAndListed() {
        val main = AppHarness.signIn()
        // The empty-state text sits two levels above the list.
        assertTrue(texts(openNotifications(main).parent.parent as View).contains("No notifications are available"))

        push("Route 12 delayed", "Your shuttle is running 10 minutes late.")
        push("Wallet", "Rs 100 added to your wallet.")
        val nm = RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val shown = shadowOf(nm).allNotifications
        // Titles are compared as a set because posting order is not asserted; android.title is the
        // extras key the platform keeps a notification's title under.
        assertEquals(setOf("Route 12 delayed", "Wallet"), shown.map { it.extras.getString("android.title") }.toSet())
        assertTrue(shown.all { it.channelId == MyApp.CHANNEL_1_ID })

        val list = openNotifications(main)
        // The list shows messages in the order they arrived.
        assertEquals(listOf(listOf("Route 12 delayed", "Your shuttle is running 10 minutes late."),
            listOf("Wallet", "Rs 100 added to your wallet.")), rows(list))
        assertTrue(texts(list.parent.parent as View).none { it == "No notifications are available" })
    }

    @Test
    fun longPressThenDeleteRemovesTheRow() {
        push("First", "one"); push("Second", "two")
        val list = openNotifications(AppHarness.signIn())
        val row = list.getChildAt(0)
        // A long press puts the row into delete mode, which shows its delete icon.
        row.performLongClick()
        val icon = row.findViewById<View>(R.id.delete_icon)
        assertEquals(View.VISIBLE, icon.visibility)
        icon.performClick()
        // The list is laid out again so the removal shows among its children.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        assertEquals(listOf(listOf("Second", "two")), rows(list))
        // The row that moved up must not be in delete mode.
        assertEquals(View.GONE, list.getChildAt(0).findViewById<View>(R.id.delete_icon).visibility)
        // The deletion must also reach storage.
        assertEquals(listOf("Second"), NotificationDetails().getNotificationsListFromDB()!!.map { it.title })
    }

    @Test
    fun deleteAllClearsAndReopensTheEmptyList() {
        push("First", "one"); push("Second", "two")
        val main = AppHarness.signIn()
        val list = openNotifications(main)
        (list.parent.parent as View).findViewById<View>(R.id.delete_all).performClick()
        assertTrue(NotificationDetails().getNotificationsListFromDB()!!.isEmpty())
        // Delete all empties storage and restarts MainActivity with KEY set to NOTIFICATION; the
        // new activity is built from that intent and must open on the empty list.
        val next = shadowOf(main).nextStartedActivity
        assertEquals("NOTIFICATION", next.getStringExtra("KEY"))
        val again = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        settle()
        val screen = again.supportFragmentManager.findFragmentById(R.id.frame_container)!!
        assertTrue(texts(screen.requireView()).contains("No notifications are available"))
    }

    @Test
    fun savedNotificationKeepsItsFields() {
        val details = NotificationDetails().apply { date = "17-Dec-2026"; title = "Route 12 delayed"; message = "10 minutes late" }
        val prefs = SharedPrefManager(RuntimeEnvironment.getApplication())
        prefs.setNotificationDetails(details)
        // The same fields must survive both a round trip through SharedPrefManager and serialize
        // followed by deSerialize.
        for (read in listOf(prefs.notificationDetails, NotificationDetails().deSerialize(details.serialize())))
            assertEquals(listOf("17-Dec-2026", "Route 12 delayed", "10 minutes late"), listOf(read.date, read.title, read.message))
    }

    @Test
    fun pullToRefreshShowsMessagesThatCameWhileTheListWasOpen() {
        val list = openNotifications(AppHarness.signIn())
        // Pushed after the list was shown, so only a refresh can bring it in.
        push("Route 12 delayed", "Your shuttle is running 10 minutes late.")
        // the rider pulls the list down: SwipeRefreshLayout hands the gesture to its listener
        val swipe = list.parent as SwipeRefreshLayout
        // The listener is read from SwipeRefreshLayout's private field by reflection and called
        // the way a pull-down gesture would call it.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        assertEquals(listOf(listOf("Route 12 delayed", "Your shuttle is running 10 minutes late.")), rows(list))
        assertTrue(texts(list.parent.parent as View).none { it == "No notifications are available" })
    }
}
