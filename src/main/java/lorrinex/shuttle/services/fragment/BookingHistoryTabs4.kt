/*
 * Builds a two-tab booking history screen whose tabs switch the visibility of two child fragments
 * instead of replacing them. onCreateView adds both children once under tag names, with the past
 * one hidden. The tab listener calls showTab, which finds the children again by those tags. Tab
 * index 0 shows the current list, and any other index shows the previous list.
 */
package lorrinex.shuttle.services.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.google.android.material.tabs.TabLayout

import lorrinex.shuttle.services.BaseActivity
import lorrinex.shuttle.services.MainActivity
import lorrinex.shuttle.services.R

/**
 * Booking history: the "Current" tab hosts BookingHistoryComingFragment4 (upcoming bookings) and
 * the "Previous" tab BookingHistoryPastFragment4 (past bookings), both kept in bookingTabFrame and
 * shown in turn, so a list whose reply comes after a tab switch is still attached.
 */
class BookingHistoryTabs4 : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_booking_history_tabs, container, false)
        MainActivity.headerTitle_.text = "Booking History"
        // Menu item index 4 is checked so the drawer highlights this screen.
        MainActivity.nav_view_.menu.getItem(4).isChecked = true

        val tabs = rootView.findViewById<TabLayout>(R.id.bookingTabs)
        // The tab texts are the same strings used as the child fragment tags, which showTab uses
        // for its lookups.
        tabs.addTab(tabs.newTab().setText(BaseActivity.fragCurrent))
        tabs.addTab(tabs.newTab().setText(BaseActivity.fragPrevious))
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                showTab(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}

            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        val past = BookingHistoryPastFragment4()
        // The past list is added first and hidden, so the current list is what shows at first,
        // matching the first tab.
        childFragmentManager.beginTransaction()
            .add(R.id.bookingTabFrame, past, BaseActivity.fragPrevious).hide(past)
            .add(R.id.bookingTabFrame, BookingHistoryComingFragment4(), BaseActivity.fragCurrent)
            .commit()
        return rootView
    }

    private fun showTab(position: Int) {
        // Both lookups rely on the children committed in onCreateView. The !! fails if either tag
        // is missing.
        val current = childFragmentManager.findFragmentByTag(BaseActivity.fragCurrent)!!
        val previous = childFragmentManager.findFragmentByTag(BaseActivity.fragPrevious)!!
        val transaction = childFragmentManager.beginTransaction()
        if (position == 0)
            transaction.show(current).hide(previous)
        else
            transaction.show(previous).hide(current)
        transaction.commit()
    }
}
