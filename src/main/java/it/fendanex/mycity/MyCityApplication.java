/*
 * Holds app-wide state for one process and persists it as strings, booleans and JSON in one
 * private SharedPreferences file, so the state survives restarts. onCreate first parses the stored
 * theme colors, installs the default font, and builds the Retrofit API client. It then reloads the
 * city, user, guest flag and background from those preferences. Each public setter updates the
 * in-memory field where one exists and writes the same value back. Other screens read the colors,
 * gradients and tutorial flags from this single instance.
 */
package it.fendanex.mycity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

import it.fendanex.mycity.R;
import it.fendanex.mycity.api.API;
import it.fendanex.mycity.api.APIRequestInterceptor;
import it.fendanex.mycity.api.APIToken;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.controllers.activities.TutorialActivity;
import it.fendanex.mycity.model.City;
import it.fendanex.mycity.model.MyCardSeller;
import it.fendanex.mycity.model.User;
import it.fendanex.mycity.util.Env;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The public fields mirror stored preference values and are kept in step only through the setters
 * below, so assigning a field directly skips persistence.
 */
public class MyCityApplication extends Application {
    public boolean isUserGuest;
    /**
     * Packed ARGB ints from Color.parseColor, used by the gradient builders and derived from the
     * stored hex strings or the resource defaults.
     */
    public int START_COLOR, PRIMARY_COLOR, END_COLOR;
    public String app_background_local;
    public User user;
    public City city;
    public API api;

    /**
     * Kept only in memory and never stored, so it starts false in every new process until
     * setTokenValid is called.
     */
    private boolean isTokenValid;

    public MyCityApplication() {
    }

    @Override
    public void onCreate() {
        // Colors are parsed before anything else so START_COLOR, PRIMARY_COLOR and END_COLOR hold
        // real values before any activity is created.
        super.onCreate();

        initTemplate();

        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/Titillium-Regular.otf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        // All four timeouts are 180 seconds, and the interceptor receives this application so
        // requests are built with access to its state.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .callTimeout(180, TimeUnit.SECONDS)
                .connectTimeout(180, TimeUnit.SECONDS)
                .writeTimeout(180, TimeUnit.SECONDS)
                .readTimeout(180, TimeUnit.SECONDS)
                .addInterceptor(new APIRequestInterceptor(this))
                .build();

        api = new Retrofit.Builder()
                .baseUrl(Env.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build()
                .create(API.class);

        // These loads happen after api is built, and city is read separately from the colors,
        // which initTemplate already took from their own keys.
        city = getCity();
        user = loadUser();
        isUserGuest = isUserGuest();
        app_background_local = getAppBackground();
    }

    public boolean installationRegistered() {
        return openPreferences().getBoolean("INSTALL", false);
    }

    public void setInstallationRegistered() {
        // Uses commit rather than apply, so the flag is written synchronously before the method
        // returns.
        openPreferences().edit().putBoolean("INSTALL", true).commit();
    }

    private void initTemplate() {
        PRIMARY_COLOR = Color.parseColor(getColorPrimary());
        START_COLOR = Color.parseColor(getColorStart());
        END_COLOR = Color.parseColor(getColorEnd());
    }

    private boolean isUserGuest() {
        return openPreferences().getBoolean("IS_USER_GUEST", false);
    }

    public void setUserGuest(boolean isGuest) {
        isUserGuest = isGuest;
        openPreferences().edit().putBoolean("IS_USER_GUEST", isUserGuest).apply();
    }

    private String getColorStart() {
        String color = openPreferences().getString("COLOR_START", getString(R.string.color_start_default));
        // Falls back to the resource default when the stored value is empty, so a blank entry
        // never reaches Color.parseColor.
        return color == null || color.isEmpty() ? getString(R.string.color_start_default) : color;
    }

    public void setColorStart(String color) {
        // Parsing happens before storing, so a malformed string throws IllegalArgumentException
        // and nothing is saved for that key.
        START_COLOR = Color.parseColor(color);
        openPreferences().edit().putString("COLOR_START", color).apply();
    }

    public String getAppBackground() {
        return openPreferences().getString("APP_BACKGROUND", "");
    }

    public void setAppBackground(String urlBackground) {
        app_background_local = urlBackground;
        openPreferences().edit().putString("APP_BACKGROUND", app_background_local).apply();
    }

    private String getColorEnd() {
        String color = openPreferences().getString("COLOR_END", getString(R.string.color_end_default));
        return color == null || color.isEmpty() ? getString(R.string.color_end_default) : color;
    }

    public void setColorEnd(String color) {
        END_COLOR = Color.parseColor(color);
        openPreferences().edit().putString("COLOR_END", color).apply();
    }

    private String getColorPrimary() {
        String color = openPreferences().getString("COLOR_PRIMARY", getString(R.string.color_primary_default));
        return color == null || color.isEmpty() ? getString(R.string.color_primary_default) : color;
    }

    public void setColorPrimary(String color) {
        PRIMARY_COLOR = Color.parseColor(color);
        openPreferences().edit().putString("COLOR_PRIMARY", color).apply();
    }

    private City getCity() {
        SharedPreferences preferences = openPreferences();
        City city = null;

        // An empty string is the marker for no city, which is what setCity(null) writes, so the
        // result is then null.
        if (preferences.getString("CITY", "") != null && !preferences.getString("CITY", "").isEmpty()) {
            city = new Gson().fromJson(preferences.getString("CITY", ""), City.class);
        }

        return city;
    }

    /**
     * For example, setCity(null) resets all three colors to the resource defaults and stores an
     * empty string, so the next getCity returns null. A non-null city copies its app_colors values
     * in as the new theme.
     */
    public void setCity(City city) {
        this.city = city;
        
        if (city == null) {
            setColorPrimary(getString(R.string.color_primary_default));
            setColorEnd(getString(R.string.color_end_default));
            setColorStart(getString(R.string.color_start_default));
        } else {
            setColorPrimary(city.app_colors.primary);
            setColorEnd(city.app_colors.end);
            setColorStart(city.app_colors.start);
        }

        openPreferences().edit().putString("CITY", city == null? "" : new Gson().toJson(city)).apply();
    }

    /**
     * Returns null when nothing is stored. The JSON written by setUser is turned back into a User
     * with Gson.
     */
    private User loadUser() {
        SharedPreferences preferences = openPreferences();
        User user = null;

        if (!preferences.getString("USER", "").isEmpty()) {
            user = new Gson().fromJson(preferences.getString("USER", ""), User.class);
        }

        return user;
    }

    public void setUser(User user) {
        this.user = user;
        openPreferences().edit().putString("USER", user == null? "" : new Gson().toJson(user)).apply();
    }

    public String getFiscalCode() {
        return openPreferences().getString("MYCARD_FISCAL_CODE", "");
    }

    public void setFiscalCode(String code) {
        openPreferences().edit().putString("MYCARD_FISCAL_CODE", code == null? "" : code).apply();
    }

    /**
     * Returns 0 when no type has been stored.
     */
    public int getMyCardType() {
        return openPreferences().getInt("MYCARD_TYPE", 0);
    }

    public void setMyCardType(int type) {
        openPreferences().edit().putInt("MYCARD_TYPE", type).apply();
    }

    /**
     * Returns null rather than an empty list when nothing is stored. The TypeToken keeps the
     * element type so Gson builds MyCardSeller objects instead of generic maps.
     */
    public List<MyCardSeller> getMyCardSeller() {
        SharedPreferences preferences = openPreferences();
        List<MyCardSeller> sellers = null;

        if (!preferences.getString("MYCARD_SELLER", "").isEmpty()) {
            sellers = new Gson().fromJson(
                    preferences.getString("MYCARD_SELLER", ""),
                    new TypeToken<List<MyCardSeller>>(){}.getType());
        }

        return sellers;
    }

    public void setMyCardSeller(List<MyCardSeller> sellers) {
        openPreferences().edit().putString("MYCARD_SELLER", sellers == null? "" : new Gson().toJson(sellers)).apply();
    }

    /**
     * Every getter and setter goes through this one file, named by a string resource and opened in
     * private mode.
     */
    private SharedPreferences openPreferences() {
        return getSharedPreferences(getString(R.string.preferences_name), Context.MODE_PRIVATE);
    }

    public APIToken getToken() {
        // A missing token and one cleared by setToken(null) are both stored as an empty string,
        // and both make this method return null.
        String json = openPreferences().getString("TOKEN", "");
        if (json.isEmpty()) {
            return null;
        }
        return new Gson().fromJson(json, APIToken.class);
    }

    public void setToken(APIToken token) {
        try {
            SharedPreferences preferences = openPreferences();
            String json = (token == null) ? "" : new Gson().toJson(token);
            preferences.edit().putString("TOKEN", json).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getFCMToken() {
        return openPreferences().getString("FCM_TOKEN", "");
    }

    public void setFCMToken(String token) {
        try {
            openPreferences().edit().putString("FCM_TOKEN", token).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getLastPrivacyAccepted() {
        return openPreferences().getString("LAST_PRIVACY_ACCEPTED", "");
    }

    public void setLastPrivacyAccepted(String value) {
        try {
            openPreferences().edit().putString("LAST_PRIVACY_ACCEPTED", value).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * RIGHT_LEFT places START_COLOR on the right edge and END_COLOR on the left, and the current
     * fields are read at call time, so a color change affects only drawables created afterwards.
     */
    public Drawable createGradientDrawable() {
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{
                START_COLOR, END_COLOR});
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gd.setShape(GradientDrawable.RECTANGLE);
        return gd;
    }

    /**
     * Same two colors as createGradientDrawable, but running diagonally from START_COLOR at the
     * bottom-left corner to END_COLOR at the top-right corner.
     */
    public Drawable createGradientDrawableForHome() {
        GradientDrawable gd = new GradientDrawable(GradientDrawable.Orientation.BL_TR, new int[]{
                START_COLOR, END_COLOR});
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        gd.setShape(GradientDrawable.RECTANGLE);
        return gd;
    }

    public boolean isTokenValid() {
        return isTokenValid;
    }

    public void setTokenValid(boolean tokenValid) {
        this.isTokenValid = tokenValid;
    }

    /**
     * Tutorial flags are stored under keys chosen by the caller, which share one namespace with
     * the other preference keys here.
     */
    public boolean getTutorialFlag(String key) {
        return openPreferences().getBoolean(key, false);
    }

    public void setTutorialFlag(String flag) {
        try {
            openPreferences().edit().putBoolean(flag, true).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * For example, forced=true with the tutorial already done launches it without TUTORIAL_FIRST,
     * while forced=false with it not done launches it with TUTORIAL_FIRST set to true. This method
     * never sets the flag itself, so the tutorial launches on every call until setTutorialFlag is
     * called with the same key.
     */
    public void startTutorial(MyCityActivity activity, String tutorialType, boolean forced) {
        // The purpose of this method is to show a tutorial if has not been shown before or
        // if it is launched by a forced procedure.
        // The status of the tutorial must always be identified by the tutorialType field
        boolean tutorialDone = getTutorialFlag(tutorialType);

        if (forced || !tutorialDone) {
            Intent intent = new Intent(activity, TutorialActivity.class);
            intent.putExtra("TUTORIAL_TYPE", tutorialType);
            if (!tutorialDone)
                intent.putExtra("TUTORIAL_FIRST", true);
            activity.startActivity(intent);
        }

    }

}
