/*
 * Lists a route's pickup points and lets the user choose a source stop and then a destination
 * stop. The choice is shared with BookingPickupPointFragment through its fields
 * selectedRouteSourceID, selectedRouteDestinationID and sOrderID. Binding turns the source row
 * green, the destination row orange and every other row to default colours. A tap calls
 * sourceItemClick when nothing is chosen yet, or destinationItemClick when only a source is chosen
 * and the stop comes later in order. Highlighting a destination also shows confirmBtn and hides
 * confirmStatus, so both fragment views must exist.
 */
package lorrinex.shuttle.services.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import lorrinex.shuttle.services.BaseActivity
import lorrinex.shuttle.services.R
import lorrinex.shuttle.services.fragment.BookingPickupPointFragment
import lorrinex.shuttle.services.pojo.ResponseArrayList

class BookingPickupPointAdapter(private val myContext: Context, internal var data: MutableList<ResponseArrayList>) : RecyclerView.Adapter<BookingPickupPointAdapter.MyViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(myContext)
    fun delete(position: Int) {
        // Positions index data directly, since this adapter keeps no filtered copy.
        data.removeAt(position)
        notifyItemRemoved(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder{

        val view = inflater.inflate(R.layout.adapter_booking_pickup_point, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        val model = data[position]
        holder.stationName.text = model.pickupPoint
        holder.currentTime.text = model.scheduledTime
        if (BookingPickupPointFragment.selectedRouteSourceID == model.pickupId||BookingPickupPointFragment.selectedRouteDestinationID == model.pickupId) {

            if(BookingPickupPointFragment.selectedRouteSourceID == model.pickupId)
                highlightSource(holder)
            // If one stop is both source and destination, highlightDestination() runs second and
            // its colour wins.
            if(BookingPickupPointFragment.selectedRouteDestinationID == model.pickupId)
                highlightDestination(holder)

        } else {
            // Holders are recycled, so this resets any highlight colours left from an earlier row.
            holder.layoutLL.setBackgroundColor(myContext.resources.getColor(R.color.backgroundColor))
            holder.stationName.setTextColor(myContext.resources.getColor(R.color.BlackColor))
            holder.currentTime.setTextColor(myContext.resources.getColor(R.color.TextColor))
        }

        // position is captured at bind time and handed to the fragment's click handlers.
        holder.layoutLL.setOnClickListener{
            Log.e("___SSS",BookingPickupPointFragment.sOrderID.toString())

            Log.e("___DDD",model.order)

                // Empty ids mean nothing is chosen yet. Once both ids are set, neither branch runs
                // and taps do nothing.
                if (BookingPickupPointFragment.selectedRouteSourceID.isEmpty() && BookingPickupPointFragment.selectedRouteDestinationID.isEmpty() ) {
                    BookingPickupPointFragment.sourceItemClick(position,model.pickupPoint!!)
                    // Only the tapped holder is recoloured here; other rows change only when they
                    // are next bound.
                    highlightSource(holder)
                } else if(BookingPickupPointFragment.selectedRouteSourceID.isNotEmpty() && BookingPickupPointFragment.selectedRouteDestinationID.isEmpty() ){

                    // order is a string parsed with toInt(), so a non-numeric value throws. With
                    // sOrderID 3, a stop of order "5" becomes the destination, while "3" or "2" is
                    // ignored. sOrderID must be non-null.
                    if (BookingPickupPointFragment.sOrderID!!<model.order!!.toInt()) {
                        BookingPickupPointFragment.destinationItemClick(position,model.pickupPoint!!)
                        highlightDestination(holder)
                    }

                }
        }




    }

    /**
     * Sets a green background and white text on this holder only.
     */
    fun highlightSource(holder: MyViewHolder) {
        holder.layoutLL.setBackgroundColor(myContext.resources.getColor(R.color.Green))
        holder.stationName.setTextColor(myContext.resources.getColor(R.color.WhiteColor))
        holder.currentTime.setTextColor(myContext.resources.getColor(R.color.WhiteColor))

    }

    /**
     * Besides recolouring the row, it switches the fragment's confirm views. Because binding calls
     * it too, rebinding the destination row shows confirmBtn again.
     */
    fun highlightDestination(holder: MyViewHolder) {

        holder.layoutLL.setBackgroundColor(myContext.resources.getColor(R.color.Orange))
        holder.stationName.setTextColor(myContext.resources.getColor(R.color.WhiteColor))
        holder.currentTime.setTextColor(myContext.resources.getColor(R.color.WhiteColor))
        BookingPickupPointFragment.confirmBtn!!.visibility=View.VISIBLE
        BookingPickupPointFragment.confirmStatus!!.visibility=View.GONE

    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Swaps BaseActivity.fragment into frame_container; it needs a FragmentActivity context and a
     * non-null fragment.
     */
    fun fragmentCalling() {
        (myContext as FragmentActivity).supportFragmentManager.openTransaction().replace(R.id.frame_container, BaseActivity.fragment!!).commit()
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        /**
         * Each lookup uses !!, so a missing id in adapter_booking_pickup_point throws when the
         * holder is created.
         */
        val layoutLL: LinearLayout = itemView.findViewById<LinearLayout>(R.id.layoutLL)!!
        val stationName: TextView = itemView.findViewById<TextView>(R.id.stationName)!!
        val currentTime: TextView = itemView.findViewById<TextView>(R.id.currentTime)!!
        val busStatus: ImageView = itemView.findViewById<ImageView>(R.id.busStatus)!!


    }

    companion object {

    }

}
