// Stand-in for Google Maps' CameraUpdate (play-services-maps not on the build): a target and, optionally, a zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final Float zoom; // null: keep the current zoom

    CameraUpdate(LatLng target, Float zoom) {
        if (target == null) throw new NullPointerException("CameraUpdate target must not be null");
        this.target = target;
        this.zoom = zoom;
    }
}
