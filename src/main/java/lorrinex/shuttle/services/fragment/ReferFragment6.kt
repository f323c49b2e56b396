/*
 * Shows the referral code, the referral URL and the earn-up amount held as statics on
 * MainActivity, and lets the user send the code and URL through the system share chooser.
 * onCreateView marks the nav item, sets the header, installs the Back handler and fills the three
 * text views. The share button calls shareTextUrl.
 */
package lorrinex.shuttle.services.fragment

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import lorrinex.shuttle.services.BaseActivity
import lorrinex.shuttle.services.MainActivity
import lorrinex.shuttle.services.R

class ReferFragment6 : Fragment() {

    var rootView : View?=null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_refer, container, false)

        // Menu item index 6 is checked so the drawer highlights this screen.
        MainActivity.nav_view_.getMenu().getItem(6).setChecked(true);
        MainActivity.headerTitle_.setText(R.string.nav_item7)

        rootView!!.setFocusableInTouchMode(true)
        rootView!!.requestFocus()
        // Back's key-down swaps this screen for AvailableRouteFragment2. Returning false lets
        // other handlers still see the event.
        rootView!!.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {

                if (keyCode == KeyEvent.KEYCODE_BACK && event!!.getAction() == KeyEvent.ACTION_DOWN) {

                    BaseActivity.fragment = AvailableRouteFragment2()
                    BaseActivity.fragmentCalling(activity!!, fragmentManager!!)

                }
                return false
            }
        });

        val View_code: TextView = rootView!!.findViewById<TextView>(R.id.txt_code)
        View_code.setText( MainActivity.refer_code)

        val View_url: TextView = rootView!!.findViewById<TextView>(R.id.txt_refer_url)
        View_url.setText(MainActivity.refer_url)

        val earnUp : TextView? = rootView!!.findViewById<TextView>(R.id.earnUp)
        // The amount goes through toFloat and is appended after the Rupee string, so an amount of
        // 50 shows as the symbol followed by "50.0".
        earnUp!!.setText( getResources().getString(R.string.Rupee)+ MainActivity.earnUpAmount.toFloat())

        var share : ImageView? = rootView!!.findViewById<ImageView>(R.id.share)
        share!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                shareTextUrl()
            }
        })

        return rootView
    }

    /**
     * The subject is the code alone. The text is the code, a blank line, then the URL read back
     * from txt_refer_url, which holds MainActivity.refer_url as set in onCreateView. createChooser
     * makes the system ask which app to use instead of sending straight to a default one.
     */
    private fun shareTextUrl() {
        val share: Intent = Intent(Intent.ACTION_SEND)
        share.setType("text/plain")
        share.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)

        share.putExtra(Intent.EXTRA_SUBJECT, MainActivity.refer_code)
        share.putExtra(Intent.EXTRA_TEXT,  MainActivity.refer_code +"\n\n"+ rootView!!.findViewById<TextView>(R.id.txt_refer_url).getText())

        startActivity(Intent.createChooser(share, "Share link!"))
    }
}
