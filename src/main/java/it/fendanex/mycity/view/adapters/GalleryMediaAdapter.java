/*
 * Shows a list of Media items in a RecyclerView and picks each cell type from the item's MIME type
 * prefix. Image items get a holder that loads a thumbnail with Picasso and reports taps with the
 * item and its position; video and other items get a holder whose bind does nothing. Items come
 * either from the four-argument constructor or from setItems, which replaces the list and
 * refreshes. initRegularLayout stores a fixed cell size and margins, which image cells then apply.
 */
package it.fendanex.mycity.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import it.fendanex.mycity.R;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.model.Media;

import java.util.ArrayList;
import java.util.List;

public class GalleryMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private MyCityActivity myCityActivity;
    private OnMediaImageSelectedListener onMediaImageSelectedListener;
    private OnMediaVideoSelectedListener onMediaVideoSelectedListener;
    private List<Media> mediaList = new ArrayList<>();
    /**
     * View type codes returned by getItemViewType; a MIME type matching neither prefix yields -1
     * instead.
     */
    private final int
            TYPE_IMAGE = 1,
            TYPE_VIDEO = 2;
    /**
     * Grid mode: GRID_TYPE_STAGGERED after the three-argument constructor, GRID_TYPE_REGULAR after
     * initRegularLayout, and 0 after the four-argument constructor until initRegularLayout runs.
     */
    private int GRID_TYPE;
    /**
     * Pixel cell size and margins; all stay 0 until initRegularLayout is called, and image cells
     * apply them only once baseWidth is positive.
     */
    private int baseWidth, baseHeight, marginLeft, marginTop, marginRight, marginBottom;

    public static final int
            GRID_TYPE_STAGGERED = 1,
            GRID_TYPE_REGULAR = 2;

    /**
     * Switches to regular-grid mode with the given cell size and margins, then refreshes so every
     * bound cell picks up the new values.
     */
    public void initRegularLayout(int baseWidth, int baseHeight, int marginLeft, int marginTop, int marginRight, int marginBot) {
        this.marginLeft = marginLeft;
        this.marginBottom = marginBot;
        this.marginRight = marginRight;
        this.marginTop = marginTop;
        this.GRID_TYPE = GRID_TYPE_REGULAR;
        this.baseHeight = baseHeight;
        this.baseWidth = baseWidth;
        notifyDataSetChanged();
    }

    /**
     * Keeps the given list object itself, not a copy, so the caller's later changes show after the
     * next refresh. A null list makes getItemCount throw.
     */
    public void setItems(List<Media> items) {
        this.mediaList = items;
        notifyDataSetChanged();
    }

    public GalleryMediaAdapter(MyCityActivity activity, OnMediaImageSelectedListener onMediaImageListener, OnMediaVideoSelectedListener onMediaVideoSelectedListener) {
        this.GRID_TYPE = GRID_TYPE_STAGGERED;
        this.myCityActivity = activity;
        this.onMediaImageSelectedListener = onMediaImageListener;
        this.onMediaVideoSelectedListener = onMediaVideoSelectedListener;
    }

    public GalleryMediaAdapter(List<Media> mediaList, MyCityActivity activity, OnMediaImageSelectedListener onMediaImageListener, OnMediaVideoSelectedListener onMediaVideoSelectedListener) {
        this.mediaList = mediaList;
        this.myCityActivity = activity;
        this.onMediaImageSelectedListener = onMediaImageListener;
        this.onMediaVideoSelectedListener = onMediaVideoSelectedListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is the value getItemViewType returned for this position; the video branch
        // inflates the same image layout, and only the holder type differs.
        switch (viewType) {
            case TYPE_IMAGE:
                View imageView = LayoutInflater.from(myCityActivity).inflate(R.layout.item_media_image, parent, false);
                return new MediaImageVH(imageView);
            case TYPE_VIDEO:
                View videoView = LayoutInflater.from(myCityActivity).inflate(R.layout.item_media_image, parent, false);
                return new MediaVideoVH(videoView);
        }
        // Reached for view type -1, when the MIME type is neither image nor video: such an item
        // gets a cell that binds nothing, as a video does.
        return new MediaVideoVH(LayoutInflater.from(myCityActivity).inflate(R.layout.item_media_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The two holder classes are unrelated, so at most one of these checks matches for any
        // holder.
        if (holder instanceof MediaImageVH)
            ((MediaImageVH) holder).buildLayout(mediaList.get(position), position);

        if (holder instanceof MediaVideoVH)
            ((MediaVideoVH) holder).buildLayout(mediaList.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        // Matches by prefix, so image/jpeg gives TYPE_IMAGE and video/mp4 gives TYPE_VIDEO; a null
        // mime_type throws NullPointerException.
        if (mediaList.get(position).mime_type.startsWith("image"))
            return TYPE_IMAGE;
        else if (mediaList.get(position).mime_type.startsWith("video"))
            return TYPE_VIDEO;
        else return -1;
    }

    @Override
    public int getItemCount() {
        return mediaList.size();
    }

    public interface OnMediaImageSelectedListener {
        void onMediaImageSelected(Media media, int position);
    }

    public interface OnMediaVideoSelectedListener {
        void onMediaVideoSelected(Media media, int position);
    }

    class MediaImageVH extends RecyclerView.ViewHolder {

        private View view;
        private AppCompatImageView thumb;

        public MediaImageVH(@NonNull View itemView) {
            super(itemView);
            view = itemView;
            thumb = view.findViewById(R.id.item_media_image_imageview);
        }

        public void buildLayout(final Media media, final int position) {
            // Replaces the layout params only after initRegularLayout has set a positive width;
            // otherwise the inflated layout's own params stay.
            if (baseWidth > 0) {
                ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(baseWidth, baseHeight);
                params.rightMargin = marginRight;
                params.leftMargin = marginLeft;
                params.bottomMargin = marginBottom;
                params.topMargin = marginTop;
                view.setLayoutParams(params);
            }
            view.setOnClickListener(v -> {
                // Reports the position captured when the cell was bound, not one read again at tap
                // time.
                onMediaImageSelectedListener.onMediaImageSelected(media, position);
            });

            Picasso.get()
                    .load(media.url)
                    .resize(baseWidth, baseHeight)
                    .centerCrop()
                    .into(thumb);

        }

    }

    class MediaVideoVH extends RecyclerView.ViewHolder {

        private View view;
        private ImageView thumb;

        public MediaVideoVH(@NonNull View itemView) {
            super(itemView);
            view = itemView;
        }

        public void buildLayout(final Media media) {

        }
    }
}
