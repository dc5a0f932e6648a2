/*
 * Shows one seller's running totals and transaction list. The seller arrives as the serialized
 * "MYCARD_SELLER" extra, and load() fetches its transactions, which buildTransactionsLayout() then
 * turns into totals and a list. The call-to-action starts a scan through transactionLauncher. When
 * the scan result comes back tagged with the scan request code, the same launcher opens the
 * new-transaction screen. When that screen's result comes back tagged with the transaction request
 * code, load() runs again. The myCardSeller field is shared by all of these steps, and each
 * successful load overwrites its transactions.
 */
package it.fendanex.mycity.controllers.activities.mycard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.fendanex.mycity.R;
import it.fendanex.mycity.api.APIResponse;
import it.fendanex.mycity.api.APIUtils;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.model.MyCardSeller;
import it.fendanex.mycity.model.MyCardTransaction;
import it.fendanex.mycity.util.Env;
import it.fendanex.mycity.view.adapters.MyCardTransactionsAdapter;

import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyCardSellerDetailActivity extends MyCityActivity implements MyCardTransactionsAdapter.OnMyCardTransactionSelectedListener {

    TextView sellerName, categoryName, amount, payed, toHave;
    RecyclerView transactions;
    TextView ctaLabel;
    Toolbar toolbar;
    View ctaLayout;
    private MyCardSeller myCardSeller;


    /**
     * Registered as a field initializer so the launcher exists before the activity reaches
     * STARTED, which registerForActivityResult requires. Both the scan screen and the
     * new-transaction screen report back through this one callback.
     */
    ActivityResultLauncher<Intent> transactionLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {

                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();

                        // The two children share one launcher, so the callback tells them apart
                        // only by the "REQUEST_CODE" extra each puts in its result data. A result
                        // with neither code is ignored.
                        if (data.getExtras().containsKey("REQUEST_CODE") && data.getExtras().getInt("REQUEST_CODE") == Env.REQUEST_CODE_SCAN) {
                            Intent i = new Intent(MyCardSellerDetailActivity.this, MyCardNewTransactionActivity.class);
                            i.putExtra("FISCAL_CODE", data.getExtras().getString("FISCAL_CODE"));
                            i.putExtra("MYCARD_SELLER", myCardSeller);
                            // Relaunching through the same launcher makes the new-transaction
                            // screen's result return to this callback, where it reaches the reload
                            // branch below.
                            transactionLauncher.launch(i);
                        } else if (data.getExtras().containsKey("REQUEST_CODE") && data.getExtras().getInt("REQUEST_CODE") == Env.REQUEST_CODE_TRANSACTION) {
                            // Refetches from the server so the totals and the list include the
                            // transaction just recorded.
                            load();
                        }
                    }
                }
            });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mycard_seller_detail);

        categoryName = findViewById(R.id.activity_mycard_seller_detail_category_name);
        sellerName = findViewById(R.id.activity_mycard_seller_detail_seller_name);
        amount = findViewById(R.id.activity_mycard_seller_detail_amount);
        payed = findViewById(R.id.activity_mycard_seller_detail_payed);
        toHave = findViewById(R.id.activity_mycard_seller_detail_tohave);
        transactions = findViewById(R.id.activity_mycard_seller_detail_transactions);
        ctaLayout = findViewById(R.id.activity_mycard_seller_detail_cta_layout);
        ctaLabel = findViewById(R.id.activity_mycard_seller_detail_cta_label);

        toolbar = findViewById(R.id.toolbar_simple);
        super.initBackToolbar(toolbar, "DETTAGLIO");

        // Set by MyCardSellerListActivity when a seller is tapped. The later steps read it without
        // a null check.
        myCardSeller = (MyCardSeller) getIntent().getExtras().getSerializable("MYCARD_SELLER");

        categoryName.setText(myCardSeller.category.name);
        sellerName.setText(myCardSeller.name);

        ctaLayout.getBackground().setTint(myCityApplication.PRIMARY_COLOR);
        ctaLabel.setTextColor(myCityApplication.PRIMARY_COLOR);

        ctaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                transactionLauncher.launch(new Intent(MyCardSellerDetailActivity.this, MyCardScanActivity.class));
            }
        });

        load();
    }

    private void load() {

        // Asynchronous call keyed by the current city id and this seller's id. The UI is filled in
        // only from the callback.
        myCityApplication.api.sellerTransactions(myCityApplication.city.id, myCardSeller.id).enqueue(new Callback<APIResponse<List<MyCardTransaction>>>() {
            @Override
            public void onResponse(Call<APIResponse<List<MyCardTransaction>>> call, Response<APIResponse<List<MyCardTransaction>>> response) {
                // On a failed check, or in onFailure, the previous transactions and totals stay on
                // screen unchanged.
                if (APIUtils.checkAPIResponseNoDialog(MyCardSellerDetailActivity.this, call, this, response)) {
                    myCardSeller.transactions = response.body().getData();
                    buildTransactionsLayout();
                }
            }

            @Override
            public void onFailure(Call<APIResponse<List<MyCardTransaction>>> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * Sums every amount into total, and only the unrefunded ones into stillDue. For example, 10.00
     * refunded plus 5.50 unrefunded gives total 15.50, stillDue 5.50 and payed 10.00.
     */
    private void buildTransactionsLayout() {

        double total = 0.0;
        double stillDue = 0.0;

        for (MyCardTransaction transaction : myCardSeller.transactions) {
            total += transaction.amount;

            // An empty refunded_at string is what marks a transaction as not yet refunded.
            if(transaction.refunded_at.isEmpty()) {
                stillDue += transaction.amount;
            }
        }

        // Locale.ITALY makes the decimal separator a comma, so 10.0 is shown as "10,00€".
        payed.setText(String.format(Locale.ITALY, "%.2f€", total - stillDue));
        amount.setText(String.format(Locale.ITALY, "%.2f€", total));
        toHave.setText(String.format(Locale.ITALY, "%.2f€", stillDue));

        // A fresh layout manager and adapter are installed on every load, which replaces the whole
        // list rather than updating it.
        transactions.setLayoutManager(new LinearLayoutManager(this));
        transactions.setAdapter(new MyCardTransactionsAdapter(myCardSeller.transactions, this, this, MyCardTransactionsAdapter.TYPE_SELLER));
    }

    /**
     * Tapping a transaction has no effect on this screen.
     */
    @Override
    public void onMyCardSelected(MyCardTransaction transaction) {

    }
}
