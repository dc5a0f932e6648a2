/*
 * OkHttp interceptor that rewrites each outgoing request to ask for JSON and carry the app's
 * current token as the Authorization header, keeping the original method and body, then passes it
 * down the chain.
 */
package it.fendanex.mycity.api;

import it.fendanex.mycity.MyCityApplication;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class APIRequestInterceptor implements Interceptor {

    private MyCityApplication myCityApplication;

    public APIRequestInterceptor(MyCityApplication application) {
        myCityApplication = application;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();

        // The token is read from the application on every request, so a token stored by
        // APITokenCallback applies to the next request without rebuilding the client.
        APIToken token = myCityApplication.getToken();

        Request.Builder builder = originalRequest.newBuilder()
            .header("Accept", "application/json")
            .header("Authorization", token == null ? "" : token.toString())
            .method(originalRequest.method(), originalRequest.body());

        return chain.proceed(builder.build());
    }
}
