/*
 * Binds a list of Info items to a RecyclerView, one inflated row per item, each showing an image
 * loaded with Picasso and a title, and opening the item through NavigationManager when tapped.
 * onCreateViewHolder inflates the row layout using the activity as context, onBindViewHolder hands
 * the item at each position to the holder's buildLayout, and getItemCount reports the list size.
 * The list and the activity are kept as given at construction.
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
import it.fendanex.mycity.model.Info;
import it.fendanex.mycity.util.NavigationManager;

import java.util.List;

/**
 * This class handles second level menu items in home pager.
 * Each item is shown with an image and a title.
 */
public class WidgetMenuChildAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Info> menuList;
    private MyCityActivity myCityActivity;

    public WidgetMenuChildAdapter(List<Info> menuList, MyCityActivity myCityActivity) {

        this.menuList = menuList;
        this.myCityActivity = myCityActivity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The parent is passed so the row gets its layout params, and attachToRoot is false
        // because the RecyclerView adds the view itself.
        View view = LayoutInflater.from(myCityActivity).inflate(R.layout.widget_menu_child, parent, false);
        return new ContentVH(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ((ContentVH) holder).buildLayout(menuList.get(position));
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, and an empty list shows no rows.
        return menuList.size();
    }

    class ContentVH extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView title;
        private View view;

        public ContentVH(View view) {
            super(view);

            // The root view is kept so buildLayout can attach the click listener to the whole row.
            this.view = view;

            imageView = view.findViewById(R.id.item_content_home_second_level_image);
            title = view.findViewById(R.id.item_content_home_second_level_title);
        }

        public void buildLayout(final Info info) {

            // Types "links" and "menus", in any letter case, get an icon on a primary-color
            // background, centered and tinted white. Any other type gets a cropped thumbnail
            // instead. The type must be non-null.
            if (info.type.equalsIgnoreCase("links") || info.type.equalsIgnoreCase("menus")) {

                imageView.setBackgroundColor(myCityActivity.myCityApplication.PRIMARY_COLOR);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                imageView.setColorFilter(Color.WHITE);

                Picasso.get().load(info.icon_url).into(imageView);
            } else {
                // A recycled view gets back the layout's background, scaling and no tint.
                imageView.setBackgroundColor(0xFFEEEEEE);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.clearColorFilter();
                Picasso.get().load(info.image_thumb_url).into(imageView);
            }

            //-------------------------------------Click----------------------------------------- set new page
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener captures this bind's info, and each bind replaces the previous
                    // listener, so a recycled row opens its current item.
                    NavigationManager.navigateToInfo(myCityActivity, info);
                }
            });
            //--------------------------------------------------------------------------------------

            title.setText(info.title);
        }
    }
}
