/*
 * Stand-in of Google Maps' OnMapReadyCallback (play-services-maps), which can't be had here.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
