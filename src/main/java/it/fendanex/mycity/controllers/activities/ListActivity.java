/*
 * Shows one content module of the current city as a list, the module being picked by the integer
 * "MODULE" intent extra. onCreate binds the views, sets the toolbar title, may start the module's
 * tutorial and enqueues the matching API request. Every request shares the callback from
 * getContentsCallback, which stores and filters the result in contents and then runs a per-module
 * listener that calls initList with that module's layout and adapter. Taps on list items come back
 * through onInfoSelected, and the options menu and its handler branch on the same extra to offer
 * and replay tutorials.
 */
package it.fendanex.mycity.controllers.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.appbar.AppBarLayout;

import it.fendanex.mycity.R;
import it.fendanex.mycity.api.APIResponse;
import it.fendanex.mycity.api.APIUtils;
import it.fendanex.mycity.model.Info;
import it.fendanex.mycity.util.Env;
import it.fendanex.mycity.util.NavigationManager;
import it.fendanex.mycity.view.adapters.ContentsGridAdapter;
import it.fendanex.mycity.view.adapters.EventsAdapter;
import it.fendanex.mycity.view.adapters.FormsListAdapter;
import it.fendanex.mycity.view.adapters.NewsAdapter;
import it.fendanex.mycity.view.adapters.SurveyAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListActivity extends MyCityActivity implements NavigationManager.OnInfoSelectedListener {
    protected Toolbar toolbar;
    protected AppBarLayout appBarLayout;
    protected TextView ctaLabel;
    protected TextView title;
    protected TextView description;
    protected FrameLayout specContainer;
    RecyclerView recyclerView;
    protected View ctaLayout;
    protected FrameLayout customLayout;

    /**
     * Null until the first accepted response; each response replaces it, and adapters built in the
     * listeners receive the list held at that moment.
     */
    private List<Info> contents;

    /**
     * Lets each module choose its layout manager and adapter while the response handling stays
     * shared; it is called only after contents has been set and filtered.
     */
    public interface OnContentDownloadedListener{
        void onContentDownloaded();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        MenuInflater inflater = getMenuInflater();
        // Assumes the intent carries extras. Surveys, forms and agendas all get the same tutorial
        // menu; other modules show no menu items.
        int module = getIntent().getExtras().getInt("MODULE");
        switch (module){
            case Env.MODULE_SURVEYS:
                inflater.inflate(R.menu.menu_tutorial, menu);
                break;
            case Env.MODULE_FORMS:
                inflater.inflate(R.menu.menu_tutorial, menu);
                break;
            case Env.MODULE_AGENDAS:
                inflater.inflate(R.menu.menu_tutorial, menu);
                break;
        }
        return true;
    }
    /**
     * The tapped item is not checked: for surveys, forms and agendas any item replays that
     * module's tutorial, with true as the last argument where onCreate passes false. Every item is
     * reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int module = getIntent().getExtras().getInt("MODULE");
        switch (module){
            case Env.MODULE_SURVEYS:
                myCityApplication.startTutorial(this, "TUTORIAL_SURVEYS", true);
                break;

            case Env.MODULE_FORMS:
                myCityApplication.startTutorial(this, "TUTORIAL_FORMS", true);
                break;

            case Env.MODULE_AGENDAS:
                myCityApplication.startTutorial(this, "TUTORIAL_AGENDA", true);
                break;
        }
        return true;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list);
        toolbar = findViewById(R.id.toolbar_simple);
        appBarLayout = findViewById(R.id.activity_list_appbar);
        recyclerView = findViewById(R.id.activity_list_recyclerview);
        specContainer = findViewById(R.id.activity_list_spec_container);
        description = findViewById(R.id.activity_list_abstract);
        title = findViewById(R.id.activity_list_title);
        ctaLabel = findViewById(R.id.activity_list_cta_label);
        ctaLayout = findViewById(R.id.activity_list_cta_layout);
        customLayout = findViewById(R.id.activity_list_custom_layout);


        // Surveys, news, events and forms show a vertical linear list with their own adapter; CMS,
        // albums and agendas pass nulls to initList and so get the default grid. A module value
        // matching no case binds the views but sets no toolbar and loads nothing.
        int module = getIntent().getExtras().getInt("MODULE");
        switch (module){
            case Env.MODULE_SURVEYS:
                initBackToolbar(toolbar, getString(R.string.module_surveys_name));
                myCityApplication.startTutorial(ListActivity.this, "TUTORIAL_SURVEYS", false);
                myCityApplication.api.surveys(myCityApplication.city.id).enqueue(getContentsCallback(new OnContentDownloadedListener() {
                    @Override
                    public void onContentDownloaded() {
                        initList(new LinearLayoutManager(ListActivity.this), new SurveyAdapter(contents, ListActivity.this, ListActivity.this));
                    }
                }));
                break;

            case Env.MODULE_CMS:
                // With an INFO extra, loads the contents under that Info's id and shows its
                // abstract only when it is non-empty; without it, loads the city's menus under an
                // empty title.
                if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("INFO")){
                    final Info info = (Info)getIntent().getExtras().getSerializable("INFO");
                    initBackToolbar(toolbar, info.title);
                    if(info.abstract_text != null && !info.abstract_text.isEmpty()) {
                        specContainer.setVisibility(View.VISIBLE);
                        description.setText(info.abstract_text);
                    }
                    myCityApplication.api.contents(myCityApplication.city.id, info.id).enqueue(getContentsCallback(new OnContentDownloadedListener() {
                        @Override
                        public void onContentDownloaded() {
                            initList(null, null);
                        }
                    }));
                }else{
                    initBackToolbar(toolbar, "");
                    myCityApplication.api.menus(myCityApplication.city.id).enqueue(getContentsCallback(new OnContentDownloadedListener() {
                        @Override
                        public void onContentDownloaded() {
                            initList(null, null);
                        }
                    }));
                }
                break;

            case Env.MODULE_NEWS:
                initBackToolbar(toolbar, getString(R.string.module_news_name));
                myCityApplication.api.news(myCityApplication.city.id, "").enqueue(getContentsCallback(new OnContentDownloadedListener() {
                    @Override
                    public void onContentDownloaded() {
                        initList(new LinearLayoutManager(ListActivity.this), new NewsAdapter(contents, ListActivity.this, ListActivity.this));
                    }
                }));
                break;

            case Env.MODULE_EVENTS:
                initBackToolbar(toolbar, getString(R.string.module_events_name));
                myCityApplication.api.events(myCityApplication.city.id, "").enqueue(getContentsCallback(new OnContentDownloadedListener() {
                    @Override
                    public void onContentDownloaded() {
                        initList(new LinearLayoutManager(ListActivity.this), new EventsAdapter(contents, ListActivity.this, ListActivity.this));
                    }
                }));
                break;

            case Env.MODULE_ALBUMS:
                initBackToolbar(toolbar, getString(R.string.module_album_name));
                myCityApplication.api.albums(myCityApplication.city.id).enqueue(getContentsCallback(new OnContentDownloadedListener() {
                    @Override
                    public void onContentDownloaded() {
                        initList(null, null);
                    }
                }));
                break;

            case Env.MODULE_AGENDAS:
                initBackToolbar(toolbar, getString(R.string.module_agenda_name));
                myCityApplication.startTutorial(ListActivity.this, "TUTORIAL_AGENDA", false);
                myCityApplication.api.agendas(myCityApplication.city.id).enqueue(getContentsCallback(new OnContentDownloadedListener() {
                    @Override
                    public void onContentDownloaded() {
                        initList(null, null);
                    }
                }));
                break;

            case Env.MODULE_FORMS:
                initBackToolbar(toolbar, getString(R.string.module_istanze_name));
                myCityApplication.startTutorial(ListActivity.this, "TUTORIAL_FORMS", false);
                myCityApplication.api.forms(myCityApplication.city.id).enqueue(getContentsCallback(new OnContentDownloadedListener() {
                    @Override
                    public void onContentDownloaded() {
                        initList(new LinearLayoutManager(ListActivity.this), new FormsListAdapter(contents, ListActivity.this, ListActivity.this));
                    }
                }));
                break;
        }
    }

    /**
     * Builds a new callback for each request; the listener it captures decides how the downloaded
     * list is shown.
     */
    public Callback<APIResponse<List<Info>>> getContentsCallback(OnContentDownloadedListener onContentDownloadedListener){
        return new Callback<APIResponse<List<Info>>>() {
            @Override
            public void onResponse(Call<APIResponse<List<Info>>> call, Response<APIResponse<List<Info>>> response) {
                // When the check rejects the response the method returns here, so contents and the
                // list stay as they were and the listener does not run.
                if(!APIUtils.checkAPIResponseNoDialog(ListActivity.this, call, this, response)) return;
                contents = response.body().getData();
                // Items are filtered only when the city's scenario is not authenticable: then only
                // those with authentication_required equal to 0 remain, e.g. flags 0, 1, 0, 2 keep
                // the first and third items.
                if(!myCityApplication.city.isScenarioAuthenticable() ){
                    List<Info> contentsNoAuth = new ArrayList<>();
                    for(Info info : contents) {
                        if(info.authentication_required == 0) contentsNoAuth.add(info);
                    }
                    contents = contentsNoAuth;
                }
                // Runs after the filter so the adapter the listener builds sees only the items
                // that remain.
                onContentDownloadedListener.onContentDownloaded();
            }

            // A transport failure changes nothing on screen.
            @Override
            public void onFailure(Call<APIResponse<List<Info>>> call, Throwable t) {

            }
        };

    }

    /**
     * Either argument may be null: a null layout manager becomes a two-column vertical staggered
     * grid and a null adapter a ContentsGridAdapter over contents, so this must run after contents
     * is set.
     */
    protected void initList(RecyclerView.LayoutManager layoutManager, RecyclerView.Adapter adapter){
        if(layoutManager == null) layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        if(adapter == null) adapter = new ContentsGridAdapter(contents, this, this);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The adapters receive this activity as listener; item taps arrive here and NavigationManager
     * chooses the screen to open from the Info.
     */
    @Override
    public void onInfoSelected(Info info) {
        NavigationManager.navigateToInfo(this, info);
    }
}
