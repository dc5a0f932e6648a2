package it.fendanex.mycity.controllers.activities;

import android.app.Fragment;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.core.widget.TextViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import it.fendanex.mycity.R;
import it.fendanex.mycity.api.APIResponse;
import it.fendanex.mycity.api.APIUtils;
import it.fendanex.mycity.controllers.fragments.HomeMenuFragment;
import it.fendanex.mycity.controllers.fragments.HomeNewExplore;
import it.fendanex.mycity.controllers.fragments.HomeNewHighlights;
import it.fendanex.mycity.controllers.fragments.HomeNewModules;
import it.fendanex.mycity.controllers.fragments.HomeNewNotifications;
import it.fendanex.mycity.controllers.fragments.HomeNewSettings;
import it.fendanex.mycity.model.City;
import it.fendanex.mycity.model.Info;
import it.fendanex.mycity.util.Env;
import it.fendanex.mycity.util.NavigationManager;
import it.fendanex.mycity.view.slidemenu.SlideMenu;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The home screen. A "mobile_classic" city gets the menu page with the side menu of its modules;
 * every other city gets the five pages of the modern home behind a bottom bar.
 */
public class HomeActivity extends MyCityActivity {

    private static final int PAGE_SETTINGS = 4;

    private TextView[] tabs;
    private int currentPage = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        City city = myCityApplication.city;

        if (City.STYLE_OLD.equalsIgnoreCase(city.app_style)) {
            setContentView(R.layout.activity_home_classic);
            findViewById(R.id.home_top_bar).setBackground(myCityApplication.createGradientDrawableForHome());
            ((TextView) findViewById(R.id.home_title)).setText(city.name_prefix + " " + city.name);
            DrawerLayout drawer = findViewById(R.id.home_drawer);
            findViewById(R.id.home_menu_button).setOnClickListener(v -> drawer.openDrawer(GravityCompat.START));
            myCityApplication.api.modules(city.id).enqueue(modulesCallback);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.home_container, HomeMenuFragment.newInstance())
                    .commit();
        } else {
            setContentView(R.layout.activity_home);
            tabs = new TextView[]{
                    findViewById(R.id.home_tab_highlights),
                    findViewById(R.id.home_tab_explore),
                    findViewById(R.id.home_tab_modules),
                    findViewById(R.id.home_tab_notifications),
                    findViewById(R.id.home_tab_settings)};
            for (int i = 0; i < tabs.length; i++) {
                final int page = i;
                tabs[i].setOnClickListener(v -> showPage(page));
            }
            showPage(0);
        }

        String deeplink = getIntent().getStringExtra(Env.INTENT_EXTRAS_DEEPLINK);
        if (deeplink != null) {
            startActivity(NavigationManager.resolveDeepLink(deeplink, this));
        }
    }

    private Fragment createPage(int page) {
        switch (page) {
            case 1:
                return HomeNewExplore.newInstance();
            case 2:
                return HomeNewModules.newInstance();
            case 3:
                return HomeNewNotifications.newInstance();
            case PAGE_SETTINGS:
                return HomeNewSettings.newInstance();
            default:
                return HomeNewHighlights.newInstance();
        }
    }

    private void showPage(int page) {
        currentPage = page;
        getFragmentManager().beginTransaction()
                .setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out)
                .replace(R.id.home_container, createPage(page))
                .commit();
        for (int i = 0; i < tabs.length; i++) {
            int color = i == page ? myCityApplication.PRIMARY_COLOR : Color.GRAY;
            tabs[i].setTextColor(color);
            TextViewCompat.setCompoundDrawableTintList(tabs[i], ColorStateList.valueOf(color));
        }
    }

    /**
     * After a login the settings page shows the user's data and the logout.
     */
    @Override
    public void refreshUserData() {
        if (currentPage == PAGE_SETTINGS) {
            showPage(PAGE_SETTINGS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Env.REQUEST_CODE_AUTH && resultCode == RESULT_OK) {
            refreshUserData();
        }
    }

    private final Callback<APIResponse<List<Info>>> modulesCallback = new Callback<APIResponse<List<Info>>>() {
        @Override
        public void onResponse(Call<APIResponse<List<Info>>> call, Response<APIResponse<List<Info>>> response) {
            if (APIUtils.checkAPIResponseNoDialog(HomeActivity.this, call, this, response)) {
                ((SlideMenu) findViewById(R.id.home_slide_menu)).setModules(response.body().getData());
            }
        }

        @Override
        public void onFailure(Call<APIResponse<List<Info>>> call, Throwable t) {
            t.printStackTrace();
        }
    };
}
