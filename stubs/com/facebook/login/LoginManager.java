package com.facebook.login;

import android.app.Fragment;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

/**
 * Plain stand-in of the Facebook SDK's LoginManager (the Facebook sign-in service is not rebuilt
 * here). A login succeeds only for the account set with setSignedInAccount; otherwise it is
 * reported as cancelled. The result is posted to the main Looper, as the real SDK delivers it
 * asynchronously.
 */
public class LoginManager {

    private static final LoginManager instance = new LoginManager();
    private static volatile String signedInAccount;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * The account (an email) that the next logins sign in through. Null clears it and the current
     * access token, so later logins are cancelled.
     */
    public static void setSignedInAccount(String email) {
        signedInAccount = email;
        if (email == null) AccessToken.setCurrentAccessToken(null);
    }

    /**
     * The last registration wins, as each new login screen registers its own callback.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // The callback manager is ignored; the SDK delivers results through it, while here they
        // are posted directly.
        this.callback = callback;
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        final String email = signedInAccount;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback == null) return;
            if (email == null) {
                callback.onCancel();
                return;
            }
            AccessToken token = new AccessToken(UUID.randomUUID().toString().replace("-", ""), email);
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token));
        });
    }
}
