/*
 * Robolectric tests of the v2 form detail screen, sharing the static helpers of
 * FormsDetailActivityTest. guestOpens clears the stored login, fetches the v2 form list from the
 * test server through the app's API and starts the activity with one chosen entry as its Info
 * extra. The first test fills every field, sends the form and checks both the success dialog and
 * the data the server recorded. The second test checks that the upload button starts a chooser for
 * a result.
 */
package it.fendanex.mycity.controllers.activities.forms;

import static it.fendanex.mycity.controllers.activities.forms.FormsDetailActivityTest.answer;
import static it.fendanex.mycity.controllers.activities.forms.FormsDetailActivityTest.row;
import static it.fendanex.mycity.controllers.activities.forms.FormsDetailActivityTest.send;
import static it.fendanex.mycity.controllers.activities.forms.FormsDetailActivityTest.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.Spinner;

import it.fendanex.mycity.R;
import it.fendanex.mycity.StandInApplication;
import it.fendanex.mycity.model.Info;
import it.fendanex.mycity.util.Env;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FormsDetailV2ActivityTest {

    private final StandInApplication app = (StandInApplication) RuntimeEnvironment.getApplication();

    /** A guest opens a form of the v2 list's second menu. */
    private FormsDetailV2Activity guestOpens(int content) throws IOException {
        // Storing the city with null credentials means the form is opened as a guest, not as a
        // logged-in user.
        app.storeCity(null, null);
        // The call is synchronous, so the form's Info is in hand before the activity starts.
        // get(1) picks the list's second menu and content picks the form within it.
        Info info = app.api.formsV2(1201).execute().body().getData().get(1).contents.get(content);
        return FormsDetailActivityTest.started(FormsDetailV2Activity.class,
                new Intent(app, FormsDetailV2Activity.class).putExtra(Env.INTENT_EXTRAS_INFO, info));
    }

    @Test
    public void aGuestSendsAFormOfTheV2List() throws IOException {
        FormsDetailV2Activity form = guestOpens(1);
        set(form, "Nome e cognome", "Anna Neri");
        set(form, "Email di contatto", "anna.neri@example.org");
        ((Spinner) ((FrameLayout) row(form, "Ufficio")).getChildAt(0)).setSelection(1);
        ((CheckBox) row(form, "Acconsento a essere ricontattato")).setChecked(true);
        // userMail and privacyCheckbox are fields of the activity itself, set directly rather than
        // looked up by label.
        form.userMail.setText("anna.neri@example.org");
        form.privacyCheckbox.setChecked(true);
        send(form);

        assertEquals("Invio effettuato con successo", shadowOf(answer(form)).getMessage().toString());
        // formUserData() lists what the test server received, one map per send. Index 0 is this
        // test's only send.
        Map<String, String> kept = StandInApplication.server.formUserData().get(0);
        assertEquals("603", kept.get("form_id"));
        assertEquals("anna.neri@example.org", kept.get("email_confirmation"));
        // form_user_data is one JSON string. A select field is sent with its label, its type and
        // the chosen option's text as its value.
        assertTrue(kept.get("form_user_data").contains("{\"label\":\"Ufficio\",\"type\":\"select\",\"value\":\"Tributi\"}"));
        // A checkbox value is sent as the JSON boolean true, not as a string.
        assertTrue(kept.get("form_user_data").contains("\"type\":\"checkbox\",\"value\":true"));
    }

    @Test
    public void theAttachmentChooserOpensWithoutTheStoragePermission() throws IOException {
        // Android 11 and later never grant it.
        FormsDetailV2Activity form = guestOpens(0);
        // The test grants no storage permission, so this click shows the chooser opening without
        // it.
        row(form, "Certificato medico legale").findViewById(R.id.layout_file_upload_button).performClick();

        assertEquals(39, shadowOf(form).getNextStartedActivityForResult().requestCode);
    }
}
