/*
 * Stand-in of the Google Places SDK (com.google.android.libraries.places), which can't be had
 * here: a client that finds addresses among the places of the small list below (the words typed
 * matched against each place's text, within the country and type asked for) and gives a fetched
 * place's position.
 */
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Places {

    /** The places the stand-in knows. */
    private static final List<StoredPlace> PLACES = List.of(
            new StoredPlace("vf-roma-10", "Via Roma, 10, 22043 Valfiorita CO, Italia", "IT", TypeFilter.ADDRESS, 45.8200, 9.0400),
            new StoredPlace("vf-roma-24", "Via Roma, 24, 22043 Valfiorita CO, Italia", "IT", TypeFilter.ADDRESS, 45.8212, 9.0417),
            new StoredPlace("vf-municipio-1", "Piazza Municipio, 1, 22043 Valfiorita CO, Italia", "IT", TypeFilter.ADDRESS, 45.8000, 9.0200),
            new StoredPlace("vf-garibaldi-5", "Via Giuseppe Garibaldi, 5, 22043 Valfiorita CO, Italia", "IT", TypeFilter.ADDRESS, 45.8051, 9.0263),
            new StoredPlace("vf-municipio", "Municipio di Valfiorita, Piazza Municipio, 22043 Valfiorita CO, Italia", "IT", TypeFilter.ESTABLISHMENT, 45.8001, 9.0199),
            new StoredPlace("bl-roma-3", "Via Roma, 3, 22010 Borgo Lario CO, Italia", "IT", TypeFilter.ADDRESS, 46.0105, 9.1822),
            new StoredPlace("mi-duomo", "Piazza del Duomo, 20122 Milano MI, Italia", "IT", TypeFilter.ADDRESS, 45.4641, 9.1919),
            new StoredPlace("lu-roma-2", "Via Roma, 2, 6900 Lugano, Svizzera", "CH", TypeFilter.ADDRESS, 46.0047, 8.9511));

    /** The most predictions one query gets, as the real service. */
    private static final int MAX_PREDICTIONS = 5;

    private static boolean initialized;

    private Places() {
    }

    /**
     * Both arguments are ignored here, while the SDK keeps the key and sends it with its requests.
     */
    public static void initialize(Context context, String apiKey) {
        initialized = true;
    }

    public static PlacesClient createClient(Context context) {
        if (!initialized) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        return new Client();
    }

    private record StoredPlace(String id, String text, String country, TypeFilter type, double latitude, double longitude) {
    }

    private static final class Client implements PlacesClient {

        @Override
        public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
            // Places match by plain substrings of the lowercased text, unlike the service's ranked
            // search: "roma 10" matches Via Roma, 10 and also Via Roma, 3, 22010 Borgo Lario,
            // since 22010 holds 10.
            String[] words = request.getQuery().toLowerCase(Locale.ITALIAN).split("[\\s,]+");
            List<AutocompletePrediction> predictions = new ArrayList<>();
            for (StoredPlace place : PLACES) {
                if (predictions.size() == MAX_PREDICTIONS
                        || request.getCountry() != null && !request.getCountry().equalsIgnoreCase(place.country())
                        || request.getTypeFilter() != null && request.getTypeFilter() != place.type()) {
                    continue;
                }
                String text = place.text().toLowerCase(Locale.ITALIAN);
                boolean matches = true;
                for (String word : words) {
                    matches &= text.contains(word);
                }
                if (matches) {
                    predictions.add(new AutocompletePrediction(place.id(), place.text()));
                }
            }
            return Tasks.forResult(FindAutocompletePredictionsResponse.newInstance(predictions));
        }

        @Override
        public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
            for (StoredPlace place : PLACES) {
                if (place.id().equals(request.getPlaceId())) {
                    LatLng latLng = request.getPlaceFields().contains(Place.Field.LAT_LNG)
                            ? new LatLng(place.latitude(), place.longitude()) : null;
                    return Tasks.forResult(FetchPlaceResponse.newInstance(new Place(latLng)));
                }
            }
            // This gives a plain Exception, where the SDK fails with an ApiException carrying a
            // status code.
            return Tasks.forException(new Exception("NOT_FOUND: no place " + request.getPlaceId()));
        }
    }
}
