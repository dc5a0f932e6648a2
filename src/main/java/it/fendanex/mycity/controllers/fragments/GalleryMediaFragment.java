/*
 * Shows one album's media in a three-column grid under a bar with the album title; tapping a
 * picture opens the current media list full screen at that position. The bar tint and back-button
 * state are kept in fields. The setters apply them to the views if these exist, and onCreateView
 * applies the fields, so either order works. vedi stores the album, clears the media and shows the
 * title, then downloads the media and shows them. showAlbum does nothing until both the adapter
 * and an album exist, so an album set before the view is shown once onCreateView runs.
 */
package it.fendanex.mycity.controllers.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.fendanex.mycity.R;
import it.fendanex.mycity.api.APIResponse;
import it.fendanex.mycity.api.APIUtils;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.model.Info;
import it.fendanex.mycity.model.Media;
import it.fendanex.mycity.util.Utils;
import it.fendanex.mycity.view.adapters.GalleryMediaAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The media of one album in three columns under a bar with the album's title; a picture opens the
 * album full screen. The bar's colour and back button may be set before the view exists.
 */
public class GalleryMediaFragment extends Fragment implements GalleryMediaAdapter.OnMediaImageSelectedListener {

    /**
     * Implemented by the parent fragment; the back button calls its goBack.
     */
    public interface goBackListener {
        void goBack();
    }

    /**
     * Opaque white until setBarTint is called.
     */
    private int barTint = 0xFFFFFFFF;
    /**
     * False until enableBackButton; there is no way here to turn it off again.
     */
    private boolean backButtonEnabled;
    private Info album;
    private List<Media> medias = new ArrayList<>();

    private View bar;
    private View backButton;
    private TextView title;
    private GalleryMediaAdapter adapter;

    public static GalleryMediaFragment newInstance() {
        return new GalleryMediaFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery_media, container, false);
        MyCityActivity myCityActivity = (MyCityActivity) getActivity();
        bar = view.findViewById(R.id.fragment_gallery_media_bar);
        backButton = view.findViewById(R.id.fragment_gallery_media_back);
        title = view.findViewById(R.id.fragment_gallery_media_title);
        RecyclerView recyclerView = view.findViewById(R.id.fragment_gallery_media_recyclerview);

        bar.setBackgroundColor(barTint);
        backButton.setVisibility(backButtonEnabled ? View.VISIBLE : View.GONE);
        // The parent fragment must implement goBackListener; the cast is made only when the button
        // is tapped.
        backButton.setOnClickListener(v -> ((goBackListener) getParentFragment()).goBack());

        // Each cell is a third of the screen width minus a margin on both sides. For example, on a
        // 1080 px screen with a 1 dp margin of 3 px, the cell is 360 - 6 = 354 px, and with
        // margins the row fills 3 × 360 px.
        int margin = Utils.dpToPx(myCityActivity, 1);
        int cell = Utils.getScreenSizePx(myCityActivity)[0] / 3 - 2 * margin;
        adapter = new GalleryMediaAdapter(myCityActivity, this, null);
        adapter.initRegularLayout(cell, cell, margin, margin, margin, margin);
        recyclerView.setLayoutManager(new GridLayoutManager(myCityActivity, 3));
        recyclerView.setAdapter(adapter);
        // This shows an album passed to vedi before the view existed.
        showAlbum();
        return view;
    }

    public void setBarTint(int color) {
        barTint = color;
        // Before onCreateView the colour is only stored and applied when the bar is created.
        if (bar != null) {
            bar.setBackgroundColor(color);
        }
    }

    public void enableBackButton() {
        backButtonEnabled = true;
        if (backButton != null) {
            backButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the album: its title at once, its media once downloaded.
     */
    public void vedi(Info album) {
        this.album = album;
        // Cleared first, so the new title is not shown over the previous album's media while the
        // download runs.
        medias = new ArrayList<>();
        showAlbum();
        MyCityActivity myCityActivity = (MyCityActivity) getActivity();
        myCityActivity.myCityApplication.api.albumsGallery(myCityActivity.myCityApplication.city.id, album.id).enqueue(new Callback<APIResponse<List<Media>>>() {
            @Override
            public void onResponse(Call<APIResponse<List<Media>>> call, Response<APIResponse<List<Media>>> response) {
                if (APIUtils.checkAPIResponseNoDialog(myCityActivity, call, this, response)) {
                    medias = response.body().getData();
                    // Replaces the list that onMediaImageSelected passes to the full-screen view.
                    showAlbum();
                }
            }

            @Override
            public void onFailure(Call<APIResponse<List<Media>>> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    private void showAlbum() {
        // Both are needed: the adapter exists only after onCreateView, and album only after vedi.
        if (adapter != null && album != null) {
            title.setText(album.title);
            adapter.setItems(medias);
        }
    }

    /**
     * The whole medias list goes to the full-screen view, so it can move from the tapped position
     * to the others.
     */
    @Override
    public void onMediaImageSelected(Media media, int position) {
        ((MyCityActivity) getActivity()).startFullScreenImageMedia(medias, position);
    }
}
