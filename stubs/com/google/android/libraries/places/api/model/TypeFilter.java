/*
 * Stand-in of the Places SDK's TypeFilter, which can't be had here: the kind of place a search
 * looks for.
 */
package com.google.android.libraries.places.api.model;

public enum TypeFilter {
    ADDRESS,
    ESTABLISHMENT
}
