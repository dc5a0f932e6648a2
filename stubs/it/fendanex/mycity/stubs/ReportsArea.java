/*
 * Stand-in of the city's web API, for running and testing the app here: the city's backend
 * server can't be had. This file: the citizen reports (segnalazioni) of one scenario (city).
 */
package it.fendanex.mycity.stubs;

import static it.fendanex.mycity.stubs.CityApiServer.Access.CLIENT;
import static it.fendanex.mycity.stubs.CityApiServer.Access.PUBLIC;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Report categories (collection "report_categories"), the reports (collection "reports"), the
 * caller's own reports, one report, the photos sent with them and the multipart post of a new
 * report, which is kept in the collection with the status "received" (no taken_over_at,
 * completed_at or rejected_at yet). Each report keeps its sender in "user_id" (0 for a guest) and
 * who liked it in "liked_by" (likes go through ContentArea); neither is sent, "liked" is.
 */
final class ReportsArea implements CityApiArea {

    /** The relations a report has, sent only when named in "include". */
    private static final List<String> RELATIONS = List.of("category", "gallery", "pois", "attachments");

    @Override
    public void register(CityApiServer server) {
        server.route("GET", "api/v1/scenarios/{scenario}/report_categories", CLIENT,
                call -> ApiReply.data(call.store.collection(cityId(call), "report_categories")));
        server.route("GET", "api/v1/scenarios/{scenario}/reports", CLIENT, call -> list(call, false));
        server.route("GET", "api/v1/scenarios/{scenario}/reports/my", CLIENT, call -> list(call, true));
        server.route("GET", "api/v1/scenarios/{scenario}/reports/{report}", CLIENT, call -> ApiReply.data(view(call, report(call))));
        server.route("POST", "api/v1/scenarios/{scenario}/reports", CLIENT, ReportsArea::submit);
        server.route("GET", "api/v1/scenarios/{scenario}/reports/{report}/photos/{name}", PUBLIC, ReportsArea::photo);
    }

    private static int cityId(ApiCall call) {
        return CityStore.intOf(call.city(), "id");
    }

    /** The city's stored reports (the collection itself, so that likes and new reports stay). */
    private static JsonArray reports(ApiCall call) {
        JsonObject content = call.store.cityContent(cityId(call));
        if (!content.has("reports")) {
            content.add("reports", new JsonArray());
        }
        return content.getAsJsonArray("reports");
    }

    private static JsonObject report(ApiCall call) {
        JsonObject report = CityStore.findById(reports(call), call.pathInt("report"));
        if (report == null) {
            throw ApiReply.fail(404, "Report not found");
        }
        return report;
    }

    /** Newest first: all of them, or the ones the token's user sent (none for a guest). */
    private static ApiReply list(ApiCall call, boolean mine) {
        int userId = call.token.userId();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : reports(call)) {
            JsonObject report = element.getAsJsonObject();
            if (!mine || userId != 0 && CityStore.intOf(report, "user_id") == userId) {
                found.add(view(call, report));
            }
        }
        found.sort(Comparator.comparing((JsonObject report) -> CityStore.stringOf(report, "created_at")).reversed());
        JsonArray items = new JsonArray();
        found.forEach(items::add);
        return ApiReply.data(items);
    }

    /** The report as the caller sees it: the relations named in include, and "liked" for him. */
    private static JsonObject view(ApiCall call, JsonObject report) {
        JsonObject view = call.store.expand(cityId(call), report).getAsJsonObject();
        Set<String> include = new HashSet<>();
        if (call.query("include") != null) {
            Arrays.stream(call.query("include").split(",")).map(String::trim).forEach(include::add);
        }
        RELATIONS.stream().filter(relation -> !include.contains(relation)).forEach(view::remove);
        JsonArray likedBy = CityStore.array(view, "liked_by");
        view.remove("liked_by");
        view.remove("user_id");
        view.addProperty("liked", call.token.userId() != 0 && likedBy.contains(new JsonPrimitive(call.token.userId())));
        return view;
    }

    /**
     * Keeps a report sent as multipart/form-data: title, body, scenario_id, category_id, the
     * optional pois[0][latitude|longitude|address] and the photos[i] files. A category that needs
     * login takes only a user's token.
     */
    private static ApiReply submit(ApiCall call) {
        Map<String, String> fields = new LinkedHashMap<>();
        List<FormsArea.Part> photos = new ArrayList<>();
        for (FormsArea.Part part : FormsArea.parts(call.body)) {
            if (part.name().startsWith("photos[") && part.fileName() != null) {
                photos.add(part);
            } else {
                fields.put(part.name(), part.text());
            }
        }
        String title = fields.getOrDefault("title", "").trim();
        if (title.isEmpty()) {
            throw ApiReply.fail(422, "Il campo title è obbligatorio.");
        }
        JsonObject category;
        try {
            category = call.store.findItem(cityId(call), "report_categories", Integer.parseInt(fields.getOrDefault("category_id", "")));
        } catch (NumberFormatException e) {
            category = null;
        }
        if (category == null) {
            throw ApiReply.fail(422, "Il campo category_id non è valido.");
        }
        int userId = call.token.userId();
        if (CityStore.intOf(category, "authentication_required") == 1 && userId == 0) {
            throw ApiReply.fail(403, "Per questa categoria occorre accedere.");
        }

        JsonArray reports = reports(call);
        int id = 1;
        for (JsonElement element : reports) {
            id = Math.max(id, CityStore.intOf(element.getAsJsonObject(), "id") + 1);
        }
        JsonObject report = new JsonObject();
        report.addProperty("id", id);
        report.addProperty("module_id", 5);
        report.addProperty("type", "reports");
        report.addProperty("user_id", userId);
        report.addProperty("title", title);
        report.addProperty("body", fields.getOrDefault("body", ""));
        report.addProperty("created_at", CityStore.now());
        JsonObject categoryRef = new JsonObject();
        categoryRef.addProperty("ref", "report_categories/" + CityStore.intOf(category, "id"));
        report.add("category", categoryRef);
        JsonArray pois = new JsonArray();
        if (fields.containsKey("pois[0][latitude]")) {
            JsonObject poi = new JsonObject();
            poi.addProperty("id", id * 10 + 1);
            poi.addProperty("title", title);
            poi.addProperty("address", fields.getOrDefault("pois[0][address]", ""));
            try {
                poi.addProperty("latitude", Double.parseDouble(fields.get("pois[0][latitude]")));
                poi.addProperty("longitude", Double.parseDouble(fields.getOrDefault("pois[0][longitude]", "")));
            } catch (NumberFormatException e) {
                throw ApiReply.fail(422, "La posizione non è valida.");
            }
            pois.add(poi);
        }
        report.add("pois", pois);
        JsonArray gallery = new JsonArray();
        for (FormsArea.Part photo : photos) {
            call.store.reportPhotos.put(id + "/" + photo.fileName(), photo.content());
            JsonObject media = new JsonObject();
            media.addProperty("id", id * 10 + 2 + gallery.size());
            media.addProperty("name", photo.fileName());
            media.addProperty("file_name", photo.fileName());
            media.addProperty("mime_type", mimeType(photo.fileName()));
            media.addProperty("url", call.store.baseUrl + "api/v1/scenarios/" + cityId(call) + "/reports/" + id + "/photos/"
                    + URLEncoder.encode(photo.fileName(), StandardCharsets.UTF_8).replace("+", "%20"));
            gallery.add(media);
        }
        report.add("gallery", gallery);
        report.add("attachments", new JsonArray());
        report.addProperty("likes", 0);
        report.add("liked_by", new JsonArray());
        reports.add(report);
        return ApiReply.data(view(call, report));
    }

    private static ApiReply photo(ApiCall call) {
        String name = call.path("name");
        byte[] content = call.store.reportPhotos.get(call.pathInt("report") + "/" + name);
        if (content == null) {
            throw ApiReply.fail(404, "Not found");
        }
        return ApiReply.file(mimeType(name), content);
    }

    private static String mimeType(String fileName) {
        String type = URLConnection.guessContentTypeFromName(fileName);
        return type != null ? type : "application/octet-stream";
    }
}
