/*
 * Builds a home-style list. Info items of type menu or menus become MenuVH rows holding a
 * horizontal submenu, and every other type becomes a ContentVH tile that opens the item through
 * NavigationManager.navigateToInfo. getItemViewType picks the row kind from Info.type,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder dispatches by holder
 * class. A menu row fetches its children from the API on first bind and caches them on the Info
 * before showing them through a WidgetMenuChildAdapter. A null list becomes an empty one.
 */
package it.fendanex.mycity.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import it.fendanex.mycity.R;
import it.fendanex.mycity.api.APIResponse;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.model.Info;
import it.fendanex.mycity.util.NavigationManager;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WidgetMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Row kind codes; getItemViewType returns only TYPE_MENU or TYPE_CONTENT.
     */
    public static final int TYPE_CONTENT = 1;
    public static final int TYPE_MENU = 2;
    public static final int TYPE_LINK = 3;
    private List<Info> menuList;
    private MyCityActivity myCityActivity;


    public WidgetMenuAdapter(List<Info> menuList, MyCityActivity myCityActivity) {
        if(menuList == null) {
            menuList = new ArrayList<>();
        }
        this.menuList = menuList;
        this.myCityActivity = myCityActivity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than TYPE_MENU gets the content layout.
        if(viewType == TYPE_MENU) {
            return new MenuVH(LayoutInflater.from(myCityActivity).inflate(R.layout.widget_menu, parent, false));
        } else {
            return new ContentVH(LayoutInflater.from(myCityActivity).inflate(R.layout.widget_content, parent, false));
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof MenuVH) {
            ((MenuVH) holder).buildLayout(menuList.get(position));
        } else {
            ((ContentVH) holder).buildLayout(menuList.get(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        String type = menuList.get(position).type;
        // Matching ignores case, so "Menu" and "MENUS" also give a menu row; every other value,
        // including "links", gives a content row.
        if(type.equalsIgnoreCase("menus") || type.equalsIgnoreCase("menu")) {
            return TYPE_MENU;
        } else {
            return TYPE_CONTENT;
        }
    }

    @Override
    public int getItemCount() {
        return menuList.size();
    }

    class MenuVH extends RecyclerView.ViewHolder {

        private View view;
        RecyclerView recyclerView;
        ProgressBar progressBar;
        ImageView icon;
        TextView label;
        /**
         * The Info this holder last bound; the async callback compares against it to tell whether
         * the holder has since been reused.
         */
        Info bound;

        public MenuVH(View itemView) {
            super(itemView);
            view = itemView;
            recyclerView = itemView.findViewById(R.id.item_menu_first_level_recyclerview);
            progressBar = itemView.findViewById(R.id.item_menu_first_level_progressbar);
            icon = view.findViewById(R.id.widget_menu_icon);
            label = view.findViewById(R.id.widget_menu_label);
        }

        public void buildLayout(Info info) {
            // The icon is tinted with the app's primary colour, which replaces its own colours.
            Picasso.get().load(info.icon_url).into(icon);
            icon.setColorFilter(myCityActivity.myCityApplication.PRIMARY_COLOR);
            label.setText(info.title);
            bound = info;
            // The submenu is loaded once and stored on the Info, so later binds reuse it without a
            // new request. Until it comes, a recycled holder shows the progress bar and no submenu.
            if(info.subMenu == null) {
                progressBar.setVisibility(View.VISIBLE);
                recyclerView.setAdapter(null);
                Callback callback = new Callback<APIResponse<List<Info>>>() {
                    @Override
                    public void onResponse(Call<APIResponse<List<Info>>> call, Response<APIResponse<List<Info>>> response) {
                        // A response without a body leaves subMenu null, so the next bind of this
                        // item sends the request again. A failed call leaves the progress bar
                        // showing.
                        if(response.body() != null) {
                            info.subMenu = response.body().getData();
                            // The callback may arrive after this holder has been rebound to
                            // another item; the row is filled only if it still shows this one.
                            if(bound == info)
                                buildRecyclerView(info);
                        }
                    }

                    @Override
                    public void onFailure(Call<APIResponse<List<Info>>> call, Throwable t) {}
                };
                // The request is scoped by the current city's id and this menu item's id.
                myCityActivity.myCityApplication.api.contents(myCityActivity.myCityApplication.city.id, info.id).enqueue(callback);
            } else {
                buildRecyclerView(info);
            }
        }

        /**
         * Called both from bind and from the callback; it builds a new horizontal layout manager
         * and child adapter each time.
         */
        public void buildRecyclerView(Info info) {
            progressBar.setVisibility(View.GONE);
            recyclerView.setLayoutManager(new LinearLayoutManager(myCityActivity, LinearLayoutManager.HORIZONTAL, false));
            recyclerView.setAdapter(new WidgetMenuChildAdapter(info.subMenu, myCityActivity));
        }

    }

    class ContentVH extends RecyclerView.ViewHolder{

        private View view;
        ImageView imageView;
        TextView title;

        public ContentVH(View itemView) {
            super(itemView);
            view = itemView;
            imageView = view.findViewById(R.id.item_content_home_image);
            title = view.findViewById(R.id.item_content_home_title);
        }

        public void buildLayout(Info info) {
            // Links and menus items show a tinted icon centred without scaling; other items show
            // their thumbnail cropped to fill.
            if(info.type.equalsIgnoreCase("links") || info.type.equalsIgnoreCase("menus") ) {
                imageView.setColorFilter(myCityActivity.myCityApplication.PRIMARY_COLOR);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                Picasso.get().load(info.icon_url).into(imageView);
            } else {


                // The color filter is cleared here, so a recycled view does not keep the tint from
                // a link item.
                imageView.clearColorFilter();
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                Picasso.get().load(info.image_thumb_url).into(imageView);
            }

            title.setText(info.title);

            // Replaced on each bind so the click opens the item now shown.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NavigationManager.navigateToInfo(myCityActivity, info);
                }
            });
        }
    }
}
