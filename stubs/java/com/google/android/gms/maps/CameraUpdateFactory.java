/*
 * Stand-in for com.google.android.gms.maps.CameraUpdateFactory of Google Play services (maps):
 * only an AndroidX build is served and the Play services host cannot run here.
 * Only the members the app calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
