/*
 * Stand-in for com.google.android.gms.common.ConnectionResult of Google Play services (maps):
 * only an AndroidX build is served and the Play services host cannot run here.
 * Only the members the app calls.
 */
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
