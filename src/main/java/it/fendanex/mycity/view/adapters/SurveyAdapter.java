/*
 * Lists surveys as cards, each with an optional 16:9 thumbnail, a title and a coloured status
 * line, and passes a tapped survey to NavigationManager.OnInfoSelectedListener. The status is
 * worked out on every bind from whether the user has voted and from the survey's open_at and
 * close_at compared with the current time. A card can therefore move from preview to vote to
 * results as time passes and the list is redrawn. A null list given to the constructor becomes an
 * empty one, so the adapter then shows nothing.
 */
package it.fendanex.mycity.view.adapters;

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
import it.fendanex.mycity.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SurveyAdapter extends RecyclerView.Adapter<SurveyAdapter.SurveyVH> {

    private List<Info> surveyList;
    private MyCityActivity myCityActivity;
    private NavigationManager.OnInfoSelectedListener listener;

    public SurveyAdapter(List<Info> surveyList, MyCityActivity myCityActivity, NavigationManager.OnInfoSelectedListener listener) {
        if(surveyList == null) {
            surveyList = new ArrayList<>();
        }
        this.surveyList = surveyList;
        this.myCityActivity = myCityActivity;
        this.listener = listener;
    }

    @Override
    public SurveyVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(myCityActivity).inflate(R.layout.item_survey, parent, false);
        return new SurveyVH(view);
    }

    @Override
    public void onBindViewHolder(SurveyVH holder, int position) {
        holder.buildLayout(surveyList.get(position));
    }

    @Override
    public int getItemCount() {
        return surveyList.size();
    }

    class SurveyVH extends RecyclerView.ViewHolder{

        private final View view;
        ImageView image;
        TextView title;
        TextView statusLabel;
        ImageView statusIcon;

        public SurveyVH(View itemView) {
            super(itemView);

            view = itemView;
            image = view.findViewById(R.id.item_survey_image);
            title = view.findViewById(R.id.item_survey_title);
            statusLabel = view.findViewById(R.id.item_survey_status_label);
            statusIcon = view.findViewById(R.id.item_survey_status_icon);
        }

        public void buildLayout(Info info) {

            int[] size = Utils.getScreenSizePx(myCityActivity);

            // The image spans the screen width less 32dp. Integer division comes first in the
            // height, so a 1048px width gives 1048 / 16 = 65, then 65 * 9 = 585px, slightly below
            // an exact 16:9 height.
            int width = size[0]-Utils.dpToPx(myCityActivity, 32);
            int height = width / 16 * 9;
            // The existing layout params are changed in place, sizing the ImageView before Picasso
            // loads into it.
            ViewGroup.LayoutParams params = image.getLayoutParams();
            params.height = height;
            params.width = width;

            // An absent or empty thumbnail URL hides the image and the card shows only its text.
            // Otherwise the placeholder shows while loading and stays on error.
            if(info.image_thumb_url != null && !info.image_thumb_url.isEmpty()) {

                Picasso.get()
                        .load(info.image_thumb_url)
                        .resize(width, height)
                        .centerCrop()
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.placeholder)
                        .into(image);

                image.setVisibility(View.VISIBLE);
            } else {
                image.setVisibility(View.GONE);
            }

            view.setOnClickListener((v) -> {
                listener.onInfoSelected(info);
            });

            title.setText(info.title);


            String status = "";
            int textColor = 0;
            // A user who has voted always sees the results label, whatever the dates say.
            if(info.user_has_voted) {
                status = myCityActivity.getString(R.string.message_survey_collection_results);
                textColor = myCityActivity.getResources().getColor(R.color.report_status_rejected);
            } else {
                Date now = new Date();
                Date open;
                Date close;
                try {
                    // Both dates are parsed in the device's default time zone. At exactly the open
                    // or close time neither before nor after is true, so the survey reads as open
                    // for voting.
                    open = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(info.open_at);
                    close = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(info.close_at);
                    if(now.before(open)) {
                        status = myCityActivity.getString(R.string.message_survey_collection_preview);
                        textColor = myCityActivity.getResources().getColor(R.color.report_status_created);
                    } else if(now.after(close)){
                        status = myCityActivity.getString(R.string.message_survey_collection_results);
                        textColor = myCityActivity.getResources().getColor(R.color.report_status_rejected);
                    } else {
                        status = myCityActivity.getString(R.string.message_survey_collection_vote);
                        textColor = myCityActivity.getResources().getColor(R.color.report_status_completed);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }


            statusLabel.setText(status);
            statusLabel.setTextColor(textColor);

        }
    }
}
