/*
 * Stand-in of the city's web API, for running and testing the app here: the city's backend
 * server can't be had. This file: the answers a route gives.
 */
package it.fendanex.mycity.stubs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * An HTTP answer: status, content type, body and, for redirects, the location. A route either
 * returns one or throws {@link Failure} from anywhere in its code.
 */
final class ApiReply {

    final int status;
    final String contentType;
    final byte[] body;
    final String location;

    private ApiReply(int status, String contentType, String body, String location) {
        this.status = status;
        this.contentType = contentType;
        this.body = body.getBytes(StandardCharsets.UTF_8);
        this.location = location;
    }

    private ApiReply(String contentType, byte[] body) {
        this.status = 200;
        this.contentType = contentType;
        this.body = body;
        this.location = null;
    }

    /** A file's content. */
    static ApiReply file(String contentType, byte[] body) {
        return new ApiReply(contentType, body);
    }

    static ApiReply json(int status, JsonElement body) {
        return new ApiReply(status, "application/json; charset=utf-8", CityStore.GSON.toJson(body), null);
    }

    /** The usual envelope of the city API: {"data": ...}. */
    static ApiReply data(JsonElement data) {
        JsonObject envelope = new JsonObject();
        envelope.add("data", data);
        return json(200, envelope);
    }

    static ApiReply message(String message) {
        return error(200, message);
    }

    /** {"message": "..."}, the shape of the server's plain errors. */
    static ApiReply error(int status, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("message", message);
        return json(status, body);
    }

    static ApiReply html(int status, String html) {
        return new ApiReply(status, "text/html; charset=utf-8", html, null);
    }

    static ApiReply redirect(String location) {
        return new ApiReply(302, "text/plain; charset=utf-8", "", location);
    }

    static Failure fail(int status, String message) {
        return new Failure(error(status, message));
    }

    /** Thrown by a route to answer at once with an error reply. */
    static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;

        final ApiReply reply;

        Failure(ApiReply reply) {
            super(null, null, false, false);
            this.reply = reply;
        }
    }
}
