/*
 * Stand-in of the city's web API, for running and testing the app here: the city's backend
 * server can't be had. This file: the request as a route sees it.
 */
package it.fendanex.mycity.stubs;

import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request: path parameters, query, form fields (for url-encoded bodies), the raw body and the
 * bearer token it carried (null when none or unknown; routes that need one never see null).
 */
final class ApiCall {

    final CityStore store;
    final String method;
    final Map<String, String> pathParams;
    final Map<String, String> query;
    final Map<String, String> form;
    final byte[] body;
    final CityStore.Token token;

    ApiCall(CityStore store, String method, Map<String, String> pathParams, String rawQuery, String contentType,
            byte[] body, CityStore.Token token) {
        this.store = store;
        this.method = method;
        this.pathParams = pathParams;
        this.query = parseForm(rawQuery);
        boolean urlEncoded = contentType != null && contentType.startsWith("application/x-www-form-urlencoded");
        this.form = urlEncoded ? parseForm(new String(body, StandardCharsets.UTF_8)) : Map.of();
        this.body = body;
        this.token = token;
    }

    String path(String name) {
        return pathParams.get(name);
    }

    int pathInt(String name) {
        try {
            return Integer.parseInt(pathParams.get(name));
        } catch (NumberFormatException e) {
            throw ApiReply.fail(404, "Not found");
        }
    }

    String query(String name) {
        return query.get(name);
    }

    /** A form field, "" when absent. */
    String form(String name) {
        return form.getOrDefault(name, "");
    }

    /**
     * The user the token is bound to; 401 without a valid token, 403 when the token has no user
     * (a guest's: authenticated, but not allowed).
     */
    JsonObject user() {
        if (token == null) {
            throw ApiReply.fail(401, "Unauthenticated.");
        }
        JsonObject user = store.userById(token.userId());
        if (user == null) {
            throw ApiReply.fail(403, "This action is unauthorized.");
        }
        return user;
    }

    /** The scenario (city) named by the {scenario} path parameter; 404 when unknown. */
    JsonObject city() {
        JsonObject city = store.city(pathInt("scenario"));
        if (city == null) {
            throw ApiReply.fail(404, "Scenario not found");
        }
        return city;
    }

    static Map<String, String> parseForm(String text) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return fields;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }
}
