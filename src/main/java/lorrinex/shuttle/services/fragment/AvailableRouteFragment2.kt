/*
 * Fetches shuttle routes for a chosen date and shows them in a list that can be narrowed by a
 * morning, evening or all tab and by free text matched against each route's via text and pickup
 * point names. onCreateView wires the tabs, date picker, pull-to-refresh, search field and Back
 * key, then calls routeRequest for the stored searchDate. routeRequest parses the reply into
 * availableListData, the full set, and calls listDisplay. listDisplay rebuilds
 * tempAvailableListData, the shown subset, through onQueryTextChange when the search field holds
 * text and through setDefaultData otherwise. Both filters read timeDataFilterClicked, so it must
 * hold the wanted tab before either runs.
 */
package lorrinex.shuttle.services.fragment

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import java.util.Calendar
import kotlinx.android.synthetic.main.fragment_available.view.*
import lorrinex.shuttle.services.BaseActivity.Companion.fragmentCalling
import lorrinex.shuttle.services.BaseActivity.Companion.onFailureFunction
import lorrinex.shuttle.services.BaseActivity.Companion.pickDateSet
import lorrinex.shuttle.services.BaseActivity
import lorrinex.shuttle.services.MainActivity.Companion.KEY_TOKEN
import lorrinex.shuttle.services.MainActivity.Companion.headerTitle_
import lorrinex.shuttle.services.MainActivity.Companion.nav_view_
import lorrinex.shuttle.services.MainActivity.Companion.requestRouteTitle
import lorrinex.shuttle.services.MainActivity.Companion.requestRouteUrl
import lorrinex.shuttle.services.R
import lorrinex.shuttle.services.adapter.AvailableRouteAdapter
import lorrinex.shuttle.services.pojo.PickupPoints
import lorrinex.shuttle.services.pojo.ResponseArrayList
import lorrinex.shuttle.services.services.Custom_Toast_Message
import lorrinex.shuttle.services.services.ProgressDialogFactory.hideProgressDialog
import lorrinex.shuttle.services.services.ProgressDialogFactory.showPleaseWaitProgressDialog
import lorrinex.shuttle.services.services.ServiceBaseAPI.getURL
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The fragment is its own date-set callback for the picker it creates and its own query listener
 * for the search field, so onDateSet and the onQueryText methods are called by those widgets, not
 * by this class.
 */
class AvailableRouteFragment2 : Fragment(), DatePickerDialog.OnDateSetListener, SearchView.OnQueryTextListener {

    var rootView: View? = null
    lateinit var Rv: RecyclerView
    var adapter: AvailableRouteAdapter? = null
    /**
     * Full route list from the last successful reply. Only onResponse clears and refills it;
     * search and tab filtering read it but never change it.
     */
    var availableListData = mutableListOf<ResponseArrayList>()
    /**
     * The list handed to the adapter. setDefaultData and onQueryTextChange clear and rebuild it in
     * place from availableListData, and onResponse fills it with every route before listDisplay
     * narrows it.
     */
    var tempAvailableListData = mutableListOf<ResponseArrayList>()

    var txt_morn: TextView? = null
    var txt_even: TextView? = null
    var txt_all: TextView? = null
    var ll_morn: LinearLayout? = null

    var timeDataFilterClicked: Int = 0                      // [0-morning, 1-evening, 2-all]
    lateinit var calendar: Calendar
    lateinit var datePickerDialog: DatePickerDialog

    companion object {
        /**
         * Kept in the companion object, so a fresh instance of this fragment labels the date field
         * and makes its first request with the last picked date.
         */
        var searchDate: String = ""
    }

    /**
     * The picker reports months counted from zero, so one is added before formatting; a pick in
     * December arrives as monthOfYear 11 and is passed on as 12. The new date is stored, shown and
     * fetched at once, and the reply reapplies the current tab and search.
     */
    override fun onDateSet(view: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        searchDate = pickDateSet(year, monthOfYear + 1, dayOfMonth)
        rootView!!.selectDate.text = pickDateSet(year, monthOfYear + 1, dayOfMonth)
        routeRequest(activity!!, searchDate, KEY_TOKEN)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_available, container, false)

        // Writes to header and drawer views held in MainActivity's companion and ticks drawer item
        // index 1, so MainActivity must have set those fields before this view is built.
        headerTitle_.setText(R.string.nav_item1)
        val menuItemNav = nav_view_.menu.getItem(1)
        menuItemNav.isChecked = true

        Rv = rootView!!.findViewById<View>(R.id.RecyclerList) as RecyclerView
        txt_morn = rootView!!.findViewById<View>(R.id.txt_morn) as TextView
        txt_even = rootView!!.findViewById<View>(R.id.txt_even) as TextView
        txt_all = rootView!!.findViewById<View>(R.id.txt_all) as TextView
        ll_morn = rootView!!.findViewById<View>(R.id.ll_morn) as LinearLayout

        // Each tab sets timeDataFilterClicked before calling listDisplay, so the rebuilt list uses
        // the new tab and still honours any search text. Only the chosen tab then gets its border
        // drawable and white text; resource 0 clears the other two backgrounds.
        txt_morn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                timeDataFilterClicked = 0
                listDisplay(0)
                txt_morn?.setBackgroundResource(R.drawable.morning_txt_border)
                txt_even?.setBackgroundResource(0)
                txt_all?.setBackgroundResource(0)

                txt_morn?.setTextColor(resources.getColor(R.color.white))
                txt_even?.setTextColor(resources.getColor(R.color.payumoney_black))
                txt_all?.setTextColor(resources.getColor(R.color.payumoney_black))
            }
        })

        txt_even?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                timeDataFilterClicked = 1
                listDisplay(1)
                txt_even?.setBackgroundResource(R.drawable.evening_txt_border)
                txt_morn?.setBackgroundResource(0)
                txt_all?.setBackgroundResource(0)

                txt_even?.setTextColor(resources.getColor(R.color.white))
                txt_morn?.setTextColor(resources.getColor(R.color.payumoney_black))
                txt_all?.setTextColor(resources.getColor(R.color.payumoney_black))
            }
        })

        txt_all?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                timeDataFilterClicked = 2
                listDisplay(2)
                txt_all?.setBackgroundResource(R.drawable.all_txt_border)
                txt_even?.setBackgroundResource(0)
                txt_morn?.setBackgroundResource(0)

                txt_all?.setTextColor(resources.getColor(R.color.white))
                txt_even?.setTextColor(resources.getColor(R.color.payumoney_black))
                txt_morn?.setTextColor(resources.getColor(R.color.payumoney_black))
            }
        })

        BookingFragment.clickAction = "0"
        // The root view takes focus so the key listener below gets the Back key; while another
        // view, such as the search field, holds focus, that listener is not called.
        rootView!!.isFocusableInTouchMode = true
        rootView!!.requestFocus()

        // This fires on ACTION_DOWN of Back while rootView has focus and replaces this screen
        // with Home1. Returning false leaves the event unconsumed.
        rootView!!.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                BaseActivity.fragment = Home1()
                fragmentCalling(activity!!, fragmentManager!!)
            }
            false
        }

        rootView!!.selectDate.text = searchDate

        rootView!!.selectDate?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The picker opens on the current day, and minDate is set to that same day; adding
                // zero days leaves the calendar unchanged, so earlier days can't be chosen.
                calendar = Calendar.getInstance()
                val year = calendar.get(Calendar.YEAR)
                val month = calendar.get(Calendar.MONTH)
                val day = calendar.get(Calendar.DAY_OF_MONTH)
                datePickerDialog = DatePickerDialog.newInstance(this@AvailableRouteFragment2,
                        year, month, day)
                datePickerDialog.version = DatePickerDialog.Version.VERSION_1
                datePickerDialog.isThemeDark = false;
                datePickerDialog.showYearPickerFirst(false)
                datePickerDialog.show(requireFragmentManager(), "DatePickerDialog");

                calendar.add(Calendar.DAY_OF_MONTH, 0)
                datePickerDialog.minDate = calendar
            }
        })

        rootView!!.swipeContainer.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // The refresh spinner is stopped at once rather than when the reply arrives; the
                // progress dialog shown by routeRequest covers the wait instead.
                routeRequest(activity!!, searchDate, KEY_TOKEN)
                rootView!!.swipeContainer.isRefreshing = false
            }
        })

        // Every time the view is built, the routes for searchDate are fetched again.
        routeRequest(activity!!, searchDate, KEY_TOKEN)

        rootView!!.routeRequest.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The web view fragment reads its page and title from these companion fields, so
                // they are set before the fragment is created and shown.
                WebviewFragment.loadUrl = requestRouteUrl
                WebviewFragment.title = requestRouteTitle
                BaseActivity.fragment = WebviewFragment()
                fragmentCalling(activity!!, fragmentManager!!)
            }
        })

        setupSearchView(rootView!!.findViewById<View>(R.id.search__) as SearchView)
        return rootView
    }

    /**
     * The field stays expanded and has no submit button, so filtering happens only through
     * onQueryTextChange as the user types.
     */
    private fun setupSearchView(mSearchView: SearchView) {
        mSearchView.setIconifiedByDefault(false)
        mSearchView.setOnQueryTextListener(this)
        mSearchView.isSubmitButtonEnabled = false
        mSearchView.queryHint = "Search by pickup point or drop point"
    }

    /**
     * Returning false leaves submit to the SearchView's default handling; the list was already
     * filtered on each change.
     */
    override fun onQueryTextSubmit(query: String): Boolean {
        Log.d("onQueryTextSubm:", query)
        return false
    }

    /**
     * Works in two passes. The first collects the index of each route whose via text or any pickup
     * point name contains the query, ignoring case. The second keeps the matches that fit the
     * current tab, using the hour before the first colon of scheduledTime. For example, typing
     * "gate" matches a route via "North Gate"; at "09:30" its hour is 9, so it stays in morning
     * and all but not evening.
     */
    override fun onQueryTextChange(newText: String): Boolean {
        Log.d("onQueryTextChange: ", newText)
        val findAvailableRouteIndexes = mutableListOf<Int>()
        if (newText.isNotEmpty()) {
            val length = availableListData.size
            for (i in 0 until length) {

                // Both sides are uppercased, so the match ignores case; continue moves on after a
                // via match, so a route's pickup points are not checked and its index is added
                // once.
                if (availableListData[i].via.toString().uppercase().contains(newText.uppercase())) {
                    findAvailableRouteIndexes.add(i)
                    continue
                }

                // The loop breaks at the first matching point, so a route with several matching
                // points is still added only once.
                for (points in availableListData[i].pickuppoints) {
                    if (points.pickup_point!!.uppercase().contains(newText.uppercase())) {
                        findAvailableRouteIndexes.add(i)
                        break
                    }
                }
            }

            tempAvailableListData.clear()

            if (findAvailableRouteIndexes.size > 0) {
                for (i in 0 until findAvailableRouteIndexes.size) {
                    val availableRoute = availableListData[findAvailableRouteIndexes[i]]
                    val availableScheduledTime = availableRoute.scheduledTime
                    // Routes whose scheduledTime is null or empty are left out under every tab,
                    // the all tab included.
                    if (availableScheduledTime != null && availableScheduledTime.isNotEmpty()) {
                        // The hour is the text before the first colon: "18:05" gives 18, which
                        // lands in evening. Hour 12 counts as morning.
                        val time = availableScheduledTime.split(":")[0].toInt()
                        when (timeDataFilterClicked) {
                            0 -> {
                                // morning data  time <= 12
                                if (time <= 12)
                                    tempAvailableListData.add(availableRoute)
                            }
                            1 -> {
                                // evening data time > 12
                                if (time > 12)
                                    tempAvailableListData.add(availableRoute)
                            }
                            2 -> {
                                // all data
                                tempAvailableListData.add(availableRoute)
                            }
                        }
                    }
                }
            }

            Log.e("CA", "CA$findAvailableRouteIndexes")
        } else {

            // Clearing the search sets the filter back to morning and rebuilds from the full list.
            timeDataFilterClicked = 0
            setDefaultData(timeDataFilterClicked)
        }

        // A new adapter is built on every change, with no layout manager or visibility change
        // here; listDisplay is where those are set.
        adapter = AvailableRouteAdapter(activity!!, tempAvailableListData)
        Rv.adapter = adapter

        return true
    }

    /**
     * Rebuilds tempAvailableListData from the full list using only the tab, with the same hour
     * rules as the search's second pass. The parameter shadows the field of the same name, and the
     * returned 0 is the same in every case.
     */
    private fun setDefaultData(timeDataFilterClicked: Int): Int {
        tempAvailableListData.clear()
        for (route in availableListData) {
            val scheduledTime = route.scheduledTime
            if (scheduledTime != null && scheduledTime.isNotEmpty()) {
                val time = scheduledTime.split(":")[0].toInt()
                when (timeDataFilterClicked) {
                    0 -> {
                        // morning data  time <= 12
                        if (time <= 12)
                            tempAvailableListData.add(route)
                    }
                    1 -> {
                        // evening data time > 12
                        if (time > 12)
                            tempAvailableListData.add(route)
                    }
                    2 -> {
                        // all data
                        tempAvailableListData.add(route)
                    }
                }
            }
        }
        return 0
    }

    /**
     * Stores the tab, rebuilds the shown list, and then shows the list or hides it.
     */
    private fun listDisplay(timeDataFilterClicked: Int) {
        // A reply that comes after the rider left this screen has nothing to show the list on.
        if (activity == null) return
        this.timeDataFilterClicked = timeDataFilterClicked
        // The live search text is read back, so a new reply or a tab switch keeps the user's
        // search. When it is not empty, onQueryTextChange sets an adapter, and the block below
        // replaces it.
        val query = rootView!!.findViewById<SearchView>(R.id.search__).query.toString()
        if (query.isNotEmpty()) onQueryTextChange(query) else setDefaultData(timeDataFilterClicked)

        // With no matching routes, the RecyclerView is hidden rather than shown empty.
        if (tempAvailableListData.size > 0) {
            Rv.visibility = View.VISIBLE
            adapter = AvailableRouteAdapter(activity!!, tempAvailableListData)
            Rv.layoutManager = LinearLayoutManager(activity!!, LinearLayoutManager.VERTICAL, false)
            Rv.itemAnimator = DefaultItemAnimator()
            Rv.adapter = adapter

            // if you want to improve performance of RecyclerView
            Rv.setHasFixedSize(true)
            Rv.itemAnimator = DefaultItemAnimator()
            adapter!!.notifyDataSetChanged()
        } else {
            Rv.visibility = View.GONE
        }
    }

    /**
     * Shows a wait dialog, then requests the routes for the date with the token. Retrofit's
     * enqueue runs the call in the background and delivers the callback on the main thread, so
     * onResponse may touch views directly.
     */
    private fun routeRequest(myContext: Context, searchDate: String, token: String) {
        showPleaseWaitProgressDialog(myContext)
        val call = getURL().getRoutes(searchDate, token)
        Log.d("RouteRequestURL ::", " " + call.request().url())
        Log.d("RouteRequestsear::", " " + searchDate)

        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, responseObject: Response<JsonObject>) {
                if (responseObject.isSuccessful) {
                    // Both lists are cleared only on an HTTP success; an HTTP error or a failed
                    // call leaves the earlier routes in memory.
                    tempAvailableListData.clear()
                    availableListData.clear()
                    Log.d("routeRequest_res:", " " + Gson().toJson(responseObject.body()))
                    // The Gson body is written back to text and read again with org.json.
                    // getString and getJSONArray throw JSONException when a key is missing.
                    val root = JSONObject(Gson().toJson(responseObject.body()))
                    // When status is anything but "success", the server's message is shown,
                    // listDisplay is not called, and both lists stay empty.
                    if (root.getString("status") == "success") {
                        val jsonObject = root.getJSONObject("data")
                        if (jsonObject != null) {
                            val jsonArray = jsonObject.getJSONArray("routes")
                            val length = jsonArray.length()
                            for (i in 0 until length) {
                                val availableRoute = ResponseArrayList()
                                val routeJson = jsonArray.getJSONObject(i)
                                availableRoute.routeId = routeJson.getString("route_id")
                                availableRoute.routeName = routeJson.getString("route_name")
                                availableRoute.startPoint = routeJson.getString("startpoint")
                                availableRoute.endPoint = routeJson.getString("endpoint")
                                availableRoute.via = routeJson.getString("via")
                                availableRoute.scheduledTime = routeJson.getString("scheduled_time")

                                val pickuppointArr = routeJson.getJSONArray("pickuppoints")
                                val pickuppointArrLength = pickuppointArr.length()
                                for (j in 0 until pickuppointArrLength) {
                                    val pickupPoint = PickupPoints()
                                    pickupPoint.scheduled_time = pickuppointArr.getJSONObject(j).getString("scheduled_time")
                                    pickupPoint.order = pickuppointArr.getJSONObject(j).getString("order")
                                    pickupPoint.pickup_point = pickuppointArr.getJSONObject(j).getString("pickup_point")
                                    // Because of the safe call, a route whose pickuppoints list is
                                    // null keeps no points, and the search can only match its via
                                    // text.
                                    availableRoute.pickuppoints?.add(pickupPoint)
                                }
                                availableListData.add(availableRoute)
                                // Every route goes into the shown list first; listDisplay then
                                // narrows it by tab and search.
                                tempAvailableListData.add(availableRoute)
                            }
                        }
                        listDisplay(timeDataFilterClicked)
                    } else {
                        Custom_Toast_Message().toastMessage(myContext, root.getString("message"))
                    }
                } else {
                    Custom_Toast_Message().toastMessage(myContext, myContext.getString(R.string.ConnectionProblem))
                }
                // The dialog is hidden at the end of each onResponse branch; onFailure passes only
                // the error text to onFailureFunction.
                hideProgressDialog()
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                onFailureFunction(myContext, t.toString())
            }
        })
    }
}
