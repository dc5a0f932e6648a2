/*
 * Lists the city's albums in a two-column grid inside a parent fragment. After the view exists it
 * requests the albums through the host MyCityActivity's API, and on success sets the grid's layout
 * manager and adapter. The adapter's album tap is forwarded to the parent fragment, so this
 * fragment must be nested in a parent that implements OnAlbumSelectedListener and hosted by a
 * MyCityActivity.
 */
package it.fendanex.mycity.controllers.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import it.fendanex.mycity.view.adapters.GalleryAlbumAdapter;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The city's albums in two columns; the chosen album goes to the parent fragment.
 */
public class GalleryAlbumsFragment extends Fragment implements GalleryAlbumAdapter.OnAlbumSelectedListener {

    /**
     * Implemented by the parent fragment that receives the chosen album.
     */
    public interface OnAlbumSelectedListener {
        void onAlbumSelectedListener(Info album);
    }

    private RecyclerView recyclerView;

    public static GalleryAlbumsFragment newInstance() {
        return new GalleryAlbumsFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery_albums, container, false);
        // Kept in a field so the network callback can fill the list later.
        recyclerView = view.findViewById(R.id.fragment_gallery_albums_recyclerview);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host activity must be a MyCityActivity, as the cast requires.
        MyCityActivity myCityActivity = (MyCityActivity) getActivity();
        myCityActivity.myCityApplication.api.albums(myCityActivity.myCityApplication.city.id).enqueue(new Callback<APIResponse<List<Info>>>() {
            @Override
            public void onResponse(Call<APIResponse<List<Info>>> call, Response<APIResponse<List<Info>>> response) {
                if (APIUtils.checkAPIResponseNoDialog(myCityActivity, call, this, response)) {
                    // The layout manager and adapter are set only on a successful answer; until
                    // then the list has neither.
                    recyclerView.setLayoutManager(new GridLayoutManager(myCityActivity, 2));
                    recyclerView.setAdapter(new GalleryAlbumAdapter(response.body().getData(), myCityActivity, GalleryAlbumsFragment.this));
                }
            }

            @Override
            public void onFailure(Call<APIResponse<List<Info>>> call, Throwable t) {
                // On failure the error is only printed and the grid stays empty.
                t.printStackTrace();
            }
        });
    }

    /**
     * The parent fragment must implement OnAlbumSelectedListener; the cast fails otherwise.
     */
    @Override
    public void onAlbumSelected(Info album) {
        ((OnAlbumSelectedListener) getParentFragment()).onAlbumSelectedListener(album);
    }
}
