/*
 * Shows a shuttle rider's trip on a Google Map: stop markers with a Directions route line, the bus
 * position polled from the server, the rider's own position, and buttons for refresh, SOS and QR
 * boarding. onCreateView wires the buttons and location listeners and asks for the map. onMapReady
 * and onStart call liveTrack, and onStart repeats it every 10 seconds on a Timer until onStop
 * cancels it. onStart also loads the booking's stops through pickUpPoints, which fills the
 * pickUpPoints list and calls drawLine; drawLine adds the stop markers and starts ReadTask, whose
 * downloaded JSON ParserTask turns into a polyline. Booking, ride and QR status come from the
 * companion object, and the drawing code needs mMap, which only onMapReady sets.
 */
package lorrinex.shuttle.services.fragment

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.beust.klaxon.JsonArray
import com.beust.klaxon.JsonObject as KlaxonJsonObject
import com.beust.klaxon.Parser
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.zxing.integration.android.IntentIntegrator
import java.io.IOException
import java.net.URL
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlinx.android.synthetic.main.maps.view.*
import lorrinex.shuttle.services.BaseActivity
import lorrinex.shuttle.services.HttpConnection
import lorrinex.shuttle.services.MainActivity
import lorrinex.shuttle.services.PathJSONParser
import lorrinex.shuttle.services.R
import lorrinex.shuttle.services.pojo.ResponseArrayList
import lorrinex.shuttle.services.services.Custom_Toast_Message
import lorrinex.shuttle.services.services.ProgressDialogFactory
import lorrinex.shuttle.services.services.ServiceBaseAPI
import org.jetbrains.anko.async
import org.jetbrains.anko.uiThread
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Serves as its own map-ready callback and as the LocationListener that onCreateView registers
 * with both the GPS and network providers.
 */
class MapTrackingFragment : Fragment(), OnMapReadyCallback, LocationListener {
    private lateinit var mMap: GoogleMap
    /**
     * Bus marker from the latest liveTrack response; it is removed and re-added on each poll, so
     * one bus marker stays on the map.
     */
    internal var driverLastLocation: Marker? = null
    /**
     * Latest fix from either provider, written by onLocationChanged; the rider marker in liveTrack
     * uses LocationTrack's coordinates instead.
     */
    internal var currentLocation: Location? = null
    private var marker2: Marker?=null
    /**
     * Created in onStart and cancelled in onStop; being lateinit, it must not be read before
     * onStart runs.
     */
    lateinit var pollTimer: Timer
    var rootView: View? = null
    private var mMapFragment: SupportMapFragment? = null
    /**
     * Stops in server order; getMapsApiDirectionsUrl takes the first as origin and the last as
     * destination, so the order matters.
     */
    private var pickUpPoints: MutableList<ResponseArrayList> = java.util.ArrayList()
    /**
     * True while rotateMarker's animation runs, so a second rotation is not started over it.
     */
    var isMarkerRotating = false
    private var geocoder: Geocoder? = null
    var addresses: List<Address>? = null
    private var zoomed: Boolean = false
    var markerList = java.util.ArrayList<Marker>()

    /**
     * address, city and state hold the last result getAddress found and keep older values when a
     * lookup fails or returns nothing.
     */
    var address = ""
    var city = ""
    var street = ""
    var knownName = ""
    var state = ""
    /**
     * Rider's own marker, replaced on every successful liveTrack.
     */
    private var mCurrLocationMarker: Marker? = null
    /**
     * Created in onCreateView after the scan listener is set; the listener only runs on a click
     * after onCreateView returns, so the value is set by then.
     */
    var qrScan: IntentIntegrator? = null


    /**
     * Values shared by all instances and only read in this class, for the API calls, the route
     * label and the scan button.
     */
    companion object {
        var bookingId: String = ""
        var rideId: String = ""
        var statusQr: String = ""
        var routeID: String = ""
        var routeName: String = ""
        var vehicleNumber: String = ""
    }

    /**
     * Builds the view, checks nav item 4, sets the header title, wires the buttons and requests
     * the map asynchronously. Location updates and LocationTrack are started only here, and only
     * when permission is already held; otherwise just the permission request is made.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.maps, container, false)
        val nav_Menu = MainActivity.nav_view_.menu
        val item = nav_Menu.getItem(4)
        item.isChecked = true
        MainActivity.headerTitle_.setText(R.string.nav_item3)
        // Focus is needed so the key listener below receives the back key.
        rootView!!.isFocusableInTouchMode = true
        rootView!!.requestFocus()
        // Back (ACTION_DOWN) leaves for BookingHistoryTabs4. Returning false lets the event
        // continue to other handlers.
        rootView!!.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                    BaseActivity.fragment = BookingHistoryTabs4()
                    BaseActivity.fragmentCalling(activity!!, fragmentManager!!)
                }
                return false
            }
        })
        // The map fragment is a child of this layout; onMapReady runs once its map exists.
        mMapFragment = childFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mMapFragment!!.getMapAsync(this)

        Log.e("_______Status",statusQr)

        // Only status "3" offers scanning; onBoardRequest hides the button again after a
        // successful boarding.
        if (statusQr == "3"){
            rootView!!.scanQR.visibility = View.VISIBLE
        }else{
            rootView!!.scanQR.visibility = View.GONE
        }
        rootView!!.scanQR.setOnClickListener {
            qrScan!!.initiateScan()
        }

        rootView!!.refresh.setOnClickListener {
            liveTrack(activity!!,rideId,MainActivity.KEY_TOKEN)
        }
        rootView!!.SOS.setOnClickListener {
            sosRequest(activity!!)
        }
        val locationManagerService = context!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // With GPS off the settings screen opens, but setup continues without waiting for it.
        if (!locationManagerService.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Custom_Toast_Message().toastMessage(activity!!, "Please enable GPS")
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            startActivityForResult(intent, 0)
        }



        rootView!!.details.text = "Route Name :  "+ routeName

        qrScan = IntentIntegrator(activity)

        // Both fine and coarse must be granted. The request goes through the host activity, so the
        // answer reaches the activity's permission callback, not this fragment.
        if (!checkPermission()) {
            requestPermission()
        } else {
            // minTime 0 and minDistance 0.1 m ask for updates as often as each provider gives
            // them; both providers feed onLocationChanged.
            locationManagerService.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.1F, this)
            locationManagerService.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.1F, this)
            // Seeds latitude and longitude; the Timer task in onStart refreshes them from the same
            // LocationTrack.
            locationTrack = LocationTrack(activity!!)
            if (locationTrack!!.canGetLocation()) {

                latitude = locationTrack!!.latitude
                longitude = locationTrack!!.longitude

            } else {
                locationTrack!!.showSettingsAlert()
            }
        }

        return rootView
    }

    lateinit var location: Location
    var locationTrack: LocationTrack? = null

    var latitude: Double? = null
    var longitude: Double? = null
    /**
     * Adds a launcher-icon marker at latitude and longitude without removing earlier ones; both
     * must already be set, or the !! throws.
     */
    private fun updateMarkerIcon() {
        val marker = MarkerOptions().position(LatLng(latitude!!, longitude!!)).title("Hello Maps")
        marker.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_launcher))
        mMap.addMarker(marker)
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
    override fun onProviderEnabled(provider: String?) {}
    override fun onProviderDisabled(provider: String?) {}

    /**
     * Only stores the fix; nothing on the map is redrawn here.
     */
    override fun onLocationChanged(loc: Location) {
        currentLocation = loc
    }

    private fun requestPermission() {
        ActivityCompat.requestPermissions(activity!!, arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION), 1)
    }

    /**
     * Returns false when detached from an activity, otherwise true only when both location
     * permissions are granted.
     */
    private fun checkPermission(): Boolean {

        activity?.let {
            val access_fine_location_permission = ContextCompat.checkSelfPermission(it, android.Manifest.permission.ACCESS_FINE_LOCATION)
            val access_coarse_location_permission = ContextCompat.checkSelfPermission(it, android.Manifest.permission.ACCESS_COARSE_LOCATION)
            return access_fine_location_permission == PackageManager.PERMISSION_GRANTED && access_coarse_location_permission == PackageManager.PERMISSION_GRANTED
        }

        return false
    }

    /**
     * Handles the QR scan result. parseActivityResult gives null for results not from the scanner,
     * and those go to the default handling. A scan must be JSON with vehicle_id and vehicle_no;
     * only vehicle_id is sent, with the companion's rideId and bookingId. Text that is not such
     * JSON is shown in a toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        var js: JSONObject
        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (result != null) {
            // Null contents mean the scan was cancelled or read nothing.
            if (result.contents == null) {
                Toast.makeText(activity!!, "Result Not Found", Toast.LENGTH_LONG).show()
            } else {
                try {
                    js = JSONObject(result.contents)
                    Log.d("______QR Code",js.toString())
                    val vehicle_id = js.getString("vehicle_id")
                    val vehicle_no = js.getString("vehicle_no")
                    onBoardRequest(activity!!, rideId, vehicle_id, bookingId, MainActivity.KEY_TOKEN)
                } catch (e: JSONException) {
                    e.printStackTrace()
                    //if control comes here
                    //that means the encoded format not matches
                    //in this case you can display whatever data is available on the qrcode
                    //to a toast
                    Toast.makeText(activity!!, result.contents, Toast.LENGTH_LONG).show()
                }

            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
    /**
     * Sets mMap, which most drawing code here needs; the liveTrack call draws the markers as soon
     * as the map exists.
     */
    override fun onMapReady(googleMap: GoogleMap) {
        mMap = googleMap
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL)
        mMap.getUiSettings().setZoomControlsEnabled(false);
        mMap.getUiSettings().setCompassEnabled(true);

        liveTrack(activity!!, rideId, MainActivity.KEY_TOKEN)
    }

    /**
     * Jumps the camera to the point, then animates to zoom 12 at the same place.
     */
    private fun placeMarker(location: LatLng) {
        val latLng = LatLng(location.latitude, location.longitude)
        mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng))

        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12f))
    }

    /**
     * Rebuilds the map from pickUpPoints: clears it, builds the waypoint text, starts the route
     * download, moves to the last stop at zoom 16 and adds the stop markers. For stops (1.0,2.0)
     * and (3.0,4.0) the loop builds "|1.0,2.0|3.0,4.0", sent as
     * "waypoints=optimize:true|1.0,2.0|3.0,4.0", so origin and destination are listed as waypoints
     * too.
     */
    @SuppressLint("ObsoleteSdkInt")
    fun drawLine() {

        // Placed before the early return so the waiting dialog closes even when there is no screen
        // to draw on.
        ProgressDialogFactory.hideProgressDialog()
        // The stops came after the rider left this screen: there is nothing to draw them on.
        if (activity == null) return
        val n = pickUpPoints!!.size
        var waypoints = ""
        // Clearing also removes the bus and rider markers; liveTrack adds them again on its next
        // successful poll.
        mMap.clear()
        var latLngObj: LatLng? = null
        for (i in 0 until pickUpPoints!!.size) {

            latLngObj = LatLng(pickUpPoints!![i].lat!!.toDouble(), pickUpPoints!![i].long!!.toDouble())

                var markerOptions = MarkerOptions().position(latLngObj)

                waypoints = waypoints + "|" + pickUpPoints!![i].lat!!.toDouble() + "," + pickUpPoints!![i].long?.toDouble()


        }

        val url = getMapsApiDirectionsUrl("waypoints=optimize:true$waypoints")

        // The download runs off the UI thread; ParserTask draws the line later, after the markers
        // below are already added.
        ReadTask().execute(url)

        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngObj, 16f))
        addMarkers(mMap, pickUpPoints)
    }

    /**
     * Origin is the first stop and destination the last, followed by the given waypoint part and
     * the key resource. One stop gives the same point for both; the list must not be empty.
     */
    private fun getMapsApiDirectionsUrl(waypoints: String): String {

        val origin = "origin=" + pickUpPoints!![0].lat!!.toDouble() + "," + pickUpPoints!![0].long?.toDouble()
        val dest = "destination=" + pickUpPoints!![pickUpPoints!!.size - 1].lat!!.toDouble() + "," + pickUpPoints!![pickUpPoints!!.size - 1].long?.toDouble()
        val key = "key=" + activity!!.resources.getString(R.string.google_maps_key)
        val params = origin + "&" + dest + "&" + waypoints + "&sensor=true&mode=driving&" + key


        return "https://maps.googleapis.com/maps/api/directions/json?$params"
    }

    /**
     * Picks the pin colour by markerName: "Start" Green, "end" colorAccent, "pickup" Orange2,
     * "drop" huge_rose. The match is exact and case-sensitive, so any other name gets no marker.
     * The bitmap is built only when the stop has a name.
     */
    @SuppressLint("UseValueOf")
    private fun addMarkers(googleMap: GoogleMap?, list: List<ResponseArrayList>) {
        if (googleMap != null) {
            for (i in list.indices) {
                var bitmap: Bitmap? = null
                val latLngObj = LatLng(list[i].lat!!.toDouble(), list[i].long!!.toDouble())
               if (list[i].markerName.equals("Start")) {
                    val markerOptions = MarkerOptions().position(latLngObj).anchor(0.5f, 0.5f)
                    val name = list[i].name
                   if (name != null) {
                       bitmap = createStopMarker(activity!!, R.color.Green, name)
                   }
                    markerOptions.icon(
                        BitmapDescriptorFactory.fromBitmap(bitmap)
                    )
                    googleMap.addMarker(markerOptions)
                } else  if (list[i].markerName.equals("end")) {
                    val markerOptions = MarkerOptions().position(latLngObj).anchor(0.5f, 0.5f)
                    val name = list[i].name
                   if (name != null) {
                       bitmap = createStopMarker(activity!!, R.color.colorAccent, name)
                   }
                    markerOptions.icon(
                        BitmapDescriptorFactory.fromBitmap(bitmap)
                    )
                    googleMap.addMarker(markerOptions)
                }
                else  if (list[i].markerName.equals("pickup")) {
                    val markerOptions = MarkerOptions().position(latLngObj).anchor(0.5f, 0.5f)
                    val name = list[i].name
                   if (name != null) {
                       bitmap = createStopMarker(activity!!, R.color.Orange2, name)
                   }
                    markerOptions.icon(
                        BitmapDescriptorFactory.fromBitmap(bitmap)
                    )
                    googleMap.addMarker(markerOptions)
                }
                else  if (list[i].markerName.equals("drop")) {
                    val markerOptions = MarkerOptions().position(latLngObj).anchor(0.5f, 0.5f)
                    val name = list[i].name
                   if (name != null) {
                       bitmap = createStopMarker(activity!!, R.color.huge_rose, name)
                   }
                    markerOptions.icon(
                        BitmapDescriptorFactory.fromBitmap(bitmap)
                    )
                    googleMap.addMarker(markerOptions)
                }
            }
        }
    }

    // Fetches data from url passed
    private inner class ReadTask : AsyncTask<String, Void, String>() {
        /**
         * Returns the response body, or an empty string when the read throws; ParserTask then
         * fails to parse it and draws nothing.
         */
        override open fun doInBackground(vararg url: String?): String {

            var data = ""

            try {
                val http = HttpConnection()
                data = http.readUrl(url[0]!!)
            } catch (e: Exception) {
                Log.d("Background Task", e.toString())
            }

            return data
        }

        /**
         * Runs on the UI thread and hands the text to a second background task for parsing.
         */
        override open fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            ParserTask().execute(result)

        }
    }

    /**
     * Parses the directions response into the points of each route
     */
    inner class ParserTask : AsyncTask<String, Int, List<List<HashMap<String, String>>>>() {

        /**
         * Returns null on any exception; otherwise PathJSONParser's list of routes, each a list of
         * maps whose "lat" and "lng" strings are read below.
         */
        override fun doInBackground(vararg jsonData: String): List<List<HashMap<String, String>>>? {

            val jObject: JSONObject
            var routes: List<List<HashMap<String, String>>>? = null

            try {
                jObject = JSONObject(jsonData[0])
                val parser = PathJSONParser()
                routes = parser.parse(jObject)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return routes
        }

        override fun onPostExecute(routes: List<List<HashMap<String, String>>>?) {
            // No route line when the Directions read or parse failed
            if (routes.isNullOrEmpty()) return
            var points: ArrayList<LatLng?>? = null
            var lineOptions: PolylineOptions? = null

            // points and lineOptions are recreated for each route, which is why only the final
            // route reaches addPolyline.
            for (i in routes.indices) {
                points = ArrayList<LatLng?>()
                lineOptions = PolylineOptions()

                // Fetching i-th route
                val path = routes[i]

                // Fetching all the points in i-th route
                for (j in path.indices) {
                    val point = path.get(j)

                    val lat = point["lat"].toString().toDouble()
                    val lng = point["lng"].toString().toDouble()
                    val position = LatLng(lat, lng)
                    points.add(position)
                }
                lineOptions.addAll(points)
                lineOptions.width(5f)
                lineOptions.color(Color.GRAY)
            }

            // Drawing polyline in the Google Map for the last route
            mMap!!.addPolyline(lineOptions)

            // Centres on the first point of the last route at zoom 16.
            mMap!!.moveCamera(CameraUpdateFactory.newLatLngZoom(if (points != null) points!![0]!! else null, 16f))
        }
    }

    /**
     * Decodes the encoded polyline format returned by the Directions API: each point is a delta
     * from the previous one in units of 1e-5 degrees, stored as 5-bit chunks offset by 63. For
     * "AA": 'A' is 65, so b is 2, below 0x20, result 2, even, delta +1 for latitude and likewise
     * for longitude, giving one point (0.00001, 0.00001).
     */
    fun decodePoly(encoded: String): List<LatLng> {
        val poly = ArrayList<LatLng>()
        var index = 0
        val len = encoded.length
        var lat = 0
        var lng = 0
        while (index < len) {
            var b: Int
            var shift = 0
            var result = 0
            do {
                // Subtracting 63 undoes the character offset; bit 0x20 set means another chunk
                // follows, and each chunk fills the next 5 bits.
                b = encoded[index++].toInt() - 63
                result = result or (b and 0x1f shl shift)
                shift += 5
            } while (b >= 0x20)
            // Bit 0 is the sign: odd values are negated through inv, so result 1 gives (0).inv() =
            // -1, while result 2 gives +1.
            val dlat = if (result and 1 != 0) (result shr 1).inv() else result shr 1
            // Running sums turn the deltas back into absolute coordinates.
            lat += dlat
            shift = 0
            result = 0
            do {
                b = encoded[index++].toInt() - 63
                result = result or (b and 0x1f shl shift)
                shift += 5
            } while (b >= 0x20)
            val dlng = if (result and 1 != 0) (result shr 1).inv() else result shr 1
            lng += dlng
            val p = LatLng(lat.toDouble() / 1E5,
                lng.toDouble() / 1E5)
            poly.add(p)
        }
        return poly
    }

    /**
     * From (1.0,2.0) to (3.0,4.0) this builds
     * "origin=1.0,2.0&destination=3.0,4.0&sensor=true&mode=driving&key=" plus the key resource.
     */
    private fun getDirectionsUrl(from: LatLng, to: LatLng): String {
        val origin = "origin=${from.latitude},${from.longitude}"
        val dest = "destination=${to.latitude},${to.longitude}"
        val key = "key=" + activity!!.resources.getString(R.string.google_maps_key)
        val params = "$origin&$dest&sensor=true&mode=driving&$key"
        return "https://maps.googleapis.com/maps/api/directions/json?$params"
    }

    /**
     * Reads a Directions route between two points on a background thread with Anko, then on the UI
     * thread decodes the step polylines reached through routes, legs and steps (get(0) takes the
     * first collected steps list). The black line runs from `from` through the decoded points to
     * `to`, and the camera moves to `to` at zoom 16; the bounds are built but not used for the
     * camera. Errors inside the UI block are swallowed, and the outer try only covers starting the
     * task.
     */
    private fun drawRoute(from: LatLng, to: LatLng) {
        val builder = LatLngBounds.Builder()
        val url = getDirectionsUrl(from, to)
        val polylineOptions = PolylineOptions()
        polylineOptions.color(android.graphics.Color.BLACK)
        polylineOptions.width(10f)
        try {
            async {
                val routeUrl = URL(url)
                // readText blocks until the whole body arrives, which is why it sits in the async
                // block and not in uiThread.
                val result = routeUrl.readText()
                uiThread {
                    val data = Parser().parse(StringBuilder(result)) as KlaxonJsonObject
                    try {
                        val routesArray = data.array<KlaxonJsonObject>("routes")
                        val steps = routesArray!!.get("legs").get("steps").get(0) as JsonArray<KlaxonJsonObject>
                        val routeList = ArrayList<LatLng>()
                        for (i in 0 until steps.size) {
                            val polyline = steps.get(i).obj("polyline")
                            val encodedPoints = polyline?.string("points")
                            routeList.addAll(decodePoly(encodedPoints!!))
                        }
                        polylineOptions.add(from)
                        builder.include(from)
                        for (i in 0 until routeList.size) {
                            polylineOptions.add(routeList[i])
                            builder.include(routeList[i])
                        }
                        polylineOptions.add(to)
                        builder.include(to)
                        val bounds = builder.build()
                        mMap.addPolyline(polylineOptions)
                        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(to, 16f))
                    } catch (l: Exception) {

                    }
                }
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Loads the booking's stops from the server into pickUpPoints and hands them to drawLine. A
     * non-success status shows the server message; an HTTP error shows the connection-problem
     * text.
     */
    private fun pickUpPoints(myContext: Context, bookingId: String, token: String) {

        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)

        val call = ServiceBaseAPI.getURL().getLL(bookingId, token)

        Log.d("____URL ::", " " + call.request().url())
        Log.d("____bookingId ::", " " + bookingId)
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, responseObject: Response<JsonObject>) {

                if (responseObject.isSuccessful) {
                    // Map and list are cleared on any HTTP success, before the status check, so a
                    // non-success status still leaves the map cleared.
                    mMap.clear()
                    pickUpPoints.clear()
                    Log.d("____response ::", " " + Gson().toJson(responseObject.body()))
                    val responseJson = JSONObject(Gson().toJson(responseObject.body()))
                    if (responseJson.getString("status") == "success") {
                        val jsonArray = responseJson.getJSONArray("data")
                        // An empty data array skips drawLine, so no stops or route are drawn.
                        if (jsonArray.length() != 0) {
                            for (i in 0 until jsonArray.length()) {
                                val stop = ResponseArrayList()

                                val obj = jsonArray.getJSONObject(i)

                                stop.id = obj.getString("id")
                                // capitalize only uppercases the first character, e.g. "main gate"
                                // becomes "Main gate".
                                stop.name = obj.getString("name").capitalize()
                                stop.lat = obj.getString("lat")
                                stop.long = obj.getString("long")
                                // marker_name decides the pin colour in addMarkers.
                                stop.markerName = obj.getString("marker_name")
                                pickUpPoints.add(stop)

                            }
                            drawLine()

                        }
                    } else {
                        Custom_Toast_Message().toastMessage(myContext, responseJson.getString("message"))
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
     * Reports that the rider boarded the scanned vehicle for this ride and booking. A success
     * status hides the scan button so this screen cannot send it again; the server's message is
     * shown whatever the status.
     */
    private fun onBoardRequest(myContext: Context, rideId: String, vehicleId: String, bookingId: String, token: String) {
        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
        val call = ServiceBaseAPI.getURL().onBoarded(rideId, vehicleId, bookingId, token)
        Log.d("____URL ::", " " + call.request().url())
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, responseObject: Response<JsonObject>) {

                if (responseObject.isSuccessful) {
                    Log.d("____response ::", " " + Gson().toJson(responseObject.body()))
                    val responseJson = JSONObject(Gson().toJson(responseObject.body()))
                    if (responseJson.getString("status") == "success") {
                        rootView!!.scanQR.visibility = View.GONE
                        Custom_Toast_Message().toastMessage(myContext, responseJson.getString("message"))
                    } else {
                        Custom_Toast_Message().toastMessage(myContext, responseJson.getString("message"))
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
     * Calls liveTrack at once and then from a Timer with delay 0 and period 10 000 ms, so two
     * requests go out at start. It also reloads the stops on every start.
     */
    override fun onStart() {
        super.onStart()
         liveTrack(activity!!,rideId,MainActivity.KEY_TOKEN)

        val pollTask = object : TimerTask() {
            override fun run() {
                // The task runs on the Timer's thread; when the fragment is detached, activity!!
                // throws and the catch only prints the trace.
                try {
                    liveTrack(activity!!,rideId,MainActivity.KEY_TOKEN)
                    // Refreshes the cached coordinates; when locationTrack was never created, the
                    // !! throws into the same catch.
                    latitude = locationTrack!!.latitude
                    longitude = locationTrack!!.longitude

                } catch (er: Exception) {
                    er.printStackTrace()
                }

            }
        }
        pollTimer = Timer()
        pollTimer.schedule(pollTask, 0, 10000)

        pickUpPoints(activity!!, bookingId, MainActivity.KEY_TOKEN)




    }
    override fun onResume() {
        super.onResume()
    }
    /**
     * A cancelled Timer cannot schedule again, so onStart creates a new one each time.
     */
    override fun onStop() {
        super.onStop()
        pollTimer.purge()
        pollTimer.cancel()
    }

    /**
     * Stops this fragment's location updates and LocationTrack's, both started in onCreateView.
     * LocationTrack was never created if permission was missing at that time.
     */
    override fun onDestroy() {
        super.onDestroy()
        (context!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(this)
        if (locationTrack != null) {
            locationTrack!!.stopListener()


        }
    }

    /**
     * Fetches the bus position for the ride. On a success status it replaces the rider marker at
     * LocationTrack's position, and, when a bus latitude is present, replaces the bus marker and
     * moves the camera there. Any exception in that block, such as no map or no LocationTrack yet,
     * is caught and drops the rest of the update.
     */
    private fun liveTrack(myContext: Context, rideId: String, token: String) {
        val call = ServiceBaseAPI.getURL().getPosition(rideId, token)
        Log.d("____URL ::", " " + call.request().url())
        Log.d("____rideId::", " " + rideId)
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, responseObject: Response<JsonObject>) {

                if (responseObject.isSuccessful) {
                    Log.d("____response ::", " " + Gson().toJson(responseObject.body()))
                    val responseJson = JSONObject(Gson().toJson(responseObject.body()))
                    if (responseJson.getString("status") == "success") {
                        try {
                            // Removing before adding keeps a single rider marker.
                            mCurrLocationMarker?.remove()
                            //Place current location marker
                            val latLng = LatLng(locationTrack!!.latitude, locationTrack!!.longitude)
                            val personMarkerOptions = MarkerOptions()
                            personMarkerOptions.position(latLng)
                            personMarkerOptions.draggable(true)
                            personMarkerOptions.flat(true)
                            personMarkerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.person))
                            mCurrLocationMarker = mMap.addMarker(personMarkerOptions)
                            val location = responseJson.getJSONObject("data")
                            if (!(location == null)) {

                                val driverLat = location.getString("lat")
                                // The bus longitude is read from the key "lang".
                                val driverLng = location.getString("lang")
                              // An empty latitude means no position yet; the previous bus marker
                              // then stays.
                              if (driverLat.isNotEmpty()) {

                                  driverLastLocation?.remove()

                                  val latLng = LatLng(driverLat.toDouble(), driverLng.toDouble())

                                  // Fills address, city and state; the returned string is not used
                                  // here.
                                  getAddress(driverLat.toDouble(), driverLng.toDouble())

                                  val busMarkerOptions = MarkerOptions().anchor(0.5f, 0.5f).position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.bus3))

                                  driverLastLocation = mMap.addMarker(busMarkerOptions)
                                  driverLastLocation?.setDraggable(true)

                                  // The new marker already sits at latLng, so this call mainly
                                  // moves the camera to the bus at zoom 16.
                                  changePositionSmoothly(driverLastLocation, latLng)
                              }

                            }


                        }catch (Ex: Exception){

                        }
                    }


                }

            }
            // Failures are ignored; the next poll tries again.
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {

            }
        })
    }

    /**
     * Returns the initial bearing in degrees from the first point to the second, in 0 to 360. From
     * (0,0) to (0,1): y = sin(dLon) ≈ 0.01745, x = 0, so atan2 gives π/2, which is 90°, due east.
     */
    private fun bearingBetweenLocations(latLng1: LatLng, latLng2: LatLng): Double {

        val PI = 3.14159
        val lat1 = latLng1.latitude * PI / 180
        val long1 = latLng1.longitude * PI / 180
        val lat2 = latLng2.latitude * PI / 180
        val long2 = latLng2.longitude * PI / 180

        val dLon = long2 - long1

        val y = sin(dLon) * cos(lat2)
        val x = cos(lat1) * sin(lat2) - sin(lat1) * cos(lat2) * cos(dLon)

        var brng = atan2(y, x)

        brng = Math.toDegrees(brng)
        // Maps atan2's -180..180 range onto 0..360, e.g. -90 becomes 270.
        brng = (brng + 360) % 360

        return brng
    }

    /**
     * Turns the marker to toRotation over 1000 ms in 16 ms steps on the handler's thread; a call
     * while a rotation is running is ignored.
     */
    private fun rotateMarker(marker: Marker, toRotation: Float) {
        if (!isMarkerRotating) {
            val handler = Handler()
            val start = SystemClock.uptimeMillis()
            val startRotation = marker.rotation
            val duration: Long = 1000

            val interpolator = LinearInterpolator()

            handler.post(object : Runnable {
                override fun run() {
                    isMarkerRotating = true

                    val elapsed = SystemClock.uptimeMillis() - start
                    val t = interpolator.getInterpolation(elapsed.toFloat() / duration)

                    // Linear blend of start and target: from 0 to 90 at t = 0.5 this gives 45.
                    val rot = t * toRotation + (1 - t) * startRotation


                    // A value below -180 is halved before it is set, e.g. -200 becomes -100.
                    marker.rotation = if (-rot > 180) rot / 2 else rot

                    if (t < 1.0) {
                        // Post again 16ms later.
                        handler.postDelayed(this, 16)
                    } else {
                        isMarkerRotating = false
                    }

                }
            })
        }
    }

    /**
     * Sends an SOS with only the token; the server's message is shown in a popup whatever its
     * status.
     */
    private fun sosRequest(myContext: Context) {
        ProgressDialogFactory.showPleaseWaitProgressDialog(myContext)
        val call = ServiceBaseAPI.getURL().sosRequest(MainActivity.KEY_TOKEN)
        Log.d("____URL ::", " " + call.request().url())
        call.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, responseObject: Response<JsonObject>) {

                if (responseObject.isSuccessful) {
                    Log.d("____response ::", " " + Gson().toJson(responseObject.body()))
                    val responseJson = JSONObject(Gson().toJson(responseObject.body()))
                    BaseActivity.responsePopup(myContext, responseJson.getString("message"))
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
     * Renders the custom_marker_ll2 layout to a bitmap: the marker34 pin tinted with the given
     * colour resource, with the stop name as its label.
     */
    @SuppressLint("InflateParams")
    private fun createStopMarker(
        context: Context,
        color: Int,
        txt: String
    ): Bitmap {
        val markerLayout = layoutInflater.inflate(R.layout.custom_marker_ll2, null)

        val markerImage = markerLayout.findViewById<View>(R.id.marker_image1) as ImageView
        val markerText = markerLayout.findViewById<View>(R.id.marker_text) as TextView

        markerImage.setImageResource(R.drawable.marker34)
        markerImage.setColorFilter(context.resources.getColor(color))
        markerText.text = txt
        // UNSPECIFIED lets the layout take its natural size, and that measured size then sizes the
        // bitmap.
        markerLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        markerLayout.layout(0, 0, markerLayout.measuredWidth, markerLayout.measuredHeight)

        val bitmap = Bitmap.createBitmap(markerLayout.measuredWidth, markerLayout.measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        markerLayout.draw(canvas)
        return bitmap
    }
    /**
     * Renders custom_marker_ll to a bitmap with the bus3 image and the given label, sized the same
     * way as in createStopMarker.
     */
    @SuppressLint("InflateParams")
    private fun createBusMarker(
        context: Context,
        txt: String
    ): Bitmap {
        val markerLayout = layoutInflater.inflate(R.layout.custom_marker_ll, null)

        val markerImage = markerLayout.findViewById<View>(R.id.marker_image1) as ImageView
        val markerText = markerLayout.findViewById<View>(R.id.marker_text) as TextView

        markerImage.setImageResource(R.drawable.bus3)
        markerText.text = txt
        markerLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        markerLayout.layout(0, 0, markerLayout.measuredWidth, markerLayout.measuredHeight)

        val bitmap = Bitmap.createBitmap(markerLayout.measuredWidth, markerLayout.measuredHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        markerLayout.draw(canvas)
        return bitmap
    }
    /**
     * Looks up one address for the point with the device locale and stores it in the address, city
     * and state fields. Returns address, which still holds the previous value when the lookup
     * finds nothing or throws IOException.
     */
    fun getAddress(lat: Double, lon: Double): String {

        geocoder = Geocoder(context, Locale.getDefault())
        try {
            // At most one result is requested.
            addresses = geocoder!!.getFromLocation(lat, lon, 1)
            if (addresses != null && addresses!!.size > 0) {
                address = addresses!![0].getAddressLine(0)
                city = addresses!![0].locality ?: ""
                state = addresses!![0].adminArea ?: ""
                val country = addresses!![0].countryName
                val postalCode = addresses!![0].postalCode
                val knownName = addresses!![0].featureName
            }

        } catch (e: IOException) {
            e.printStackTrace()
        }
        return address
    }

    /**
     * Slides the marker from where it is now to newLatLng over 1500 ms; a null marker is ignored.
     */
    fun changePositionSmoothly(myMarker: Marker?, newLatLng: LatLng) {
        if (myMarker == null) {
            return
        }
        val myMarkerAnimator = ValueAnimator.ofFloat(0f, 100f)
        val latDelta = newLatLng.latitude - myMarker.position.latitude
        val lngDelta = newLatLng.longitude - myMarker.position.longitude
        myMarkerAnimator.duration = 1500
        // The camera jumps to the target at zoom 16 at once, before the marker starts moving.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(newLatLng, 16f))
        myMarkerAnimator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            private var previousStep = 0f

            override fun onAnimationUpdate(animation: ValueAnimator) {
                // Each frame adds only the progress since the previous frame, so the steps sum to
                // 100 and the marker ends exactly latDelta and lngDelta from its start. With
                // latDelta 0.002 and a frame going from 10 to 15, latitude grows by 5 * 0.002 /
                // 100 = 0.0001.
                val deltaValue = (animation.animatedValue as Float) - previousStep
                previousStep = animation.animatedValue as Float
                myMarker.setPosition(
                    LatLng(
                        myMarker.position.latitude + deltaValue * latDelta * 1 / 100,
                        myMarker.position.longitude + deltaValue * lngDelta * 1 / 100
                    )
                )
            }
        })
            myMarkerAnimator.start()
        }


}
