// Stand-in for Google Maps' MarkerOptions (play-services-maps not on the build): the settings of a marker to add.
package com.google.android.gms.maps.model;

/**
 * This stub has fewer settings than Google Maps' MarkerOptions: no snippet, rotation, alpha,
 * visibility or z-index.
 */
public final class MarkerOptions {
    private LatLng position;
    private String title;
    private BitmapDescriptor icon;
    private boolean draggable;
    private boolean flat;
    private float anchorU = 0.5f, anchorV = 1f;

    public MarkerOptions position(LatLng latLng) { position = latLng; return this; }
    public MarkerOptions title(String title) { this.title = title; return this; }
    public MarkerOptions icon(BitmapDescriptor icon) { this.icon = icon; return this; }
    public MarkerOptions draggable(boolean draggable) { this.draggable = draggable; return this; }
    public MarkerOptions flat(boolean flat) { this.flat = flat; return this; }
    public MarkerOptions anchor(float u, float v) { anchorU = u; anchorV = v; return this; }

    public LatLng getPosition() { return position; }
    public String getTitle() { return title; }
    public BitmapDescriptor getIcon() { return icon; }
    public boolean isDraggable() { return draggable; }
    public boolean isFlat() { return flat; }
    public float getAnchorU() { return anchorU; }
    public float getAnchorV() { return anchorV; }
}
