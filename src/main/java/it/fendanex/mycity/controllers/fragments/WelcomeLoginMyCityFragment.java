/*
 * Signs a user in with email and password and, once signed in, loads their profile before leaving
 * the welcome flow. doLogin swaps the login button for a progress bar and enqueues an OAuth
 * password-grant request handled by apiTokenCallback, which was built with this fragment as its
 * listener; onTokenValidationComplete continues from there. A valid token starts a user fetch
 * handled by getUserCallback, which stores the user and calls decideNavigation only when the
 * account is verified. On each failure path the login button comes back and the progress bar is
 * hidden, so the user can try again. Views are bound in onCreateView, while listeners and the
 * token callback are set in onViewCreated, which must run before any login.
 */
package it.fendanex.mycity.controllers.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;

import it.fendanex.mycity.R;
import it.fendanex.mycity.api.APIResponse;
import it.fendanex.mycity.api.APITokenCallback;
import it.fendanex.mycity.api.APITokenCallbackListener;
import it.fendanex.mycity.api.APIUtils;
import it.fendanex.mycity.controllers.activities.WelcomeActivity;
import it.fendanex.mycity.model.User;
import it.fendanex.mycity.util.Env;
import it.fendanex.mycity.util.NavigationManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WelcomeLoginMyCityFragment extends Fragment implements APITokenCallbackListener {
    /**
     * Host activity, set in onCreateView; its myCityApplication supplies the API client, the
     * selected city and the user store used below.
     */
    WelcomeActivity welcomeActivity;
    EditText email;
    TextInputEditText password;
    View login;
    View passwordRecovery;
    TextView error;
    View registration;
    View back;
    ProgressBar progressBar;
    /**
     * Null until onViewCreated runs; doLogin passes it to the grant request.
     */
    private APITokenCallback apiTokenCallback;

    public static WelcomeLoginMyCityFragment newInstance() {
        return new WelcomeLoginMyCityFragment();
    }

    public WelcomeLoginMyCityFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent; the framework attaches the returned view to the container
        // itself.
        View v = inflater.inflate(R.layout.fragment_welcome_login_mycity, null);
        email = v.findViewById(R.id.activity_login_mycity_email);
        password = v.findViewById(R.id.activity_login_mycity_password);
        login = v.findViewById(R.id.activity_login_mycity_login_bt);
        passwordRecovery = v.findViewById(R.id.activity_login_mycity_password_recovery);
        error = v.findViewById(R.id.fragment_welcome_login_mycity_error);
        registration = v.findViewById(R.id.activity_login_mycity_registration);
        back = v.findViewById(R.id.mycity_back_custom);
        progressBar = v.findViewById(R.id.activity_login_mycity_login_progress);
        // Assumes the host is a WelcomeActivity; any other host makes this cast throw
        // ClassCastException.
        welcomeActivity = (WelcomeActivity) getActivity();
        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle b) {
        super.onViewCreated(v, b);
        login.setOnClickListener(view ->  doLogin());
        back.setOnClickListener(view -> welcomeActivity.onBackPressed());
        registration.setOnClickListener(view -> welcomeActivity.goToRegistration());
        // Built here, after welcomeActivity was assigned in onCreateView, because the constructor
        // reads welcomeActivity.myCityApplication.
        apiTokenCallback = new APITokenCallback(welcomeActivity, welcomeActivity.myCityApplication, this);
        passwordRecovery.setOnClickListener( c -> {
            // Without a selected city, recovery falls back to the fixed portal host; both use
            // https.
            if(welcomeActivity.myCityApplication.city != null)
                NavigationManager.toBrowser(welcomeActivity, "https://"+welcomeActivity.myCityApplication.city.url+Env.ENDPOINT_RECOVERY_PASSWORD);
            else
                NavigationManager.toBrowser(welcomeActivity, "https://city-portal.example"+Env.ENDPOINT_RECOVERY_PASSWORD);
        });
    }

    public void doLogin() {
        String myEmail = email.getText().toString();
        String myPassword = password.getText().toString();
        // Hiding the button blocks a second tap while the request is pending; every callback
        // outcome shows it again.
        login.setVisibility(View.GONE);
        error.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // Client id, secret and grant type come from Env; only the email and password come from
        // the form.
        welcomeActivity.myCityApplication.api.passwordGrant(Env.OAUTH_PASSWORD_GRANT, Env.OAUTH_CLIENT_ID, Env.OAUTH_CLIENT_SECRET, myEmail, myPassword).enqueue(apiTokenCallback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles the profile request that onTokenValidationComplete enqueues after a valid token.
     */
    private Callback<APIResponse<User>> getUserCallback = new Callback<APIResponse<User>>() {
        @Override
        public void onResponse(Call<APIResponse<User>> call, Response<APIResponse<User>> response) {
            if(APIUtils.checkAPIResponseNoDialog(welcomeActivity, call, this, response)) {
                User user = response.body().getData();
                // Only verified == 1 counts as activated: with verified 0 the user is not stored,
                // a dialog asks for activation and the form stays usable.
                if(user.verified == 1) {
                    welcomeActivity.myCityApplication.setUserGuest(false);
                    welcomeActivity.myCityApplication.setUser(user);
                    welcomeActivity.decideNavigation();
                } else {
                    new AlertDialog.Builder(welcomeActivity)
                            .setMessage("Per poter procedere ed accedere ai servizi è necessario attivare il tuo account dall'email che hai ricevuto dopo la registrazione")
                            .setNeutralButton("Ok", (DialogInterface dialog, int which) -> {dialog.dismiss();})
                            .create()
                            .show();
                    login.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
            } else {
                // An unsuccessful response shows only a generic error text.
                error.setText("Errore");
                error.setVisibility(View.VISIBLE);
                login.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFailure(Call<APIResponse<User>> call, Throwable t) {
            // A network failure restores the button but sets no error text.
            t.printStackTrace();
            login.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    };

    @Override
    public void onTokenValidationComplete(boolean valid) {
        if (valid) {
            // Valid token: fetch the signed-in user before navigating.
            welcomeActivity.myCityApplication.api.user().enqueue(getUserCallback);
        } else {
            // Invalid token: show an invalid-credentials message and reset the form.
            error.setText("Credenziali non valide");
            error.setVisibility(View.VISIBLE);
            login.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    private boolean validateEmail() {
        return true;
    }

    private boolean validatePassword() {
        return true;
    }
}
