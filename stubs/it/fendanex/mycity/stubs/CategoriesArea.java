/*
 * Stand-in of the city's web API, for running and testing the app here: the city's backend
 * server can't be had. This file: the associations and the companies of one scenario (city), by
 * category.
 */
package it.fendanex.mycity.stubs;

import static it.fendanex.mycity.stubs.CityApiServer.Access.CLIENT;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The categories of the associations (collection "associations_categories") and of the companies
 * ("business_categories"), and the associations ("associations") or companies ("companies") of one
 * category, each holding its category as {"ref": "<categories>/<id>"}.
 */
final class CategoriesArea implements CityApiArea {

    @Override
    public void register(CityApiServer server) {
        register(server, "associations_categories", "associations");
        register(server, "business_categories", "companies");
    }

    private static void register(CityApiServer server, String categories, String items) {
        String path = "api/v1/scenarios/{scenario}/" + categories;
        server.route("GET", path, CLIENT, call -> ApiReply.data(call.store.collection(cityId(call), categories)));
        server.route("GET", path + "/{category}/" + items, CLIENT, call -> ofCategory(call, categories, items));
    }

    private static int cityId(ApiCall call) {
        return CityStore.intOf(call.city(), "id");
    }

    private static ApiReply ofCategory(ApiCall call, String categories, String items) {
        int category = call.pathInt("category");
        if (call.store.findItem(cityId(call), categories, category) == null) {
            throw ApiReply.fail(404, "Category not found");
        }
        JsonArray found = new JsonArray();
        for (JsonElement element : call.store.collection(cityId(call), items)) {
            JsonObject item = element.getAsJsonObject();
            if (item.has("category") && CityStore.intOf(item.getAsJsonObject("category"), "id") == category) {
                found.add(item);
            }
        }
        return ApiReply.data(found);
    }
}
