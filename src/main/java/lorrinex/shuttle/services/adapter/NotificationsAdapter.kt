/*
 * Shows notification records in a RecyclerView row with title, message and date. Long-pressing a
 * row highlights it and reveals its delete icon, and a plain tap undoes this. Tapping the icon
 * calls delete() on that record, removes it from data and refreshes the list. Each row's bound
 * position is stored in its view tags, so the listeners can find their record in the shared data
 * list.
 */
package lorrinex.shuttle.services.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import lorrinex.shuttle.services.R
import lorrinex.shuttle.services.pojo.NotificationDetails

class NotificationsAdapter(var myContext: Context, data: MutableList<NotificationDetails>) : RecyclerView.Adapter<NotificationsAdapter.MyViewHolder>(){
    /**
     * This is replaced in init by the constructor's list, so this adapter and its caller hold the
     * same list object. Removals here change the caller's list too.
     */
    internal var data = mutableListOf<NotificationDetails>()
    private val inflater: LayoutInflater
    init {
        this.data = data
        inflater = LayoutInflater.from(myContext)
    }
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layoutLL= itemView.findViewById<View>(R.id.adpter_ll) as RelativeLayout
        val title = itemView.findViewById<View>(R.id.title) as TextView
        val message = itemView.findViewById<View>(R.id.message) as TextView
        val date = itemView.findViewById<View>(R.id.date) as TextView
        val delete_icon = itemView.findViewById<View>(R.id.delete_icon) as ImageView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder
    {
        val view = inflater.inflate(R.layout.adapter_notification, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int{
        return data.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int)
    {
        val current = data[position]
        holder.title.text = current.title
        holder.message.text = current.message
        holder.date.text = current.date
        // A rebound or reused row starts with the unselected look, as a plain tap leaves it.
        holder.layoutLL.setBackgroundColor(myContext.resources.getColor(R.color.white))
        holder.delete_icon.visibility = View.GONE
        // The listeners read this tag to find their record instead of holding the captured item.
        holder.layoutLL.tag = position
        holder.delete_icon.tag=position

        // Returning true consumes the long press, so the click listener does not also run and
        // clear the highlight straight away.
        holder.layoutLL.setOnLongClickListener { v ->
            val pos = v.tag as Int
            holder.layoutLL.setBackgroundColor(myContext.resources.getColor(R.color.HashColor2))
            holder.delete_icon.visibility = View.VISIBLE
            true
        }

        holder.layoutLL.setOnClickListener {
            holder.layoutLL.setBackgroundColor(myContext.resources.getColor(R.color.white))
            holder.delete_icon.visibility = View.GONE
        }
       // The record's own delete() runs before it leaves the list. Both calls use the item read
       // from the icon's tag.
       holder.delete_icon.setOnClickListener {
           val pos = it.tag as Int
           val todelete = data[pos]
           data[pos].delete()
           deleteNotification(todelete)
           notifyItemRemoved(position)
       }
    }

    /**
     * remove() drops the first element equal to todelete. The full refresh then rebinds the
     * remaining rows, which also rewrites their tags to the new positions.
     */
    fun deleteNotification(todelete : NotificationDetails)
    {
        data.remove(todelete)
        notifyDataSetChanged()
    }

}
