package it.fendanex.mycity.controllers.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import it.fendanex.mycity.R;
import it.fendanex.mycity.util.Utils;

import java.util.List;

/**
 * Wraps a SupportMapFragment found by tag in this fragment's layout. Markers are added once for
 * each view, when both the map and the list are available, in either order.
 */
public class MapFragment extends Fragment implements OnMapReadyCallback {

    private SupportMapFragment supportMapFragment;
    private GoogleMap googleMap;

    private boolean mapInited = false;

    private List<MarkerOptions> markerOptions;

    public static MapFragment newInstance(){
        return new MapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_map, null);
        // The child map must be in the inflated layout under this tag, or the next line throws on
        // null.
        supportMapFragment = (SupportMapFragment) this.getChildFragmentManager().findFragmentByTag(getString(R.string.fragment_map_tag));
        supportMapFragment.getMapAsync(this);
        // A new view brings a new map, which gets the stored markers again.
        mapInited = false;
        return v;
    }

    @Override
    public void onResume(){
        // Forwards lifecycle events to the child map. Resume is forwarded before super and pause
        // after it.
        supportMapFragment.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        supportMapFragment.onPause();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        supportMapFragment.onLowMemory();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // mapInited makes markers go on only once for each view; later initMarkers calls only
        // replace the stored list.
        if(!mapInited && markerOptions != null){
            mapInited = true;
            addMarkers();
        }
    }

    public void initMarkers(List<MarkerOptions> markerOptionsList){
        // kept so onMapReady can add them if the map is not ready yet
        this.markerOptions = markerOptionsList;
        if(!mapInited && googleMap != null){
            mapInited = true;
            addMarkers();
        }
    }

    /**
     * A non-empty list is needed: building bounds with no points throws. The padding is 92dp, for
     * example 276px at density 3.
     */
    private void addMarkers(){
        LatLngBounds.Builder mapZoomBounds = new LatLngBounds.Builder();
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        for(MarkerOptions markerOptions: this.markerOptions){
            googleMap.addMarker(markerOptions);
            mapZoomBounds.include(markerOptions.getPosition());
        }
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(mapZoomBounds.build(), Utils.dpToPx(getActivity(), 92));
        googleMap.animateCamera(cu);
    }




}
