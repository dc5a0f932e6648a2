/*
 * Shows a list of city reports, one card per Info, with a coloured status banner, the first
 * point-of-interest address, the category name and a like control. Each ReportVH looks up its
 * views once when created and rewrites them in buildLayout on every bind, so recycled rows do not
 * carry values over from an earlier report. Tapping a card hands the report to
 * NavigationManager.OnInfoSelectedListener. Tapping the like control goes through SharableManager,
 * and the response is checked by APIUtils without a dialog.
 */
package it.fendanex.mycity.view.adapters;

import android.location.Geocoder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.fendanex.mycity.MyCityApplication;
import it.fendanex.mycity.R;
import it.fendanex.mycity.api.APIResponse;
import it.fendanex.mycity.api.APIUtils;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.model.Info;
import it.fendanex.mycity.util.NavigationManager;
import it.fendanex.mycity.util.SharableManager;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReportsAdapter extends RecyclerView.Adapter<ReportsAdapter.ReportVH> {

    /**
     * Held by reference: getItemCount and onBindViewHolder read it directly, so the adapter must
     * be notified after the caller changes it.
     */
    private List<Info> reportList;
    private MyCityActivity myCityActivity;
    private NavigationManager.OnInfoSelectedListener listener;
    private Geocoder geocoder;

    public ReportsAdapter(List<Info> reportList, MyCityActivity myCityActivity, NavigationManager.OnInfoSelectedListener listener) {
        this.reportList = reportList;
        this.myCityActivity = myCityActivity;
        this.listener = listener;
        geocoder = new Geocoder(myCityActivity);
    }

    @Override
    public ReportVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(myCityActivity).inflate(R.layout.item_report, parent, false);
        return new ReportVH(view);
    }

    @Override
    public void onBindViewHolder(ReportVH holder, int position) {
        holder.buildLayout(reportList.get(position));
    }

    @Override
    public int getItemCount() {
        return reportList.size();
    }

    /**
     * Holds one report card; the view lookups happen once here, so buildLayout only sets values.
     */
    class ReportVH extends RecyclerView.ViewHolder{

        private View view;
        View likeLayout;
        private TextView title;
        private TextView address;
        private TextView statusLabel;
        private ImageView statusIcon;
        private View statusLayout;
        private ImageView statusBottomTriangle;
        private TextView categoryLabel;
        private ImageView categoryIcon;

        public ReportVH(View itemView) {
            super(itemView);
            view = itemView;
            likeLayout = view.findViewById(R.id.item_share_report_like_layout);
            title = view.findViewById(R.id.item_report_title);
            address = view.findViewById(R.id.item_report_address);
            statusLabel = view.findViewById(R.id.item_report_status_text);
            statusIcon = view.findViewById(R.id.item_report_status_icon);
            statusLayout = view.findViewById(R.id.item_report_status_layout);
            statusBottomTriangle = view.findViewById(R.id.item_report_status_triangle);
            categoryLabel = view.findViewById(R.id.item_report_category_text);
            categoryIcon = view.findViewById(R.id.item_report_category_icon);
            // Hides the like control when the city's scenario is not authenticable; INVISIBLE
            // keeps its space in the card. The check runs once per holder, and the cast needs the
            // row's context to be a MyCityActivity.
            if (!((MyCityApplication)((MyCityActivity)itemView.getContext()).getApplication()).city.isScenarioAuthenticable()) {
                likeLayout.setVisibility(View.INVISIBLE);
            }
        }

        public void buildLayout(Info report) {

            // Status is chosen by the first set timestamp in the order rejected, completed, taken
            // over, else created: a report with both completed_at and rejected_at shows as
            // rejected.
            if(report.rejected_at != null) {
                statusIcon.setImageResource(R.drawable.ic_action_segnalazioni_respinta);
                statusLabel.setText(R.string.report_status_rejected);
                statusLayout.setBackgroundColor(myCityActivity.getResources().getColor(R.color.report_status_rejected));
                statusBottomTriangle.setColorFilter(myCityActivity.getResources().getColor(R.color.report_status_rejected));
            } else if(report.completed_at != null) {
                statusIcon.setImageResource(R.drawable.ic_action_segnalazioni_risolta);
                statusLabel.setText(R.string.report_status_completed);
                statusLayout.setBackgroundColor(myCityActivity.getResources().getColor(R.color.report_status_completed));
                statusBottomTriangle.setColorFilter(myCityActivity.getResources().getColor(R.color.report_status_completed));
            } else if(report.taken_over_at != null) {
                statusIcon.setImageResource(R.drawable.ic_action_segnalazioni_attesa);
                statusLabel.setText(R.string.report_status_taken);
                // A taken-over report uses the created status colour, while a report with no
                // timestamps uses the app's PRIMARY_COLOR.
                statusLayout.setBackgroundColor(myCityActivity.getResources().getColor(R.color.report_status_created));
                statusBottomTriangle.setColorFilter(myCityActivity.getResources().getColor(R.color.report_status_created));
            } else {
                statusIcon.setImageResource(R.drawable.ic_action_segnalazioni_ricevuta);
                statusLabel.setText(R.string.report_status_created);
                statusLayout.setBackgroundColor(myCityActivity.myCityApplication.PRIMARY_COLOR);
                statusBottomTriangle.setColorFilter(myCityActivity.myCityApplication.PRIMARY_COLOR);
            }

            // Only the first entry of pois supplies the address; a null or empty list falls to the
            // else branch.
            if(report.pois != null && report.pois.size() > 0) {
                this.address.setText(report.pois.get(0).address);
                this.address.setVisibility(View.VISIBLE);
            } else {
                // The address view is hidden, and shown again above when a recycled row gets a
                // report with pois.
                this.address.setVisibility(View.GONE);
            }



            // Bound again on each call so the click reports the Info now shown in this recycled
            // row.
            view.setOnClickListener((v) -> {
                listener.onInfoSelected(report);
            });

            title.setText(report.title);
            // The category icon is tinted with the app colour on each bind.
            categoryIcon.setColorFilter(myCityActivity.myCityApplication.PRIMARY_COLOR);

            // Draws the like state for this report before wiring the click that toggles it.
            SharableManager.drawLikeForReport(likeLayout, report, myCityActivity);
            likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // SharableManager makes the toggle request with likeLayout passed along. The
                    // response goes to APIUtils.checkAPIResponseNoDialog, and a network failure
                    // does nothing here.
                    SharableManager.toggleLikeAPI(likeLayout, report, myCityActivity, new Callback<APIResponse<Info>>() {
                        @Override
                        public void onResponse(Call<APIResponse<Info>> call, Response<APIResponse<Info>> response) {
                            APIUtils.checkAPIResponseNoDialog(myCityActivity, call, this, response);
                        }

                        @Override
                        public void onFailure(Call<APIResponse<Info>> call, Throwable t) {}
                    });
                }
            });

            // Without a category the label is emptied, so a recycled row does not keep the text
            // of an earlier report.
            if(report.category != null)
                categoryLabel.setText(report.category.title + "  ");
            else
                categoryLabel.setText("");

        }
    }
}
