/*
 * Lists feed entries grouped by month in a sectioned RecyclerView, with one header per FeedMonth
 * followed by that month's feeds. The library asks for the section count and the item count of
 * each section, then binds headers and rows through the two holder types built in
 * onCreateViewHolder. The casts in the bind methods rely on header view types getting a
 * HeaderViewHolder and every other type getting a FeedVH. Each feed row shows the shareable Info's
 * thumbnail, its like and share counters, and the feed's title and comment, and tapping the row
 * opens that Info.
 */
package it.fendanex.mycity.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import com.afollestad.sectionedrecyclerview.SectionedViewHolder;
import com.squareup.picasso.Picasso;

import it.fendanex.mycity.MyCityApplication;
import it.fendanex.mycity.R;
import it.fendanex.mycity.api.APIResponse;
import it.fendanex.mycity.api.APIUtils;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.model.Feed;
import it.fendanex.mycity.model.FeedMonth;
import it.fendanex.mycity.model.Info;
import it.fendanex.mycity.util.NavigationManager;
import it.fendanex.mycity.util.SharableManager;
import it.fendanex.mycity.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedsAdapter extends SectionedRecyclerViewAdapter<SectionedViewHolder>
{

    /**
     * Sections in display order. The constructor replaces this list with the one passed in, which
     * must not be null because getSectionCount reads its size.
     */
    List<FeedMonth> months = new ArrayList<>();
    MyCityActivity myCityActivity;

    public FeedsAdapter(MyCityActivity myCityActivity, List<FeedMonth> months) {
        this.months = months;
        this.myCityActivity = myCityActivity;
    }

    @Override
    public int getSectionCount() { return months.size(); }

    @Override
    public int getItemCount(int section) {
        // A section's item count is the size of that month's feeds list.
        return months.get(section).feeds.size();
    }

    @Override
    public void onBindHeaderViewHolder(SectionedViewHolder holder, int section, boolean expanded) {
        ((HeaderViewHolder)holder).doLayout(months.get(section));
    }

    @Override
    public void onBindFooterViewHolder(SectionedViewHolder holder, int section) {

    }

    /**
     * relativePosition is the index inside the section, so it indexes the month's feeds rather
     * than absolutePosition, which counts headers and rows together.
     */
    @Override
    public void onBindViewHolder(SectionedViewHolder holder, int section, int relativePosition, int absolutePosition) {
        ((FeedVH)holder).doLayout(months.get(section).feeds.get(relativePosition));
    }

    @Override
    public SectionedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // VIEW_TYPE_HEADER comes from the library; every other type gets a feed row.
        if( viewType == VIEW_TYPE_HEADER ){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feed_header, parent, false);
            return new FeedsAdapter.HeaderViewHolder(view);
        } else {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new FeedsAdapter.FeedVH(inflater.inflate(R.layout.item_feed, parent,false));
        }
    }

    public class FeedVH extends SectionedViewHolder implements View.OnClickListener {

        // Layout Elements
        View view;
        ImageView image;
        TextView publishDate;
        TextView title;
        TextView comment;

        // Share & Like Layout
        TextView likeCounter, shareCounter;
        View shareLayout;
        TextView likeCtaLabel, shareCtaLabel;
        ImageView likeCtaIcon, shareCtaIcon;
        View likeCtaLayout, shareCtaLayout;

        public FeedVH(View itemView) {
            super(itemView);

            view = itemView;

            image = view.findViewById(R.id.item_feed_image);
            publishDate = view.findViewById(R.id.item_feed_publish_date);
            title = view.findViewById(R.id.item_feed_title);
            comment = view.findViewById(R.id.item_feed_comment);

            likeCounter = view.findViewById(R.id.item_share_like_counter);
            shareCounter = view.findViewById(R.id.item_share_share_counter);

            shareLayout = view.findViewById(R.id.item_share_layout);

            likeCtaLabel = view.findViewById(R.id.item_share_like_cta_label);
            shareCtaLabel = view.findViewById(R.id.item_share_share_cta_label);
            likeCtaIcon = view.findViewById(R.id.item_share_like_cta_icon);
            shareCtaIcon = view.findViewById(R.id.item_share_share_cta_icon);
            likeCtaLayout = view.findViewById(R.id.item_share_like_cta_layout);
            shareCtaLayout = view.findViewById(R.id.item_share_share_cta_layout);

            // hides like cta if "unauthenticable" scenario
            if (!((MyCityApplication)((MyCityActivity)view.getContext()).getApplication()).city.isScenarioAuthenticable()) {

                // INVISIBLE keeps the like block's space, so the share controls keep their place.
                likeCtaLayout.setVisibility( View.INVISIBLE );
            }

        }

        @Override
        public void onClick(View view) {

        }

        public void doLayout( Feed feed ) {

            ///////////////////
            // Callbacks
            ///////////////////
            view.setOnClickListener(view -> NavigationManager.navigateToInfo( myCityActivity, feed.shareable));

            title.setText( feed.title );
            comment.setText( feed.comment );

            // Text comes from NavigationManager.getFeedPrimaryText and is colored with the
            // application's primary color.
            publishDate.setTextColor(myCityActivity.myCityApplication.PRIMARY_COLOR);
            publishDate.setText( NavigationManager.getFeedPrimaryText( feed, myCityActivity ));

            int itemWidthPx = Utils.getScreenSizePx(myCityActivity)[0];
            // Same 16:9 sizing as the event rows: for 720 px, 720/16 = 45 and 45*9 = 405 px.
            int itemHeight = (itemWidthPx / 16) * 9;

            // loads image
            if (feed.shareable.image_thumb_url != null && !feed.shareable.image_thumb_url.isEmpty()) {
                // Visibility is set in both branches because a recycled row may still be hidden
                // from an earlier item.
                image.setVisibility( View.VISIBLE );
                Picasso.get().load( feed.shareable.image_thumb_url )
                        .resize(itemWidthPx, itemHeight).centerCrop()
                        .placeholder( R.drawable.placeholder ).error( R.drawable.placeholder )
                        .into( image );
            }
            else
                image.setVisibility( View.GONE );

            ///////////////////
            // Share & Like layout
            ///////////////////
            likeCounter.setText("" + feed.shareable.likes );
            // Concatenating with "" avoids setText(int), which would treat the count as a resource
            // id.
            shareCounter.setText("" + feed.shareable.shares );

            SharableManager.drawLike( likeCtaLayout, feed.shareable, myCityActivity );
            SharableManager.drawShare( shareLayout, feed.shareable, myCityActivity );

            // callback is needed just for shares counter update
            shareCtaLayout.setOnClickListener(view -> SharableManager.share( myCityActivity, feed.shareable, new SharableManager.OnShareCallbackListener() {

                @Override public void onShareCallbackListener(Info sharable) {

                    // Updated on the shared Info object, so any other row showing the same Info
                    // shows the new count on rebind.
                    feed.shareable.shares++;
                    feed.shareable.shared = true;

                    shareCounter.setText( "" + feed.shareable.shares );
                    SharableManager.drawShare( shareCtaLayout, feed.shareable, myCityActivity );
                }

                @Override public void onShareCallbackListener() { /* n.a. */ }
            }));

            likeCtaLayout.setOnClickListener(view -> {

                // callback is needed just for likes counter update
                SharableManager.toggleLikeAPI( likeCtaLayout, feed.shareable, myCityActivity, new Callback<APIResponse<Info>>() {

                    @Override
                    public void onResponse(Call<APIResponse<Info>> call, Response<APIResponse<Info>> response) {
                        APIUtils.checkAPIResponseNoDialog( myCityActivity, call, this, response );
                    }

                    @Override
                    public void onFailure(Call<APIResponse<Info>> call, Throwable t) {
                    }
                });

                // Re-read after the call returns, so it shows what toggleLikeAPI changed on the
                // item before returning.
                likeCounter.setText("" + feed.shareable.likes );
            });
        }

        /**
         * Parses created_at as "yyyy-MM-dd hh:mm:ss" and formats it as short weekday, day and
         * month name in the default locale; it returns "" when parsing fails.
         */
        public String getTypeText( Feed feed ) {
            String typeText = "";
            try {
                Date date = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").parse( feed.created_at );
                typeText = new SimpleDateFormat("E dd MMMM").format(date);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return typeText;
        }

    }

    public class HeaderViewHolder extends SectionedViewHolder implements View.OnClickListener
    {
        TextView monthName;

        public HeaderViewHolder( View itemView ) {
            super(itemView);
            monthName = itemView.findViewById(R.id.item_feed_header_month);
        }

        @Override public void onClick(View view) {  }

        public void doLayout( FeedMonth month) {
            try {
                // Parses the "yyyy-MM" month key and shows the month name and year; if parsing
                // fails, the header keeps its previous text.
                Date date = new SimpleDateFormat("yyyy-MM").parse( month.year_month );
                monthName.setText( new SimpleDateFormat("MMMM yyyy").format(date) );
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
