/*
 * Backs a picker strip for report photos. Position 0 is always an add button whose click calls
 * PickImageListener.pickImage. Every later position shows one picked image Uri as a 100dp square
 * thumbnail, and its click passes the Uri and its ImageView to OnImagePickedSelectedListener. The
 * host adds results through addImage and drops them through removeImage, both of which redraw the
 * whole list, and getImages hands back the live list. Adapter positions are offset by one from
 * list indexes because of the leading button.
 */
package it.fendanex.mycity.view.adapters;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import it.fendanex.mycity.R;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ReportImagePickedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes: getItemViewType gives the first to position 0 and the second to every other
     * position.
     */
    private final int TYPE_NEW_MEDIA = 1;
    private final int TYPE_MEDIA_IMAGE = 2;

    /**
     * Picked images, newest first, since addImage inserts at index 0.
     */
    private List<Uri> imagesPath = new ArrayList<>();
    private MyCityActivity myCityActivity;
    private OnImagePickedSelectedListener listener;
    private PickImageListener pickListener;

    public ReportImagePickedAdapter(MyCityActivity myCityActivity, OnImagePickedSelectedListener listener, PickImageListener pickListener) {
        this.myCityActivity = myCityActivity;
        this.listener = listener;
        this.pickListener = pickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == TYPE_NEW_MEDIA) {
            View root = LayoutInflater.from(myCityActivity).inflate(R.layout.item_media_new, parent, false);
            return new NewMediaVH(root);
        } else if(viewType == TYPE_MEDIA_IMAGE) {
            View root = LayoutInflater.from(myCityActivity).inflate(R.layout.item_media_image, parent, false);
            return new MediaVH(root);
        }
        return  null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // position 0 is the "add image" item, images start at position 1
        if(holder instanceof NewMediaVH) {
            ((NewMediaVH)holder).buildLayout();
        } else if(holder instanceof MediaVH) {
            ((MediaVH)holder).buildLayout(imagesPath.get(position - 1));
        }

    }

    /**
     * Inserting at the front puts the newest image right after the add button: with images [a, b],
     * adding c gives [c, a, b], shown at positions 1, 2 and 3.
     */
    public void addImage(Uri imagePath) {
        imagesPath.add(0, imagePath);
        notifyDataSetChanged();
    }

    /**
     * Takes an adapter position, not a list index, so position 2 removes imagesPath index 1. A
     * position past the end leaves the list untouched, but the list is redrawn either way.
     */
    public void removeImage(int position) {
        if(position - 1 < imagesPath.size())
            imagesPath.remove(position - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // One extra row for the add button, so an empty list still shows one item.
        return imagesPath.size() + 1;
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made through it are not announced to
     * the RecyclerView.
     */
    public List<Uri> getImages() {
        return imagesPath;
    }

    @Override
    public int getItemViewType(int position) {
        if(position == 0) {
            return TYPE_NEW_MEDIA;
        } else {
            return TYPE_MEDIA_IMAGE;
        }
    }

    class NewMediaVH extends RecyclerView.ViewHolder{

        private View view;

        public NewMediaVH(View itemView) {
            super(itemView);
            view = itemView;
        }

        public void buildLayout() {

            view.setOnClickListener((v) -> pickListener.pickImage());

        }
    }

    public interface PickImageListener {
        void pickImage();
    }

    public interface OnImagePickedSelectedListener {
        void onImagePickedSelected(Uri imagePath, ImageView image);
    }

    class MediaVH extends RecyclerView.ViewHolder{

        ImageView image;
        private View view;

        public MediaVH(View itemView) {
            super(itemView);
            view = itemView;
            image = view.findViewById(R.id.item_media_image_imageview);
        }

        public void buildLayout(Uri imagePath) {

            // The thumbnail is sized to a 100dp square in pixels for this screen; centerCrop fills
            // that square and trims the longer side.
            int sizePx = Utils.dpToPx(myCityActivity, 100);
            Picasso.get()
                    .load(imagePath)
                    .resize(sizePx, sizePx)
                    .centerCrop()
                    .into(image);

            // The listener is replaced on each bind so a recycled holder reports the Uri it now
            // shows.
            view.setOnClickListener((v) -> {
                listener.onImagePickedSelected(imagePath, image);
            });

        }
    }
}
