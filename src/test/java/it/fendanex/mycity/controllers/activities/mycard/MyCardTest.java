/*
 * End-to-end Robolectric tests of the MyCard module, covering both sides. The citizen side scans
 * or types a fiscal code and sees its cards and transactions. The seller side unlocks with a PIN
 * and records a paid transaction against a scanned code. Robolectric does not run a screen started
 * for a result, so forResult builds the started screen from its intent and answer hands that
 * screen's result back to its caller. The two must be called in that order for each hop. The app's
 * stored card type and seller carry over between the screens of one test, and openModule checks
 * them when the module is entered.
 */
package it.fendanex.mycity.controllers.activities.mycard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import it.fendanex.mycity.R;
import it.fendanex.mycity.StandInApplication;
import it.fendanex.mycity.Wait;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.controllers.activities.TutorialActivity;
import it.fendanex.mycity.model.MyCardSeller;
import it.fendanex.mycity.model.MyCardTransaction;
import it.fendanex.mycity.util.Env;
import it.fendanex.mycity.util.NavigationManager;
import it.fendanex.mycity.util.imagepicker.ImagePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyCardTest {

    private final StandInApplication app = (StandInApplication) RuntimeEnvironment.getApplication();

    @Before
    public void logIn() throws IOException {
        // Every test starts logged in, so the module's screens reach the server with this user.
        app.storeCity("mario.rossi@example.org", "mycity123");
    }

    /**
     * Module 28 as the home opens it, a first-time user choosing the side: the side's list, with
     * the MyCard tutorial over it.
     */
    private <T extends Activity> T openModule(Class<T> side) {
        // setup() runs the host through create, start and resume, so it can navigate at once.
        MyCityActivity host = Robolectric.buildActivity(MyCityActivity.class).setup().get();
        // The dialog shown before navigating is kept so that the else branch can prove no new
        // side-choice dialog appeared.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        NavigationManager.toModule(host, Env.MODULE_MYCARD);
        // A card type of 0 makes the module ask for a side. Item 1 of the dialog picks the
        // seller's list and item 0 the citizen's cards. Any other type skips the dialog.
        if (app.getMyCardType() == 0) {
            shadowOf(latestDialog()).clickOnItem(side == MyCardSellerListActivity.class ? 1 : 0);
        } else {
            assertEquals(before, latestDialog());
        }
        // getNextStartedActivity pops the host's started intents in order, so the tutorial must be
        // read before the list.
        Intent tutorial = shadowOf(host).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        assertEquals(Env.TUTORIAL_MYCARD, tutorial.getStringExtra("TUTORIAL_TYPE"));
        Intent list = shadowOf(host).getNextStartedActivity();
        assertEquals(side.getName(), list.getComponent().getClassName());
        // The list is built from the captured intent so it gets the extras the host put on it.
        return Robolectric.buildActivity(side, list).setup().visible().get();
    }

    /** Starts the screen the caller started for a result; returns it with that request. */
    private static <T extends Activity> T forResult(Activity caller, Class<T> type, ShadowActivity.IntentForResult[] request) {
        // request is a one-element array used as an out parameter. The caller keeps the recorded
        // request and later passes it to answer, and the same array may be reused for each hop.
        request[0] = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(type.getName(), request[0].intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, request[0].intent).setup().visible().get();
    }

    /** Hands the called screen's result back to its caller. */
    private static void answer(Activity caller, ShadowActivity.IntentForResult request, Activity called) {
        // The result is read only once the called screen is finishing, which is after it has set
        // its result. receiveResult then delivers the original intent, the result code and the
        // data to the caller's onActivityResult.
        Wait.until(called::isFinishing);
        shadowOf(caller).receiveResult(request.intent, shadowOf(called).getResultCode(), shadowOf(called).getResultIntent());
    }

    /** A code read by the camera: the decoder's result as zxing's decoder thread posts it to the view. */
    private static void scan(MyCardScanActivity scanner, String text) throws Exception {
        // The wrapped BarcodeView is the one that receives decoder results.
        BarcodeView view = ((DecoratedBarcodeView) scanner.findViewById(R.id.activity_mycard_scan_barcodeview)).getBarcodeView();
        // resultHandler is private, so reflection is needed to post to it the way the decoder
        // thread does.
        Field handler = BarcodeView.class.getDeclaredField("resultHandler");
        handler.setAccessible(true);
        // The message carries zxing_decode_succeeded and a CODE_39 result holding only the text,
        // with no raw bytes or points.
        Message.obtain((Handler) handler.get(view), com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                new BarcodeResult(new Result(text, null, null, BarcodeFormat.CODE_39), null)).sendToTarget();
        // Idling the main looper delivers the posted message, so the scanner handles the code
        // before this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits until the adapter holds exactly count items and the first row has a view holder.
     * Callers can then read rows by adapter position without racing the network load.
     */
    private static RecyclerView rows(Activity activity, int id, int count) {
        RecyclerView list = activity.findViewById(id);
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count
                && list.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static AlertDialog latestDialog() {
        // Runs pending main-thread work first, so a dialog posted just before is the one returned.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aCitizenSeesTheCardsAndTransactionsOfAScannedFiscalCode() throws Exception {
        MyCardUserListCardActivity list = openModule(MyCardUserListCardActivity.class);
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        MyCardScanActivity scanner = forResult(list, MyCardScanActivity.class, request);
        // The scanner then finishes with the code as its result, which makes the list load that
        // code's cards.
        scan(scanner, "RSSMRA80A01H501U");
        answer(list, request[0], scanner);

        RecyclerView cards = rows(list, R.id.activity_list_recyclerview, 2);
        View first = cards.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Buoni spesa", text(first, R.id.item_mycard_category));
        assertEquals("MC-0911", text(first, R.id.item_mycard_code));
        // Reading a code as a citizen sets the card type to 1 and stores the code on the user.
        assertEquals(1, app.getMyCardType());
        assertEquals("RSSMRA80A01H501U", app.user.fiscal_number);

        // The click starts the detail screen, which is built here from the started intent.
        first.performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        MyCardUserDetailActivity detail = Robolectric.buildActivity(MyCardUserDetailActivity.class, next).setup().visible().get();
        // The citizen detail shows amounts with a dot and one decimal, e.g. 30 as "30.0€". The
        // seller detail further on uses a comma and two decimals.
        assertEquals("30.0€", text(detail.getWindow().getDecorView(), R.id.activity_mycard_user_detail_amount));
        assertEquals("Codice: MC-0911", text(detail.getWindow().getDecorView(), R.id.activity_mycard_user_detail_code));
        // Position 1 is the card's second transaction, and its row shows amount, date-time and
        // seller name.
        View row = rows(detail, R.id.activity_mycard_user_detail_transactions, 2).findViewHolderForAdapterPosition(1).itemView;
        assertEquals("7.5€", text(row, R.id.item_mycard_transaction_amount));
        assertEquals("2024-04-09 11:40:00", text(row, R.id.item_mycard_transaction_first_text));
        assertEquals("Alimentari Da Pino", text(row, R.id.item_mycard_transaction_second_text));
    }

    @Test
    public void aSellerWithTheRightPinRecordsATransactionAndSeesIt() throws Exception {
        MyCardSellerListActivity list = openModule(MyCardSellerListActivity.class);
        // The seller list's CTA starts the PIN screen for a result.
        list.findViewById(R.id.activity_list_cta_layout).performClick();
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        MyCardSellerPinActivity pin = forResult(list, MyCardSellerPinActivity.class, request);
        ((EditText) pin.findViewById(R.id.activity_mycard_seller_pin)).setText("0000");
        // The latest dialog is kept here so the wait below only ends when a new one, the refusal,
        // is shown.
        AlertDialog choice = latestDialog();
        pin.findViewById(R.id.activity_mycard_seller_pin_cta_layout).performClick();
        Wait.until(() -> latestDialog() != choice);
        AlertDialog refused = latestDialog();
        assertEquals("Il PIN inserito non è valido", shadowOf(refused).getMessage().toString());
        // A wrong PIN keeps the PIN screen open and stores no seller.
        assertFalse(pin.isFinishing());
        assertNull(app.getMyCardSeller());
        ((EditText) pin.findViewById(R.id.activity_mycard_seller_pin)).setText(" 4821 ");
        pin.findViewById(R.id.activity_mycard_seller_pin_cta_layout).performClick();
        answer(list, request[0], pin);

        // After a valid PIN the list shows one row. Tapping it starts the seller's detail.
        rows(list, R.id.activity_list_recyclerview, 1).findViewHolderForAdapterPosition(0).itemView.performClick();
        MyCardSellerDetailActivity detail = Robolectric.buildActivity(MyCardSellerDetailActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().visible().get();
        // Waits for the two existing transactions before reading the totals.
        rows(detail, R.id.activity_mycard_seller_detail_transactions, 2);
        assertEquals("20,00€", text(detail.getWindow().getDecorView(), R.id.activity_mycard_seller_detail_amount));
        assertEquals("7,50€", text(detail.getWindow().getDecorView(), R.id.activity_mycard_seller_detail_tohave));

        detail.findViewById(R.id.activity_mycard_seller_detail_cta_layout).performClick();
        // The request array is reused: it now holds the scanner's request made from the detail.
        MyCardScanActivity scanner = forResult(detail, MyCardScanActivity.class, request);
        scan(scanner, "RSSMRA80A01H501U");
        answer(detail, request[0], scanner);
        // Once the scan result reaches the detail, the detail starts the new-transaction screen
        // for a result, in the same array slot.
        MyCardNewTransactionActivity transaction = forResult(detail, MyCardNewTransactionActivity.class, request);
        TextView user = transaction.findViewById(R.id.activity_mycard_new_transaction_user);
        // The beneficiary line is filled after a lookup, shown as name, dash, fiscal code.
        Wait.until(() -> user.getText().toString().equals("Mario Rossi - RSSMRA80A01H501U"));
        assertEquals("NUOVA TRANSAZIONE", transaction.getSupportActionBar().getTitle().toString());

        EditText amount = transaction.findViewById(R.id.activity_mycard_new_transaction_amount);
        TextView availability = transaction.findViewById(R.id.activity_mycard_new_transaction_avaliability_text);
        View execute = transaction.findViewById(R.id.activity_mycard_new_transaction_cta_layout_execute);
        // "." is not a number, so verify sets a field error instead of checking credit.
        amount.setText(".");
        transaction.findViewById(R.id.activity_mycard_new_transaction_cta_layout_verify).performClick();
        assertEquals("Importo non valido", amount.getError().toString());
        // The card holds 30, so asking for 45 fails, and the message gives the shortfall 45 − 30 =
        // 15,00€. The execute button stays hidden.
        amount.setText("45");
        transaction.findViewById(R.id.activity_mycard_new_transaction_cta_layout_verify).performClick();
        assertEquals("Credito non sufficiente", availability.getText().toString());
        assertEquals("Sulla scheda mancano 15,00€ per effettuare la transazione desiderata",
                text(transaction.getWindow().getDecorView(), R.id.activity_mycard_new_transaction_avaliability_message));
        assertEquals(View.GONE, execute.getVisibility());
        // 10 fits in the 30 available, so verify reports credit and execute becomes usable.
        amount.setText("10");
        transaction.findViewById(R.id.activity_mycard_new_transaction_cta_layout_verify).performClick();
        assertEquals("Credito disponibile", availability.getText().toString());
        // Executing without a receipt photo is refused with a toast.
        execute.performClick();
        assertEquals("E' necessario allegare la foto della ricevuta", ShadowToast.getTextOfLatestToast());

        Uri photo = Uri.parse("content://media/external/images/media/77");
        // Four bytes are registered under the photo URI so the screen can read the picked image.
        shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[]{1, 2, 3, 4}));
        transaction.findViewById(R.id.activity_mycard_new_transaction_ticket_photo).performClick();
        // The photo tile starts the image picker for a result with ImagePicker's pick code.
        ShadowActivity.IntentForResult chooser = shadowOf(transaction).getNextStartedActivityForResult();
        assertEquals(ImagePicker.REQUEST_CODE_PICK, chooser.requestCode);
        shadowOf(transaction).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(photo));
        execute.performClick();
        // refused is the last dialog kept, so any newer dialog is the transaction's outcome.
        Wait.until(() -> latestDialog() != refused);
        assertEquals("Transazione registrata", shadowOf(latestDialog()).getMessage().toString());
        // Confirming the outcome finishes the transaction screen, and its result then returns to
        // the detail.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        answer(detail, request[0], transaction);

        // The detail reloads to three transactions. Both totals rise by the 10 just recorded:
        // 20,00 to 30,00 and 7,50 to 17,50.
        rows(detail, R.id.activity_mycard_seller_detail_transactions, 3);
        assertEquals("30,00€", text(detail.getWindow().getDecorView(), R.id.activity_mycard_seller_detail_amount));
        assertEquals("17,50€", text(detail.getWindow().getDecorView(), R.id.activity_mycard_seller_detail_tohave));
        // The server copy agrees: the third transaction is for 10 and carries the one uploaded
        // photo.
        List<MyCardTransaction> kept = app.api.cardTransactions(1201, 911).execute().body().getData();
        assertEquals(10.0, kept.get(2).amount, 0);
        assertEquals(1, kept.get(2).images.size());
        // The citizen's card falls from 30 to 20 after the 10 spent.
        assertEquals(20.0, app.api.userCards(1201, "RSSMRA80A01H501U").execute().body().getData().get(0).amount, 0);
        // The PIN made the device a seller's: the module opens the seller's side without asking.
        openModule(MyCardSellerListActivity.class);
    }

    @Test
    public void anUnknownFiscalCodeFindsNoCard() throws IOException {
        MyCardUserListCardActivity list = openModule(MyCardUserListCardActivity.class);
        AlertDialog choice = latestDialog();
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        MyCardScanActivity scanner = forResult(list, MyCardScanActivity.class, request);
        // Manual entry opens an appcompat dialog with a text field instead of the camera.
        scanner.findViewById(R.id.activity_mycard_scan_insert_manual).performClick();
        androidx.appcompat.app.AlertDialog typed = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = typed.findViewById(R.id.dialog_no_cf_field);
        field.setText("VRDLCU90");
        // A code that is too short sets a field error, and the dialog stays open.
        typed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(typed.isShowing());
        assertEquals("Inserire un codice fiscale valido ", field.getError().toString());
        field.setText("VRDLCU90C03F205Z");
        // A full-length code closes the dialog and finishes the scanner with it as the result.
        typed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        answer(list, request[0], scanner);

        Wait.until(() -> latestDialog() != choice);
        AlertDialog noCards = latestDialog();
        assertEquals("Nessuna tessera associata al codice fiscale VRDLCU90C03F205Z", shadowOf(noCards).getMessage().toString());
        // A code with no cards leaves the card type at 0, so the side will still be asked next
        // time.
        assertEquals(0, app.getMyCardType());

        // The seller's new transaction for that code, as the seller's detail starts it.
        MyCardSeller seller = app.api.verifyPin(1201, "4821").execute().body().getData();
        Intent intent = new Intent(app, MyCardNewTransactionActivity.class)
                .putExtra("FISCAL_CODE", "VRDLCU90C03F205Z").putExtra("MYCARD_SELLER", seller);
        MyCardNewTransactionActivity transaction = Robolectric.buildActivity(MyCardNewTransactionActivity.class, intent).setup().get();
        // The screen looks up the beneficiary on its own start and shows a dialog when there is
        // none. Confirming the dialog finishes the screen.
        Wait.until(() -> latestDialog() != noCards);
        assertEquals("Siamo spiacenti, ma non risulta nessun beneficiario con il Codice Fiscale inserito",
                shadowOf(latestDialog()).getMessage().toString());
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Wait.until(transaction::isFinishing);
    }
}
