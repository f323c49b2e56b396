/*
 * Shows the stored notifications in a vertical list, with pull-to-refresh and a clear-all action.
 * onCreateView reads the list from the database and binds the views. It then calls listDisplay,
 * which builds a new adapter over a mutable copy of notificationslist and attaches it to the
 * RecyclerView. The initial load and the refresh listener both assign notificationslist before
 * calling listDisplay, which reads that shared field. Clearing restarts MainActivity with KEY set
 * to NOTIFICATION.
 */
package lorrinex.shuttle.services.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.payumoney.sdkui.ui.fragments.BaseFragment

import lorrinex.shuttle.services.MainActivity
import lorrinex.shuttle.services.R
import lorrinex.shuttle.services.adapter.NotificationsAdapter
import lorrinex.shuttle.services.pojo.NotificationDetails

class NotificationModuleFragment : BaseFragment() {
    var rootView: View? = null
    lateinit var adapter: NotificationsAdapter
    /**
     * Replaced as a whole on each load; the adapter works on its own copy, so adapter changes do
     * not reach this list.
     */
    lateinit var notificationslist: List<NotificationDetails>
    lateinit var Rv: RecyclerView
    lateinit var txt_coming: TextView
    lateinit var delete_all: TextView


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_notification_module, container, false)

        MainActivity.headerTitle_.text = "Notifications"
        // The !! makes a null result from the read throw here instead of leaving the list unset.
        notificationslist = NotificationDetails().getNotificationsListFromDB()!!

        Rv = rootView!!.findViewById<View>(R.id.RecyclerList) as RecyclerView
        txt_coming = rootView!!.findViewById<View>(R.id.txt_coming) as TextView
        delete_all = rootView!!.findViewById<View>(R.id.delete_all) as TextView

        val   swipeContainer = rootView!!.findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
       // A refresh reads the stored notifications again and rebuilds the adapter from them, hiding
       // the empty message once there are some. listDisplay runs synchronously, so the spinner is
       // stopped as soon as it returns.
       swipeContainer.setOnRefreshListener {
            notificationslist = NotificationDetails().getNotificationsListFromDB()!!
            if (notificationslist.size > 0) txt_coming.visibility = View.GONE
            listDisplay()
           rootView!!.findViewById<SwipeRefreshLayout>(R.id.swipeContainer).setRefreshing(false);
        }

        listDisplay()
        // The empty message is decided here, hidden by a refresh that finds notifications, and not
        // updated after a delete.
        if (notificationslist.size > 0) {
            txt_coming.visibility = View.GONE
        } else {
            txt_coming.visibility = View.VISIBLE
            txt_coming.text = "No notifications are available"
        }

        // Removes every stored notification, then hands off to MainActivity instead of rebuilding
        // this list in place.
        delete_all.setOnClickListener {
            NotificationDetails().clearNotificationsListfromDB()
            adapter.notifyDataSetChanged()
            val intent = Intent(activity!!, MainActivity::class.java)
            intent.putExtra("KEY", "NOTIFICATION")
            startActivity(intent)
        }

        return rootView
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }

    /**
     * Needs notificationslist assigned, Rv bound and the fragment attached, since activity!!
     * throws when it is null. Each call swaps in a new adapter and layout manager.
     */
    private fun listDisplay() {
        adapter = NotificationsAdapter(
            activity!!,
            notificationslist.toMutableList()
        )
        Rv.layoutManager = LinearLayoutManager(activity!!, LinearLayoutManager.VERTICAL, false)
        Rv.itemAnimator = DefaultItemAnimator()
        Rv.adapter = adapter
        // Lets RecyclerView skip re-measuring itself when only its items change.
        Rv.setHasFixedSize(true)
        Rv.itemAnimator = DefaultItemAnimator()
        adapter.notifyDataSetChanged()
    }
}
