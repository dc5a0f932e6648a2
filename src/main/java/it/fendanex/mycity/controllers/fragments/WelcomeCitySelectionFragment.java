/*
 * Lets the user pick a city on the welcome screen and then registers the device for it. In the
 * default mode three chained spinners are filled from the API: choosing a region loads its
 * provinces, choosing a province loads its cities, and each change clears the lists below it. When
 * the scenarios_ids string resource lists ids, the region and province spinners are hidden and the
 * city spinner is filled by fetching each listed city. Confirming sends a device registration and
 * a city fetch in parallel, and only when both have answered successfully is the city handed to
 * WelcomeActivity.confirmCity.
 */
package it.fendanex.mycity.controllers.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import it.fendanex.mycity.R;
import it.fendanex.mycity.api.APIResponse;
import it.fendanex.mycity.api.APIUtils;
import it.fendanex.mycity.controllers.activities.WelcomeActivity;
import it.fendanex.mycity.model.City;
import it.fendanex.mycity.model.Province;
import it.fendanex.mycity.model.Region;
import it.fendanex.mycity.util.NavigationManager;
import it.fendanex.mycity.view.adapters.CitiesAdapter;
import it.fendanex.mycity.view.adapters.ProvincesAdapter;
import it.fendanex.mycity.view.adapters.RegionsAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WelcomeCitySelectionFragment extends Fragment{

    /**
     * Host activity, cast in onCreateView; every callback below reads its API client and passes it
     * to the response checks, so they rely on onCreateView having run first.
     */
    WelcomeActivity welcomeActivity;

    /**
     * Last region list from the API; spinner position p (p ≥ 1) is read as regions.get(p - 1),
     * since the code treats position 0 as the adapter's default entry.
     */
    private List<Region> regions;
    private boolean isRegionsDownloading;
    Spinner regionsSpinner;

    private List<Province> provinces;
    private boolean isProvincesDownloading;
    Spinner provincesSpinner;

    /**
     * Shared by both modes: replaced wholesale by downloadCities, or filled one city at a time in
     * scenario mode. Confirmation indexes it with the city spinner position minus one, so it has
     * to match what the city adapter shows.
     */
    private List<City> cities;
    /**
     * City returned by cityCallback; passed to confirmCity only once the device registration has
     * also answered.
     */
    private City cityDownloaded;
    private boolean isCitiesDownloading;
    /**
     * Completion flags for the two parallel requests of downloadCity; both are reset there and
     * checked together in finishDownloaded.
     */
    private boolean isCityDownloaded;
    private boolean isDeviceRegistered;
    /**
     * Scenario requests that ended without a city; together with cities.size() it tells when every
     * id has answered.
     */
    private int scenariosFailed;
    Spinner citiesSpinner;

    View confirmButton;
    ProgressBar progressBar;
    TextView cityNotExist;

    public static WelcomeCitySelectionFragment newInstance() {
        return new WelcomeCitySelectionFragment();
    }

    /**
     * Handles the city fetch started by downloadCity. On success it records the city and tries to
     * finish; on an unsuccessful response or a network failure it hides the progress bar and
     * brings back the confirm button so the user can try again.
     */
    private Callback<APIResponse<City>> cityCallback = new Callback<APIResponse<City>>() {
        @Override
        public void onResponse(Call<APIResponse<City>> call, Response<APIResponse<City>> response) {
            if (APIUtils.checkAPIResponseNoDialog(welcomeActivity, call, this, response)) {

                cityDownloaded = response.body().getData();
                isCityDownloaded = true;

                finishDownloaded();

            } else {
                progressBar.setVisibility(View.GONE);
                confirmButton.setVisibility(View.VISIBLE);
            }
        }
        @Override
        public void onFailure(Call<APIResponse<City>> call, Throwable t) {
            progressBar.setVisibility(View.GONE);
            confirmButton.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View root = inflater.inflate(R.layout.fragment_welcome_city_selection, null);
        welcomeActivity = (WelcomeActivity)getActivity();

        regionsSpinner = root.findViewById(R.id.activity_city_selection_spinner_regions);
        provincesSpinner = root.findViewById(R.id.activity_city_selection_spinner_provinces);
        citiesSpinner = root.findViewById(R.id.activity_city_selection_spinner_cities);

        confirmButton = root.findViewById(R.id.activity_city_selection_spinner_confirm_button);
        progressBar = root.findViewById(R.id.activity_city_selection_spinner_confirm_progressbar);

        cityNotExist = root.findViewById(R.id.activity_city_selection_no_city);

        return root;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        regionsSpinner.setAdapter(new RegionsAdapter(welcomeActivity,R.id.item_city_selection_text,new ArrayList<>()));
        provincesSpinner.setAdapter(new ProvincesAdapter(welcomeActivity));
        citiesSpinner.setAdapter(new CitiesAdapter(welcomeActivity));

        regionsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String title;
                // Position 0 is the default entry; for a real region the province and city
                // spinners are moved back to it first, so a stale selection below cannot outlive
                // the change. Example: picking the third listed region (position 3) loads
                // provinces for regions.get(2).
                if (id > 0){
                    provincesSpinner.setSelection(0);
                    citiesSpinner.setSelection(0);
                    downloadProvinces(regions.get(position - 1));
                    title = regions.get(position - 1).name;
                } else {
                    title = ((RegionsAdapter) regionsSpinner.getAdapter()).getDefaultTitle();
                }
                ((RegionsAdapter) regionsSpinner.getAdapter()).setPromptTitle(title);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        provincesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String title;
                // Same pattern one level down: a real province resets only the city spinner and
                // loads that province's cities.
                if (id > 0){
                    citiesSpinner.setSelection(0);
                    downloadCities(provinces.get(position - 1));
                    title = provinces.get(position - 1).name;
                } else {
                    title = ((ProvincesAdapter) provincesSpinner.getAdapter()).getDefaultTitle();
                }
                ((ProvincesAdapter) provincesSpinner.getAdapter()).setPromptTitle(title);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        citiesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String title;
                // Picking a city only updates the prompt; nothing is fetched until the confirm
                // button is pressed.
                if (id > 0){
                    title = cities.get(position - 1).name;
                } else {
                    title = ((CitiesAdapter) citiesSpinner.getAdapter()).getDefaultTitle();
                }
                ((CitiesAdapter) citiesSpinner.getAdapter()).setPromptTitle(title);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // A non-empty scenarios_ids resource switches to scenario mode, where only the city
        // spinner is used and confirmation skips the region and province checks.
        if (getString(R.string.scenarios_ids).length()>0){
            regionsSpinner.setVisibility(View.GONE);
            provincesSpinner.setVisibility(View.GONE);
            cities = new ArrayList<>();
            scenariosFailed = 0;
            // Ids are comma-separated and trimmed, so "12, 15" yields requests for cities 12 and
            // 15; a token that is not an integer makes Integer.valueOf throw
            // NumberFormatException.
            final String[] scenarioIds = getString(R.string.scenarios_ids).split(",");
            for (int i = 0; i < scenarioIds.length; i++) {
                int id = Integer.valueOf(scenarioIds[i].trim());
                // All requests are enqueued at once; cities and scenariosFailed are reset just
                // above so the counts start from zero.
                welcomeActivity.myCityApplication.api.city(id).enqueue(new Callback<APIResponse<City>>() {
                    @Override
                    public void onResponse(Call<APIResponse<City>> call, Response<APIResponse<City>> response) {
                        // Responses can arrive in any order, so cities ends up in arrival order
                        // rather than in the order of the ids. A 401 is retried and answers again.
                        if (APIUtils.checkAPIResponseNoDialog(welcomeActivity, call, this, response)) {
                            cities.add(response.body().getData());
                        } else if (response.code() != 401) {
                            scenariosFailed++;
                        }
                        // The spinner is filled once every requested city has answered, with the
                        // cities that arrived.
                        if (cities.size() + scenariosFailed == scenarioIds.length) finishScenariosDownlaods();
                    }
                    @Override
                    public void onFailure(Call<APIResponse<City>> call, Throwable t) {
                        // A network failure counts as a failed id, so one unreachable city does
                        // not keep the others from being shown; with three ids, two cities and one
                        // failure give 2 + 1 = 3 and the spinner is filled.
                        scenariosFailed++;
                        if (cities.size() + scenariosFailed == scenarioIds.length) finishScenariosDownlaods();
                    }
                });
            }
            confirmButton.setOnClickListener(v -> cityConfirmDirectly());
        } else {
            confirmButton.setOnClickListener(v -> cityConfirm());
            // Default mode starts the chain by loading regions; provinces and cities load only
            // after selections.
            downlaodRegions();
        }

        cityNotExist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavigationManager.toBrowser(welcomeActivity, "https://www.comuni-app.example/contenuti/669515/non-trovi-tuo-comune-ecco-perche");
            }
        });
    }

    /**
     * Both counters only grow, so their sum equals the id count at most once and this runs once
     * per load. A new adapter replaces the one set in onViewCreated before the collected cities
     * are handed to it.
     */
    private void finishScenariosDownlaods() {
        citiesSpinner.setAdapter(new CitiesAdapter(welcomeActivity));
        ((CitiesAdapter)citiesSpinner.getAdapter()).setCities(cities);
    }

    /**
     * Marks the region adapter as loading, then fills it with the API result; on a network failure
     * only the loading state is cleared.
     */
    private void downlaodRegions(){
        isRegionsDownloading = true;
        ((RegionsAdapter)regionsSpinner.getAdapter()).setLoading(isRegionsDownloading);
        welcomeActivity.myCityApplication.api.regions().enqueue(new Callback<APIResponse<List<Region>>>() {
            @Override
            public void onResponse(Call<APIResponse<List<Region>>> call, retrofit2.Response<APIResponse<List<Region>>> response) {
                if (APIUtils.checkAPIResponseNoDialog(welcomeActivity, call, this, response)) {
                    isRegionsDownloading = false;
                    regions = response.body().getData();
                    ((RegionsAdapter) regionsSpinner.getAdapter()).setLoading(isRegionsDownloading, regions);
                }
            }
            @Override
            public void onFailure(Call<APIResponse<List<Region>>> call, Throwable t) {
                isRegionsDownloading = false;
                ((RegionsAdapter) regionsSpinner.getAdapter()).setLoading(isRegionsDownloading);
            }
        });
    }

    /**
     * Empties both the city and province spinners before asking for the region's provinces, so no
     * list from the previous region stays selectable while the request runs.
     */
    private void downloadProvinces(Region region){
        isProvincesDownloading = true;
        ((CitiesAdapter)citiesSpinner.getAdapter()).setLoading(isCitiesDownloading, new ArrayList<>());
        ((ProvincesAdapter)provincesSpinner.getAdapter()).setLoading(isProvincesDownloading, new ArrayList<>());
        welcomeActivity.myCityApplication.api.provinces(region.id).enqueue(new Callback<APIResponse<List<Province>>>() {
            @Override
            public void onResponse(Call<APIResponse<List<Province>>> call, retrofit2.Response<APIResponse<List<Province>>> response) {
                if (APIUtils.checkAPIResponseNoDialog(welcomeActivity, call, this, response)) {
                    isProvincesDownloading = false;
                    provinces = response.body().getData();
                    ((ProvincesAdapter) provincesSpinner.getAdapter()).setLoading(isProvincesDownloading, provinces);
                }
            }
            @Override
            public void onFailure(Call<APIResponse<List<Province>>> call, Throwable t) {
                isProvincesDownloading = false;
                ((ProvincesAdapter) provincesSpinner.getAdapter()).setLoading(isProvincesDownloading);
            }
        });
    }

    private void downloadCities(Province province){
        isCitiesDownloading = true;
        ((CitiesAdapter)citiesSpinner.getAdapter()).setLoading(isCitiesDownloading,new ArrayList<>());
        welcomeActivity.myCityApplication.api.cities(province.id).enqueue(new Callback<APIResponse<List<City>>>() {
            @Override
            public void onResponse(Call<APIResponse<List<City>>> call, retrofit2.Response<APIResponse<List<City>>> response) {
                if (APIUtils.checkAPIResponseNoDialog(welcomeActivity, call, this, response)) {
                    isCitiesDownloading = false;
                    cities = response.body().getData();
                    ((CitiesAdapter) citiesSpinner.getAdapter()).setLoading(isCitiesDownloading, cities);
                }
            }
            @Override
            public void onFailure(Call<APIResponse<List<City>>> call, Throwable t) {
                t.printStackTrace();
                isCitiesDownloading = false;
                ((CitiesAdapter) citiesSpinner.getAdapter()).setLoading(isCitiesDownloading);
            }
        });
    }

    /**
     * Starts the two requests confirmation needs, in parallel, and swaps the confirm button for
     * the progress bar until they end. Both flags are cleared first so answers from an earlier
     * attempt cannot complete this one.
     */
    private void downloadCity(City city){
        isCityDownloaded = false;
        isDeviceRegistered = false;
        progressBar.setVisibility(View.VISIBLE);
        confirmButton.setVisibility(View.GONE);
        // Type is "2" only when neither the scenario_id nor the scenarios_ids resource has
        // content, and "1" in any scenario setup.
        String type = getString(R.string.scenario_id).isEmpty() && getString(R.string.scenarios_ids).isEmpty() ? "2" : "1";
        welcomeActivity.myCityApplication.api.devices(welcomeActivity.myCityApplication.getFCMToken(), "android", type, city.id).enqueue(deviceCallback);
        welcomeActivity.myCityApplication.api.city(city.id).enqueue(cityCallback);
    }

    /**
     * Any response, even an unsuccessful one, counts as registered. A network failure leaves
     * isDeviceRegistered false, so confirmation does not complete and the confirm button comes
     * back.
     */
    private Callback<APIResponse<Void>> deviceCallback = new Callback<APIResponse<Void>>() {
        @Override
        public void onResponse(Call<APIResponse<Void>> call, Response<APIResponse<Void>> response) {
            isDeviceRegistered = true;
            finishDownloaded();
        }
        @Override
        public void onFailure(Call<APIResponse<Void>> call, Throwable t) {
            t.printStackTrace();
            progressBar.setVisibility(View.GONE);
            confirmButton.setVisibility(View.VISIBLE);
        }
    };


    /**
     * Called by both callbacks; whichever answers second sees both flags true. Example: if the
     * device call answers first, isCityDownloaded is still false and nothing happens; the later
     * city answer then confirms cityDownloaded.
     */
    private void finishDownloaded(){
        if (isCityDownloaded && isDeviceRegistered) {
            progressBar.setVisibility(View.GONE);
            confirmButton.setVisibility(View.VISIBLE);
            welcomeActivity.confirmCity(cityDownloaded);
        }
    }

    /**
     * Checks the three spinners top-down and toasts the prompt for the first one still on its
     * default entry; only with all three chosen is the city at position p taken as cities.get(p -
     * 1).
     */
    private void cityConfirm(){
        if (regionsSpinner.getSelectedItemPosition() == 0) {
            Toast.makeText(welcomeActivity, R.string.prompt_regions, Toast.LENGTH_LONG).show();
        } else if (provincesSpinner.getSelectedItemPosition() == 0) {
            Toast.makeText(welcomeActivity, R.string.prompt_provinces, Toast.LENGTH_LONG).show();
        } else if (citiesSpinner.getSelectedItemPosition() == 0) {
            Toast.makeText(welcomeActivity, R.string.prompt_cities, Toast.LENGTH_LONG).show();
        } else {
            downloadCity(cities.get(citiesSpinner.getSelectedItemPosition()-1));
        }
    }

    /**
     * Scenario-mode confirm: only the city spinner is checked, as the other two are hidden.
     */
    private void cityConfirmDirectly(){
        if (citiesSpinner.getSelectedItemPosition() == 0) {
            Toast.makeText(welcomeActivity, R.string.prompt_cities, Toast.LENGTH_LONG).show();
        } else {
            downloadCity(cities.get(citiesSpinner.getSelectedItemPosition()-1));
        }
    }

}
