/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate of Google Play services (maps):
 * only an AndroidX build is served and the Play services host cannot run here.
 * Only the members the app calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
