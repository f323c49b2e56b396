/*
 * Signs a rider in before each test, with location permissions granted and a last known GPS fix
 * set, then works booking history and live tracking through drawer entries and taps, as a rider
 * would. The helpers build on each other: history() opens the screen on a tab, shownList() waits
 * for the visible tab's rows, row() finds one row by its booking ID, and track() goes from a row
 * to the tracking fragment and its map. Dialogs and toasts are read through Robolectric's shadows,
 * and some tests push bus positions into Backend to move the map. HighwayGeocoder replaces the
 * platform geocoder only for the test that names it.
 */
package lorrinex.shuttle.services

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RatingBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.Marker
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.google.zxing.client.android.Intents
import lorrinex.shuttle.services.AppHarness.settle
import lorrinex.shuttle.services.AppHarness.texts
import lorrinex.shuttle.services.AppHarness.waitFor
import lorrinex.shuttle.services.fragment.BookingHistoryTabs4
import lorrinex.shuttle.services.fragment.Home1
import lorrinex.shuttle.services.fragment.MapTrackingFragment
import lorrinex.shuttle.services.services.ProgressDialogFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.backend.Backend
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Jobs 12 and 13: booking history (edit, cancel, rate) and live tracking (stops, bus, QR, SOS). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h3000dp")
class HistoryTrackingJobsTest {
    /**
     * Set anew by signIn() before each test; every helper reaches the drawer and the fragment
     * manager through it.
     */
    private lateinit var main: MainActivity

    @Before
    fun signIn() {
        // Starts and resets the backend first, so every test begins from the same bookings.
        AppHarness.startBackend()
        val app = RuntimeEnvironment.getApplication()
        // Granted before sign-in so the app can read location without a permission prompt once
        // tracking opens.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Latitude 12.97 here is the rider marker's latitude that the tracking test later asserts.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = 12.97; longitude = 77.59 })
        main = AppHarness.signIn()
    }

    /**
     * The fragment now in the main content container, or null if none; tests compare it by
     * identity to see a screen being replaced.
     */
    private fun screen(): Fragment? = main.supportFragmentManager.findFragmentById(R.id.frame_container)

    /** Opens booking history from the drawer on the tab given and waits for its rows. */
    private fun history(tab: Int = 0): RecyclerView {
        // Same path as tapping the drawer entry; idling the main looper then runs the fragment
        // transaction, so the tab layout exists before a tab is selected.
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.BookingHistory, 0)
        shadowOf(Looper.getMainLooper()).idle()
        // switched at once, before the upcoming list has its reply
        screen()!!.requireView().findViewById<TabLayout>(R.id.bookingTabs).getTabAt(tab)!!.select()
        // A short settle lets the tab switch take effect before the list is looked up.
        settle(100)
        return shownList()
    }

    private fun shownList(): RecyclerView {
        // Each tab is a child fragment and only the selected one is not hidden; single() throws
        // unless exactly one is visible.
        val list = screen()!!.childFragmentManager.fragments.single { !it.isHidden }.requireView()
            .findViewById<RecyclerView>(R.id.RecyclerList)
        // Checks both the adapter count and laid-out children, because row() searches only
        // children that already have views.
        waitFor("rows") { (list.adapter?.itemCount ?: 0) > 0 && list.childCount > 0 }
        return list
    }

    /**
     * The trailing newline keeps ID 100 from matching row 1001; first() throws if no laid-out row
     * carries the ID.
     */
    private fun row(list: RecyclerView, bookingId: String): View =
        (0 until list.childCount).map { list.getChildAt(it) }
            .first { texts(it).any { t -> t.startsWith("Booking ID: $bookingId\n") } }

    /**
     * Counting toasts before the action means an older toast cannot satisfy the wait; the text of
     * the newest toast is returned.
     */
    private fun toastAfter(action: () -> Unit): String {
        val before = ShadowToast.shownToastCount()
        action()
        waitFor("toast") { ShadowToast.shownToastCount() > before }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun historySplitsUpcomingAndPastByDateWithStatusWords() {
        // The upcoming tab must hold 1001 to 1004 and 1008 with their status words, and none of
        // the past bookings.
        val upcoming = history(0)
        val up = texts(upcoming).joinToString("|")
        listOf("1001", "1002", "1008", "1003", "1004").forEach { assertTrue(up, up.contains("Booking ID: $it\n")) }
        assertFalse(up.contains("Booking ID: 1005"))
        assertTrue(up.contains("Live Track") && up.contains("On Board") && up.contains("Confirm"))

        // The past tab must hold 1005 to 1007 with cancelled and completed rides, and none of the
        // upcoming ones.
        val past = history(1)
        val p = texts(past).joinToString("|")
        listOf("1005", "1006", "1007").forEach { assertTrue(p, p.contains("Booking ID: $it\n")) }
        assertFalse(p.contains("Booking ID: 1001"))
        assertTrue(p.contains("Cancelled") && p.contains("Completed"))
        // Only the completed ride not yet rated offers rating
        assertEquals(View.VISIBLE, row(past, "1005").findViewById<View>(R.id.rate_ride).visibility)
        assertEquals(View.GONE, row(past, "1006").findViewById<View>(R.id.rate_ride).visibility)
    }

    @Test
    fun editingThePickupPointRefusesTheEmptyEntryThenSavesTheStop() {
        // The first submit on the edit popup leads to a pickup-point popup whose spinner only
        // appears once the stops reply is in.
        row(history(), "1001").findViewById<View>(R.id.edit).performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.pop_submit).performClick()
        waitFor("stops") { ShadowDialog.getLatestDialog().findViewById<Spinner>(R.id.pickupPointSpinner) != null }
        val popup = ShadowDialog.getLatestDialog()
        val spinner = popup.findViewById<Spinner>(R.id.pickupPointSpinner)
        // Position 0 is an empty entry, so no stop counts as chosen until the rider picks one;
        // submitting then gives the toast and the popup stays open.
        assertEquals("", spinner.getItemAtPosition(0))
        assertEquals("Please select pickup point", toastAfter { popup.findViewById<Button>(R.id.pop_submit).performClick() })
        assertTrue(popup.isShowing)   // refused by the app, nothing sent
        // the two-argument form runs the platform's own selection (Robolectric's one-argument form passes no view)
        spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == "City Centre" }, false)
        settle(100)
        assertEquals("Pickup point updated to City Centre", toastAfter { popup.findViewById<Button>(R.id.pop_submit).performClick() })
    }

    @Test
    fun cancellingAsksForAReasonThenCancels() {
        // The delete icon opens a list of reasons; item 1 is picked, which leads on to a confirm
        // popup.
        row(history(), "1008").findViewById<View>(R.id.delete).performClick()
        val reasons = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Booked by mistake", reasons.listView.adapter.getItem(1).toString())
        reasons.listView.performItemClick(null, 1, 1)
        settle(100)
        val confirm = ShadowDialog.getLatestDialog()
        assertEquals("Are you sure to CANCEL this booking?", confirm.findViewById<TextView>(R.id.message).text.toString())
        // Kept so the wait below can tell a newly created history fragment from the old one once
        // the cancel reloads the screen.
        val before = screen()
        assertEquals("Booking cancelled successfully", toastAfter { confirm.findViewById<Button>(R.id.pop_submit).performClick() })
        waitFor("history reloaded") { screen() !== before && screen() is BookingHistoryTabs4 }
        val list = shownList()
        // The row may first show its old status, so this waits until 1008 reads Cancelled.
        waitFor("cancelled row") { texts(row(list, "1008")).contains("Cancelled") }
    }

    @Test
    fun ratingACompletedRideNeedsStarsAndAMessage() {
        // Submit is tried three times: no stars gives a toast, stars without a message sets an
        // error on the message field, and only both together send the rating and close the dialog.
        row(history(1), "1005").findViewById<View>(R.id.rate_ride).performClick()
        val rate = ShadowDialog.getLatestDialog() as DialogRate
        val submit = rate.findViewById<Button>(R.id.rank_dialog_button)
        submit.performClick()
        assertEquals("Please provide rating", ShadowToast.getTextOfLatestToast())
        rate.findViewById<RatingBar>(R.id.dialog_ratingbar).rating = 4f
        submit.performClick()
        assertEquals("Please enter message", rate.findViewById<EditText>(R.id.edt_message_rate).error.toString())
        rate.findViewById<EditText>(R.id.edt_message_rate).setText("On time")
        assertEquals("Thank you for rating your ride", toastAfter { submit.performClick() })
        assertFalse(rate.isShowing)
        // After reopening the past tab, the rated ride 1005 must no longer offer rating.
        val list = history(1)
        waitFor("rated") { row(list, "1005").findViewById<View>(R.id.rate_ride).visibility == View.GONE }
    }

    /** Taps the live booking's row and returns the tracking screen's map once stops and bus show. */
    private fun track(bookingId: String): Pair<MapTrackingFragment, GoogleMap> {
        // Row 1001 is tapped first to check that a booking that is not live leaves the history
        // screen in place.
        val list = history()
        row(list, "1001").performClick()   // booked, not live: stays on the list
        settle(100)
        assertTrue(screen() is BookingHistoryTabs4)
        row(list, bookingId).performClick()
        settle(100)
        // The cast fails if tapping the live booking did not open the tracking screen.
        val tracking = screen() as MapTrackingFragment
        var map: GoogleMap? = null
        (tracking.childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment).getMapAsync { map = it }
        waitFor("map") { map != null }
        return tracking to map!!
    }

    /**
     * The bus is the marker whose icon is the bus3 drawable; null until the app has placed it.
     */
    private fun bus(map: GoogleMap): Marker? = map.markers.firstOrNull { it.icon?.resourceId == R.drawable.bus3 }

    @Test
    fun trackingShowsStopsRiderAndBusThatMovesEvery10sAndOnRefreshUntilTheScreenCloses() {
        val (tracking, map) = track("1003")
        // Stops are drawn with bitmap icons; at least two are expected.
        waitFor("stops") { map.markers.count { it.icon?.bitmap != null } >= 2 }
        val refresh = tracking.requireView().findViewById<View>(R.id.refresh)
        refresh.performClick()
        waitFor("bus and rider") { bus(map) != null && map.markers.any { it.icon?.resourceId == R.drawable.person } }
        // The rider marker sits at the last known GPS fix set in signIn(), and the bus at the
        // first position the backend reports.
        assertEquals(12.97, map.markers.first { it.icon?.resourceId == R.drawable.person }.position.latitude, 1e-6)
        assertEquals(12.98, bus(map)!!.position.latitude, 1e-6)
        // No route line is drawn because the Directions request does not succeed in this setup.
        assertTrue(map.polylines.isEmpty())   // the Directions read fails here
        settle(1000)   // every reply sent so far has come back

        // The ride key is "1-" followed by today's date as yyyyMMdd, the form BASIC_ISO_DATE
        // gives.
        val ride = "1-" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE)
        Backend.reportPosition(ride, "12.9720", "77.6000")
        // The 12 s limit exceeds the 10 s poll, and no refresh is tapped, so the new position can
        // only come from the poll.
        waitFor("the 10 s poll", 12) { bus(map)?.position?.latitude == 12.972 }
        // The limit below is 2 s, far under the poll period, so this new position must come from
        // the refresh tap.
        Backend.reportPosition(ride, "12.9600", "77.6300")
        refresh.performClick()
        waitFor("refresh", 2) { bus(map)?.position?.latitude == 12.96 }
        // Moving the bus must reuse its marker rather than add a second one.
        assertEquals(1, map.markers.count { it.icon?.resourceId == R.drawable.bus3 })

        // Leaving for Home closes the tracking screen.
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.Home, 0)
        settle()
        // java.util.Timer.schedule throws IllegalStateException once the timer is cancelled, so
        // success here means the poll timer is still alive; the AssertionError is not caught by
        // the handler below.
        try {
            tracking.pollTimer.schedule(object : java.util.TimerTask() { override fun run() {} }, 0)
            throw AssertionError("the 10 s timer still runs after the screen closed")
        } catch (stopped: IllegalStateException) { }
        val lm = main.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Closing tracking must also have removed its location listeners.
        assertTrue(shadowOf(lm).locationUpdateListeners.isEmpty())   // no GPS kept running for a closed screen
    }

    /**
     * The scan button starts an activity for a result; the result carrying the code is delivered
     * straight back to MainActivity as the scanner would send it.
     */
    private fun scan(tracking: MapTrackingFragment, code: String) {
        tracking.requireView().findViewById<View>(R.id.scanQR).performClick()
        val started = shadowOf(main).nextStartedActivityForResult
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, code))
    }

    @Test
    fun scanningTheBusQrBoardsTheRiderAndABadCodeShowsItsText() {
        val (tracking, _) = track("1003")
        val scanQR = tracking.requireView().findViewById<View>(R.id.scanQR)
        assertEquals(View.VISIBLE, scanQR.visibility)
        // A code that is not the bus's JSON comes back as a toast with its own text.
        assertEquals("PARKING-LOT-7", toastAfter { scan(tracking, "PARKING-LOT-7") })
        // A code with vehicle_id and vehicle_no boards the rider, after which the scan button is
        // hidden.
        assertEquals("Welcome on board! Have a safe journey.",
            toastAfter { scan(tracking, """{"vehicle_id":"V1","vehicle_no":"KA01AB1234"}""") })
        assertEquals(View.GONE, scanQR.visibility)
    }

    @Test
    fun sosSendsAnAlertAndShowsTheReply() {
        // Booking 1004 shows no scan button from the start.
        val (tracking, _) = track("1004")
        assertEquals(View.GONE, tracking.requireView().findViewById<View>(R.id.scanQR).visibility)
        tracking.requireView().findViewById<View>(R.id.SOS).performClick()
        // The reply popup is found by its response view, which exists only once the SOS reply has
        // come back.
        waitFor("reply") { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.response) != null }
        assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.response).text.startsWith("SOS alert sent"))
        // Exactly one alert must reach the backend, with "1" as its first field.
        assertEquals("1", Backend.sosAlerts.single().first)
    }

    @Test
    fun leavingTheHistoryBeforeItsListsArriveKeepsTheAppRunning() {
        val menu = main.findViewById<NavigationView>(R.id.nav_view).menu
        menu.performIdentifierAction(R.id.BookingHistory, 0)
        // Running the transaction at once creates the history screen and sends its requests, while
        // the main looper, not yet idled, holds the replies.
        main.supportFragmentManager.executePendingTransactions()   // both lists asked; the replies wait on the main looper
        // Home replaces the history screen before any reply is handled; settle() then delivers
        // them to the closed screen, and the app must stay on Home with no progress dialog left
        // showing.
        menu.performIdentifierAction(R.id.Home, 0)
        main.supportFragmentManager.executePendingTransactions()
        settle()
        assertTrue(screen() is Home1)
        assertFalse(ProgressDialogFactory.dialogIsShowing())
    }

    @Test
    @Config(shadows = [HighwayGeocoder::class])
    fun busShowsWhereItsAddressHasNoTownOrState() {
        // Under HighwayGeocoder the bus must still be placed at its reported latitude 12.98.
        val (_, map) = track("1003")
        waitFor("bus") { bus(map) != null }
        assertEquals(12.98, bus(map)!!.position.latitude, 1e-6)
    }
}

/** The platform geocoder as it answers for a point out on a highway: a street line, no town, no state. */
@Implements(Geocoder::class)
class HighwayGeocoder {
    /**
     * Replaces the platform's getFromLocation and ignores its arguments, always answering one
     * address that has a street line and a country only.
     */
    @Implementation
    fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
        listOf(Address(Locale.US).apply { setAddressLine(0, "NH 44"); countryName = "India" })
}
