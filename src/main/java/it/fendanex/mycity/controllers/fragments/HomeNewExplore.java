/*
 * Shows the city's menu entries in a vertical RecyclerView and lets a search field replace them
 * with search results. The menu is requested once the view exists and is kept in oldMenu. Pressing
 * the keyboard's search action sends the typed text to the search API, and clearing the field
 * rebuilds the list from oldMenu without a new request. Menu and search results are both shown by
 * swapping in a new WidgetMenuAdapter. It extends the platform android.app.Fragment and is
 * retained across activity recreation.
 */
package it.fendanex.mycity.controllers.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.fendanex.mycity.MyCityApplication;
import it.fendanex.mycity.R;
import it.fendanex.mycity.api.APIResponse;
import it.fendanex.mycity.api.APIUtils;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.model.City;
import it.fendanex.mycity.model.Info;
import it.fendanex.mycity.view.adapters.WidgetMenuAdapter;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeNewExplore extends Fragment {

    RecyclerView recyclerView;
    EditText searchText;
    private MyCityActivity myCityActivity;
    private City city;

    /**
     * Holds the last fetched menu so that an emptied search field can bring it back without
     * calling the API again.
     */
    private List<Info> oldMenu;

    private Callback<APIResponse<List<Info>>> menuCallback = new Callback<APIResponse<List<Info>>>() {
        @Override
        public void onResponse(Call<APIResponse<List<Info>>> call, Response<APIResponse<List<Info>>> response) {
            if (APIUtils.checkAPIResponseNoDialog(myCityActivity, call, this, response)) {
                oldMenu = response.body().getData();
                buildMenu();
            }
        }

        @Override
        public void onFailure(Call<APIResponse<List<Info>>> call, Throwable t) {
            t.printStackTrace();
        }
    };

    public static HomeNewExplore newInstance() {
        HomeNewExplore fragment = new HomeNewExplore();
        // Retaining keeps fields such as oldMenu on the same instance when the activity is
        // recreated. onCreateView still runs and rebinds the views.
        fragment.setRetainInstance(true);
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_home_v2_explore, container, false);
        recyclerView = view.findViewById(R.id.fragment_home_new_explore_recyclerview);
        searchText = view.findViewById(R.id.fragment_home_new_explore_search_text);

        myCityActivity = (MyCityActivity) getActivity();
        city = ((MyCityApplication) myCityActivity.getApplication()).city;

        return view;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each view creation issues a new menu request. Its callback overwrites oldMenu and
        // redraws the list.
        myCityActivity.myCityApplication.api.menus(city.id).enqueue(menuCallback);

        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true marks the search action as handled. Other actions return false so
                // the editor's default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a fully cleared field restores the menu. Edits that leave some text keep
                // the last search results until the search action is pressed again.
                if (s.toString().isEmpty()) {
                    buildMenu();
                }
            }
        });
    }

    private void performSearch() {
        // The whole field text is sent as the query. A failed call does nothing, so the list keeps
        // showing what it showed before.
        myCityActivity.myCityApplication.api.search(myCityActivity.myCityApplication.city.id, searchText.getText().toString(), "app_visibility").enqueue(new Callback<APIResponse<List<Info>>>() {
            @Override
            public void onResponse(Call<APIResponse<List<Info>>> call, Response<APIResponse<List<Info>>> response) {
                if (APIUtils.checkAPIResponseNoDialog(myCityActivity, call, this, response)) {
                    buildMenuSearch(response.body().getData());
                }
            }

            @Override
            public void onFailure(Call<APIResponse<List<Info>>> call, Throwable t) {

            }
        });
    }

    private void buildMenu() {
        // A new layout manager and adapter each time discard the scroll position and whatever list
        // was shown before.
        recyclerView.setLayoutManager(new LinearLayoutManager(myCityActivity, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new WidgetMenuAdapter(oldMenu, myCityActivity));
    }

    /**
     * Works like buildMenu but with the given search results. It leaves oldMenu untouched so that
     * clearing the field can restore it.
     */
    private void buildMenuSearch(List<Info> data) {
        recyclerView.setLayoutManager(new LinearLayoutManager(myCityActivity, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(new WidgetMenuAdapter(data, myCityActivity));
    }

}
