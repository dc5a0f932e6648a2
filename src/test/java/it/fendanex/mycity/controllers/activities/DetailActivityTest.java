/*
 * Drives DetailActivity through the app's own navigation against the city API server that
 * StandInApplication starts. Before each test a user is logged into city 1201 and a HomeActivity
 * is built; a test starts a detail from it, builds the started activity and waits with Wait.until
 * for the API answers to fill its views. Expected values are read straight from the API (news,
 * onServer), and next and settle are reused by ListActivityTest.
 */
package it.fendanex.mycity.controllers.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import it.fendanex.mycity.R;
import it.fendanex.mycity.StandInApplication;
import it.fendanex.mycity.Wait;
import it.fendanex.mycity.controllers.fragments.RatingDialog;
import it.fendanex.mycity.model.Info;
import it.fendanex.mycity.util.Env;
import it.fendanex.mycity.util.NavigationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    private final StandInApplication app = (StandInApplication) RuntimeEnvironment.getApplication();
    private HomeActivity home;

    @Before
    public void logIn() throws IOException {
        app.storeCity("mario.rossi@example.org", "mycity123");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * Polls until the activity has started something, keeping the intent in a one-slot array
     * because a lambda cannot assign a local; getNextStartedActivity removes the intent it
     * returns, so each call waits for a new start.
     */
    static Intent next(Activity activity) {
        Intent[] next = new Intent[1];
        Wait.until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Lets the API answers that are under way arrive, for checks that nothing changed. */
    static void settle() {
        // Twenty rounds of running 50 ms of main-looper time and calling SystemClock.sleep for 50
        // ms let answers already on the way be posted and handled; nothing is asserted, so it
        // suits checks that something did not happen.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            SystemClock.sleep(50);
        }
    }

    static Info item(List<Info> items, int id) {
        // findFirst().get() throws NoSuchElementException when no item has the id, which fails the
        // test.
        return items.stream().filter(i -> i.id == id).findFirst().get();
    }

    private Info news(int id) throws IOException {
        return item(app.api.news(1201, "").execute().body().getData(), id);
    }

    /** Opens the item as the app does (NavigationManager.toDetail). */
    private DetailActivity detail(Info info) {
        // toDetail only starts an intent on home; next picks it up, and setup().visible() takes
        // the new activity through create, start and resume and attaches its window.
        NavigationManager.toDetail(home, info);
        return Robolectric.buildActivity(DetailActivity.class, next(home)).setup().visible().get();
    }

    private DetailActivity newsDetail() throws IOException {
        DetailActivity detail = detail(news(301));
        // The gallery turning visible is the sign that the detail of news 301 has loaded.
        Wait.until(() -> detail.galleryLayout.getVisibility() == View.VISIBLE);
        return detail;
    }

    private Info onServer(String type, int id) throws IOException {
        // Reads the server's current copy of a content, so a test can see whether a tap reached
        // the server.
        return app.api.content(1201, type, id, "").execute().body().getData();
    }

    @Test
    public void aNewsShowsItsBodyMapGalleryAttachmentsAndRelated() throws IOException {
        DetailActivity detail = newsDetail();

        assertEquals("Lavori in piazza Municipio", detail.title.getText().toString());
        // The body goes into a WebView through loadDataWithBaseURL; the shadow keeps the last data
        // passed.
        assertTrue(shadowOf(detail.description).getLastLoadDataWithBaseURL().data.contains("rifacimento della pavimentazione"));
        GoogleMap map = detail.mapView.getMap();
        assertEquals(View.VISIBLE, detail.mapView.getVisibility());
        assertEquals(2, map.getMarkers().size());
        Wait.until(() -> map.getCameraPosition().target.equals(new LatLng(45.81, 9.03)));
        assertEquals("+ 2 foto", detail.gallerySeeMore.getText().toString());
        assertEquals(1, detail.attachmentsLayout.getChildCount());
        TextView relatedLabel = detail.relatedContainer.getChildAt(0).findViewById(R.id.item_related_container_label);
        assertEquals("Eventi in piazza", relatedLabel.getText().toString());

        detail.galleryLayout.performClick();
        // Tapping the gallery starts the full-screen viewer, which must page over the two photos
        // starting at the first.
        ImageFullScreenActivity gallery = Robolectric.buildActivity(ImageFullScreenActivity.class, next(detail)).setup().get();
        ViewPager pager = gallery.findViewById(R.id.activity_image_fullscreen_hackviewpager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());

        // A relative link of the body, as the WebView resolves it, opens on the city site.
        shadowOf(detail.description).getWebViewClient().shouldOverrideUrlLoading(detail.description, "file:///android_asset/servizi/tari");
        assertEquals("https://www.comune.valfiorita.example/servizi/tari", next(detail).getDataString());
    }

    @Test
    public void likeAndUnlikeCountAtOnceAndOnTheServer() throws IOException {
        DetailActivity detail = newsDetail();

        // The counter changes on the tap, before any answer: 12 becomes 13 here, and the server is
        // then polled until it agrees.
        detail.likeCtaLayout.performClick();
        assertEquals("13", detail.likeCounter.getText().toString());
        // Lambdas passed to Wait cannot throw IOException, so it is rethrown as an AssertionError
        // that fails the test.
        Wait.until(() -> {
            try {
                return onServer("news", 301).likes == 13;
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(onServer("news", 301).liked);

        detail.likeCtaLayout.performClick();
        assertEquals("12", detail.likeCounter.getText().toString());
        Wait.until(() -> {
            try {
                return onServer("news", 301).likes == 12;
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        });

        // A guest's like is refused once (403), not taken for an expired token and sent again.
        app.storeCity(null, null);
        String token = app.getToken().access_token;
        newsDetail().likeCtaLayout.performClick();
        // Nothing visible happens, so settle gives the refused request its time before the token
        // and the server count are checked.
        settle();
        assertEquals(token, app.getToken().access_token);
        assertEquals(12, onServer("news", 301).likes);
    }

    @Test
    public void shareOffersTheLinkAndCountsTheShare() throws IOException {
        DetailActivity detail = newsDetail();

        detail.shareCtaLayout.performClick();

        // Sharing starts a chooser whose wrapped intent carries the item's link as EXTRA_TEXT; the
        // counter shows 4 only after an answer, so it is waited for, and the server must agree.
        Intent chooser = next(detail);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.comune.valfiorita.example/news/301", send.getStringExtra(Intent.EXTRA_TEXT));
        Wait.until(() -> detail.shareCounter.getText().toString().equals("4"));
        assertEquals(4, onServer("news", 301).shares);
    }

    @Test
    public void aPageShowsItsContactsAndOpensItsTable() throws IOException {
        // Item 212 is taken from the contents listed under 201; the detail is ready once its
        // single table row is added.
        DetailActivity detail = detail(item(app.api.contents(1201, 201).execute().body().getData(), 212));
        Wait.until(() -> detail.tablesLayout.getChildCount() == 1);

        // Five contact rows, the first keyed Email; tapping the table opens TableActivity titled
        // with the table's name and three rows in its layout.
        assertEquals(5, detail.metaLayout.getChildCount());
        TextView firstKey = detail.metaLayout.getChildAt(0).findViewById(R.id.item_meta_key);
        assertEquals("Email", firstKey.getText().toString());
        detail.tablesLayout.getChildAt(0).performClick();
        TableActivity table = Robolectric.buildActivity(TableActivity.class, next(detail)).setup().get();
        assertEquals("Numeri degli uffici", table.getSupportActionBar().getTitle().toString());
        TableLayout rows = table.findViewById(R.id.activity_table_layout);
        assertEquals(3, rows.getChildCount());
    }

    @Test
    public void anAgendaShowsItsPlaceAndItsServices() throws IOException {
        DetailActivity detail = detail(app.api.agendas(1201).execute().body().getData().get(0));
        // The agenda is ready once one related block is shown; its inner list holds three
        // services, and the map one marker.
        Wait.until(() -> detail.relatedContainer.getChildCount() == 1);

        LinearLayout services = detail.relatedContainer.getChildAt(0).findViewById(R.id.item_related_container_linearlayout);
        assertEquals(3, services.getChildCount());
        assertEquals(1, detail.mapView.getMap().getMarkers().size());
    }

    @Test
    public void anOpenSurveyOffersItsQuestions() throws IOException {
        DetailActivity detail = detail(item(app.api.surveys(1201).execute().body().getData(), 801));
        // The call-to-action bar appears once the survey is loaded; tapping it starts the
        // questions activity, named by class name, with the survey as a serialized Info extra
        // whose id is 801.
        Wait.until(() -> detail.ctaLayout.getVisibility() == View.VISIBLE);

        assertEquals("PARTECIPA AL SONDAGGIO", detail.ctaLabel.getText().toString());
        detail.ctaLayout.performClick();
        Intent questions = next(detail);
        assertEquals("it.fendanex.mycity.controllers.activities.surveys.SurveyQuestionsActivity", questions.getComponent().getClassName());
        assertEquals(801, ((Info) questions.getSerializableExtra(Env.INTENT_EXTRAS_SURVEY)).id);
    }

    @Test
    public void aDeepLinkOpensItsContent() {
        // A deep link extra on the HomeActivity intent makes home start DetailActivity itself; the
        // title is waited for since the content is fetched from the link.
        HomeActivity linked = Robolectric.buildActivity(HomeActivity.class, new Intent()
                .putExtra(Env.INTENT_EXTRAS_DEEPLINK, "https://app.example/1201/news/302")).setup().get();
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, next(linked)).setup().get();

        Wait.until(() -> "Raccolta differenziata: nuovo calendario".equals(detail.title.getText().toString()));
    }

    @Test
    public void theRatingDialogShowsOnTheSeventhDetail() throws IOException {
        Info info = news(302);
        // Six openings of the same news show no dialog, so ShadowDialog.getLatestDialog stays
        // null; only the seventh opening shows a RatingDialog.
        for (int session = 1; session < 7; session++) {
            detail(info);
            assertNull(ShadowDialog.getLatestDialog());
        }
        detail(info);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutLoginsOrServerDataOnlyTheListItemIsShown() throws IOException {
        // With hide_login set to 1 the like button must be hidden, left INVISIBLE rather than
        // GONE.
        app.city.hide_login = 1;
        Info gone = news(303);
        // Renaming the item to id 399, which the test does not expect the server to know, leaves
        // the detail with only the list item's data: its title stays, gallery and date are gone.
        gone.id = 399;
        DetailActivity detail = detail(gone);
        // A deep link with a city but no content yields a detail whose title stays empty; settle
        // then lets any answer arrive before the checks.
        DetailActivity badLink = Robolectric.buildActivity(DetailActivity.class, NavigationManager.resolveDeepLink("https://app.example/1201", home)).setup().get();
        settle();

        assertEquals(View.INVISIBLE, detail.likeCtaLayout.getVisibility());
        assertEquals("Iscrizioni al centro estivo", detail.title.getText().toString());
        assertEquals(View.GONE, detail.galleryLayout.getVisibility());
        assertEquals(View.GONE, detail.date.getVisibility());
        assertEquals("", badLink.title.getText().toString());
    }
}
