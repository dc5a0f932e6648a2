/*
 * Shows the city's modules as a three-column grid. onViewCreated requests the module list only
 * while none is held, and otherwise rebuilds the grid from the kept list. A successful response
 * stores the list and builds the grid, and the selection handler sends each tapped item to the
 * browser, a module, or an info screen.
 */
package it.fendanex.mycity.controllers.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.fendanex.mycity.R;
import it.fendanex.mycity.api.APIResponse;
import it.fendanex.mycity.api.APIUtils;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.model.Info;
import it.fendanex.mycity.util.NavigationManager;
import it.fendanex.mycity.view.adapters.ModulesAdapter;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeNewModules extends Fragment {

    private MyCityActivity myCityActivity;
    RecyclerView recyclerView;
    /**
     * Survives view recreation on the same fragment instance, so coming back to this fragment
     * reuses it without a request.
     */
    private List<Info> modules;

    public static HomeNewModules newInstance() {
        HomeNewModules fragment = new HomeNewModules();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View root = inflater.inflate(R.layout.fragment_home_new_modules, container, false);
        recyclerView = root.findViewById(R.id.fragment_home_new_modules_recyclerview);
        myCityActivity = (MyCityActivity) getActivity();

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The null check is the only cache test; a failed or rejected response leaves it null, so
        // the next view creation requests again.
        if(modules == null)
            myCityActivity.myCityApplication.api.modules(myCityActivity.myCityApplication.city.id).enqueue(modulesCallback);
        else
        {
            buildLayout();
        }
    }

    private Callback<APIResponse<List<Info>>> modulesCallback = new Callback<APIResponse<List<Info>>>() {
        @Override
        public void onResponse(Call<APIResponse<List<Info>>> call, Response<APIResponse<List<Info>>> response) {
            if (APIUtils.checkAPIResponseNoDialog(myCityActivity, call, this, response)) {
                modules = response.body().getData();
                buildLayout();
            }
        }

        @Override
        public void onFailure(Call<APIResponse<List<Info>>> call, Throwable t) {
            t.printStackTrace();
        }
    };

    private void buildLayout() {
        recyclerView.setLayoutManager(new GridLayoutManager(myCityActivity, 3));



        recyclerView.setAdapter(new ModulesAdapter(modules, myCityActivity, new ModulesAdapter.OnModuleSelectedListener() {
            @Override
            public void onModuleSelected(Info info) {
                // The checks run in order and ignore case: an item with link_type "external" and
                // type "modules" opens share_url in the browser. Null link_type and null type both
                // fall through to navigateToInfo.
                if (info.link_type != null && info.link_type.equalsIgnoreCase("external")) {
                    NavigationManager.toBrowser(myCityActivity, info.share_url);
                } else if (info.type != null && info.type.equalsIgnoreCase("modules")) {
                    NavigationManager.toModule(myCityActivity, info.id);
                } else {
                    NavigationManager.navigateToInfo(myCityActivity, info);
                }
            }
        }));
    }
}
