package it.fendanex.mycity;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;

import com.squareup.picasso.PicassoProvider;

import java.io.IOException;

import it.fendanex.mycity.stubs.CityApiServer;
import it.fendanex.mycity.stubs.IndeedServer;
import it.fendanex.mycity.util.Env;

import org.robolectric.Robolectric;

/**
 * The app as the tests and the start command run it: against a fresh stand-in of the city API
 * (stubs/), which Env.BASE_URL points at before the app builds its API client, and of the Indeed
 * job search (Env.BASE_URL_INDEED).
 */
public class StandInApplication extends MyCityApplication {

    public static CityApiServer server;
    public static IndeedServer indeed;

    @Override
    public void onCreate() {
        // What the device gives the app: Retrofit posts its callbacks to the main looper only on
        // Android's VM, an installed package is signed, and the manifest's providers are created.
        System.setProperty("java.vm.name", "Dalvik");
        shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
                new Signature[]{new Signature("0123456789abcdef")};
        Robolectric.setupContentProvider(PicassoProvider.class, getPackageName() + ".com.squareup.picasso");
        if (server != null) {
            server.stop();
        }
        server = CityApiServer.start();
        // Both URLs must be set before super.onCreate() below, or the client keeps the URL set
        // before.
        Env.BASE_URL = server.baseUrl();
        if (indeed != null) {
            indeed.stop();
        }
        indeed = IndeedServer.start();
        Env.BASE_URL_INDEED = indeed.baseUrl();
        super.onCreate();
    }

    /**
     * Leaves the app as a login does: city 1201 stored with the user's token and data, or with a
     * guest's token when email is null.
     */
    public void storeCity(String email, String password) throws IOException {
        // The token is stored before the city and user are asked for.
        setToken(email == null
                ? api.clientCredentials(Env.OAUTH_CLIENT_CREDENTIALS, Env.OAUTH_CLIENT_ID, Env.OAUTH_CLIENT_SECRET).execute().body()
                : api.passwordGrant(Env.OAUTH_PASSWORD_GRANT, Env.OAUTH_CLIENT_ID, Env.OAUTH_CLIENT_SECRET, email, password).execute().body());
        setTokenValid(true);
        // A failed answer leaves body() null, so a missing city ends the calling test with a
        // NullPointerException here.
        setCity(api.city(1201).execute().body().getData());
        if (email == null) {
            setUserGuest(true);
        } else {
            setUser(api.user().execute().body().getData());
        }
    }
}
