package it.fendanex.mycity.controllers.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import it.fendanex.mycity.R;
import it.fendanex.mycity.api.APIResponse;
import it.fendanex.mycity.api.APIUtils;
import it.fendanex.mycity.model.Info;
import it.fendanex.mycity.util.Env;
import it.fendanex.mycity.util.NavigationManager;
import it.fendanex.mycity.view.adapters.CategoryAdapter;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The categories of the associations (module 9) or of the companies (module 18), by the "MODULE"
 * extra; a category opens its places in a list and on a map.
 */
public class CategoriesActivity extends MyCityActivity implements NavigationManager.OnInfoSelectedListener {
    protected Toolbar toolbar;
    protected AppBarLayout appBarLayout;
    RecyclerView recyclerView;

    private int module;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_categories);
        toolbar = findViewById(R.id.toolbar_simple);
        appBarLayout = findViewById(R.id.activity_categories_appbar);
        recyclerView = findViewById(R.id.activity_categories_recyclerview);
        appBarLayout.setBackground(myCityApplication.createGradientDrawable());

        module = getIntent().getExtras().getInt("MODULE");
        Call<APIResponse<List<Info>>> categories;
        if (module == Env.MODULE_ASSOCIATIONS) {
            initBackToolbar(toolbar, getString(R.string.module_associations_name));
            myCityApplication.startTutorial(this, "TUTORIAL_ASSOCIATIONS", false);
            categories = myCityApplication.api.associationsCategories(myCityApplication.city.id);
        } else { // 18, companies
            initBackToolbar(toolbar, getString(R.string.module_companies_name));
            myCityApplication.startTutorial(this, "TUTORIAL_COMPANIES", false);
            categories = myCityApplication.api.companiesCategories(myCityApplication.city.id);
        }
        categories.enqueue(new Callback<APIResponse<List<Info>>>() {
            @Override
            public void onResponse(Call<APIResponse<List<Info>>> call, Response<APIResponse<List<Info>>> response) {
                if (!APIUtils.checkAPIResponseNoDialog(CategoriesActivity.this, call, this, response)) return;
                recyclerView.setLayoutManager(new GridLayoutManager(CategoriesActivity.this, 2));
                recyclerView.setAdapter(new CategoryAdapter(response.body().getData(), CategoriesActivity.this, CategoriesActivity.this));
            }

            // Failures are ignored, so the list simply stays empty.
            @Override
            public void onFailure(Call<APIResponse<List<Info>>> call, Throwable t) {

            }
        });
    }

    @Override
    public void onInfoSelected(Info info) {
        startActivity(new Intent(this, ListMappedActivity.class)
                .putExtra("MODULE", module)
                .putExtra("INFO", info));
    }
}
