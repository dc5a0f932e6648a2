package it.fendanex.mycity.controllers.activities;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import it.fendanex.mycity.R;
import it.fendanex.mycity.api.APIResponse;
import it.fendanex.mycity.api.APIToken;
import it.fendanex.mycity.api.APIUtils;
import it.fendanex.mycity.model.User;
import it.fendanex.mycity.util.Env;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * SPID login: shows the city API's SPID login page and, once the user has signed in, stores the
 * token and the user as the MyCity login does, then finishes.
 */
public class LoginSpidActivity extends MyCityActivity {

    public static final String PATH_LOGIN = "spid/login";
    public static final String PATH_DONE = "spid/done";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_spid);

        WebView webView = findViewById(R.id.activity_login_spid_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return onSignedIn(Uri.parse(url));
            }
        });
        findViewById(R.id.activity_login_spid_back).setOnClickListener(v -> finish());
        webView.loadUrl(Env.BASE_URL + PATH_LOGIN);
    }

    /**
     * The page redirects to PATH_DONE with the token in the query once the user has signed in.
     */
    private boolean onSignedIn(Uri uri) {
        if (!uri.getPath().endsWith(PATH_DONE)) {
            return false;
        }
        APIToken token = new APIToken();
        token.access_token = uri.getQueryParameter("access_token");
        token.refresh_token = uri.getQueryParameter("refresh_token");
        token.token_type = uri.getQueryParameter("token_type");
        token.expires_in = Long.parseLong(uri.getQueryParameter("expires_in"));
        token.last_refresh = System.currentTimeMillis();
        myCityApplication.setToken(token);
        myCityApplication.setTokenValid(true);

        myCityApplication.api.user().enqueue(new Callback<APIResponse<User>>() {
            @Override
            public void onResponse(Call<APIResponse<User>> call, Response<APIResponse<User>> response) {
                if (APIUtils.checkAPIResponseNoDialog(LoginSpidActivity.this, call, this, response)) {
                    myCityApplication.setUserGuest(false);
                    myCityApplication.setUser(response.body().getData());
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(Call<APIResponse<User>> call, Throwable t) {
                t.printStackTrace();
                finish();
            }
        });
        return true;
    }
}
