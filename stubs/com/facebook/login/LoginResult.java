package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Collections;
import java.util.Set;

/**
 * Plain stand-in of the Facebook SDK's LoginResult (the Facebook sign-in service is not rebuilt
 * here). The stand-in grants every permission asked for, so none is ever denied.
 */
public class LoginResult {

    final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public Set<String> getRecentlyDeniedPermissions() {
        return Collections.emptySet();
    }
}
