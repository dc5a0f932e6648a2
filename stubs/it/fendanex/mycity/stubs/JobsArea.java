/*
 * Stand-in of the city's web API, for running and testing the app here: the city's backend
 * server can't be had. This file: the job ads of one scenario (city).
 */
package it.fendanex.mycity.stubs;

import static it.fendanex.mycity.stubs.CityApiServer.Access.CLIENT;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * The city's job ads (collection "job_ads"), each with its author and pois only when "include"
 * names them. One ad with its detail is served by ContentArea (type "job_ads").
 */
final class JobsArea implements CityApiArea {

    private static final List<String> RELATIONS = List.of("author", "pois");

    @Override
    public void register(CityApiServer server) {
        server.route("GET", "api/v1/scenarios/{scenario}/job_ads", CLIENT, JobsArea::jobAds);
    }

    private static ApiReply jobAds(ApiCall call) {
        List<String> include = List.of(call.query("include") == null ? new String[0] : call.query("include").split(","));
        JsonArray ads = new JsonArray();
        for (JsonElement element : call.store.collection(CityStore.intOf(call.city(), "id"), "job_ads")) {
            JsonObject ad = element.getAsJsonObject();
            RELATIONS.stream().filter(name -> !include.contains(name)).forEach(ad::remove);
            ads.add(ad);
        }
        return ApiReply.data(ads);
    }
}
