/*
 * Binds news items (Info) into cards with an image, title, abstract, an author and date line, and
 * like and share controls. Each bind sizes the image to a 16:9 box across the screen and parses
 * publish_date for display. It then lets SharableManager draw the like and share controls from the
 * item's state. Tapping the card hands the item to the OnInfoSelectedListener. Share and like taps
 * go through SharableManager, and the item's counters and controls are then redrawn in place. Like
 * controls are hidden when the city's scenario is not authenticable.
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.InfoVH> {

    private List<Info> InfoList;
    private MyCityActivity myCityActivity;
    private NavigationManager.OnInfoSelectedListener listener;

    public NewsAdapter(List<Info> list, MyCityActivity myCityActivity, NavigationManager.OnInfoSelectedListener listener) {
        // The list is stored as given and getItemCount reads its size directly, so it must not be
        // null.
        this.InfoList = list;
        this.myCityActivity = myCityActivity;
        this.listener = listener;
    }

    @Override
    public InfoVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(myCityActivity).inflate(R.layout.item_news, parent, false);
        return new InfoVH(view);
    }

    @Override
    public void onBindViewHolder(InfoVH holder, int position) {
        holder.buildLayout(InfoList.get(position));
    }

    @Override
    public int getItemCount() {
        return InfoList.size();
    }

    class InfoVH extends RecyclerView.ViewHolder {
        private View view;
        ImageView image;
        TextView text;
        TextView title;
        TextView date;

        TextView likeCounter;
        TextView shareCounter;

        TextView likeCtaLabel;
        TextView shareCtaLabel;

        ImageView likeCtaIcon;
        ImageView shareCtaIcon;

        View likeCtaLayout;
        View shareCtaLayout;

        public InfoVH(View itemView) {
            super(itemView);
            view = itemView;

            image = itemView.findViewById(R.id.item_news_image);
            title = itemView.findViewById(R.id.item_news_title);
            text = itemView.findViewById(R.id.item_news_abstract);
            date = itemView.findViewById(R.id.item_news_publish_date);

            likeCounter = itemView.findViewById(R.id.item_share_like_counter);
            shareCounter = itemView.findViewById(R.id.item_share_share_counter);

            likeCtaLabel = itemView.findViewById(R.id.item_share_like_cta_label);
            shareCtaLabel = itemView.findViewById(R.id.item_share_share_cta_label);

            likeCtaIcon = itemView.findViewById(R.id.item_share_like_cta_icon);
            shareCtaIcon = itemView.findViewById(R.id.item_share_share_cta_icon);

            likeCtaLayout =  itemView.findViewById(R.id.item_share_like_cta_layout);
            shareCtaLayout =  itemView.findViewById(R.id.item_share_share_cta_layout);


           // The item view's context is the activity passed to LayoutInflater.from in
           // onCreateViewHolder, so this cast holds for holders created here. The check runs once
           // per holder, not once per bind.
           MyCityApplication myCityApplication =  (MyCityApplication) ((MyCityActivity) itemView.getContext()).getApplication();

           if(!myCityApplication.city.isScenarioAuthenticable()){
               // INVISIBLE rather than GONE hides the like control but keeps its space in the row.
               likeCtaLayout.setVisibility(View.INVISIBLE);
           }
        }

        public void buildLayout(final Info info) {
            // The box is the screen width less 24dp, and the height divides by 16 before
            // multiplying by 9. A width of 1008px gives 63 * 9 = 567px, while 1000px gives 62 * 9
            // = 558px rather than 562px.
            int imageWidth = (Utils.getScreenSizePx(myCityActivity)[0] - Utils.dpToPx(myCityActivity, 24));
            int imageHeight = (imageWidth / 16) * 9;
            ViewGroup.LayoutParams params = image.getLayoutParams();
            params.height = imageHeight;
            params.width = imageWidth;

            // Click listeners are reset on every bind, so a recycled holder always reports the
            // item it now shows.
            view.setOnClickListener((v) -> listener.onInfoSelected(info));
            title.setText(info.title);
            text.setText(info.abstract_text);

            // publish_date must match this pattern. The output uses "E, dd MMM yyyy" in the
            // default locale, with the author's title and a dash in front when an author is set.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d;
            // If the date does not parse, the text is emptied, so a recycled holder does not show
            // an earlier item's date.
            try {
                d = sdf.parse(info.publish_date);
                String dateDisplay;
                if (info.author != null)
                    dateDisplay = info.author.title + " - " + new SimpleDateFormat("E, dd MMM yyyy").format(d);
                else
                    dateDisplay = new SimpleDateFormat("E, dd MMM yyyy").format(d);
                date.setText(dateDisplay);
            } catch (Exception e) {
                e.printStackTrace();
                date.setText("");
            }
            date.setTextColor(myCityActivity.myCityApplication.PRIMARY_COLOR);

            // image
            if (info.image_thumb_url != null && !info.image_thumb_url.isEmpty()) {
                image.setVisibility(View.VISIBLE);
                Picasso.get().load(info.image_thumb_url).resize(imageWidth, imageHeight).centerCrop().into(image);
            } else
                image.setVisibility(View.GONE);

            likeCounter.setText(""+info.likes);
            shareCounter.setText(""+info.shares);


            SharableManager.drawLike(likeCtaLayout,info,myCityActivity);
            SharableManager.drawShare(shareCtaLayout,info,myCityActivity);



            // The callback that receives the shared item adds one to info.shares, marks the item
            // shared and redraws the control. This changes the list's own Info object, so later
            // rebinds keep the new count. The callback with no argument does nothing.
            shareCtaLayout.setOnClickListener((view)->{
                SharableManager.share(myCityActivity, info, new SharableManager.OnShareCallbackListener() {
                    @Override
                    public void onShareCallbackListener() {

                    }

                    @Override
                    public void onShareCallbackListener(Info sharedInfo) {
                        
                            info.shares++;
                            shareCounter.setText(""+info.shares);
                            info.shared=true;
                            SharableManager.drawShare(shareCtaLayout,info,myCityActivity);
                        



                    }
                });

            });

            likeCtaLayout.setOnClickListener((view -> {

                // toggleLikeAPI gets the layout, the item and a Retrofit callback. Its responses
                // go through checkAPIResponseNoDialog, which is given the call and this callback
                // as well.
                SharableManager.toggleLikeAPI(likeCtaLayout,info,myCityActivity,new Callback<APIResponse<Info>>() {
                    @Override
                    public void onResponse(Call<APIResponse<Info>> call, Response<APIResponse<Info>> response) {

                        APIUtils.checkAPIResponseNoDialog(myCityActivity, call, this, response);

                    }

                    @Override
                    public void onFailure(Call<APIResponse<Info>> call, Throwable t) {

                    }
                });
                // The counter and the like icon are redrawn as soon as toggleLikeAPI returns,
                // before any response arrives, so they show whatever state the item holds at that
                // moment.
                likeCounter.setText(""+info.likes);
                SharableManager.drawLike(likeCtaLayout,info,myCityActivity);


            }));

        }
    }
}
