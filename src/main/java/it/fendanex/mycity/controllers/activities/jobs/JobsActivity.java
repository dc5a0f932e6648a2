package it.fendanex.mycity.controllers.activities.jobs;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import it.fendanex.mycity.R;
import it.fendanex.mycity.api.API;
import it.fendanex.mycity.controllers.activities.ModuleTabsActivity;
import it.fendanex.mycity.controllers.fragments.ListFragment;
import it.fendanex.mycity.model.APIIndeedJobResponse;
import it.fendanex.mycity.model.IndeedJob;
import it.fendanex.mycity.model.Info;
import it.fendanex.mycity.util.Env;
import it.fendanex.mycity.util.NavigationManager;
import it.fendanex.mycity.view.adapters.BottomReachedListener;
import it.fendanex.mycity.view.adapters.JobAdapter;
import it.fendanex.mycity.view.adapters.JobsIndeedAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Jobs module (7): the city's job ads, and the Indeed job search in the city's place for the text
 * typed in the search field, loaded a page at a time as the list reaches its end.
 */
public class JobsActivity extends ModuleTabsActivity implements JobAdapter.OnJobSelectedListener,
        JobsIndeedAdapter.OnJobIndeedSelectedListener, BottomReachedListener {

    private static final int INDEED_PAGE_SIZE = 25;

    private final ListFragment adsFragment = ListFragment.newInstance();
    private final ListFragment indeedFragment = ListFragment.newInstance();

    /** The job search is Indeed's API, on its own base URL and without the city's token. */
    private API indeedApi;
    private JobsIndeedAdapter indeedAdapter;
    private String indeedQuery;
    private boolean indeedLoading;
    private boolean indeedLastPage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTabs(getString(R.string.module_jobs_name), new Fragment[]{adsFragment, indeedFragment},
                new String[]{getString(R.string.jobs_tab_ads), getString(R.string.jobs_tab_indeed)});
        initTutorial(Env.TUTORIAL_JOBS);
        indeedApi = new Retrofit.Builder().baseUrl(Env.BASE_URL_INDEED).addConverterFactory(GsonConverterFactory.create()).build().create(API.class);

        search.setVisibility(View.VISIBLE);
        search.setHint(R.string.jobs_search_hint);
        search.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId != EditorInfo.IME_ACTION_SEARCH) return false;
            searchIndeed(search.getText().toString());
            viewPager.setCurrentItem(1);
            return true;
        });
    }

    @Override
    protected void loadPages() {
        // JobAdapter shows each ad's author and first POI.
        myCityApplication.api.jobAds(myCityApplication.city.id, "", "author,pois").enqueue(dataCallback(ads -> {
            adsFragment.initRecyclerview(new LinearLayoutManager(this), new JobAdapter(ads, this, this));
            setPageCount(0, ads.size());
        }));
        searchIndeed("");
    }

    private void searchIndeed(String query) {
        indeedQuery = query;
        indeedLastPage = false;
        indeedAdapter = new JobsIndeedAdapter(new ArrayList<>(), this, this, this);
        indeedFragment.initRecyclerview(new LinearLayoutManager(this), indeedAdapter);
        loadIndeedPage();
    }

    /** The next page starts after the jobs already listed; a short page is the last one. */
    private void loadIndeedPage() {
        JobsIndeedAdapter adapter = indeedAdapter;
        indeedLoading = true;
        indeedApi.indeedJobs(null, "json", "2", null, null, null, indeedQuery, myCityApplication.city.name, null, "it", null,
                String.valueOf(adapter.getItemCount()), String.valueOf(INDEED_PAGE_SIZE)).enqueue(new Callback<APIIndeedJobResponse>() {
            @Override
            public void onResponse(Call<APIIndeedJobResponse> call, Response<APIIndeedJobResponse> response) {
                indeedLoading = false;
                if (!response.isSuccessful()) return;
                indeedLastPage = response.body().results.size() < INDEED_PAGE_SIZE;
                adapter.addJobs(response.body().results);
                setPageCount(1, adapter.getItemCount());
            }

            @Override
            public void onFailure(Call<APIIndeedJobResponse> call, Throwable t) {
                indeedLoading = false;
            }
        });
    }

    @Override
    public void onBottomReached() {
        if (!indeedLoading && !indeedLastPage) loadIndeedPage();
    }

    @Override
    public void OnJobSelected(Info job) {
        NavigationManager.navigateToInfo(this, job);
    }

    @Override
    public void OnJobIndeedSelected(IndeedJob job) {
        NavigationManager.toBrowser(this, job.url);
    }
}
