/*
 * Stand-in of the city's web API, for running and testing the app here: the city's backend
 * server can't be had. This file: regions, provinces, scenarios (cities), devices, installations
 * and notification callbacks.
 */
package it.fendanex.mycity.stubs;

import static it.fendanex.mycity.stubs.CityApiServer.Access.CLIENT;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** The city selection endpoints and what the app registers at start. */
final class ScenarioArea implements CityApiArea {

    @Override
    public void register(CityApiServer server) {
        server.route("GET", "api/v1/regions", CLIENT,
                call -> ApiReply.data(CityStore.array(call.store.data, "regions").deepCopy()));
        server.route("GET", "api/v1/regions/{region}/provinces", CLIENT, ScenarioArea::provinces);
        server.route("GET", "api/v1/provinces/{province}/scenarios", CLIENT, ScenarioArea::scenarios);
        server.route("GET", "api/v1/scenarios/{scenario}", CLIENT, call -> ApiReply.data(call.city().deepCopy()));
        server.route("GET", "api/v1/scenarios/{scenario}/starts/{version}", CLIENT, ScenarioArea::installation);
        server.route("POST", "api/v1/devices", CLIENT, ScenarioArea::device);
        server.route("GET", "notifications/callback/{id}", CLIENT, ScenarioArea::notificationCallback);
    }

    private static ApiReply provinces(ApiCall call) {
        int region = call.pathInt("region");
        if (CityStore.findById(CityStore.array(call.store.data, "regions"), region) == null) {
            throw ApiReply.fail(404, "Region not found");
        }
        return ApiReply.data(where(CityStore.array(call.store.data, "provinces"), "region_id", region));
    }

    /** The province's scenarios; ?filter=multicomune keeps those with multicomune 1. */
    private static ApiReply scenarios(ApiCall call) {
        int province = call.pathInt("province");
        if (CityStore.findById(CityStore.array(call.store.data, "provinces"), province) == null) {
            throw ApiReply.fail(404, "Province not found");
        }
        JsonArray scenarios = where(CityStore.array(call.store.data, "scenarios"), "province_id", province);
        if ("multicomune".equals(call.query("filter"))) {
            scenarios = where(scenarios, "multicomune", 1);
        }
        return ApiReply.data(scenarios);
    }

    /** Copies of the items whose key equals value. */
    private static JsonArray where(JsonArray items, String key, int value) {
        JsonArray result = new JsonArray();
        for (JsonElement item : items) {
            if (CityStore.intOf(item.getAsJsonObject(), key) == value) {
                result.add(item.deepCopy());
            }
        }
        return result;
    }

    private static ApiReply installation(ApiCall call) {
        JsonObject city = call.city();
        call.store.installations.add(CityStore.record(
                "scenario_id", String.valueOf(CityStore.intOf(city, "id")), "version", call.path("version")));
        return ApiReply.message("Installation registered");
    }

    /** Registers a push key; the same key registered again replaces its earlier record. */
    private static ApiReply device(ApiCall call) {
        String pushKey = call.form("push_key");
        if (pushKey.isBlank()) {
            throw ApiReply.fail(422, "The push_key field is required.");
        }
        int scenario;
        try {
            scenario = Integer.parseInt(call.form("scenario_id"));
        } catch (NumberFormatException e) {
            scenario = 0;
        }
        if (call.store.city(scenario) == null) {
            throw ApiReply.fail(422, "The selected scenario_id is invalid.");
        }
        Map<String, String> device = CityStore.record("push_key", pushKey, "type", call.form("type"),
                "app_type", call.form("app_type"), "scenario_id", String.valueOf(scenario),
                "user_id", String.valueOf(call.token.userId()));
        call.store.devices.removeIf(old -> old.get("push_key").equals(pushKey));
        call.store.devices.add(device);
        return ApiReply.message("Device registered");
    }

    /** The URL a push carries (CityApiServer.notificationCallbackUrl); the app calls it when opened. */
    private static ApiReply notificationCallback(ApiCall call) {
        call.store.notificationCallbacks.add(CityStore.record(
                "id", call.path("id"), "user_id", String.valueOf(call.token.userId())));
        return ApiReply.message("Notification callback registered");
    }
}
