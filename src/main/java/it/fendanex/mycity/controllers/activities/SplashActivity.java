/*
 * Runs the startup screen: it refreshes the API token and, once the token is valid, loads the
 * city, registers the device for push, downloads the login background media, refreshes the
 * logged-in user and starts a 2000 ms minimum delay, all in parallel. Five boolean flags are
 * shared by these callbacks, and each path calls finishDownloaded, which opens WelcomeActivity
 * once every flag is set. If token validation fails, the session fields are cleared and the
 * refresh is tried again. Below Android 11, storage permission must be granted before any of this
 * begins.
 */
package it.fendanex.mycity.controllers.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import it.fendanex.mycity.R;
import it.fendanex.mycity.api.APIResponse;
import it.fendanex.mycity.api.APITokenCallback;
import it.fendanex.mycity.api.APITokenCallbackListener;
import it.fendanex.mycity.api.APITokenManager;
import it.fendanex.mycity.api.APIUtils;
import it.fendanex.mycity.model.City;
import it.fendanex.mycity.model.User;
import it.fendanex.mycity.util.Env;
import it.fendanex.mycity.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends MyCityActivity implements APITokenCallbackListener {

    /**
     * Created while the activity is built, so it posts to the main thread; the clock runnable and
     * its delayed step run here.
     */
    private Handler handler = new Handler();
    ProgressBar progressBar;
    /**
     * Readiness flags: each is set by exactly one kind of path, success or fallback, and they are
     * checked together in finishDownloaded.
     */
    private boolean isTimePassed;
    private boolean isUserDownloaded;
    private boolean isCityDownloaded;
    private boolean isDeviceRegistered;
    private boolean isBackgroundDownloaded;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setNavigationBarColor(Color.BLACK);
        getWindow().setStatusBarColor(Color.BLACK);
        setContentView(R.layout.activity_splash);
        progressBar = findViewById(R.id.activity_splash_progressbar);

        // Below Android 11, token refresh starts only with storage permission; otherwise the user
        // must grant it or the activity closes. From Android 11 on it is never granted, nor asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            APITokenManager.refreshToken(this, new APITokenCallback(this, myCityApplication, this));
        } else {
            // The dialog is not cancelable, so only its two buttons close it: CHIUDI ends the
            // activity, CONFERMA asks for the permission.
            new AlertDialog.Builder(this)
                    .setMessage("Gentile Utente,\n\nper poter risparmiare sul traffico dati ed offrire un esperienza più fluida," +
                            " l'App " + getString(R.string.app_name) +" " + " ha bisogno di poter salvare qualche file di configurazione sul dispositivo." +
                            " L'operazione richiede pochi MB di spazio.")
                    .setCancelable(false)
                    .setNegativeButton("CHIUDI", (dialog, which) -> {
                        dialog.dismiss();
                        finish();
                    })
                    .setPositiveButton("CONFERMA", (dialog, which) -> {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Env.REQUEST_CODE_PERMISSION);
                    })
                    .create()
                    .show();
        }
        // Runs on every creation, whatever the permission state.
        getFacebookHashKey();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant for this request code starts the token refresh; a denial or an empty result
        // starts nothing.
        if (requestCode == Env.REQUEST_CODE_PERMISSION && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            APITokenManager.refreshToken(this, new APITokenCallback(this, myCityApplication, this));
        }
    }

    /**
     * True when the stored local file has the same last path segment as the URL for the city's
     * background type, ignoring case. For example, a local path ending in MyCity/bg.mp4 with a
     * video URL ending in /media/bg.mp4 gives bg.mp4 on both sides, so no download is needed. Any
     * other background type gives false.
     */
    private boolean isBackgroundDownloaded() {
        if (myCityApplication.app_background_local == null) return false;
        if (myCityApplication.city.app_login_background.equalsIgnoreCase("gallery")) {
            return getName(myCityApplication.app_background_local).equalsIgnoreCase(getName(myCityApplication.city.app_login_image_url));
        } else if (myCityApplication.city.app_login_background.equalsIgnoreCase("video")) {
            return getName(myCityApplication.app_background_local).equalsIgnoreCase(getName(myCityApplication.city.app_login_video_url));
        }
        return false;
    }

    /**
     * String.split drops trailing empty pieces, so "a/b/" gives "b", and "/" gives an empty array,
     * which returns "".
     */
    private String getName(String path) {
        String[] img = path.split("/");
        if (img.length > 0) {
            return img[img.length -1];
        }
        return "";
    }

    /**
     * On a checked response, stores the city and then starts device registration and the media
     * download, which both need its data.
     */
    private Callback<APIResponse<City>> cityCallback = new Callback<APIResponse<City>>() {
        @Override
        public void onResponse(Call<APIResponse<City>> call, Response<APIResponse<City>> response) {
            if (APIUtils.checkAPIResponseNoDialog(SplashActivity.this, call, this, response)) {
                City city = response.body().getData();
                myCityApplication.setCity(city);
                isCityDownloaded = true;

                String type = Env.APP_TYPE_MULTICOMUNE;
                // A non-empty value in either scenario resource marks the app as dedicated;
                // otherwise it is registered as multi-city.
                if (!getString(R.string.scenario_id).isEmpty() || !getString(R.string.scenarios_ids).isEmpty()) {
                    type = Env.APP_TYPE_DEDICATA;
                }

                // Without an FCM token there is nothing to register, so that flag is set at once.
                if (myCityApplication.getFCMToken() != null && !myCityApplication.getFCMToken().isEmpty()) {
                    myCityApplication.api.devices(myCityApplication.getFCMToken(), Env.PUSH_TYPE, type, city.id).enqueue(deviceCallback);
                } else {
                    isDeviceRegistered = true;
                }

                startMediaDownload();
                finishDownloaded();
            }
        }

        @Override
        public void onFailure(Call<APIResponse<City>> call, Throwable t) {
            // As without a city id: the screen goes on with the stored city, if any.
            isBackgroundDownloaded = true;
            isDeviceRegistered = true;
            isCityDownloaded = true;
            finishDownloaded();
        }
    };

    /**
     * Needs myCityApplication.city to be set, as cityCallback does first. When the stored file
     * already matches, it only sets the flag.
     */
    private void startMediaDownload() {
        if (!isBackgroundDownloaded()) {
            // The download runs on a background thread; onPostExecute then sets the flag on the
            // main thread.
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    String url = "";
                    HttpsURLConnection connection = null;
                    InputStream input = null;
                    OutputStream output = null;
                    try {
                        // When the type is neither gallery nor video, url stays "", new URL
                        // throws, and the catch returns "".
                        if (myCityApplication.city.app_login_background.equalsIgnoreCase("gallery")) {
                            url = myCityApplication.city.app_login_image_url;
                        } else if (myCityApplication.city.app_login_background.equalsIgnoreCase("video")) {
                            url = myCityApplication.city.app_login_video_url;
                        }

                        URL data = new URL(url);
                        // The cast accepts only HTTPS URLs; a plain http URL throws
                        // ClassCastException, which is caught and gives "".
                        connection = (HttpsURLConnection) data.openConnection();
                        connection.connect();

                        input = connection.getInputStream();
                        String[] segments = url.split("/");
                        // The file is named by the last URL segment. This is the same name
                        // isBackgroundDownloaded compares, so a later launch finds the match.
                        String filename = segments[segments.length - 1];

                        File file = null;


                        // Writes to a MyCity folder at the root of shared external storage, which
                        // is why the storage permission is requested below Android 11.
                        File folder = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "MyCity");
                        if (!folder.exists()) {
                            folder.mkdir();
                        }
                        file = new File(folder, filename);
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        output = new FileOutputStream(file);
                        byte[] buffer = new byte[4096];
                        int len;
                        // Copies in 4096-byte chunks until read returns -1, stopping early with
                        // null if the task is cancelled.
                        while ((len = input.read(buffer)) != -1) {
                            if (isCancelled()) {
                                input.close();
                                return null;
                            }
                            output.write(buffer, 0, len);
                        }
                        // The absolute path becomes the stored background; on any exception the
                        // result is "" instead.
                        return file.getAbsolutePath();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return "";
                    } finally {
                        try {
                            if (output != null) {
                                output.close();
                            }
                            if (input != null) {
                                input.close();
                            }
                        } catch (IOException ignored) {
                        }
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                }

                @Override
                public void onPostExecute(String s) {
                    // Stores whatever came back, including "" after a failure, and still marks the
                    // background as done so the splash can close.
                    myCityApplication.setAppBackground(s);
                    isBackgroundDownloaded = true;
                    finishDownloaded();
                }

            }.execute();
        } else {
            isBackgroundDownloaded = true;
            finishDownloaded();
        }
    }

    private Callback<APIResponse<User>> userCallback = new Callback<APIResponse<User>>() {
        @Override
        public void onResponse(Call<APIResponse<User>> call, Response<APIResponse<User>> response) {
            // A checked response replaces the stored user; an error response sets no flag.
            if (APIUtils.checkAPIResponseNoDialog(SplashActivity.this, call, this, response)) {
                User user = response.body().getData();
                myCityApplication.setUser(user);
                isUserDownloaded = true;
                finishDownloaded();
            }
        }

        @Override
        public void onFailure(Call<APIResponse<User>> call, Throwable t) {
            // The stored user is kept.
            isUserDownloaded = true;
            finishDownloaded();
        }
    };

    private Callback<APIResponse<Void>> deviceCallback = new Callback<APIResponse<Void>>() {
        @Override
        public void onResponse(Call<APIResponse<Void>> call, Response<APIResponse<Void>> response) {
            // Any response, even an error, counts as registered, and so does a network failure.
            isDeviceRegistered = true;
            finishDownloaded();
        }

        @Override
        public void onFailure(Call<APIResponse<Void>> call, Throwable t) {
            t.printStackTrace();
            isDeviceRegistered = true;
            finishDownloaded();
        }
    };

    /**
     * The 2000 ms delay starts only when this is posted, after the token proves valid, so it
     * counts from validation and not from onCreate.
     */
    private final Runnable clock = new Runnable() {
        @Override
        public void run() {
            try {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isTimePassed = true;
                        finishDownloaded();
                    }
                }, 2000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    private Callback<APIResponse<Void>> registrationCallback = new Callback<APIResponse<Void>>() {
        @Override
        public void onResponse(Call<APIResponse<Void>> call, Response<APIResponse<Void>> response) {
            // Both outcomes mark the installation as registered, so this activity does not send it
            // again.
            myCityApplication.setInstallationRegistered();
        }

        @Override
        public void onFailure(Call<APIResponse<Void>> call, Throwable t) {
            myCityApplication.setInstallationRegistered();
        }
    };

    @Override
    public void onTokenValidationComplete(boolean isTokenValid) {
        if (isTokenValid) {
            // The city id comes from the stored city first, then from the scenario_id resource.
            // For example, with no stored city and scenario_id "12", id is 12. A non-numeric
            // resource makes Integer.valueOf throw NumberFormatException.
            int id = 0;
            if (myCityApplication.city != null && myCityApplication.city.id > 0) {
                id = myCityApplication.city.id;
            } else if (getString(R.string.scenario_id).length() > 0) {
                id = Integer.valueOf(getString(R.string.scenario_id));
            }

            if (id > 0) {
                // Installation registration is sent alongside the city request and does not hold
                // back the splash; none of the five flags waits on it.
                if (!myCityApplication.installationRegistered()) {
                    myCityApplication.api.registerInstallation(id, Utils.getAppVersionCode(this) + "-android").enqueue(registrationCallback);
                }
                myCityApplication.api.city(id).enqueue(cityCallback);
            } else {
                // With no id there is no city, device or background to fetch, so all three flags
                // are set together.
                isBackgroundDownloaded = true;
                isDeviceRegistered = true;
                isCityDownloaded = true;
                finishDownloaded();
            }

            // Only a stored, non-guest user is refreshed from the server. Otherwise the flag is
            // set without calling finishDownloaded, because the clock's later call completes the
            // check.
            if (myCityApplication.user != null && !myCityApplication.isUserGuest) {
                myCityApplication.api.user().enqueue(userCallback);
            } else {
                isUserDownloaded = true;
            }

            handler.post(clock);
        } else {
            // Clears the guest flag, user, token and validity before retrying, so no stale session
            // survives a failed validation.
            myCityApplication.setUserGuest(false);
            myCityApplication.setUser(null);
            myCityApplication.setToken(null);
            myCityApplication.setTokenValid(false);
            // Retries the token refresh every 3000 ms for as long as validation keeps failing and
            // the screen is not destroyed; there is no retry limit.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isDestroyed()) return;
                    APITokenManager.refreshToken(SplashActivity.this, new APITokenCallback(SplashActivity.this, myCityApplication, SplashActivity.this));
                }
            }, 3000);

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacks(clock);
    }

    private void finishDownloaded() {
        // The splash screen closes only after all five flags are true; every async path calls
        // this, so the last one to finish opens WelcomeActivity. A city or user call answered
        // with an error status leaves its flag unset, and the screen stays open.
        if (isCityDownloaded && isDeviceRegistered && isTimePassed && isUserDownloaded && isBackgroundDownloaded) {
            this.progressBar.setVisibility(View.GONE);
            Intent intent = new Intent(this, WelcomeActivity.class);
            // Forwards a DEEPLINK extra from the launching intent unchanged, so WelcomeActivity
            // can handle it.
            if (getIntent().getExtras() != null && getIntent().getExtras().containsKey("DEEPLINK")) {
                intent.putExtra("DEEPLINK", getIntent().getExtras().getString("DEEPLINK"));
            }
            startActivity(intent);
            // Finishing removes the splash from the back stack, so Back from the next screen does
            // not return here.
            finish();
        }
    }

    private void getFacebookHashKey() {
        // Logs the key hash of each signing certificate
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // "SHA" is the standard Java name for SHA-1. The digest is Base64-encoded and
                // logged under the KeyHash: tag. A missing package or algorithm is silently
                // ignored.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.i("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException ignored) {

        }
    }
}
