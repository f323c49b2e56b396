// Stand-in for Google Maps' BitmapDescriptor (play-services-maps not on the build): a marker image, by resource id or bitmap.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** The drawable resource, 0 when made from a bitmap. */
    public int getResourceId() { return resourceId; }

    /** The bitmap, null when made from a resource. */
    public Bitmap getBitmap() { return bitmap; }
}
