/*
 * Stand-in of the city's web API, for running and testing the app here: the city's backend
 * server can't be had. This file: the online forms (istanze) and what users send with them.
 */
package it.fendanex.mycity.stubs;

import static it.fendanex.mycity.stubs.CityApiServer.Access.CLIENT;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The forms of a city (collection "forms", each with its rows in "structure"), the v2 list
 * (collection "forms_v2": groups of forms), a form's structure, and the multipart post of a
 * filled form, which is checked against the structure (required rows, e-mail rows) and kept.
 */
final class FormsArea implements CityApiArea {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    /** One part of a multipart/form-data body; fileName is null for a plain field. */
    record Part(String name, String fileName, byte[] content) {

        String text() {
            return new String(content, StandardCharsets.UTF_8);
        }
    }

    @Override
    public void register(CityApiServer server) {
        server.route("GET", "api/v1/scenarios/{scenario}/forms", CLIENT, call -> collection(call, "forms"));
        server.route("GET", "api/v1/scenarios/{scenario}/forms/v2", CLIENT, call -> collection(call, "forms_v2"));
        server.route("GET", "api/v1/scenarios/{scenario}/forms/{form}/form-structure", CLIENT,
                call -> ApiReply.data(CityStore.array(form(call), "structure").deepCopy()));
        server.route("POST", "api/v1/scenarios/{scenario}/forms/{form}/formuserdata", CLIENT, FormsArea::formUserData);
    }

    private static ApiReply collection(ApiCall call, String name) {
        return ApiReply.data(call.store.collection(CityStore.intOf(call.city(), "id"), name));
    }

    private static JsonObject form(ApiCall call) {
        JsonObject form = call.store.findItem(CityStore.intOf(call.city(), "id"), "forms", call.pathInt("form"));
        if (form == null) {
            throw ApiReply.fail(404, "Form not found");
        }
        return form;
    }

    /**
     * Keeps a filled form: the form_user_data JSON ({"data": [{label, type, value}]}), the
     * email_confirmation field and the attachments[] files. A form that needs login takes only a
     * user's token.
     */
    private static ApiReply formUserData(ApiCall call) {
        JsonObject form = form(call);
        String user = CityStore.intOf(form, "authentication_required") == 1
                ? CityStore.stringOf(call.user(), "email") : "";
        Map<String, String> fields = new LinkedHashMap<>();
        List<String> attachments = new ArrayList<>();
        for (Part part : parts(call.body)) {
            if ("attachments[]".equals(part.name()) && part.fileName() != null) {
                attachments.add(part.fileName() + " (" + part.content().length + " bytes)");
            } else {
                fields.put(part.name(), part.text());
            }
        }
        JsonArray data;
        try {
            data = JsonParser.parseString(fields.getOrDefault("form_user_data", "")).getAsJsonObject().getAsJsonArray("data");
        } catch (RuntimeException e) {
            throw ApiReply.fail(422, "Il campo form_user_data non è valido.");
        }
        for (JsonElement element : CityStore.array(form, "structure")) {
            JsonObject row = element.getAsJsonObject();
            String label = CityStore.stringOf(row, "label");
            String value = valueOf(data, label);
            if (row.has("required") && row.get("required").getAsBoolean() && (value.isEmpty() || value.equals("false"))) {
                throw ApiReply.fail(422, "Il campo " + label + " è obbligatorio.");
            }
            if ("email".equalsIgnoreCase(CityStore.stringOf(row, "type")) && !value.isEmpty()
                    && !EMAIL.matcher(value).matches()) {
                throw ApiReply.fail(422, "Il campo " + label + " deve essere un indirizzo email valido.");
            }
        }
        call.store.formUserData.add(CityStore.record(
                "form_id", String.valueOf(CityStore.intOf(form, "id")),
                "user", user,
                "form_user_data", CityStore.GSON.toJson(data),
                "email_confirmation", fields.getOrDefault("email_confirmation", ""),
                "attachments", String.join(", ", attachments)));
        JsonObject sent = new JsonObject();
        sent.addProperty("id", call.store.formUserData.size());
        sent.addProperty("title", CityStore.stringOf(form, "title"));
        sent.addProperty("created_at", CityStore.now());
        return ApiReply.data(sent);
    }

    /** The value sent for the row with this label, as text ("" when none). */
    private static String valueOf(JsonArray data, String label) {
        for (JsonElement element : data) {
            JsonObject datum = element.getAsJsonObject();
            if (label != null && label.equals(CityStore.stringOf(datum, "label"))) {
                String value = CityStore.stringOf(datum, "value");
                return value == null ? "" : value;
            }
        }
        return "";
    }

    /** The parts of a multipart/form-data body, whose first line is its boundary delimiter. */
    static List<Part> parts(byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int firstLineEnd = text.indexOf("\r\n");
        if (!text.startsWith("--") || firstLineEnd < 0) {
            throw ApiReply.fail(400, "A multipart/form-data body is expected.");
        }
        String delimiter = "\r\n" + text.substring(0, firstLineEnd);
        List<Part> parts = new ArrayList<>();
        for (String chunk : ("\r\n" + text).split(Pattern.quote(delimiter))) {
            int headersEnd = chunk.indexOf("\r\n\r\n");
            if (!chunk.startsWith("\r\n") || headersEnd < 0) {
                continue;
            }
            String headers = chunk.substring(2, headersEnd);
            parts.add(new Part(parameter(headers, "name"), parameter(headers, "filename"),
                    chunk.substring(headersEnd + 4).getBytes(StandardCharsets.ISO_8859_1)));
        }
        return parts;
    }

    /** A quoted parameter of the Content-Disposition header, or null. */
    private static String parameter(String headers, String key) {
        Matcher matcher = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
        return matcher.find() ? new String(matcher.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
    }
}
