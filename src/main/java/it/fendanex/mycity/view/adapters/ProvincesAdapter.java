/*
 * Backs a selection spinner of provinces, with a prompt entry at position 0 ahead of the real
 * provinces. The collapsed view from getView ignores the position and shows promptTitle, with a
 * progress bar while loading. Drop-down rows from getDropDownView show the default title at
 * position 0, and the province at provinceList index n-1 at position n. setProvinces and
 * setLoading swap the list, and setPromptTitle changes the collapsed text. Each of these calls
 * notifyDataSetChanged so the spinner redraws. Rows are reused through a holder stored in the
 * view's tag.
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
import it.fendanex.mycity.model.Province;

import java.util.ArrayList;
import java.util.List;

public class ProvincesAdapter extends BaseAdapter {

    private AppCompatActivity appCompatActivity;

    private List<Province> provinceList;
    private boolean isLoading;
    private String promptTitle;

    private String defaultTitle;

    public ProvincesAdapter(AppCompatActivity appCompatActivity) {
        this.appCompatActivity = appCompatActivity;
        this.provinceList = new ArrayList<>();

        // Position 0 of the drop-down and getItem(0) both return this text, taken from the
        // prompt_provinces string.
        setDefaultTitle(appCompatActivity.getString(R.string.prompt_provinces));
    }

    @Override
    public int getCount() {
        // One extra slot is kept for the prompt entry, so an empty province list still gives a
        // count of 1.
        return provinceList.size() + 1;
    }

    @Override
    public String getItem(int position) {
        if (position == 0) {
            return getDefaultTitle();
        } else {
            // Positions are shifted by one for the prompt, so position 3 reads provinceList index
            // 2.
            return provinceList.get(position - 1).name;
        }
    }

    @Override
    public long getItemId(int position) {
        if (position == 0) {
            // The prompt entry gets id 0. Provinces report their own id field.
            return 0;
        } else {
            return provinceList.get(position - 1).id;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // vh stays null both for a freshly inflated view and for a recycled view that carries no
        // holder tag. The next block builds a holder in either case.
        ProvinceVH vh = null;
        if (view == null) {
            view = LayoutInflater.from(appCompatActivity).inflate(R.layout.item_city_selection_default, null);
        } else {
            vh = (ProvinceVH) view.getTag();
        }
        if (vh == null) {
            vh = new ProvinceVH();
            vh.textView = view.findViewById(R.id.item_city_selection_default_text);
            vh.progressBar = view.findViewById(R.id.item_city_selection_default_progressbar);

            view.setTag(vh);
        }

        // Every position gives the same collapsed content: the loading indicator state and the
        // current prompt title.
        vh.progressBar.setVisibility( isLoading()? View.VISIBLE : View.GONE );
        vh.textView.setText( promptTitle );

        return view;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
        // Notifying makes the spinner call getView again, so the progress bar matches the new
        // flag.
        notifyDataSetChanged();
    }

    public void setLoading(boolean isLoading, List<Province> provinceList) {
        this.isLoading = isLoading;
        // The flag and the list change together under a single redraw. The caller's list is kept
        // by reference.
        this.provinceList = provinceList;
        notifyDataSetChanged();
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
        // Unlike the other setters, this one does not notify. The new title appears at the next
        // redraw.
        this.defaultTitle = defaultTitle;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        ProvinceVH vh = null;
        if (view == null) {
            // Drop-down rows use a layout without a progress bar, so the holder's progressBar
            // field stays null on this path.
            view = LayoutInflater.from(appCompatActivity).inflate(R.layout.item_city_selection, null);
        } else {
            vh = (ProvinceVH) view.getTag();
        }
        if (vh == null) {
            vh = new ProvinceVH();

            vh.view = view;
            vh.textView = view.findViewById(R.id.item_city_selection_text);

            view.setTag(vh);
        }

        if (position == 0) {
            vh.textView.setText(getDefaultTitle());
        } else {
            // Uses the same one-position shift as getItem.
            vh.textView.setText(provinceList.get(position - 1).name);
        }

        return view;
    }

    public void setProvinces(List<Province> provinceList) {
        this.provinceList = provinceList;
        notifyDataSetChanged();
    }

    /**
     * Caches child view lookups in the row view's tag. Which fields get filled depends on which of
     * the two layouts was inflated.
     */
    private class ProvinceVH {
        public View view;
        public TextView textView;
        public ProgressBar progressBar;

        public ProvinceVH() {

        }
    }

}
