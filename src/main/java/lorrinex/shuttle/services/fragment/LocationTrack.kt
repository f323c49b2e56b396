/*
 * Tracks the device position by registering itself as a LocationListener with the GPS and network
 * providers when it is constructed. Each enabled provider sends updates at most every 60 seconds
 * or 10 metres. Its last known fix is applied at once, so latitude and longitude hold the fix from
 * whichever provider reported last. Both stay 0.0 until a fix arrives. stopListener unregisters
 * the listener from every provider.
 */
package lorrinex.shuttle.services.fragment

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings

/**
 * Keeps the rider's last known position from the GPS or network provider. Callers check location
 * permission before creating it.
 */
@SuppressLint("MissingPermission")
class LocationTrack(private val mContext: Context) : LocationListener {

    private val locationManager = mContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private var canGetLocation = false
    var latitude = 0.0
    var longitude = 0.0

    init {
        // GPS is tried before network. When both have a last known fix, the network fix is applied
        // second and is the one held after construction.
        for (provider in arrayOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            if (locationManager.isProviderEnabled(provider)) {
                canGetLocation = true
                locationManager.requestLocationUpdates(provider, 60000L, 10F, this)
                locationManager.getLastKnownLocation(provider)?.let { onLocationChanged(it) }
            }
        }
    }

    /**
     * True if at least one provider was enabled at construction. It never changes afterwards,
     * because the provider callbacks are empty.
     */
    fun canGetLocation(): Boolean = canGetLocation

    fun showSettingsAlert() {
        AlertDialog.Builder(mContext)
                .setTitle("Location is off")
                .setMessage("Turn on location to show where you are on the map.")
                .setPositiveButton("Settings") { _, _ -> mContext.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)) }
                .setNegativeButton("Cancel") { dialog, _ -> dialog.cancel() }
                .show()
    }

    fun stopListener() {
        locationManager.removeUpdates(this)
    }

    override fun onLocationChanged(location: Location) {
        latitude = location.latitude
        longitude = location.longitude
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
    override fun onProviderEnabled(provider: String) {}
    override fun onProviderDisabled(provider: String) {}
}
