/*
 * Lists hour strings in a single-choice list: tapping a row selects it, and tapping the selected
 * row again clears the choice. All holders share the adapter's selection field, which holds the
 * selected index or -1 for none. setHours swaps in a new list, clears the selection and redraws.
 * Each tap reports the hour and whether it is now selected, then redraws every row so that only
 * the selected row shows its icon.
 */
package it.fendanex.mycity.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.fendanex.mycity.R;
import it.fendanex.mycity.controllers.activities.MyCityActivity;

import java.util.ArrayList;
import java.util.List;

public class AgendaDateTimePickerHoursAdapter extends RecyclerView.Adapter<AgendaDateTimePickerHoursAdapter.HourVH> {

    private MyCityActivity myCityActivity;
    private List<String> hours;
    private OnHourSelectedListener onHourSelectedListener;
    /**
     * -1 means no row is selected; otherwise this is an index into hours.
     */
    private int selection = -1;

    public AgendaDateTimePickerHoursAdapter(MyCityActivity _myCityActivity, OnHourSelectedListener _onHourSelectedListener) {
        super();
        // The list starts empty, so the adapter shows no rows until setHours is called.
        hours = new ArrayList<>();
        onHourSelectedListener = _onHourSelectedListener;
        myCityActivity = _myCityActivity;
    }

    public interface OnHourSelectedListener {
        void onHourSelected(String date, boolean selected);
    }

    @NonNull
    @Override
    public HourVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(myCityActivity).inflate(R.layout.item_agenda_hour, parent, false);
        return new HourVH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull HourVH hourVH, int position) {
        hourVH.buildLayout(hours.get(position), position);
    }

    public void setHours(List<String> hourStrings) {
        // The selection is cleared because an old index would point at a different hour in the new
        // list.
        this.selection = -1;
        hours = hourStrings;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return hours.size();
    }

    class HourVH extends RecyclerView.ViewHolder {

        private View view;
        ImageView icon;
        TextView title;

        public HourVH(@NonNull View itemView) {
            super(itemView);
            view = itemView;

            icon = itemView.findViewById(R.id.item_agenda_hour_selection_icon);
            title = itemView.findViewById(R.id.item_agenda_hour_selection_text);

            // The tint does not depend on the bound hour, so it is set once when the holder is
            // built.
            icon.setColorFilter(myCityActivity.myCityApplication.PRIMARY_COLOR);
        }

        public void buildLayout(String hour, final int position) {

            title.setText(hour);

            // INVISIBLE keeps the icon's space, so the text does not shift when the selection
            // moves.
            if (position == selection)
                icon.setVisibility(View.VISIBLE);
            else
                icon.setVisibility(View.INVISIBLE);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Worked example: with selection at 2, tapping row 2 sets it to -1 and reports
                    // (hour, false). Tapping row 4 instead sets it to 4 and reports (hour, true).
                    if (selection == position)
                        selection = -1;
                    else
                        selection = position;

                    onHourSelectedListener.onHourSelected(hour, selection  == position);
                    // The whole list is redrawn because the previously selected row must also hide
                    // its icon.
                    notifyDataSetChanged();
                }
            });

        }

    }
}
