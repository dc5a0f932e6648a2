/*
 * Lists recycling calendar types in a RecyclerView. Each row shows a colour marker, the type name
 * and a collection-time line. The list starts empty and setRecyclingCalendarTypes replaces it
 * whole, which triggers a full redraw. TypeVH finds its views once and fills them on each bind,
 * and rows take no clicks.
 */
package it.fendanex.mycity.view.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.fendanex.mycity.R;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.model.RecyclingCalendarType;

import java.util.ArrayList;
import java.util.List;

public class RecyclingCalendarTypesAdapter extends RecyclerView.Adapter<RecyclingCalendarTypesAdapter.TypeVH> {

    /**
     * Starts as an empty list, so getItemCount returns 0 before any data is set.
     */
    private List<RecyclingCalendarType> recyclingCalendarTypes = new ArrayList<>();

    private MyCityActivity myCityActivity;

    public RecyclingCalendarTypesAdapter(MyCityActivity myCityActivity) {
        this.myCityActivity = myCityActivity;
    }

    @Override
    public TypeVH onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(myCityActivity).inflate(R.layout.item_recycling_calendar_type, parent, false);

        return new TypeVH(view);
    }

    @Override
    public void onBindViewHolder(TypeVH holder, int itemPosition) {
        // The position is used directly as the list index.
        RecyclingCalendarType recyclingCalendarType = recyclingCalendarTypes.get(itemPosition);

        holder.buildLayout(recyclingCalendarType);
    }


    public void setRecyclingCalendarTypes(List<RecyclingCalendarType> recyclingCalendarTypes) {
        // The list must not be null, because getItemCount calls size() on it. It is stored by
        // reference.
        this.recyclingCalendarTypes = recyclingCalendarTypes;

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return recyclingCalendarTypes.size();
    }

    /**
     * Holds the row's title, description and colour views, which are found once when the row is
     * created.
     */
    class TypeVH extends RecyclerView.ViewHolder {

        private View view;
        TextView title;
        TextView description;

        ImageView color;

        public TypeVH(View itemView) {
            super(itemView);

            this.view = itemView;

            this.title = itemView.findViewById(R.id.item_recycling_calendar_type_title);
            this.description = itemView.findViewById(R.id.item_recycling_calendar_type_description);

            this.color = itemView.findViewById(R.id.item_recycling_calendar_type_color);
        }

        public void buildLayout(RecyclingCalendarType recyclingCalendarType) {

            // Color.parseColor accepts strings such as "#RRGGBB" and throws
            // IllegalArgumentException on anything it cannot parse. type_color must therefore hold
            // a valid colour string.
            color.setColorFilter( Color.parseColor( recyclingCalendarType.type_color ) );

            // The times are concatenated as they are. For example, hour_from 8 and hour_to 12 give
            // "Depositare dalle 8 alle 12".
            description.setText("Depositare dalle " + recyclingCalendarType.hour_from + " alle " + recyclingCalendarType.hour_to);
            // The description is added on a new line only when it is non-null and non-empty. Rows
            // without one keep a single line.
            if( recyclingCalendarType.description != null && !recyclingCalendarType.description.isEmpty() ) {
                description.append("\n" +recyclingCalendarType.description);
            }

            title.setText(recyclingCalendarType.type_name);
        }

    }

}
