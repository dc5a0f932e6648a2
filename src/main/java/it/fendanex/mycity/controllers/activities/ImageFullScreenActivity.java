/*
 * Shows images full screen in a swipeable pager built from the intent extras: a Media list under
 * "MEDIAS" or a Uri list under "URIS", each wrapped in a GalleryViewPagerAdapter, then opens the
 * page given by "INDEX". When both lists are passed, the URIS block runs second, so its adapter
 * and page limit win.
 */
package it.fendanex.mycity.controllers.activities;

import android.net.Uri;
import android.os.Bundle;

import it.fendanex.mycity.R;
import it.fendanex.mycity.model.Media;
import it.fendanex.mycity.view.viewpagers.GalleryViewPagerAdapter;
import it.fendanex.mycity.view.views.HackyViewPager;

import java.util.ArrayList;

public class ImageFullScreenActivity extends MyCityActivity {
    HackyViewPager hackyViewPager;
    private ArrayList<Media> mediaList;
    private ArrayList<Uri> uriList;
    private int index;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_fullscreen);
        hackyViewPager = findViewById(R.id.activity_image_fullscreen_hackviewpager);


        // Stays 0 when no list is passed; otherwise size minus one keeps every other page loaded,
        // e.g. 6 images give 5. ViewPager treats values below 1 as 1.
        int limit = 0;
        if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("MEDIAS")){
            mediaList = (ArrayList<Media>) getIntent().getExtras().getSerializable("MEDIAS");
            limit = mediaList.size()-1;
            hackyViewPager.setAdapter(new GalleryViewPagerAdapter(this, mediaList));
        }
        if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("URIS")){
            uriList = (ArrayList<Uri>) getIntent().getExtras().getSerializable("URIS");
            limit = uriList.size()-1;
            hackyViewPager.setAdapter(new GalleryViewPagerAdapter(this, uriList));
        }

        hackyViewPager.setOffscreenPageLimit(limit);

        if(getIntent().getExtras() != null && getIntent().getExtras().containsKey("INDEX")){
            index = getIntent().getExtras().getInt("INDEX");
            hackyViewPager.setCurrentItem(index);
        }
    }
}
