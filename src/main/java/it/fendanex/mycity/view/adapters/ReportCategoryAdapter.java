/*
 * Backs a selection spinner of report categories (Info items), with a prompt entry at position 0.
 * The collapsed view shows promptTitle with either a progress bar while loading or an arrow while
 * idle. Drop-down rows show the default title at position 0, and the title at reportCategoryList
 * index n-1 at position n. setPromptTitle takes a spinner position, not text, and finds the
 * collapsed text through the same mapping. setLoading changes the flag and can also replace the
 * list. Each of these calls notifyDataSetChanged so the spinner redraws.
 */
package it.fendanex.mycity.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import it.fendanex.mycity.R;
import it.fendanex.mycity.model.Info;

import java.util.ArrayList;
import java.util.List;

public class ReportCategoryAdapter extends BaseAdapter {

    private AppCompatActivity appCompatActivity;

    private List<Info> reportCategoryList;
    private boolean isLoading;

    private String promptTitle;
    private String defaultTitle;

    /**
     * Declares a callback that receives a category as a String.
     */
    public interface onCategorySelectedListener {
        void onCategorySelected(String category);
    }

    public ReportCategoryAdapter(AppCompatActivity appCompatActivity) {
        this.appCompatActivity = appCompatActivity;
        // Starts empty, so the count is 1 and only the prompt entry exists until a list is
        // supplied.
        this.reportCategoryList = new ArrayList<>();

        setDefaultTitle(appCompatActivity.getString(R.string.prompt_category));
        // The collapsed view shows the prompt text before any selection is made, rather than null.
        this.promptTitle = getDefaultTitle();
    }

    @Override
    public int getCount() {
        // One extra slot is kept for the prompt entry.
        return reportCategoryList.size() + 1;
    }

    @Override
    public String getItem(int position) {
        if(position == 0) {
            return getDefaultTitle();
        } else {
            // Positions are shifted by one, so position 2 reads reportCategoryList index 1.
            return reportCategoryList.get(position-1).title;
        }
    }

    @Override
    public long getItemId(int position) {
        if(position == 0) {
            // The prompt entry gets id 0. Categories report their own id field.
            return 0;
        } else {
            return reportCategoryList.get(position-1).id;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // vh stays null for a fresh view and for a recycled view with no holder tag. The next
        // block creates one in either case.
        ReportCategoryVH vh = null;
        if (view == null) {
            view = LayoutInflater.from(appCompatActivity).inflate(R.layout.item_report_category_default, parent, false);
        } else {
            vh = (ReportCategoryVH) view.getTag();
        }
        if (vh == null) {
            vh = new ReportCategoryVH();
            vh.textView = view.findViewById(R.id.item_report_category_default_text);
            vh.progressBar = view.findViewById(R.id.item_report_category_default_progressbar);
            vh.arrow = view.findViewById(R.id.item_report_category_default_arrow);

            view.setTag(vh);
        }

        // The progress bar and the arrow are never both visible: loading shows the progress bar
        // and hides the arrow, and idle does the reverse.
        vh.progressBar.setVisibility( isLoading()? View.VISIBLE : View.GONE );
        vh.arrow.setVisibility( isLoading()? View.GONE : View.VISIBLE );

        vh.textView.setText( promptTitle );

        return view;
    }

    public String getPromptTitle() {
        return promptTitle;
    }

    /**
     * Expects a spinner position from 0 to the list size. Position 0 restores the default title,
     * and position 3 takes the title at list index 2. A larger position makes list.get throw
     * IndexOutOfBoundsException.
     */
    public void setPromptTitle(int position) {

        if(position == 0) {
            this.promptTitle = this.defaultTitle;
        } else {
            this.promptTitle = reportCategoryList.get(position-1).title;
        }

        notifyDataSetChanged();
    }

    public String getDefaultTitle() {
        return defaultTitle;
    }

    public void setDefaultTitle(String defaultTitle) {
        // Does not touch promptTitle or notify. A new default shows at drop-down position 0 on the
        // next redraw, but reaches the collapsed view only after setPromptTitle(0).
        this.defaultTitle = defaultTitle;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
        notifyDataSetChanged();
    }

    public void setLoading(boolean isLoading, List<Info> reportCategoryList) {
        this.isLoading = isLoading;
        // The flag and the list change together under one redraw. The list is kept by reference,
        // and promptTitle is not recomputed.
        this.reportCategoryList = reportCategoryList;
        notifyDataSetChanged();
    }


    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        ReportCategoryVH vh = null;
        if( view == null){
            // Drop-down rows use a layout without a progress bar or arrow, so those holder fields
            // stay null on this path.
            view = LayoutInflater.from(appCompatActivity).inflate(R.layout.item_report_category, parent, false);
        } else {
            vh = (ReportCategoryVH) view.getTag();
        }
        if( vh == null){
            vh = new ReportCategoryVH();

            vh.textView = view.findViewById(R.id.item_report_category_text);

            vh.view = view;
            view.setTag(vh);
        }

        if(position == 0) {
            vh.textView.setText( getDefaultTitle() );
        } else {
            vh.textView.setText( reportCategoryList.get(position-1).title );
        }

        return view;
    }


    /**
     * Caches child view lookups in the row view's tag. Which fields get filled depends on whether
     * the collapsed or the drop-down layout was inflated.
     */
    private class ReportCategoryVH {
        public View view;
        public TextView textView;
        public ProgressBar progressBar;
        public ImageView arrow;

        public ReportCategoryVH() {

        }
    }

}
