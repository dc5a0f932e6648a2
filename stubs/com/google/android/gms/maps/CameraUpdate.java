/*
 * Stand-in of Google Maps' CameraUpdate (play-services-maps), which can't be had here: a move to a
 * point at a zoom, or to the centre of bounds (the zoom then stays, as no map size is known).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    CameraPosition applyTo(CameraPosition current) {
        return bounds != null ? new CameraPosition(bounds.getCenter(), current.zoom) : new CameraPosition(target, zoom);
    }
}
