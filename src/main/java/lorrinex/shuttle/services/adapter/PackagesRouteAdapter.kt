/*
 * Supplies route records to an AdapterView. getCount reports the list size, and getView builds a
 * row with the start point, "VIA " plus the via point, the end point and the scheduled time. The
 * list and inflater are public nullable vars, and a null list makes getCount throw through !!.
 */
package lorrinex.shuttle.services.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import lorrinex.shuttle.services.R
import lorrinex.shuttle.services.pojo.ResponseArrayList

class PackagesRouteAdapter(context: Context, tempAvailableListData : List<ResponseArrayList> ) : BaseAdapter()
{
    var context: Context? = context
    var tempAvailableListData: List<ResponseArrayList>? = tempAvailableListData
    var mInflater: LayoutInflater? = null

    init {
        mInflater = LayoutInflater.from(context)
    }

    /**
     * Returns the index it receives, boxed as Any, rather than the record.
     */
    override fun getItem(position: Int): Any
    {
        return position
    }

    override fun getItemId(position: Int): Long
    {
        return 0
    }

    override fun getCount(): Int {
        // The !! throws if tempAvailableListData has been set to null after construction.
        return tempAvailableListData!!.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        // A new row view is inflated on every call
        val view = mInflater?.inflate(R.layout.inflate_route_adapter, parent, false)

        view!!.findViewById<TextView>(R.id.txt_route_start).text =tempAvailableListData?.get(position)?.startPoint
        // A null via, or a missing record, shows as "VIA null" through string concatenation.
        view.findViewById<TextView>(R.id.txt_route_via).text ="VIA "+tempAvailableListData?.get(position)?.via
        view.findViewById<TextView>(R.id.txt_route_end).text =tempAvailableListData?.get(position)?.endPoint
        view.findViewById<TextView>(R.id.txt_route_time).text =tempAvailableListData?.get(position)?.scheduledTime
            return view

    }

}
