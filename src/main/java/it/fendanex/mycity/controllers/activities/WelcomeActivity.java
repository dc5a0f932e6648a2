/*
 * Runs the welcome flow. It shows a background chosen from the current city's settings, refreshes
 * the API token when it is missing or invalid, and then picks the first screen from the launch
 * intent. Screens are fragments swapped into one container. goToNext pushes each fragment onto a
 * stack and goToPrevious pops it, so the top of the stack is the fragment last put on screen.
 * decideNavigation is the shared decision point: it is reached at start, after a city is confirmed
 * and after guest mode is chosen, and it ends in a fragment, a dialog, a result for the caller or
 * the home screen.
 */
package it.fendanex.mycity.controllers.activities;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import it.fendanex.mycity.R;
import it.fendanex.mycity.api.APIResponse;
import it.fendanex.mycity.api.APITokenCallback;
import it.fendanex.mycity.api.APITokenManager;
import it.fendanex.mycity.controllers.fragments.WelcomeCitySelectionFragment;
import it.fendanex.mycity.controllers.fragments.WelcomeLoginFragment;
import it.fendanex.mycity.controllers.fragments.WelcomeLoginMyCityFragment;
import it.fendanex.mycity.controllers.fragments.WelcomeRegistrationFragment;
import it.fendanex.mycity.model.City;
import it.fendanex.mycity.model.User;
import it.fendanex.mycity.util.Env;
import it.fendanex.mycity.util.NavigationManager;
import it.fendanex.mycity.util.Utils;
import it.fendanex.mycity.view.viewpagers.TextureVideoView2;

import java.io.File;
import java.util.Stack;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WelcomeActivity extends MyCityActivity {

    /**
     * These are matched against the Env.INTENT_EXTRAS_COMMAND extra in onCreate. CITY_SELECTION
     * opens city choice. LOGIN opens login and makes this activity report a result to its caller.
     * Any other command value puts no fragment on screen.
     */
    public static final int WELCOME_COMMAND_CITY_SELECTION = 1;
    public static final int WELCOME_COMMAND_LOGIN = 2;
    public static final int WELCOME_COMMAND_FROM_DEEPLINK = 3;

    private APITokenCallback apiTokenCallback;

    TextureVideoView2 videoView;
    ImageView background;

    /**
     * There is one instance per screen, created with the activity and reused. Showing a screen
     * again pushes the same object, so the stack can hold duplicates and one back press may
     * re-show the same fragment.
     */
    private WelcomeLoginFragment welcomeLoginFragment = WelcomeLoginFragment.newInstance();
    private WelcomeRegistrationFragment welcomeRegistrationFragment = WelcomeRegistrationFragment.newInstance();
    private WelcomeLoginMyCityFragment welcomeLoginMyCityFragment = WelcomeLoginMyCityFragment.newInstance();
    private WelcomeCitySelectionFragment welcomeCitySelectionFragment = WelcomeCitySelectionFragment.newInstance();

    /**
     * This back stack is managed by goToNext and goToPrevious; the fragment transactions add
     * nothing to the FragmentManager's own back stack. An empty stack means the activity finishes
     * on the next back step.
     */
    private Stack<Fragment> stack;
    /**
     * Set only by the LOGIN command. When true, decideNavigation returns RESULT_OK instead of
     * going home, and backing out of the last screen returns RESULT_CANCELED.
     */
    private boolean finishWithResult = false;
    /**
     * Set together with deeplink when the launch intent carries a DEEPLINK extra. startHome
     * forwards the link only when this is true.
     */
    private boolean isStartingFromDeeplink = false;
    private String deeplink;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Transparent bars plus FLAG_LAYOUT_NO_LIMITS let the background video or image draw
        // behind the status and navigation bars.
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        setContentView(R.layout.activity_welcome);
        videoView = findViewById(R.id.activity_welcome_videoview);
        background = findViewById(R.id.activity_welcome_background);

        // With no city, the default packaged video plays. A city whose app_login_background is
        // gallery or video uses the file at app_background_local when the matching URL is set, and
        // otherwise falls back to the default video. Any other background value leaves both views
        // untouched.
        if (myCityApplication.city == null) {
            Uri uriPath = Uri.parse("android.resource://" + getPackageName() + "/2131689472");
            videoView.setVideoURI(uriPath);
            videoView.setScaleType(TextureVideoView2.ScaleType.CENTER_CROP);
            videoView.start();
        } else if (myCityApplication.city != null) {
            if (myCityApplication.city.app_login_background.equalsIgnoreCase("gallery")) {
                if (myCityApplication.city.app_login_image_url != null && !myCityApplication.city.app_login_image_url.isEmpty()) {
                    // The image is resized to the screen's pixel size and center-cropped, so it
                    // fills the view without distortion.
                    int[] screenSize = Utils.getScreenSizePx(this);
                    Picasso.get().
                            load(new File(myCityApplication.app_background_local)).resize(screenSize[0], screenSize[1]).centerCrop().
                            into(background);
                } else {
                    Uri uriPath = Uri.parse("android.resource://" + getPackageName() + "/2131689472");
                    videoView.setVideoURI(uriPath);
                    videoView.setScaleType(TextureVideoView2.ScaleType.CENTER_CROP);
                    videoView.start();
                }
            } else if (myCityApplication.city.app_login_background.equalsIgnoreCase("video")) {
                if (myCityApplication.city.app_login_video_url != null && !myCityApplication.city.app_login_video_url.isEmpty()) {
                    // The video is read from the same local path the gallery branch uses for its
                    // image. Scale type and start below are shared by both video sources.
                    videoView.setVideoPath(myCityApplication.app_background_local);
                } else {
                    Uri uriPath = Uri.parse("android.resource://" + getPackageName() + "/2131689472");
                    videoView.setVideoURI(uriPath);
                }
                videoView.setScaleType(TextureVideoView2.ScaleType.CENTER_CROP);
                videoView.start();
            }
        }
        // A refresh starts only when there is no token or it is no longer valid. Nothing below
        // waits for its result.
        if (myCityApplication.getToken() == null || !myCityApplication.isTokenValid()) {

            apiTokenCallback = new APITokenCallback(
                    this,
                    myCityApplication,
                    result -> {
                    }
            );

            APITokenManager.refreshToken(this, apiTokenCallback);
        }

        // The stack is created before any goToNext call below, because each call pushes onto it.
        stack = new Stack<>();

        // A DEEPLINK extra takes priority over the command extra. A user who is neither a guest
        // nor signed in gets the login screen, with the deep-linked activity launched on top.
        // Anyone else goes straight to home with the link forwarded, and this activity finishes.
        if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("DEEPLINK")) {
            isStartingFromDeeplink = true;
            deeplink = getIntent().getExtras().getString("DEEPLINK");
            if (!myCityApplication.isUserGuest && myCityApplication.user == null) {
                goToNext(welcomeLoginFragment);
                Intent intentDeeplink = NavigationManager.resolveDeepLink(deeplink, this);
                startActivity(intentDeeplink);
            } else {
                Intent intent = NavigationManager.startHomeActivity(this);
                intent.putExtra("DEEPLINK", deeplink);
                finish();
                startActivity(intent);
            }
        } else if (getIntent().getExtras() != null && getIntent().getExtras().containsKey(Env.INTENT_EXTRAS_COMMAND)) {
            int command = getIntent().getExtras().getInt(Env.INTENT_EXTRAS_COMMAND);
            switch (command) {
                case WELCOME_COMMAND_CITY_SELECTION:
                    goToNext(welcomeCitySelectionFragment);
                    break;
                case WELCOME_COMMAND_LOGIN:
                    finishWithResult = true;
                    goToNext(welcomeLoginFragment);
                    break;
            }
        } else {
            // With no recognised extras, the normal decision flow picks the first screen.
            decideNavigation();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts playback that onStop paused, so the video runs only while the activity is
        // visible.
        if (!videoView.isPlaying()) {
            videoView.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    public void goToRegistration() {
        goToNext(welcomeRegistrationFragment);
    }

    public void goToLoginMyCity() {
        goToNext(welcomeLoginMyCityFragment);
    }

    /**
     * The picked city is stored first so that decideNavigation reads it. Only is_active equal to 1
     * moves on; any other value leaves the user on the current screen. decideNavigation itself
     * treats every value except 0 as active.
     */
    public void confirmCity(City city) {
        myCityApplication.setCity(city);
        if (city.is_active == 1)
            decideNavigation();
    }

    /**
     * Checks run in this order. With no city, city selection opens. With an inactive city
     * (is_active 0), a dialog appears whose two buttons both clear the city, one reopening
     * selection and one closing the activity. An active city with no user who is also not a guest
     * starts the intro tutorial and shows login. Otherwise the activity returns RESULT_OK when
     * launched for login, or goes through the policy check to home.
     */
    public void decideNavigation() {
        if (myCityApplication.city == null) {
            goToNext(welcomeCitySelectionFragment);
        } else {
            if (myCityApplication.city.is_active == 0) {

                new AlertDialog.Builder(this).setTitle("Errore")
                        .setMessage("Il servizio non è più attivo. Cambia Ente per continuare ad utilizzare MyCity")
                        .setPositiveButton("Cambia", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                myCityApplication.setCity(null);
                                goToNext(welcomeCitySelectionFragment);
                            }
                        })
                        .setNegativeButton("Chiudi", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                myCityApplication.setCity(null);
                                finish();
                            }
                        }).create().show();

            } else {
                if (!myCityApplication.isUserGuest && myCityApplication.user == null) {
                    myCityApplication.startTutorial(this, "TUTORIAL_INTRO", false);
                    goToNext(welcomeLoginFragment);
                } else {
                    if (finishWithResult) {
                        setResult(RESULT_OK, new Intent());
                        finish();
                    } else {
                        checkPolicyForStartApp();
                    }
                }
            }
        }
    }

    private void checkPolicyForStartApp() {
        // The policy dialog appears only for a signed-in user whose last acceptance fails
        // Utils.checkPrivacyUser against the city's last policy update. Guests and users who pass
        // the check go straight to home.
        if (myCityApplication.user != null && !Utils.checkPrivacyUser(myCityApplication.user.user_policy_last_acceptance, myCityApplication.city.user_policy_last_update)) {
            Utils.showPrivacyUser(this, v -> {
                // Home opens whether the acceptance call succeeds or fails, so a failed request
                // does not stop the user here.
                myCityApplication.api.acceptUserPolicy(myCityApplication.city.id, true).enqueue(new Callback<APIResponse<User>>() {
                    @Override
                    public void onResponse(Call<APIResponse<User>> call, Response<APIResponse<User>> response) {
                        startHome();
                    }

                    @Override
                    public void onFailure(Call<APIResponse<User>> call, Throwable t) {
                        t.printStackTrace();
                        startHome();
                    }
                });
            }, v -> {
                // Declining shows a warning. Its positive button only dismisses the warning, and
                // its negative button logs out through NavigationManager.doLogout.
                new AlertDialog.Builder(this)
                        .setTitle("Attenzione")
                        .setMessage("Gentile visitatore, per poter proseguire come utente autenticato è necessario accettare l'informativa al trattamento dei dati. Se preferisce non acconsentire al trattamento, può proseguire sulla App come utente ospiite.")
                        .setPositiveButton("Riprova", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("Disconnetti profilo", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                NavigationManager.doLogout(WelcomeActivity.this);
                                dialog.dismiss();
                            }
                        })
                        .create().show();
            });
        } else {
            startHome();
        }
    }

    /**
     * The deep link is attached only when this activity was itself launched with one.
     */
    public void startHome() {
        Intent intent = NavigationManager.startHomeActivity(this);
        if (isStartingFromDeeplink) {
            intent.putExtra("DEEPLINK", deeplink);
        }
        finish();
        startActivity(intent);
    }

    /**
     * Marks the session as guest and re-runs the decision, which then skips login because
     * isUserGuest is true.
     */
    public void setUserGuest() {
        myCityApplication.setUserGuest(true);
        decideNavigation();
    }

    /**
     * The push happens before the replace, so the stack top matches the fragment in the container.
     * For example, stack [city selection] followed by goToNext(login) gives [city selection,
     * login] with login shown.
     */
    public void goToNext(Fragment fragment) {
        stack.push(fragment);
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        fragmentTransaction
                .replace(R.id.activity_welcome_fragments_container, fragment)
                .commit();
    }

    /**
     * For example, [city selection, login] pops login and shows city selection again. [login] pops
     * to empty and finishes, returning RESULT_CANCELED when launched for a result. An already
     * empty stack just finishes.
     */
    public void goToPrevious() {

        if (stack.isEmpty()) {
            finish();
            return;
        }

        stack.pop();
        if (stack.isEmpty()) {
            if (finishWithResult) {
                setResult(RESULT_CANCELED, new Intent());
            }
            finish();
            return;
        }

        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        fragmentTransaction
                .replace(R.id.activity_welcome_fragments_container, stack.peek())
                .commit();
    }

    /**
     * System back goes through the fragment stack, so each press steps back one screen.
     */
    @Override
    public void onBackPressed() {
        goToPrevious();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
