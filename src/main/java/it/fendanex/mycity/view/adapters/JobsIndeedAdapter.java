/*
 * Lists IndeedJob results in a RecyclerView and supports loading more. When the last item is
 * bound, an optional BottomReachedListener is told, and addJobs appends the next batch to the same
 * list and refreshes. Each row copies the job's title, snippet, relative time, company and
 * location into the item_job_indeed views as given, without hiding empty fields. A tap passes the
 * job to the OnJobIndeedSelectedListener.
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
import it.fendanex.mycity.model.IndeedJob;

import java.util.ArrayList;
import java.util.List;

public class JobsIndeedAdapter extends RecyclerView.Adapter<JobsIndeedAdapter.JobIndeedVH> {

    private MyCityActivity myCityActivity;
    @NonNull
    private List<IndeedJob> indeedJobs;
    private OnJobIndeedSelectedListener listener;
    /**
     * Optional; when null, binding the last row triggers nothing extra.
     */
    private BottomReachedListener bottomReachedListener;

    public interface OnJobIndeedSelectedListener {
        void OnJobIndeedSelected(IndeedJob job);
    }

    class JobIndeedVH extends RecyclerView.ViewHolder {

        private View view;
        TextView title, snippet, publishDate, company, address;

        public JobIndeedVH(@NonNull View itemView) {
            super(itemView);
            view = itemView;
            title = view.findViewById(R.id.item_indeed_job_title);
            snippet = view.findViewById(R.id.item_indeed_job_abstract);
            company = view.findViewById(R.id.item_indeed_job_company);
            address = view.findViewById(R.id.item_indeed_job_address);
            publishDate = view.findViewById(R.id.item_indeed_job_publish_date);
        }

        public void buildLayout(final IndeedJob job) {
            view.setOnClickListener(v -> {
                JobsIndeedAdapter.this.listener.OnJobIndeedSelected(job);
            });
            title.setText(job.jobtitle);
            snippet.setText(job.snippet);
            publishDate.setText(job.formattedRelativeTime);
            publishDate.setTextColor(myCityActivity.myCityApplication.PRIMARY_COLOR);
            company.setText(job.company);
            address.setText(job.formattedLocationFull);
        }

    }

    public JobsIndeedAdapter(List<IndeedJob> indeedJobs, MyCityActivity myCityActivity, OnJobIndeedSelectedListener listener) {
        this.indeedJobs = indeedJobs;
        if(indeedJobs == null)
            this.indeedJobs = new ArrayList<IndeedJob>();
        this.myCityActivity = myCityActivity;
        this.listener = listener;
        this.bottomReachedListener = null;
    }

    public JobsIndeedAdapter(List<IndeedJob> indeedJobs, MyCityActivity myCityActivity, OnJobIndeedSelectedListener listener, BottomReachedListener bottomReachedListener) {
        this.indeedJobs = indeedJobs;
        if(indeedJobs == null)
            this.indeedJobs = new ArrayList<IndeedJob>();
        this.bottomReachedListener = bottomReachedListener;
        this.myCityActivity = myCityActivity;
        this.listener = listener;
    }

    @NonNull
    @Override
    public JobIndeedVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(myCityActivity).inflate(R.layout.item_job_indeed, parent, false);
        return new JobIndeedVH(view);
    }

    @Override
    public void onBindViewHolder(@NonNull JobIndeedVH holder, int position) {
        holder.buildLayout(indeedJobs.get(position));
        // Fires whenever the last position is bound, for example at position 19 with 20 jobs. The
        // callee should expect repeat calls, since that row can be bound again after scrolling.
        if (position == indeedJobs.size()-1 && (bottomReachedListener!=null & indeedJobs.size()>0))
            bottomReachedListener.onBottomReached();
    }

    @Override
    public int getItemCount() {
        return indeedJobs.size();
    }

    /**
     * Appends to the existing list and rebinds everything, and a null argument makes addAll throw.
     * Once more rows exist, binding the new last row fires bottomReachedListener again.
     */
    public void addJobs(List<IndeedJob> jobs){
        this.indeedJobs.addAll(jobs);
        this.notifyDataSetChanged();
    }
}
