/*
 * Stand-in of Google Maps' SupportMapFragment (play-services-maps), which can't be had here: a
 * fragment showing a stand-in MapView and handing its map to getMapAsync callbacks.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    private MapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mapView == null) {
            mapView = new MapView(inflater.getContext());
        }
        return mapView;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (mapView == null) {
            mapView = new MapView(requireContext());
        }
        mapView.getMapAsync(callback);
    }

    /** Stand-in only: the map of this fragment. */
    public GoogleMap getMap() {
        return mapView == null ? null : mapView.getMap();
    }
}
