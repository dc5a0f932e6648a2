/*
 * Shows one fixed header row and then one row per RecyclingType in a RecyclerView. getItemViewType
 * marks position 0 as type 0 and every later position as type 1. onCreateViewHolder then inflates
 * the header layout into a MasterVH or the item layout into an InfoVH. onBindViewHolder binds only
 * InfoVH rows and reads infoList at position - 1. Tapping an item row passes its RecyclingType to
 * the OnInfoSelectedListener.
 */
package it.fendanex.mycity.view.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import it.fendanex.mycity.R;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.model.RecyclingType;

import java.util.List;

public class RecyclingTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<RecyclingType> infoList;

    private MyCityActivity myCityActivity;

    private RecyclingTypeAdapter.OnInfoSelectedListener infoListener;

    /**
     * Called with the recycling type whose row was tapped.
     */
    public interface OnInfoSelectedListener {
        void onInfoSelected(RecyclingType recyclingType);
    }

    public RecyclingTypeAdapter(List<RecyclingType> infoList, MyCityActivity myCityActivity, OnInfoSelectedListener infoListener) {
        this.infoList = infoList;
        this.myCityActivity = myCityActivity;
        this.infoListener = infoListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 0){
            View headerView = LayoutInflater.from(myCityActivity).inflate(R.layout.item_recycling_type_header, parent, false);
            return new MasterVH( headerView );
        } else {
            View view = LayoutInflater.from(myCityActivity).inflate(R.layout.item_recycling_type, parent, false);
            return new InfoVH(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header has no data to bind. Item rows are shifted by one for the header, so position
        // 1 shows infoList index 0.
        if( holder instanceof MasterVH ) {}
        else {
            ((InfoVH) holder).buildLayout(infoList.get(position - 1));
        }
    }

    @Override
    public int getItemCount() {
        // The extra slot is for the header, so an empty list still shows the header alone.
        return infoList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header. The two values must match the viewType check in
        // onCreateViewHolder.
        return (position == 0)? 0 : 1;
    }

    class InfoVH extends RecyclerView.ViewHolder {

        View view;
        TextView title;
        ImageView icon;

        public InfoVH(View itemView) {
            super(itemView);
            this.view = itemView;

            this.title = itemView.findViewById(R.id.item_recycling_type_title);
            this.icon = itemView.findViewById(R.id.item_recycling_type_icon);
        }

        /**
         * Each bind sets the title, icon, tint and click handler again, so no state from an
         * earlier item is left on a recycled row.
         */
        public void buildLayout(RecyclingType recyclingType) {
            title.setText( recyclingType.title );
            // Picasso loads the image asynchronously into the ImageView. Loading into the same
            // target again cancels any earlier pending request for it.
            Picasso.get().load( recyclingType.icon_url ).into( icon );
            // The tint is set on the ImageView, so it also colours the image Picasso delivers
            // later. parseColor throws if the colour string is invalid.
            icon.setColorFilter( Color.parseColor( recyclingType.color ) );

            // The listener is replaced on every bind, so a recycled row reports the type it
            // currently shows.
            view.setOnClickListener( view -> {
                infoListener.onInfoSelected(recyclingType);
            });
        }

    }

    /**
     * Holder for the header row. The header's content comes entirely from its layout, so only the
     * root view is kept.
     */
    class MasterVH extends RecyclerView.ViewHolder {
        View view;

        public MasterVH(View itemView) {
            super(itemView);
            this.view = itemView;

        }
    }

}
