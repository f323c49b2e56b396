// Stand-in for Google Maps' OnMapReadyCallback (play-services-maps not on the build): receives the GoogleMap.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
