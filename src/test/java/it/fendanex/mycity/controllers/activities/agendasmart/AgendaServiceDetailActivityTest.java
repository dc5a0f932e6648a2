/*
 * Robolectric tests for booking agenda services: open reaches the detail screen the same way the
 * app does, through NavigationManager.navigateToInfo from a host MyCityActivity, for a logged-in
 * user or a guest. The date and hour are picked in a separately built
 * AgendaDateTimePickerActivity, and its result is fed back by hand with receiveResult. book taps
 * the CTA and waits for a new AlertDialog. The tests check the server's answer there and the
 * booking kept in StandInApplication.server.agendaBookings().
 */
package it.fendanex.mycity.controllers.activities.agendasmart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.fendanex.mycity.R;
import it.fendanex.mycity.StandInApplication;
import it.fendanex.mycity.Wait;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.controllers.activities.forms.FormsDetailActivityTest;
import it.fendanex.mycity.model.AgendaService;
import it.fendanex.mycity.util.NavigationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AgendaServiceDetailActivityTest {

    private final StandInApplication app = (StandInApplication) RuntimeEnvironment.getApplication();

    /**
     * Opens a service of agenda 501 as the agenda detail does (navigateToInfo), for a logged-in
     * user or, when email is null, a guest.
     */
    private AgendaServiceDetailActivity open(int serviceId, String email, String password) throws IOException {
        app.storeCity(email, password);
        // get() throws NoSuchElementException when the agenda has no service with this id.
        AgendaService service = app.api.agendaServices(1201, 501).execute().body().getData().stream()
                .filter(s -> s.id == serviceId).findFirst().get();
        MyCityActivity host = Robolectric.buildActivity(MyCityActivity.class).setup().get();
        NavigationManager.navigateToInfo(host, service);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(AgendaServiceDetailActivity.class.getName(), intent.getComponent().getClassName());
        AgendaServiceDetailActivity detail = Robolectric.buildActivity(AgendaServiceDetailActivity.class, intent).setup().visible().get();
        // The CTA becomes visible once the service has loaded, which marks the screen as ready.
        Wait.until(() -> detail.ctaLayout.getVisibility() == View.VISIBLE);
        return detail;
    }

    /**
     * Depth-first search for the first TextView whose text equals the given one; contentEquals is
     * used because getText returns a CharSequence. Returns null when none matches, so callers then
     * fail with a NullPointerException.
     */
    private static TextView withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Books and returns the dialog with the answer. */
    private static AlertDialog book(AgendaServiceDetailActivity detail) {
        // The previous dialog is remembered so the wait ends only when a different dialog instance
        // appears.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        detail.ctaLayout.performClick();
        // The progress view is visible right after the click, while the request is still running.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.activity_agenda_service_progress).getVisibility());
        Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aUserPicksAFreeDayAndHourAndBooks() throws Exception {
        AgendaServiceDetailActivity detail = open(511, "mario.rossi@example.org", "mycity123");
        assertEquals("Carta d'identità elettronica", detail.title.getText().toString());
        assertEquals("Modulo di richiesta", ((TextView) detail.findViewById(R.id.item_attachment_label)).getText().toString());
        assertEquals(View.GONE, detail.posti.getVisibility());
        assertEquals("Mario Rossi", detail.nameField.getText().toString());
        assertEquals("031 555 0101", detail.telephoneField.getText().toString());

        detail.dateTimeLabel.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(detail).getNextStartedActivityForResult();
        // The picker is started for result with request code 38.
        assertEquals(38, pick.requestCode);
        AgendaDateTimePickerActivity picker = Robolectric.buildActivity(AgendaDateTimePickerActivity.class, pick.intent).setup().visible().get();
        View calendar = picker.findViewById(R.id.activity_agenda_picker_calendar);
        Wait.until(() -> calendar.getVisibility() == View.VISIBLE);
        String firstFree = app.api.agendaServiceFirstFreeDate(1201, 501, 511).execute().body().getData().date;
        // substring(8) of a yyyy-MM-dd date is the day, and parseInt drops its leading zero as the
        // calendar does: "2030-09-07" gives "7".
        withText(calendar, String.valueOf(Integer.parseInt(firstFree.substring(8)))).performClick();
        RecyclerView hours = picker.findViewById(R.id.activity_agenda_picker_calendar_recyclerview);
        Wait.until(() -> hours.getChildCount() > 0);
        String hour = ((TextView) hours.getChildAt(0).findViewById(R.id.item_agenda_hour_selection_text)).getText().toString();
        hours.getChildAt(0).performClick();
        // The summary shows the date in "E, dd MMM yyyy" form followed by the hour.
        String day = new SimpleDateFormat("E, dd MMM yyyy").format(new SimpleDateFormat("yyyy-MM-dd").parse(firstFree));
        assertEquals("Prenotazione per " + day + " alle ore " + hour, picker.summary.getText().toString());
        // Another day drops the hour picked on the first.
        withText(calendar, firstFree.endsWith("-01") ? "2" : "1").performClick();
        // The summary empties and confirm is disabled until an hour is picked again.
        assertEquals("", picker.summary.getText().toString());
        assertFalse(picker.confirmButton.isEnabled());
        withText(calendar, String.valueOf(Integer.parseInt(firstFree.substring(8)))).performClick();
        // The hours reload for the day, so the wait also checks that the first hour is again the
        // one picked before.
        Wait.until(() -> hours.getChildCount() > 0
                && hour.contentEquals(((TextView) hours.getChildAt(0).findViewById(R.id.item_agenda_hour_selection_text)).getText()));
        hours.getChildAt(0).performClick();
        picker.confirmButton.performClick();
        assertTrue(picker.isFinishing());

        // Both activities are built separately, so the picker's result code and intent are handed
        // to the detail by hand.
        shadowOf(detail).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The detail label shows "E, dd/MM/yyyy HH:mm", built from the same date and hour.
        String shown = new SimpleDateFormat("E, dd/MM/yyyy HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(firstFree + " " + hour));
        assertEquals(shown, detail.dateTimeLabel.getText().toString());
        detail.messageField.setText("Rinnovo");
        detail.privacyPolicyCheckbox.setChecked(true);

        AlertDialog done = book(detail);
        assertEquals("Prenotazione effettuata con successo", shadowOf(done).getMessage().toString());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detail.isFinishing());
        Map<String, String> booking = StandInApplication.server.agendaBookings().get(0);
        // Agenda, service and scenario ids are joined into one string so a single assert checks
        // all three.
        assertEquals("501/511/1201", booking.get("agenda_id") + "/" + booking.get("service_id") + "/" + booking.get("scenario_id"));
        // The server keeps the date as dd-MM-yyyy: "2030-09-17" becomes "17-09-2030".
        assertEquals(firstFree.substring(8) + "-" + firstFree.substring(5, 7) + "-" + firstFree.substring(0, 4), booking.get("date"));
        assertEquals(hour, booking.get("time"));
        assertEquals("Mario Rossi|mario.rossi@example.org|031 555 0101|Rinnovo|mario.rossi@example.org",
                String.join("|", booking.get("name"), booking.get("email"), booking.get("phone"), booking.get("message"), booking.get("user")));
    }

    @Test
    public void theChecksStopAtTheDateNameEmailPhoneAndPrivacyInTurn() throws IOException {
        // Service 512 lets a guest book, so each click stops at the first failing check in turn:
        // date, name, email, phone, privacy.
        AgendaServiceDetailActivity detail = open(512, null, null);
        detail.ctaLayout.performClick();
        // An error set with empty text marks the field.
        assertEquals("", detail.dateTimeLabel.getError().toString());

        detail.dateTimeLabel.performClick();
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("date", "2030-09-17").putExtra("hour", "11:00"));
        assertNull(detail.dateTimeLabel.getError());
        detail.ctaLayout.performClick();
        assertEquals("", detail.nameField.getError().toString());
        detail.nameField.setText("Anna Neri");
        detail.ctaLayout.performClick();
        assertEquals("", detail.emailField.getError().toString());
        detail.emailField.setText("anna.neri@example.org");
        detail.ctaLayout.performClick();
        assertEquals("", detail.telephoneField.getError().toString());
        detail.telephoneField.setText("031 555 0202");
        detail.ctaLayout.performClick();
        assertEquals("", detail.privacyPolicyCheckbox.getError().toString());
        // No request is sent while a check fails, so the progress view stays gone.
        assertEquals(View.GONE, detail.findViewById(R.id.activity_agenda_service_progress).getVisibility());
    }

    @Test
    public void aGuestIsAskedToLogInForAServiceThatNeedsIt() throws IOException {
        // Service 511 needs a login, so a guest gets the NO_AUTH fragment before any field is
        // checked; the date label stays without an error.
        AgendaServiceDetailActivity detail = open(511, null, null);
        detail.ctaLayout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(detail.getFragmentManager().findFragmentByTag("NO_AUTH"));
        assertNull(detail.dateTimeLabel.getError());
    }

    @Test
    public void aFixedEventIsBookedAtItsDateForTheChosenSeatsAndARefusalShowsTheServerText() throws IOException {
        AgendaServiceDetailActivity detail = open(513, null, null);
        // Service 513 is a fixed event; GregorianCalendar months start at zero, so 8 is September,
        // giving 18 September 2030 at 18:00.
        assertEquals(new SimpleDateFormat("E, dd/MM/yyyy HH:mm").format(new java.util.GregorianCalendar(2030, 8, 18, 18, 0).getTime()),
                detail.dateTimeLabel.getText().toString());
        assertEquals(View.VISIBLE, detail.posti.getVisibility());
        // The seats spinner offers three choices, and position 1 reads "2".
        assertEquals(3, detail.posti.getAdapter().getCount());
        detail.posti.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", ((TextView) detail.posti.getSelectedView()).getText().toString());
        detail.nameField.setText("Anna Neri");
        detail.emailField.setText("anna.neri");
        detail.privacyPolicyCheckbox.setChecked(true);

        // The email passes the local check here but the server refuses it; the dialog shows the
        // raw response body, and the progress view is hidden again.
        AlertDialog refused = book(detail);
        assertEquals("Errore", shadowOf(refused).getTitle().toString());
        assertEquals("{\"message\":\"Il campo email deve essere un indirizzo email valido.\"}", shadowOf(refused).getMessage().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.activity_agenda_service_progress).getVisibility());

        detail.emailField.setText("anna.neri@example.org");
        assertEquals("Prenotazione effettuata con successo", shadowOf(book(detail)).getMessage().toString());
        Map<String, String> booking = StandInApplication.server.agendaBookings().get(0);
        // No phone was typed, so the string ends in a space after the seat count.
        assertEquals("18-09-2030 18:00 2 ", booking.get("date") + " " + booking.get("time") + " " + booking.get("places") + " " + booking.get("phone"));
    }
}
