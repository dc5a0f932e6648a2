/*
 * Feeds a grid of media images. setData stores the list and refreshes the view, getCount reports
 * its size, and getView reuses or inflates a cell and has Picasso load that item's URL into it.
 * Each bitmap is resized to a square half the screen width wide and center-cropped, so two cells
 * fill one row. setData has to run before the grid asks for a count, because medias starts out
 * null.
 */
package it.fendanex.mycity.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import it.fendanex.mycity.R;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.model.Media;
import it.fendanex.mycity.util.Utils;

import java.util.List;

public class MosaicAdapter extends ArrayAdapter<Object> {

    private Context context;
    private List<Media> medias;

    private int imageWidth, imageHeight;
    private OnMediaImageSelectedListener listener;

    public MosaicAdapter(MyCityActivity context, OnMediaImageSelectedListener listener) {
        super(context, R.layout.item_media_image);
        this.context = context;

        // Half the screen width in pixels, so 1080 gives 540; the height copies it, which makes
        // Picasso's resize and center crop produce a square.
        imageWidth = (Utils.getScreenSizePx(context)[0] / 2);
        imageHeight = imageWidth;

        this.listener = listener;
    }

    public void setData(List<Media> medias) {
        this.medias = medias;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return medias.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View layout = convertView;

        // A position past the end of the list binds nothing and returns convertView as it came,
        // which may be null.
        if (position < medias.size()) {


            // A new view is inflated only when none is recycled; the image is loaded for this
            // position either way.
            if (layout == null) {

                // FILL LAYOUT
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                layout = inflater.inflate(R.layout.item_media_image, parent, false);
                final ImageView imageView = layout.findViewById(R.id.item_media_image_imageview);

                // LAYOUT PARAMS
                imageView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                imageView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
                int margin = Utils.dpToPx(context, 1);
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
                mlp.setMargins(margin, margin, margin, margin);
            }

            // IMAGE
            final Media m = medias.get(position);
            // The load always targets the cell's own ImageView, so a recycled cell takes the URL
            // of the item now at this position.
            Picasso.get().load(m.url).resize(imageWidth, imageHeight).centerCrop().into((ImageView) layout.findViewById(R.id.item_media_image_imageview));
        }
        return layout;
    }

    public interface OnMediaImageSelectedListener {
        void onMediaImageSelected(Media m, int pos);
    }
}
