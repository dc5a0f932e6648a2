/*
 * Gets a fiscal code either from a scanned barcode or from a manual entry dialog, and returns it
 * to the caller as "FISCAL_CODE" with the scan request code and RESULT_OK. A CaptureManager drives
 * the camera view, and the lifecycle and state-saving callbacks are forwarded to it so scanning
 * pauses, resumes and is released with the screen. Both paths store the code in codiceFiscale and
 * then call finishScan, which ends the screen.
 */
package it.fendanex.mycity.controllers.activities.mycard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import it.fendanex.mycity.R;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.util.Env;

import java.util.ArrayList;
import java.util.List;

public class MyCardScanActivity extends MyCityActivity {
    Toolbar toolbar;
    DecoratedBarcodeView decoratedBarcodeView;
    TextView insertManual;

    /**
     * Owns the camera session for the barcode view; it must receive every lifecycle callback
     * below.
     */
    private CaptureManager capture;
    private String codiceFiscale;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycard_scan);
        decoratedBarcodeView = findViewById(R.id.activity_mycard_scan_barcodeview);
        insertManual = findViewById(R.id.activity_mycard_scan_insert_manual);
        toolbar = findViewById(R.id.toolbar_simple);
        initBackToolbar(toolbar,"LETTORE TESSERA");

        capture = new CaptureManager(this, decoratedBarcodeView);
        capture.initializeFromIntent(getIntent(), savedInstanceState);

        // Limits decoding to these formats; a code in any other format is not reported.
        List<BarcodeFormat> formats = new ArrayList<>();
        formats.add(BarcodeFormat.UPC_A);
        formats.add(BarcodeFormat.UPC_E);
        formats.add(BarcodeFormat.EAN_8);
        formats.add(BarcodeFormat.CODE_39);
        formats.add(BarcodeFormat.CODE_128);
        formats.add(BarcodeFormat.CODE_93);
        formats.add(BarcodeFormat.CODABAR);
        formats.add(BarcodeFormat.ITF);
        formats.add(BarcodeFormat.DATA_MATRIX);
        formats.add(BarcodeFormat.QR_CODE);
        formats.add(BarcodeFormat.MAXICODE);

        decoratedBarcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));
        // Only the first decoded barcode is used, and its text is returned unchanged as the fiscal
        // code with no length check.
        decoratedBarcodeView.decodeSingle(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                codiceFiscale = result.getText();
                finishScan();
            }
        });

        insertManual.setTextColor(myCityApplication.PRIMARY_COLOR);
        insertManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCFDialog();
            }
        });
    }

    private void showCFDialog() {
        View v = LayoutInflater.from(this).inflate(R.layout.dialog_no_cf, null);
        TextView textView = v.findViewById(R.id.dialog_no_cf_field);
        // The dialog cannot be cancelled by tapping outside, so only Annulla or a valid code
        // closes it.
        AlertDialog dialog = new AlertDialog.Builder(MyCardScanActivity.this)
                .setView(v)
                .setPositiveButton("Conferma", null)
                .setNegativeButton("Annulla", (dialogInterface, i) -> dialogInterface.dismiss())
                .setCancelable(false)
                .create();
        dialog.show();
        // Set after show, so that a short code keeps the dialog open with its error.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(button -> {
            // Anything of 11 or more characters is accepted, e.g. an 11-digit code or a
            // 16-character code; the text is not trimmed or checked further.
            if (textView.getText().toString().length() < 11) {
                textView.setError("Inserire un codice fiscale valido ");
                textView.requestFocus();
            } else {
                codiceFiscale = textView.getText().toString();
                dialog.dismiss();
                finishScan();
            }
        });
    }

    /**
     * Both the scan and the manual path end here, so the caller always gets the code together with
     * the scan request code.
     */
    private void finishScan() {
        Intent output = new Intent();
        output.putExtra("FISCAL_CODE", codiceFiscale);
        output.putExtra("REQUEST_CODE", Env.REQUEST_CODE_SCAN);
        setResult(Activity.RESULT_OK, output);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        capture.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        capture.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        capture.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        capture.onSaveInstanceState(outState);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's back arrow behaves like the system back button.
        onBackPressed();
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key presses go to the barcode view first, and reach the activity only when the view does
        // not handle them.
        return decoratedBarcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
