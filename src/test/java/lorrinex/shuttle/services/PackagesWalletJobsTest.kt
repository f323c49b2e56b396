/*
 * Works packages, wallet and package history through the drawer against the backend, with
 * PayUmoneyActivity.paidForTests deciding whether a payment flow answers paid. buy() walks the
 * purchase popups in order: the package row, an optional route popup, a details popup that waits
 * for the wallet balance, then it returns the payment popup. answerPayment() builds the payment
 * activity from the intent MainActivity started and hands its result back, as the platform would.
 * popup() picks the last showing dialog that holds a given view, since several may be open at
 * once.
 */
package lorrinex.shuttle.services

import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.payumoney.sdkui.ui.activities.PayUmoneyActivity
import lorrinex.shuttle.services.AppHarness.settle
import lorrinex.shuttle.services.AppHarness.texts
import lorrinex.shuttle.services.AppHarness.waitFor
import lorrinex.shuttle.services.adapter.PackagesAdapter
import lorrinex.shuttle.services.adapter.PackagesHistoryAdapter
import lorrinex.shuttle.services.fragment.BookingFragment
import lorrinex.shuttle.services.fragment.Home1
import lorrinex.shuttle.services.fragment.PackagesFragment3
import lorrinex.shuttle.services.fragment.WalletFragment
import lorrinex.shuttle.services.services.ProgressDialogFactory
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

/** Jobs 10, 11 and 14: packages, wallet and package history. */
@RunWith(RobolectricTestRunner::class)
class PackagesWalletJobsTest {

    @Before
    fun freshApp() {
        // Static click state and the paid flag outlive one activity, so they are set back before
        // each test along with the backend.
        AppHarness.startBackend()
        // A fresh app process: no purchase or booking waiting for a top-up, the payment flow unpaid.
        PackagesAdapter.clickAction = "0"; BookingFragment.clickAction = "0"; PayUmoneyActivity.paidForTests = false
    }

    /**
     * Taps the drawer entry, lets the screen settle, and returns the fragment now in the content
     * container.
     */
    private fun open(main: MainActivity, item: Int): Fragment {
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
        settle()
        return main.supportFragmentManager.findFragmentById(R.id.frame_container)!!
    }

    /**
     * Waits until a showing dialog holds the view, then returns the most recent such dialog.
     */
    private fun popup(id: Int): Dialog {
        waitFor("popup with $id") { ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<View>(id) != null } }
        return ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(id) != null }
    }

    /**
     * Every visible text of the current screen; throws if the fragment has no view.
     */
    private fun screenTexts(main: MainActivity) = texts(main.supportFragmentManager.findFragmentById(R.id.frame_container)!!.view!!)

    /** Packages → tap the package → route popup (none when [dropRoute] < 0) → buy popup with the balance → Buy; gives the payment popup. */
    private fun buy(main: MainActivity, title: String, dropRoute: Int = 0): Dialog {
        val rv = open(main, R.id.Packages).view!!.findViewById<RecyclerView>(R.id.RecyclerList)
        waitFor("packages") { (rv.adapter?.itemCount ?: 0) > 0 }
        // Only bound rows have views, so each position is scrolled to and settled before its texts
        // are read; first() throws if no package carries the title.
        val pos = (0 until rv.adapter!!.itemCount).first { i ->
            rv.scrollToPosition(i); settle(100)
            texts(rv.findViewHolderForAdapterPosition(i)!!.itemView).contains(title)
        }
        rv.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
        // With dropRoute -1, as used for Unlimited Monthly, no route popup is expected.
        if (dropRoute >= 0) {
            val routes = popup(R.id.nxt_btn)
            routes.findViewById<Spinner>(R.id.spinner_route_from).setSelection(dropRoute)
            routes.findViewById<Button>(R.id.nxt_btn).performClick()
        }
        val details = popup(R.id.buy_btn)
        // Buy is pressed only after the balance line has filled in, so the purchase runs with the
        // balance loaded.
        waitFor("balance") { details.findViewById<TextView>(R.id.txt_package_wallet).text.startsWith("Wallet Balance: ₹") }
        details.findViewById<Button>(R.id.buy_btn).performClick()
        return popup(R.id.pop_submit)
    }

    /** The payment flow the app started answers (unpaid unless [paid]) and its result comes back to MainActivity. */
    private fun answerPayment(main: MainActivity, paid: Boolean) {
        val started = shadowOf(main).nextStartedActivityForResult
        // Set before create so the flow reads it while starting, then cleared so later flows
        // answer unpaid unless asked otherwise.
        PayUmoneyActivity.paidForTests = paid
        val flow = Robolectric.buildActivity(PayUmoneyActivity::class.java, started.intent).create().get()
        PayUmoneyActivity.paidForTests = false
        // The flow's result code and intent go back to MainActivity together with the intent it
        // was started with, so the app can match them to its request.
        shadowOf(main).receiveResult(started.intent, shadowOf(flow).resultCode, shadowOf(flow).resultIntent)
        settle()
    }

    private fun walletBalance(main: MainActivity): String {
        // Opens the wallet from the drawer on every call, so the balance is read from a fresh
        // screen after each purchase or top-up.
        val balance = open(main, R.id.Wallet).view!!.findViewById<TextView>(R.id.walletBalance)
        waitFor("balance") { balance.text.isNotEmpty() }
        return balance.text.toString()
    }

    @Test
    fun buyingAOneRoutePackageFromTheWalletDebitsItAndListsIt() {
        val main = AppHarness.signIn()
        val pay = buy(main, "Trial 3 Rides")
        // The wallet option shows 350.00; after the purchase the wallet reads 200.00, so this
        // package costs 350 - 200 = 150.
        assertTrue(pay.findViewById<RadioButton>(R.id.Wallet).text.contains("350.00"))
        pay.findViewById<Button>(R.id.pop_submit).performClick()
        assertEquals("Package purchased successfully", popup(R.id.ok).findViewById<TextView>(R.id.response).text.toString())

        assertEquals("Wallet Balance: ₹200.00", walletBalance(main))
        open(main, R.id.PackagesHistory)
        waitFor("history") { screenTexts(main).contains("Trial 3 Rides") }
        // The bought package must list with 3 available rides.
        assertTrue(screenTexts(main).contains("Available Rides: 3"))
    }

    @Test
    fun shortWalletPaysOnlineForBothRoutesOnlyWhenPaid() {
        val main = AppHarness.signIn()
        var pay = buy(main, "Pickup & Drop 20", dropRoute = 1)
        // A package costing more than the balance shows the low balance message, so online payment
        // is chosen instead.
        assertEquals(main.getString(R.string.low_balance), pay.findViewById<TextView>(R.id.message).text.toString())
        pay.findViewById<RadioButton>(R.id.payOnline).isChecked = true
        pay.findViewById<Button>(R.id.pop_submit).performClick()
        // An unpaid answer gives Transaction Failed and no purchase; the purchase is then repeated
        // and paid.
        answerPayment(main, paid = false)
        assertEquals("Transaction Failed", ShadowToast.getTextOfLatestToast())

        pay = buy(main, "Pickup & Drop 20", dropRoute = 1)
        pay.findViewById<RadioButton>(R.id.payOnline).isChecked = true
        pay.findViewById<Button>(R.id.pop_submit).performClick()
        answerPayment(main, paid = true)
        assertEquals("Package purchased successfully", popup(R.id.ok).findViewById<TextView>(R.id.response).text.toString())

        // Paid online, the wallet must still hold 350.00.
        assertEquals("Wallet Balance: ₹350.00", walletBalance(main))
        open(main, R.id.PackagesHistory)
        // Two routes give two history rows with the package's title, one of them for Tech Park -
        // Riverside.
        waitFor("history") { screenTexts(main).count { it == "Pickup & Drop 20" } == 2 }
        assertTrue(screenTexts(main).contains("Tech Park - Riverside"))
    }

    @Test
    fun shortWalletSendsTheRiderToTopUpThenBackToPackages() {
        val main = AppHarness.signIn()
        val pay = buy(main, "Unlimited Monthly", dropRoute = -1)
        // Submitting without choosing online payment while the wallet is short must open the
        // wallet screen.
        pay.findViewById<Button>(R.id.pop_submit).performClick()
        settle()
        val wallet = main.supportFragmentManager.findFragmentById(R.id.frame_container)!!
        assertTrue(wallet is WalletFragment)

        wallet.view!!.findViewById<EditText>(R.id.topUpAmount).setText("1200")
        // A paid top-up of 1200 on 350 gives 350 + 1200 = 1550, and after the OK popup the app
        // must return to packages.
        wallet.view!!.findViewById<Button>(R.id.topUpBtn).performClick()
        answerPayment(main, paid = true)
        popup(R.id.ok)
        waitFor("packages again") { main.supportFragmentManager.findFragmentById(R.id.frame_container) is PackagesFragment3 }
        assertEquals("Wallet Balance: ₹1550.00", walletBalance(main))
    }

    @Test
    fun walletShowsBalanceAndHistoryAndOnlyAPaidTopUpCounts() {
        val main = AppHarness.signIn()
        assertEquals("Wallet Balance: ₹350.00", walletBalance(main))
        val view = main.supportFragmentManager.findFragmentById(R.id.frame_container)!!.view!!
        val history = view.findViewById<RecyclerView>(R.id.walletHistoryList)
        // Seven history rows are expected before any top-up.
        waitFor("history") { history.adapter?.itemCount == 7 }

        view.findViewById<EditText>(R.id.topUpAmount).setText("100")
        view.findViewById<Button>(R.id.topUpBtn).performClick()
        // The unpaid top-up must change neither the balance nor the history.
        answerPayment(main, paid = false)
        assertEquals("Transaction Failed", ShadowToast.getTextOfLatestToast())
        assertEquals("Wallet Balance: ₹350.00", walletBalance(main))

        // walletBalance() reopened the wallet, so the current screen's view is looked up again.
        val again = main.supportFragmentManager.findFragmentById(R.id.frame_container)!!.view!!
        again.findViewById<EditText>(R.id.topUpAmount).setText("100")
        again.findViewById<Button>(R.id.topUpBtn).performClick()
        answerPayment(main, paid = true)
        val rows = again.findViewById<RecyclerView>(R.id.walletHistoryList)
        waitFor("top-up row") { rows.adapter?.itemCount == 8 }
        // A paid top-up of 100 adds one row, 7 to 8, and raises 350.00 to 450.00; the newest row
        // is expected at position 0.
        waitFor("new balance") { again.findViewById<TextView>(R.id.walletBalance).text.toString() == "Wallet Balance: ₹450.00" }
        assertTrue(texts(rows.findViewHolderForAdapterPosition(0)!!.itemView).contains("Top up"))
    }

    @Test
    fun packageHistoryListsTheRidersPackagesOrSaysThereAreNone() {
        val main = AppHarness.signIn()
        open(main, R.id.PackagesHistory)
        // A row with 17 available rides must appear along with both direction titles of its route.
        waitFor("history") { screenTexts(main).contains("Available Rides: 17") }
        assertTrue(screenTexts(main).containsAll(listOf("Pickup & Drop 20", "Green Valley - Tech Park", "Tech Park - Green Valley")))
        assertFalse(screenTexts(main).contains("No history available"))

        // A second rider with no packages must see the empty text instead.
        val ravi = AppHarness.signIn("ravi@shuttle.test", "ravi123")
        open(ravi, R.id.PackagesHistory)
        waitFor("none") { screenTexts(ravi).contains("No history available") }
    }

    @Test
    fun unlimitedPackagePaidOnlineIsListedAndARowReusedForARoutePackageShowsItsPickupTitle() {
        val main = AppHarness.signIn()
        val pay = buy(main, "Unlimited Monthly", dropRoute = -1)
        pay.findViewById<RadioButton>(R.id.payOnline).isChecked = true
        pay.findViewById<Button>(R.id.pop_submit).performClick()
        answerPayment(main, paid = true)
        assertEquals("Package purchased successfully", popup(R.id.ok).findViewById<TextView>(R.id.response).text.toString())

        val rv = open(main, R.id.PackagesHistory).view!!.findViewById<RecyclerView>(R.id.RecyclerList)
        // Position 1 having a holder means at least two rows are bound.
        waitFor("history") { rv.findViewHolderForAdapterPosition(1) != null }
        val row = rv.findViewHolderForAdapterPosition(0)!!
        // The unlimited package, at position 0, hides its pickup title.
        assertTrue(texts(row.itemView).containsAll(listOf("Unlimited Monthly", "Unlimited Routes", "Available Rides: 40")))
        assertEquals(View.GONE, row.itemView.findViewById<View>(R.id.txt_Pickuptitle).visibility)
        // On scrolling the list reuses a row's view for another package: bind it as the list does.
        (rv.adapter as PackagesHistoryAdapter).bindViewHolder(row as PackagesHistoryAdapter.MyViewHolder, 1)
        assertTrue(texts(row.itemView).containsAll(listOf("Pickup & Drop 20", "Green Valley - Tech Park")))
        assertEquals(View.VISIBLE, row.itemView.findViewById<View>(R.id.txt_Pickuptitle).visibility)
    }

    @Test
    fun leavingThePackageHistoryBeforeItArrivesKeepsTheAppRunning() {
        val main = AppHarness.signIn()
        val menu = main.findViewById<NavigationView>(R.id.nav_view).menu
        menu.performIdentifierAction(R.id.PackagesHistory, 0)
        // Running the transaction at once sends the history request while its reply waits on the
        // main looper.
        main.supportFragmentManager.executePendingTransactions()   // asked; the reply waits on the main looper
        // Home replaces the screen before the reply is handled; settle() then delivers it, and the
        // app must stay on Home with no progress dialog showing.
        menu.performIdentifierAction(R.id.Home, 0)
        main.supportFragmentManager.executePendingTransactions()
        settle()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.frame_container) is Home1)
        assertFalse(ProgressDialogFactory.dialogIsShowing())
    }
}
