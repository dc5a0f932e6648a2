/*
 * Builds a home screen with a horizontally paged strip of highlights above a vertical list of menu
 * rows, both fetched from the API for the application's current city. Loading is chained: half a
 * second after the view is created the highlights are requested. Only when that response passes
 * the API check is the menu list requested, 100 ms later. The highlights callback sizes and pads
 * the pager, and the menu callback inflates one row per entry into the linear layout. If the
 * highlights call fails, the menu is never requested.
 */
package it.fendanex.mycity.controllers.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Picasso;

import it.fendanex.mycity.MyCityApplication;
import it.fendanex.mycity.R;
import it.fendanex.mycity.api.APIResponse;
import it.fendanex.mycity.api.APIUtils;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.model.City;
import it.fendanex.mycity.model.Info;
import it.fendanex.mycity.util.NavigationManager;
import it.fendanex.mycity.util.Utils;
import it.fendanex.mycity.view.viewpagers.HightlightsViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeMenuFragment extends Fragment {

    LinearLayout menuLayout;
    ViewPager viewPager;
    private MyCityActivity myCityActivity;
    private City city;

    private List<Info> hightlights;
    private List<Info> menus;

    /**
     * The list is replaced and the rows rebuilt only when the API check passes. On failure the
     * error is only printed.
     */
    private Callback<APIResponse<List<Info>>> menuCallback = new Callback<APIResponse<List<Info>>>() {
        @Override
        public void onResponse(Call<APIResponse<List<Info>>> call, Response<APIResponse<List<Info>>> response) {
            if(APIUtils.checkAPIResponseNoDialog(myCityActivity,call,this,response)) {
                menus=response.body().getData();
                buildMenu();
            }
        }

        @Override
        public void onFailure(Call<APIResponse<List<Info>>> call, Throwable t) {
            t.printStackTrace();
        }
    };
    private Callback<APIResponse<List<Info>>> hightlightsCallback = new Callback<APIResponse<List<Info>>>() {
        @Override
        public void onResponse(Call<APIResponse<List<Info>>> call, Response<APIResponse<List<Info>>> response) {
            if(APIUtils.checkAPIResponseNoDialog(myCityActivity,call,this,response)) {
                hightlights=response.body().getData();
                buildHightlights();
                // Posting on menuLayout runs the menu request on the main thread after a short
                // delay, so the menu request always follows a successful highlights response.
                menuLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        myCityActivity.myCityApplication.api.menus(city.id).enqueue(menuCallback);
                    }
                },100);
            }
        }

        @Override
        public void onFailure(Call<APIResponse<List<Info>>> call, Throwable t) {
            t.printStackTrace();
        }
    };

    public static HomeMenuFragment newInstance(){
        return new HomeMenuFragment();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_home_v1_menus, container, false);

        menuLayout = view.findViewById(R.id.fragment_home_menu_layout);
        viewPager = view.findViewById(R.id.fragment_home_menu_viewpager);

        myCityActivity = (MyCityActivity) getActivity();
        city = ((MyCityApplication) myCityActivity.getApplication()).city;

        // The list starts empty. The menu response replaces it before buildMenu is called.
        menus = new ArrayList<>();

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // city was set in onCreateView, so it is available when this Runnable runs.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                myCityActivity.myCityApplication.api.highlights(city.id).enqueue(hightlightsCallback);
            }
        },500);
    }

    private void buildMenu() {
        // Clearing first keeps a repeated menu response from appending a second copy of every row.
        if(this.menuLayout.getChildCount()>0) {
            this.menuLayout.removeAllViews();
        }

        for(final Info menu:menus) {
            View item = LayoutInflater.from(myCityActivity).inflate(R.layout.item_menu_list, this.menuLayout, false);
            ImageView icon=item.findViewById(R.id.item_menu_list_icon);
            ImageView image=item.findViewById(R.id.item_menu_list_image);
            TextView title = item.findViewById(R.id.item_menu_list_title);
            title.setText(menu.title);

            // A non-empty icon URL wins over the image URL. With neither, both views keep the
            // visibility set in the row layout. For example, an entry with only image_url shows
            // the image view and hides the icon.
            if(menu.icon_url!=null && !menu.icon_url.isEmpty()) {
                icon.setVisibility(View.VISIBLE);
                image.setVisibility(View.GONE);
                Picasso.get().load(menu.icon_url).into(icon);
            } else {
                if (menu.image_url!=null && !menu.image_url.isEmpty()) {
                    icon.setVisibility(View.GONE);
                    image.setVisibility(View.VISIBLE);

                    Picasso.get().load(menu.image_url).into(image);
                }
            }

            // This runs for every entry, whether or not the icon branch above was taken; an empty
            // URL goes as none, since Picasso refuses an empty path.
            Picasso.get().load(menu.icon_url != null && !menu.icon_url.isEmpty() ? menu.icon_url : null).into(icon);
            // menu is final so that each click listener keeps its own entry.
            item.setOnClickListener(view -> NavigationManager.navigateToInfo(myCityActivity,menu));

            this.menuLayout.addView(item);
        }
    }

    private void buildHightlights() {
        int w;
        int h;

        // An empty highlight list hides the pager entirely instead of leaving a blank strip.
        if(hightlights.size()>0) {
            viewPager.setAdapter(new HightlightsViewPagerAdapter(myCityActivity, hightlights));

            // size the pager to the measured height of its first page
            w = View.MeasureSpec.makeMeasureSpec(viewPager.getWidth(),View.MeasureSpec.EXACTLY);
            // Zero is MeasureSpec.UNSPECIFIED with size 0. The first page is therefore measured at
            // the pager's exact width and can take whatever height its content needs.
            h = 0;
            // The adapter's object for page 0 is cast to a View, so this relies on the adapter
            // returning the page view itself.
            View view = (View) viewPager.getAdapter().instantiateItem(viewPager, 0);
            view.measure(w,h);
            h=view.getMeasuredHeight();

            viewPager.getLayoutParams().height = h;
            viewPager.setClipToPadding(false);
            // This centres a 200 dp window. On a 1080-pixel-wide screen where 200 dp is 600
            // pixels, the offset is (1080 - 600) / 2 = 240, and with clipToPadding off the
            // neighbouring pages show inside the 240-pixel side paddings.
            int offset = (Utils.getScreenSizePx(myCityActivity)[0] - Utils.dpToPx(myCityActivity, 200)) / 2;
            viewPager.setPadding(offset, 0, offset, 0);
            // Up to five pages on each side stay alive, so the peeking neighbours remain drawn
            // while scrolling.
            viewPager.setOffscreenPageLimit(5);
        } else {
            viewPager.setVisibility(View.GONE);
        }
    }

}
