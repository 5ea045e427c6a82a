/*
 * Stand-in for Google Play services' Marker (play-services-maps): a marker a GoogleMap holds,
 * made from its MarkerOptions.
 */
package com.google.android.gms.maps.model;

public final class Marker {
    private final LatLng position;
    private final String title;
    private final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
        icon = options.icon;
    }

    @Override
    public String toString() {
        return "Marker{" + title + " at " + position + "}";
    }
}
