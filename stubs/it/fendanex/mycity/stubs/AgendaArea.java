/*
 * Stand-in of the city's web API, for running and testing the app here: the city's backend
 * server can't be had. This file: the booking agendas (agenda smart) and their bookings.
 */
package it.fendanex.mycity.stubs;

import static it.fendanex.mycity.stubs.CityApiServer.Access.CLIENT;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Agendas (collection "agendas") and their services (collection "agenda_services", each with its
 * agenda_id). A service with type_event 0 is booked on a free slot: its "timetable" gives the
 * hours of each weekday ("monday": ["09:00", ...]), from tomorrow on, and a slot is free until
 * one booking takes it. Any other type_event is a fixed event, booked at its "date". Bookings
 * are kept in CityStore.agendaBookings.
 */
final class AgendaArea implements CityApiArea {

    private static final DateTimeFormatter SENT_DATE = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    @Override
    public void register(CityApiServer server) {
        server.route("GET", "api/v1/scenarios/{scenario}/agendas", CLIENT,
                call -> ApiReply.data(call.store.collection(CityStore.intOf(call.city(), "id"), "agendas")));
        server.route("GET", "api/v1/scenarios/{scenario}/agendas/{agenda}", CLIENT, call -> ApiReply.data(agenda(call)));
        server.route("GET", "api/v1/scenarios/{scenario}/agendas/{agenda}/services", CLIENT, AgendaArea::services);
        server.route("GET", "api/v1/scenarios/{scenario}/agendas/{agenda}/services/{service}", CLIENT,
                call -> ApiReply.data(served(service(call, call.pathInt("agenda"), call.pathInt("service")), call.query("include"))));
        server.route("GET", "api/v1/scenarios/{scenario}/agendas/{agenda}/services/{service}/first-free", CLIENT, AgendaArea::firstFree);
        server.route("GET", "api/v1/scenarios/{scenario}/agendas/{agenda}/services/{service}/timetables-by-range", CLIENT,
                AgendaArea::range);
        server.route("POST", "api/v1/scenarios/{scenario}/agendas/book", CLIENT, AgendaArea::book);
    }

    private static JsonObject agenda(ApiCall call) {
        JsonObject agenda = CityStore.findById(call.store.collection(CityStore.intOf(call.city(), "id"), "agendas"),
                call.pathInt("agenda"));
        if (agenda == null) {
            throw ApiReply.fail(404, "Agenda not found");
        }
        return agenda;
    }

    private static ApiReply services(ApiCall call) {
        int agendaId = CityStore.intOf(agenda(call), "id");
        JsonArray list = new JsonArray();
        for (JsonElement element : call.store.collection(CityStore.intOf(call.city(), "id"), "agenda_services")) {
            if (CityStore.intOf(element.getAsJsonObject(), "agenda_id") == agendaId) {
                list.add(served(element.getAsJsonObject(), null));
            }
        }
        return ApiReply.data(list);
    }

    private static JsonObject service(ApiCall call, int agendaId, int serviceId) {
        JsonObject service = CityStore.findById(call.store.collection(CityStore.intOf(call.city(), "id"), "agenda_services"), serviceId);
        if (service == null || CityStore.intOf(service, "agenda_id") != agendaId) {
            throw ApiReply.fail(404, "Service not found");
        }
        return service;
    }

    /** The service as the API shows it: no timetable, attachments only when included. */
    private static JsonObject served(JsonObject service, String include) {
        JsonObject copy = service.deepCopy();
        copy.remove("timetable");
        if (include == null || !include.contains("attachments")) {
            copy.remove("attachments");
        }
        return copy;
    }

    /** The hours of the service's timetable on date that no booking has taken; none before tomorrow. */
    private static List<String> freeHours(ApiCall call, JsonObject service, LocalDate date) {
        List<String> hours = new ArrayList<>();
        if (!date.isAfter(LocalDate.now())) {
            return hours;
        }
        JsonObject timetable = service.getAsJsonObject("timetable");
        for (JsonElement hour : CityStore.array(timetable, date.getDayOfWeek().name().toLowerCase(Locale.ROOT))) {
            String time = hour.getAsString();
            boolean booked = call.store.agendaBookings.stream().anyMatch(booking ->
                    booking.get("service_id").equals(String.valueOf(CityStore.intOf(service, "id")))
                            && booking.get("date").equals(date.format(SENT_DATE)) && booking.get("time").equals(time));
            if (!booked) {
                hours.add(time);
            }
        }
        return hours;
    }

    private static JsonObject slot(LocalDate date, List<String> hours) {
        JsonObject slot = new JsonObject();
        slot.addProperty("date", date.toString());
        JsonArray timetables = new JsonArray();
        hours.forEach(timetables::add);
        slot.add("timetables", timetables);
        return slot;
    }

    /** The first day within a year from today with a free hour; 404 when there is none. */
    private static ApiReply firstFree(ApiCall call) {
        JsonObject service = service(call, call.pathInt("agenda"), call.pathInt("service"));
        for (LocalDate date = LocalDate.now(); date.isBefore(LocalDate.now().plusYears(1)); date = date.plusDays(1)) {
            List<String> hours = freeHours(call, service, date);
            if (!hours.isEmpty()) {
                return ApiReply.data(slot(date, hours));
            }
        }
        throw ApiReply.fail(404, "Nessuna data disponibile");
    }

    /** The days from start_date to end_date (yyyy-MM-dd, both included) with their free hours. */
    private static ApiReply range(ApiCall call) {
        JsonObject service = service(call, call.pathInt("agenda"), call.pathInt("service"));
        LocalDate start;
        LocalDate end;
        try {
            start = LocalDate.parse(String.valueOf(call.query("start_date")));
            end = LocalDate.parse(String.valueOf(call.query("end_date")));
        } catch (DateTimeParseException e) {
            throw ApiReply.fail(422, "Le date start_date e end_date non sono valide.");
        }
        JsonArray slots = new JsonArray();
        for (LocalDate date = start; !date.isAfter(end); date = date.plusDays(1)) {
            List<String> hours = freeHours(call, service, date);
            if (!hours.isEmpty()) {
                slots.add(slot(date, hours));
            }
        }
        return ApiReply.data(slots);
    }

    /**
     * A booking, multipart: agenda_id, service_id, scenario_id, name, phone, email, date
     * (dd-MM-yyyy), time (HH:mm), places (the seats of a fixed event), message and attachments[]
     * files. Name and a valid e-mail are required, the phone when the service requires it, the
     * login when the service needs it; the date and time must be a free slot, or the date of a
     * fixed event.
     */
    private static ApiReply book(ApiCall call) {
        call.city();
        Map<String, String> fields = new LinkedHashMap<>();
        List<String> attachments = new ArrayList<>();
        for (FormsArea.Part part : FormsArea.parts(call.body)) {
            if ("attachments[]".equals(part.name()) && part.fileName() != null) {
                attachments.add(part.fileName() + " (" + part.content().length + " bytes)");
            } else {
                fields.put(part.name(), part.text());
            }
        }
        JsonObject service;
        try {
            service = service(call, Integer.parseInt(fields.get("agenda_id")), Integer.parseInt(fields.get("service_id")));
        } catch (NumberFormatException e) {
            throw ApiReply.fail(422, "I campi agenda_id e service_id sono obbligatori.");
        }
        String user = CityStore.intOf(service, "with_authentication") == 1 ? CityStore.stringOf(call.user(), "email") : "";
        for (String required : CityStore.intOf(service, "required_phone") == 1
                ? List.of("name", "email", "phone", "date", "time") : List.of("name", "email", "date", "time")) {
            if (fields.getOrDefault(required, "").isEmpty()) {
                throw ApiReply.fail(422, "Il campo " + required + " è obbligatorio.");
            }
        }
        if (!FormsArea.EMAIL.matcher(fields.get("email")).matches()) {
            throw ApiReply.fail(422, "Il campo email deve essere un indirizzo email valido.");
        }
        LocalDate date;
        try {
            date = LocalDate.parse(fields.get("date"), SENT_DATE);
        } catch (DateTimeParseException e) {
            throw ApiReply.fail(422, "Il campo date non è valido.");
        }
        String time = fields.get("time");
        boolean free = CityStore.intOf(service, "type_event") == 0
                ? freeHours(call, service, date).contains(time)
                : (date + " " + time).equals(CityStore.stringOf(service, "date").substring(0, 16));
        if (!free) {
            throw ApiReply.fail(422, "La data o l'orario scelti non sono disponibili.");
        }
        Map<String, String> booking = CityStore.record("user", user, "attachments", String.join(", ", attachments));
        for (String field : List.of("agenda_id", "service_id", "scenario_id", "name", "phone", "email", "date", "time", "places", "message")) {
            booking.put(field, fields.getOrDefault(field, ""));
        }
        call.store.agendaBookings.add(booking);
        JsonObject booked = new JsonObject();
        booked.addProperty("id", call.store.agendaBookings.size());
        booked.addProperty("title", CityStore.stringOf(service, "title"));
        booked.addProperty("created_at", CityStore.now());
        return ApiReply.data(booked);
    }
}
