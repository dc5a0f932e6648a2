/*
 * Stand-in of the Indeed job search API (ads/apisearch of api.indeed.com), for running and testing
 * the app here: Indeed's server can't be had. A small working replacement on 127.0.0.1 (JDK HTTP
 * server and Gson only) that searches the job ads of indeed-jobs.json by query, place and country.
 */
package it.fendanex.mycity.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Locale;
import java.util.Map;

/**
 * The stand-in server: {@link #start()} binds a free port of 127.0.0.1, {@link #baseUrl()} is the
 * Retrofit base URL, {@link #stop()} ends it. ads/apisearch answers JSON only (format=json): the
 * ads of country "co" (default "us") whose title, snippet or company hold every word of "q" and
 * whose place holds "l", from "start" on, at most "limit" (default 10), each with its
 * formattedRelativeTime worked out from its date.
 */
public final class IndeedServer {

    static final String DATA_FILE = "indeed-jobs.json";

    private final JsonArray jobs;
    private final HttpServer http;

    private IndeedServer() throws IOException {
        try (InputStream in = IndeedServer.class.getResourceAsStream(DATA_FILE)) {
            jobs = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("results");
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/ads/apisearch", this::search);
    }

    public static IndeedServer start() {
        try {
            IndeedServer server = new IndeedServer();
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** For example "http://127.0.0.1:41235/", with the trailing slash Retrofit needs. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    private void search(HttpExchange exchange) throws IOException {
        // Only format, q, l, co, start and limit are read here. The publisher key and other
        // parameters are ignored, whereas Indeed requires a publisher key.
        Map<String, String> query = ApiCall.parseForm(exchange.getRequestURI().getRawQuery());
        JsonObject reply = new JsonObject();
        int status = 200;
        // A missing or other format gets status 400 in this stub, unlike Indeed, which answers
        // such a request in XML.
        if (!"json".equals(query.get("format"))) {
            status = 400;
            reply.addProperty("error", "Only format=json is served here");
        } else {
            String q = query.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim();
            String place = query.getOrDefault("l", "").toLowerCase(Locale.ROOT).trim();
            String country = query.getOrDefault("co", "us");
            int start = Integer.parseInt(query.getOrDefault("start", "0"));
            int limit = Integer.parseInt(query.getOrDefault("limit", "10"));
            JsonArray found = new JsonArray();
            for (JsonElement element : jobs) {
                JsonObject job = element.getAsJsonObject();
                String text = (CityStore.stringOf(job, "jobtitle") + " " + CityStore.stringOf(job, "snippet") + " "
                        + CityStore.stringOf(job, "company")).toLowerCase(Locale.ROOT);
                boolean matches = country.equalsIgnoreCase(CityStore.stringOf(job, "country"))
                        && CityStore.stringOf(job, "formattedLocationFull").toLowerCase(Locale.ROOT).contains(place);
                for (String word : q.isEmpty() ? new String[0] : q.split("\\s+")) {
                    matches &= text.contains(word);
                }
                if (matches) {
                    found.add(job);
                }
            }
            JsonArray results = new JsonArray();
            for (int i = start; i < Math.min(found.size(), start + limit); i++) {
                JsonObject job = found.get(i).getAsJsonObject().deepCopy();
                long days = ChronoUnit.DAYS.between(LocalDate.parse(CityStore.stringOf(job, "date")), LocalDate.now());
                job.addProperty("formattedRelativeTime", days == 0 ? "Oggi" : days == 1 ? "1 giorno fa" : days < 30 ? days + " giorni fa" : "30+ giorni fa");
                results.add(job);
            }
            reply.addProperty("version", 2);
            reply.addProperty("query", q);
            reply.addProperty("location", place);
            reply.addProperty("totalResults", found.size());
            reply.addProperty("start", start + 1);
            reply.addProperty("end", start + results.size());
            reply.add("results", results);
        }
        byte[] body = CityStore.GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        try (exchange) {
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
