package it.fendanex.mycity.view.viewpagers;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.github.chrisbanes.photoview.PhotoView;
import com.squareup.picasso.Picasso;

import it.fendanex.mycity.R;
import it.fendanex.mycity.model.Media;
import it.fendanex.mycity.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * La classe {@link GalleryViewPagerAdapter} è responsabile della creazione delle singole
 * pagine con {@link PhotoView}. Visualizza le immagini grazie all'ausilio della
 * libreria Open-Source PhotoView
 */
public class GalleryViewPagerAdapter extends PagerAdapter {

    /** Activity che ospita l'adapter */
    AppCompatActivity appCompatActivity;
    /** La lista di {@link Media} da visualizzare */
    List<Media> medias;
    /** La lista di Uri delle immagini */
    List<Uri> mediaUris;
    /** Altezza e larghezza dello schermo */
    private int width, height;

    /**
     * Costruttore con lista di Media.
     * @param appCompatActivity Activity
     * @param medias La lista di {@link Media} da visualizzare
     */
    public GalleryViewPagerAdapter(AppCompatActivity appCompatActivity, ArrayList<Media> medias){
        this.appCompatActivity = appCompatActivity;
        this.medias = medias;
        init();
    }


    /**
     * Costruttore con lista di Uri
     * Permette di creare Gallery con Uri
     * @param appCompatActivity Activity
     * @param mediaUris La lista di Uri immagini da visualizzare
     */
    public GalleryViewPagerAdapter(AppCompatActivity appCompatActivity, List<Uri> mediaUris){
        this.appCompatActivity = appCompatActivity;
        this.mediaUris = mediaUris;
        init();
    }


    /**
     * Inizializza le dimensioni dello schermo
     */
    private void init(){
        /* Ottengo dimensioni dello schermo */
        width = Utils.getScreenSizePx(appCompatActivity)[0];
        // The screen size is read once at construction, so a later rotation does not update width
        // and height.
        height = Utils.getScreenSizePx(appCompatActivity)[1];
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        /* Effettua l'inflate del layout separato per ogni Item del ViewPager */
        LayoutInflater layoutInflater = LayoutInflater.from(appCompatActivity);
        // The page is inflated without attaching, then added by hand, because the pager expects
        // instantiateItem to add the view to the container.
        ViewGroup view = (ViewGroup) layoutInflater.inflate(R.layout.item_media_image_fullscreen,
                container, false);
        container.addView(view);

        /* Recupero la vista dell'immagine */
        PhotoView image = view.findViewById(R.id.item_media_image_fullscreen_image);

        /* Carico l'immagine corrente ridimensionata alle dimensioni dello schermo tramite Picasso */
        if(mediaUris != null){
            Uri mediaUri = mediaUris.get(position);
            Picasso.get()
                    .load(mediaUri)
                    .resize(width, height)
                    .centerInside()
                    .onlyScaleDown()
                    .into(image);
        } else if(medias != null){
            Media media = medias.get(position);
            Picasso.get()
                    .load(media.url)
                    .resize(width, height)
                    .centerInside()
                    .onlyScaleDown()
                    .into(image);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // object is the view returned by instantiateItem, hence the cast.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Must mirror the list choice in instantiateItem, otherwise positions would index the
        // wrong list; with no list the pager shows nothing.
        if(mediaUris != null)
            return mediaUris.size();
        else if(medias != null)
            return medias.size();
        else
            return 0;
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        // The returned page view is itself the key object, so identity comparison is enough.
        return v == o;
    }

}
