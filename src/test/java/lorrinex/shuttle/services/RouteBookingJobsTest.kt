/*
 * Robolectric tests of the booking path. The rider goes from the drawer to
 * AvailableRouteFragment2, picks a date, picks a route row, chooses source and destination stops
 * in BookingPickupPointFragment, then books in BookingFragment by wallet, package or online
 * payment, and the booking appears in the history tabs. The helpers are chained in that order:
 * routesOn feeds book, pay opens the payment popup, paymentFlow completes the activity started for
 * result, and confirmedThenHistory reads the outcome. replied waits for the progress dialog to
 * close, which marks each backend reply. Static fields on app classes outlive the activity, so
 * they are reset after every test.
 */
package lorrinex.shuttle.services

import android.app.Dialog
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.payumoney.sdkui.ui.activities.PayUmoneyActivity
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import lorrinex.shuttle.services.AppHarness.settle
import lorrinex.shuttle.services.AppHarness.texts
import lorrinex.shuttle.services.AppHarness.waitFor
import lorrinex.shuttle.services.fragment.AvailableRouteFragment2
import lorrinex.shuttle.services.fragment.BookingFragment
import lorrinex.shuttle.services.fragment.BookingHistoryTabs4
import lorrinex.shuttle.services.fragment.BookingPickupPointFragment
import lorrinex.shuttle.services.fragment.Home1
import lorrinex.shuttle.services.fragment.WalletFragment
import lorrinex.shuttle.services.fragment.WebviewFragment
import lorrinex.shuttle.services.services.ProgressDialogFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate
import java.time.format.DateTimeFormatter

/** Jobs 7–9: routes by date, picking stops, confirming and paying a booking. */
@RunWith(RobolectricTestRunner::class)
class RouteBookingJobsTest {

    @Before
    fun backend() = AppHarness.startBackend()

    /**
     * paidForTests and searchDate are static. Without this reset, a paid flag or a chosen date
     * would carry into the next test.
     */
    @After
    fun unpaid() { PayUmoneyActivity.paidForTests = false; AvailableRouteFragment2.searchDate = "" }

    private fun shown(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.frame_container)!!

    /**
     * The progress dialog closing shows the request has finished. The short settle afterwards lets
     * work posted after the dialog closed run before the test reads views.
     */
    private fun replied() { waitFor("reply") { !ProgressDialogFactory.dialogIsShowing() }; settle(200) }

    /** The rows a RecyclerView shows, laid out tall enough for all of them. */
    private fun rows(rv: RecyclerView): List<View> {
        // The exact 20000-pixel height makes the RecyclerView lay out every item. Without it,
        // findViewHolderForAdapterPosition would return null for rows below the visible area and
        // the !! would throw.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 20000)
        return (0 until rv.adapter!!.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    /**
     * Returns the first row whose texts contain the substring. first throws NoSuchElementException
     * if no row matches.
     */
    private fun row(rv: RecyclerView, text: String) = rows(rv).first { v -> texts(v).any { it.contains(text) } }

    /** Drawer → available routes, then a date [days] ahead picked in the date picker. */
    private fun routesOn(main: MainActivity, days: Long): AvailableRouteFragment2 {
        // Reaching the routes screen triggers a request, so replied is needed before the fragment
        // can be cast and used.
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.Slot__, 0)
        replied()
        val routes = shown(main) as AvailableRouteFragment2
        routes.view!!.findViewById<View>(R.id.selectDate).performClick()
        settle(200)
        // The picker is found by its "DatePickerDialog" tag. onDayOfMonthSelected takes a
        // zero-based month, hence monthValue - 1; for example, March (3) is passed as 2. mdtp_ok
        // then confirms the choice, and the second replied waits for the routes of that date.
        val picker = main.supportFragmentManager.findFragmentByTag("DatePickerDialog") as DatePickerDialog
        val day = LocalDate.now().plusDays(days)
        picker.onDayOfMonthSelected(day.year, day.monthValue - 1, day.dayOfMonth)
        picker.dialog!!.findViewById<View>(R.id.mdtp_ok).performClick()
        replied()
        return routes
    }

    /** Routes on that date → the route with [via] → source and destination stops → confirm. */
    private fun book(main: MainActivity, days: Long, via: String, from: String, to: String) {
        val routes = routesOn(main, days)
        // txt_all selects the tab that lists every route, so the wanted row is found whatever tab
        // was showing.
        routes.view!!.findViewById<View>(R.id.txt_all).performClick()
        row(routes.Rv, via).performClick()
        replied()
        // The source stop must be clicked before the destination. confirmBtn is a static field on
        // the fragment class, not a view looked up in this screen.
        val stops = (shown(main) as BookingPickupPointFragment).Rv
        row(stops, from).performClick()
        row(stops, to).performClick()
        BookingPickupPointFragment.confirmBtn!!.performClick()
        replied()
    }

    /**
     * Returns the TextView once its text ends with the expected amount, so callers wait for the
     * wallet balance to load.
     */
    private fun walletText(main: MainActivity, id: Int, amount: String) =
        shown(main).view!!.findViewById<TextView>(id).also { t -> waitFor("balance") { t.text.endsWith(amount) } }

    /** Pay and book → the payment popup; [online] picks the payment flow instead of the wallet. */
    private fun pay(main: MainActivity, online: Boolean): Dialog {
        // Returns the popup so callers can read its message. The payOnline radio switches the
        // popup from wallet payment to the online flow before pop_submit confirms.
        shown(main).view!!.findViewById<View>(R.id.bookPayBtn).performClick()
        val popup = ShadowDialog.getLatestDialog()
        if (online) popup.findViewById<RadioButton>(R.id.payOnline).performClick()
        popup.findViewById<View>(R.id.pop_submit).performClick()
        return popup
    }

    /** Runs the payment stand-in the app started and hands its answer back to MainActivity. */
    private fun paymentFlow(main: MainActivity) {
        // The activity started for result is built with the same intent, and its result code and
        // intent are handed back to MainActivity. Whether the payment succeeds depends on
        // PayUmoneyActivity.paidForTests.
        val started = shadowOf(main).nextStartedActivityForResult
        val flow = Robolectric.buildActivity(PayUmoneyActivity::class.java, started.intent).setup().get()
        shadowOf(main).receiveResult(started.intent, shadowOf(flow).resultCode, shadowOf(flow).resultIntent)
        settle(200)
    }

    /** The response popup's message, then the texts of the upcoming booking [days] ahead. */
    private fun confirmedThenHistory(main: MainActivity, days: Long): Pair<String, String> {
        replied()
        // The response popup is picked as the last shown dialog that has a response view, because
        // the confirmation popup and other dialogs are in the same list.
        val message = ShadowDialog.getShownDialogs().last { it.findViewById<View>(R.id.response) != null }
            .findViewById<TextView>(R.id.response).text.toString()
        val tabs = shown(main) as BookingHistoryTabs4
        replied()
        // The upcoming bookings are read from the fragment in the tabs' child fragment manager,
        // and the rows are matched on the date format from BaseActivity.dateWithWeek. single fails
        // if that date has no booking or more than one.
        val coming = tabs.childFragmentManager.findFragmentById(R.id.bookingTabFrame)!!
        val date = BaseActivity.dateWithWeek(LocalDate.now().plusDays(days).toString())
        return message to rows(coming.view!!.findViewById(R.id.RecyclerList)).map { texts(it).joinToString("\n") }
            .single { it.contains(date) }
    }

    @Test
    fun routesForTheDateFilteredByTabAndSearch() {
        AppHarness.launch()                           // the settings give the "request a route" page
        val main = AppHarness.signIn()
        val routes = routesOn(main, 1)
        // The selected date is shown as dd-MMM-yyyy, not as the ISO form used in other screens.
        assertEquals(LocalDate.now().plusDays(1).format(DateTimeFormatter.ofPattern("dd-MMM-yyyy")),
            routes.view!!.findViewById<TextView>(R.id.selectDate).text.toString())
        fun times() = rows(routes.Rv).map { it.findViewById<TextView>(R.id.time).text.toString() }
        // The default tab shows two of the four routes. txt_even shows the two 18:xx routes, and
        // txt_all shows all four.
        assertEquals(listOf("08:00", "09:15"), times())
        routes.view!!.findViewById<View>(R.id.txt_even).performClick()
        assertEquals(listOf("18:00", "18:30"), times())
        routes.view!!.findViewById<View>(R.id.txt_all).performClick()
        assertEquals(4, times().size)

        val search = routes.view!!.findViewById<SearchView>(R.id.search__)
        // The search matches regardless of case. It also matches a pickup-point name that appears
        // in no via text, as the second query shows.
        search.setQuery("hospital", false)            // via text
        assertEquals(listOf("09:15", "18:30"), times())
        search.setQuery("green valley", false)        // only a pickup point
        assertEquals(listOf("08:00", "18:00"), times())

        // routeRequest opens a WebviewFragment whose static loadUrl holds the request-route page
        // from the settings.
        routes.view!!.findViewById<View>(R.id.routeRequest).performClick()
        settle(200)
        assertTrue(shown(main) is WebviewFragment)
        assertEquals("https://app.shuttle.example/pages/request-route", WebviewFragment.loadUrl)
    }

    @Test
    fun pickingStopsTakesALaterDestinationAndWarnsOfABookingThatDay() {
        val main = AppHarness.signIn()
        val routes = routesOn(main, 2)
        row(routes.Rv, "Via: Lake Road, City Centre, Ring Road").performClick()
        replied()
        val stops = (shown(main) as BookingPickupPointFragment)
        row(stops.Rv, "City Centre").performClick()
        // A destination earlier on the route than the source leaves nameTo empty and the confirm
        // button hidden. Only a later stop, Tech Park, is taken.
        row(stops.Rv, "Lake Road").performClick()     // before the source: ignored
        assertEquals("", stops.view!!.findViewById<TextView>(R.id.nameTo).text.toString())
        assertEquals(View.GONE, BookingPickupPointFragment.confirmBtn!!.visibility)
        row(stops.Rv, "Tech Park").performClick()
        assertEquals("Tech Park", stops.view!!.findViewById<TextView>(R.id.nameTo).text.toString())
        BookingPickupPointFragment.confirmBtn!!.performClick()
        replied()

        // The demo rider already has a booking on that day, so the confirm step shows a warning
        // first. Accepting it continues to the booking screen.
        val alert = ShadowDialog.getLatestDialog()
        assertTrue(alert.findViewById<TextView>(R.id.message).text.startsWith("You already have a booking"))
        alert.findViewById<View>(R.id.pop_submit).performClick()
        settle(200)
        val screen = shown(main).view!!
        // The first five texts are the route, the stops, the date in ISO form and the fare. The
        // package row shows the rides left out of the total.
        assertEquals(listOf("Green Valley - Tech Park", "From: City Centre", "To: Tech Park",
            "Date: " + LocalDate.now().plusDays(2), "Fare: ₹60.00"), texts(screen).take(5))
        val packages = screen.findViewById<ListView>(R.id.bookPackages)
        assertTrue(texts(packages.adapter.getView(0, null, packages)).contains("Rides remaining - 17 / 20"))
    }

    @Test
    fun walletBookingLowersTheBalanceAndShowsInHistory() {
        val main = AppHarness.signIn()
        book(main, 1, "Via: Lake Road, City Centre, Ring Road", "City Centre", "Tech Park")
        // The wallet shows 350.00 before booking. Paying the 60.00 fare from it leaves 350 - 60 =
        // 290.00, which the wallet screen shows later.
        walletText(main, R.id.bookWallet, "350.00")
        assertEquals("Are you sure to book this ride?", pay(main, false).findViewById<TextView>(R.id.message).text.toString())
        val (message, booked) = confirmedThenHistory(main, 1)
        assertEquals("Booking confirmed successfully", message)
        assertTrue(booked, booked.contains("Route: Green Valley - Tech Park") && booked.contains("Mode of Payment: Wallet"))

        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.Wallet, 0)
        settle()
        walletText(main, R.id.walletBalance, "290.00")
    }

    @Test
    fun packageRideBooksFromThePackage() {
        val main = AppHarness.signIn()
        book(main, 1, "Via: Lake Road, City Centre, Ring Road", "Green Valley", "Tech Park")
        // The demo rider has exactly one package for this route, so bookRideBtn books the ride
        // from it instead of charging the wallet.
        assertEquals(1, shown(main).view!!.findViewById<ListView>(R.id.bookPackages).adapter.count)
        shown(main).view!!.findViewById<View>(R.id.bookRideBtn).performClick()
        val booked = confirmedThenHistory(main, 1).second
        assertTrue(booked, booked.contains("Fare: ₹60.00") && booked.contains("Mode of Payment: Package"))
    }

    @Test
    fun paymentFlowBooksOnlyWhenPaid() {
        val main = AppHarness.signIn("ravi@shuttle.test", "ravi123")
        book(main, 3, "Via: Market Square, Hospital Junction", "Riverside", "Tech Park")
        // The second rider has no package here, so bookRideBtn is hidden. That leaves only
        // payment, with 40.00 in the wallet.
        assertEquals(View.GONE, shown(main).view!!.findViewById<View>(R.id.bookRideBtn).visibility)
        walletText(main, R.id.bookWallet, "40.00")
        pay(main, true)
        paymentFlow(main)
        // A payment that comes back unpaid gives a "Transaction Failed" toast and leaves the rider
        // on BookingFragment, so the same screen can be paid again.
        assertEquals("Transaction Failed", ShadowToast.getTextOfLatestToast())
        assertTrue(shown(main) is BookingFragment)

        PayUmoneyActivity.paidForTests = true
        pay(main, true)
        paymentFlow(main)
        val (message, booked) = confirmedThenHistory(main, 3)
        assertEquals("Booking confirmed successfully", message)
        assertTrue(booked, booked.contains("Route: Riverside - Tech Park") && booked.contains("Mode of Payment: Online"))
    }

    @Test
    fun shortWalletGoesToTheWalletAndBackAfterTopUp() {
        val main = AppHarness.signIn("ravi@shuttle.test", "ravi123")
        book(main, 3, "Via: Lake Road, City Centre, Ring Road", "Green Valley", "Tech Park")
        walletText(main, R.id.bookWallet, "40.00")
        val popup = pay(main, false)
        // 40.00 is short for this ride, so the popup shows low_balance and the app moves to
        // WalletFragment. clickAction is then "1", and after a paid top-up of 100 the app returns
        // to BookingFragment with 40 + 100 = 140.00.
        assertEquals(main.getString(R.string.low_balance), popup.findViewById<TextView>(R.id.message).text.toString())
        settle(200)
        assertTrue(shown(main) is WalletFragment)
        assertEquals("1", BookingFragment.clickAction)

        PayUmoneyActivity.paidForTests = true
        shown(main).view!!.findViewById<EditText>(R.id.topUpAmount).setText("100")
        shown(main).view!!.findViewById<View>(R.id.topUpBtn).performClick()
        paymentFlow(main)
        replied()
        assertTrue(shown(main) is BookingFragment)
        walletText(main, R.id.bookWallet, "140.00")
        pay(main, false)
        assertEquals("Booking confirmed successfully", confirmedThenHistory(main, 3).first)
    }

    @Test
    fun onlyBackLeavesTheRoutesScreen() {
        val main = AppHarness.signIn()
        val routes = routesOn(main, 1)
        // Down and up events are sent as a pair, like a real key press. Volume up must leave the
        // routes screen in place, while back returns to Home1 without finishing the activity.
        fun press(key: Int) {
            main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, key))
            main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, key))
            settle(200)
        }
        press(KeyEvent.KEYCODE_VOLUME_UP)
        assertTrue(shown(main) === routes)
        press(KeyEvent.KEYCODE_BACK)
        assertTrue(shown(main) is Home1)
        assertFalse(main.isFinishing)
    }

    /** Drawer → Home while the screen's reply is still on its way, then the reply arrives. */
    private fun leaveBeforeTheReply(main: MainActivity) {
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.Home, 0)
        main.supportFragmentManager.executePendingTransactions()
        settle()
        assertTrue(shown(main) is Home1)
        assertFalse(ProgressDialogFactory.dialogIsShowing())
    }

    @Test
    fun leavingBeforeTheConfirmOrTheRoutesArriveKeepsTheAppRunning() {
        val main = AppHarness.signIn()
        val routes = routesOn(main, 1)
        row(routes.Rv, "Via: Lake Road, City Centre, Ring Road").performClick()
        replied()
        val stops = (shown(main) as BookingPickupPointFragment).Rv
        row(stops, "City Centre").performClick()
        row(stops, "Tech Park").performClick()
        // The confirm request is still outstanding when the helper switches to Home.
        BookingPickupPointFragment.confirmBtn!!.performClick()
        leaveBeforeTheReply(main)

        // back to the routes, which load for the date picked before
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.Slot__, 0)
        // The routes request goes out as the screen opens, so leaving straight away tests a second
        // reply that arrives after its screen is gone.
        main.supportFragmentManager.executePendingTransactions()
        leaveBeforeTheReply(main)
    }
}
