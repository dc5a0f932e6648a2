/*
 * Stand-in of the city's web API, for running and testing the app here: the city's backend
 * server can't be had. This file: the data the stand-in serves and what the app has posted.
 */
package it.fendanex.mycity.stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The data file (city-api.json), loaded fresh for each server, plus the state the app changes:
 * users, tokens, devices, installations and notification callbacks. Not thread-safe on its own:
 * the server runs every route while holding this object's lock.
 */
final class CityStore {

    static final String DATA_FILE = "city-api.json";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final long TOKEN_LIFETIME_SECONDS = 3600;

    /** An issued token pair; userId 0 means a client token bound to no user. */
    record Token(String access, String refresh, int userId, long expiresAtMillis) {
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    final JsonObject data;
    final List<JsonObject> users = new ArrayList<>();
    final List<Map<String, String>> devices = new ArrayList<>();
    final List<Map<String, String>> installations = new ArrayList<>();
    final List<Map<String, String>> notificationCallbacks = new ArrayList<>();
    final List<Map<String, String>> surveyAnswers = new ArrayList<>();
    final List<Map<String, String>> formUserData = new ArrayList<>();
    final List<Map<String, String>> agendaBookings = new ArrayList<>();
    /** Photos sent with reports, by "report id/file name". */
    final Map<String, byte[]> reportPhotos = new HashMap<>();
    /** The server's base URL, for the addresses of what it keeps (set when it starts). */
    String baseUrl = "";
    private final Map<String, Token> byAccess = new HashMap<>();
    private final Map<String, Token> byRefresh = new HashMap<>();

    private CityStore(JsonObject data) {
        this.data = data;
        for (JsonElement user : array(data, "users")) {
            users.add(user.getAsJsonObject().deepCopy());
        }
    }

    static CityStore load() {
        try (InputStream in = CityStore.class.getResourceAsStream(DATA_FILE)) {
            if (in == null) {
                throw new IllegalStateException(DATA_FILE + " is not on the classpath next to CityStore");
            }
            return new CityStore(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---- data file

    /** The array under key, or an empty one. */
    static JsonArray array(JsonObject parent, String key) {
        JsonElement element = parent == null ? null : parent.get(key);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
    }

    static int intOf(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element != null && element.isJsonPrimitive() ? element.getAsInt() : 0;
    }

    static String stringOf(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }

    static JsonObject findById(JsonArray items, int id) {
        for (JsonElement item : items) {
            if (item.isJsonObject() && intOf(item.getAsJsonObject(), "id") == id) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject city(int id) {
        return findById(array(data, "scenarios"), id);
    }

    /** The collections of one city (content.<id> in the data file); empty when it has none. */
    JsonObject cityContent(int cityId) {
        JsonObject content = data.has("content") ? data.getAsJsonObject("content") : new JsonObject();
        JsonElement city = content.get(String.valueOf(cityId));
        return city != null && city.isJsonObject() ? city.getAsJsonObject() : new JsonObject();
    }

    /** A copy of one collection of a city with its {"ref": "type/id"} objects replaced by the items. */
    JsonArray collection(int cityId, String name) {
        return expand(cityId, array(cityContent(cityId), name)).getAsJsonArray();
    }

    /** Every item of the city's collections with type and id, nested "contents" included. */
    List<JsonObject> allItems(int cityId) {
        List<JsonObject> items = new ArrayList<>();
        for (Map.Entry<String, JsonElement> entry : cityContent(cityId).entrySet()) {
            collectItems(entry.getValue(), items);
        }
        return items;
    }

    /** Adds the objects with type and id found in element (arrays and nested "contents" too). */
    static void collectItems(JsonElement element, List<JsonObject> into) {
        if (element.isJsonArray()) {
            element.getAsJsonArray().forEach(child -> collectItems(child, into));
        } else if (element.isJsonObject()) {
            JsonObject item = element.getAsJsonObject();
            if (item.has("type") && item.has("id")) {
                into.add(item);
            }
            collectItems(array(item, "contents"), into);
        }
    }

    JsonObject findItem(int cityId, String type, int id) {
        for (JsonObject item : allItems(cityId)) {
            if (type.equals(stringOf(item, "type")) && intOf(item, "id") == id) {
                return item;
            }
        }
        return null;
    }

    /** A deep copy of element in which every {"ref": "type/id"} object becomes a copy of that item. */
    JsonElement expand(int cityId, JsonElement element) {
        if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            element.getAsJsonArray().forEach(child -> copy.add(expand(cityId, child)));
            return copy;
        }
        if (!element.isJsonObject()) {
            return element.deepCopy();
        }
        JsonObject object = element.getAsJsonObject();
        String ref = stringOf(object, "ref");
        if (ref != null && ref.contains("/")) {
            String[] parts = ref.split("/", 2);
            JsonObject item = findItem(cityId, parts[0], Integer.parseInt(parts[1]));
            return item == null ? new JsonObject() : expand(cityId, item);
        }
        JsonObject copy = new JsonObject();
        object.entrySet().forEach(entry -> copy.add(entry.getKey(), expand(cityId, entry.getValue())));
        return copy;
    }

    // ---- users

    JsonObject userByEmail(String email) {
        for (JsonObject user : users) {
            if (email.equalsIgnoreCase(stringOf(user, "email"))) {
                return user;
            }
        }
        return null;
    }

    JsonObject userById(int id) {
        for (JsonObject user : users) {
            if (id != 0 && intOf(user, "id") == id) {
                return user;
            }
        }
        return null;
    }

    /** Stores a new user; password may be null (Facebook users have none). */
    JsonObject addUser(String name, String surname, String email, String password, int verified) {
        int id = 1;
        for (JsonObject user : users) {
            id = Math.max(id, intOf(user, "id") + 1);
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", id);
        user.addProperty("name", name);
        user.addProperty("surname", surname);
        user.addProperty("email", email);
        user.addProperty("password", password);
        user.addProperty("verified", verified);
        users.add(user);
        return user;
    }

    static boolean passwordMatches(JsonObject user, String password) {
        String stored = user == null ? null : stringOf(user, "password");
        return stored != null && stored.equals(password);
    }

    /** The user as the API shows it: everything but the password. */
    static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        return copy;
    }

    static String now() {
        return LocalDateTime.now().format(DATE_TIME);
    }

    // ---- tokens

    Token issueToken(int userId) {
        Token token = new Token(randomToken(), randomToken(), userId,
                System.currentTimeMillis() + TOKEN_LIFETIME_SECONDS * 1000);
        byAccess.put(token.access(), token);
        byRefresh.put(token.refresh(), token);
        return token;
    }

    /** The live token with this access value, or null. */
    Token accessToken(String access) {
        Token token = access == null ? null : byAccess.get(access);
        return token != null && token.expiresAtMillis() > System.currentTimeMillis() ? token : null;
    }

    /**
     * Uses up a refresh token: returns its pair or null when unknown. The pair's access token stays
     * valid until it expires, so calls the app has in flight during a refresh still pass.
     */
    Token redeemRefreshToken(String refresh) {
        return refresh == null ? null : byRefresh.remove(refresh);
    }

    /** The token as the oauth/token endpoint answers it (the app's APIToken). */
    static JsonObject tokenJson(Token token) {
        JsonObject json = new JsonObject();
        json.addProperty("token_type", "Bearer");
        json.addProperty("expires_in", TOKEN_LIFETIME_SECONDS);
        json.addProperty("access_token", token.access());
        json.addProperty("refresh_token", token.refresh());
        return json;
    }

    private static String randomToken() {
        byte[] bytes = new byte[32];
        RANDOM.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    // ---- records of what the app posted

    static Map<String, String> record(String... keysAndValues) {
        Map<String, String> record = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            record.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return record;
    }
}
