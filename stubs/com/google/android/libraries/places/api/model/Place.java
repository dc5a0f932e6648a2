/*
 * Stand-in of the Places SDK's Place, which can't be had here: a fetched place with the fields
 * asked for (the stand-in knows the position).
 */
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public class Place {

    public enum Field {
        LAT_LNG
    }

    private final LatLng latLng;

    public Place(LatLng latLng) {
        this.latLng = latLng;
    }

    /** Null unless Field.LAT_LNG was asked for. */
    public LatLng getLatLng() {
        return latLng;
    }
}
