/*
 * Stand-in for com.google.android.gms.maps.GoogleMap of Google Play services (maps):
 * only an AndroidX build is served and the Play services host cannot run here.
 * Only the members the app calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/** Keeps the camera, the markers and the click listener; draws nothing. */
public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private OnMapClickListener clickListener;
    private boolean myLocationEnabled;
    // camera: the whole world until moved
    private LatLng target = new LatLng(0, 0);
    private float zoom = 2;

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void moveCamera(CameraUpdate update) {
        target = update.target;
        zoom = update.zoom;
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    /**
     * A tap at (x, y) on a view of the given size: the point at that spot, north up, the view
     * spanning 360/2^zoom degrees around the camera target.
     */
    void tap(float x, float y, int width, int height) {
        if (clickListener == null) return;
        double span = 360.0 / Math.pow(2, zoom);
        double fx = width > 0 ? x / width : 0.5;
        double fy = height > 0 ? y / height : 0.5;
        double lat = Math.max(-90, Math.min(90, target.latitude + (0.5 - fy) * span));
        double lng = target.longitude + (fx - 0.5) * span;
        clickListener.onMapClick(new LatLng(lat, lng));
    }
}
