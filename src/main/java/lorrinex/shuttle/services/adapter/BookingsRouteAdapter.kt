/*
 * Fills a ListView with one row per BookingResPojo: route name with expiry date, then rides
 * remaining out of total rides; the via line is hidden.
 */
package lorrinex.shuttle.services.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import lorrinex.shuttle.services.R
import lorrinex.shuttle.services.pojo.BookingResPojo

class BookingsRouteAdapter(var context: Context, var tempAvailableListData: ArrayList<BookingResPojo>?) : BaseAdapter() {
    var mInflater: LayoutInflater? = null

    init {
        mInflater = LayoutInflater.from(context)
    }
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A new view is inflated on every call and convertView is never reused.
        val view = mInflater?.inflate(R.layout.inflate_route_adapter_route, parent, false)
        view!!.findViewById<TextView>(R.id.txt_route_via).visibility =View.GONE
        val startText = view.findViewById<TextView>(R.id.txt_route_start)
        val endText = view.findViewById<TextView>(R.id.txt_route_end)

        val booking = tempAvailableListData?.get(position)

        // A null booking prints as "null"; with remaining 3 and no_of_rides 10 the second line
        // reads "Rides remaining - 3 / 10".
        startText.setText(booking?.routename+" - expires on "+booking?.valid_upto)
            endText.setText("Rides remaining - "+booking?.remaining+" / "+booking?.no_of_rides)
        return view
    }

    /**
     * Returns the position itself rather than the booking.
     */
    override fun getItem(position: Int): Any {
        return position
    }

    override fun getCount(): Int {
        // Throws when tempAvailableListData is null.
        return tempAvailableListData?.size!!
    }

    /**
     * Every row reports id 0.
     */
    override fun getItemId(position: Int): Long {
        return 0
    }

}
