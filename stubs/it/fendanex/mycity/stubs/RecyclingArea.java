/*
 * Stand-in of the city's web API, for running and testing the app here: the city's backend
 * server can't be had. This file: waste collection of one scenario (city).
 */
package it.fendanex.mycity.stubs;

import static it.fendanex.mycity.stubs.CityApiServer.Access.CLIENT;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;

/**
 * Waste zones (collection "waste_zones"), each with its weekly pickups in "calendar" (weekday as
 * java.time.DayOfWeek names), waste types ("waste_types") and stations ("waste_stations"). A
 * zone's calendar is its weekly pickups laid out on the dates of this month and the next two, as
 * years, months and days. Devices subscribe to a zone with their push_key, kept in the zone's
 * "subscribers".
 */
final class RecyclingArea implements CityApiArea {

    private static final int CALENDAR_MONTHS = 3;

    @Override
    public void register(CityApiServer server) {
        server.route("GET", "api/v1/scenarios/{scenario}/waste_zones", CLIENT, RecyclingArea::zones);
        server.route("GET", "api/v1/scenarios/{scenario}/waste_zones/{zone}/calendar", CLIENT, RecyclingArea::calendar);
        server.route("POST", "api/v1/scenarios/{scenario}/waste_zones/{zone}/subscribe", CLIENT, call -> subscription(call, true));
        server.route("PUT", "api/v1/scenarios/{scenario}/waste_zones/{zone}/verify_subscription", CLIENT, call -> subscription(call, null));
        server.route("POST", "api/v1/scenarios/{scenario}/waste_zones/{zone}/unsubscribe", CLIENT, call -> subscription(call, false));
        server.route("GET", "api/v1/scenarios/{scenario}/waste_types", CLIENT, call -> collection(call, "waste_types"));
        server.route("GET", "api/v1/scenarios/{scenario}/waste_stations", CLIENT, call -> collection(call, "waste_stations"));
    }

    private static int cityId(ApiCall call) {
        return CityStore.intOf(call.city(), "id");
    }

    private static ApiReply collection(ApiCall call, String name) {
        return ApiReply.data(call.store.collection(cityId(call), name));
    }

    private static ApiReply zones(ApiCall call) {
        JsonArray zones = call.store.collection(cityId(call), "waste_zones");
        zones.forEach(zone -> {
            zone.getAsJsonObject().remove("calendar");
            zone.getAsJsonObject().remove("subscribers");
        });
        return ApiReply.data(zones);
    }

    /** The stored zone of the {zone} path parameter; 404 when unknown. */
    private static JsonObject zone(ApiCall call) {
        JsonObject zone = CityStore.findById(CityStore.array(call.store.cityContent(cityId(call)), "waste_zones"), call.pathInt("zone"));
        if (zone == null) {
            throw ApiReply.fail(404, "Zone not found");
        }
        return zone;
    }

    private static ApiReply calendar(ApiCall call) {
        JsonObject zone = zone(call);
        JsonArray years = new JsonArray();
        JsonObject year = null;
        JsonObject month = null;
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        for (LocalDate date = first; date.isBefore(first.plusMonths(CALENDAR_MONTHS)); date = date.plusDays(1)) {
            JsonArray types = new JsonArray();
            for (JsonElement element : CityStore.array(zone, "calendar")) {
                if (date.getDayOfWeek().name().equals(CityStore.stringOf(element.getAsJsonObject(), "weekday"))) {
                    JsonObject type = element.getAsJsonObject().deepCopy();
                    type.addProperty("waste_zone_id", CityStore.intOf(zone, "id"));
                    type.addProperty("day", date.toString());
                    types.add(type);
                }
            }
            if (types.isEmpty()) {
                continue;
            }
            if (year == null || !CityStore.stringOf(year, "year").equals(String.valueOf(date.getYear()))) {
                year = new JsonObject();
                year.addProperty("year", String.valueOf(date.getYear()));
                year.add("months", new JsonArray());
                years.add(year);
                month = null;
            }
            if (month == null || !CityStore.stringOf(month, "month").equals(String.valueOf(date.getMonthValue()))) {
                month = new JsonObject();
                month.addProperty("month", String.valueOf(date.getMonthValue()));
                month.add("days", new JsonArray());
                year.getAsJsonArray("months").add(month);
            }
            JsonObject day = new JsonObject();
            day.addProperty("day", String.valueOf(date.getDayOfMonth()));
            day.add("types", types);
            month.getAsJsonArray("days").add(day);
        }
        return ApiReply.data(years);
    }

    /**
     * Form fields zone_id and push_key (422 without a push_key). subscribe true adds the device,
     * false removes it (success false when it was not subscribed), null only looks. Answers the
     * subscription as it stands: zone_id, push_key, subscribed, success.
     */
    private static ApiReply subscription(ApiCall call, Boolean subscribe) {
        JsonObject zone = zone(call);
        String pushKey = call.form("push_key");
        if (pushKey.isEmpty()) {
            throw ApiReply.fail(422, "push_key mancante");
        }
        JsonPrimitive key = new JsonPrimitive(pushKey);
        JsonArray subscribers = CityStore.array(zone, "subscribers");
        boolean success = true;
        if (Boolean.TRUE.equals(subscribe) && !subscribers.contains(key)) {
            subscribers.add(key);
        } else if (Boolean.FALSE.equals(subscribe)) {
            success = subscribers.remove(key);
        }
        zone.add("subscribers", subscribers);
        JsonObject reply = new JsonObject();
        reply.addProperty("zone_id", CityStore.intOf(zone, "id"));
        reply.addProperty("push_key", pushKey);
        reply.addProperty("subscribed", subscribers.contains(key));
        reply.addProperty("success", success);
        return ApiReply.json(200, reply);
    }
}
