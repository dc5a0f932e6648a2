/*
 * Shows recycling stations (Info items) in a RecyclerView. Each row has a title and an HTML
 * description rendered in a WebView. buildLayout wraps the station's description in a full HTML
 * page with a stylesheet for font and colours, then loads it into that row's WebView. Tapping a
 * row passes its station to the MapListFragment list-item listener.
 */
package it.fendanex.mycity.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.fendanex.mycity.R;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.controllers.fragments.MapListFragment;
import it.fendanex.mycity.model.Info;

import java.util.List;

public class RecyclingStationsAdapter extends RecyclerView.Adapter<RecyclingStationsAdapter.StationVH> {

    private List<Info> stations;

    private MyCityActivity myCityActivity;

    private MapListFragment.OnListItemSelectedListener listener;

    private int primaryColor;

    /**
     * The list is kept by reference and read directly by position. Changes to it appear only after
     * the owner notifies the adapter.
     */
    public RecyclingStationsAdapter(List<Info> stations, MyCityActivity myCityActivity, MapListFragment.OnListItemSelectedListener listener) {
        this.stations = stations;
        this.myCityActivity = myCityActivity;
        this.listener = listener;
        this.primaryColor = myCityActivity.myCityApplication.PRIMARY_COLOR;
    }

    @Override
    public StationVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(myCityActivity).inflate(R.layout.item_recycling_station, parent, false);
        return new StationVH(view);
    }

    @Override
    public void onBindViewHolder(StationVH holder, int position) {
        holder.buildLayout( stations.get(position) );
    }

    @Override
    public int getItemCount() {
        return stations.size();
    }

    /**
     * Each row owns its own WebView, so binding reloads a whole page into it rather than just
     * setting text.
     */
    class StationVH extends RecyclerView.ViewHolder {

        private View view;
        WebView description;
        TextView name;

        public StationVH(View itemView) {
            super(itemView);
            this.view = itemView;

            this.description = itemView.findViewById(R.id.item_recycling_station_description);
            this.name = itemView.findViewById(R.id.item_recycling_station_name);
        }

        /**
         * The station is final so the click lambda below can capture it.
         */
        public void buildLayout(final Info station) {

            name.setText( station.title );

            String htmlMarkup = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
                    "<html>" +
                    "<head>" +
                    "<meta http-equiv=\"content-type\" content=\"text/html; charset=utf-8\" />" +
                    "<meta name=\"viewport\" content=\"width=device-width\"/>" +
                    "<style type=\"text/css\">" +
                    "@font-face {" +
                    "font-family: Titillium-Regular;" +
                    "src: url(\"file:///android_asset/fonts/Titillium-Regular.otf\")" +
                    "}" +
                    "body {" +
                    "font-family: Titillium-Regular;" +
                    "font-size: 16px; " +
                    "color: #58595B;" +
                    "background-color: #E7EEF3" +
                    "}" +
                    "</style>" +
                    "</head>" +
                    "<body style=\"margin: 0; padding: 0\">" +
                    station.description +
                    "</body></html>";

            // The base URL and the history URL are both empty. UTF-8 is declared in the meta tag
            // and again in the mime type and encoding arguments.
            description.loadDataWithBaseURL("", htmlMarkup, "text/html; charset=utf-8", "UTF-8", "");

            // The listener is replaced on every bind, so a recycled row reports the station it
            // currently shows.
            view.setOnClickListener(v -> listener.onListItemSelected(station));
        }

    }

}
