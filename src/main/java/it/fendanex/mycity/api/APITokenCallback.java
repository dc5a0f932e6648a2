/*
 * Retrofit callback for token requests that stores an accepted token in the application and
 * reports the outcome to a listener. A response that passes APIUtils.checkPasswordGrantResponse is
 * saved and marked valid before the listener is told true. A rejected response only reports false,
 * while a network failure also marks the token invalid. onValidation reports true without any
 * request.
 */
package it.fendanex.mycity.api;

import androidx.appcompat.app.AppCompatActivity;

import it.fendanex.mycity.MyCityApplication;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class APITokenCallback implements Callback<APIToken> {

    private APITokenCallbackListener listener;
    private AppCompatActivity appCompatActivity;
    private MyCityApplication myCityApplication;

    public APITokenCallback(AppCompatActivity appCompatActivity, MyCityApplication myCityApplication, APITokenCallbackListener listener) {
        this.appCompatActivity = appCompatActivity;
        this.myCityApplication = myCityApplication;
        this.listener = listener;
    }

    @Override
    public void onResponse(Call<APIToken> call, Response<APIToken> response) {
        if (APIUtils.checkPasswordGrantResponse(response)) {
            APIToken token = response.body();
            // The token is stored before the listener is notified, so code the listener runs, such
            // as the retried call in APIUtils, already sees the new token.
            myCityApplication.setToken(token);
            myCityApplication.setTokenValid(true);
            listener.onTokenValidationComplete(true);
        } else {
            listener.onTokenValidationComplete(false);
        }
    }

    @Override
    public void onFailure(Call<APIToken> call, Throwable t) {
        t.printStackTrace();
        myCityApplication.setTokenValid(false);
        listener.onTokenValidationComplete(false);
    }

    public void onValidation() {
        listener.onTokenValidationComplete(true);
    }
}
