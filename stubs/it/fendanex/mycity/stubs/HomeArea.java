/*
 * Stand-in of the city's web API, for running and testing the app here: the city's backend
 * server can't be had. This file: the home screens' endpoints of one scenario (city).
 */
package it.fendanex.mycity.stubs;

import static it.fendanex.mycity.stubs.CityApiServer.Access.CLIENT;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** Homepage widgets, menus and their contents, modules, notifications, highlights and search. */
final class HomeArea implements CityApiArea {

    /** City collections that are not contents, so search leaves them out. */
    private static final Set<String> NOT_CONTENTS = Set.of("homepage", "notifications", "modules", "highlights");

    @Override
    public void register(CityApiServer server) {
        server.route("GET", "api/v1/scenarios/{scenario}/app/homepage", CLIENT, HomeArea::homepage);
        server.route("GET", "api/v1/scenarios/{scenario}/menus", CLIENT, call -> collection(call, "menus"));
        server.route("GET", "api/v1/scenarios/{scenario}/menus/{menu}/contents", CLIENT, HomeArea::menuContents);
        server.route("GET", "api/v1/scenarios/{scenario}/modules", CLIENT, call -> collection(call, "modules"));
        server.route("GET", "api/v1/scenarios/{scenario}/notifications", CLIENT, call -> collection(call, "notifications"));
        server.route("GET", "api/v1/scenarios/{scenario}/highlights", CLIENT, call -> collection(call, "highlights"));
        server.route("GET", "api/v1/scenarios/{scenario}/search", CLIENT, HomeArea::search);
    }

    private static ApiReply collection(ApiCall call, String name) {
        return ApiReply.data(call.store.collection(cityId(call), name));
    }

    private static int cityId(ApiCall call) {
        return CityStore.intOf(call.city(), "id");
    }

    /** {"widgets": [{type, title, data}]}, each widget's data taken from the collection in "from". */
    private static ApiReply homepage(ApiCall call) {
        int cityId = cityId(call);
        JsonArray widgets = new JsonArray();
        for (JsonElement element : call.store.collection(cityId, "homepage")) {
            JsonObject spec = element.getAsJsonObject();
            JsonArray items = call.store.collection(cityId, CityStore.stringOf(spec, "from"));
            int limit = spec.has("limit") ? CityStore.intOf(spec, "limit") : items.size();
            JsonArray data = new JsonArray();
            for (int i = 0; i < Math.min(limit, items.size()); i++) {
                data.add(items.get(i));
            }
            JsonObject widget = new JsonObject();
            widget.addProperty("type", CityStore.stringOf(spec, "type"));
            widget.addProperty("title", CityStore.stringOf(spec, "title"));
            widget.add("data", data);
            widgets.add(widget);
        }
        JsonObject body = new JsonObject();
        body.add("widgets", widgets);
        return ApiReply.json(200, body);
    }

    /** The child items of a menu (its "contents"), wherever it is in the menu tree. */
    private static ApiReply menuContents(ApiCall call) {
        int cityId = cityId(call);
        JsonObject menu = call.store.findItem(cityId, "menus", call.pathInt("menu"));
        if (menu == null) {
            throw ApiReply.fail(404, "Menu not found");
        }
        return ApiReply.data(call.store.expand(cityId, CityStore.array(menu, "contents")));
    }

    /** Contents whose title or name contains q, ignoring case; each item once. */
    private static ApiReply search(ApiCall call) {
        int cityId = cityId(call);
        String q = call.query("q") == null ? "" : call.query("q").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> items = new ArrayList<>();
        if (!q.isEmpty()) {
            call.store.cityContent(cityId).entrySet().stream()
                    .filter(entry -> !NOT_CONTENTS.contains(entry.getKey()))
                    .forEach(entry -> CityStore.collectItems(entry.getValue(), items));
        }
        JsonArray results = new JsonArray();
        Set<String> seen = new HashSet<>();
        for (JsonObject item : items) {
            boolean found = matches(item, "title", q) || matches(item, "name", q);
            if (found && seen.add(CityStore.stringOf(item, "type") + "/" + CityStore.intOf(item, "id"))) {
                results.add(call.store.expand(cityId, item));
            }
        }
        return ApiReply.data(results);
    }

    private static boolean matches(JsonObject item, String key, String q) {
        String text = CityStore.stringOf(item, key);
        return text != null && text.toLowerCase(Locale.ROOT).contains(q);
    }
}
