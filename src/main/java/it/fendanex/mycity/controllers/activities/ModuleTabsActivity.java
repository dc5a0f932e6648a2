package it.fendanex.mycity.controllers.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import it.fendanex.mycity.R;
import it.fendanex.mycity.api.APIResponse;
import it.fendanex.mycity.api.APIUtils;
import it.fendanex.mycity.view.viewpagers.FragmentViewPagerAdapter;

import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Module screen with one tab per list (or map list) of the module, built by the subclass with
 * initTabs; a page whose list came back empty shows a message instead.
 */
public class ModuleTabsActivity extends MyCityActivity {
    protected Toolbar toolbar;
    protected EditText search;
    protected ViewPager viewPager;
    TabLayout tabLayout;
    TextView message;

    public interface OnDataListener<T> {
        void onData(T data);
    }

    /** Items of each page; -1 while its list is loading. */
    private int[] pageCounts;
    /** The module's tutorial, offered in the menu; null when it has none. */
    private String tutorial;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_tabs);
        toolbar = findViewById(R.id.toolbar_simple);
        search = findViewById(R.id.activity_module_tabs_search);
        viewPager = findViewById(R.id.activity_module_tabs_viewpager);
        tabLayout = findViewById(R.id.activity_module_tabs_tabs);
        message = findViewById(R.id.activity_module_tabs_message);
        findViewById(R.id.activity_module_tabs_appbar).setBackground(myCityApplication.createGradientDrawable());
    }

    /**
     * The fragments are built by the subclass, which fills them in loadPages once their data
     * arrives; all pages stay loaded.
     */
    protected void initTabs(String title, Fragment[] pages, String[] titles) {
        initBackToolbar(toolbar, title);
        pageCounts = new int[pages.length];
        Arrays.fill(pageCounts, -1);
        viewPager.setAdapter(new FragmentViewPagerAdapter(getSupportFragmentManager(), pages, titles));
        viewPager.setOffscreenPageLimit(pages.length - 1);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showMessage();
            }
        });
        // The pages get their views at the pager's first layout, and MapListFragment needs its
        // view before its list is set: the loads start after that layout.
        viewPager.post(this::loadPages);
    }

    /** Shows the module's tutorial on the first visit, and offers it again in the menu. */
    protected void initTutorial(String type) {
        tutorial = type;
        myCityApplication.startTutorial(this, type, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (tutorial == null) return super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_tutorial, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (tutorial == null || item.getItemId() != R.id.menu_tutorial) return super.onOptionsItemSelected(item);
        myCityApplication.startTutorial(this, tutorial, true);
        return true;
    }

    /** Starts the downloads that fill the pages. */
    protected void loadPages() {
    }

    protected void setPageCount(int page, int count) {
        pageCounts[page] = count;
        showMessage();
    }

    private void showMessage() {
        message.setVisibility(pageCounts[viewPager.getCurrentItem()] == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Hands the data of an accepted answer to the listener; refused answers and failures leave
     * the page as it is.
     */
    protected <T> Callback<APIResponse<T>> dataCallback(OnDataListener<T> listener) {
        return new Callback<APIResponse<T>>() {
            @Override
            public void onResponse(Call<APIResponse<T>> call, Response<APIResponse<T>> response) {
                if (APIUtils.checkAPIResponseNoDialog(ModuleTabsActivity.this, call, this, response)) {
                    listener.onData(response.body().getData());
                }
            }

            @Override
            public void onFailure(Call<APIResponse<T>> call, Throwable t) {
            }
        };
    }
}
