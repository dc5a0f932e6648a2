/*
 * Robolectric tests for sending city forms from FormsDetailActivity, opened from the home list or,
 * for a guest, through NavigationManager.toDetail from a host MyCityActivity. The static helpers
 * find a form's inputs by their label rows in the customization container, fill them, tap the CTA
 * and confirm, then wait for the CTA to come back and read the answer dialog. The tests check
 * validation messages, attachment picking, the login hand-off for guests and what
 * StandInApplication.server.formUserData() kept.
 */
package it.fendanex.mycity.controllers.activities.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import it.fendanex.mycity.R;
import it.fendanex.mycity.StandInApplication;
import it.fendanex.mycity.Wait;
import it.fendanex.mycity.controllers.activities.HomeActivity;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.controllers.activities.WelcomeActivity;
import it.fendanex.mycity.model.Info;
import it.fendanex.mycity.util.Env;
import it.fendanex.mycity.util.NavigationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FormsDetailActivityTest {

    private final StandInApplication app = (StandInApplication) RuntimeEnvironment.getApplication();

    /** A guest opens a form of the city's list, as the app's lists and home widget do (toDetail). */
    private FormsDetailActivity openAsGuest(int formId) throws IOException {
        // Storing the city with a null email and password leaves the app in guest mode.
        app.storeCity(null, null);
        // get() throws NoSuchElementException when the city has no form with this id.
        Info form = app.api.forms(1201).execute().body().getData().stream().filter(f -> f.id == formId).findFirst().get();
        MyCityActivity host = Robolectric.buildActivity(MyCityActivity.class).setup().get();
        NavigationManager.toDetail(host, form);
        return started(FormsDetailActivity.class, shadowOf(host).getNextStartedActivity());
    }

    /**
     * The intent must name the expected activity. The form's rows are built asynchronously, so the
     * wait ends only when the container has children.
     */
    static <T extends Activity> T started(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        Wait.until(() -> ((ViewGroup) activity.findViewById(R.id.activity_forms_detail_customization_container)).getChildCount() > 0);
        return activity;
    }

    /** The input of the row with this label: the view after its label, or the check box itself. */
    static View row(Activity form, String label) {
        ViewGroup rows = form.findViewById(R.id.activity_forms_detail_customization_container);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View child = rows.getChildAt(i);
            if (child instanceof TextView && label.contentEquals(((TextView) child).getText())) {
                // A CheckBox is a TextView carrying its own label, so it is returned itself; any
                // other label is followed by its input as the next sibling.
                return child instanceof CheckBox ? child : rows.getChildAt(i + 1);
            }
        }
        throw new AssertionError("no row " + label);
    }

    /**
     * Throws ClassCastException if the row's input is not an EditText.
     */
    static void set(Activity form, String label, String text) {
        ((EditText) row(form, label)).setText(text);
    }

    static AlertDialog latestDialog() {
        // Idling the main looper first lets dialogs posted to it show before the latest one is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** Taps the CTA and confirms the send. */
    static void send(Activity form) {
        form.findViewById(R.id.activity_forms_detail_cta_layout).performClick();
        AlertDialog confirm = latestDialog();
        // The confirmation prompt is checked before its positive button sends the data.
        assertEquals("Confermi l'invio dei dati inseriti?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Waits for the answer to the send (the CTA comes back) and returns the dialog shown. */
    static AlertDialog answer(Activity form) {
        // The CTA is hidden while the send runs and comes back with the answer.
        Wait.until(() -> form.findViewById(R.id.activity_forms_detail_cta_layout).getVisibility() == View.VISIBLE);
        return latestDialog();
    }

    @Test
    public void aFormFromTheHomeIsFilledAndSentWithAFile() throws IOException {
        app.storeCity("mario.rossi@example.org", "mycity123");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().visible().get();
        ArrayList<View> titles = new ArrayList<>();
        // findViewsWithText adds to the same list on every poll, so only its first match is used.
        Wait.until(() -> {
            home.getWindow().getDecorView().findViewsWithText(titles, "Iscrizione al centro estivo", View.FIND_VIEWS_WITH_TEXT);
            return !titles.isEmpty();
        });
        ((View) titles.get(0).getParent().getParent()).performClick();
        FormsDetailActivity form = started(FormsDetailActivity.class, shadowOf(home).getNextStartedActivity());

        // For a logged-in user the applicant row is filled from the profile and the separate email
        // field is hidden.
        assertEquals("Mario Rossi", ((EditText) row(form, "Richiedente")).getText().toString());
        assertEquals(View.GONE, form.userMail.getVisibility());
        set(form, "Nome del bambino", "Luca Rossi");
        set(form, "Data di nascita del bambino", "12/5/2016");
        ((Spinner) ((FrameLayout) row(form, "Turno")).getChildAt(0)).setSelection(1);
        ((CheckBox) row(form, "Il bambino ha allergie alimentari")).setChecked(true);
        form.privacyCheckbox.setChecked(true);
        form.findViewById(R.id.activity_forms_detail_cta_layout).performClick();
        // Everything else is valid, so the check stops at the required file, which is still
        // missing.
        assertEquals("Allegare il file Certificato medico", shadowOf(latestDialog()).getMessage().toString());

        Uri picked = Uri.parse("content://com.android.providers.downloads.documents/document/certificato.pdf");
        // The content URI gets an 8-byte stream, so the server later reports its size as 8 bytes.
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream("%PDF-1.4".getBytes()));
        row(form, "Certificato medico").findViewById(R.id.layout_file_upload_button).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(form).getNextStartedActivityForResult();
        // The file chooser is started for result with request code 39.
        assertEquals(39, chooser.requestCode);
        shadowOf(form).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        send(form);

        AlertDialog sent = answer(form);
        assertEquals("Invio effettuato con successo", shadowOf(sent).getMessage().toString());
        sent.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.isFinishing());
        Map<String, String> kept = StandInApplication.server.formUserData().get(0);
        assertEquals("certificato.pdf (8 bytes)", kept.get("attachments"));
        // The confirmation goes to the logged-in user's email.
        assertEquals("mario.rossi@example.org", kept.get("email_confirmation"));
        String data = kept.get("form_user_data");
        // Each field is sent as a label, type and value object: a select sends the chosen text, a
        // checkbox a boolean, a file its name.
        assertTrue(data.contains("{\"label\":\"Turno\",\"type\":\"select\",\"value\":\"Giornata intera\"}"));
        assertTrue(data.contains("\"type\":\"checkbox\",\"value\":true"));
        assertTrue(data.contains("{\"label\":\"Certificato medico\",\"type\":\"file\",\"value\":\"certificato.pdf\"}"));
    }

    @Test
    public void theChecksStopAtThePrivacyBoxThenTheEmailThenARequiredField() throws IOException {
        FormsDetailActivity form = openAsGuest(603);
        View cta = form.findViewById(R.id.activity_forms_detail_cta_layout);

        cta.performClick();
        // The privacy box is checked first, then the contact email, and only then the required
        // fields.
        assertEquals("", form.privacyCheckbox.getError().toString());
        form.privacyCheckbox.setChecked(true);
        form.userMail.setText("anna.neri@example");
        cta.performClick();
        assertEquals("Inserire una mail valida", form.userMail.getError().toString());
        form.userMail.setText("anna.neri@example.org");
        cta.performClick();
        assertEquals("", ((EditText) row(form, "Nome e cognome")).getError().toString());
        // No check passed, so no confirmation dialog was ever shown.
        assertNull(ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void theServerRefusalShowsTheServerText() throws IOException {
        FormsDetailActivity form = openAsGuest(603);
        set(form, "Nome e cognome", "Anna Neri");
        set(form, "Email di contatto", "anna.neri");
        form.userMail.setText("anna.neri@example.org");
        form.privacyCheckbox.setChecked(true);
        send(form);

        AlertDialog error = answer(form);
        assertEquals("Errore", shadowOf(error).getTitle().toString());
        assertEquals("{\"message\":\"Il campo Email di contatto deve essere un indirizzo email valido.\"}",
                shadowOf(error).getMessage().toString());
        // A refused send leaves nothing stored on the server.
        assertTrue(StandInApplication.server.formUserData().isEmpty());
    }

    @Test
    public void aGuestLogsInFromTheFormAndGetsTheirDataFilledIn() throws IOException {
        // Form 602 needs a login, so a guest's CTA tap shows the NO_AUTH fragment.
        FormsDetailActivity form = openAsGuest(602);
        form.privacyCheckbox.setChecked(true);
        form.findViewById(R.id.activity_forms_detail_cta_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment noAuth = form.getFragmentManager().findFragmentByTag("NO_AUTH");
        noAuth.getView().findViewById(R.id.fragment_no_auth_access).performClick();

        ShadowActivity.IntentForResult login = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Env.REQUEST_CODE_AUTH, login.requestCode);
        // WelcomeActivity is started for result with Env.REQUEST_CODE_AUTH and command 2 in
        // Env.INTENT_EXTRAS_COMMAND.
        assertEquals(2, login.intent.getIntExtra(Env.INTENT_EXTRAS_COMMAND, 0));
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, login.intent).setup().visible().get();
        welcome.goToLoginMyCity();
        Wait.until(() -> welcome.findViewById(R.id.activity_login_mycity_login_bt) != null);
        ((EditText) welcome.findViewById(R.id.activity_login_mycity_email)).setText("mario.rossi@example.org");
        ((EditText) welcome.findViewById(R.id.activity_login_mycity_password)).setText("mycity123");
        welcome.findViewById(R.id.activity_login_mycity_login_bt).performClick();
        // On a login started for result, WelcomeActivity finishes with RESULT_OK instead of going
        // home.
        Wait.until(welcome::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(welcome).getResultCode());

        // The form gets the login result: it fills the applicant's name from the profile, leaves
        // the other rows empty, removes NO_AUTH and drops guest mode.
        shadowOf(form).receiveResult(login.intent, Activity.RESULT_OK, shadowOf(welcome).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Mario Rossi", ((EditText) row(form, "Richiedente")).getText().toString());
        assertEquals("", ((EditText) row(form, "Telefono")).getText().toString());
        assertEquals("", ((EditText) row(form, "Data di nascita")).getText().toString());
        assertNull(form.getFragmentManager().findFragmentByTag("NO_AUTH"));
        assertFalse(app.isUserGuest);
    }
}
