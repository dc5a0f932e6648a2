/*
 * Robolectric tests for TutorialActivity and the app's startTutorial. They cover paging through
 * the intro, storing its seen flag, and replaying a seen tutorial only when forced. A city with
 * app colors is stored before each test, and start builds the screen from an intent carrying
 * TUTORIAL_TYPE and, for a first run, TUTORIAL_FIRST.
 */
package it.fendanex.mycity.controllers.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;
import androidx.viewpager2.widget.ViewPager2;

import it.fendanex.mycity.MyCityApplication;
import it.fendanex.mycity.R;
import it.fendanex.mycity.model.AppColor;
import it.fendanex.mycity.model.City;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    private final MyCityApplication app = (MyCityApplication) RuntimeEnvironment.getApplication();

    @Before
    public void storeACity() {
        // The city gets app colors as well as an id before any tutorial screen is built.
        City city = new City();
        city.id = 1;
        city.app_colors = new AppColor();
        city.app_colors.primary = "#1565C0";
        city.app_colors.start = "#0D47A1";
        city.app_colors.end = "#42A5F5";
        app.setCity(city);
    }

    private TutorialActivity start(String type, boolean first) {
        Intent intent = new Intent(app, TutorialActivity.class).putExtra("TUTORIAL_TYPE", type);
        // TUTORIAL_FIRST is added only for a first run; the tests expect the close button gone on
        // a first run and visible otherwise.
        if (first) {
            intent.putExtra("TUTORIAL_FIRST", true);
        }
        ActivityController<TutorialActivity> controller = Robolectric.buildActivity(TutorialActivity.class, intent);
        return controller.setup().visible().get();
    }

    private String shownTitle(TutorialActivity activity) {
        ViewPager2 pager = activity.findViewById(R.id.tutorial_view_pager);
        // Idling the main looper lets pending pager work run before the page is read. ViewPager2
        // keeps its pages in an inner RecyclerView, its child 0, so the shown page is taken from
        // that layout manager at the current item's position.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        View page = pages.getLayoutManager().findViewByPosition(pager.getCurrentItem());
        return ((TextView) page.findViewById(R.id.tutorial_title)).getText().toString();
    }

    @Test
    public void introShowsItsPagesInOrderAndTheLastButtonStoresTheFlag() {
        TutorialActivity activity = start("TUTORIAL_INTRO", true);
        Button action = activity.findViewById(R.id.tutorial_action_button);

        assertEquals(View.GONE, activity.findViewById(R.id.tutorial_close).getVisibility());
        // Four indicators match four pages: the first shown at start, then the three titles
        // reached by clicking.
        assertEquals(4, ((LinearLayout) activity.findViewById(R.id.tutorial_indicators)).getChildCount());
        assertEquals("Benvenuto su MyCity", shownTitle(activity));
        assertEquals("CONTINUA", action.getText().toString());

        String[] titles = {
                activity.getString(R.string.tutorial_title_intro_02),
                activity.getString(R.string.tutorial_title_intro_03),
                activity.getString(R.string.tutorial_title_intro_05)};
        for (String title : titles) {
            action.performClick();
            assertEquals(title, shownTitle(activity));
        }
        assertEquals("OK, INIZIAMO!", action.getText().toString());
        // The flag is still unset on the last page; only the last click stores it and finishes the
        // screen.
        assertFalse(app.getTutorialFlag("TUTORIAL_INTRO"));

        action.performClick();

        assertTrue(app.getTutorialFlag("TUTORIAL_INTRO"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aSeenTutorialStartsAgainOnlyWhenForced() {
        TutorialActivity caller = start("TUTORIAL_JOBS", false);
        // The flag is set after the caller exists, so only the startTutorial calls below see it.
        app.setTutorialFlag("TUTORIAL_JOBS");

        app.startTutorial(caller, "TUTORIAL_JOBS", false);
        // With the flag set and force false, nothing is started.
        assertNull(shadowOf(caller).getNextStartedActivity());

        app.startTutorial(caller, "TUTORIAL_JOBS", true);
        Intent forced = shadowOf(caller).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), forced.getComponent().getClassName());
        // A forced replay carries no TUTORIAL_FIRST, so the screen shows its close button, and
        // clicking it finishes the screen.
        assertFalse(forced.hasExtra("TUTORIAL_FIRST"));

        TutorialActivity replay = Robolectric.buildActivity(TutorialActivity.class, forced).setup().get();
        assertEquals(View.VISIBLE, replay.findViewById(R.id.tutorial_close).getVisibility());
        replay.findViewById(R.id.tutorial_close).performClick();
        assertTrue(replay.isFinishing());
    }
}
