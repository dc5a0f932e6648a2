/*
 * Stand-in of the city's web API, for running and testing the app here: the city's backend
 * server can't be had. This file: OAuth tokens, users, policy acceptance and a plain SPID page.
 */
package it.fendanex.mycity.stubs;

import static it.fendanex.mycity.stubs.CityApiServer.Access.CLIENT;
import static it.fendanex.mycity.stubs.CityApiServer.Access.PUBLIC;
import static it.fendanex.mycity.stubs.CityApiServer.Access.USER;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * oauth/token (client_credentials, password, refresh_token), registration, Facebook sign-in,
 * the user, policy acceptance, and the stand-in SPID sign-in page: GET/POST spid/login, which on
 * success redirects to spid/done?access_token=...&refresh_token=...&token_type=Bearer&expires_in=...
 */
final class AuthArea implements CityApiArea {

    @Override
    public void register(CityApiServer server) {
        server.route("POST", "oauth/token", PUBLIC, AuthArea::token);
        server.route("POST", "api/v1/users", CLIENT, AuthArea::registerUser);
        server.route("POST", "api/v1/login/facebook", CLIENT, AuthArea::facebookLogin);
        server.route("GET", "api/v1/user", USER, call -> ApiReply.data(CityStore.publicUser(call.user())));
        server.route("PUT", "api/v1/user/accept_policies", USER, AuthArea::acceptPolicy);
        server.route("GET", "spid/login", PUBLIC, call -> ApiReply.html(200, spidForm("", "")));
        server.route("POST", "spid/login", PUBLIC, call -> spidLogin(call, server.baseUrl()));
        server.route("GET", "spid/done", PUBLIC, AuthArea::spidDone);
    }

    private static ApiReply token(ApiCall call) {
        String clientId = System.getenv().getOrDefault("MYCITY_OAUTH_CLIENT_ID", "");
        String clientSecret = System.getenv().getOrDefault("MYCITY_OAUTH_CLIENT_SECRET", "");
        if (!call.form("client_id").equals(clientId) || !call.form("client_secret").equals(clientSecret)) {
            return oauthError(401, "invalid_client", "Client authentication failed");
        }
        switch (call.form("grant_type")) {
            case "client_credentials":
                return tokenReply(call.store.issueToken(0));
            case "password": {
                JsonObject user = call.store.userByEmail(call.form("username"));
                if (!CityStore.passwordMatches(user, call.form("password"))) {
                    return oauthError(401, "invalid_grant", "The user credentials were incorrect.");
                }
                return tokenReply(call.store.issueToken(CityStore.intOf(user, "id")));
            }
            case "refresh_token": {
                CityStore.Token old = call.store.redeemRefreshToken(call.form("refresh_token"));
                if (old == null) {
                    return oauthError(401, "invalid_request", "The refresh token is invalid.");
                }
                return tokenReply(call.store.issueToken(old.userId()));
            }
            default:
                return oauthError(400, "unsupported_grant_type", "The authorization grant type is not supported.");
        }
    }

    private static ApiReply tokenReply(CityStore.Token token) {
        return ApiReply.json(200, CityStore.tokenJson(token));
    }

    private static ApiReply oauthError(int status, String error, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error", error);
        body.addProperty("error_description", message);
        body.addProperty("message", message);
        return ApiReply.json(status, body);
    }

    /** Registration: a new, not yet verified user (activation by e-mail is not rebuilt). */
    private static ApiReply registerUser(ApiCall call) {
        Map<String, String> errors = new LinkedHashMap<>();
        for (String field : new String[] { "name", "surname", "email", "password" }) {
            if (call.form(field).isBlank()) {
                errors.put(field, "Il campo " + field + " è obbligatorio.");
            }
        }
        String email = call.form("email").trim();
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            errors.put("email", "Il campo email deve essere un indirizzo email valido.");
        } else if (!email.isEmpty() && call.store.userByEmail(email) != null) {
            errors.put("email", "L'indirizzo email è già stato utilizzato.");
        }
        if (!errors.isEmpty()) {
            throw validationFailure(errors);
        }
        JsonObject user = call.store.addUser(call.form("name"), call.form("surname"), email, call.form("password"), 0);
        return ApiReply.data(CityStore.publicUser(user));
    }

    /** 422 with {"message": ..., "errors": {"field": ["..."]}}, as the app's ErrorObject reads it. */
    private static ApiReply.Failure validationFailure(Map<String, String> errors) {
        JsonObject fields = new JsonObject();
        errors.forEach((field, message) -> {
            JsonArray messages = new JsonArray();
            messages.add(message);
            fields.add(field, messages);
        });
        JsonObject body = new JsonObject();
        body.addProperty("message", "The given data was invalid.");
        body.add("errors", fields);
        return new ApiReply.Failure(ApiReply.json(422, body));
    }

    /**
     * Facebook sign-in: the Facebook SDK is a stand-in too, so the access token is taken as given.
     * Issues a token for the user with that e-mail, creating a verified user when none exists.
     */
    private static ApiReply facebookLogin(ApiCall call) {
        if (call.form("access_token").isBlank()) {
            throw ApiReply.fail(401, "Invalid Facebook access token.");
        }
        String email = call.form("email").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw validationFailure(Map.of("email", "Il campo email deve essere un indirizzo email valido."));
        }
        JsonObject user = call.store.userByEmail(email);
        if (user == null) {
            user = call.store.addUser(email.substring(0, email.indexOf('@')), "", email, null, 1);
        }
        return tokenReply(call.store.issueToken(CityStore.intOf(user, "id")));
    }

    /** Stores the acceptance date ("yyyy-MM-dd HH:mm:ss") of the scenario's user policy on the user. */
    private static ApiReply acceptPolicy(ApiCall call) {
        JsonObject user = call.user();
        int scenario;
        try {
            scenario = Integer.parseInt(call.form("scenario_id"));
        } catch (NumberFormatException e) {
            scenario = 0;
        }
        if (call.store.city(scenario) == null) {
            throw validationFailure(Map.of("scenario_id", "Il campo scenario_id non è valido."));
        }
        String accepted = call.form("user_policy_accepted");
        if (accepted.equals("true") || accepted.equals("1")) {
            user.addProperty("user_policy_last_acceptance", CityStore.now());
        } else {
            user.remove("user_policy_last_acceptance");
        }
        return ApiReply.data(CityStore.publicUser(user));
    }

    // ---- SPID stand-in: SPID is a sign-in service that is not rebuilt

    private static ApiReply spidLogin(ApiCall call, String baseUrl) {
        String email = call.form("email").trim();
        JsonObject user = call.store.userByEmail(email);
        if (!CityStore.passwordMatches(user, call.form("password"))) {
            return ApiReply.html(200, spidForm(email, "Credenziali non valide."));
        }
        if (CityStore.intOf(user, "verified") != 1) {
            return ApiReply.html(200, spidForm(email, "Account non ancora attivato."));
        }
        CityStore.Token token = call.store.issueToken(CityStore.intOf(user, "id"));
        return ApiReply.redirect(baseUrl + "spid/done?access_token=" + encode(token.access())
                + "&refresh_token=" + encode(token.refresh())
                + "&token_type=Bearer&expires_in=" + CityStore.TOKEN_LIFETIME_SECONDS);
    }

    private static ApiReply spidDone(ApiCall call) {
        if (call.store.accessToken(call.query("access_token")) == null) {
            return ApiReply.html(400, page("Accesso non riuscito", "<p>Token non valido.</p>"));
        }
        return ApiReply.html(200, page("Accesso effettuato",
                "<p id=\"done\">Accesso con SPID effettuato. Puoi tornare all'App.</p>"));
    }

    private static String spidForm(String email, String error) {
        return page("Entra con SPID",
                (error.isEmpty() ? "" : "<p id=\"error\" style=\"color:#b00\">" + escape(error) + "</p>")
                + "<form method=\"post\" action=\"login\">"
                + "<p><label>Email<br><input id=\"email\" type=\"email\" name=\"email\" value=\"" + escape(email) + "\"></label></p>"
                + "<p><label>Password<br><input id=\"password\" type=\"password\" name=\"password\"></label></p>"
                + "<p><button id=\"submit\" type=\"submit\">Entra</button></p>"
                + "</form>");
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "<title>" + title + "</title></head><body style=\"font-family:sans-serif\">"
                + "<h1>" + title + "</h1><p><small>Stand-in of the SPID sign-in service.</small></p>"
                + body + "</body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String encode(String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }
}
