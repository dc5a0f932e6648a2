/*
 * Feeds a ViewPager one page per highlight Info, using layout item_hightlight_v1. Each page shows
 * the title and an image decoded to 96 by 96 pixels and center-cropped, with the placeholder shown
 * while loading or on failure. A tap opens that item's info screen through the activity, which
 * must be a MyCityActivity because the handler casts it.
 */
package it.fendanex.mycity.view.viewpagers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.squareup.picasso.Picasso;

import it.fendanex.mycity.R;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.model.Info;
import it.fendanex.mycity.util.NavigationManager;

import java.util.ArrayList;
import java.util.List;

public class HightlightsViewPagerAdapter extends PagerAdapter {

    AppCompatActivity appCompatActivity;
    List<Info> hightlights = new ArrayList<>();


    /**
     * Costruttore di default
     */
    public HightlightsViewPagerAdapter(AppCompatActivity appCompatActivity, List<Info> hightlights){
        this.appCompatActivity = appCompatActivity;
        this.hightlights = hightlights;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        /* Inflater del layout */
        LayoutInflater layoutInflater = LayoutInflater.from(appCompatActivity);
        // With attachToRoot false, the view takes the container's layout params without being
        // added; addView below attaches it once.
        ViewGroup view = (ViewGroup) layoutInflater.inflate(R.layout.item_hightlight_v1, container,
                false);

        container.addView(view);

        /* Imposto il testo */
        TextView text = view.findViewById(R.id.item_hightlight_text);
        text.setText(hightlights.get(position).title);

        /* Imposto l'immagine */
        ImageView image = view.findViewById(R.id.item_hightlight_image);

        /* Carico l'immagine corrente tramite Picasso */
        Picasso
                .get()
                .load(hightlights.get(position).image_url)
                .resize(96, 96)
                .centerCrop()
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .into(image);

        // position is captured per page, so each handler opens the item it was built for.
        view.setOnClickListener(v ->
                NavigationManager.navigateToInfo((MyCityActivity) appCompatActivity, hightlights.get(position)));

        /* ritorno della vista corrente */
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return hightlights.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as its
        // key, and destroyItem removes that same view.
        return view == object;
    }
}
