/*
 * Verifies a seller PIN against the server and records the seller it returns. A tap on the
 * call-to-action sends the trimmed PIN with the city id. On success, the returned seller is
 * prepended to the application's stored seller list, the card type is set to 2, and the screen
 * finishes with RESULT_OK so the calling list reloads. Failures are reported in a non-cancelable
 * dialog whose message depends on how the call failed.
 */
package it.fendanex.mycity.controllers.activities.mycard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import it.fendanex.mycity.R;
import it.fendanex.mycity.api.APIResponse;
import it.fendanex.mycity.api.APIUtils;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.model.MyCardSeller;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyCardSellerPinActivity extends MyCityActivity {

    TextView ctaLabel;
    View ctaLayout;
    EditText pin;
    Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycard_seller_pin);

        ctaLayout = findViewById(R.id.activity_mycard_seller_pin_cta_layout);
        ctaLabel = findViewById(R.id.activity_mycard_seller_pin_cta_label);
        pin = findViewById(R.id.activity_mycard_seller_pin);

        toolbar = findViewById(R.id.toolbar_simple);
        super.initBackToolbar(toolbar, "Aggiungi");

        ctaLayout.getBackground().setTint(myCityApplication.PRIMARY_COLOR);
        ctaLabel.setTextColor(myCityApplication.PRIMARY_COLOR);

        ctaLayout.setOnClickListener(view -> {

            // Surrounding whitespace is removed before sending. An empty field is still sent as an
            // empty string.
            myCityApplication.api.verifyPin(myCityApplication.city.id, pin.getText().toString().trim())
                .enqueue(new Callback<APIResponse<MyCardSeller>>() {
                    @Override
                    public void onResponse(Call<APIResponse<MyCardSeller>> call, Response<APIResponse<MyCardSeller>> response) {

                        if (APIUtils.checkAPIResponseNoDialog(MyCardSellerPinActivity.this, call, this, response)) {

                            List<MyCardSeller> sellers = myCityApplication.getMyCardSeller();

                            // The stored list may be absent the first time a seller is added, so
                            // an empty list is started here.
                            if(sellers == null) {
                                sellers = new ArrayList<>();
                            }

                            // Inserting at index 0 puts the newly verified seller first in
                            // MyCardSellerListActivity.
                            sellers.add(0, response.body().getData());
                            myCityApplication.setMyCardSeller(sellers);
                            myCityApplication.setMyCardType(2);

                            Intent i = new Intent();
                            // The result Intent carries no extras; the caller only checks the
                            // result code.
                            setResult(Activity.RESULT_OK, i);
                            finish();

                        } else {

                            // An error body yields a fixed invalid-PIN message, and a body yields
                            // its own error text. When neither is present, no dialog is shown.
                            if (response.errorBody() != null) {
                                showError("Il PIN inserito non è valido");
                            } else if(response.body() != null){
                                showError(response.body().getError());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<APIResponse<MyCardSeller>> call, Throwable t) {

                        // A transport failure is reported with the same invalid-PIN message as a
                        // server rejection.
                        showError("Il PIN inserito non è valido");
                    }
                });
        });

    }

    /**
     * Not cancelable, so the user must press Ok to dismiss it.
     */
    private void showError(String message) {

        new AlertDialog.Builder(this).setTitle("Errore").setMessage(message).setCancelable(false)
        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).create().show();
    }
}
