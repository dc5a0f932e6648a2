/*
 * Shows a list of Info items as grid cards in a RecyclerView and reports a tapped card to an
 * OnAgendaSelectedListener. The constructor filters the supplied list in place, so every entry
 * left for binding is non-null and has a type. Each bind fills one holder from one Info: an icon
 * loaded with Picasso when icon_url is non-empty, tinted in the application's primary colour, plus
 * the title and abstract text. getItemViewType returns TYPE_CONTENT for every position, so every
 * holder is built from the content layout.
 */
package it.fendanex.mycity.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import it.fendanex.mycity.R;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.model.Info;

import java.util.ArrayList;
import java.util.List;

public class AgendaAdapter extends RecyclerView.Adapter<AgendaAdapter.AgendaVH> {

    public static final int TYPE_CONTENT = 1;
    public static final int TYPE_MENU = 2;
    private List<Info> contentList;
    private MyCityActivity myCityActivity;
    private OnAgendaSelectedListener listener;

    public interface OnAgendaSelectedListener {
        void onAgendaSelected(Info info);
    }

    public AgendaAdapter(List<Info> _contentList, MyCityActivity _myCityActivity, OnAgendaSelectedListener _listener) {
        if (_contentList == null)
            contentList = new ArrayList<>();
        else
            contentList = _contentList;
        // The filter edits the caller's own list, because contentList holds the same reference.
        // After a removal, i is stepped back so the entry that shifted into slot i is checked too.
        // For example, [a, null, null, b] loses the null at index 1, i returns to 1, the second
        // null is removed, and the result is [a, b].
        for (int i = 0; i<contentList.size(); i++)
            if (contentList.get(i) == null || contentList.get(i).type == null) {
                contentList.remove(i);
                i--;
            }
        myCityActivity = _myCityActivity;
        listener = _listener;
    }

    @NonNull
    @Override
    public AgendaVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType==TYPE_CONTENT) {
            View view = LayoutInflater.from(myCityActivity).inflate(R.layout.item_content_grid, null);
            return new AgendaVH(view);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_CONTENT;
    }

    @Override
    public void onBindViewHolder(@NonNull AgendaVH agendaVH, int position) {
        agendaVH.buildLayout(contentList.get(position));
    }

    @Override
    public int getItemCount() {
        return contentList.size();
    }

    class AgendaVH extends RecyclerView.ViewHolder {

        View view;
        ImageView image;
        TextView title, abstractText;

        public AgendaVH(@NonNull View view) {
            super(view);
            this.view = view;

            image = view.findViewById(R.id.item_content_grid_image);
            title = view.findViewById(R.id.item_content_grid_title);
            abstractText = view.findViewById(R.id.item_content_grid_abstract);
        }

        public void buildLayout(Info info) {

            // A null or empty icon_url hides the image with GONE so the card collapses. Visibility
            // is set on every bind, so a recycled holder never keeps the previous item's state.
            if (info.icon_url!=null && !info.icon_url.isEmpty()) {
                image.setVisibility(View.VISIBLE);
                Picasso.get().load(info.icon_url).into(image);
            } else {
                image.setVisibility(View.GONE);
            }

            // The tint is applied on every bind, whether the image is shown or hidden.
            image.setColorFilter(myCityActivity.myCityApplication.PRIMARY_COLOR);
            title.setText(info.title);
            abstractText.setText(info.abstract_text);

            // The click listener is replaced on each bind, so a recycled view reports the Info it
            // currently shows.
            view.setOnClickListener(v -> listener.onAgendaSelected(info));
        }

    }
}
