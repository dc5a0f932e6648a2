/*
 * Feeds a ViewPager one page per highlight Info, each showing the title and a 16:9 image and
 * opening that item's info screen on tap. The pager calls instantiateItem to build and attach a
 * page, isViewFromObject to match the returned view, and destroyItem to detach it. The list is
 * kept by reference, not copied.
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
import it.fendanex.mycity.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class HightlightsNewViewPagerAdapter extends PagerAdapter {

    AppCompatActivity appCompatActivity;
    List<Info> hightlights = new ArrayList<>();


    /**
     * Costruttore di default
     */
    public HightlightsNewViewPagerAdapter(AppCompatActivity appCompatActivity, List<Info> hightlights) {
        // The activity must be a MyCityActivity, because each page's click handler casts it.
        this.appCompatActivity = appCompatActivity;
        this.hightlights = hightlights;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        /* Inflater del layout */
        LayoutInflater layoutInflater = LayoutInflater.from(appCompatActivity);
        // With attachToRoot false, the view gets the container's layout params without being
        // added; addView below then attaches it exactly once.
        ViewGroup view = (ViewGroup) layoutInflater.inflate(R.layout.item_highlights_v2, container, false);

        container.addView(view);

        /* Imposto il testo */
        TextView text = view.findViewById(R.id.item_hightlight_text);
        text.setText(hightlights.get(position).title);

        /* Imposto l'immagine */
        ImageView image = view.findViewById(R.id.item_hightlight_image);

        /* Ridimensiono l'immagine alla larghezza dello schermo meno 96dp, in formato 16:9 */
        int width = Utils.getScreenSizePx(appCompatActivity)[0] - Utils.dpToPx(appCompatActivity, 96);
        // Dividing before multiplying truncates: with a 1080px screen and 96dp as 288px, width is
        // 792, 792 / 16 gives 49, and height is 441 rather than 445.5.
        int height = (width / 16) * 9;

        /* Imposto le dimensioni dell'immagine */
        image.getLayoutParams().width = width;
        // The ImageView gets the same box Picasso resizes to, so centerCrop fills it; the
        // placeholder shows while loading and when loading fails.
        image.getLayoutParams().height = height;


        /* Carico l'immagine corrente tramite Picasso */
        Picasso
                .get()
                .load(hightlights.get(position).image_url)
                .resize(width, height)
                .centerCrop()
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .into(image);

        // Each page's lambda keeps its own position and reads the list again when tapped.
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
        return view == object;
    }
}
