/*
 * Shows a list page and a map page in a ViewPager, with a two-button toggle above them; page 0 is
 * always the list and page 1 the map. The child ListFragment and MapFragment are created along
 * with this object, so list data can be handed over before they have views, while initMap needs
 * this fragment's own view. onCreateView caches the activity, application and controls.
 * onViewCreated attaches the pager, keeps the toggle colors in step with scrolling and makes each
 * toggle button move the pager.
 */
package it.fendanex.mycity.controllers.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.model.MarkerOptions;

import it.fendanex.mycity.MyCityApplication;
import it.fendanex.mycity.R;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.view.viewpagers.FragmentViewPagerAdapter;

import java.util.List;

public class ListMapControllerFragment extends Fragment {


    private MyCityActivity myCityActivity;
    private MyCityApplication myCityApplication;

    /**
     * Created eagerly so initList can be called before the pager has attached them.
     */
    private ListFragment listFragment = ListFragment.newInstance();
    private MapFragment mapFragment= MapFragment.newInstance();

    ViewPager viewPager;
    ImageView controllerListIcon, controllerMapIcon;
    TextView controllerMapLabel, controllerListLabel;
    LinearLayout controllerMapLayout, controllerListLayout;
    View controller;

    public static ListMapControllerFragment newInstance(){
        return new ListMapControllerFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_list_map_controller, null);
        myCityActivity = (MyCityActivity) this.getActivity();
        // The host must be a MyCityActivity; the application reference is kept for PRIMARY_COLOR
        // in the select methods.
        myCityApplication = myCityActivity.myCityApplication;
        viewPager = v.findViewById(R.id.fragment_list_mapped_controller_viewpager);
        controllerListIcon = v.findViewById(R.id.fragment_list_mapped_controller_controller_list_icon);
        controllerMapIcon = v.findViewById(R.id.fragment_list_mapped_controller_controller_map_icon);
        controllerMapLabel = v.findViewById(R.id.fragment_list_mapped_controller_controller_map_label);
        controllerListLabel = v.findViewById(R.id.fragment_list_mapped_controller_controller_list_label);
        controllerMapLayout = v.findViewById(R.id.fragment_list_mapped_controller_controller_map_layout);
        controllerListLayout = v.findViewById(R.id.fragment_list_mapped_controller_controller_list_layout);
        controller = v.findViewById(R.id.fragment_list_mapped_controller_controller_global);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager.setAdapter(new FragmentViewPagerAdapter(getChildFragmentManager(), new Fragment[]{listFragment, mapFragment}, null));
        // With only two pages, a limit of 1 keeps both pages alive, so the map is not torn down
        // while the list is shown.
        viewPager.setOffscreenPageLimit(1);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageScrolled reports the page at the left edge, so the highlight switches as
                // soon as a drag starts. Dragging from the map back toward the list reports
                // position 0 right away and selects the list.
                if (position == 0) {
                    selectList();
                    unselectMap();
                } else if (position == 1) {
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
        controllerListLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controllerListSelected(view);
            }
        });
        controllerMapLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                controllerMapSelected(view);
            }
        });
        // onPageScrolled has not fired yet, so the starting state for page 0 is set here.
        selectList();
        unselectMap();

    }


    /*
        Controller METHODS
    */
    private void unselectList(){
        // Each select and unselect method recolors one side's icon and label and swaps its
        // background. The side in use draws in PRIMARY_COLOR and the other in white.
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

    public void controllerListSelected(View v){
        // Does nothing when the pager is already on that page; otherwise it scrolls there with
        // animation, and onPageScrolled then updates the toggle.
        if(viewPager.getCurrentItem() == 0) return;
        viewPager.setCurrentItem(0, true);
    }

    public void controllerMapSelected(View v){
        if(viewPager.getCurrentItem() == 1) return;
        viewPager.setCurrentItem(1, true);
    }


    /**
     * Can run before the list has a view, since ListFragment stores the manager and adapter until
     * its onCreateView.
     */
    public void initList(RecyclerView.LayoutManager manager, RecyclerView.Adapter adapter){
        listFragment.initRecyclerview(manager, adapter);
    }

    public void initMap(List<MarkerOptions> markerOptionsList){
        // Needs this fragment's view, as it touches controller and viewPager. With markers, the
        // toggle shows and the map gets them. A null or empty list hides the toggle and moves back
        // to the list page, so the empty map cannot be reached through the buttons.
        if(markerOptionsList != null && !markerOptionsList.isEmpty()) {
            controller.setVisibility(View.VISIBLE);
            mapFragment.initMarkers(markerOptionsList);
        }else{
            controller.setVisibility(View.GONE);
            viewPager.setCurrentItem(0, true);
        }
    }

    protected void addDecoration(RecyclerView.ItemDecoration itemDecoration){
        // Passes straight to ListFragment.addDecoration, which needs the list's view to exist
        // already.
        listFragment.addDecoration(itemDecoration);
    }

    protected void showProgress(){

    }

    protected void showViewPager(){

    }

}
