/*
 * Stand-in of the city's web API, for running and testing the app here: the city's backend
 * server can't be had. This is a small working replacement on 127.0.0.1 (JDK HTTP server and
 * Gson only) serving the data of city-api.json and keeping in memory what the app posts.
 */
package it.fendanex.mycity.stubs;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The stand-in server. {@link #start()} binds a free port on 127.0.0.1 with a fresh copy of the
 * data file; {@link #baseUrl()} is the Retrofit base URL; {@link #stop()} ends it.
 *
 * <p>Routes are grouped in areas ({@link CityApiArea}); each area registers its routes with
 * {@link #route}. Path patterns are relative to the base URL, with {name} for a path parameter;
 * when two patterns match, the one with more literal segments wins.
 */
public class CityApiServer {

    /** The areas served. A new area of endpoints is a new CityApiArea class added here. */
    private static final List<CityApiArea> AREAS = List.of(new AuthArea(), new ScenarioArea(), new HomeArea(), new SurveysArea(), new FormsArea(), new ContentArea(), new AgendaArea(), new MyCardArea(), new JobsArea(), new ProCivArea(), new RecyclingArea(), new ReportsArea(), new CategoriesArea());

    /** Who may call a route: anyone, any token of this server, or a token bound to a user. */
    enum Access { PUBLIC, CLIENT, USER }

    interface Handler {
        ApiReply handle(ApiCall call);
    }

    private record Route(String method, String[] segments, Access access, Handler handler) {

        int literals() {
            int count = 0;
            for (String segment : segments) {
                count += segment.startsWith("{") ? 0 : 1;
            }
            return count;
        }

        /** The path parameters when method and path match, otherwise null. */
        Map<String, String> match(String requestMethod, String[] path) {
            if (!method.equals(requestMethod) || path.length != segments.length) {
                return null;
            }
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < segments.length; i++) {
                if (segments[i].startsWith("{") && segments[i].endsWith("}")) {
                    params.put(segments[i].substring(1, segments[i].length() - 1), path[i]);
                } else if (!segments[i].equals(path[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final CityStore store = CityStore.load();
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final HttpServer http;

    private CityApiServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        for (CityApiArea area : AREAS) {
            area.register(this);
        }
    }

    /** Starts a server on a free port of 127.0.0.1 with a fresh copy of the data file. */
    public static CityApiServer start() {
        try {
            CityApiServer server = new CityApiServer();
            server.http.start();
            server.store.baseUrl = server.baseUrl();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** For example "http://127.0.0.1:41234/", with the trailing slash Retrofit needs. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Registers a route; pattern is relative to the base URL, e.g. "api/v1/scenarios/{scenario}/menus". */
    void route(String method, String pattern, Access access, Handler handler) {
        routes.add(new Route(method, segments(pattern), access, handler));
    }

    // ---- what the app posted, for tests (copies)

    /** Devices registered with api/v1/devices: push_key, type, app_type, scenario_id, user_id. */
    public List<Map<String, String>> devices() {
        return copy(store.devices);
    }

    /** Installations registered with api/v1/scenarios/{scenario}/starts/{version}: scenario_id, version. */
    public List<Map<String, String>> installations() {
        return copy(store.installations);
    }

    /** Calls of notification callback URLs: id, user_id. */
    public List<Map<String, String>> notificationCallbacks() {
        return copy(store.notificationCallbacks);
    }

    /** Survey answers sent with api/v1/scenarios/{scenario}/surveys/{survey}/answers: survey_id, user_id, question_id, answer_id. */
    public List<Map<String, String>> surveyAnswers() {
        return copy(store.surveyAnswers);
    }

    /**
     * Filled forms posted to api/v1/scenarios/{scenario}/forms/{form}/formuserdata: form_id, user
     * (e-mail, "" when the form needs no login), form_user_data (the "data" JSON array),
     * email_confirmation and attachments ("name (n bytes)", comma-separated).
     */
    public List<Map<String, String>> formUserData() {
        return copy(store.formUserData);
    }

    /**
     * Bookings posted to api/v1/scenarios/{scenario}/agendas/book: the fields sent (agenda_id,
     * service_id, scenario_id, name, phone, email, date as dd-MM-yyyy, time, places, message),
     * user (e-mail, "" for a guest) and attachments ("name (n bytes)", comma-separated).
     */
    public List<Map<String, String>> agendaBookings() {
        return copy(store.agendaBookings);
    }

    /** The callback URL a push for notification id would carry (notification_callback_url). */
    public String notificationCallbackUrl(int id) {
        return baseUrl() + "notifications/callback/" + id;
    }

    /**
     * The stored user with this e-mail as field name to text (password left out), or null; shows
     * registrations and policy acceptances (user_policy_last_acceptance).
     */
    public Map<String, String> user(String email) {
        synchronized (store) {
            JsonObject user = store.userByEmail(email);
            if (user == null) {
                return null;
            }
            Map<String, String> fields = new LinkedHashMap<>();
            CityStore.publicUser(user).entrySet().stream()
                    .filter(entry -> entry.getValue().isJsonPrimitive())
                    .forEach(entry -> fields.put(entry.getKey(), entry.getValue().getAsString()));
            return fields;
        }
    }

    private List<Map<String, String>> copy(List<Map<String, String>> records) {
        synchronized (store) {
            List<Map<String, String>> copy = new ArrayList<>();
            records.forEach(record -> copy.add(Collections.unmodifiableMap(new LinkedHashMap<>(record))));
            return copy;
        }
    }

    // ---- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        ApiReply reply;
        try {
            reply = dispatch(exchange);
        } catch (ApiReply.Failure failure) {
            reply = failure.reply;
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = ApiReply.error(500, "Server Error");
        }
        try (exchange) {
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
            if (reply.location != null) {
                exchange.getResponseHeaders().set("Location", reply.location);
            }
            boolean noBody = reply.body.length == 0 || exchange.getRequestMethod().equals("HEAD");
            exchange.sendResponseHeaders(reply.status, noBody ? -1 : reply.body.length);
            if (!noBody) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        }
    }

    private ApiReply dispatch(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String[] path = segments(exchange.getRequestURI().getPath());
        Route best = null;
        Map<String, String> params = null;
        for (Route route : routes) {
            Map<String, String> match = route.match(method, path);
            if (match != null && (best == null || route.literals() > best.literals())) {
                best = route;
                params = match;
            }
        }
        if (best == null) {
            throw ApiReply.fail(404, "Not Found");
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String bearer = authorization != null && authorization.regionMatches(true, 0, "Bearer ", 0, 7)
                ? authorization.substring(7).trim() : null;
        synchronized (store) {
            CityStore.Token token = store.accessToken(bearer);
            if (best.access() != Access.PUBLIC && token == null) {
                throw ApiReply.fail(401, "Unauthenticated.");
            }
            ApiCall call = new ApiCall(store, method, params, exchange.getRequestURI().getRawQuery(),
                    exchange.getRequestHeaders().getFirst("Content-Type"), body, token);
            if (best.access() == Access.USER) {
                call.user();
            }
            return best.handler().handle(call);
        }
    }

    private static String[] segments(String path) {
        return Arrays.stream(path.split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
    }

    /** Starts a server and prints its base URL, for trying it by hand; stops on Ctrl-C. */
    public static void main(String[] args) {
        CityApiServer server = start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println(server.baseUrl());
    }
}
