/*
 * Records a purchase against a beneficiary's card for the seller passed in the intent. On start it
 * fetches the card for the given fiscal code and shows the verify button once the card is loaded.
 * Verify parses and rounds the amount and compares it with the card's credit. Only when the credit
 * is enough does it offer the receipt photo and the execute button. Execute needs a picked photo
 * and posts a multipart form with the photo, seller, card and amount. It then shows the server's
 * answer and closes the screen, so the state shared across these steps (myCard, amountToPay,
 * imageTicketURI) must be filled in that order.
 */
package it.fendanex.mycity.controllers.activities.mycard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.internal.LinkedTreeMap;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;

import it.fendanex.mycity.R;
import it.fendanex.mycity.api.APIResponse;
import it.fendanex.mycity.api.APIUtils;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.model.MyCard;
import it.fendanex.mycity.model.MyCardSeller;
import it.fendanex.mycity.util.Env;
import it.fendanex.mycity.util.Utils;
import it.fendanex.mycity.util.imagepicker.ImagePicker;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyCardNewTransactionActivity extends MyCityActivity {
    ProgressBar progressBar;
    Toolbar toolbar;
    SlidingUpPanelLayout slidingUpPanelLayout;

    TextView date, dateConfirm;
    TextView user, userConfirm;
    TextView amountConfirm;
    EditText amount;
    ImageView avaliabilityIcon;
    TextView avaliabilityText, avaliabilityMessage;
    ImageView ticketImage;
    View ctaLayoutVerify;
    TextView ctaLabelVerify;
    View ctaLayoutExecute;
    TextView ctaLabelExecute;
    ImageView close;

    /**
     * Comes from the "MYCARD_SELLER" extra; its id goes into the form and its category id into
     * both API paths.
     */
    private MyCardSeller myCardSeller;
    private String fiscalCode;
    /**
     * Null until the userCard request returns a non-empty list; the verify handler reads its
     * amount, so that button is only shown after buildView.
     */
    private MyCard myCard;
    /**
     * Set by the verify handler and already rounded to two decimals before sendTransaction sends
     * it.
     */
    private double amountToPay;

    private ImagePicker imagePicker;
    /**
     * Set only by the image picker callback; sendTransaction refuses to send while it is null or
     * empty.
     */
    private Uri imageTicketURI;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycard_new_transaction);
        toolbar = findViewById(R.id.toolbar_simple);
        super.initBackToolbar(toolbar, "NUOVA TRANSAZIONE");

        progressBar = findViewById(R.id.activity_mycard_new_transaction_progress_bar);
        slidingUpPanelLayout = findViewById(R.id.activity_mycard_new_transaction_sliding_layout);
        date = findViewById(R.id.activity_mycard_new_transaction_date);
        dateConfirm = findViewById(R.id.activity_mycard_new_transaction_date_confirm);
        user = findViewById(R.id.activity_mycard_new_transaction_user);
        userConfirm = findViewById(R.id.activity_mycard_new_transaction_user_confirm);
        amount = findViewById(R.id.activity_mycard_new_transaction_amount);
        amountConfirm = findViewById(R.id.activity_mycard_new_transaction_amount_confirm);
        avaliabilityIcon = findViewById(R.id.activity_mycard_new_transaction_avaliability_icon);
        avaliabilityText = findViewById(R.id.activity_mycard_new_transaction_avaliability_text);
        avaliabilityMessage = findViewById(R.id.activity_mycard_new_transaction_avaliability_message);
        ticketImage = findViewById(R.id.activity_mycard_new_transaction_ticket_photo);
        ctaLayoutVerify = findViewById(R.id.activity_mycard_new_transaction_cta_layout_verify);
        ctaLabelVerify = findViewById(R.id.activity_mycard_new_transaction_cta_label_verify);
        ctaLayoutExecute = findViewById(R.id.activity_mycard_new_transaction_cta_layout_execute);
        ctaLabelExecute = findViewById(R.id.activity_mycard_new_transaction_cta_label_execute);
        close = findViewById(R.id.activity_mycard_new_transaction_close);

        // Tints both call-to-action backgrounds and labels with the application's primary colour.
        ctaLayoutVerify.getBackground().setTint(myCityApplication.PRIMARY_COLOR);
        ctaLabelVerify.setTextColor(myCityApplication.PRIMARY_COLOR);
        ctaLayoutExecute.getBackground().setTint(myCityApplication.PRIMARY_COLOR);
        ctaLabelExecute.setTextColor(myCityApplication.PRIMARY_COLOR);

        // The panel cannot be dragged, so it opens only from verify and closes only from the close
        // icon or sendTransaction.
        slidingUpPanelLayout.setTouchEnabled(false);

        close.setOnClickListener(view -> slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED));

        // Both extras are required: getExtras() is dereferenced directly and the seller's category
        // is read right away for the request.
        myCardSeller = (MyCardSeller) this.getIntent().getExtras().getSerializable("MYCARD_SELLER");
        fiscalCode = this.getIntent().getExtras().getString("FISCAL_CODE");

        progressBar.setVisibility(View.VISIBLE);
        // The verify button stays hidden until the card has loaded. This keeps the user away from
        // the verify step while myCard is still null.
        ctaLayoutVerify.setVisibility(View.GONE);
        // Asks for the cards tied to this fiscal code in the current city and seller category;
        // only the first card in the list is used.
        myCityApplication.api.userCard(
                myCityApplication.city.id,
                myCardSeller.category.id,
                fiscalCode
        ).enqueue(new Callback<APIResponse<List<MyCard>>>() {
            @Override
            public void onResponse(Call<APIResponse<List<MyCard>>> call, Response<APIResponse<List<MyCard>>> response) {
                if (APIUtils.checkAPIResponseNoDialog(MyCardNewTransactionActivity.this, call, this, response)) {
                    // An empty list is treated like a missing card and closes the screen after the
                    // dialog.
                    if (response.body().getData().size() > 0) {
                        myCard = response.body().getData().get(0);
                        buildView();
                    } else {
                        finishWithError("Nessuna tessera associata al codice fiscale");
                    }
                } else {
                    // A failed check with an error body is reported as an unknown fiscal code;
                    // without an error body a generic message is shown.
                    if (response.errorBody()!=null) {
                        finishWithError("Siamo spiacenti, ma non risulta nessun beneficiario con il Codice Fiscale inserito");
                    } else {
                        finishWithError("Errore anomalo");
                    }
                }
            }

            @Override
            public void onFailure(Call<APIResponse<List<MyCard>>> call, Throwable t) {
                finishWithError("Si è verificato un errore durante il recupero dei dati della scheda. Riprovare");
            }
        });

        // Nothing happens when the amount field is empty. Text that is not a number, such as a
        // lone separator, marks the field with an error instead.
        ctaLayoutVerify.setOnClickListener(view -> {
            if (!amount.getText().toString().isEmpty()) {
                try {
                    // A comma decimal such as "12,5" also fails here, because parseDouble accepts
                    // only a dot.
                    amountToPay = Double.parseDouble(amount.getText().toString());
                } catch (NumberFormatException e) {
                    amount.setError("Importo non valido");
                    return;
                }
                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                // Echoes the raw typed text, not the rounded amountToPay, so "12.3456" is shown as
                // typed.
                amountConfirm.setText("Importo: " + amount.getText() + "€");
                // Rounds to cents, e.g. 12.3456 becomes 1234.56, then 1235, then 12.35; this
                // rounded value is both compared and sent.
                amountToPay = Math.round(amountToPay * 100.0) / 100.0;
                // An amount exactly equal to the remaining credit is accepted.
                if (amountToPay <= myCard.amount) {
                    ticketImage.setVisibility(View.VISIBLE);
                    // The photo slot is clickable only after a successful check; tapping it opens
                    // the picker, whose result lands in the callback set up below.
                    ticketImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            imagePicker.choosePicture();
                        }
                    });
                    ctaLayoutExecute.setVisibility(View.VISIBLE);
                    avaliabilityIcon.setImageResource(R.drawable.ic_action_check);
                    avaliabilityIcon.setColorFilter(Color.GREEN);
                    avaliabilityText.setTextColor(Color.GREEN);
                    avaliabilityText.setText("Credito disponibile");
                    avaliabilityMessage.setText("Puoi procedere con la transazione. Allega una foto dello scontrino e registra la transazione");
                    ctaLayoutExecute.setOnClickListener(view1 -> {
                        sendTransaction();
                    });
                } else {
                    // Hiding execute and the photo slot keeps a too-high amount from being sent
                    // after an earlier check succeeded.
                    ctaLayoutExecute.setVisibility(View.GONE);
                    ticketImage.setVisibility(View.GONE);
                    avaliabilityIcon.setImageResource(R.drawable.ic_action_close);
                    avaliabilityIcon.setColorFilter(Color.RED);
                    avaliabilityText.setTextColor(Color.RED);
                    avaliabilityText.setText("Credito non sufficiente");
                    // Shows the shortfall as a positive number with two decimals, e.g. credit 10.0
                    // and amount 12.5 give "2,50".
                    avaliabilityMessage.setText("Sulla scheda mancano " + String.format(Locale.ITALY, "%.2f", (myCard.amount - amountToPay) * -1) + "€ per effettuare la transazione desiderata");
                }
            }
        });

        // The callback stores the chosen URI for the upload and shows it as a 100dp square,
        // centre-cropped thumbnail in the same view that was tapped.
        imagePicker = new ImagePicker(this, null, imageURI -> {
            int px = Utils.dpToPx(this, 100);
            imageTicketURI = imageURI;
            Picasso.get().load(imageURI).resize(px, px).centerCrop().into(ticketImage);
        }, true, false);

        ctaLayoutExecute.setOnClickListener(view -> {
            sendTransaction();
        });
    }

    /**
     * Runs once the card arrives: it hides the progress bar, reveals verify and fills the date and
     * beneficiary on both the form and the confirmation panel.
     */
    private void buildView() {
        progressBar.setVisibility(View.GONE);
        ctaLayoutVerify.setVisibility(View.VISIBLE);

        // Uses the device's current date as day/month/year with zero padding; it is only displayed
        // and is not part of the form.
        String oggi = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
        date.setText(oggi);
        dateConfirm.setText("Data: " + oggi);
        user.setText(myCard.name + " " + myCard.surname + " - " + fiscalCode);
        userConfirm.setText("Beneficiario: " + myCard.name + " " + myCard.surname + " - " + fiscalCode);
    }

    private void sendTransaction() {
        if (imageTicketURI == null || imageTicketURI.toString().isEmpty()) {
            Toast.makeText(MyCardNewTransactionActivity.this, "E' necessario allegare la foto della ricevuta", Toast.LENGTH_LONG).show();
        } else {
            // Closing the panel and hiding verify keeps the user from starting a second check
            // while the upload runs; showSuccess or showError restores verify.
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            slidingUpPanelLayout.invalidate();
            progressBar.setVisibility(View.VISIBLE);
            ctaLayoutVerify.setVisibility(View.GONE);
            MultipartBody.Builder fileRequestBody = new MultipartBody.Builder();
            fileRequestBody.setType(MultipartBody.FORM);
            // Adds the photo part before the text fields; the form carries "images[0]", "seller",
            // "card" and "amount".
            fileRequestBody = addImagesToRequestBody(fileRequestBody);
            fileRequestBody.addFormDataPart("seller", myCardSeller.id+"");
            fileRequestBody.addFormDataPart("card", myCard.id+"");
            // The amount goes out as Java's double text, e.g. 12.5 becomes "12.5" and 10 becomes
            // "10.0".
            fileRequestBody.addFormDataPart("amount", amountToPay+"");

            myCityApplication.api.createTransaction(
                    myCityApplication.city.id,
                    myCardSeller.category.id,
                    fileRequestBody.build()
            ).enqueue(new Callback<APIResponse>() {
                @Override
                public void onResponse(Call<APIResponse> call, Response<APIResponse> response) {
                    if (APIUtils.checkAPIResponseNoDialog(MyCardNewTransactionActivity.this, call, this, response)) {
                        try {
                            // Gson gives an untyped data object back as a LinkedTreeMap; a
                            // "success" key wins over an "error" key.
                            LinkedTreeMap map = (LinkedTreeMap) response.body().getData();
                            if (map.containsKey("success")) {
                                showSuccess((String) map.get("success"));
                            } else if (map.containsKey("error")) {
                                showError((String) map.get("error"));
                            }
                        } catch (Exception e) {
                            if (response.body().getMessage()!=null && !response.body().getMessage().isEmpty()) {
                                showSuccess(response.body().getMessage());
                            } else if (response.body().getSuccess()!=null && !response.body().getSuccess().isEmpty()) {
                                showSuccess(response.body().getSuccess());
                            } else {
                                showError(response.body().getError());
                            }
                        }

                    } else {
                        try {
                            // The raw error body text is shown as the dialog message.
                            showError(response.errorBody().string());
                        } catch (IOException e) {
                            showError(e.getMessage()+"\n"+e.getStackTrace().toString()+"\n"+(e.getCause() != null ? e.getCause().getMessage() : null));
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<APIResponse> call, Throwable t) {
                    showError(t.getMessage()+"\n"+t.getStackTrace().toString()+"\n"+(t.getCause() != null ? t.getCause().getMessage() : null));
                    t.printStackTrace();
                }
            });
        }
    }

    /**
     * Confirms the server's message; OK returns RESULT_OK with the transaction request code so the
     * caller can tell this result apart from others.
     */
    private void showSuccess(String message) {
        progressBar.setVisibility(View.GONE);
        ctaLayoutVerify.setVisibility(View.VISIBLE);
        new AlertDialog.Builder(MyCardNewTransactionActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        Intent output = new Intent();
                        output.putExtra("REQUEST_CODE", Env.REQUEST_CODE_TRANSACTION);
                        setResult(Activity.RESULT_OK, output);
                        finish();
                    }
                })
                .create().show();
    }

    /**
     * Shows the message under an error title; OK closes the screen without setting a result.
     */
    private void showError(String message) {
        progressBar.setVisibility(View.GONE);
        ctaLayoutVerify.setVisibility(View.VISIBLE);
        new AlertDialog.Builder(MyCardNewTransactionActivity.this)
                .setTitle("Errore")
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        finish();
                    }
                })
                .create().show();
    }

    /**
     * Adds the photo part only when a URI is set, leaving the builder unchanged otherwise.
     */
    private MultipartBody.Builder addImagesToRequestBody(MultipartBody.Builder builder) {
        if (imageTicketURI!=null) {
            File imageFile;
            String sFileName = Utils.getFileFromUri(this, imageTicketURI);
            imageFile = new File(sFileName);
            // When the resolved path names no existing file, the URI string itself is tried as a
            // file path.
            if (!imageFile.exists()) {
                imageFile = new File(imageTicketURI.toString());
            }
            RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), imageFile);
            builder.addFormDataPart("images[0]", imageFile.getName(), fileBody);
        }
        return builder;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the picker so that gallery or camera returns reach its
        // callback.
        imagePicker.handleActivityResult(resultCode, requestCode, data);
    }

    /**
     * Used when the card cannot be loaded; the screen has nothing to work with, so OK always
     * closes it without a result.
     */
    private void finishWithError(String message) {
        new AlertDialog.Builder(MyCardNewTransactionActivity.this)
                .setTitle("Errore")
                .setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        finish();
                    }
                }).create().show();
    }
}
