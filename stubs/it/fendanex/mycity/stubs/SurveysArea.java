/*
 * Stand-in of the city's web API, for running and testing the app here: the city's backend
 * server can't be had. This file: the surveys of one scenario (city).
 */
package it.fendanex.mycity.stubs;

import static it.fendanex.mycity.stubs.CityApiServer.Access.CLIENT;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Surveys (collection "surveys", each with questions and options holding their starting
 * answers_count), a survey with its questions and results, and the answers the app sends. Answers
 * are kept in CityStore.surveyAnswers and counted into answers_count and answers_percentage.
 */
final class SurveysArea implements CityApiArea {

    @Override
    public void register(CityApiServer server) {
        server.route("GET", "api/v1/scenarios/{scenario}/surveys", CLIENT, SurveysArea::surveys);
        server.route("GET", "api/v1/scenarios/{scenario}/surveys/{survey}", CLIENT, call -> ApiReply.data(survey(call)));
        server.route("GET", "api/v1/scenarios/{scenario}/surveys/{survey}/questions", CLIENT,
                call -> ApiReply.data(survey(call).get("questions")));
        server.route("POST", "api/v1/scenarios/{scenario}/surveys/{survey}/answers", CLIENT, SurveysArea::answers);
    }

    private static ApiReply surveys(ApiCall call) {
        JsonArray list = new JsonArray();
        for (JsonElement element : call.store.collection(CityStore.intOf(call.city(), "id"), "surveys")) {
            JsonObject survey = withResults(call, element.getAsJsonObject());
            survey.remove("questions");
            list.add(survey);
        }
        return ApiReply.data(list);
    }

    /** The survey with user_has_voted and its questions' results; 404 when unknown. */
    private static JsonObject survey(ApiCall call) {
        JsonObject survey = CityStore.findById(call.store.collection(CityStore.intOf(call.city(), "id"), "surveys"),
                call.pathInt("survey"));
        if (survey == null) {
            throw ApiReply.fail(404, "Survey not found");
        }
        return withResults(call, survey);
    }

    private static JsonObject withResults(ApiCall call, JsonObject survey) {
        int surveyId = CityStore.intOf(survey, "id");
        int userId = call.token == null ? 0 : call.token.userId();
        survey.addProperty("user_has_voted", userId != 0 && call.store.surveyAnswers.stream().anyMatch(answer ->
                answer.get("survey_id").equals(String.valueOf(surveyId)) && answer.get("user_id").equals(String.valueOf(userId))));
        for (JsonElement question : CityStore.array(survey, "questions")) {
            JsonArray options = CityStore.array(question.getAsJsonObject(), "options");
            int total = 0;
            for (JsonElement element : options) {
                JsonObject option = element.getAsJsonObject();
                String optionId = String.valueOf(CityStore.intOf(option, "id"));
                int count = CityStore.intOf(option, "answers_count")
                        + (int) call.store.surveyAnswers.stream().filter(answer -> answer.get("answer_id").equals(optionId)).count();
                option.addProperty("answers_count", count);
                total += count;
            }
            for (JsonElement element : options) {
                JsonObject option = element.getAsJsonObject();
                double percentage = total == 0 ? 0 : Math.round(CityStore.intOf(option, "answers_count") * 1000.0 / total) / 10.0;
                option.addProperty("answers_percentage", percentage);
            }
        }
        return survey;
    }

    /**
     * Form fields answers[<question id>] = <option id>, one for every question; only while the
     * survey is open and once per user. Answers the survey with the new results.
     */
    private static ApiReply answers(ApiCall call) {
        JsonObject survey = survey(call);
        String now = CityStore.now();
        if (now.compareTo(CityStore.stringOf(survey, "open_at")) < 0 || now.compareTo(CityStore.stringOf(survey, "close_at")) > 0) {
            throw ApiReply.fail(422, "Il sondaggio non è aperto");
        }
        if (survey.get("user_has_voted").getAsBoolean()) {
            throw ApiReply.fail(422, "Hai già risposto a questo sondaggio");
        }
        String userId = String.valueOf(call.token.userId());
        for (JsonElement element : CityStore.array(survey, "questions")) {
            JsonObject question = element.getAsJsonObject();
            String answer = call.form("answers[" + CityStore.intOf(question, "id") + "]");
            boolean valid = false;
            for (JsonElement option : CityStore.array(question, "options")) {
                valid |= String.valueOf(CityStore.intOf(option.getAsJsonObject(), "id")).equals(answer);
            }
            if (!valid) {
                throw ApiReply.fail(422, "Risposta mancante o non valida");
            }
        }
        for (JsonElement question : CityStore.array(survey, "questions")) {
            String questionId = String.valueOf(CityStore.intOf(question.getAsJsonObject(), "id"));
            call.store.surveyAnswers.add(CityStore.record("survey_id", String.valueOf(CityStore.intOf(survey, "id")),
                    "user_id", userId, "question_id", questionId, "answer_id", call.form("answers[" + questionId + "]")));
        }
        return ApiReply.data(survey(call));
    }
}
