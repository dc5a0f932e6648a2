/*
 * Lists job entries, held as Info objects, in a RecyclerView with one item_job_indeed row each.
 * Binding fills the title and publish date, plus the abstract, the author's title and the first
 * point of interest's address when present. Each optional field is hidden when it has no value.
 * Tapping a row passes its Info to the OnJobSelectedListener.
 */
package it.fendanex.mycity.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.fendanex.mycity.R;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.model.Info;

import java.util.ArrayList;
import java.util.List;

public class JobAdapter extends RecyclerView.Adapter<JobAdapter.JobVH> {

    private MyCityActivity myCityActivity;
    /**
     * Never null, because the constructor substitutes an empty list.
     */
    @NonNull
    private List<Info> jobs;
    private OnJobSelectedListener listener;

    public interface OnJobSelectedListener {
        void OnJobSelected(Info job);
    }

    class JobVH extends RecyclerView.ViewHolder {

        private View view;
        TextView title, snippet, publishDate, company, address;

        public JobVH(@NonNull View itemView) {
            super(itemView);
            view = itemView;
            title = view.findViewById(R.id.item_indeed_job_title);
            snippet = view.findViewById(R.id.item_indeed_job_abstract);
            company = view.findViewById(R.id.item_indeed_job_company);
            address = view.findViewById(R.id.item_indeed_job_address);
            publishDate = view.findViewById(R.id.item_indeed_job_publish_date);
        }

        public void buildLayout(final Info job) {
            view.setOnClickListener(v -> {
                // The listener is read from the enclosing adapter only at tap time, so a null
                // listener throws then, not while binding.
                JobAdapter.this.listener.OnJobSelected(job);
            });
            title.setText(job.title);
            // Hides the snippet when empty; a reused row shows it again.
            snippet.setVisibility(View.VISIBLE);
            if(job.abstract_text == null || job.abstract_text.isEmpty()){
                snippet.setVisibility(View.GONE);
            }
            else{
                snippet.setText(job.abstract_text);
            }
            publishDate.setText(job.getPublishDateDisplay());
            publishDate.setTextColor(myCityActivity.myCityApplication.PRIMARY_COLOR);
            // Same show-then-hide reset as the snippet; job.author itself must be non-null, and
            // only its title may be null or empty.
            company.setVisibility(View.VISIBLE);
            if(job.author.title != null && !job.author.title.isEmpty())
                company.setText(job.author.title);
            else company.setVisibility(View.GONE);
            // Only the first POI's address is shown, and a null or empty pois list hides the
            // address line.
            if(job.pois != null && !job.pois.isEmpty()) {
                address.setText(job.pois.get(0).address);
                address.setVisibility(View.VISIBLE);
            }
            else address.setVisibility(View.GONE);
        }

    }

    /**
     * A null list becomes an empty one, so getItemCount and binding never see null.
     */
    public JobAdapter(List<Info> jobs, MyCityActivity myCityActivity, OnJobSelectedListener listener) {
        this.jobs = jobs;
        if(jobs == null)
            this.jobs = new ArrayList<Info>();
        this.myCityActivity = myCityActivity;
        this.listener = listener;
    }

    @NonNull
    @Override
    public JobVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the same item_job_indeed layout and view ids as JobsIndeedAdapter.
        View view = LayoutInflater.from(myCityActivity).inflate(R.layout.item_job_indeed, parent, false);
        return new JobVH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull JobVH holder, int position) {
        holder.buildLayout(jobs.get(position));
    }

    @Override
    public int getItemCount() {
        return jobs.size();
    }
}
