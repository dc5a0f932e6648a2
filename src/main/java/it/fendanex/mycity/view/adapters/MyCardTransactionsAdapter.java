/*
 * Shows a list of card transactions whose second line and status icon depend on the type given at
 * construction. Every row shows the amount with a euro sign and the execution time as stored, and
 * a tap passes the transaction to the listener. In seller mode rows name the card holder and show
 * an icon for the refund state. In user mode they name the seller when one is present.
 */
package it.fendanex.mycity.view.adapters;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.fendanex.mycity.R;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.model.MyCardTransaction;

import java.util.ArrayList;
import java.util.List;

public class MyCardTransactionsAdapter extends RecyclerView.Adapter<MyCardTransactionsAdapter.MyCardTransactionVH> {

    /**
     * These are the values for the constructor's type argument. Any other value skips both mode
     * branches in buildLayout, so only the amount and the time are set.
     */
    public static final int TYPE_USER = 1;
    public static final int TYPE_SELLER = 2;

    private List<MyCardTransaction> myCardTransactions;
    private MyCityActivity myCityActivity;
    private OnMyCardTransactionSelectedListener listener;

    private int type;

    public MyCardTransactionsAdapter(List<MyCardTransaction> list, MyCityActivity myCityActivity, OnMyCardTransactionSelectedListener listener, int type) {
        // A null list is replaced by an empty one, so getItemCount returns 0 instead of failing.
        this.myCardTransactions = list == null ? new ArrayList<MyCardTransaction>() : list;
        this.myCityActivity = myCityActivity;
        this.listener = listener;
        this.type = type;
    }

    @Override
    public MyCardTransactionVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(myCityActivity).inflate(R.layout.item_mycard_transaction, parent, false);
        return new MyCardTransactionVH(view);
    }

    @Override
    public void onBindViewHolder(MyCardTransactionVH holder, int position) {
        holder.buildLayout(myCardTransactions.get(position));
    }

    @Override
    public int getItemCount() {
        return myCardTransactions.size();
    }

    class MyCardTransactionVH extends RecyclerView.ViewHolder {
        private View view;
        TextView amount;
        TextView firstText;
        ImageView status;
        TextView secondText;

        public MyCardTransactionVH(View itemView) {
            super(itemView);
            view = itemView;

            amount = itemView.findViewById(R.id.item_mycard_transaction_amount);
            firstText = itemView.findViewById(R.id.item_mycard_transaction_first_text);
            status = itemView.findViewById(R.id.item_mycard_transaction_status);
            secondText = itemView.findViewById(R.id.item_mycard_transaction_second_text);
        }

        public void buildLayout(final MyCardTransaction myCardTransaction) {
            view.setOnClickListener(v -> listener.onMyCardSelected(myCardTransaction));
            // The amount is joined to the euro sign as Java turns it into text, so 12.5 gives
            // "12.5€". executed_at is shown exactly as stored, with no parsing.
            amount.setText(myCardTransaction.amount +"\u20AC");
            firstText.setText(myCardTransaction.executed_at);
            // Seller view joins the card holder's name and surname with a space. It also makes the
            // status icon visible explicitly.
            if(type == TYPE_SELLER) {
                secondText.setText(myCardTransaction.card.name + " " + myCardTransaction.card.surname);

                status.setVisibility(View.VISIBLE);
                // refunded_at must not be null here. An empty value picks the close icon with one
                // tint, and any other value picks the check icon with a second tint.
                if(myCardTransaction.refunded_at.isEmpty()) {
                    status.setImageResource(R.drawable.ic_action_close);
                    status.setColorFilter(Color.parseColor("#F01716"));
                } else {
                    status.setImageResource(R.drawable.ic_action_check);
                    status.setColorFilter(Color.parseColor("#00CE6C"));
                }
            }
            if(type == TYPE_USER && myCardTransaction.seller != null){
                secondText.setText(myCardTransaction.seller.name);
            }
        }
    }

    public interface OnMyCardTransactionSelectedListener {
        void onMyCardSelected(MyCardTransaction myCardTransaction);
    }
}
