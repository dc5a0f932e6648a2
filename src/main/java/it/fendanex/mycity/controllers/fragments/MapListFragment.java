/*
 * Shows points of interest as markers on a map held in a child SupportMapFragment, next to a
 * RecyclerView the caller configures. Markers need both the map, delivered to onMapReady, and a
 * POI list, given by initMarkers or setPois. addMarkers is called from all three, so whichever
 * arrives last draws them. Each marker is stored under its POI id, which selectPoi uses to open
 * the marker and move the camera, and lifecycle callbacks are forwarded to the map fragment.
 */
package it.fendanex.mycity.controllers.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import it.fendanex.mycity.R;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.model.Info;
import it.fendanex.mycity.model.Poi;
import it.fendanex.mycity.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Map with POI markers, keyed by POI id so a list selection can open a marker. Markers are placed
 * only once for each view.
 */
public class MapListFragment extends Fragment implements OnMapReadyCallback {

    private RecyclerView recyclerView;
    private SupportMapFragment supportMapFragment;
    private GoogleMap googleMap;
    private List<Poi> poiList;
    private HashMap<Integer, Marker> dictPois;

    private MyCityActivity myCityActivity;

    private List<MarkerOptions> markerOptions;

    private boolean mapInited = false;

    public MapListFragment(){

    }

    public static MapListFragment newInstance(){
        return new MapListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_maplist, container, false);
        // The map fragment must be in the inflated layout under this tag; getMapAsync later calls
        // onMapReady on this object.
        supportMapFragment = (SupportMapFragment) this.getChildFragmentManager().findFragmentByTag(getString(R.string.fragment_map_tag));
        supportMapFragment.getMapAsync(this);
        myCityActivity = (MyCityActivity) getActivity();
        // A fresh lookup per view, so it never holds markers from a previous map.
        dictPois = new HashMap<>();
        // A new view brings a new map, which gets the markers again.
        mapInited = false;
        recyclerView = v.findViewById(R.id.fragment_maplist_recyclerview);
        return v;
    }


    @Override
    public void onResume(){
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
        addMarkers();
    }

    /**
     * Keeps the first POI of each Info that has any. For three Infos with POIs [A, B], [] and [C],
     * the list becomes [A, C].
     */
    public void initMarkers(List<Info> infos){
        poiList = new ArrayList<>();
        for(Info info: infos){
            if(info.pois != null && !info.pois.isEmpty()){
                poiList.add(info.pois.get(0));
            }
        }
        addMarkers();
    }

    public void setPois(List<Poi> pois){
        // The given list is stored as is and drawn only if no markers were placed for this view
        // yet.
        this.poiList = pois;
        addMarkers();
    }

    private void addMarkers(){
        // Only the first call for a view that has both the map and the list adds markers. A later
        // setPois or initMarkers does not redraw.
        if(!mapInited && googleMap != null && poiList != null){
            mapInited = true;
            // One icon serves all markers: the POI drawable, tinted with PRIMARY_COLOR and scaled
            // to 40 dp.
            int markerSize = Utils.dpToPx(myCityActivity, 40);
            Drawable drawable = getResources().getDrawable(R.drawable.ic_action_poi_map);
            drawable.setTint(myCityActivity.myCityApplication.PRIMARY_COLOR);
            BitmapDescriptor markerIconScaled = Utils.getMarkerIconFromDrawable(markerSize, drawable);

            LatLngBounds.Builder mapZoomBounds = new LatLngBounds.Builder();
            for(Poi poi: poiList){
                Marker m = googleMap.addMarker(new MarkerOptions().title(poi.title).icon(markerIconScaled).position(new LatLng(poi.latitude, poi.longitude)));
                // A repeated POI id keeps only the last marker in the lookup, though both markers
                // are drawn.
                dictPois.put(poi.id, m);
                mapZoomBounds.include(new LatLng(poi.latitude, poi.longitude));
            }
            // A single POI is centred at zoom 16 instead of fitting bounds, and zoom gestures and
            // controls are turned on only in the multi-POI branch.
            if(poiList.size() == 1){
                Poi poi = poiList.get(0);
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(poi.latitude, poi.longitude), 16));
            }else if(!dictPois.isEmpty()){
                LatLngBounds lb = mapZoomBounds.build();
                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(lb, Utils.dpToPx(myCityActivity, 40 /*margin*/)));
                googleMap.getUiSettings().setZoomGesturesEnabled(true);
                googleMap.getUiSettings().setZoomControlsEnabled(true);
            }
        }
    }

    /**
     * Needs the view; before onCreateView recyclerView is null.
     */
    public void initRecyclerview(RecyclerView.LayoutManager manager, RecyclerView.Adapter adapter){
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }

    public void selectPoi(Poi poi){
        // Requires markers already placed for this view with this POI id among them; otherwise the
        // lookup returns null. The camera then zooms to 15 on the marker.
        Marker marker = dictPois.get(poi.id);
        marker.showInfoWindow();
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), 15));
    }


    public interface OnListItemSelectedListener{
        void onListItemSelected(Info info);
    }
}
