/*
 * Feeds an autocomplete dropdown with address suggestions from the Google Places SDK, limited to
 * Italian addresses. The adapter's filter runs on the background thread that Filter provides and
 * sends a predictions request with the typed text. It then blocks that thread until the success or
 * failure listener sets a shared flag and notifies a lock. The filled list reaches publishResults
 * on the UI thread, which swaps it in as the adapter's data and tells the view to redraw. Each
 * suggestion is a PlaceItem holding the place id and the full text shown in the row.
 */
package it.fendanex.mycity.view.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import it.fendanex.mycity.util.Env;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom AutoComplete Adapter
 */
public class CustomAutoCompleteAdapter extends ArrayAdapter {

    public static final String TAG = "CustomAutoCompAdapter";

    /**
     * Current suggestions shown by the dropdown. publishResults replaces the whole list, and sets
     * it to null when the results carry no values.
     */
    private List<PlaceItem> dataList;
    private Context mContext;
    /**
     * Built once per adapter and returned by getGeoDataClient, so callers can send their own
     * requests through the same client.
     */
    private PlacesClient geoDataClient;
    /**
     * A single filter instance, so every getFilter call returns the same object and the same flag
     * state.
     */
    private CustomAutoCompleteFilter listFilter = new CustomAutoCompleteFilter();


    /**
     * Constructor
     */
    public CustomAutoCompleteAdapter(Context context) {
        super(context, android.R.layout.simple_dropdown_item_1line, new ArrayList<PlaceItem>());

        mContext = context;

        // Construct a PlacesClient
        Places.initialize(mContext, Env.GOOGLE_API_KEY);
        // Places.initialize has to run before createClient; the API key comes from Env.
        geoDataClient = Places.createClient(mContext);

    }


    /**
     * Count and items come from dataList, not from the ArrayAdapter's own list, which stays the
     * empty list passed to super.
     */
    @Override
    public int getCount() {  return dataList.size();  }


    @Override
    public PlaceItem getItem(int position) {  return dataList.get(position);  }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses convertView when the list recycles a row, and otherwise inflates the platform
        // single-line dropdown layout; the text shown is the prediction's full text.
        View row = convertView;

        if( row == null ){
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            row = inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
        }

        ((TextView)row.findViewById(android.R.id.text1)).setText(dataList.get(position).placeText);
        return row;
    }


    @Override
    public Filter getFilter() {
        return listFilter;
    }


    public PlacesClient getGeoDataClient() {
        return geoDataClient;
    }


    /**
     * Custom Filter implementation for custom suggestions we provide.
     */
    public class CustomAutoCompleteFilter extends Filter {

        /**
         * Internal Lock
         */
        private Object lock = new Object();
        private Object lockTwo = new Object();
        /**
         * Written by the task listeners and read by the filter thread under lockTwo; it is reset
         * at the start of each filtering run.
         */
        private boolean placeResults = false;

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            // Reset before the request, so a flag left true by the previous query cannot let the
            // wait below return at once.
            placeResults = false;

            // Final so the success listener can fill it. It is handed out only after the wait
            // ends, so the filter thread never reads it while it is being filled.
            final List<PlaceItem> placesList = new ArrayList<PlaceItem>();

            if( constraint != null && constraint.length() != 0 ){

                // The query is lower-cased before sending, so "Via Roma" is sent as "via roma".
                getAutoCompletePlaces(constraint.toString().toLowerCase()).addOnSuccessListener(new OnSuccessListener<FindAutocompletePredictionsResponse>() {
                    @Override
                    public void onSuccess(FindAutocompletePredictionsResponse predictionsResponse) {
                        for (AutocompletePrediction prediction : predictionsResponse.getAutocompletePredictions()) {
                            PlaceItem placeItem = new PlaceItem();
                            placeItem.placeId = prediction.getPlaceId();
                            placeItem.placeText = prediction.getFullText(null).toString();
                            placesList.add(placeItem);
                        }

                        // Set before notifyAll so the waiting loop sees true when it wakes.
                        placeResults = true;
                        synchronized (lockTwo) {
                            lockTwo.notifyAll();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // releases the waiting filter thread with no results
                        placeResults = true;
                        synchronized (lockTwo) {
                            lockTwo.notifyAll();
                        }
                    }
                });

                // we wait for adapter results to be filled here; the flag is read under the lock, so
                // a notification sent before the wait starts is not missed.
                synchronized (lockTwo) {
                    // The loop guards against spurious wakeups; interrupts are swallowed, so the
                    // thread keeps waiting until one of the listeners sets the flag.
                    while( !placeResults ){
                        try {
                            lockTwo.wait();
                        } catch (InterruptedException e) { /* NOP */ }
                    }
                }
                // After a failure this is an empty list with count 0.
                filterResults.values = placesList;
                filterResults.count = placesList.size();
                Log.d(TAG, "Autocomplete predictions size after wait" + filterResults.count);
            } else {
                // Cleanup
                synchronized (lock) {
                    // Null or empty text yields an empty result list, and no request is sent.
                    filterResults.values = new ArrayList<PlaceItem>();
                    filterResults.count = 0;
                }
            }

            return filterResults;
        }


        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            if( results.values != null)
                dataList = (ArrayList<PlaceItem>)results.values;
            else
                dataList = null;

            // A non-empty result refreshes the rows; zero results invalidate the data set instead.
            if( results.count > 0)
                notifyDataSetChanged();
            else
                notifyDataSetInvalidated();

        }

        /**
         * Get autocomplete places
         */
        private Task<FindAutocompletePredictionsResponse> getAutoCompletePlaces(String address) {

            // A new session token for each request, so each query runs in its own session.
            AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();

            // Use the builder to create a FindAutocompletePredictionsRequest.
            FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                    .setCountry("IT")
                    .setTypeFilter(TypeFilter.ADDRESS)
                    .setSessionToken(token)
                    .setQuery(address)
                    .build();

            // Returns a pending Task at once; performFiltering attaches its listeners to it.
            return geoDataClient.findAutocompletePredictions(request);

        }

    }




    /**
     * One suggestion row. toString returns placeText, so any code that renders the item as a
     * string shows the address text.
     */
    public static class PlaceItem {

        public String placeId;
        public String placeText;

        public PlaceItem(){}

        @Override
        public String toString(){
            return placeText;
        }
    }
}
