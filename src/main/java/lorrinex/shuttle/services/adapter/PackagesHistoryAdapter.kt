/*
 * Binds package-history records to rows that show a bold title, the pickup route, an optional drop
 * route, the validity date, total rides and the rides still available. Visibility is set
 * explicitly in both branches of each check, because RecyclerView reuses rows and would otherwise
 * keep a previous record's state. fragmentCalling swaps BaseActivity.fragment into
 * frame_container. It needs the adapter's context to be a FragmentActivity and that fragment to be
 * set, or the cast or the !! throws.
 */
package lorrinex.shuttle.services.adapter

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import lorrinex.shuttle.services.BaseActivity
import lorrinex.shuttle.services.R
import lorrinex.shuttle.services.pojo.ResponseArrayList

class PackagesHistoryAdapter(private val myContext: Context, data: MutableList<ResponseArrayList>) : RecyclerView.Adapter<PackagesHistoryAdapter.MyViewHolder>(){

    /**
     * This is reassigned in init to the list passed in, so both refer to the same list object.
     */
    internal var data = mutableListOf<ResponseArrayList>()
    private val inflater: LayoutInflater
    init {
        inflater = LayoutInflater.from(myContext)
        this.data = data
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
      val  txt_route_packagehistory=itemView.findViewById(R.id.txt_route_packagehistory) as TextView
      val  txt_expireson_packagehistory=itemView.findViewById(R.id.txt_expireson_packagehistory) as TextView
      val  txt_rides_packagehistory=itemView.findViewById(R.id.txt_rides_packagehistory) as TextView
      val txt_route_packagehistoryPickup=itemView.findViewById(R.id.txt_route_packagehistoryPickup) as TextView
      val txt_route_packagehistoryDrop=itemView.findViewById(R.id.txt_route_packagehistoryDrop) as TextView
      val  txt_route_packagehistoryDropName=itemView.findViewById(R.id.txt_route_packagehistoryDropName) as TextView
      val txt_rides_available=itemView.findViewById(R.id.txt_rides_available) as TextView
      val txt_Pickuptitle=itemView.findViewById(R.id.txt_Pickuptitle) as TextView
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder
    {
        val view = inflater.inflate(R.layout.inflate_package_history, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder,  position: Int)
    {
        val packageHistory = data[position]

        // A null package_title throws here because of !!.
        holder.txt_route_packagehistory.text=packageHistory.package_title!!
        holder.txt_route_packagehistory.setTypeface(null, Typeface.BOLD)

        // Only null counts as "Unlimited Routes", and the pickup label is hidden then. An empty
        // string is still shown as a route, with its label.
        if(packageHistory.routeName==null)
        {
            holder.txt_Pickuptitle.visibility=View.GONE
            holder.txt_route_packagehistoryPickup.text="Unlimited Routes"
        }
        else
        {
            holder.txt_Pickuptitle.visibility=View.VISIBLE
            holder.txt_route_packagehistoryPickup.text=packageHistory.routeName
        }
        // The drop route and its label appear only when droute_name is non-null and non-empty.
        // Both views are toggled together.
        if(packageHistory.droute_name!=null && packageHistory.droute_name!!.length>0)
        {
            holder.txt_route_packagehistoryDrop.text=packageHistory.droute_name
            holder.txt_route_packagehistoryDrop.visibility=View.VISIBLE
            holder.txt_route_packagehistoryDropName.visibility=View.VISIBLE
        }
        else
        {
            holder.txt_route_packagehistoryDrop.visibility=View.GONE
            holder.txt_route_packagehistoryDropName.visibility=View.GONE
        }
        holder.txt_route_packagehistoryPickup.setTypeface(null, Typeface.ITALIC)
        holder.txt_route_packagehistoryDrop.setTypeface(null, Typeface.ITALIC)
        // String concatenation prints "null" when valid_upto is null.
        holder.txt_expireson_packagehistory.text="Valid Till: "+packageHistory.valid_upto
        // The total is printed as-is here. The next line parses it: for example, no_ofRides "10"
        // and consumed_rides "3" give "Available Rides: 7", and non-numeric text in either yields
        // "null".
        holder.txt_rides_packagehistory.text="Total Rides: "+packageHistory.no_ofRides
        // Rides left are the total less the consumed ones ("null" when either count is missing).
        holder.txt_rides_available.text="Available Rides: "+packageHistory.consumed_rides?.toIntOrNull()?.let { packageHistory.no_ofRides?.toIntOrNull()?.minus(it) }
        holder.txt_rides_available.setTypeface(null, Typeface.BOLD)
    }

    override fun getItemCount(): Int {
        return data.size
    }

     /**
      * This replaces the content of frame_container with BaseActivity.fragment and commits the
      * transaction. A non-FragmentActivity context throws ClassCastException, and an unset
      * fragment throws NullPointerException.
      */
     fun fragmentCalling()
    {
        var transaction = (myContext as FragmentActivity).supportFragmentManager.openTransaction()
        transaction.replace(R.id.frame_container, BaseActivity.fragment!!)
        transaction.commit()
    }
}
