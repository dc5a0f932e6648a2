/*
 * Lists the sellers held by the application object and lets the user add one by PIN. The
 * call-to-action opens MyCardSellerPinActivity through pinLauncher. On RESULT_OK, loadSellers()
 * rebuilds the list from the application's current seller list, which the PIN screen has just
 * updated. On RESULT_CANCELED, this screen closes too. Tapping a seller opens
 * MyCardSellerDetailActivity with that seller as the "MYCARD_SELLER" extra.
 */
package it.fendanex.mycity.controllers.activities.mycard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;

import it.fendanex.mycity.R;
import it.fendanex.mycity.controllers.activities.ListActivity;
import it.fendanex.mycity.model.MyCardSeller;
import it.fendanex.mycity.view.adapters.MyCardAdapter;

public class MyCardSellerListActivity extends ListActivity implements MyCardAdapter.OnMyCardSellerSelectedListener {

    /**
     * Leaving the PIN screen with Back yields RESULT_CANCELED, so backing out of it also finishes
     * this list.
     */
    ActivityResultLauncher<Intent> pinLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    loadSellers();
                } else if (result.getResultCode() == Activity.RESULT_CANCELED) {
                    finish();
                }
            });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.initBackToolbar(toolbar, getString(R.string.toolbar_title_mycard));
        title.setText("Elenco adesioni");
        description.setText("Di seguito sono elencate le iniziative e le attività per le quali la tua richiesta è stata accettata. Se non hai ancora identificato la tua attività, clicca su Inserisci PIN, oppure seleziona l'ambito per registrare le transazioni.");
        specContainer.setVisibility(View.VISIBLE);
        title.setVisibility(View.VISIBLE);

        ctaLayout.setVisibility(View.VISIBLE);
        ctaLayout.getBackground().setTint(myCityApplication.PRIMARY_COLOR);
        ctaLabel.setTextColor(myCityApplication.PRIMARY_COLOR);
        ctaLabel.setText("INSERISCI PIN");
        ctaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                pinLauncher.launch(new Intent(MyCardSellerListActivity.this, MyCardSellerPinActivity.class));
            }
        });

        loadSellers();
    }

    private void loadSellers() {

        // Reads the seller list from the application on each call rather than keeping a copy. That
        // is why a reload after a PIN success shows the new seller, which the PIN screen inserts
        // at index 0.
        initList(new LinearLayoutManager(this), new MyCardAdapter(myCityApplication.getMyCardSeller(), this, this));
    }

    @Override
    public void onMyCardSellerSelectedListener(MyCardSeller seller) {

        Intent i = new Intent(this, MyCardSellerDetailActivity.class);
        i.putExtra("MYCARD_SELLER", seller);
        startActivity(i);
    }
}
