/*
 * Shows events in a RecyclerView. Each row has a 16:9 thumbnail sized to the screen width, a
 * title, an abstract, a date line prefixed by the author when there is one, and like and share
 * controls. Row clicks go to the supplied listener, while like and share clicks go through
 * SharableManager. Their callbacks update the Info object in place and the counters on screen, so
 * the change is still there when the same item is bound again. Like controls are hidden when the
 * holder is built if the application's city scenario is not authenticable.
 */
package it.fendanex.mycity.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import it.fendanex.mycity.MyCityApplication;
import it.fendanex.mycity.R;
import it.fendanex.mycity.api.APIResponse;
import it.fendanex.mycity.api.APIUtils;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.model.Info;
import it.fendanex.mycity.util.NavigationManager;
import it.fendanex.mycity.util.SharableManager;
import it.fendanex.mycity.util.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.EventVH>
{

    /**
     * Never null after construction, because a null list passed in becomes an empty one. The list
     * passed in is kept as it is.
     */
    private List<Info> EventList = null;
    private MyCityActivity myCityActivity;
    private NavigationManager.OnInfoSelectedListener listener;


    /**
     * Constructor
     */
    public EventsAdapter(List<Info> eventList, MyCityActivity myCityActivity, NavigationManager.OnInfoSelectedListener listener)
    {
        this.EventList = eventList == null ? new ArrayList<>() : eventList ;
        this.myCityActivity = myCityActivity;
        this.listener = listener;
    }


    @Override public EventVH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the activity as context, so the row's context is the MyCityActivity that
        // the holder constructor casts to.
        View view = LayoutInflater.from(myCityActivity).inflate(R.layout.item_event, parent, false);
        return new EventVH(view);
    }

    @Override public void onBindViewHolder(EventVH holder, int position) {  holder.buildLayout( EventList.get(position));  }

    @Override public int getItemCount() {  return EventList.size();  }


    /**
     * Creates and inflates item view for event.
     */
    class EventVH extends RecyclerView.ViewHolder
    {
        // Layout elements
        private View view;
        ImageView image;
        TextView title;
        TextView text;
        TextView date;

        // Share & Like layout
        TextView likeCounter, shareCounter;
        TextView likeCtaLabel, shareCtaLabel;
        ImageView likeCtaIcon, shareCtaIcon;
        View likeCtaLayout, shareCtaLayout;

        /**
         * Constructor
         */
        public EventVH(View itemView) {
            super(itemView);

            view = itemView;

            // bind layout views
            image = view.findViewById(R.id.item_event_image);
            title = view.findViewById(R.id.item_event_title);
            text = view.findViewById(R.id.item_event_abstract);
            date = view.findViewById(R.id.item_event_publish_date);

            likeCounter = view.findViewById(R.id.item_share_like_counter);
            shareCounter = view.findViewById(R.id.item_share_share_counter);
            likeCtaLabel = view.findViewById(R.id.item_share_like_cta_label);
            shareCtaLabel = view.findViewById(R.id.item_share_share_cta_label);
            likeCtaIcon = view.findViewById(R.id.item_share_like_cta_icon);
            shareCtaIcon = view.findViewById(R.id.item_share_share_cta_icon);
            likeCtaLayout = view.findViewById(R.id.item_share_like_cta_layout);
            shareCtaLayout = view.findViewById(R.id.item_share_share_cta_layout);

            // hides like cta if "unauthenticable" scenario
            if (!((MyCityApplication)((MyCityActivity)view.getContext()).getApplication()).city.isScenarioAuthenticable()) {

                // INVISIBLE rather than GONE keeps the like block's space, so the share controls
                // stay where they are.
                likeCtaLayout.setVisibility( View.INVISIBLE );
            }

        }

        /**
         * Builds Event cell
         */
        public void buildLayout(Info event) {

            int itemWidthPx = Utils.getScreenSizePx(myCityActivity)[0];
            // Width is element 0 of the screen size array. Integer division runs before the
            // multiply: for 1080 px, 1080/16 = 67 and 67*9 = 603 px, a few pixels under the exact
            // 607.5.
            int itemHeight = (itemWidthPx / 16) * 9;

            ViewGroup.LayoutParams layoutParams = image.getLayoutParams();
            layoutParams.height = itemHeight;
            layoutParams.width = itemWidthPx;

            ///////////////////
            // Callbacks
            ///////////////////
            view.setOnClickListener( v -> listener.onInfoSelected(event));

            ///////////////////
            // Layout Rendering
            ///////////////////
            title.setText( event.title );
            text.setText( event.abstract_text );

            try {
                // Guarded because building the date display or the author prefix can throw; on
                // error the date text is left unchanged.
                String dateText = event.getStartEndDateDisplay();

                // if there's an author associated
                if (event.author != null)
                    dateText = event.author.title + " - " + dateText;

                date.setText(dateText);

            } catch (Exception e) {
                e.printStackTrace();
            }

            date.setTextColor( myCityActivity.myCityApplication.PRIMARY_COLOR );

            // loads thumbnail image
            if (event.image_thumb_url == null || event.image_thumb_url.isEmpty())
                image.setVisibility( View.GONE );

            else {
                image.setVisibility( View.VISIBLE );
                // Picasso resizes to the width and height computed above and center-crops; the
                // placeholder shows while loading and on error.
                Picasso.get().load( event.image_thumb_url )
                        .resize(itemWidthPx, itemHeight).centerCrop()
                        .placeholder( R.drawable.placeholder ).error( R.drawable.placeholder )
                        .into( image );
            }

            ///////////////////
            // Share & Like layout
            ///////////////////
            likeCounter.setText("" + event.likes );
            shareCounter.setText("" + event.shares );

            SharableManager.drawLike( likeCtaLayout, event, myCityActivity );
            SharableManager.drawShare( shareCtaLayout, event, myCityActivity );

            // callback is needed just for shares counter update
            shareCtaLayout.setOnClickListener(view -> SharableManager.share( myCityActivity, event, new SharableManager.OnShareCallbackListener() {

                @Override public void onShareCallbackListener(Info sharable) {

                    // Counter and shared flag are changed on the Info itself, so a later rebind of
                    // this item shows them.
                    event.shares++;
                    shareCounter.setText( "" + event.shares );

                    event.shared = true;
                    SharableManager.drawShare( shareCtaLayout, event, myCityActivity );
                }

                @Override public void onShareCallbackListener() { /* n.a. */ }
            }));

            likeCtaLayout.setOnClickListener(view -> {

                // callback is needed just for likes counter update
                SharableManager.toggleLikeAPI( likeCtaLayout, event, myCityActivity, new Callback<APIResponse<Info>>() {

                    @Override
                    public void onResponse(Call<APIResponse<Info>> call, Response<APIResponse<Info>> response) {
                        APIUtils.checkAPIResponseNoDialog( myCityActivity, call, this, response );
                    }

                    @Override
                    public void onFailure(Call<APIResponse<Info>> call, Throwable t) {
                    }
                });

                // Redrawn and re-read right after the call returns, so they show whatever
                // toggleLikeAPI changed on the item before returning.
                SharableManager.drawLike( likeCtaLayout, event, myCityActivity );
                likeCounter.setText("" + event.likes );
            });
        }

    }

}
