/*
 * Robolectric tests for the tabbed module screens of jobs, civil protection and recycling, each a
 * ModuleTabsActivity whose ViewPager holds list or map-list pages. Before each test a city is
 * stored for an account and HomeActivity is built; openModule then navigates from it and builds
 * the activity the next started intent names, after checking its class. Pages are found by their
 * fragment tag. list and items poll until a page's RecyclerView holds the expected number of rows,
 * so taps and reads touch only laid-out rows. Follow-up screens are checked through the intents
 * taken with next.
 */
package it.fendanex.mycity.controllers.activities;

import static it.fendanex.mycity.controllers.activities.DetailActivityTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import it.fendanex.mycity.R;
import it.fendanex.mycity.StandInApplication;
import it.fendanex.mycity.Wait;
import it.fendanex.mycity.controllers.activities.jobs.JobsActivity;
import it.fendanex.mycity.controllers.activities.prociv.ProCivActivity;
import it.fendanex.mycity.controllers.activities.recycling.RecyclingActivity;
import it.fendanex.mycity.controllers.activities.recycling.RecyclingTypeActivity;
import it.fendanex.mycity.controllers.activities.recycling.RecyclingZoneActivity;
import it.fendanex.mycity.controllers.fragments.MapListFragment;
import it.fendanex.mycity.model.Info;
import it.fendanex.mycity.util.Env;
import it.fendanex.mycity.util.NavigationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.List;
import java.util.function.Supplier;

import okhttp3.FormBody;

@RunWith(RobolectricTestRunner.class)
public class ModuleTabsActivityTest {

    private final StandInApplication app = (StandInApplication) RuntimeEnvironment.getApplication();
    /**
     * The screen each test navigates from. logIn rebuilds it before every test, so no test sees
     * intents that another test started.
     */
    private HomeActivity home;

    @Before
    public void logIn() throws IOException {
        app.storeCity("mario.rossi@example.org", "mycity123");
        home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails when the intent names a different activity than the one the test expects.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().visible().get();
    }

    private <T extends Activity> T openModule(int module, Class<T> type) {
        // next(home) must return the intent that toModule started, so the module screen has to be
        // the first activity home starts after the navigation.
        NavigationManager.toModule(home, module);
        return open(type, next(home));
    }

    private static Fragment page(ModuleTabsActivity activity, int page) {
        // Relies on page fragments tagged the way FragmentPagerAdapter does by default:
        // "android:switcher:", then the pager's view id, then the position. For example, page 1
        // gives "android:switcher:<id>:1". Returns null while that page has not been created.
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.activity_module_tabs_viewpager + ":" + page);
    }

    /** The list of a page once it holds count rows. */
    private static RecyclerView list(ModuleTabsActivity activity, int page, int count) {
        // The supplier looks the page up again on each poll, because the fragment may not exist
        // yet. A MapListFragment page keeps its rows under a different id than a plain list page.
        return items(() -> page(activity, page).getView().findViewById(
                page(activity, page) instanceof MapListFragment ? R.id.fragment_maplist_recyclerview : R.id.fragment_list_recyclerview), count);
    }

    private static RecyclerView items(Supplier<RecyclerView> view, int count) {
        // With count 0 there is no row to lay out, so the holder check is skipped; otherwise row 0
        // must have a holder.
        Wait.until(() -> view.get() != null && view.get().getAdapter() != null && view.get().getAdapter().getItemCount() == count
                && (count == 0 || view.get().findViewHolderForAdapterPosition(0) != null));
        return view.get();
    }

    private static void tap(RecyclerView list, int position) {
        // The position must be laid out, or the null holder throws.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static List<Marker> markers(ModuleTabsActivity activity, int page) {
        Fragment mapList = page(activity, page);
        // The map lives in a child fragment of the page, under the tag held in the
        // fragment_map_tag string.
        return ((SupportMapFragment) mapList.getChildFragmentManager().findFragmentByTag(mapList.getString(R.string.fragment_map_tag)))
                .getMap().getMarkers();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void jobsListTheCityAdsAndSearchIndeedInTheCityPlace() {
        JobsActivity jobs = openModule(Env.MODULE_JOBS, JobsActivity.class);
        // Opening jobs also starts the jobs tutorial, which is the first intent the screen starts.
        assertEquals(Env.TUTORIAL_JOBS, next(jobs).getStringExtra("TUTORIAL_TYPE"));

        RecyclerView ads = list(jobs, 0, 2);
        // The holder of row 1 is bound again with item 0, as a recycled row would be, and must
        // then show item 0's abstract view.
        RecyclerView.ViewHolder row = ads.findViewHolderForAdapterPosition(1);
        ads.getAdapter().onBindViewHolder(row, 0);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.item_indeed_job_abstract).getVisibility());
        tap(ads, 0);
        assertEquals("Bibliotecario part-time", ((Info) next(jobs).getSerializableExtra(Env.INTENT_EXTRAS_INFO)).title);
        // Page 1 holds three results before the search. After the text is submitted with
        // IME_ACTION_SEARCH, the same page is waited on until it holds one.
        list(jobs, 1, 3);
        EditText search = jobs.findViewById(R.id.activity_module_tabs_search);
        search.setText("cuoco");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        tap(list(jobs, 1, 1), 0);
        // The pager must still be on page 1 after the search, and the result opens an intent whose
        // data is the result's link.
        assertEquals(1, ((ViewPager) jobs.findViewById(R.id.activity_module_tabs_viewpager)).getCurrentItem());
        assertEquals(Uri.parse("https://it.indeed.com/viewjob?jk=a1f3c9"), next(jobs).getData());
    }

    @Test
    public void civilProtectionListsThePlanAndPagesAndMapsTheAreas() {
        ProCivActivity prociv = openModule(Env.MODULE_PROCIV, ProCivActivity.class);

        RecyclerView pages = list(prociv, 0, 3);
        // The message view stays gone while page 0 has rows.
        assertEquals(View.GONE, prociv.findViewById(R.id.activity_module_tabs_message).getVisibility());
        // Row 0 opens a link as intent data, while row 2 opens a detail screen for its Info.
        tap(pages, 0);
        assertEquals(Uri.parse("https://www.comune.solbiateconcagno.example/media/piano-emergenza.pdf"), next(prociv).getData());
        tap(pages, 2);
        assertEquals("Numeri utili", ((Info) next(prociv).getSerializableExtra(Env.INTENT_EXTRAS_INFO)).title);
        // On the map-list page, tapping row 1 must open the info window of the marker at the same
        // index.
        tap(list(prociv, 1, 2), 1);
        assertEquals(2, markers(prociv, 1).size());
        assertTrue(markers(prociv, 1).get(1).isInfoWindowShown());
    }

    /** The first zone, opened from the recycling screen after its tutorial. */
    private RecyclingZoneActivity openZone() {
        RecyclingActivity recycling = openModule(Env.MODULE_RECYCLING, RecyclingActivity.class);
        assertEquals(Env.TUTORIAL_RECYCLING, next(recycling).getStringExtra("TUTORIAL_TYPE"));
        tap(list(recycling, 0, 2), 0);
        return open(RecyclingZoneActivity.class, next(recycling));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aZoneShowsTheDayPickupsAndSubscribesTheDevice() throws IOException {
        // The device key is set before the zone opens; the server check at the end sends the same
        // key as push_key.
        app.setFCMToken("device-key-1");
        RecyclingZoneActivity zone = openZone();
        View cta = zone.findViewById(R.id.activity_list_cta_layout);
        // The call-to-action becomes visible only after the screen is built, so its visibility is
        // waited on; its label starts as the subscribe text.
        Wait.until(() -> cta.getVisibility() == View.VISIBLE);
        assertEquals(zone.getString(R.string.recycling_subscribe), text(zone, R.id.activity_list_cta_label));

        CalendarView calendar = (CalendarView) ((FrameLayout) zone.findViewById(R.id.activity_list_custom_layout)).getChildAt(0);
        // TemporalAdjusters.next gives the Monday strictly after today, so the date is never
        // today. CalendarView callbacks count months from 0, hence getMonthValue() - 1; for
        // example, March gives 2.
        LocalDate monday = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY));
        zone.onSelectedDayChange(calendar, monday.getYear(), monday.getMonthValue() - 1, monday.getDayOfMonth());
        // The Monday holds two pickup types and, with rows shown, the title view is gone. The
        // Tuesday after has none, and the title becomes visible instead.
        RecyclerView types = items(() -> zone.findViewById(R.id.activity_list_recyclerview), 2);
        assertEquals("Carta e cartone", ((TextView) types.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.item_recycling_calendar_type_title)).getText().toString());
        assertEquals(View.GONE, zone.findViewById(R.id.activity_list_title).getVisibility());
        LocalDate tuesday = monday.plusDays(1);
        zone.onSelectedDayChange(calendar, tuesday.getYear(), tuesday.getMonthValue() - 1, tuesday.getDayOfMonth());
        items(() -> zone.findViewById(R.id.activity_list_recyclerview), 0);
        assertEquals(View.VISIBLE, zone.findViewById(R.id.activity_list_title).getVisibility());

        // Each click toggles the subscription. Between the two clicks the server is asked directly
        // whether the device key is subscribed to zone 931 of city 1201.
        cta.performClick();
        Wait.until(() -> text(zone, R.id.activity_list_cta_label).equals(zone.getString(R.string.recycling_unsubscribe)));
        assertTrue(app.api.verifySubscriptionRecyclingZone(1201, 931, new FormBody.Builder().add("push_key", "device-key-1").build())
                .execute().body().subscribed);
        cta.performClick();
        Wait.until(() -> text(zone, R.id.activity_list_cta_label).equals(zone.getString(R.string.recycling_subscribe)));
    }

    @Test
    public void wasteTypesOpenWhatTheyTakeAndStationsShowOnTheMap() {
        RecyclingActivity recycling = openModule(Env.MODULE_RECYCLING, RecyclingActivity.class);

        // Page 1 lists four waste types; row 2 opens the type screen titled with that type.
        tap(list(recycling, 1, 4), 2);
        RecyclingTypeActivity type = open(RecyclingTypeActivity.class, next(recycling));
        assertEquals("Plastica", type.getSupportActionBar().getTitle().toString());
        assertEquals("Bottiglie, flaconi, vaschette", text(type, R.id.activity_recycling_type_acceptable));
        // Page 2 maps the stations. Tapping row 0 must open marker 0's info window and leave
        // marker 1's closed.
        tap(list(recycling, 2, 2), 0);
        assertTrue(markers(recycling, 2).get(0).isInfoWindowShown());
        assertFalse(markers(recycling, 2).get(1).isInfoWindowShown());
    }

    @Test
    public void aSubscriptionThatCannotBeVerifiedOffersNoButton() {
        // Unlike the subscription test, no device key is set here. The check must end in the error
        // toast and leave the call-to-action hidden.
        RecyclingZoneActivity zone = openZone();

        Wait.until(() -> zone.getString(R.string.recycling_subscription_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, zone.findViewById(R.id.activity_list_cta_layout).getVisibility());
    }

    @Test
    public void emptyListsShowTheMessageOnTheirPage() throws IOException {
        // City 1202 replaces the stored one before any screen opens, and every page of all three
        // screens must show the message.
        app.setCity(app.api.city(1202).execute().body().getData());
        ModuleTabsActivity[] screens = {openModule(Env.MODULE_JOBS, JobsActivity.class),
                openModule(Env.MODULE_PROCIV, ProCivActivity.class), openModule(Env.MODULE_RECYCLING, RecyclingActivity.class)};

        for (ModuleTabsActivity screen : screens) {
            ViewPager pager = screen.findViewById(R.id.activity_module_tabs_viewpager);
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                // Each page is selected in turn; the screen's single message view is then looked
                // up and waited on after each switch.
                pager.setCurrentItem(i);
                View message = screen.findViewById(R.id.activity_module_tabs_message);
                Wait.until(() -> message.getVisibility() == View.VISIBLE);
            }
        }
    }
}
