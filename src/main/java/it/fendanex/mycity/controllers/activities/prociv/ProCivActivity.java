/*
 * Builds a two-tab civil protection screen from three separate requests. The emergency plan and
 * the page list both feed the first tab, and the emergency areas feed the map-and-list second tab.
 * The plan and the pages can answer in either order. Each callback therefore stores its result and
 * calls showPages, which waits only for the pages and rebuilds the list each time, adding the plan
 * as an extra row once it is present. Taps on either list come back through onInfoSelected and
 * onPoiSelected.
 */
package it.fendanex.mycity.controllers.activities.prociv;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import it.fendanex.mycity.R;
import it.fendanex.mycity.controllers.activities.ModuleTabsActivity;
import it.fendanex.mycity.controllers.fragments.ListFragment;
import it.fendanex.mycity.controllers.fragments.MapListFragment;
import it.fendanex.mycity.model.EmergencyPlan;
import it.fendanex.mycity.model.Info;
import it.fendanex.mycity.model.Poi;
import it.fendanex.mycity.util.NavigationManager;
import it.fendanex.mycity.view.adapters.ProCivPagesAdapter;
import it.fendanex.mycity.view.adapters.ProCivPoiAdapter;

import java.util.List;

/**
 * Civil protection module (8): the emergency plan followed by the pages, and the emergency areas
 * on a map with their list.
 */
public class ProCivActivity extends ModuleTabsActivity implements NavigationManager.OnInfoSelectedListener,
        ProCivPoiAdapter.OnPoiSelectedListener {

    /**
     * Both fragments are created as field initializers, so they already exist when onCreate hands
     * them to initTabs; their order there makes the pages tab index 0 and the areas tab index 1
     * for setPageCount.
     */
    private final ListFragment pagesFragment = ListFragment.newInstance();
    private final MapListFragment poisFragment = MapListFragment.newInstance();

    /**
     * Null until procivPages answers; showPages reads null as "pages not here yet" and builds
     * nothing.
     */
    private List<Info> pages;
    /**
     * Null until procivEmergencyPlan answers, and it stays null if that answer never arrives; the
     * pages are then listed without a plan row.
     */
    private EmergencyPlan emergencyPlan;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTabs(getString(R.string.module_prociv_name), new Fragment[]{pagesFragment, poisFragment},
                new String[]{getString(R.string.prociv_tab_pages), getString(R.string.prociv_tab_pois)});
    }

    @Override
    protected void loadPages() {
        myCityApplication.api.procivEmergencyPlan(myCityApplication.city.id).enqueue(dataCallback(plan -> {
            emergencyPlan = plan;
            // Called from both this callback and the pages callback, so whichever finishes second
            // rebuilds the list with both results.
            showPages();
        }));
        myCityApplication.api.procivPages(myCityApplication.city.id).enqueue(dataCallback(data -> {
            pages = data;
            showPages();
        }));
        myCityApplication.api.procivPois(myCityApplication.city.id).enqueue(dataCallback(pois -> {
            poisFragment.setPois(pois);
            // The same pois list goes to the map and to the list adapter, so a row tapped in the
            // list can be selected on the map through onPoiSelected.
            poisFragment.initRecyclerview(new LinearLayoutManager(this), new ProCivPoiAdapter(pois, this, this));
            setPageCount(1, pois.size());
        }));
    }

    /** The plan heads the pages once it has come; a city without one lists the pages alone. */
    private void showPages() {
        if (pages == null) return;
        pagesFragment.initRecyclerview(new LinearLayoutManager(this), new ProCivPagesAdapter(pages, emergencyPlan, this, this));
        // The tab count includes the plan row when there is one. For example, 5 pages and a plan
        // give 6, and 5 pages with no plan give 5.
        setPageCount(0, pages.size() + (emergencyPlan == null ? 0 : 1));
    }

    /** The plan opens its document; a page opens its detail. */
    @Override
    public void onInfoSelected(Info info) {
        // The plan is itself an Info, passed back by the pages adapter like any page, so its type
        // is checked before it is routed.
        if (info instanceof EmergencyPlan) {
            NavigationManager.toBrowser(this, ((EmergencyPlan) info).emergency_plan_media.url);
        } else {
            NavigationManager.navigateToInfo(this, info);
        }
    }

    @Override
    public void onPoiSelected(Poi poi) {
        poisFragment.selectPoi(poi);
    }
}
