/*
 * Hosts a two-page, non-swipeable pager with the albums fragment first and the media fragment
 * second, and implements the listener interfaces of both. Picking an album hands it to the media
 * fragment and slides to page 1, while the media fragment's back request steps the pager back one
 * page.
 */
package it.fendanex.mycity.controllers.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import it.fendanex.mycity.R;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.model.Info;
import it.fendanex.mycity.view.viewpagers.FragmentViewPagerAdapter;
import it.fendanex.mycity.view.viewpagers.NonSwipeableViewPager;

public class HomeGalleryFragment extends Fragment implements GalleryMediaFragment.goBackListener, GalleryAlbumsFragment.OnAlbumSelectedListener {

    NonSwipeableViewPager viewPager;
    private MyCityActivity myCityActivity;
    /**
     * Both children are created with this fragment rather than in onViewCreated, so a recreated
     * view puts the same two instances into its new adapter.
     */
    private GalleryMediaFragment mediaFragment = GalleryMediaFragment.newInstance();
    private GalleryAlbumsFragment albumFragment = GalleryAlbumsFragment.newInstance();

    public static HomeGalleryFragment newInstance(){
        return new HomeGalleryFragment();
    }

    @Override
    public void goBack() {
        // On the albums page, index 0, there is nothing to go back to, so the call does nothing.
        if(viewPager.getCurrentItem()>0){
            viewPager.setCurrentItem(viewPager.getCurrentItem()-1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view=inflater.inflate(R.layout.fragment_home_gallery,container,false);
        viewPager=view.findViewById(R.id.fragment_home_gallery_viewpager);
        myCityActivity = (MyCityActivity) getActivity();

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The array order sets the page indexes: albums is 0 and media is 1. goBack and
        // onAlbumSelectedListener both depend on this.
        viewPager.setAdapter(new FragmentViewPagerAdapter(getChildFragmentManager(),new Fragment[]{albumFragment,mediaFragment},null));
        mediaFragment.setBarTint(Color.TRANSPARENT);
        mediaFragment.enableBackButton();
    }

    @Override
    public void onAlbumSelectedListener(Info album) {
        mediaFragment.vedi(album);
        viewPager.setCurrentItem(1,true);
    }

}
