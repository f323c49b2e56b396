/*
 * Shows route rows (start, end, time, via) in a RecyclerView and opens the pickup-point screen
 * when a row is tapped. The adapter reads filterList, a copy of data that filter() rebuilds by
 * prefix match and delete() shrinks together with data. A tap stores the route's id and name on
 * BookingPickupPointFragment, puts a new BookingPickupPointFragment into BaseActivity.fragment,
 * and fragmentCalling() places that fragment into R.id.frame_container. myContext has to be a
 * FragmentActivity for the tap path to work.
 */
package lorrinex.shuttle.services.adapter

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import lorrinex.shuttle.services.BaseActivity
import lorrinex.shuttle.services.R
import lorrinex.shuttle.services.fragment.BookingPickupPointFragment
import lorrinex.shuttle.services.pojo.ResponseArrayList

class AvailableRouteAdapter(private val myContext: Context, internal var data:MutableList<ResponseArrayList>) : RecyclerView.Adapter<AvailableRouteAdapter.MyViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(myContext)

    /**
     * Holds the rows on screen, so every adapter position indexes this list and not data.
     */
    private val filterList: MutableList<ResponseArrayList> = ArrayList()

    init {
        // Without this copy, no rows show until filter() is first called.
        filterList.addAll(data)
    }
    fun delete(position: Int) {
        // position is a shown row, so the item leaves filterList and data both.
        data.remove(filterList.removeAt(position))
        notifyItemRemoved(position)
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = inflater.inflate(R.layout.adapter_available_routes, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

            val model = filterList[position]


                    if (model != null) {
                        // startPoint and endPoint must be non-null or !! throws; capitalize()
                        // raises only the first character, so "airport" shows as "Airport".
                        holder.fromName.text = model.startPoint!!.capitalize()
                        holder.toName.text = model.endPoint!!.capitalize()
                        holder.time.text = model.scheduledTime
                        holder.via.text = "Via: "+model.via
                    }
        // The listener captures this bind's model, so a tap acts on the route shown when the row
        // was bound; routeId and routeName must be non-null.
        holder.layoutLL.setOnClickListener{
            Log.d("DEBUGING:","####################################################")
            BookingPickupPointFragment.selectedRouteId = model.routeId!!
            BookingPickupPointFragment.routeName = model.routeName!!
            // fragmentCalling() reads BaseActivity.fragment, so it has to be set first.
            BaseActivity.fragment = BookingPickupPointFragment()
            fragmentCalling()
        }

    }


    override fun getItemCount(): Int {
        return filterList.size
    }

    /**
     * Replaces whatever is in frame_container with BaseActivity.fragment; it throws if myContext
     * is not a FragmentActivity or the fragment is null.
     */
    fun fragmentCalling() {
        (myContext as FragmentActivity).supportFragmentManager.openTransaction().replace(R.id.frame_container, BaseActivity.fragment!!).commit()
    }

    /**
     * Looks up the row's views once per holder; each !! throws when the layout lacks that id.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layoutLL: LinearLayout
        val fromName: TextView
        val toName: TextView
        val profilePic: TextView
        val time: TextView
        val via: TextView

        init {


            layoutLL = itemView.findViewById<LinearLayout>(R.id.layoutLL)!!
            fromName = itemView.findViewById<TextView>(R.id.fromName)!!
            toName = itemView.findViewById<TextView>(R.id.toName)!!
            profilePic = itemView.findViewById<TextView>(R.id.toName)!!
            time = itemView.findViewById<TextView>(R.id.time)!!
            via = itemView.findViewById<TextView>(R.id.via)!!
        }

    }

    /**
     * The matches are collected on a new thread from a copy of data; the shown list is swapped and
     * the change announced on the UI thread, so myContext must be an Activity.
     */
    fun filter(text: String) {

        // The worker thread reads this snapshot, so a later delete() on data does not change the
        // list being searched.
        val routes = ArrayList(data)
        val thread = Thread {
            val found = ArrayList<ResponseArrayList>()

            when {
                // An empty query restores every route.
                TextUtils.isEmpty(text) -> found.addAll(routes)
                else -> {
                    for (item in routes) {
                        when {
                            // Case-insensitive prefix match on start or end point: query "ai"
                            // matches "Airport" because "AIRPORT" starts with "AI". Because when
                            // stops at its first true branch, a route matching on both ends is
                            // added once.
                            item.startPoint!!.uppercase().startsWith(text.uppercase()) -> found.add(item)
                            item.endPoint!!.uppercase().startsWith(text.uppercase()) -> found.add(item)
                        }
                    }
                }
            }
            (myContext as Activity).runOnUiThread {
                // The clear and refill run on the UI thread, so binding never sees filterList
                // halfway through a change.
                filterList.clear()
                filterList.addAll(found)
                notifyDataSetChanged()
            }
        }
        // Each call starts its own thread, and results are applied in the order those threads
        // finish.
        thread.start()
    }

    /**
     * Giving every position its own view type stops RecyclerView from reusing one position's
     * holder for another. onCreateViewHolder ignores viewType, so all rows share the same layout.
     */
    override fun getItemViewType(position: Int): Int {
        return position
    }

}
