/*
 * Robolectric tests of sending a city report and of the screens that show reports. create enters
 * the reports module from the home, logged in or as a guest, and opens the new-report screen from
 * the list's menu. It returns only once the category spinner holds its five entries, and the tests
 * select categories by position on that. send taps the CTA, confirms the dialog and expects the
 * screen to finish at once. The outcome arrives later as the text of a notification, which outcome
 * waits for. The list opened by create is kept in a field, so a test can open that list's other
 * menu items after sending.
 */
package it.fendanex.mycity.controllers.activities.report;

import static it.fendanex.mycity.controllers.activities.ListMappedActivityTest.inCity;
import static it.fendanex.mycity.controllers.activities.ListMappedActivityTest.map;
import static it.fendanex.mycity.controllers.activities.ListMappedActivityTest.open;
import static it.fendanex.mycity.controllers.activities.ListMappedActivityTest.row;
import static it.fendanex.mycity.controllers.activities.ListMappedActivityTest.rows;
import static it.fendanex.mycity.controllers.activities.ListMappedActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import it.fendanex.mycity.R;
import it.fendanex.mycity.StandInApplication;
import it.fendanex.mycity.Wait;
import it.fendanex.mycity.controllers.activities.ListMappedActivity;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.util.Env;
import it.fendanex.mycity.util.NavigationManager;
import it.fendanex.mycity.view.adapters.ReportImagePickedAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportCreateActivityTest {

    private final StandInApplication app = (StandInApplication) RuntimeEnvironment.getApplication();
    /**
     * Set by each call to create, and read by tests that open "my reports" from the same list
     * after sending.
     */
    private ListMappedActivity reports;

    /** Opens "new report" from the menu of the city's reports, once its categories are there. */
    private ReportCreateActivity create(String email, String password) throws IOException {
        MyCityActivity host = inCity(app, email, password);
        NavigationManager.toModule(host, Env.MODULE_REPORTS);
        reports = open(host, ListMappedActivity.class);
        shadowOf(reports).clickMenuItem(R.id.menu_reports_new);
        ReportCreateActivity create = open(reports, ReportCreateActivity.class);
        // The spinner is filled after a load. Positions 1 and 4, used below, only exist once all
        // five entries are there.
        Wait.until(() -> create.category.getAdapter().getCount() == 5);
        return create;
    }

    private static GoogleMap createMap(ReportCreateActivity create) {
        return ((MapView) create.findViewById(R.id.activity_report_create_map_view)).getMap();
    }

    private static AlertDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        // getLatestDialog returns a plain Dialog, so a cast is needed for getButton.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Taps the CTA and confirms the send in the dialog. */
    private static void send(ReportCreateActivity create) {
        create.findViewById(R.id.activity_report_create_cta_layout).performClick();
        // The CTA only asks for confirmation, and the positive button starts the send.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen finishes right after confirming, before the server answers, so the result
        // must be read from the notification.
        assertTrue(create.isFinishing());
    }

    /** The text of the notification of the send, once it tells the outcome. */
    private String outcome() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification[] last = new Notification[1];
        // The lambda cannot assign a local, so the one-element array carries the notification out.
        // The wait skips notification 100 while it has FLAG_ONGOING_EVENT set, so the text
        // returned is the final outcome, not the in-progress one.
        Wait.until(() -> (last[0] = shadowOf(notifications).getNotification(100)) != null && (last[0].flags & Notification.FLAG_ONGOING_EVENT) == 0);
        return last[0].extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void aReportWithCategoryTitlePhotoAndPlaceIsSentThenShownInMyReportsAndItsDetail() throws IOException {
        ReportCreateActivity create = create("mario.rossi@example.org", "mycity123");
        create.category.setSelection(1);
        ((EditText) create.findViewById(R.id.activity_report_create_title)).setText("Tombino rotto");
        ((EditText) create.findViewById(R.id.activity_report_create_description)).setText("Il coperchio è spaccato.");

        // Storage permission is granted so picking the photo is not stopped by a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Uri photo = Uri.parse("content://media/external/images/media/tombino.jpg");
        // A supplier gives a fresh stream on each open, so the image can be read more than once,
        // e.g. for display and for upload.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(photo, () -> new ByteArrayInputStream("JPEG".getBytes()));
        RecyclerView photos = create.findViewById(R.id.activity_report_create_photos);
        Wait.until(() -> photos.findViewHolderForAdapterPosition(0) != null);
        // Tile 0 is the add tile, and picking one image brings the tile count from 1 to 2.
        row(photos, 0).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(create).getNextStartedActivityForResult();
        shadowOf(create).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(2, photos.getAdapter().getItemCount());

        AutoCompleteTextView address = create.findViewById(R.id.activity_report_create_address);
        // Typing the address fills the suggestions adapter with two matches.
        address.setText("via roma 10");
        assertEquals(2, address.getAdapter().getCount());
        // The user picks the first suggestion of the drop-down list.
        ListView suggestions = new ListView(create);
        suggestions.setAdapter(address.getAdapter());
        address.setText(address.getAdapter().getItem(0).toString());
        address.getOnItemClickListener().onItemClick(suggestions, null, 0, 0);
        // Choosing the suggestion places one marker and centres the camera on its coordinates.
        Wait.until(() -> createMap(create).getMarkers().size() == 1);
        assertEquals(new LatLng(45.82, 9.04), createMap(create).getCameraPosition().target);
        send(create);
        assertEquals("Invio della segnalazione completato con successo", outcome());

        shadowOf(reports).clickMenuItem(R.id.menu_reports_my_reports);
        ReportsUserActivity mine = open(reports, ReportsUserActivity.class);
        assertEquals("Le mie segnalazioni", mine.getSupportActionBar().getTitle().toString());
        // Two rows are shown, and the report just sent is at position 0.
        RecyclerView list = rows(mine, R.id.fragment_list_recyclerview, 2);
        assertEquals("Tombino rotto", text(row(list, 0), R.id.item_report_title));
        assertEquals("Via Roma, 10, 22043 Valfiorita CO, Italia", text(row(list, 0), R.id.item_report_address));
        assertEquals("Ricevuta", text(row(list, 0), R.id.item_report_status_text));

        row(list, 0).performClick();
        ReportDetailActivity detail = open(mine, ReportDetailActivity.class);
        RecyclerView gallery = detail.findViewById(R.id.activity_detail_report_gallery);
        Wait.until(() -> gallery.getAdapter() != null && gallery.getAdapter().getItemCount() == 1);
        View screen = detail.getWindow().getDecorView();
        assertEquals("Tombino rotto", text(screen, R.id.activity_detail_report_title));
        // The expected category text keeps its two trailing spaces.
        assertEquals("Strade e marciapiedi  ", text(screen, R.id.activity_detail_report_category_text));
        // The detail's map pin has the same coordinates and uses the full address as its snippet.
        Marker pin = map(detail).getMarkers().get(0);
        assertEquals(new LatLng(45.82, 9.04), pin.getPosition());
        assertEquals("Via Roma, 10, 22043 Valfiorita CO, Italia", pin.getSnippet());
    }

    @Test
    public void aPickedImageIsRemovedByTheAdapterPositionOfItsTile() throws IOException {
        // A guest is enough here, since nothing is sent.
        ReportCreateActivity create = create(null, null);
        ReportImagePickedAdapter photos = (ReportImagePickedAdapter) ((RecyclerView) create.findViewById(R.id.activity_report_create_photos)).getAdapter();
        Uri first = Uri.parse("content://media/external/images/media/a.jpg"), second = Uri.parse("content://media/external/images/media/b.jpg");
        photos.addImage(first);
        photos.addImage(second);

        // The tiles are the add tile, the second image, then the first.
        photos.removeImage(2);
        assertEquals(List.of(second), photos.getImages());
    }

    @Test
    public void theChecksAskForACategoryThenATitleThenALoginForItsCategoryAndARefusedSendSaysSo() throws IOException {
        ReportCreateActivity create = create(null, null);
        View cta = create.findViewById(R.id.activity_report_create_cta_layout);
        EditText title = create.findViewById(R.id.activity_report_create_title);

        // With no category chosen, the CTA shows a dialog asking for one.
        cta.performClick();
        assertEquals("Scegli la categoria della segnalazione per aiutare i nostri uffici ad identificare e risolvere il problema",
                shadowOf(latestDialog()).getMessage().toString());
        create.category.setSelection(1);
        // With a category but no title, the title field gets an error.
        cta.performClick();
        assertEquals("Inserisci il titolo", title.getError().toString());
        create.category.setSelection(4);
        title.setText("Tettoia abusiva");
        // Category 4 needs a login, so a guest gets the NO_AUTH fragment instead of the send
        // dialog.
        cta.performClick();
        // Idling lets the fragment transaction run before the lookup by tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(create.getFragmentManager().findFragmentByTag("NO_AUTH"));

        // A title of blanks passes the screen but not the city's office.
        create.category.setSelection(1);
        title.setText("   ");
        // Only the server refuses the blank title, so the failure shows up in the notification,
        // not on the screen.
        send(create);
        assertEquals("Invio della segnalazione non riuscito", outcome());
    }

    @Test
    public void myReportsWithoutTheNetworkSaySo() throws IOException {
        create("mario.rossi@example.org", "mycity123");
        // With the test server stopped, the "my reports" request fails.
        StandInApplication.server.stop();
        shadowOf(reports).clickMenuItem(R.id.menu_reports_my_reports);
        open(reports, ReportsUserActivity.class);

        // Waits for any dialog, then reads the latest after idling.
        Wait.until(() -> ShadowAlertDialog.getLatestDialog() != null);
        assertEquals("Si è verificato un errore durante il recupero delle segnalazioni. Riprovare", shadowOf(latestDialog()).getMessage().toString());
    }

    @Test
    public void theGpsButtonAsksForLocationThenForTheGpsThenFollowsTheFixes() throws IOException {
        ReportCreateActivity create = create(null, null);
        View gps = create.findViewById(R.id.activity_report_create_address_icon);
        gps.performClick();
        // Without location permissions, the first tap asks for them with request code 334.
        assertEquals(334, shadowOf(create).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // With permissions granted but GPS off, the tap opens the system location settings.
        gps.performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(create).getNextStartedActivity().getAction());

        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // With GPS on, the tap starts listening, and the fix simulated next moves the single
        // marker to its point at zoom 16.
        gps.performClick();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.8051);
        fix.setLongitude(9.0263);
        shadowOf(locationManager).simulateLocation(fix);
        Wait.until(() -> createMap(create).getMarkers().size() == 1);
        assertEquals(new LatLng(45.8051, 9.0263), createMap(create).getMarkers().get(0).getPosition());
        assertEquals(16f, createMap(create).getCameraPosition().zoom, 0f);
    }
}
