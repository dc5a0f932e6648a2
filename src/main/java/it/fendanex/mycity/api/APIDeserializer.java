/*
 * Gson deserializer for APIResponse that reads the incoming JSON as an object, looks up its
 * "response" member and returns a freshly created APIResponse.
 */
package it.fendanex.mycity.api;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class APIDeserializer implements JsonDeserializer<APIResponse> {

    private Type type;

    @Override
    public APIResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        Log.d("Test/Deserializer", "Using a custom deserializer for Login WS");

        // getAsJsonObject throws IllegalStateException when the payload is a JSON array or
        // primitive instead of an object.
        JsonObject jsonObject = json.getAsJsonObject();
        APIResponse objectResponse = new APIResponse<>();
        Gson gson = new Gson();
        JsonElement dataResponseElement = jsonObject.get("response");

        return objectResponse;
    }
}
