/*
 * Offers the login choices on the welcome screen, or goes straight to guest mode when the selected
 * city does not allow authentication. Facebook login runs as a chain: the button starts
 * LoginManager, the activity result is forwarded to callbackManager, a successful login reads the
 * profile email, that email (or one typed into a dialog) is sent to registerUserFacebook through
 * apiTokenCallback, and a valid token leads to fetching the user and calling decideNavigation.
 * SPID login runs in LoginSpidActivity and its result also ends in decideNavigation. Wherever the
 * Facebook chain stops, the progress bar is hidden and the Facebook button shown again.
 */
package it.fendanex.mycity.controllers.fragments;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import it.fendanex.mycity.R;
import it.fendanex.mycity.api.APIResponse;
import it.fendanex.mycity.api.APITokenCallback;
import it.fendanex.mycity.api.APITokenCallbackListener;
import it.fendanex.mycity.api.APIUtils;
import it.fendanex.mycity.controllers.activities.LoginSpidActivity;
import it.fendanex.mycity.controllers.activities.WelcomeActivity;
import it.fendanex.mycity.model.User;
import it.fendanex.mycity.util.Env;

import java.util.Arrays;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WelcomeLoginFragment extends Fragment implements APITokenCallbackListener {

    WelcomeActivity welcomeActivity;
    /**
     * Receives the registerUserFacebook response and reports back through
     * onTokenValidationComplete, since this fragment is passed as its listener.
     */
    private APITokenCallback apiTokenCallback;

    View loginFacebookBt;
    ProgressBar loginFacebookPb;
    View loginMyCityBt;
    View loginSpidBt;
    View loginUserGuestBt;

    /**
     * Created in onCreateView before the Facebook callback is registered on it; onActivityResult
     * forwards non-SPID results here, which is how that callback gets invoked.
     */
    CallbackManager callbackManager;

    TextView label;

    public static WelcomeLoginFragment newInstance() {
        return new WelcomeLoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        welcomeActivity = (WelcomeActivity) getActivity();
        apiTokenCallback = new APITokenCallback(welcomeActivity, welcomeActivity.myCityApplication, this);

        View v = inflater.inflate(R.layout.fragment_welcome_login,null);

        loginFacebookBt = v.findViewById(R.id.fragment_welcome_login_facebook_bt);
        loginFacebookPb = v.findViewById(R.id.fragment_welcome_login_facebook_progress);
        loginMyCityBt = v.findViewById(R.id.fragment_welcome_login_mycity_bt);
        loginSpidBt = v.findViewById(R.id.fragment_welcome_login_spid_bt);
        loginUserGuestBt = v.findViewById(R.id.fragment_welcome_login_userguest_bt);

        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Proceeds only if no permission was denied in this login; otherwise the flow
                // stops silently with the button still shown, as it also does on cancel and error.
                if (loginResult.getRecentlyDeniedPermissions().size() == 0) {
                    readFacebookData();
                }
            }
            @Override
            public void onCancel() {}
            @Override
            public void onError(FacebookException error) {}
        });

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        //Continue as guest when the city does not allow authentication
        if (!welcomeActivity.myCityApplication.city.isScenarioAuthenticable()){
            welcomeActivity.setUserGuest();
            // Returns before any button is wired, so in a city without authentication none of the
            // login views get listeners.
            return;
        }

        //Show MyCity login unless hidden for the city
        loginMyCityBt.setVisibility( (welcomeActivity.myCityApplication.city.hide_mycity_login == 0) ? View.VISIBLE : View.GONE );
        loginMyCityBt.setOnClickListener(v -> welcomeActivity.goToLoginMyCity());

        //Show facebook login unless hidden for the city
        loginFacebookBt.setVisibility( (welcomeActivity.myCityApplication.city.hide_facebook_login == 0) ? View.VISIBLE : View.GONE );
        loginFacebookBt.setOnClickListener(v -> loginFacebookSelected(v));

        //Show SPID login unless hidden for the city
        loginSpidBt.setVisibility( (welcomeActivity.myCityApplication.city.hide_spid_login == 0) ? View.VISIBLE : View.GONE );
        // SPID login runs in its own activity; its result comes back to onActivityResult under
        // Env.REQUEST_CODE_AUTH_SPID.
        loginSpidBt.setOnClickListener(v -> startActivityForResult(new Intent(welcomeActivity, LoginSpidActivity.class), Env.REQUEST_CODE_AUTH_SPID));

        loginUserGuestBt.setOnClickListener(v -> welcomeActivity.setUserGuest() );

        loginMyCityBt.setBackgroundColor(welcomeActivity.myCityApplication.PRIMARY_COLOR);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 70 is the SPID login request code
        if (requestCode == Env.REQUEST_CODE_AUTH_SPID) {
            welcomeActivity.decideNavigation();
        } else {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Swaps the Facebook button for the progress bar and asks the Graph API for the current user's
     * name and email; the answer arrives in the lambda.
     */
    private void readFacebookData() {

        loginFacebookPb.setVisibility(View.VISIBLE);
        loginFacebookBt.setVisibility(View.GONE);

        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), (object, response) -> {
            try {
                // A present, non-empty email logs in directly; otherwise the user is asked to type
                // one. Any exception while reading the result, including a null object, restores
                // the button.
                if (object.has("email")  && object.getString("email").length()>0) {
                    loginWithFacebook(object.getString("email"));
                } else {
                    showEmailDialog();
                }
            } catch (Exception e) {
                loginFacebookPb.setVisibility(View.GONE);
                loginFacebookBt.setVisibility(View.VISIBLE);
                e.printStackTrace();
            }
        });

        Bundle parameters = new Bundle();
        parameters.putString("fields", "name, email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void showEmailDialog(){

        final View view = LayoutInflater.from(welcomeActivity).inflate( R.layout.dialog_no_email, null);
        final TextView textView = view.findViewById(R.id.dialog_no_email_field);

        // Confirm sends whatever was typed as the email; cancel ends the flow and restores the
        // Facebook button.
        AlertDialog alert = new AlertDialog.Builder(welcomeActivity)
                .setView(view)
                .setPositiveButton("Conferma", (dialog, which) -> loginWithFacebook(textView.getText().toString()))
                .setNegativeButton("Annulla", (dialog, which) -> {
                    loginFacebookPb.setVisibility(View.GONE);
                    loginFacebookBt.setVisibility(View.VISIBLE);
                })
                .create();
        alert.show();
    }

    public void loginFacebookSelected(View target) {
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("email", "public_profile"));
    }

    public void loginWithFacebook(String email){
        // Uses the access token left current by the Facebook login that led here, paired with the
        // chosen email.
        welcomeActivity.myCityApplication.api.registerUserFacebook(AccessToken.getCurrentAccessToken().getToken(), email).enqueue(apiTokenCallback);
    }

    /**
     * Last step after a valid token: stores the user, clears guest mode and lets the activity
     * choose the next screen; any unsuccessful response or failure restores the button instead.
     */
    private Callback<APIResponse<User>> userCallback = new Callback<APIResponse<User>>() {
        @Override
        public void onResponse(Call<APIResponse<User>> call, Response<APIResponse<User>> response) {
            if (APIUtils.checkAPIResponseNoDialog(welcomeActivity, call, this, response)) {
                User user = response.body().getData();
                welcomeActivity.myCityApplication.setUserGuest(false);
                welcomeActivity.myCityApplication.setUser(user);
                welcomeActivity.decideNavigation();
            } else {
                loginFacebookPb.setVisibility(View.GONE);
                loginFacebookBt.setVisibility(View.VISIBLE);
            }
        }
        @Override
        public void onFailure(Call<APIResponse<User>> call, Throwable t) {
            t.printStackTrace();
            loginFacebookPb.setVisibility(View.GONE);
            loginFacebookBt.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void onTokenValidationComplete(boolean valid) {
        if (valid) {
            welcomeActivity.myCityApplication.api.user().enqueue(userCallback);
        } else {
            loginFacebookPb.setVisibility(View.GONE);
            loginFacebookBt.setVisibility(View.VISIBLE);
        }
    }
}
