/*
 * Robolectric tests that walk the app's start: SplashActivity hands over to WelcomeActivity, which
 * moves through city selection, login, registration, policy acceptance, Facebook sign-in and token
 * renewal, and LoginSpidActivity is driven on its own. The tests share state through the
 * StandInApplication instance (token, city, user, isUserGuest and the tutorial flag). Most tests
 * seed that state with storeCity or setTutorialFlag before building WelcomeActivity, because the
 * activity picks its first fragment from it. Results are checked both on the app and on what
 * StandInApplication.server recorded. Work finishes asynchronously, so every check that follows a
 * click polls with Wait.until instead of asserting at once.
 */
package it.fendanex.mycity.controllers.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import android.app.AlertDialog;

import it.fendanex.mycity.R;
import it.fendanex.mycity.StandInApplication;
import it.fendanex.mycity.Wait;
import it.fendanex.mycity.api.API;
import it.fendanex.mycity.api.APIToken;
import it.fendanex.mycity.controllers.fragments.PrivacyUser;
import it.fendanex.mycity.controllers.fragments.WelcomeCitySelectionFragment;
import it.fendanex.mycity.controllers.fragments.WelcomeLoginFragment;
import it.fendanex.mycity.model.City;
import it.fendanex.mycity.model.User;
import it.fendanex.mycity.stubs.CityApiServer;
import it.fendanex.mycity.util.Env;
import it.fendanex.mycity.view.adapters.RegionsAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.facebook.login.LoginManager;
import com.google.gson.Gson;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class WelcomeFlowTest {

    /**
     * The city the selection screen yields when position 1 is chosen in each of the three
     * spinners.
     */
    private static final int ACTIVE_CITY = 1201;
    /**
     * A city that, once stored, makes WelcomeActivity show a dialog asking to change it.
     */
    private static final int INACTIVE_CITY = 1202;

    /**
     * The cast fails with ClassCastException unless the test application is StandInApplication,
     * whose api, server and setters every test uses.
     */
    private final StandInApplication app = (StandInApplication) RuntimeEnvironment.getApplication();

    /**
     * The Robolectric shadow removes each intent from its queue as it returns it, so a second call
     * yields the following start or null. The one-slot array lets the lambda hand the found intent
     * back out.
     */
    private Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        Wait.until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * setup() runs the lifecycle through resume, and visible() attaches the window so views are
     * laid out and take clicks.
     */
    private WelcomeActivity welcome(Intent intent) {
        return Robolectric.buildActivity(WelcomeActivity.class, intent).setup().visible().get();
    }

    /**
     * Null when no fragment sits in the container yet, so the instanceof checks simply keep
     * waiting.
     */
    private Fragment shown(WelcomeActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.activity_welcome_fragments_container);
    }

    /** Gets a token and stores a city through the API, as the splash does. */
    private void storeCity(int id) {
        try {
            // execute() blocks and performs the token and city calls one after the other; the city
            // request comes second because it goes out after the token is stored.
            app.setToken(app.api.clientCredentials(Env.OAUTH_CLIENT_CREDENTIALS, Env.OAUTH_CLIENT_ID, Env.OAUTH_CLIENT_SECRET).execute().body());
            app.setTokenValid(true);
            app.setCity(app.api.city(id).execute().body().getData());
        } catch (java.io.IOException e) {
            // The IOException becomes an AssertionError, so callers fail the test without
            // declaring checked exceptions.
            throw new AssertionError(e);
        }
    }

    /**
     * The spinners fill asynchronously, so the adapter must hold position + 1 items before
     * setSelection; position 1 needs a count of at least 2.
     */
    private void select(Spinner spinner, int position) {
        Wait.until(() -> spinner.getAdapter().getCount() > position);
        spinner.setSelection(position);
        // The selection is confirmed before returning, so the next spinner sees its parent's
        // choice.
        Wait.until(() -> spinner.getSelectedItemPosition() == position);
    }

    @Test
    public void theStartReachesTheCitySelection() {
        // The permission is granted before the splash is built, so its start goes past the
        // permission check.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Intent next = nextStarted(splash);
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        // The splash closes itself after handing over.
        assertTrue(splash.isFinishing());

        WelcomeActivity activity = welcome(next);
        assertTrue(shown(activity) instanceof WelcomeCitySelectionFragment);
        Spinner regions = activity.findViewById(R.id.activity_city_selection_spinner_regions);
        // The regions list counts as loaded when it holds exactly two entries.
        Wait.until(() -> regions.getAdapter().getCount() == 2);
    }

    @Test
    public void theRegionsStopLoadingWhenTheServerIsDown() {
        // The server is stopped before the activity exists, so the very first regions request
        // fails. The test then only checks that the adapter leaves its loading state.
        StandInApplication.server.stop();
        WelcomeActivity activity = welcome(new Intent(app, WelcomeActivity.class));
        Spinner regions = activity.findViewById(R.id.activity_city_selection_spinner_regions);

        Wait.until(() -> !((RegionsAdapter) regions.getAdapter()).isLoading());
    }

    @Test
    public void withoutTheStoragePermissionOrTheCityApiTheStartGoesOnWithTheStoredCityAndUser() throws Exception {
        // As on Android 11 and later, the permission is not granted; the token is given, but the
        // city API is out of reach (a stand-in stopped).
        app.storeCity("mario.rossi@example.org", "mycity123");
        // Starting and at once stopping a server gives a real base URL with nothing listening, so
        // each call through the rebuilt api fails to connect.
        CityApiServer down = CityApiServer.start();
        down.stop();
        app.api = new Retrofit.Builder().baseUrl(down.baseUrl()).addConverterFactory(GsonConverterFactory.create()).build().create(API.class);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(WelcomeActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        // The city and user stored beforehand survive the failed refresh.
        assertEquals(ACTIVE_CITY, app.city.id);
        assertEquals("mario.rossi@example.org", app.user.email);
    }

    @Test
    public void choosingACityStoresItAndOpensTheLogin() {
        // The push token is set before the activity starts, so registering the device after the
        // city is chosen can send it.
        app.setFCMToken("push-token-1");
        WelcomeActivity activity = welcome(new Intent(app, WelcomeActivity.class));
        View confirm = activity.findViewById(R.id.activity_city_selection_spinner_confirm_button);

        // With nothing selected yet, confirming stores no city.
        confirm.performClick();
        assertNull(app.city);

        select(activity.findViewById(R.id.activity_city_selection_spinner_regions), 1);
        select(activity.findViewById(R.id.activity_city_selection_spinner_provinces), 1);
        select(activity.findViewById(R.id.activity_city_selection_spinner_cities), 1);
        confirm.performClick();

        Wait.until(() -> shown(activity) instanceof WelcomeLoginFragment);
        assertEquals(ACTIVE_CITY, app.city.id);
        // The first device the server recorded carries the push token set above.
        assertEquals("push-token-1", StandInApplication.server.devices().get(0).get("push_key"));
        // The intro tutorial is started alongside the login fragment because no tutorial flag was
        // set in this test.
        Intent tutorial = shadowOf(activity).getNextStartedActivity();
        assertEquals("TUTORIAL_INTRO", tutorial.getStringExtra("TUTORIAL_TYPE"));
    }

    @Test
    public void anInactiveCityAsksToChangeIt() {
        storeCity(INACTIVE_CITY);
        WelcomeActivity activity = welcome(new Intent(app, WelcomeActivity.class));

        // The dialog is taken before idling the main looper, and idling then runs the posted tasks
        // so it is showing.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(dialog.isShowing());
        // Accepting the change clears the stored city and brings back the selection fragment.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.until(() -> shown(activity) instanceof WelcomeCitySelectionFragment);
        assertNull(app.city);
    }

    /**
     * Shared start for the login tests: the active city is stored and the intro tutorial flag is
     * set, so WelcomeActivity opens straight on the login fragment.
     */
    private WelcomeActivity loginPage() {
        storeCity(ACTIVE_CITY);
        app.setTutorialFlag("TUTORIAL_INTRO");
        WelcomeActivity activity = welcome(new Intent(app, WelcomeActivity.class));
        Wait.until(() -> shown(activity) instanceof WelcomeLoginFragment);
        return activity;
    }

    /**
     * The privacy box is ticked before anything else, so only the field checks can stop the
     * registration. Each click stops at the first empty field in turn: name, then email, then
     * password. The server holds no account until all of them pass.
     */
    @Test
    public void registrationChecksEachFieldThenRegistersAnUnverifiedUser() {
        WelcomeActivity activity = loginPage();
        activity.goToRegistration();
        Wait.until(() -> activity.findViewById(R.id.activity_registration_register) != null);
        EditText name = activity.findViewById(R.id.activity_registration_name);
        EditText surname = activity.findViewById(R.id.activity_registration_surname);
        EditText email = activity.findViewById(R.id.activity_registration_email);
        EditText password = activity.findViewById(R.id.activity_registration_password);
        Button register = activity.findViewById(R.id.activity_registration_register);
        ((CheckBox) activity.findViewById(R.id.fragment_welcome_registration_privacy_checkbox)).setChecked(true);

        register.performClick();
        assertEquals(activity.getString(R.string.validation_empty_name), name.getError().toString());
        name.setText("Anna");
        surname.setText("Neri");
        register.performClick();
        assertEquals(activity.getString(R.string.validation_empty_email), email.getError().toString());
        email.setText("anna.neri@example.org");
        register.performClick();
        assertEquals(activity.getString(R.string.validation_empty_password), password.getError().toString());
        assertNull(StandInApplication.server.user("anna.neri@example.org"));

        password.setText("segreta1");
        register.performClick();

        // Success shows a dialog, and the server keeps the new account with verified set to "0".
        Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("0", StandInApplication.server.user("anna.neri@example.org").get("verified"));
    }

    /**
     * goToLoginMyCity swaps in the login fragment, whose button must exist before the fields are
     * filled and clicked.
     */
    private void logIn(WelcomeActivity activity, String email, String password) {
        activity.goToLoginMyCity();
        Wait.until(() -> activity.findViewById(R.id.activity_login_mycity_login_bt) != null);
        ((EditText) activity.findViewById(R.id.activity_login_mycity_email)).setText(email);
        ((EditText) activity.findViewById(R.id.activity_login_mycity_password)).setText(password);
        activity.findViewById(R.id.activity_login_mycity_login_bt).performClick();
    }

    @Test
    public void aWrongPasswordIsRefused() {
        WelcomeActivity activity = loginPage();
        logIn(activity, "mario.rossi@example.org", "sbagliata");

        TextView error = activity.findViewById(R.id.fragment_welcome_login_mycity_error);
        Wait.until(() -> error.getVisibility() == View.VISIBLE);
        // The error text is the server's refusal, and no user is stored.
        assertEquals("Credenziali non valide", error.getText().toString());
        assertNull(app.user);
    }

    @Test
    public void passwordRecoveryOpensTheCityPageOverHttps() {
        WelcomeActivity activity = loginPage();
        activity.goToLoginMyCity();
        Wait.until(() -> activity.findViewById(R.id.activity_login_mycity_password_recovery) != null);

        activity.findViewById(R.id.activity_login_mycity_password_recovery).performClick();

        // The recovery link is the city's reset page over https, started as the intent's data.
        assertEquals("https://www.comune.valfiorita.example/password/reset", nextStarted(activity).getDataString());
    }

    @Test
    public void aVerifiedUserLogsInAndReachesTheHome() {
        WelcomeActivity activity = loginPage();
        logIn(activity, "mario.rossi@example.org", "mycity123");

        Intent home = nextStarted(activity);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("mario.rossi@example.org", app.user.email);
        // A verified login stores the user and clears the guest flag.
        assertFalse(app.isUserGuest);
    }

    @Test
    public void aCityHidingOnlySomeLoginsOffersTheOthers() {
        // A third city whose settings hide only some login methods; the own-account button must
        // stay visible.
        storeCity(1203);
        app.setTutorialFlag("TUTORIAL_INTRO");
        WelcomeActivity activity = welcome(new Intent(app, WelcomeActivity.class));
        Wait.until(() -> shown(activity) instanceof WelcomeLoginFragment);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_welcome_login_mycity_bt).getVisibility());
        assertFalse(app.isUserGuest);
    }

    @Test
    public void aGuestReachesTheHome() {
        WelcomeActivity activity = loginPage();
        activity.findViewById(R.id.fragment_welcome_login_userguest_bt).performClick();

        assertEquals(HomeActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // The guest button sets isUserGuest before HomeActivity starts.
        assertTrue(app.isUserGuest);
    }

    @Test
    public void aUserAcceptsTheUpdatedPolicyBeforeTheHome() {
        WelcomeActivity activity = loginPage();
        // This account has a policy acceptance pending, so login shows the PrivacyUser dialog
        // fragment instead of going home.
        logIn(activity, "giulia.bianchi@example.org", "mycity456");

        Wait.until(() -> activity.getFragmentManager().findFragmentByTag("PRIVACY_USER") != null);
        PrivacyUser dialog = (PrivacyUser) activity.getFragmentManager().findFragmentByTag("PRIVACY_USER");
        Button accept = dialog.getDialog().findViewById(R.id.dialog_privacy_user_positive_button);
        // Accept stays disabled until the checkbox is ticked.
        assertFalse(accept.isEnabled());
        ((CheckBox) dialog.getDialog().findViewById(R.id.dialog_privacy_user_checkbox)).setChecked(true);
        accept.performClick();

        assertEquals(HomeActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        // After acceptance the server has recorded the acceptance time.
        assertNotNull(StandInApplication.server.user("giulia.bianchi@example.org").get("user_policy_last_acceptance"));
    }

    /**
     * Counts dialogs that are showing and hold the privacy layout's accept button, so a copy left
     * behind by recreation is counted too.
     */
    private static long privacyDialogsShown() {
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(R.id.dialog_privacy_user_positive_button) != null).count();
    }

    @Test
    public void thePolicyDialogStillWorksAfterARotation() {
        storeCity(ACTIVE_CITY);
        app.setTutorialFlag("TUTORIAL_INTRO");
        // The controller is kept so the activity can be recreated as on a rotation.
        ActivityController<WelcomeActivity> controller =
                Robolectric.buildActivity(WelcomeActivity.class, new Intent(app, WelcomeActivity.class)).setup().visible();
        Wait.until(() -> shown(controller.get()) instanceof WelcomeLoginFragment);
        logIn(controller.get(), "giulia.bianchi@example.org", "mycity456");
        Wait.until(() -> privacyDialogsShown() == 1);

        // After recreate(), controller.get() returns the new activity; the restored fragment must
        // show exactly one policy dialog, not two.
        controller.recreate();
        WelcomeActivity activity = controller.get();
        Wait.until(() -> activity.getFragmentManager().findFragmentByTag("PRIVACY_USER") != null);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, privacyDialogsShown());

        PrivacyUser dialog = (PrivacyUser) activity.getFragmentManager().findFragmentByTag("PRIVACY_USER");
        ((CheckBox) dialog.getDialog().findViewById(R.id.dialog_privacy_user_checkbox)).setChecked(true);
        dialog.getDialog().findViewById(R.id.dialog_privacy_user_positive_button).performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    /**
     * The email the user types has no domain, the server refuses it, and the Facebook button
     * becomes visible again with no user stored.
     */
    @Test
    public void facebookShowsItsButtonAgainWhenTheServerRefusesTheEmail() {
        WelcomeActivity activity = loginPage();
        View facebook = activity.findViewById(R.id.fragment_welcome_login_facebook_bt);

        // An account without an email: the user types one, which the server refuses.
        LoginManager.setSignedInAccount("");
        try {
            facebook.performClick();
            Wait.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
            ((TextView) dialog.findViewById(R.id.dialog_no_email_field)).setText("paolo.gialli");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            Wait.until(() -> facebook.getVisibility() == View.VISIBLE);
        } finally {
            // The signed-in account is reset in finally because LoginManager keeps it across
            // tests.
            LoginManager.setSignedInAccount(null);
        }
        assertNull(app.user);
    }

    @Test
    public void facebookLogsInTheAccountItSignsIn() {
        WelcomeActivity activity = loginPage();
        View facebook = activity.findViewById(R.id.fragment_welcome_login_facebook_bt);

        // With no signed-in account, a click logs in nobody and leaves the button visible.
        LoginManager.setSignedInAccount(null);
        facebook.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(app.user);
        assertEquals(View.VISIBLE, facebook.getVisibility());

        LoginManager.setSignedInAccount("paolo.gialli@example.org");
        try {
            facebook.performClick();
            // Once an account is signed in, the same button logs its email in.
            Wait.until(() -> app.user != null);
        } finally {
            LoginManager.setSignedInAccount(null);
        }
        assertEquals("paolo.gialli@example.org", app.user.email);
    }

    @Test
    public void spidSignInStoresTheTokenAndTheUser() throws Exception {
        storeCity(ACTIVE_CITY);
        LoginSpidActivity activity = Robolectric.buildActivity(LoginSpidActivity.class).setup().get();
        WebView page = activity.findViewById(R.id.activity_login_spid_webview);
        // The web view opens the SPID login page under Env.BASE_URL.
        assertEquals(Env.BASE_URL + "spid/login", shadowOf(page).getLastLoadedUrl());

        // The user signs in on the page; the browser follows the page's redirect.
        HttpURLConnection form = (HttpURLConnection) new URL(Env.BASE_URL + "spid/login").openConnection();
        // Redirects are not followed, so the Location header of the redirect stays readable.
        form.setInstanceFollowRedirects(false);
        // setDoOutput makes the request a POST; getHeaderField then sends the form and reads the
        // answer.
        form.setDoOutput(true);
        form.getOutputStream().write("email=mario.rossi%40example.org&password=mycity123".getBytes(StandardCharsets.UTF_8));
        String done = form.getHeaderField("Location");

        // The web view client must take over the redirect URL (return true) and finish the
        // activity with RESULT_OK after storing the token and user.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, done));
        Wait.until(activity::isFinishing);
        assertEquals("mario.rossi@example.org", app.user.email);
        assertFalse(app.isUserGuest);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aRefusedTokenIsClearedAndRetried() {
        // The stored token carries a refresh token the server does not know, so renewing it is
        // refused.
        APIToken token = new APIToken();
        token.token_type = "Bearer";
        token.access_token = "old";
        token.refresh_token = "unknown";
        app.setToken(token);
        app.setUser(new Gson().fromJson("{\"email\":\"mario.rossi@example.org\"}", User.class));
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(WelcomeActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        // The refused token clears the user, and a fresh token is fetched: valid again, with a
        // different refresh token.
        assertNull(app.user);
        assertTrue(app.isTokenValid());
        assertFalse("unknown".equals(app.getToken().refresh_token));
    }
}
