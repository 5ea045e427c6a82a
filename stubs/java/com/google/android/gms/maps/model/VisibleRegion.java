/*
 * Stand-in for Google Play services' VisibleRegion (play-services-maps): the part of the world a
 * map shows, as the smallest bounds holding it.
 */
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }
}
