/*
 * Lists ride packages in a RecyclerView and runs the purchase flow that starts when a row is
 * tapped. A tap fetches that package's routes. Packages with is_two_way "2" go straight to the
 * details request, and the others first show a route-picking dialog whose Next button passes the
 * chosen route ids on. The details response fills a purchase dialog. Its Buy button compares the
 * package amount with the wallet balance shown on screen and opens either the payment confirmation
 * dialog or the low-balance dialog. Each network step shows the ProgressDialogFactory wait dialog
 * and hides it in onResponse. The online payment path stores its package and route values in
 * PackagesFragment3's shared fields before WalletFragment.launchPayUMoneyFlow runs.
 */
package lorrinex.shuttle.services.adapter

import android.app.Dialog
import android.content.Context
import android.graphics.Typeface
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.JsonObject

import lorrinex.shuttle.services.BaseActivity
import lorrinex.shuttle.services.MainActivity
import lorrinex.shuttle.services.R
import lorrinex.shuttle.services.fragment.PackagesFragment3
import lorrinex.shuttle.services.fragment.WalletFragment
import lorrinex.shuttle.services.pojo.PickupPoints
import lorrinex.shuttle.services.pojo.ResponseArrayList
import lorrinex.shuttle.services.services.Custom_Toast_Message
import lorrinex.shuttle.services.services.ProgressDialogFactory
import lorrinex.shuttle.services.services.ServiceBaseAPI

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Binds each ResponseArrayList to an adapter_packages row and owns the dialogs and requests that
 * follow a row tap. myContext is used for inflating, for dialogs and for toasts, and
 * fragmentCalling also casts it to a FragmentActivity.
 */
class PackagesAdapter(private val myContext: Context, data: MutableList<ResponseArrayList>) : RecyclerView.Adapter<PackagesAdapter.MyViewHolder>() {
    /**
     * The empty list is replaced in init by the constructor's list, so the adapter holds the
     * caller's own list object. Changes the caller makes to it show only after a notify call.
     */
    internal var data: MutableList<ResponseArrayList> = emptyList<ResponseArrayList>().toMutableList()
    private val inflater: LayoutInflater

    init {
        // Built once from myContext and reused for every row that onCreateViewHolder inflates.
        inflater = LayoutInflater.from(myContext)
        this.data = data
    }

    /**
     * position must lie in 0 until data.size, or removeAt throws IndexOutOfBoundsException.
     * Example: with 5 rows, delete(2) leaves 4 rows and rebinds the range that starts at 2 with
     * count 4 - 2 = 2, which covers the old rows 3 and 4.
     */
    fun delete(position: Int) {
        data.removeAt(position)
        notifyItemRemoved(position)
        // The rows below move up one place; rebinding them renews the positions their tags hold.
        notifyItemRangeChanged(position, data.size - position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself; parent is passed
        // only so the row's layout params are resolved.
        val view = inflater.inflate(R.layout.adapter_packages, parent, false)
        return MyViewHolder(view)
    }

    /**
     * The texts are filled only when package_title is not empty. A null title throws at the !! and
     * the catch swallows it. In that case, and for an empty title, a recycled holder keeps the
     * texts of the item it showed before. The click listener below is set in every case.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val packagesData = data[position]
        try {
            if (packagesData.package_title!!.isNotEmpty()) {
                holder.packageName.text = packagesData.package_title
                holder.packageName.setTypeface(null, Typeface.BOLD)
                // Maps is_two_way to a route label. "1" gives two routes, "2" gives unlimited
                // routes, and any other value, null included, falls to the one-route label.
                if (packagesData.is_two_way == "1") {
                    holder.packagepick.text = "Pickup & Drop [two routes]"
                } else if (packagesData.is_two_way == "2") {
                    holder.packagepick.text = "Unlimited routes"
                } else {
                    holder.packagepick.text = "Pickup & Drop [any one route]"
                }
                holder.packageExpires.text = "Offer Valid Till: ${packagesData.visibility_end}"
                holder.packageTotalRides.text = "Total Rides: ${packagesData.no_ofRides} rides"
                holder.packageValidity.text = "${packagesData.validity_period} Days Validity from purchase date"
                // The currency sign comes from the rs_symbol resource and is joined straight to
                // the amount with no space.
                holder.packageAmount.text = "Cost: ${myContext.resources.getString(R.string.rs_symbol)}${packagesData.amount}"
                holder.packageAmount.setTypeface(null, Typeface.BOLD)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The position goes into the tag, and the listener reads the tag at tap time instead of
        // capturing position. A later rebind therefore changes which item a tap fetches.
        holder.layoutLL.tag = position
        holder.layoutLL.setOnClickListener {
            val pos = holder.layoutLL.tag as Int
            val packageId = data[pos].packageId
            // A tap only starts the routes request. Everything after it runs from the response
            // callbacks.
            packagesRequest(myContext, packageId, data[pos].is_two_way);
        }
    }

    /**
     * Shows the wait dialog, then requests the routes for packageId with MainActivity.KEY_TOKEN.
     * packageId must be non-null because of the !! before the call is built. is_two_way is carried
     * along and decides both how the response is parsed and which dialog comes next.
     */
    private fun packagesRequest(myContext: Context, packageId: String?, is_two_way: String?) {
        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
        val call = ServiceBaseAPI.getURL().getAllRoutes(packageId!!, MainActivity.KEY_TOKEN)
        Log.d("RouteRequestURL ::", " " + call.request().url())
        // enqueue runs the request in the background, and Retrofit on Android delivers onResponse
        // and onFailure on the main thread, so the callbacks can touch views and dialogs.
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {

                if (response.isSuccessful) {
                    Log.d("routeRequest_res:", " " + Gson().toJson(response.body()))
                    // The Gson body is serialized back to text and parsed as an org.json
                    // JSONObject so that fields can be read with getString and getJSONArray. Those
                    // calls throw JSONException when a key is missing.
                    val jo = JSONObject(Gson().toJson(response.body()))
                    // Only a status of exactly "success" is parsed. Any other status shows the
                    // server's message field as a toast.
                    if (jo.getString("status") == "success") {
                        val pickupRoutes = ArrayList<ResponseArrayList>()
                        val dropArray = ArrayList<ResponseArrayList>()
                        val resJson = jo.getJSONObject("data")
                        if (resJson != null) {
                            // "2" packages list all routes; the others list pickup routes, and "1" adds drop routes
                            var resJsonArraay: JSONArray
                            if (is_two_way.equals("2")) {
                                resJsonArraay = resJson.getJSONArray("routes")
                            } else {
                                resJsonArraay = resJson.getJSONArray("pick_routes")
                            }
                            // Each route object becomes one ResponseArrayList with its pickup
                            // points attached. The pickuppoints add is a safe call, so when that
                            // list is null the points are read but dropped.
                            for (i in 0 until resJsonArraay.length()) {
                                val bean = ResponseArrayList()
                                val jsonObject = resJsonArraay.getJSONObject(i)
                                bean.routeId = jsonObject.getString("route_id")
                                bean.routeName = jsonObject.getString("route_name")
                                bean.startPoint = jsonObject.getString("startpoint")
                                bean.endPoint = jsonObject.getString("endpoint")
                                bean.via = jsonObject.getString("via")
                                bean.scheduledTime = jsonObject.getString("scheduled_time")
                                val jsonArrayPickup = jsonObject.getJSONArray("pickuppoints")
                                for (ij in 0 until jsonArrayPickup.length()) {
                                    val jsonObjPickup = jsonArrayPickup.getJSONObject(ij)
                                    val pickupPoint = PickupPoints()
                                    pickupPoint.scheduled_time = jsonObjPickup.getString("scheduled_time")
                                    pickupPoint.order = jsonObjPickup.getString("order")
                                    pickupPoint.pickup_point = jsonObjPickup.getString("pickup_point")
                                    bean.pickuppoints?.add(pickupPoint)
                                }
                                pickupRoutes.add(bean)
                            }
                            // Drop routes are parsed only for "1". For any other value dropArray
                            // stays empty, and the route popup then gives its second spinner the
                            // pickup list instead.
                            if (is_two_way.equals("1") && is_two_way != null) {
                                val resJsonDropArray = resJson.getJSONArray("drop_routes")
                                for (i in 0 until resJsonDropArray.length()) {
                                    val bean = ResponseArrayList()
                                    val jsonObject = resJsonDropArray.getJSONObject(i)
                                    bean.routeId = jsonObject.getString("route_id")
                                    bean.routeName = jsonObject.getString("route_name")
                                    bean.startPoint = jsonObject.getString("startpoint")
                                    bean.endPoint = jsonObject.getString("endpoint")
                                    bean.via = jsonObject.getString("via")
                                    bean.scheduledTime = jsonObject.getString("scheduled_time")
                                    val jsonArrayPickup = jsonObject.getJSONArray("pickuppoints")
                                    for (ij in 0 until jsonArrayPickup.length()) {
                                        val jsonObjPickup = jsonArrayPickup.getJSONObject(ij)
                                        val pickupPoint = PickupPoints()
                                        pickupPoint.scheduled_time = jsonObjPickup.getString("scheduled_time")
                                        pickupPoint.order = jsonObjPickup.getString("order")
                                        pickupPoint.pickup_point = jsonObjPickup.getString("pickup_point")
                                        bean.pickuppoints?.add(pickupPoint)
                                    }
                                    dropArray.add(bean)
                                }
                            }

                        }
                        // Unlimited packages skip the route popup. The details request uses the
                        // first route's id and passes the last route along as dataList, so
                        // "routes" must hold at least one entry. Here pickupRoutes[0] and
                        // pickupRoutes[size - 1] are the same object when there is one route.
                        if (is_two_way.equals("2")) {
                            if (is_two_way != null) {
                                packagesRequestDetails(myContext, packageId!!, pickupRoutes[0].routeId!!, "", pickupRoutes[pickupRoutes.size - 1], is_two_way)
                            }
                        } else {
                            // Packages other than "2" go to the route-picking dialog with both
                            // lists. dropArray holds entries only when is_two_way is "1".
                            showRoutePackagePopup(myContext, pickupRoutes, dropArray, packageId, is_two_way)
                        }
                    } else {
                        val custom_toast_message = Custom_Toast_Message()
                        custom_toast_message.toastMessage(myContext, jo.getString("message"))
                    }
                } else {
                    Custom_Toast_Message().toastMessage(myContext, myContext.getString(R.string.ConnectionProblem))
                }
                // Runs after every outcome of onResponse: success, a non-success status, or an
                // HTTP error.
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                // onFailure covers network and conversion errors and hands the error text to
                // BaseActivity.onFailureFunction.
                BaseActivity.onFailureFunction(myContext, t.toString())
            }
        })
    }


    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Looks up each row view once per holder, so binding does not search the row again. Each as
     * cast throws if the layout lacks that id.
     */
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val layoutLL: LinearLayout = itemView.findViewById(R.id.layoutLL) as LinearLayout
        val packageName: TextView = itemView.findViewById(R.id.packageName) as TextView
        val packagepick: TextView = itemView.findViewById(R.id.packagepick) as TextView
        val packageAmount: TextView = itemView.findViewById(R.id.packageAmount) as TextView
        val packageImage: ImageView = itemView.findViewById(R.id.pckgImage) as ImageView
        val packageExpires: TextView = itemView.findViewById(R.id.packageExpires) as TextView
        val packageTotalRides: TextView = itemView.findViewById(R.id.packageTotalRides) as TextView
        val packageValidity: TextView = itemView.findViewById(R.id.packageValidity) as TextView
    }

    /**
     * Swaps the content of frame_container for whatever BaseActivity.fragment holds. myContext
     * must be a FragmentActivity or the cast throws ClassCastException, and BaseActivity.fragment
     * must be set first or the !! throws, which insufficientBalancePopup takes care of.
     */
    fun fragmentCalling() {
        val fragmentTransaction = (myContext as FragmentActivity).supportFragmentManager.openTransaction()
        fragmentTransaction.replace(R.id.frame_container, BaseActivity.fragment!!)
        fragmentTransaction.commit()
    }

    /**
     * Builds a non-cancelable dialog with two spinners. spinner_route always lists the pickup
     * routes. spinner_route_from lists the drop routes for "1"; otherwise it is hidden but still
     * holds the pickup list. The Next button reads both spinners' selected positions to choose the
     * route ids for packagesRequestDetails.
     */
    private fun showRoutePackagePopup(context: Context, pickupRoutes: List<ResponseArrayList>, dropRoutes: List<ResponseArrayList>, package_id: String?, is_two_way: String?) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_package_route)
        dialog.setCancelable(false)

        val txt_rt_from = dialog.findViewById<View>(R.id.txt_route_from) as TextView
        var spinner = dialog.findViewById<View>(R.id.spinner_route_from) as Spinner

        // For two-way packages both spinners and the "from" label are shown, so the user picks one
        // pickup route and one drop route.
        if (is_two_way.equals("1")) {
            spinner.visibility = View.VISIBLE
            txt_rt_from.visibility = View.VISIBLE

            val adapter = PackagesRouteAdapter(context, pickupRoutes)
            val adapter2 = PackagesRouteAdapter(context, dropRoutes)
            spinner = dialog.findViewById<View>(R.id.spinner_route) as Spinner
            spinner.adapter = adapter
            spinner = dialog.findViewById<View>(R.id.spinner_route_from) as Spinner
            spinner.adapter = adapter2

        } else {
            // The second spinner is hidden but gets the same pickup adapter, so in the Next
            // handler its selectedItemPosition indexes pickupRoutes and does not go past its end.
            spinner.visibility = View.GONE
            txt_rt_from.visibility = View.GONE
            val adapter = PackagesRouteAdapter(context, pickupRoutes)
            spinner = dialog.findViewById<View>(R.id.spinner_route) as Spinner
            val simpleAdapter = adapter
            spinner.adapter = simpleAdapter
            spinner = dialog.findViewById<View>(R.id.spinner_route_from) as Spinner
            spinner.adapter = simpleAdapter
        }

        var tempText: TextView? = dialog.findViewById<View>(R.id.txt_desc) as TextView
        tempText!!.text = ""

        // Fills txt_desc from the selected pickup route. Example: startPoint "A", endPoint "B" and
        // via "C" give "A - B", a blank line, then " VIA: C". A Spinner reports its first
        // selection after layout, so the first route's text appears without a tap.
        val routeSpinner = dialog.findViewById<View>(R.id.spinner_route) as Spinner?
        routeSpinner?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
                var descText = dialog.findViewById<View>(R.id.txt_desc) as TextView
                descText?.visibility = View.GONE
            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                var descText = dialog.findViewById<View>(R.id.txt_desc) as TextView
                descText.text = (pickupRoutes[position].startPoint
                        + " - " + pickupRoutes[position].endPoint
                        + " \n\n VIA: " + pickupRoutes[position].via)
                descText.visibility = View.VISIBLE
            }

        }

        // For "1" the handler sends the selected pickup route id, the selected drop route id and
        // the selected drop route object. Otherwise it sends an empty drop id and the pickup route
        // picked in the hidden spinner, which mirrors spinner_route. With an empty list,
        // selectedItemPosition is -1 and the indexing throws, so each list needs at least one
        // route.
        var tempButton: Button? = dialog.findViewById<View>(R.id.nxt_btn) as Button?
        if (tempButton != null)
            tempButton!!.setOnClickListener {
                if (is_two_way.equals("1")) {
                    if (is_two_way != null) {
                        packagesRequestDetails(context, package_id!!, pickupRoutes[(dialog
                                .findViewById<View>(R.id.spinner_route) as Spinner)
                                .selectedItemPosition].routeId!!, dropRoutes[(dialog.findViewById<View>(R.id.spinner_route_from) as Spinner).selectedItemPosition].routeId!!,
                                dropRoutes[(dialog.findViewById<View>(R.id.spinner_route_from) as Spinner).selectedItemPosition], is_two_way)
                    }

                } else {
                    if (is_two_way != null) {
                        packagesRequestDetails(context, package_id!!, pickupRoutes[(dialog
                                .findViewById<View>(R.id.spinner_route) as Spinner)
                                .selectedItemPosition].routeId!!, "",
                                pickupRoutes[(dialog.findViewById<View>(R.id.spinner_route_from) as Spinner).selectedItemPosition], is_two_way)
                    }

                }
                dialog.dismiss()
            }
        // Closing cancels the dialog without any request; the routes are fetched again on the next
        // tap.
        val closeImage = dialog.findViewById<View>(R.id.img_close_route) as ImageView?
        if (closeImage != null)
            closeImage.setOnClickListener { dialog.cancel() }
        // After show, the window is widened to the full screen width with its height wrapping the
        // content. Any exception from show or setLayout is swallowed, and the popup then simply
        // does not appear.
        try {
            dialog.show()
            val window = dialog.window
            if (window != null) {
                window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        } catch (e: Exception) {
        }

    }

    /**
     * Requests the package details for the date from BaseActivity.getCurrentDatePackage, together
     * with the package id, the token and the pickup route id. droute_id and dataList are not sent.
     * They are only carried through to the purchase dialog and its Buy button.
     */
    private fun packagesRequestDetails(myContext: Context, packageId: String, routeId: String, droute_id: String, dataList: ResponseArrayList, is_two_way: String) {
        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
        val call = ServiceBaseAPI.getURL().getPackagedetails(BaseActivity.getCurrentDatePackage(), packageId, MainActivity.KEY_TOKEN,routeId)
        Log.d("RouteRequestURL ::", " " + call.request().url())
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {

                if (response.isSuccessful) {
                    Log.d("routeRequest_res:", " " + Gson().toJson(response.body()))
                    val jo = JSONObject(Gson().toJson(response.body()))
                    if (jo.getString("status") == "success") {
                        // The whole data object is passed on. The detail popup reads its
                        // "packages" object, its "routes" array and its "route-scheduled_time"
                        // string.
                        val resJson = jo.getJSONObject("data")
                        Log.e("CA", "CA" + resJson)
                        showRoutePackagePopupDetail(myContext, resJson, packageId, routeId, droute_id, dataList, is_two_way)
                    } else {
                        val custom_toast_message = Custom_Toast_Message()
                        custom_toast_message.toastMessage(myContext, jo.getString("message"))
                    }

                } else {
                    Custom_Toast_Message().toastMessage(myContext, myContext.getString(R.string.ConnectionProblem))
                }
                ProgressDialogFactory.hideProgressDialog()
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                BaseActivity.onFailureFunction(myContext, t.toString())
            }
        })
    }

    /**
     * Builds the non-cancelable purchase dialog. The pickup name and via text come from the first
     * entry of the response's routes array, so that array must not be empty. The drop route text
     * comes from dataList instead. The Buy button reads the wallet balance back from
     * txt_package_wallet and chooses the next dialog from it.
     */
    private fun showRoutePackagePopupDetail(context: Context, jsonObjectData: JSONObject, package_id: String, routeId: String, droute_id: String, dataList: ResponseArrayList, is_two_way: String) {
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_package_buy)
        dialog.setCancelable(false)
        val jsonObject = jsonObjectData.getJSONObject("packages")
        val resJsonArraayRoutes = jsonObjectData.getJSONArray("routes")
        val firstRoute = resJsonArraayRoutes.getJSONObject(0)
        val pickupRouteText = dialog.findViewById<View>(R.id.txt_package_buy_from) as TextView
        pickupRouteText.setText(firstRoute.getString("route_name"))
        val pickupViaText = dialog.findViewById<View>(R.id.txt_package_buy_via) as TextView
        pickupViaText.setText("VIA  " + firstRoute.getString("via"))
        val scheduledTimeText = dialog.findViewById<View>(R.id.txt_package_buy_to) as TextView
        scheduledTimeText.setText(jsonObjectData.getString("route-scheduled_time"))



        // The first test uses the server's is_two_way from "packages", and the second uses the
        // is_two_way parameter. "1" shows the drop section, "2" hides every route row and retitles
        // the pickup heading, and any other value hides only the drop section.
        if (jsonObject.getString("is_two_way").equals("1")) {
            val dropRouteText = dialog.findViewById<View>(R.id.txt_package_buy_to_from) as TextView
            dropRouteText.setText(dataList.routeName)
            val dropViaText = dialog.findViewById<View>(R.id.txt_package_buy_to_via) as TextView
            dropViaText.setText("VIA  " + dataList.via)

            val dropTitle = dialog.findViewById<View>(R.id.txt_package_buy_to_) as TextView
            dropTitle.visibility = View.VISIBLE
            dropRouteText.visibility = View.VISIBLE
            dropViaText.visibility = View.VISIBLE
        }else if(is_two_way.equals("2")){
            val pickupTitle = dialog.findViewById<View>(R.id.txt_pic) as TextView
            pickupTitle.text = "Unlimited Routes"
            pickupRouteText.visibility = View.GONE
            pickupViaText.visibility = View.GONE
            val dropTitle = dialog.findViewById<View>(R.id.txt_package_buy_to_) as TextView
            dropTitle.visibility = View.GONE
            val dropRouteText = dialog.findViewById<View>(R.id.txt_package_buy_to_from) as TextView
            dropRouteText.visibility = View.GONE
            val dropViaText = dialog.findViewById<View>(R.id.txt_package_buy_to_via) as TextView
            dropViaText.visibility = View.GONE
        } else {

            val dropTitle = dialog.findViewById<View>(R.id.txt_package_buy_to_) as TextView
            dropTitle.visibility = View.GONE
            val dropRouteText = dialog.findViewById<View>(R.id.txt_package_buy_to_from) as TextView
            dropRouteText.visibility = View.GONE
            val dropViaText = dialog.findViewById<View>(R.id.txt_package_buy_to_via) as TextView
            dropViaText.visibility = View.GONE
        }

        val titleText = dialog.findViewById<View>(R.id.txt_package_buy_title) as TextView
        titleText.text = jsonObject.getString("package_title")
        val effectiveText = dialog.findViewById<View>(R.id.txt_package_buy_effective) as TextView
        effectiveText.text = "Effective from: " + jsonObject.getString("visibility_start")
        val expiryText = dialog.findViewById<View>(R.id.txt_package_buy_expiry) as TextView
        expiryText.text = "Expiry date: " + jsonObject.getString("visibility_end")
        val validityText = dialog.findViewById<View>(R.id.txt_package_buy_validity) as TextView
        validityText.text = "Validity: " + jsonObject.getString("validity_period")
        val ridesText = dialog.findViewById<View>(R.id.txt_package_buy_noofride) as TextView
        ridesText.text = "No of rides: " + jsonObject.getString("no_of_rides")
        val costText = dialog.findViewById<View>(R.id.txt_package_buy_cost) as TextView
        // Cost uses the Rupee resource, while the list rows use rs_symbol.
        costText.text = "Cost: ${myContext.getString(R.string.Rupee)}" + jsonObject.getString("amount")
        val walletText = dialog.findViewById<View>(R.id.txt_package_wallet) as TextView
        // The balance shows as Rupee plus " 0.0" until WalletFragment.wallet, which is given this
        // view, sets its text. The Buy handler reads the balance back from this same text.
        walletText.text = context.resources.getString(R.string.Rupee) + " 0.0"
        WalletFragment.wallet(context, walletText)

        var tempButton: Button? = dialog.findViewById<View>(R.id.buy_btn) as Button?
        if (tempButton != null)
            // Strips the Rupee sign and any "Wallet Balance: " prefix from the balance text, then
            // compares it with the amount as floats. Example: amount "199" against balance "250.0"
            // gives 199 <= 250, so confirmBooking opens; a balance of "150.0" opens
            // insufficientBalancePopup. An equal balance counts as enough. Text that still isn't a
            // number makes toFloat throw NumberFormatException.
            tempButton!!.setOnClickListener {
                dialog.dismiss()
                val packageAmount = jsonObject.getString("amount")
                var txt_wallet = dialog.findViewById<View>(R.id.txt_package_wallet) as TextView
                var walletbalance = txt_wallet.text.toString().trim()
                var rs = context.resources.getString(R.string.Rupee)
                walletbalance = walletbalance.replace(rs, "").replace("Wallet Balance: ", "")
                if (packageAmount.toFloat() <= walletbalance.toFloat()) {
                    // Unlimited packages send empty route ids, because no route was picked for
                    // them.
                    if (is_two_way.equals("2")) {
                        confirmBooking(myContext, package_id, packageAmount, walletbalance, "", "")
                    } else {
                        confirmBooking(myContext, package_id, packageAmount, walletbalance, routeId, droute_id)
                    }
                } else {
                    // The balance string read from the screen goes to the low-balance dialog,
                    // which shows it in its wallet option.
                    insufficientBalancePopup(context, package_id, packageAmount, walletbalance, routeId, droute_id)
                }
            }
        val closeImage = dialog.findViewById<View>(R.id.img_close_route) as ImageView?
        if (closeImage != null)
            // Both the close image and the cancel button cancel the dialog without buying.
            closeImage.setOnClickListener { dialog.cancel() }
        val cancelButton = dialog.findViewById<View>(R.id.cancel_btn) as Button?
        if (cancelButton != null)
            cancelButton.setOnClickListener { dialog.cancel() }
        try {
            dialog.show()
        } catch (e: Exception) {
        }

    }

    /**
     * Shows the payment-type dialog for a buyer whose balance covers the amount. Every view is
     * looked up with a null check, so a layout may leave any of them out. The submit handler,
     * however, looks up R.id.Wallet without the check, so a layout that has pop_submit must also
     * have Wallet.
     */
    private fun confirmBooking(context: Context, package_id: String, packageAmount: String, walletAmount: String, routeId: String, droute_id: String) {
        val rd: RadioButton
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_payment_types)
        dialog.setCancelable(false)

        if(dialog.findViewById<View>(R.id.pop_title) != null){
            (dialog.findViewById<View>(R.id.pop_title) as TextView).setText("Confirm package")
        }

        if(dialog.findViewById<View>(R.id.message) != null){
            (dialog.findViewById<View>(R.id.message) as TextView).setText("Are you sure to accept this package?")
        }

        // Labels the wallet option with the balance string, e.g. Rupee plus "250.0" in brackets.
        if(dialog.findViewById<View>(R.id.Wallet) != null){
            rd = dialog.findViewById<View>(R.id.Wallet) as RadioButton
            rd!!.setText("Wallet (" + context.resources.getString(R.string.Rupee) + walletAmount + ")")
        }

        if(dialog.findViewById<View>(R.id.pop_submit) != null){
            val pop_submit = dialog.findViewById<View>(R.id.pop_submit) as Button
            // With the wallet option checked, the purchase goes straight to
            // PackagesFragment3.buyPackage with an empty fourth argument. Any other choice pays
            // the amount online through WalletFragment.launchPayUMoneyFlow. The dialog closes
            // either way.
            pop_submit.setOnClickListener {
                val walletRadio = dialog.findViewById<View>(R.id.Wallet) as RadioButton
                if (walletRadio.isChecked)  {
                    PackagesFragment3.buyPackage(context, package_id, packageAmount, "", MainActivity.KEY_TOKEN, routeId,droute_id)
                    dialog.cancel()
                } else {
                    // launchPayUMoneyFlow takes only the context and the amount, so the package
                    // id, amount and routes go into PackagesFragment3's shared fields first.
                    PackagesFragment3.packageAmount = packageAmount
                    PackagesFragment3.packageID = package_id
                    PackagesFragment3.routeId = routeId
                    PackagesFragment3.droute_idSend = droute_id
                    WalletFragment.launchPayUMoneyFlow(context, packageAmount.toDouble())
                }
                dialog.cancel()
            }
        }

        if(dialog.findViewById<View>(R.id.pop_cancel) != null){
            val cancel = dialog.findViewById<View>(R.id.pop_cancel) as Button
            cancel.setOnClickListener { dialog.cancel() }
        }

        try {
            dialog.show()
        } catch (e: Exception) {
        }

    }

    /**
     * Shown when the package costs more than the balance. It uses the same payment-type layout
     * with the low_balance message. Choosing the wallet option opens a new WalletFragment in
     * frame_container instead of buying. Any other choice pays the package amount online, the same
     * way as in confirmBooking.
     */
    private fun insufficientBalancePopup(context: Context, package_id: String, packageAmount: String, walletAmount: String, routeId: String, droute_id: String) {
        val rd: RadioButton
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.popup_payment_types)
        dialog.setCancelable(false)

        if(dialog.findViewById<View>(R.id.message) != null){
            (dialog.findViewById<View>(R.id.message) as TextView).text = context.getString(R.string.low_balance)
        }

        if(dialog.findViewById<View>(R.id.Wallet) != null){
            rd = dialog.findViewById<View>(R.id.Wallet) as RadioButton
            rd!!.setText("Wallet (" + context.resources.getString(R.string.Rupee) + walletAmount + ")")
        }

        if(dialog.findViewById<View>(R.id.pop_submit) != null){
            val pop_submit = dialog.findViewById<View>(R.id.pop_submit) as Button
            // The wallet branch sets clickAction to "1" before BaseActivity.fragment is replaced,
            // because fragmentCalling reads that field. Calling fragmentCalling before the
            // assignment would show the older fragment or throw on null.
            pop_submit.setOnClickListener {
                val walletRadio = dialog.findViewById<View>(R.id.Wallet) as RadioButton
                if (walletRadio.isChecked) {
                    clickAction = "1"
                    BaseActivity.fragment = WalletFragment()
                    fragmentCalling()
                } else {
                    // Same shared fields as in confirmBooking, filled before the payment flow
                    // starts, because launchPayUMoneyFlow receives only the context and the
                    // amount.
                    PackagesFragment3.packageAmount = packageAmount
                    PackagesFragment3.packageID = package_id
                    PackagesFragment3.routeId = routeId
                    PackagesFragment3.droute_idSend = droute_id
                    WalletFragment.launchPayUMoneyFlow(context, java.lang.Double.parseDouble(packageAmount))
                }
                dialog.cancel()
            }
        }

        if(dialog.findViewById<View>(R.id.pop_cancel) != null){
            val cancel = dialog.findViewById<View>(R.id.pop_cancel) as Button
            cancel.setOnClickListener { dialog.cancel() }
        }

        try {
            dialog.show()
        } catch (e: Exception) {
        }

    }

    /**
     * clickAction lives in the companion, so one value is shared by every adapter instance. It
     * starts at "0", and in this adapter it is only ever set to "1", in insufficientBalancePopup.
     */
    companion object {
        var clickAction = "0"
    }
}
