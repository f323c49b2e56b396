/*
 * Shows the About Us screen. It sets MainActivity's header title, fills aboutText from
 * MainActivity.aboutUs, and sends the Back key to Home1 through BaseActivity.fragmentCalling.
 */
package lorrinex.shuttle.services.fragment

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.Fragment

import lorrinex.shuttle.services.BaseActivity
import lorrinex.shuttle.services.MainActivity
import lorrinex.shuttle.services.R

class AboutUsFragment : Fragment() {

    /**
     * Kept as a field so the listener and the text setup work on the same inflated view.
     */
    var rootView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        rootView = inflater.inflate(R.layout.fragment_aboutus, container, false)

        MainActivity.headerTitle_.setText(R.string.nav_item9)
        // The root must be focusable and focused to receive key events, or the Back listener never
        // runs.
        rootView!!.isFocusableInTouchMode = true
        rootView!!.requestFocus()
        rootView!!.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {

                // Back returns to Home1. Returning false lets the event go on to other handlers.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                    BaseActivity.fragment = Home1()
                    // activity!! and fragmentManager!! throw if the fragment is no longer attached
                    // when Back arrives.
                    BaseActivity.fragmentCalling(activity!!, fragmentManager!!)
                }
                return false
            }
        })

        // aboutText is filled after the listener is set up. The text comes from
        // MainActivity.aboutUs.
        rootView!!.findViewById<TextView>(R.id.aboutText).setText(MainActivity.aboutUs)


        return rootView
    }
}
