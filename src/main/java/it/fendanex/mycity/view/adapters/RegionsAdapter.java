/*
 * Backs a selection spinner of regions, with a prompt entry at position 0 ahead of the regions.
 * The collapsed view from getView ignores the position and shows promptTitle, plus a progress bar
 * while loading. Drop-down rows show the default title at position 0, and the region at regionList
 * index n-1 at position n. setRegions and setLoading swap the list, and setPromptTitle changes the
 * collapsed text. Each of these calls notifyDataSetChanged so the spinner redraws. Row views are
 * reused through a holder stored in their tag.
 */
package it.fendanex.mycity.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import it.fendanex.mycity.R;
import it.fendanex.mycity.model.Region;

import java.util.List;

public class RegionsAdapter extends BaseAdapter {

    private AppCompatActivity appCompatActivity;
    private List<Region> regionList;
    private boolean isLoading;
    private String promptTitle;
    private String defaultTitle;

    /**
     * regionList must not be null, since getCount calls size() on it. The default title is always
     * taken from the prompt_regions string.
     */
    public RegionsAdapter(AppCompatActivity appCompatActivity, int titleResourceId, List<Region> regionList) {
        this.appCompatActivity = appCompatActivity;
        this.regionList = regionList;

        setDefaultTitle(appCompatActivity.getString(R.string.prompt_regions));
    }

    @Override
    public int getCount() {
        // One extra slot is kept for the prompt, so an empty region list still gives a count of 1.
        return regionList.size() + 1;
    }

    @Override
    public String getItem(int position) {
        if (position == 0) {
            return getDefaultTitle();
        } else {
            // Positions are shifted by one for the prompt, so position 2 reads regionList index 1.
            return regionList.get(position - 1).name;
        }
    }

    @Override
    public long getItemId(int position) {
        if (position == 0) {
            // The prompt entry gets id 0. Regions report their own id field.
            return 0L;
        } else {
            return regionList.get(position - 1).id;
        }
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // vh stays null both for a fresh view and for a recycled view with no holder tag. The next
        // block creates a holder in either case.
        RegionsAdapter.RegionVH vh = null;
        if (view == null) {
            // Passing the parent with attachToRoot false resolves the layout params against the
            // spinner while leaving the view unattached for the spinner to add.
            view = LayoutInflater.from(appCompatActivity).inflate(R.layout.item_city_selection_default, viewGroup, false);
        } else {
            vh = (RegionsAdapter.RegionVH) view.getTag();
        }
        if (vh == null) {
            vh = new RegionsAdapter.RegionVH();
            vh.textView = view.findViewById(R.id.item_city_selection_default_text);
            vh.progressBar = view.findViewById(R.id.item_city_selection_default_progressbar);

            view.setTag(vh);
        }
        // Every position gives the same collapsed content: the loading state and the current
        // prompt title.
        vh.progressBar.setVisibility(this.isLoading ? View.VISIBLE : View.GONE);
        vh.textView.setText(promptTitle);
        return view;
    }

    public String getPromptTitle() {
        return promptTitle;
    }

    public void setPromptTitle(String promptTitle) {
        this.promptTitle = promptTitle;
        notifyDataSetChanged();
    }

    public String getDefaultTitle() {
        return defaultTitle;
    }

    public void setDefaultTitle(String defaultTitle) {
        // Unlike the other setters, this one does not notify. The new text shows at the next
        // redraw.
        this.defaultTitle = defaultTitle;
    }

    public boolean isLoading() {
        return this.isLoading;
    }

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
        // Notifying makes the spinner redraw, so the progress bar follows the new flag.
        notifyDataSetChanged();
    }

    public void setLoading(boolean isLoading, List<Region> regionList) {
        this.isLoading = isLoading;
        // The flag and the list change together under a single redraw. The list is kept by
        // reference.
        this.regionList = regionList;
        notifyDataSetChanged();
    }

    /**
     * Drop-down rows use item_city_selection, which has no progress bar, so the holder's
     * progressBar stays null on this path.
     */
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        RegionsAdapter.RegionVH vh = null;
        if (view == null) {
            view = LayoutInflater.from(appCompatActivity).inflate(R.layout.item_city_selection, parent, false);
        } else {
            vh = (RegionsAdapter.RegionVH) view.getTag();
        }
        if (vh == null) {
            vh = new RegionsAdapter.RegionVH();
            vh.textView = view.findViewById(R.id.item_city_selection_text);

            vh.view = view;

            view.setTag(vh);
        }

        if (position == 0) {
            vh.textView.setText(getDefaultTitle());
        } else {
            // Uses the same one-position shift as getItem.
            vh.textView.setText(regionList.get(position - 1).name);
        }

        return view;
    }

    public void setRegions(List<Region> regionList) {
        this.regionList = regionList;
        notifyDataSetChanged();
    }

    /**
     * Caches child view lookups in the row view's tag. Which fields get filled depends on which
     * layout was inflated.
     */
    private class RegionVH {
        public View view;
        public TextView textView;
        public ProgressBar progressBar;

        public RegionVH() {
        }
    }
}
