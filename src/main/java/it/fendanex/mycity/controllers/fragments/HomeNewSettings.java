/*
 * Builds the settings screen for the current city and user. onCreateView inflates the layout,
 * looks up every row, icon and label, and caches the host activity. onViewCreated then reads the
 * shared application state through that activity. It tints the icons, loads the city logo, fills
 * the user block, decides which rows are visible and wires each row to a NavigationManager action.
 * Visibility is settled in two passes: first by guest state, then by whether the city supports
 * authentication, so the second pass wins for the login and logout rows.
 */
package it.fendanex.mycity.controllers.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import it.fendanex.mycity.R;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.util.NavigationManager;

public class HomeNewSettings extends Fragment {
    LinearLayout feedback, userPolicy, privacy, tutorial, login, switchCity, logout, userData;
    ImageView userIcon, switchCityIcon, logintIcon, logoutIcon, cityImage ;
    TextView cityName, userName, userEmail, userPhone;
    private MyCityActivity myCityActivity;

    public HomeNewSettings(){

    }

    public static HomeNewSettings newInstance(){
        HomeNewSettings f = new HomeNewSettings();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        //find views
        View v = inflater.inflate(R.layout.fragment_home_v2_settings, container, false);
        feedback = v.findViewById(R.id.fragment_home_new_settings_feedback);
        userPolicy = v.findViewById(R.id.fragment_home_new_settings_user_policy);
        privacy = v.findViewById(R.id.fragment_home_new_settings_privacy);
        tutorial = v.findViewById(R.id.fragment_home_new_settings_tutorial);

        login = v.findViewById(R.id.fragment_home_new_settings_login);
        logintIcon = v.findViewById(R.id.fragment_home_new_settings_login_icon);

        switchCity = v.findViewById(R.id.fragment_home_new_settings_switch_city);
        switchCityIcon = v.findViewById(R.id.fragment_home_new_settings_switch_city_icon);

        logout = v.findViewById(R.id.fragment_home_new_settings_logout);
        logoutIcon = v.findViewById(R.id.fragment_home_new_settings_logout_icon);
        cityName = v.findViewById(R.id.fragment_home_new_settings_city_name);
        cityImage = v.findViewById(R.id.fragment_home_new_settings_city_image);

        userData = v.findViewById(R.id.fragment_home_new_settings_user_data);
        userName = v.findViewById(R.id.fragment_home_new_settings_user_name);
        userEmail = v.findViewById(R.id.fragment_home_new_settings_user_email);
        userPhone = v.findViewById(R.id.fragment_home_new_settings_user_phone);
        userIcon = v.findViewById(R.id.fragment_home_new_settings_user_icon);

        // The host must be a MyCityActivity or this cast throws. onViewCreated reads all city,
        // user and color state through this reference, so it has to be set before that callback
        // runs.
        myCityActivity = (MyCityActivity) this.getActivity();
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All four icons take the application's PRIMARY_COLOR as a color filter, so the rows
        // follow the city's color.
        switchCityIcon.setColorFilter(myCityActivity.myCityApplication.PRIMARY_COLOR);
        logintIcon.setColorFilter(myCityActivity.myCityApplication.PRIMARY_COLOR);
        logoutIcon.setColorFilter(myCityActivity.myCityApplication.PRIMARY_COLOR);
        userIcon.setColorFilter(myCityActivity.myCityApplication.PRIMARY_COLOR);
        // The logo is loaded only for a non-null, non-empty URL; otherwise cityImage keeps
        // whatever the layout gives it.
        if (myCityActivity.myCityApplication.city.app_logo_url!= null && !myCityActivity.myCityApplication.city.app_logo_url.isEmpty()) Picasso.get().load(myCityActivity.myCityApplication.city.app_logo_url).into(cityImage);

        //visibility login - logout
        if(myCityActivity.myCityApplication.isUserGuest){
            // A guest sees the login row only: logout, user policy and the user data block are
            // hidden.
            logout.setVisibility(View.GONE);
            userPolicy.setVisibility(View.GONE);
            login.setVisibility(View.VISIBLE);
            userData.setVisibility(View.GONE);
        }else{
            // A signed-in user gets logout and user policy, plus the data block filled from the
            // application's user: name and surname joined by a space, then email and phone.
            logout.setVisibility(View.VISIBLE);
            userPolicy.setVisibility(View.VISIBLE);
            login.setVisibility(View.GONE);
            //show user's data
            userData.setVisibility(View.VISIBLE);
            userName.setText(myCityActivity.myCityApplication.user.name + " " + myCityActivity.myCityApplication.user.surname);
            userEmail.setText(myCityActivity.myCityApplication.user.email);
            userPhone.setText(myCityActivity.myCityApplication.user.phone);
        }
        //if this city is not authenticable hide login and logout
        if(!myCityActivity.myCityApplication.city.isScenarioAuthenticable()){
            // This runs after the guest check and overrides it. In a city without authentication
            // both login and logout are hidden, while a signed-in user still keeps the user data
            // and user policy rows.
            login.setVisibility(View.GONE);
            logout.setVisibility(View.GONE);
        }

        //show switch city btn
        if(getString(R.string.scenario_id).isEmpty()) {
            // The switch-city row shows only when the scenario_id string resource is empty; any
            // value there hides it.
            switchCity.setVisibility(View.VISIBLE);
        }else{
            switchCity.setVisibility(View.GONE);
        }

        //listeners
        feedback.setOnClickListener((v)->
                NavigationManager.doFeedback(myCityActivity)
        );
        // Like feedback above, privacy and user policy each pass the activity to the matching
        // NavigationManager call.
        privacy.setOnClickListener((v)->
                NavigationManager.doPrivacy(myCityActivity)
        );
        userPolicy.setOnClickListener((v)->
                NavigationManager.doUserPolicy(myCityActivity)
        );
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NavigationManager.doLogout(myCityActivity);
            }
        });

        switchCity.setOnClickListener(NavigationManager.getListenerForHeaderCity(myCityActivity));
        // This replaces the listener set on login above, so a login tap runs NavigationManager's
        // header-user listener, while switch city uses the header-city one.
        login.setOnClickListener(NavigationManager.getListenerForHeaderUser(myCityActivity));
        // The city label is always shown, as name_prefix, a space, then name.
        cityName.setVisibility(View.VISIBLE);
        cityName.setText(myCityActivity.myCityApplication.city.name_prefix + " " + myCityActivity.myCityApplication.city.name);

        //TUTORIAL
        tutorial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the TUTORIAL_INTRO tutorial through the application, passing the activity
                // and true.
                myCityActivity.myCityApplication.startTutorial(myCityActivity, "TUTORIAL_INTRO", true);
            }
        });
    }
}
