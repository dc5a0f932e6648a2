/*
 * Exercises HomeActivity and push handling with a logged-in user stored for city 1201: logout
 * clearing the session, a search recovering from an expired token, a classic-style city filling
 * its side menu, and a push message that becomes a notification, leads through DeeplinkActivity to
 * SplashActivity with its link and reports a callback to the server.
 */
package it.fendanex.mycity.controllers.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import it.fendanex.mycity.R;
import it.fendanex.mycity.StandInApplication;
import it.fendanex.mycity.Wait;
import it.fendanex.mycity.api.APIToken;
import it.fendanex.mycity.service.FCMNotificationService;
import it.fendanex.mycity.util.Env;
import it.fendanex.mycity.view.slidemenu.SlideMenu;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private final StandInApplication app = (StandInApplication) RuntimeEnvironment.getApplication();

    @Before
    public void logIn() throws IOException {
        app.storeCity("mario.rossi@example.org", "mycity123");
    }

    @Test
    public void logoutForgetsTheUserAndStartsAgain() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        home.findViewById(R.id.home_tab_settings).performClick();
        // The settings tab's views appear only after the main looper runs, so the logout button is
        // waited for before the tap.
        Wait.until(() -> home.findViewById(R.id.fragment_home_new_settings_logout) != null);

        home.findViewById(R.id.fragment_home_new_settings_logout).performClick();

        // Logout takes effect on the tap itself: nothing is waited for before the user, token,
        // validity flag and next started activity are checked.
        assertNull(app.user);
        assertNull(app.getToken());
        assertFalse(app.isTokenValid());
        assertEquals(SplashActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSearchWithAnExpiredTokenRenewsItAndShowsTheResults() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        home.findViewById(R.id.home_tab_explore).performClick();
        Wait.until(() -> home.findViewById(R.id.fragment_home_new_explore_recyclerview) != null);
        RecyclerView list = home.findViewById(R.id.fragment_home_new_explore_recyclerview);
        Wait.until(() -> list.getAdapter() != null);
        // The adapter showing the menu is kept so the results adapter can be told apart from it.
        RecyclerView.Adapter<?> menu = list.getAdapter();
        APIToken expired = app.getToken();
        // Editing the stored token's access string and saving it back makes the search go out with
        // a token the test treats as expired.
        expired.access_token = "expired";
        app.setToken(expired);

        EditText search = home.findViewById(R.id.fragment_home_new_explore_search_text);
        search.setText("uffici");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        // A different adapter with rows means the search went through after the token problem was
        // dealt with.
        Wait.until(() -> list.getAdapter() != menu && list.getAdapter().getItemCount() > 0);
    }

    @Test
    public void aClassicCityGetsItsModulesInTheSideMenu() throws IOException {
        // Montecolle (1203) has the classic style, with two modules and two menus, one with an
        // empty icon URL.
        app.setCity(app.api.city(1203).execute().body().getData());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();

        SlideMenu menu = home.findViewById(R.id.home_slide_menu);
        Wait.until(() -> menu.getChildCount() > 0);
        // The side menu is checked only once it has children, and must then hold exactly the
        // city's two modules; the menu layout is polled for its two menus, since those may arrive
        // later.
        assertEquals(2, menu.getChildCount());
        LinearLayout menus = home.findViewById(R.id.fragment_home_menu_layout);
        Wait.until(() -> menus.getChildCount() == 2);
    }

    @Test
    public void aPushMessageOpensItsDeepLinkAndReportsTheCallback() {
        String deeplink = "https://app.example/1201/news/11";
        Map<String, String> data = new HashMap<>();
        data.put("deeplink", deeplink);
        data.put("title", "Strade chiuse");
        data.put("body", "Domenica il centro è chiuso al traffico");
        // The callback address comes from the server helper for id 3, so the server can count the
        // report.
        data.put("notification_callback_url", StandInApplication.server.notificationCallbackUrl(3));
        FCMNotificationService service = Robolectric.buildService(FCMNotificationService.class).create().get();

        service.onMessageReceived(new RemoteMessage("/topics/1201", data));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Strade chiuse", notification.extras.getString(Notification.EXTRA_TITLE));
        // getSavedIntent reads the intent inside the notification's PendingIntent, which is then
        // given to DeeplinkActivity as if the notification were tapped.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        DeeplinkActivity deeplinkActivity = Robolectric.buildActivity(DeeplinkActivity.class, opened).setup().get();

        Intent splash = shadowOf(deeplinkActivity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals(deeplink, splash.getStringExtra(Env.INTENT_EXTRAS_DEEPLINK));
        // The report is polled for rather than asserted right after onMessageReceived.
        Wait.until(() -> StandInApplication.server.notificationCallbacks().size() == 1);
    }
}
