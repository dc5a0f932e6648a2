/*
 * Robolectric tests for the screen that shows a module's items as a list beside a map, reached
 * from the city home screen through NavigationManager.toModule. Each test first stores a city and
 * a session with inCity. It then drains started intents with open to build the wanted screen,
 * waits with rows until its RecyclerView is filled and laid out, and reads rows, map markers and
 * follow-up intents. Checks poll through Wait.until rather than asserting at once, since they wait
 * on views that fill after the screen is built.
 */
package it.fendanex.mycity.controllers.activities;

import static it.fendanex.mycity.controllers.activities.ListActivityTest.bound;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import it.fendanex.mycity.R;
import it.fendanex.mycity.StandInApplication;
import it.fendanex.mycity.Wait;
import it.fendanex.mycity.controllers.activities.report.ReportDetailActivity;
import it.fendanex.mycity.controllers.fragments.MapFragment;
import it.fendanex.mycity.model.Info;
import it.fendanex.mycity.util.Env;
import it.fendanex.mycity.util.NavigationManager;
import it.fendanex.mycity.view.adapters.ReportsAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class ListMappedActivityTest {

    /**
     * The application under test, cast so the tests can reach its api client and its setters for
     * token, city and user.
     */
    private final StandInApplication app = (StandInApplication) RuntimeEnvironment.getApplication();

    /** Stores city 1201 with this user logged in, or with a guest when email is null; returns a screen to start from. */
    public static MyCityActivity inCity(StandInApplication app, String email, String password) throws IOException {
        // The token comes from a client-credentials grant for a guest, or from a password grant
        // for a user. It is stored first, ahead of the city and user calls below that go through
        // the same api.
        app.setToken(email == null
                ? app.api.clientCredentials(Env.OAUTH_CLIENT_CREDENTIALS, Env.OAUTH_CLIENT_ID, Env.OAUTH_CLIENT_SECRET).execute().body()
                : app.api.passwordGrant(Env.OAUTH_PASSWORD_GRANT, Env.OAUTH_CLIENT_ID, Env.OAUTH_CLIENT_SECRET, email, password).execute().body());
        app.setTokenValid(true);
        // The city is read from the data field of the response body; every test of this file
        // starts from city 1201.
        app.setCity(app.api.city(1201).execute().body().getData());
        if (email == null) {
            app.setUserGuest(true);
        } else {
            app.setUser(app.api.user().execute().body().getData());
        }
        // setup() drives the activity through create, start and resume and makes it visible, so
        // intents it starts on launch are already queued when open is called.
        return Robolectric.buildActivity(MyCityActivity.class).setup().get();
    }

    /** Starts the screen of this type that from started last, past the others (a tutorial). */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent;
        // Each getNextStartedActivity call removes one intent from the queue, so skipped intents
        // are consumed. For example, if the host started a tutorial and then ListMappedActivity,
        // the first pass skips the tutorial and the second matches. Intents with no component are
        // skipped too. A null result means the queue ran out without a match, which fails the
        // assertion.
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && (intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName())));
        assertNotNull("no " + type.getSimpleName() + " started", intent);
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    /** The list of the screen once it holds count rows, laid out. */
    public static RecyclerView rows(Activity activity, int id, int count) {
        RecyclerView list = activity.findViewById(id);
        // The wait needs the exact count, not just an adapter, and a holder at position 0, so
        // callers can read row 0 at once; any other position must be scrolled to first.
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count
                && list.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    public static View row(RecyclerView list, int position) {
        // Works only while that position is laid out; otherwise findViewHolderForAdapterPosition
        // gives null and this throws NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The map of the first SupportMapFragment under the activity's fragments. */
    public static GoogleMap map(FragmentActivity activity) {
        // Only the activity's top-level fragments are searched. A SupportMapFragment there is used
        // directly, while a MapFragment holds its map in a child fragment tagged MAP_FRAGMENT; if
        // neither appears, the AssertionError fails the test.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof SupportMapFragment) {
                return ((SupportMapFragment) fragment).getMap();
            }
            if (fragment instanceof MapFragment) {
                return ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentByTag("MAP_FRAGMENT")).getMap();
            }
        }
        throw new AssertionError("no map");
    }

    public static List<String> markerTitles(GoogleMap map) {
        // Titles keep the order of getMarkers(), and the association test compares them with
        // List.equals, which checks order as well as content.
        return map.getMarkers().stream().map(Marker::getTitle).collect(Collectors.toList());
    }

    private Info kept(int report) {
        try {
            // Reads the report as the server now keeps it, not as the screen shows it. The
            // IOException is rethrown unchecked, so the lambda passed to Wait.until can call this
            // without handling it.
            return app.api.reportDetail(1201, report).execute().body().getData();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Test
    public void theCityReportsShowTheirStatusAndPinsAndAReportOpensWithTheCityReply() throws IOException {
        MyCityActivity host = inCity(app, "mario.rossi@example.org", "mycity123");
        NavigationManager.toModule(host, Env.MODULE_REPORTS);
        ListMappedActivity reports = open(host, ListMappedActivity.class);
        assertEquals("Segnalazioni", reports.getSupportActionBar().getTitle().toString());
        // Four reports are expected, in the order of the expected table below.
        RecyclerView list = rows(reports, R.id.fragment_list_recyclerview, 4);
        String[][] expected = {{"Siepe sul marciapiede", "Ricevuta"}, {"Rifiuti abbandonati al parco", "Respinta"},
                {"Buca in via Roma", "Presa in carico"}, {"Lampione spento in piazza", "Risolta"}};
        for (int i = 0; i < expected.length; i++) {
            int position = i;
            // Rows outside the visible area have no holder, so each position is scrolled to and
            // waited for before it is read.
            list.scrollToPosition(position);
            Wait.until(() -> list.findViewHolderForAdapterPosition(position) != null);
            View row = row(list, i);
            assertEquals(expected[i][0], text(row, R.id.item_report_title));
            assertEquals(expected[i][1], text(row, R.id.item_report_status_text));
        }
        // There are four reports but only three pins, so one report adds no marker.
        Wait.until(() -> map(reports).getMarkers().size() == 3);

        // Row 3 is the last entry of the expected table; its detail is the report read back below
        // as 1002.
        row(list, 3).performClick();
        ReportDetailActivity detail = open(reports, ReportDetailActivity.class);
        LinearLayout attachments = detail.findViewById(R.id.activity_detail_report_attachments_layout);
        // Attachment children fill in after the screen is built; the label is read from the second
        // child once both exist.
        Wait.until(() -> attachments.getChildCount() == 2);
        assertEquals("Rapporto d'intervento", text(attachments.getChildAt(1), R.id.item_attachment_label));
        assertEquals("Il lampione è stato sostituito il 5 febbraio.", text(detail.getWindow().getDecorView(), R.id.activity_report_detail_city_reply_message));
        assertEquals("Risolta", text(detail.getWindow().getDecorView(), R.id.activity_detail_report_status_label));
        assertEquals("Lampione spento in piazza", map(detail).getMarkers().get(0).getTitle());

        // Mario liked it already: the button takes his like back.
        detail.findViewById(R.id.item_share_report_like_layout).performClick();
        // The like is checked on the server through kept, not on screen. The wait ends once liked
        // turns false, and the count must then be 0.
        Wait.until(() -> !kept(1002).liked);
        assertEquals(0, kept(1002).likes);
    }

    @Test
    public void aRecycledReportRowShowsTheAddressAndCategoryOfItsOwnReport() throws IOException {
        MyCityActivity host = inCity(app, "mario.rossi@example.org", "mycity123");
        NavigationManager.toModule(host, Env.MODULE_REPORTS);
        ListMappedActivity reports = open(host, ListMappedActivity.class);
        RecyclerView list = rows(reports, R.id.fragment_list_recyclerview, 4);
        // Newest first: the park's report has no pois, the one of via Roma has some.
        List<Info> all = app.api.reports(1201).execute().body().getData();
        // Indexes 1 and 2 follow the order of the server's reports list. The category is cleared
        // only in this local copy, before it is bound.
        Info noPlace = all.get(1), noCategory = all.get(2);
        noCategory.category = null;

        // The adapter gets two reports, noPlace first and noCategory second. The returned row must
        // show the address view and an empty category text, so no value of the other report may
        // remain in it.
        View row = bound(new ReportsAdapter(List.of(noPlace, noCategory), reports, reports), list).itemView;
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_report_address).getVisibility());
        assertEquals("", text(row, R.id.item_report_category_text));
    }

    @Test
    public void theReportsOfACityTheServerDoesNotKnowLeaveTheListEmpty() throws IOException {
        MyCityActivity host = inCity(app, "mario.rossi@example.org", "mycity123");
        app.city.id = 1299; // a city the server doesn't know: its reports are a 404
        NavigationManager.toModule(host, Env.MODULE_REPORTS);
        ListMappedActivity reports = open(host, ListMappedActivity.class);
        // rows cannot serve here, since it waits for an adapter and the expected state is that
        // none is ever set; the check runs after DetailActivityTest.settle instead.
        DetailActivityTest.settle();

        assertNull(((RecyclerView) reports.findViewById(R.id.fragment_list_recyclerview)).getAdapter());
    }

    @Test
    public void aCategoryOfAssociationsListsItsAssociationsOnAListAndAMap() throws IOException {
        // Null credentials make inCity log in as a guest.
        MyCityActivity host = inCity(app, null, null);
        NavigationManager.toModule(host, Env.MODULE_ASSOCIATIONS);
        CategoriesActivity categories = open(host, CategoriesActivity.class);
        assertEquals("Associazioni", categories.getSupportActionBar().getTitle().toString());
        // Two categories are expected, with Sport in row 0.
        RecyclerView list = rows(categories, R.id.activity_categories_recyclerview, 2);
        assertEquals("Sport", text(row(list, 0), R.id.item_association_category));

        row(list, 0).performClick();
        ListMappedActivity sport = open(categories, ListMappedActivity.class);
        assertEquals("Sport", sport.getSupportActionBar().getTitle().toString());
        RecyclerView associations = rows(sport, R.id.fragment_list_recyclerview, 2);
        // Markers are compared as an ordered list of titles and waited for, because they can
        // appear after the rows.
        Wait.until(() -> markerTitles(map(sport)).equals(List.of("Centro sportivo", "Sede dello sci club")));
        assertEquals(View.VISIBLE, sport.findViewById(R.id.activity_list_mapped_controller_global).getVisibility());

        row(associations, 1).performClick();
        // The detail intent is only inspected, not started. The test checks what the row passes:
        // the association Info under INTENT_EXTRAS_INFO and the module under INTENT_EXTRAS_MODULE,
        // with 0 as the fallback if that extra is absent.
        Intent detail = shadowOf(sport).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Sci club Valfiorita", ((Info) detail.getSerializableExtra(Env.INTENT_EXTRAS_INFO)).title);
        assertEquals(Env.MODULE_ASSOCIATIONS, detail.getIntExtra(Env.INTENT_EXTRAS_MODULE, 0));
    }
}
