package com.facebook;

/**
 * Plain stand-in of the Facebook SDK's GraphResponse (the Facebook sign-in service is not rebuilt
 * here). The app only receives it; the data comes as the callback's JSONObject.
 */
public class GraphResponse {

    GraphResponse() {
    }
}
