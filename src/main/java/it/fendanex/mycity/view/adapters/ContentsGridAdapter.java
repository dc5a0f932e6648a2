/*
 * Shows Info items as grid cards with a picture, title and abstract, and passes a tapped card's
 * Info to a NavigationManager.OnInfoSelectedListener. The constructor drops null and typeless
 * entries from the caller's list in place. Each bind first resets the scale type and tint, then
 * loads a photo: the thumbnail if present, else image_url, else the bundled ic_moduli_info
 * drawable. A non-empty icon_url then takes over the same ImageView with a smaller, centred,
 * tinted icon and a shorter container. Card heights are derived from the screen width so that two
 * columns fit.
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
import it.fendanex.mycity.util.NavigationManager;
import it.fendanex.mycity.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ContentsGridAdapter extends RecyclerView.Adapter<ContentsGridAdapter.ContentVH> {

    private List<Info> contentList;
    private MyCityActivity myCityActivity;
    private NavigationManager.OnInfoSelectedListener listener;

    public ContentsGridAdapter(List<Info> _contentList, MyCityActivity _myCityActivity, NavigationManager.OnInfoSelectedListener _listener) {
        if (_contentList == null)
            contentList = new ArrayList<>();
        else
            contentList = _contentList;
        // The same in-place filter steps back after each removal, so runs of invalid entries are
        // all removed and the caller's list is changed.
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
    public ContentVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(myCityActivity).inflate(R.layout.item_content_grid, null);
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

        public ContentVH(@NonNull View view) {
            super(view);
            this.view = view;

            image = view.findViewById(R.id.item_content_grid_image);
            title = view.findViewById(R.id.item_content_grid_title);
            abstractText = view.findViewById(R.id.item_content_grid_abstract);
        }

        public void buildLayout(Info info) {

            // A recycled holder that showed an icon gets back the layout's scaling and no tint.
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.clearColorFilter();
            // The thumbnail is preferred and image_url is the fallback; with neither, the image
            // view gets back the layout's picture, not an earlier item's photo.
            if (info.image_thumb_url!=null && !info.image_thumb_url.isEmpty()) {
                // Integer arithmetic on half the screen width gives roughly a 4:3 height. On a
                // 1080 px screen: 1080/2 = 540, 540/16 = 33, 33*12 = 396. Picasso then crops the
                // photo to a 396×396 square.
                int imageSize = Utils.getScreenSizePx(myCityActivity)[0] / 2 / 16 * 12;
                ViewGroup.LayoutParams lp = image.getLayoutParams();
                lp.height = imageSize;
                image.setLayoutParams(lp);
                image.setVisibility(View.VISIBLE);
                Picasso.get().load(info.image_thumb_url)
                        .resize(imageSize, imageSize)
                        .centerCrop()
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.placeholder)
                        .into(image);
            } else
                if (info.image_url!=null && !info.image_url.isEmpty()) {
                    int imageSize = Utils.getScreenSizePx(myCityActivity)[0] / 2 / 16 * 12;
                    ViewGroup.LayoutParams lp = image.getLayoutParams();
                    lp.height = imageSize;
                    image.setLayoutParams(lp);
                    image.setVisibility(View.VISIBLE);
                    Picasso.get().load(info.image_url)
                            .resize(imageSize, imageSize)
                            .centerCrop()
                            .placeholder(R.drawable.placeholder)
                            .error(R.drawable.placeholder)
                            .into(image);
                } else
                    Picasso.get().load(R.drawable.ic_moduli_info).into(image);

            // This runs after the photo branches. Its into() call is the last one on the
            // ImageView, so Picasso cancels the earlier photo request, and the icon is what ends
            // up shown.
            if (info.icon_url!=null && !info.icon_url.isEmpty()) {
                // The icon is sized from half the screen width minus 32 dp. If dpToPx returned 96
                // on a 1080 px screen, iconSize would be 540 − 96 = 444. The container height
                // would then be 444/16*9 = 27*9 = 243, and the bitmap would be resized to 222×222.
                int iconSize = Utils.getScreenSizePx(myCityActivity)[0] / 2
                        - Utils.dpToPx(myCityActivity, 32);
                int imageSize = iconSize / 16 * 9;
                //Adjust height of image container (16:9)
                ViewGroup.LayoutParams lp = image.getLayoutParams();
                lp.height = imageSize;
                image.setLayoutParams(lp);
                Picasso.get().load(info.icon_url)
                        .resize(iconSize / 2, iconSize / 2)
                        .centerInside()
                        .into(image);
                // CENTER draws the icon at its resized size, without scaling, in the middle of the
                // shorter container. It undoes the CENTER_CROP set at the start of the bind.
                image.setScaleType(ImageView.ScaleType.CENTER);
                image.setVisibility(View.VISIBLE);
                // Tints the icon in the primary colour; the photos above have the filter cleared.
                image.setColorFilter(myCityActivity.myCityApplication.PRIMARY_COLOR);
            }

            title.setText(info.title);
            abstractText.setText(info.abstract_text);

            // The listener is replaced on each bind, so a recycled card reports the Info it
            // currently shows.
            view.setOnClickListener(v -> listener.onInfoSelected(info));
        }

    }

}
