/*
 * Builds a three-tab recycling screen: zones, waste types, and stations on a map with their list.
 * Each tab is filled by its own request and shares no state with the other two. Two onInfoSelected
 * overloads exist, one taking an Info for zones and one taking a RecyclingType for types. Java
 * picks between them by the argument's static type, so each adapter reaches its own handler. A
 * tapped zone or type opens its own activity with the item passed as a Serializable extra. A
 * tapped station is selected on the map in the same tab.
 */
package it.fendanex.mycity.controllers.activities.recycling;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import it.fendanex.mycity.R;
import it.fendanex.mycity.controllers.activities.ModuleTabsActivity;
import it.fendanex.mycity.controllers.fragments.ListFragment;
import it.fendanex.mycity.controllers.fragments.MapListFragment;
import it.fendanex.mycity.model.Info;
import it.fendanex.mycity.model.RecyclingType;
import it.fendanex.mycity.util.Env;
import it.fendanex.mycity.util.NavigationManager;
import it.fendanex.mycity.view.adapters.RecyclingStationsAdapter;
import it.fendanex.mycity.view.adapters.RecyclingTypeAdapter;
import it.fendanex.mycity.view.adapters.RecyclingZonesAdapter;

/**
 * Recycling module (10): the zones, each opening its calendar; the waste types, each opening what
 * it takes; the stations on a map with their list.
 */
public class RecyclingActivity extends ModuleTabsActivity implements NavigationManager.OnInfoSelectedListener,
        RecyclingTypeAdapter.OnInfoSelectedListener, MapListFragment.OnListItemSelectedListener {

    /**
     * The array order in initTabs makes zones tab 0, types tab 1 and stations tab 2, which are the
     * indexes the setPageCount calls below use.
     */
    private final ListFragment zonesFragment = ListFragment.newInstance();
    private final ListFragment typesFragment = ListFragment.newInstance();
    private final MapListFragment stationsFragment = MapListFragment.newInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTabs(getString(R.string.module_recycling_name), new Fragment[]{zonesFragment, typesFragment, stationsFragment},
                new String[]{getString(R.string.recycling_tab_zones), getString(R.string.recycling_tab_types), getString(R.string.recycling_tab_stations)});
        initTutorial(Env.TUTORIAL_RECYCLING);
    }

    @Override
    protected void loadPages() {
        myCityApplication.api.recyclingZones(myCityApplication.city.id).enqueue(dataCallback(zones -> {
            zonesFragment.initRecyclerview(new LinearLayoutManager(this), new RecyclingZonesAdapter(zones, this, this));
            setPageCount(0, zones.size());
        }));
        myCityApplication.api.recyclingTypes(myCityApplication.city.id).enqueue(dataCallback(types -> {
            typesFragment.initRecyclerview(new LinearLayoutManager(this), new RecyclingTypeAdapter(types, this, this));
            setPageCount(1, types.size());
        }));
        myCityApplication.api.recyclingStations(myCityApplication.city.id).enqueue(dataCallback(stations -> {
            // The stations become map markers and list rows from the same list, so a list tap can
            // be matched on the map.
            stationsFragment.initMarkers(stations);
            stationsFragment.initRecyclerview(new LinearLayoutManager(this), new RecyclingStationsAdapter(stations, this, this));
            setPageCount(2, stations.size());
        }));
    }

    /** A zone opens its calendar. */
    @Override
    public void onInfoSelected(Info zone) {
        // RecyclingZoneActivity reads the zone back from INTENT_EXTRAS_INFO and casts it to Info,
        // so the zone must be serialisable.
        startActivity(new Intent(this, RecyclingZoneActivity.class)
                .putExtra(Env.INTENT_EXTRAS_MODULE, Env.MODULE_RECYCLING)
                .putExtra(Env.INTENT_EXTRAS_INFO, zone));
    }

    /**
     * This overload serves RecyclingTypeAdapter's listener; RecyclingTypeActivity reads the type
     * back from INTENT_EXTRAS_RECYCLING_TYPE.
     */
    @Override
    public void onInfoSelected(RecyclingType recyclingType) {
        startActivity(new Intent(this, RecyclingTypeActivity.class).putExtra(Env.INTENT_EXTRAS_RECYCLING_TYPE, recyclingType));
    }

    /** A station is shown on the map at its place. */
    @Override
    public void onListItemSelected(Info station) {
        // Only the first entry of the station's pois is selected on the map.
        stationsFragment.selectPoi(station.pois.get(0));
    }
}
