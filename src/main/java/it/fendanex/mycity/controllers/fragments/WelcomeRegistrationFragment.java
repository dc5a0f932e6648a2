/*
 * Creates a new account from name, surname, email and password, then signs the new user in.
 * registerUser checks the fields in order and stops at the first empty one, marking it with an
 * error and focus; otherwise it replaces the register button with a progress bar and posts the
 * registration. On success, registrationCallback stores the returned user as non-guest and
 * enqueues a password grant, handled by apiTokenCallback with this fragment as listener.
 * onTokenValidationComplete then restores the button and shows a dialog telling the user to
 * activate the account, whose button returns to the previous screen. Registration can only start
 * after the privacy checkbox is checked.
 */
package it.fendanex.mycity.controllers.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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

public class WelcomeRegistrationFragment extends Fragment implements APITokenCallbackListener {
    WelcomeActivity welcomeActivity;
    EditText name;
    EditText surname;
    EditText email;
    TextInputEditText password;
    View register;
    ProgressBar progressBar;
    View back;
    TextView error;
    CheckBox privacyCheckbox;
    TextView privacyLabel;
    /**
     * Created in onCreateView, after welcomeActivity is assigned, because the constructor reads
     * welcomeActivity.myCityApplication.
     */
    private APITokenCallback apiTokenCallback;

    public static WelcomeRegistrationFragment newInstance() {
        return new WelcomeRegistrationFragment();
    }

    public WelcomeRegistrationFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass result is discarded; the inflated layout below is what gets returned.
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_welcome_registration, null);
        welcomeActivity = (WelcomeActivity) getActivity();
        name = v.findViewById(R.id.activity_registration_name);
        surname = v.findViewById(R.id.activity_registration_surname);
        email = v.findViewById(R.id.activity_registration_email);
        password = v.findViewById(R.id.activity_registration_password);
        register = v.findViewById(R.id.activity_registration_register);
        progressBar = v.findViewById(R.id.activity_registration_progress);
        back = v.findViewById(R.id.mycity_back_custom);
        error = v.findViewById(R.id.fragment_welcome_registration_error);
        privacyCheckbox = v.findViewById(R.id.fragment_welcome_registration_privacy_checkbox);
        privacyLabel = v.findViewById(R.id.fragment_welcome_registration_privacy_label);
        // Must stay after the welcomeActivity assignment above; moved earlier, it would
        // dereference a null activity field.
        apiTokenCallback = new APITokenCallback(welcomeActivity, welcomeActivity.myCityApplication, this);
        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle b) {
        super.onViewCreated(v, b);
        register.setOnClickListener(view -> registerUser());
        back.setOnClickListener(view -> welcomeActivity.onBackPressed());
        privacyLabel.setOnClickListener( c -> NavigationManager.doUserPolicy(welcomeActivity));
        // Starts disabled; the listener below sets enabled to the checkbox state, so checking
        // enables registering and unchecking disables it again.
        register.setEnabled(false);
        privacyCheckbox.setOnCheckedChangeListener((compoundButton, b1) -> register.setEnabled(b1));
    }

    /**
     * Fields are checked name, surname, email, password; for example, name "A" with an empty
     * surname flags the surname and never reads email or password.
     */
    public void registerUser() {
        String myName = name.getText().toString();
        if (!validateName(myName)) {
            return;
        }
        String mySurname = surname.getText().toString();
        if (!validateSurname(mySurname)) {
            return;
        }
        String myEmail = email.getText().toString();
        if (!validateEmail(myEmail)) {
            return;
        }
        String myPassword= password.getText().toString();
        if (!validatePassword(myPassword)) {
            return;
        }
        // Clears any error from an earlier attempt before the new request starts.
        error.setVisibility(View.GONE);
        register.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        welcomeActivity.myCityApplication.api.registerUserMyCity(myName, mySurname, myEmail, myPassword).enqueue(registrationCallback);
    }

    /**
     * Only an empty string fails: a single space " " is not empty, so it passes.
     */
    private boolean validateName(String name) {
        if(name.isEmpty()) {
            this.name.setError(getString(R.string.validation_empty_name));
            this.name.requestFocus();
            return false;
        }
        return true;
    }

    private boolean validateSurname(String surname) {
        if(surname.isEmpty()) {
            this.surname.setError(getString(R.string.validation_empty_surname));
            this.surname.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Only emptiness is checked here; the email format is not checked.
     */
    private boolean validateEmail(String email) {
        if(email.isEmpty()) {
            this.email.setError(getString(R.string.validation_empty_email));
            this.email.requestFocus();
            return false;
        }
        return true;
    }

    private boolean validatePassword(String password) {
        if(password.isEmpty()) {
            this.password.setError(getString(R.string.validation_empty_password));
            this.password.requestFocus();
            return false;
        }
        return true;
    }

    private Callback<APIResponse<User>> registrationCallback = new Callback<APIResponse<User>>() {
        @Override
        public void onResponse(Call<APIResponse<User>> call, Response<APIResponse<User>> response) {
            if(APIUtils.checkAPIResponseNoDialog(welcomeActivity, call, this, response)) {
                // The response's user becomes the current user before any token exists for it.
                welcomeActivity.myCityApplication.setUserGuest(false);
                welcomeActivity.myCityApplication.setUser(response.body().getData());
                // Email and password are read again from the fields at response time, not taken
                // from the values checked in registerUser.
                welcomeActivity.myCityApplication.api.passwordGrant(Env.OAUTH_PASSWORD_GRANT, Env.OAUTH_CLIENT_ID, Env.OAUTH_CLIENT_SECRET, email.getText().toString(), password.getText().toString()).enqueue(apiTokenCallback);
            } else {
                register.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                error.setVisibility(View.VISIBLE);
                // Shows the message APIUtils derives from the failed response.
                String errorResponse = APIUtils.getErrorMessage(welcomeActivity, response);
                error.setText(errorResponse);
            }
        }

        @Override
        public void onFailure(Call<APIResponse<User>> call, Throwable t) {
            // The error view is made visible with whatever text it already has; nothing new is set
            // here.
            t.printStackTrace();
            register.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            error.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void onTokenValidationComplete(boolean valid) {
        // Runs for both valid and invalid tokens; the flag is not read, so the outcome is always
        // the same dialog.
        register.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        // Not cancelable, so only Ok can close it, and Ok also leaves this screen through
        // goToPrevious.
        new AlertDialog.Builder(welcomeActivity)
                .setTitle("Registrazione avvenuta")
                .setCancelable(false)
                .setMessage("Abbiamo inviato un link di attivazione all'indirizzo email indicato, attiva l'account e procedi con il login")
                .setNeutralButton("Ok", (DialogInterface dialog, int which) -> {dialog.dismiss(); welcomeActivity.goToPrevious();})
                .create()
                .show();
    }
}
