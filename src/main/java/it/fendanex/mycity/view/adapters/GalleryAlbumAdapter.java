/*
 * Shows album Info entries as fixed-size cells sized for two columns in a RecyclerView. The
 * constructor works out the cell size from the screen width and builds one gradient drawable that
 * all cells share. Each bind sets the cell size and column-dependent side margins, loads the album
 * image with Picasso at cell size, and lays the shared gradient over it. Tapping a cell passes its
 * Info to the OnAlbumSelectedListener.
 */
package it.fendanex.mycity.view.adapters;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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
import it.fendanex.mycity.util.Utils;

import java.util.List;

public class GalleryAlbumAdapter extends RecyclerView.Adapter<GalleryAlbumAdapter.AlbumVH> {

    private MyCityActivity myCityActivity;
    private List<Info> albumList;
    private OnAlbumSelectedListener listener;
    /**
     * One drawable shared by every cell's shadow view; it fades from the color_shadow_start color
     * at the bottom to 0, which is fully transparent, at the top.
     */
    private GradientDrawable shadowDrawable;
    private int cellWidth, cellHeight;

    public interface OnAlbumSelectedListener {
        void onAlbumSelected(Info album);
    }

    public GalleryAlbumAdapter(List<Info> albumList, MyCityActivity activity, OnAlbumSelectedListener listener) {
        this.albumList = albumList;
        this.myCityActivity = activity;
        this.listener = listener;
        shadowDrawable = new GradientDrawable();
        shadowDrawable.setColors(new int[]{Color.parseColor(activity.getString(R.string.color_shadow_start)), 0});
        shadowDrawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        shadowDrawable.setOrientation(GradientDrawable.Orientation.BOTTOM_TOP);
        shadowDrawable.setShape(GradientDrawable.RECTANGLE);
        // Half the screen width minus 12 dp; for example, a 1080 px screen where dpToPx(activity,
        // 12) is 36 gives 540 - 36 = 504 px.
        cellWidth = Utils.getScreenSizePx(activity)[0] / 2 - Utils.dpToPx(activity, 12);
        // Gives a 3:4 portrait cell, but the division truncates first: a width of 504 gives 168 *
        // 4 = 672, and a width of 505 also gives 672.
        cellHeight = (cellWidth / 3) * 4;
    }

    @NonNull
    @Override
    public AlbumVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(myCityActivity).inflate(R.layout.item_album, parent, false);
        return new AlbumVH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumVH holder, int position) {
        holder.buildLayout(albumList.get(position), position);
    }

    @Override
    public int getItemCount() {
        return albumList.size();
    }

    class AlbumVH extends RecyclerView.ViewHolder {

        private ImageView image;
        private View view;
        private TextView name;
        private View shadow;

        public AlbumVH(@NonNull View itemView) {
            super(itemView);
            view = itemView;
            image = view.findViewById(R.id.item_album_image);
            name = view.findViewById(R.id.item_album_name);
            shadow = view.findViewById(R.id.item_album_shadow);
        }

        public void buildLayout(final Info album, int position){
            view.getLayoutParams().width = cellWidth;
            view.getLayoutParams().height = cellHeight;
            // Even positions get 8 dp on the left and 4 dp on the right, and odd positions the
            // reverse. The outer edges therefore get 8 dp and the gap between the two columns is 4
            // + 4 dp.
            int marginLeft = position % 2 == 0 ? Utils.dpToPx(myCityActivity, 8) : Utils.dpToPx(myCityActivity, 4);
            int marginRight = position % 2 == 0 ? Utils.dpToPx(myCityActivity, 4) : Utils.dpToPx(myCityActivity, 8);
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).leftMargin = marginLeft;
            ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).rightMargin = marginRight;
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            name.setText(album.title);
            // Picasso resizes and centre-crops the download to exactly the cell size, and shows
            // the placeholder drawable until the image arrives.
            Picasso.get()
                    .load(album.image_url)
                    .resize(cellWidth, cellHeight)
                    .centerCrop()
                    .placeholder(R.drawable.placeholder)
                    .into(image);
            shadow.setBackground(shadowDrawable);
            view.setOnClickListener(v -> {
                listener.onAlbumSelected(album);
            });
        }
    }
}
