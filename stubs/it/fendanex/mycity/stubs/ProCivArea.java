/*
 * Stand-in of the city's web API, for running and testing the app here: the city's backend
 * server can't be had. This file: the civil protection of one scenario (city).
 */
package it.fendanex.mycity.stubs;

import static it.fendanex.mycity.stubs.CityApiServer.Access.CLIENT;

import com.google.gson.JsonElement;

/**
 * Civil protection pages (collection "prociv_pages"), the emergency plan (object
 * "prociv_emergencyplan", 404 when the city has none) and the points on the map
 * (collection "prociv_pois").
 */
final class ProCivArea implements CityApiArea {

    @Override
    public void register(CityApiServer server) {
        server.route("GET", "api/v1/scenarios/{scenario}/prociv_pages", CLIENT, call -> collection(call, "prociv_pages"));
        server.route("GET", "api/v1/scenarios/{scenario}/prociv_pois", CLIENT, call -> collection(call, "prociv_pois"));
        server.route("GET", "api/v1/scenarios/{scenario}/prociv_emergencyplan", CLIENT, ProCivArea::emergencyPlan);
    }

    private static ApiReply collection(ApiCall call, String name) {
        return ApiReply.data(call.store.collection(CityStore.intOf(call.city(), "id"), name));
    }

    private static ApiReply emergencyPlan(ApiCall call) {
        int cityId = CityStore.intOf(call.city(), "id");
        JsonElement plan = call.store.cityContent(cityId).get("prociv_emergencyplan");
        if (plan == null) {
            throw ApiReply.fail(404, "Emergency plan not found");
        }
        return ApiReply.data(call.store.expand(cityId, plan));
    }
}
