package it.fendanex.mycity.controllers.activities;

import android.content.Intent;
import android.os.Bundle;

import it.fendanex.mycity.api.APIResponse;
import it.fendanex.mycity.util.Env;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Opened by a push notification: reports the notification's callback, then starts the app on the
 * notification's deep link.
 */
public class DeeplinkActivity extends MyCityActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String callbackUrl = getIntent().getStringExtra(Env.INTENT_EXTRAS_NOTIFICATION_CALLBACK);
        if (callbackUrl != null && !callbackUrl.isEmpty()) {
            myCityApplication.api.notificationCallback(callbackUrl).enqueue(new Callback<APIResponse<Void>>() {
                @Override
                public void onResponse(Call<APIResponse<Void>> call, Response<APIResponse<Void>> response) {
                }

                @Override
                public void onFailure(Call<APIResponse<Void>> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        }

        Intent intent = new Intent(this, SplashActivity.class);
        if (getIntent().getData() != null) {
            intent.putExtra(Env.INTENT_EXTRAS_DEEPLINK, getIntent().getData().toString());
        }
        startActivity(intent);
        finish();
    }
}
