/*
 * Shows Info items as list rows with an optional thumbnail, title and abstract, and passes a
 * tapped row's Info to a NavigationManager.OnInfoSelectedListener. A null list is replaced by an
 * empty one. Unlike the grid adapter, entries are not filtered. The thumbnail is shown only when
 * image_thumb_url is non-empty, at a height of 9/16 of the screen width; otherwise the image view
 * is hidden.
 */
package it.fendanex.mycity.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import it.fendanex.mycity.R;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.model.Info;
import it.fendanex.mycity.util.NavigationManager;
import it.fendanex.mycity.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ContentsListAdapter extends RecyclerView.Adapter<ContentsListAdapter.ContentVH> {

    private List<Info> contentList;
    private MyCityActivity myCityActivity;
    private NavigationManager.OnInfoSelectedListener listener;

    public ContentsListAdapter(@Nullable List<Info> _contentList, MyCityActivity _myCityActivity, NavigationManager.OnInfoSelectedListener _listener) {
        // Entries are kept as given, so each one must be non-null: buildLayout reads its fields
        // without a check.
        contentList = _contentList != null ? _contentList : new ArrayList<>();
        myCityActivity = _myCityActivity;
        listener = _listener;
    }

    @NonNull
    @Override
    public ContentVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(myCityActivity).inflate(R.layout.item_content_list, parent, false);
        return new ContentVH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ContentVH contentVH, int position) {
        contentVH.buildLayout(contentList.get(position));
    }

    @Override
    public int getItemCount() {
        return contentList.size();
    }

    class ContentVH extends RecyclerView.ViewHolder {

        private View view;
        ImageView image;
        TextView title, abstractText;

        public ContentVH(@NonNull View _view) {
            super(_view);
            view = _view;

            image = view.findViewById(R.id.item_list_image);
            title = view.findViewById(R.id.item_list_title);
            abstractText = view.findViewById(R.id.item_list_abstract);
        }

        public void buildLayout(Info info) {

            // Visibility is set in both branches, so a recycled row that hid its image shows it
            // again when the new item has a thumbnail.
            if (info.image_thumb_url!=null && !info.image_thumb_url.isEmpty()) {
                image.setVisibility(View.VISIBLE);
                // The division runs before the multiplication and truncates. On a 1080 px screen:
                // 1080/16 = 67, 67*9 = 603. Picasso crops the thumbnail to a 603×603 square that
                // fills this height.
                int imageSize = Utils.getScreenSizePx(myCityActivity)[0] / 16 * 9;
                ViewGroup.LayoutParams lp = image.getLayoutParams();
                lp.height = imageSize;
                image.setLayoutParams(lp);
                Picasso.get().load(info.image_thumb_url)
                        .resize(imageSize, imageSize)
                        .centerCrop()
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.placeholder)
                        .into(image);
            } else
                image.setVisibility(View.GONE);

            title.setText(info.title);
            abstractText.setText(info.abstract_text);

            // The listener is replaced on each bind, so the tap reports the Info currently bound
            // to this row.
            view.setOnClickListener(v -> {
                listener.onInfoSelected(info);
            });
        }
    }
}
