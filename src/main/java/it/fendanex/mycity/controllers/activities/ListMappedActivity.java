/*
 * Shows one set of Info items both as a list and as map markers, in a two-page ViewPager holding a
 * ListFragment on page 0 and a MapFragment on page 1, with a two-button controller that tracks and
 * switches the page. onCreate binds the views, initView sets up the pager, and the "MODULE" extra
 * picks the associations or companies of an INFO category, or the city's reports. Each accepted
 * response is stored in contents, then initList hands a layout manager and adapter to the list
 * fragment and initMap hands markers to the map fragment, hiding the controller when there are
 * none. For reports the options menu offers a new report, the user's own reports and the tutorial.
 */
package it.fendanex.mycity.controllers.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.appbar.AppBarLayout;

import it.fendanex.mycity.R;
import it.fendanex.mycity.api.APIResponse;
import it.fendanex.mycity.api.APIUtils;
import it.fendanex.mycity.controllers.activities.report.ReportCreateActivity;
import it.fendanex.mycity.controllers.activities.report.ReportsUserActivity;
import it.fendanex.mycity.controllers.fragments.ListFragment;
import it.fendanex.mycity.controllers.fragments.MapFragment;
import it.fendanex.mycity.model.Info;
import it.fendanex.mycity.model.Poi;
import it.fendanex.mycity.util.Env;
import it.fendanex.mycity.util.ModuleUtils;
import it.fendanex.mycity.util.NavigationManager;
import it.fendanex.mycity.util.Utils;
import it.fendanex.mycity.view.adapters.ContentsGridAdapter;
import it.fendanex.mycity.view.adapters.ReportsAdapter;
import it.fendanex.mycity.view.viewpagers.FragmentViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListMappedActivity extends MyCityActivity implements NavigationManager.OnInfoSelectedListener {
    /**
     * Set by each accepted response and read by createMarkers, initList's default adapter and the
     * module listeners; null until then.
     */
    private List<Info> contents;
    protected Toolbar toolbar;
    ViewPager viewPager;
    AppBarLayout appBarLayout;
    ImageView controllerListIcon;
    ImageView controllerMapIcon;
    TextView controllerMapLabel;
    TextView controllerListLabel;
    LinearLayout controllerMapLayout;
    LinearLayout controllerListLayout;

    View controller;

    /**
     * Created once with the activity; initView places them at pager pages 0 and 1, and initList
     * and initMap push data into these same instances.
     */
    private ListFragment listFragment = ListFragment.newInstance();
    private MapFragment mapFragment = MapFragment.newInstance();

    public interface OnContentDownloadedListener{
        void onContentDownloaded();
    }

    /**
     * An accepted response is stored in contents and then the listener runs; unlike the list
     * screen, no items are dropped for authentication.
     */
    private Callback<APIResponse<List<Info>>> getContentsCallback(OnContentDownloadedListener onContentDownloadedListener){
        return new Callback<APIResponse<List<Info>>>() {
            @Override
            public void onResponse(Call<APIResponse<List<Info>>> call, Response<APIResponse<List<Info>>> response) {
                // A rejected response returns here and the listener never runs, so neither page
                // receives data.
                if(!APIUtils.checkAPIResponseNoDialog(ListMappedActivity.this, call, this, response)) return;
                contents = response.body().getData();
                onContentDownloadedListener.onContentDownloaded();
            }

            // Transport failures leave both pages empty.
            @Override
            public void onFailure(Call<APIResponse<List<Info>>> call, Throwable t) {

            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_mapped);
        viewPager = findViewById(R.id.activity_list_mapped_viewpager);
        toolbar = findViewById(R.id.toolbar_simple);
        appBarLayout = findViewById(R.id.activity_list_mapped_appbar);
        controllerListIcon = findViewById(R.id.activity_list_mapped_controller_list_icon);
        controllerMapIcon = findViewById(R.id.activity_list_mapped_controller_map_icon);
        controllerMapLabel = findViewById(R.id.activity_list_mapped_controller_map_label);
        controllerListLabel = findViewById(R.id.activity_list_mapped_controller_list_label);
        controllerMapLayout = findViewById(R.id.activity_list_mapped_controller_map_layout);
        controllerListLayout = findViewById(R.id.activity_list_mapped_controller_list_layout);
        controller = findViewById(R.id.activity_list_mapped_controller_global);

        // initView runs before any request is enqueued, so the pager already holds both fragments
        // when a callback calls initList or initMap.
        initView();

        // Only associations, companies and reports load data; any other value leaves both pages
        // empty and the toolbar unset. Associations and companies also need an INFO extra, the
        // category whose id is sent; without it nothing loads.
        int module = getIntent().getExtras().getInt("MODULE");
        switch (module){
            case Env.MODULE_ASSOCIATIONS:
                if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("INFO")) {
                    final Info info = (Info)getIntent().getExtras().getSerializable("INFO");
                    initBackToolbar(toolbar, info.title);

                    myCityApplication.api.associationsFromCategory(myCityApplication.city.id, info.id).enqueue(getContentsCallback(new OnContentDownloadedListener() {
                        @Override
                        public void onContentDownloaded() {
                            // Grid with ContentsGridAdapter, the same as initList's defaults;
                            // markers come from each item's pois.
                            initList(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL), new ContentsGridAdapter(contents, ListMappedActivity.this, ListMappedActivity.this));
                            initMap(createMarkers());
                        }
                    }));
                }
                break;

            case Env.MODULE_COMPANIES:
                if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("INFO")) {
                    final Info info = (Info)getIntent().getExtras().getSerializable("INFO");
                    initBackToolbar(toolbar, info.title);

                    myCityApplication.api.companiesFromCategory(myCityApplication.city.id, info.id).enqueue(getContentsCallback(new OnContentDownloadedListener() {
                        @Override
                        public void onContentDownloaded() {
                            initList(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL), new ContentsGridAdapter(contents, ListMappedActivity.this, ListMappedActivity.this));
                            initMap(createMarkers());
                        }
                    }));
                }
                break;

            case Env.MODULE_REPORTS:
                initBackToolbar(toolbar, getString(R.string.toolbar_title_reports));
                myCityApplication.startTutorial(ListMappedActivity.this, "TUTORIAL_REPORTS", false);

                // Markers come from ModuleUtils instead of createMarkers.
                myCityApplication.api.reports(myCityApplication.city.id).enqueue(new Callback<APIResponse<List<Info>>>() {
                    @Override
                    public void onResponse(Call<APIResponse<List<Info>>> call, Response<APIResponse<List<Info>>> response) {
                        if(!APIUtils.checkAPIResponseNoDialog(ListMappedActivity.this, call, this, response)) return;
                        contents = response.body().getData();
                        // Reports use a vertical linear list with ReportsAdapter instead of the
                        // grid.
                        initList(new LinearLayoutManager(ListMappedActivity.this), new ReportsAdapter(contents, ListMappedActivity.this, ListMappedActivity.this));
                        initMap(ModuleUtils.createMarkers(ListMappedActivity.this, contents));
                    }

                    @Override
                    public void onFailure(Call<APIResponse<List<Info>>> call, Throwable t) {

                    }
                });
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        MenuInflater inflater = getMenuInflater();
        int module = getIntent().getExtras().getInt("MODULE");
        // Only the reports module inflates a menu, so the item ids handled below come only from
        // there.
        if(module == Env.MODULE_REPORTS) inflater.inflate(R.menu.menu_reports, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Each id is tested on its own, and every item is reported as handled, even one matching
        // none of them.
        if(item.getItemId()== R.id.menu_reports_new){
            Intent reportIntent = new Intent(this, ReportCreateActivity.class);
            startActivity(reportIntent);
        }
        if(item.getItemId()==R.id.menu_reports_my_reports){
            // The screen reads MODULE; 0 is no module of its switch, as it loads the user's own reports.
            Intent myreportsIntent = new Intent(this, ReportsUserActivity.class).putExtra("MODULE", 0);
            startActivity(myreportsIntent);
        }
        if(item.getItemId()==R.id.menu_reports_tutorial){
            myCityApplication.startTutorial(this,"TUTORIAL_REPORTS",true);
        }
        return true;
    }

    /**
     * The fragment order fixes the page indexes that the controller methods and the scroll
     * listener rely on: 0 is the list, 1 the map. An off-screen limit of 1 keeps the page beside
     * the current one alive, so with two pages both stay loaded.
     */
    private void initView(){
        appBarLayout.setBackground(myCityApplication.createGradientDrawable());
        viewPager.setAdapter(new FragmentViewPagerAdapter(getSupportFragmentManager(), new Fragment[]{listFragment, mapFragment}, null));
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the leftmost page in view, so during a drag from list to map it
                // stays 0 and the list stays highlighted until the map page fills the screen.
                if(position == 0){
                    selectList();
                    unselectMap();
                }else if(position == 1){
                    unselectList();
                    selectMap();
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The pager starts on page 0, so the list is highlighted first.
        selectList();
        unselectMap();
    }

    /**
     * Plain state: white icon and label on this left background drawable; selectList applies the
     * primary colour and the other left drawable. The map pair below mirrors this on the right.
     */
    private void unselectList(){
        controllerListIcon.setColorFilter(Color.WHITE);
        controllerListLabel.setTextColor(Color.WHITE);
        controllerListLayout.setBackgroundResource(R.drawable.controller_map_list_button_leftt_selected);
    }

    private void selectList(){
        controllerListIcon.setColorFilter(myCityApplication.PRIMARY_COLOR);
        controllerListLabel.setTextColor(myCityApplication.PRIMARY_COLOR);
        controllerListLayout.setBackgroundResource(R.drawable.controller_map_list_button_left_unselected);
    }

    private void unselectMap(){
        controllerMapIcon.setColorFilter(Color.WHITE);
        controllerMapLabel.setTextColor(Color.WHITE);
        controllerMapLayout.setBackgroundResource(R.drawable.controller_map_list_button_right_selected);
    }

    private void selectMap(){
        controllerMapIcon.setColorFilter(myCityApplication.PRIMARY_COLOR);
        controllerMapLabel.setTextColor(myCityApplication.PRIMARY_COLOR);
        controllerMapLayout.setBackgroundResource(R.drawable.controller_map_list_button_right_unselected);
    }

    /**
     * Takes a View, the shape of a layout onClick handler; does nothing when the list is already
     * shown, otherwise scrolls to page 0 with animation.
     */
    public void controllerListSelected(View view){
        if(viewPager.getCurrentItem() == 0) return;
        viewPager.setCurrentItem(0, true);
    }

    public void controllerMapSelected(View view){
        if(viewPager.getCurrentItem() == 1) return;
        viewPager.setCurrentItem(1, true);
    }

    protected void showProgress(){
    }

    protected void showViewPager(){
    }

    /**
     * Builds one marker per Poi of every item, titled and placed from the Poi with its address as
     * snippet; items with null pois add none, e.g. items with 2, null and 1 pois give 3 markers.
     * Needs contents set, so it is only called from response listeners.
     */
    public List<MarkerOptions> createMarkers(){
        List<MarkerOptions> markers = new ArrayList<>();

        int size = Utils.dpToPx(this, 40);
        Drawable clusterItemDrawable = getResources().getDrawable(R.drawable.ic_action_poi_map);

        for (Info info : contents) {
            // The same drawable is tinted with the primary colour and turned into a 40 dp icon for
            // each item, and that icon is shared by all of the item's markers.
            clusterItemDrawable.setTint(myCityApplication.PRIMARY_COLOR);
            BitmapDescriptor markerIcon = Utils.getMarkerIconFromDrawable(size, clusterItemDrawable);
            if (info.pois != null) {
                for (Poi poi : info.pois) {
                    markers.add(new MarkerOptions()
                            .title(poi.title)
                            .position(new LatLng(poi.latitude, poi.longitude))
                            .icon(markerIcon)
                            .snippet(poi.address));
                }
            }
        }
        return markers;
    }
    /**
     * Null arguments fall back to a two-column staggered grid and a ContentsGridAdapter over
     * contents; the result goes to the list fragment, not to a view of this activity.
     */
    protected void initList(RecyclerView.LayoutManager layoutManager, RecyclerView.Adapter adapter){
        if(layoutManager == null) layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        if(adapter == null) adapter = new ContentsGridAdapter(contents, this, this);

        listFragment.initRecyclerview(layoutManager, adapter);
    }

    protected void initMap(List<MarkerOptions> markersOptions){
        // With markers the controller is shown and the map fragment gets them; with null or an
        // empty list the controller is hidden and the pager returns to the list page, since no
        // button is left to switch pages.
        if(markersOptions != null && !markersOptions.isEmpty()) {
            controller.setVisibility(View.VISIBLE);
            mapFragment.initMarkers(markersOptions);
        }else {
            controller.setVisibility(View.GONE);
            viewPager.setCurrentItem(0, true);
        }
    }

    /**
     * Taps from the list adapters arrive here; NavigationManager picks the screen for the Info.
     */
    @Override
    public void onInfoSelected(Info info) {
        NavigationManager.navigateToInfo(this, info);
    }
}
