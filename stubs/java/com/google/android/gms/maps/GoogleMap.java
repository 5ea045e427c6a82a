/*
 * Stand-in for Google Play services' GoogleMap (play-services-maps). Draws nothing: it keeps its
 * markers and its camera (target and zoom), and works out the visible region from the camera and
 * the size of its fragment's view with the Web Mercator projection (256 dp tiles). Camera moves
 * are applied at once; the map counts as loaded once its view has been laid out.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private final SupportMapFragment fragment;
    private final List<Marker> markers = new ArrayList<>();
    private LatLng target = new LatLng(0, 0);
    private float zoom = MIN_ZOOM;
    private boolean myLocationEnabled;

    GoogleMap(SupportMapFragment fragment) {
        this.fragment = fragment;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            fit(update.bounds, update.padding);
            return;
        }
        if (update.target != null) {
            target = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = clampZoom(update.zoom);
        }
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * Only records the flag: Play services' GoogleMap needs a location permission here, throws
     * SecurityException without one, and then shows the device's location.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (callback == null) {
            return;
        }
        View view = fragment.getView();
        if (view != null) {
            view.post(callback::onMapLoaded);
        } else {
            new Handler(Looper.getMainLooper()).post(callback::onMapLoaded);
        }
    }

    public Projection getProjection() {
        View view = fragment.getView();
        int width = view == null ? 0 : view.getWidth();
        int height = view == null ? 0 : view.getHeight();
        if (width <= 0 || height <= 0) {
            return new Projection(new VisibleRegion(new LatLngBounds(target, target)));
        }
        double world = worldSize(view);
        double centerX = x(target.longitude) * world;
        double centerY = y(target.latitude) * world;
        double north = latitude(Math.max(0, (centerY - height / 2.0) / world));
        double south = latitude(Math.min(1, (centerY + height / 2.0) / world));
        double west = -180;
        double east = 180;
        if (width < world) {
            west = (centerX - width / 2.0) / world * 360 - 180;
            east = (centerX + width / 2.0) / world * 360 - 180;
        }
        return new Projection(new VisibleRegion(new LatLngBounds(new LatLng(south, west), new LatLng(north, east))));
    }

    /** Centres the camera on the bounds and zooms as close as shows them all inside the padding. */
    private void fit(LatLngBounds bounds, int padding) {
        double west = bounds.southwest.longitude;
        double east = bounds.northeast.longitude;
        if (east < west) {
            east += 360;
        }
        double southY = y(bounds.southwest.latitude);
        double northY = y(bounds.northeast.latitude);
        target = new LatLng(latitude((southY + northY) / 2), (west + east) / 2);
        View view = fragment.getView();
        // With no view, or one no wider or taller than twice the padding, this only recentres and
        // keeps the zoom, where Play services throws IllegalStateException for a bounds update
        // before the map has been laid out.
        if (view == null || view.getWidth() <= 2 * padding || view.getHeight() <= 2 * padding) {
            return;
        }
        double tile = worldSize(view) / Math.pow(2, zoom);
        double scale = Math.min((view.getWidth() - 2 * padding) / ((east - west) / 360 * tile),
                (view.getHeight() - 2 * padding) / ((southY - northY) * tile));
        zoom = clampZoom((float) (Math.log(scale) / Math.log(2)));
    }

    /** Width of the whole world in pixels at the current zoom. */
    private double worldSize(View view) {
        return 256 * view.getResources().getDisplayMetrics().density * Math.pow(2, zoom);
    }

    private static float clampZoom(float value) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, value));
    }

    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }
}
