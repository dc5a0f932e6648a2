/*
 * Shows a list of Poi entries in a RecyclerView, one row per list element, and reports taps back
 * through a callback. The adapter keeps the caller's list, the hosting activity and the listener.
 * It uses the activity to inflate rows and to read the application's primary colour. PoiVH looks
 * up its child views once, when the row is created, and refills them on every bind.
 */
package it.fendanex.mycity.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.fendanex.mycity.R;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.model.Poi;

import java.util.List;

public class ProCivPoiAdapter extends RecyclerView.Adapter<ProCivPoiAdapter.PoiVH> {

    private List<Poi> poiList;

    private MyCityActivity myCityActivity;

    private OnPoiSelectedListener listener;

    private int primaryColor;

    /**
     * Called with the Poi whose row the user tapped.
     */
    public interface OnPoiSelectedListener {
        void onPoiSelected(Poi poi);
    }

    public ProCivPoiAdapter(List<Poi> poiList, MyCityActivity myCityActivity, OnPoiSelectedListener listener) {
        this.poiList = poiList;
        this.myCityActivity = myCityActivity;
        this.listener = listener;
        this.primaryColor = myCityActivity.myCityApplication.PRIMARY_COLOR;
    }

    @Override
    public PoiVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(myCityActivity).inflate(R.layout.item_prociv_poi, parent, false);
        return new PoiVH(view);
    }

    @Override
    public void onBindViewHolder(PoiVH holder, int position) {
        // Each position is the list index itself, because this list has no header row.
        holder.buildLayout( poiList.get(position) );
    }

    @Override
    public int getItemCount() {
        return poiList.size();
    }

    /**
     * Inner rather than static so it can reach the adapter's activity and listener. Child views
     * are found once here, so rebinding a recycled row only sets text, tint and the click handler.
     */
    class PoiVH extends RecyclerView.ViewHolder {

        private View view;
        TextView address;
        TextView distance;
        TextView name;
        ImageView icon;

        public PoiVH(View itemView) {
            super(itemView);
            this.view = itemView;

            this.address = itemView.findViewById(R.id.item_prociv_poi_address);
            this.distance = itemView.findViewById(R.id.item_prociv_poi_distance);
            this.name = itemView.findViewById(R.id.item_prociv_poi_name);

            this.icon = itemView.findViewById(R.id.item_prociv_poi_icon);
        }

        public void buildLayout(final Poi poi) {
            // The tint is read from the application at bind time and is applied again on every
            // bind.
            icon.setColorFilter(myCityActivity.myCityApplication.PRIMARY_COLOR);

            address.setText(poi.address);
            name.setText(poi.title);

            // The listener is replaced on each bind. A recycled row therefore reports the Poi it
            // shows now, not the one it was first bound to.
            view.setOnClickListener(view -> {
                listener.onPoiSelected(poi);
            });
        }

    }

}
