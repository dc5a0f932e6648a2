/*
 * Stand-in of the city's web API, for running and testing the app here: the city's backend
 * server can't be had. This file: the contents of one scenario (city) and their likes and shares.
 */
package it.fendanex.mycity.stubs;

import static it.fendanex.mycity.stubs.CityApiServer.Access.CLIENT;
import static it.fendanex.mycity.stubs.CityApiServer.Access.USER;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * News, events, albums with their gallery, agendas with their services, one content of any type
 * with the relations asked for in "include", and like, unlike and share callbacks. Who liked an
 * item is kept in its "liked_by" (user ids); each user sees "liked" for himself.
 */
final class ContentArea implements CityApiArea {

    /** Include names and the item keys they bring; any other key of an item is always sent. */
    private static final Map<String, String> RELATIONS = Map.ofEntries(
            Map.entry("gallery", "gallery"), Map.entry("pois", "pois"), Map.entry("attachments", "attachments"),
            Map.entry("related", "related"), Map.entry("tables", "table"), Map.entry("administrations", "administrations"),
            Map.entry("offices", "offices"), Map.entry("employees", "employees"), Map.entry("job_ads", "job_ads"),
            Map.entry("category", "category"), Map.entry("news", "news"), Map.entry("events", "events"),
            Map.entry("questions", "questions"));

    @Override
    public void register(CityApiServer server) {
        server.route("GET", "api/v1/scenarios/{scenario}/news", CLIENT, call -> list(call, "news"));
        server.route("GET", "api/v1/scenarios/{scenario}/events", CLIENT, call -> list(call, "events"));
        server.route("GET", "api/v1/scenarios/{scenario}/albums", CLIENT, call -> list(call, "albums"));
        server.route("GET", "api/v1/scenarios/{scenario}/albums/{album}/gallery", CLIENT,
                call -> ApiReply.data(call.store.expand(cityId(call), CityStore.array(item(call, "albums", "album"), "gallery"))));
        server.route("GET", "api/v1/scenarios/{scenario}/{type}/{content}", CLIENT, ContentArea::content);
        server.route("POST", "api/v1/scenarios/{scenario}/{type}/{type_id}/like", USER, call -> like(call, true));
        server.route("POST", "api/v1/scenarios/{scenario}/{type}/{type_id}/unlike", USER, call -> like(call, false));
        server.route("POST", "api/v1/scenarios/{scenario}/{type}/{type_id}/share_callback", CLIENT, ContentArea::shareCallback);
    }

    private static int cityId(ApiCall call) {
        return CityStore.intOf(call.city(), "id");
    }

    /** The stored item of this type whose id is the path parameter idParam; 404 when none. */
    private static JsonObject item(ApiCall call, String type, String idParam) {
        JsonObject item = call.store.findItem(cityId(call), type, call.pathInt(idParam));
        if (item == null) {
            throw ApiReply.fail(404, "Not found");
        }
        return item;
    }

    private static ApiReply list(ApiCall call, String name) {
        JsonArray items = new JsonArray();
        for (JsonElement item : call.store.collection(cityId(call), name)) {
            items.add(forUser(call, item.getAsJsonObject()));
        }
        return ApiReply.data(items);
    }

    /** One item with the relations named in include (comma-separated); unknown names bring nothing. */
    private static ApiReply content(ApiCall call) {
        JsonObject item = forUser(call, call.store.expand(cityId(call), item(call, call.path("type"), "content")).getAsJsonObject());
        Set<String> include = new HashSet<>();
        if (call.query("include") != null) {
            for (String name : call.query("include").split(",")) {
                include.add(name.trim());
            }
        }
        RELATIONS.forEach((name, key) -> {
            if (!include.contains(name)) {
                item.remove(key);
            }
        });
        return ApiReply.data(item);
    }

    private static ApiReply like(ApiCall call, boolean like) {
        JsonObject item = item(call, call.path("type"), "type_id");
        JsonPrimitive user = new JsonPrimitive(CityStore.intOf(call.user(), "id"));
        JsonArray likedBy = CityStore.array(item, "liked_by");
        if (like && !likedBy.contains(user)) {
            likedBy.add(user);
            item.addProperty("likes", CityStore.intOf(item, "likes") + 1);
        } else if (!like && likedBy.remove(user)) {
            item.addProperty("likes", CityStore.intOf(item, "likes") - 1);
        }
        item.add("liked_by", likedBy);
        return ApiReply.data(forUser(call, call.store.expand(cityId(call), item).getAsJsonObject()));
    }

    private static ApiReply shareCallback(ApiCall call) {
        JsonObject item = item(call, call.path("type"), "type_id");
        item.addProperty("shares", CityStore.intOf(item, "shares") + 1);
        return ApiReply.data(forUser(call, call.store.expand(cityId(call), item).getAsJsonObject()));
    }

    /** The item as the caller sees it: "liked" for the token's user instead of "liked_by". */
    private static JsonObject forUser(ApiCall call, JsonObject item) {
        JsonObject copy = item.deepCopy();
        JsonArray likedBy = CityStore.array(copy, "liked_by");
        copy.remove("liked_by");
        copy.addProperty("liked", call.token.userId() != 0 && likedBy.contains(new JsonPrimitive(call.token.userId())));
        return copy;
    }
}
