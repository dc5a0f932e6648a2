/*
 * Lists the benefit cards belonging to a fiscal code. onCreate picks the code in this order: the
 * logged-in user's fiscal_number, then the code stored in the application, then a scan started
 * through scanLauncher. loadCards() asks the server for that code's cards. Only when data comes
 * back does it save the code, either onto the user or standalone, and set the card type to 1
 * before building the list. Server and transport errors are shown in a non-cancelable dialog.
 * Tapping a card opens MyCardUserDetailActivity with the card as the "MYCARD" extra.
 */
package it.fendanex.mycity.controllers.activities.mycard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;

import it.fendanex.mycity.R;
import it.fendanex.mycity.api.APIResponse;
import it.fendanex.mycity.api.APIUtils;
import it.fendanex.mycity.controllers.activities.ListActivity;
import it.fendanex.mycity.model.MyCard;
import it.fendanex.mycity.view.adapters.MyCardAdapter;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyCardUserListCardActivity extends ListActivity implements MyCardAdapter.OnMyCardSelectedListener {

    /**
     * Holds the fiscal code most recently returned by the scan screen.
     */
    private String codiceFiscale;

    ActivityResultLauncher<Intent> scanLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {

                // A successful scan passes its "FISCAL_CODE" extra straight to loadCards.
                // Cancelling the scan closes this screen, since there is no code to list cards
                // for.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();

                    codiceFiscale = data.getStringExtra("FISCAL_CODE");
                    loadCards(codiceFiscale);
                } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
                    finish();
                }
            });

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        super.initBackToolbar(toolbar, getString(R.string.toolbar_title_mycard));
        title.setText("Elenco contributi");
        description.setText("Di seguito sono elencati i contributi di cui sei beneficiario. Clicca per visualizzare il tuo saldo disponibile e le transazioni effettuate. ");

        specContainer.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);

        // The user's own fiscal_number wins when it is non-null and non-empty. The application's
        // stored code is tried only otherwise, and the scan only when both are empty.
        if(myCityApplication.user != null && myCityApplication.user.fiscal_number != null && !myCityApplication.user.fiscal_number.isEmpty())
            loadCards(myCityApplication.user.fiscal_number);
        else if(!myCityApplication.getFiscalCode().isEmpty())
            loadCards(myCityApplication.getFiscalCode());
        else
            scanLauncher.launch(new Intent(this, MyCardScanActivity.class));
    }

    private void showError(String message) {

        new AlertDialog.Builder(this).setTitle("Errore").setMessage(message).setCancelable(false)
                .setPositiveButton("Ok", (dialogInterface, i) -> dialogInterface.dismiss()).create().show();
    }

    /**
     * fiscalCode is final so the anonymous callback can read it when saving it after a successful
     * response.
     */
    private void loadCards(final String fiscalCode) {

        myCityApplication.api.userCards(myCityApplication.city.id, fiscalCode).enqueue(new Callback<APIResponse<List<MyCard>>>() {
            @Override
            public void onResponse(Call<APIResponse<List<MyCard>>> call, Response<APIResponse<List<MyCard>>> response) {
                if (APIUtils.checkAPIResponseNoDialog(MyCardUserListCardActivity.this, call, this, response)) {

                    // The code is persisted only once the server returns data for it, so a
                    // rejected code is never saved for the next visit.
                    if(response.body().getData() != null) {
                        // A logged-in user gets the code on the user record, which is then saved
                        // again. Without a user it is kept as a standalone fiscal code, which the
                        // startup check reads next time.
                        if(myCityApplication.user != null) {
                            myCityApplication.user.fiscal_number = fiscalCode;
                            myCityApplication.setUser(myCityApplication.user);
                        } else {
                            myCityApplication.setFiscalCode(fiscalCode);
                        }

                        myCityApplication.setMyCardType(1);

                        initList(new LinearLayoutManager(MyCardUserListCardActivity.this),
                                new MyCardAdapter(response.body().getData(), MyCardUserListCardActivity.this, MyCardUserListCardActivity.this));
                    } else {
                        // A passing check with no data shows the server's error text instead of a
                        // list.
                        showError(response.body().getError());
                    }
                } else {
                    try {
                        // Shows the raw error body text. If reading it throws IOException, the
                        // generic "Eccezione" message is shown instead.
                        showError(response.errorBody().string());
                    } catch (IOException e) {
                        showError("Eccezione");
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<APIResponse<List<MyCard>>> call, Throwable t) {
                t.printStackTrace();
                // A transport failure only shows a retry message. The screen stays open with no
                // list.
                showError("Si è verificato un errore durante il recupero delle schede. Riprovare");
            }
        });

    }

    @Override
    public void onMyCardSelectedListener(MyCard card) {

        Intent i = new Intent(this, MyCardUserDetailActivity.class);
        i.putExtra("MYCARD", card);
        startActivity(i);
    }
}
