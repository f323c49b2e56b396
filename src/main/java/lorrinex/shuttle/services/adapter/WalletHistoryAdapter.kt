/*
 * Shows a RecyclerView list of wallet transactions, one row per ResponseArrayList entry in data.
 * onCreateViewHolder inflates a row, MyViewHolder looks up its five text views once, and
 * onBindViewHolder fills them from the entry at that position. Callers can remove a row with
 * delete. fragmentCalling swaps the fragment shown in the host activity's frame_container.
 */
package lorrinex.shuttle.services.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import lorrinex.shuttle.services.BaseActivity
import lorrinex.shuttle.services.R
import lorrinex.shuttle.services.pojo.ResponseArrayList

class WalletHistoryAdapter(private val myContext: Context, internal var data: MutableList<ResponseArrayList>) : RecyclerView.Adapter<WalletHistoryAdapter.MyViewHolder>() {

    /**
     * The inflater is built once from myContext and reused for every row.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(myContext)

    /**
     * The position must be in 0 until data.size, or removeAt throws. notifyItemRemoved updates
     * only that row, and the rows after it move up one place.
     */
    fun delete(position: Int) {
        data.removeAt(position)
        notifyItemRemoved(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = inflater.inflate(R.layout.adapter_wallet_history, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val payment = data[position]

        holder.txID.text = payment.transactionId
        // The text is the Rupee string resource followed by paymentAmt.
        holder.txPrice.text = myContext.getString(R.string.Rupee) + payment.paymentAmt
        // Each space becomes a line break, so a "day time" value shows on two lines. A null
        // paymentDate throws here.
        holder.txDate.text = payment.paymentDate!!.replace(" ", "\n")

        // The one-letter codes B, T, R and G each map to a label; any other code clears txType.
        if (payment.paymentType == "B")
            holder.txType.text = "Booked"
        else if (payment.paymentType == "T")
            holder.txType.text = "Top up"
        else if (payment.paymentType == "R")
            holder.txType.text = "Redeem"
        else if(payment.paymentType == "G")
            holder.txType.text = "Redeem Promo"
        else
            holder.txType.text = ""


        // Only S and F set the icon, text and colour; any other status clears the icon and text.
        if (payment.paymentStatus == "S") {
            holder.txStatus.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.right_tick_green, 0, 0, 0)
            holder.txStatus.text = "Success"
            holder.txStatus.setTextColor(myContext.resources.getColor(R.color.Green))
        } else if (payment.paymentStatus == "F") {
            holder.txStatus.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.cancelled_red, 0, 0, 0)
            holder.txStatus.text = "Decline"
            holder.txStatus.setTextColor(myContext.resources.getColor(R.color.red))
        } else {
            holder.txStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            holder.txStatus.text = ""
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * myContext must be a FragmentActivity and BaseActivity.fragment must be non-null, or the cast
     * or !! throws.
     */
    fun fragmentCalling() {
        val transaction = (myContext as FragmentActivity).supportFragmentManager.openTransaction()
        transaction.replace(R.id.frame_container, BaseActivity.fragment!!)
        transaction.commit()
    }

    /**
     * Holds the row's views so that binding does not search the layout again for each row.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txID: TextView
        val txDate: TextView
        val txType: TextView
        val txPrice: TextView
        val txStatus: TextView

        init {
            // Each !! throws if the row layout has no view with that id.
            txID = itemView.findViewById<TextView>(R.id.txID)!!
            txDate = itemView.findViewById<TextView>(R.id.txDate)!!
            txType = itemView.findViewById<TextView>(R.id.txType)!!
            txPrice = itemView.findViewById<TextView>(R.id.txPrice)!!
            txStatus = itemView.findViewById<TextView>(R.id.txStatus)!!
        }
    }
}
