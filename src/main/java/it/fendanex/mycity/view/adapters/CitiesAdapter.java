/*
 * Feeds a spinner-style selector of cities, with a prompt entry in front of the list. Position 0
 * is the default title, taken from the prompt_cities string unless it is replaced. Positions from
 * 1 upward map to citiesList at position-1, so the count is always one more than the list size.
 * The closed view ignores the position and shows promptTitle, plus a progress bar while loading.
 * Drop-down rows show the default title at position 0 and the city's name_prefix and name
 * elsewhere. setLoading, setCities and setPromptTitle update the state and then notify.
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
import it.fendanex.mycity.model.City;

import java.util.ArrayList;
import java.util.List;

public class CitiesAdapter extends BaseAdapter {
    private AppCompatActivity appCompatActivity;
    private List<City> citiesList;
    private boolean isLoading;
    private String promptTitle;
    private String defaultTitle;


    public CitiesAdapter(AppCompatActivity _appCompatActivity) {
        appCompatActivity = _appCompatActivity;
        citiesList = new ArrayList<>();

        setDefaultTitle(_appCompatActivity.getString(R.string.prompt_cities));
    }

    @Override
    public int getCount() {
        // The extra 1 is the prompt at position 0, so an empty city list still yields one row.
        return citiesList.size()+1;
    }

    @Override
    public String getItem(int position) {
        if (position == 0)
            return getDefaultTitle();
        else
            return citiesList.get(position-1).name;
    }

    @Override
    public long getItemId(int position) {
        // The prompt row gets id 0; city rows return their City.id.
        if (position == 0)
            return 0;
        return citiesList.get(position-1).id;
    }

    //View for the selected item
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CityVH holder = null;

        if(convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(appCompatActivity);
            convertView = mInflater.inflate(R.layout.item_city_selection_default, null);
        } else {
            holder = (CityVH) convertView.getTag();
        }

        // The holder is null when the view has just been inflated, or when a reused view carries
        // no tag. In both cases the view lookups are done once and cached in the tag.
        if(holder == null) {
            holder = new CityVH();
            holder.textView = convertView.findViewById(R.id.item_city_selection_default_text);
            holder.progressBar = convertView.findViewById(R.id.item_city_selection_default_progressbar);
            holder.logo = convertView.findViewById(R.id.item_city_selection_logo);
            convertView.setTag(holder);
        }

        // The position is not used here. The closed field shows the same prompt text whatever is
        // selected, with the spinner visible only while isLoading is true.
        holder.progressBar.setVisibility(isLoading() ? View.VISIBLE : View.GONE);
        holder.textView.setText(promptTitle);

        return convertView;
    }

    public boolean isLoading() {
        return isLoading;
    }

    public void setLoading(boolean _isLoading) {
        isLoading = _isLoading;
        notifyDataSetChanged();
    }

    /**
     * Sets the loading flag and replaces the list, so one notify redraws both.
     */
    public void setLoading(boolean _isLoading, List<City> _citiesList) {
        isLoading = _isLoading;
        citiesList = _citiesList;
        notifyDataSetChanged();
    }

    public String getDefaultTitle() {
        return defaultTitle;
    }

    /**
     * Unlike setPromptTitle, this does not notify, so the new text appears only at the next
     * redraw.
     */
    public void setDefaultTitle(String defaultTitle) {
        this.defaultTitle = defaultTitle;
    }

    public String getPromptTitle() {
        return promptTitle;
    }

    public void setPromptTitle(String promptTitle) {
        this.promptTitle = promptTitle;
        notifyDataSetChanged();
    }

    //View for the drop down items
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        CityVH holder = null;

        if(convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(appCompatActivity);
            convertView = mInflater.inflate(R.layout.item_city_selection, null);
        } else {
            holder = (CityVH) convertView.getTag();
        }

        if(holder == null) {
            holder = new CityVH();
            holder.textView = convertView.findViewById(R.id.item_city_selection_text);
            convertView.setTag(holder);
        }

        if(position == 0) {
            holder.textView.setText(getDefaultTitle());
        } else {
            // The prefix and name are joined with one space: a prefix "A" and a name "B" give "A
            // B".
            holder.textView.setText(citiesList.get(position-1).name_prefix +
                    " " + citiesList.get(position-1).name);
        }

        return convertView;
    }

    public void setCities(List<City> _citiesList) {
        citiesList = _citiesList;
        notifyDataSetChanged();
    }

    /**
     * Drop-down holders fill only textView, so their progressBar and logo stay null.
     */
    private class CityVH {
        public TextView textView;
        public ProgressBar progressBar;
        public ImageView logo;
    }
}
