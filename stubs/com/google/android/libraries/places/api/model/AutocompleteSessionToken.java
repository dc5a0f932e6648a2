/*
 * Stand-in of the Places SDK's AutocompleteSessionToken, which can't be had here: the token that
 * groups the queries of one search for billing (the stand-in bills nothing).
 */
package com.google.android.libraries.places.api.model;

public final class AutocompleteSessionToken {

    private AutocompleteSessionToken() {
    }

    public static AutocompleteSessionToken newInstance() {
        return new AutocompleteSessionToken();
    }
}
