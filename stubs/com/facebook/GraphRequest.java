package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain stand-in of the Facebook SDK's GraphRequest (the Facebook sign-in service is not rebuilt
 * here). Only the "me" request exists: it answers on the main Looper with the "id", "name" and
 * "email" of the account the token was issued for, or with a null object when there is no token.
 */
public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /**
     * Kept as given; the answer always holds every field the stand-in knows.
     */
    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(me(), new GraphResponse()));
    }

    private JSONObject me() {
        if (accessToken == null || accessToken.email == null) return null;
        try {
            JSONObject object = new JSONObject();
            // A hex hash of the email, not a Facebook user id as the SDK gives.
            object.put("id", Integer.toHexString(accessToken.email.hashCode()));
            object.put("name", accessToken.email.split("@")[0]);
            object.put("email", accessToken.email);
            return object;
        } catch (JSONException e) {
            return null;
        }
    }
}
