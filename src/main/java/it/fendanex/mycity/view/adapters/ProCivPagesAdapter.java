/*
 * Builds a list whose first row is an emergency plan card, followed by one row per Info page.
 * getItemViewType marks position 0 as the plan and every other position as a page.
 * onCreateViewHolder inflates the layout for that type, and onBindViewHolder picks the binding by
 * the holder's class. Taps on either kind of row go to the same OnInfoSelectedListener.
 */
package it.fendanex.mycity.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.fendanex.mycity.R;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.model.EmergencyPlan;
import it.fendanex.mycity.model.Info;
import it.fendanex.mycity.util.NavigationManager;

import java.util.ArrayList;
import java.util.List;

public class ProCivPagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<Info> pagesList;
    private NavigationManager.OnInfoSelectedListener listener;
    private EmergencyPlan emergencyPlan;
    private MyCityActivity myCityActivity;

    /**
     * These are instance fields, not constants. Only getItemViewType and onCreateViewHolder
     * compare against them.
     */
    private int TYPE_EMERGENCY_PLAN = 1;
    private int TYPE_PAGE = 2;

    public ProCivPagesAdapter(List<Info> list, EmergencyPlan emergencyPlan, MyCityActivity myCityActivity, NavigationManager.OnInfoSelectedListener listener) {
        // A null page list becomes empty, which leaves a list holding only the plan row.
        pagesList = list == null ? new ArrayList<Info>() : list;
        this.listener = listener;
        // emergencyPlan may be null. The plan row still exists, and its holder then binds nothing.
        this.emergencyPlan = emergencyPlan;
        this.myCityActivity = myCityActivity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == TYPE_EMERGENCY_PLAN) {
            View view = LayoutInflater.from(myCityActivity).inflate(R.layout.item_prociv_emergencyplan, parent, false);
            return new EmergencyPlanVH(view);
        } else if(viewType == TYPE_PAGE) {
            View view = LayoutInflater.from(myCityActivity).inflate(R.layout.item_prociv_page, parent, false);
            return new PageVH(view);
        } else return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Pages are shifted by one because position 0 is the plan. With three pages the count is
        // 4, and position 2 binds pagesList.get(1).
        if(holder instanceof PageVH) {
            ((PageVH)holder).buildLayout(pagesList.get(position - 1));
        } else if(holder instanceof  EmergencyPlanVH) {
            ((EmergencyPlanVH)holder).buildLayout(emergencyPlan);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_EMERGENCY_PLAN : TYPE_PAGE;
    }

    @Override
    public int getItemCount() {
        // The +1 is the plan row, which is counted even when emergencyPlan is null.
        return pagesList.size() + 1;
    }

    class EmergencyPlanVH extends RecyclerView.ViewHolder {
        View view;
        TextView title;
        TextView body;
        View decoration;

        public EmergencyPlanVH(View itemView) {
            super(itemView);
            view = itemView;

            title = itemView.findViewById(R.id.item_prociv_emergencyplan_title);
            body = itemView.findViewById(R.id.item_prociv_emergencyplan_abstract);
            decoration = itemView.findViewById(R.id.item_prociv_emergencyplan_decoration);
        }

        public void buildLayout(final EmergencyPlan emergencyPlan) {
            // With a null plan no text, colour or click listener is set, so the views keep what
            // the layout gives them.
            if(emergencyPlan != null) {
                title.setText(emergencyPlan.title);
                body.setText(emergencyPlan.abstract_text);
                // The decoration view's background takes the app's primary colour.
                decoration.setBackgroundColor(myCityActivity.myCityApplication.PRIMARY_COLOR);
                view.setOnClickListener((v)-> {
                    // The plan goes to the Info listener, so EmergencyPlan must be assignable to
                    // Info for this call.
                    listener.onInfoSelected(emergencyPlan);
                });
            }
        }
    }

    class PageVH extends RecyclerView.ViewHolder {
        private View view;

        TextView title;
        TextView text;

        public PageVH(View itemView) {
            super(itemView);
            view = itemView;

            title = itemView.findViewById(R.id.item_prociv_page_title);
            text = itemView.findViewById(R.id.item_prociv_page_abstract);
        }

        public void buildLayout(final Info page) {
            view.setOnClickListener((v)-> {
                listener.onInfoSelected(page);
            });

            title.setText(page.title);
            text.setText(page.abstract_text);
        }
    }

    public interface OnEmergencyPlanSelectedListener {
        void onEmergencyPlanSelected(EmergencyPlan emergencyPlan);
    }

    public interface OnPageSelectedListener {
        void onPageSelected(Info page);
    }
}
