package com.facebook;

/**
 * Plain stand-in of the Facebook SDK's AccessToken (the Facebook sign-in service is not rebuilt
 * here). It also remembers the account it was issued for, which GraphRequest answers with.
 */
public class AccessToken {

    private static volatile AccessToken current;

    private final String token;
    final String email;

    public AccessToken(String token, String email) {
        this.token = token;
        this.email = email;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * Set by LoginManager after a sign-in; null signs out.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getToken() {
        return token;
    }
}
