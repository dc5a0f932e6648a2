/*
 * Lists recycling zones (Info items) by title in a RecyclerView, using the
 * item_prociv_emergencyplan row layout. Tapping a row passes the zone to a
 * NavigationManager.OnInfoSelectedListener. The list is kept by reference and indexed directly by
 * position, with no header offset.
 */
package it.fendanex.mycity.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.fendanex.mycity.R;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.model.Info;
import it.fendanex.mycity.util.NavigationManager;

import java.util.List;

public class RecyclingZonesAdapter extends RecyclerView.Adapter<RecyclingZonesAdapter.ZoneVH> {

    private List<Info> zonesList;

    private MyCityActivity myCityActivity;

    private NavigationManager.OnInfoSelectedListener zoneListener;

    public RecyclingZonesAdapter(List<Info> zonesList, MyCityActivity myCityActivity, NavigationManager.OnInfoSelectedListener zoneListener) {
        this.zonesList = zonesList;
        this.myCityActivity = myCityActivity;
        this.zoneListener = zoneListener;
    }

    @Override
    public ZoneVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(myCityActivity).inflate(R.layout.item_prociv_emergencyplan, parent, false);
        return new ZoneVH(view);
    }

    @Override
    public void onBindViewHolder(ZoneVH holder, int position) {
        // The position is the list index itself.
        holder.buildLayout( zonesList.get(position) );
    }

    @Override
    public int getItemCount() {
        return zonesList.size();
    }

    /**
     * Holds the title view, which is found once per row. buildLayout sets the text and click
     * handler for each bind.
     */
    class ZoneVH extends RecyclerView.ViewHolder {

        View view;
        TextView title;

        public ZoneVH(View itemView) {
            super(itemView);
            this.view = itemView;

            this.title = itemView.findViewById(R.id.item_prociv_emergencyplan_title);
        }

        public void buildLayout(Info zoneInfo) {
            title.setText(zoneInfo.title);

            // The listener is rebound on each bind, so a recycled row always reports the zone it
            // currently shows.
            view.setOnClickListener( view -> {
                zoneListener.onInfoSelected(zoneInfo);
            });
        }

    }
}
