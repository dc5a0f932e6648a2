/*
 * Shows one benefit card, received as the serialized "MYCARD" extra from
 * MyCardUserListCardActivity. It displays the card's amount, category and code, then fetches that
 * card's transactions once in onCreate and shows them with the adapter in user mode. There is no
 * reload path, so the list reflects only the fetch made when the screen opened. Selecting a
 * transaction does nothing.
 */
package it.fendanex.mycity.controllers.activities.mycard;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import it.fendanex.mycity.R;
import it.fendanex.mycity.api.APIResponse;
import it.fendanex.mycity.api.APIUtils;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.model.MyCard;
import it.fendanex.mycity.model.MyCardTransaction;
import it.fendanex.mycity.view.adapters.MyCardTransactionsAdapter;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyCardUserDetailActivity extends MyCityActivity implements MyCardTransactionsAdapter.OnMyCardTransactionSelectedListener {

    private MyCard myCard;

    TextView amount, category, code;
    RecyclerView transactions;
    SlidingUpPanelLayout slidingUpPanelLayout;

    Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mycard_user_detail);

        amount = findViewById(R.id.activity_mycard_user_detail_amount);
        category = findViewById(R.id.activity_mycard_user_detail_category_name);
        code = findViewById(R.id.activity_mycard_user_detail_code);
        transactions = findViewById(R.id.activity_mycard_user_detail_transactions);
        slidingUpPanelLayout = findViewById(R.id.activity_mycard_user_detail_category_sliding_layout);

        toolbar = findViewById(R.id.toolbar_simple);
        initBackToolbar(toolbar, "SCHEDA");

        // No null check is made, so this screen needs the extra to be present.
        myCard = (MyCard) getIntent().getExtras().getSerializable("MYCARD");

        // The amount is joined to the euro sign by plain string conversion. Unlike the seller
        // screen, no locale or two-decimal formatting is applied.
        amount.setText(myCard.amount + "€");
        amount.setTextColor(myCityApplication.PRIMARY_COLOR);

        category.setText(myCard.category.name);
        code.setText("Codice: " + myCard.code);

        // The result is stored on the card object and bound only on a passing check. On failure
        // the list stays empty and the stack trace is printed.
        myCityApplication.api.cardTransactions(myCityApplication.city.id, myCard.id).enqueue(new Callback<APIResponse<List<MyCardTransaction>>>() {
            @Override
            public void onResponse(Call<APIResponse<List<MyCardTransaction>>> call, Response<APIResponse<List<MyCardTransaction>>> response) {
                if (APIUtils.checkAPIResponseNoDialog(MyCardUserDetailActivity.this, call, this, response)) {
                    myCard.transactions = response.body().getData();

                    transactions.setLayoutManager(new LinearLayoutManager(MyCardUserDetailActivity.this));
                    // TYPE_USER selects the adapter's user variant; the seller screen passes
                    // TYPE_SELLER.
                    transactions.setAdapter(new MyCardTransactionsAdapter(myCard.transactions, MyCardUserDetailActivity.this, MyCardUserDetailActivity.this, MyCardTransactionsAdapter.TYPE_USER));
                }
            }

            @Override
            public void onFailure(Call<APIResponse<List<MyCardTransaction>>> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    @Override
    public void onMyCardSelected(MyCardTransaction transaction) {

    }
}
