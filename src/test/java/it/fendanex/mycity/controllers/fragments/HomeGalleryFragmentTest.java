/*
 * Robolectric tests of the home gallery and of full-screen picture viewing. The first test gets an
 * OAuth token and a city and adds HomeGalleryFragment to MyCityActivity. It then clicks an album
 * to page to its media and clicks a picture. It builds ImageFullScreenActivity from the intent
 * that click recorded and checks its pager, then goes back to the albums. The other two tests
 * exercise GalleryMediaAdapter with an audio media and ImageFullScreenActivity started from a list
 * of URIs. cell() waits for list items, which only appear once loading and layout have run.
 */
package it.fendanex.mycity.controllers.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import it.fendanex.mycity.R;
import it.fendanex.mycity.StandInApplication;
import it.fendanex.mycity.Wait;
import it.fendanex.mycity.controllers.activities.ImageFullScreenActivity;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.model.Media;
import it.fendanex.mycity.util.Env;
import it.fendanex.mycity.view.adapters.GalleryMediaAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeGalleryFragmentTest {

    private final StandInApplication app = (StandInApplication) RuntimeEnvironment.getApplication();

    /**
     * findViewHolderForAdapterPosition returns null until the item is laid out, hence the polling.
     * The one-element array lets the lambda hand the holder out, because a lambda can only capture
     * effectively final locals.
     */
    private static RecyclerView.ViewHolder cell(MyCityActivity activity, int list, int position) {
        RecyclerView.ViewHolder[] cell = new RecyclerView.ViewHolder[1];
        Wait.until(() -> activity.findViewById(list) != null
                && (cell[0] = ((RecyclerView) activity.findViewById(list)).findViewHolderForAdapterPosition(position)) != null);
        return cell[0];
    }

    @Test
    public void anAlbumOpensItsMediaAndAPictureOpensFullScreen() throws IOException {
        // A client-credentials token is fetched with Env's client values and marked valid before
        // the activity is built, so the gallery's requests start with a token already set.
        app.setToken(app.api.clientCredentials(Env.OAUTH_CLIENT_CREDENTIALS, Env.OAUTH_CLIENT_ID, Env.OAUTH_CLIENT_SECRET).execute().body());
        app.setTokenValid(true);
        app.setCity(app.api.city(1201).execute().body().getData());
        MyCityActivity activity = Robolectric.buildActivity(MyCityActivity.class).setup().visible().get();
        HomeGalleryFragment gallery = HomeGalleryFragment.newInstance();
        // commitNow adds the fragment synchronously, so its views are in the hierarchy for the
        // findViewById just below.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, gallery).commitNow();
        ViewPager pager = activity.findViewById(R.id.fragment_home_gallery_viewpager);

        cell(activity, R.id.fragment_gallery_albums_recyclerview, 0).itemView.performClick();
        // Clicking an album turns the gallery pager from the albums page (0) to the media page
        // (1).
        assertEquals(1, pager.getCurrentItem());
        RecyclerView media = activity.findViewById(R.id.fragment_gallery_media_recyclerview);
        // The album's media load asynchronously; three items are expected.
        Wait.until(() -> media.getAdapter().getItemCount() == 3);
        cell(activity, R.id.fragment_gallery_media_recyclerview, 1).itemView.performClick();

        // Robolectric records the started intent instead of launching the activity, so the test
        // builds ImageFullScreenActivity from that intent itself.
        Intent fullScreen = shadowOf(activity).getNextStartedActivity();
        ImageFullScreenActivity pictures = Robolectric.buildActivity(ImageFullScreenActivity.class, fullScreen).setup().get();
        ViewPager picturesPager = pictures.findViewById(R.id.activity_image_fullscreen_hackviewpager);
        assertEquals(3, picturesPager.getAdapter().getCount());
        // The full-screen pager holds all three media and opens at the clicked position, 1.
        assertEquals(1, picturesPager.getCurrentItem());
        activity.findViewById(R.id.fragment_gallery_media_back).performClick();
        // The back view returns the gallery pager to the albums page.
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void aMediaNeitherPictureNorVideoGetsAnEmptyCell() {
        MyCityActivity activity = Robolectric.buildActivity(MyCityActivity.class).setup().get();
        Media audio = new Media();
        audio.mime_type = "audio/mpeg";
        GalleryMediaAdapter adapter = new GalleryMediaAdapter(activity, null, null);
        adapter.initRegularLayout(100, 100, 1, 1, 1, 1);
        adapter.setItems(List.of(audio));
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new GridLayoutManager(activity, 3));

        // The holder is created and bound directly, without any layout pass, using the view type
        // the adapter picks for the audio item; the cell must still contain its image view.
        RecyclerView.ViewHolder cell = adapter.createViewHolder(grid, adapter.getItemViewType(0));
        adapter.bindViewHolder(cell, 0);
        assertNotNull(cell.itemView.findViewById(R.id.item_media_image_imageview));
    }

    @Test
    public void pictureUrisArePagedFullScreen() {
        // The URIs are wrapped in an ArrayList because putParcelableArrayListExtra takes that
        // type.
        ArrayList<Uri> uris = new ArrayList<>(List.of(Uri.parse("file:///sdcard/a.jpg"), Uri.parse("file:///sdcard/b.jpg")));
        ImageFullScreenActivity pictures = Robolectric.buildActivity(ImageFullScreenActivity.class,
                new Intent().putParcelableArrayListExtra(Env.INTENT_EXTRAS_IMG_FULLSCREEN_URIS, uris)).setup().get();

        // One page per URI.
        assertEquals(2, ((ViewPager) pictures.findViewById(R.id.activity_image_fullscreen_hackviewpager)).getAdapter().getCount());
    }
}
