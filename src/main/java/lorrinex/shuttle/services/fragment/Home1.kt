/*
 * Inflates the home layout, sets the header title to Home and checks the first drawer item. It
 * keeps no state and makes no requests.
 */
package lorrinex.shuttle.services.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import lorrinex.shuttle.services.MainActivity
import lorrinex.shuttle.services.R

/**
 * The first screen MainActivity shows.
 */
class Home1 : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_home, container, false)
        MainActivity.headerTitle_.text = "Home"
        // Index 0 of the drawer menu is checked, so the drawer highlights Home.
        MainActivity.nav_view_.menu.getItem(0).isChecked = true
        return rootView
    }
}
