/*
 * Shared checks for Retrofit responses. checkAPIResponseNoDialog decides whether a data response
 * can be used, and on 401 it triggers a token refresh and one replay of the call.
 * checkPasswordGrantResponse validates token replies for APITokenCallback, and getErrorMessage
 * turns an error body into text.
 */
package it.fendanex.mycity.api;

import com.google.gson.Gson;

import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.controllers.activities.WelcomeActivity;
import it.fendanex.mycity.model.ErrorObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class APIUtils {

    /**
     * Returns true only for a response without an error body. On 401 it returns false at once and
     * refreshes the token in the background; when that finishes, the original call is cancelled
     * and, if the token is valid, a clone is enqueued with the same callback, so that callback
     * runs again with the retried reply. 500, 501 and 502 cancel the call and return false with no
     * retry. Any other code depends on the error body: 404 gives false and 200 gives true.
     */
    public static boolean checkAPIResponseNoDialog(MyCityActivity myCityActivity, Call call, Callback callback, Response response) {
        if (response.code() == 401) {
            APITokenManager.refreshToken(
                    myCityActivity,
                    new APITokenCallback(myCityActivity, myCityActivity.myCityApplication, new APITokenCallbackListener() {
                        @Override
                        public void onTokenValidationComplete(boolean isValid) {
                            if (!call.isCanceled()) {
                                call.cancel();
                            }

                            if (isValid) {
                                // clone is needed because a Retrofit Call can be executed only
                                // once; the copy repeats the same request.
                                call.clone().enqueue(callback);
                            }
                        }
                    })
            );
            return false;
        } else if (response.code() == 500 || response.code() == 501 || response.code() == 502) {
            if (!call.isCanceled()) {
                call.cancel();
            }
            return false;
        } else {
            return response.errorBody() == null;
        }
    }

    /**
     * Token replies fail on 401 or when there is any error body, and otherwise pass only when
     * body() is non-null.
     */
    public static boolean checkPasswordGrantResponse(Response response) {
        if (response.code() == 401) {
            return false;
        } else {
            if (response.errorBody() != null) {
                return false;
            } else {
                return response.body() != null;
            }
        }
    }

    public static String getErrorMessage(WelcomeActivity welcomeActivity, Response response) {
        try {
            Gson gson = new Gson();
            // errorBody().string() reads and consumes the body, so it can be read only once. A
            // null error body or unparsable JSON throws and falls through to the generic "Errore"
            // text.
            ErrorObject errorObject = gson.fromJson(response.errorBody().string(), ErrorObject.class);
            return errorObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "Errore";
        }
    }
}
