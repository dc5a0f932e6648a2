/*
 * Starts asynchronous OAuth token requests and hands the outcome to an APITokenCallback. Each call
 * builds its own Retrofit instance on Env.BASE_URL with a Gson converter and no custom OkHttp
 * client, so APIRequestInterceptor adds no Authorization header to these requests. The first
 * overload picks the grant from the stored token; the second always refreshes with the refresh
 * token it is given.
 */
package it.fendanex.mycity.api;

import androidx.appcompat.app.AppCompatActivity;

import it.fendanex.mycity.MyCityApplication;
import it.fendanex.mycity.util.Env;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class APITokenManager {

    public static void refreshToken(AppCompatActivity appCompatActivity, APITokenCallback apiTokenCallback) {
        API api = new Retrofit.Builder()
            .baseUrl(Env.BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(API.class);

        // If I can refresh I don't have to try Client Credentials
        MyCityApplication myCityApplication = ((MyCityApplication) appCompatActivity.getApplication());

        APIToken temporaryToken = myCityApplication.getToken();

        Call<APIToken> call;
        // A non-null, non-empty refresh token selects the refresh grant; a missing token, a null
        // refresh token or an empty string falls back to client credentials.
        if (temporaryToken != null && temporaryToken.refresh_token != null && !temporaryToken.refresh_token.isEmpty()) {
            call = api.refreshToken(
                    Env.OAUTH_REFRESH_TOKEN,
                    temporaryToken.refresh_token,
                    Env.OAUTH_CLIENT_ID,
                    Env.OAUTH_CLIENT_SECRET
            );
        } else {
            call = api.clientCredentials(
                    Env.OAUTH_CLIENT_CREDENTIALS,
                    Env.OAUTH_CLIENT_ID,
                    Env.OAUTH_CLIENT_SECRET
            );
        }

        // enqueue returns at once; the callback runs later with the token reply or the failure,
        // which Retrofit delivers on the main thread on Android.
        call.enqueue(apiTokenCallback);
    }

    public static void refreshToken(APITokenCallback apiTokenCallback, String refreshToken) {
        API api = new Retrofit.Builder()
            .baseUrl(Env.BASE_URL)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(API.class);

        Call<APIToken> call = api.refreshToken(
                Env.OAUTH_REFRESH_TOKEN,
                refreshToken,
                Env.OAUTH_CLIENT_ID,
                Env.OAUTH_CLIENT_SECRET
        );
        // refreshToken is not checked here: a null value leaves the form field out, an empty one
        // is sent as given, and the server's answer reaches the callback.
        call.enqueue(apiTokenCallback);
    }
}
