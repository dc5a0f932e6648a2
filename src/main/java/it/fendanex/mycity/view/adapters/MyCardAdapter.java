/*
 * Lists cards in one of two modes, chosen by the constructor that is called. One mode takes a list
 * of MyCard and a user listener, the other a list of MyCardSeller and a seller listener. Only the
 * list set by the chosen constructor is non-null, and onBindViewHolder and getItemCount branch on
 * which one that is, so both modes share one adapter and one item layout. CardVH has two
 * buildLayout overloads that fill the same icon, category and code views and send clicks to the
 * listener for their mode.
 */
package it.fendanex.mycity.view.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import it.fendanex.mycity.R;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.model.MyCard;
import it.fendanex.mycity.model.MyCardSeller;

import java.util.ArrayList;
import java.util.List;

public class MyCardAdapter extends RecyclerView.Adapter<MyCardAdapter.CardVH> {

    private List<MyCard> myCards;
    private List<MyCardSeller> myCardSellers;
    private MyCityActivity myCityActivity;
    private OnMyCardSelectedListener listenerUser;
    private OnMyCardSellerSelectedListener listenerSeller;

    public MyCardAdapter(List<MyCard> list, MyCityActivity myCityActivity, OnMyCardSelectedListener listener) {
        // A null list becomes an empty one, so this mode reports zero items. myCards is then
        // non-null, and that is what selects user mode in the checks below.
        this.myCards = list == null ? new ArrayList<MyCard>() : list;
        this.myCityActivity = myCityActivity;
        listenerUser = listener;
    }

    public MyCardAdapter(List<MyCardSeller> list, MyCityActivity myCityActivity, OnMyCardSellerSelectedListener listener) {
        // The same null-to-empty step applies in seller mode. myCards stays null here, so the
        // checks below fall through to myCardSellers.
        this.myCardSellers = list == null ? new ArrayList<MyCardSeller>() : list;
        this.myCityActivity = myCityActivity;
        listenerSeller = listener;
    }

    @Override
    public MyCardAdapter.CardVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(myCityActivity).inflate(R.layout.item_mycard, parent, false);
        return new MyCardAdapter.CardVH(view);
    }

    @Override
    public void onBindViewHolder(MyCardAdapter.CardVH holder, int position) {
        // myCards is tested first. Each constructor fills only one list, so exactly one branch
        // runs.
        if(myCards != null)
            holder.buildLayout(myCards.get(position));
        else if(myCardSellers != null)
            holder.buildLayout(myCardSellers.get(position));
    }

    @Override
    public int getItemCount() {
        if(myCards != null)
            return myCards.size();
        else if(myCardSellers != null)
            return myCardSellers.size();
        else return 0;
    }

    class CardVH extends RecyclerView.ViewHolder {
        private View view;
        ImageView icon;
        TextView category;
        TextView code;

        public CardVH(View itemView) {
            super(itemView);
            view = itemView;

            icon = itemView.findViewById(R.id.item_mycard_icon);
            category = itemView.findViewById(R.id.item_mycard_category);
            code = itemView.findViewById(R.id.item_mycard_code);
        }

        /**
         * The icon is tinted with the app's primary colour and the card's code is shown. The click
         * goes to listenerUser, which only the user-mode constructor sets.
         */
        public void buildLayout(final MyCard myCard) {
            icon.setColorFilter(myCityActivity.myCityApplication.PRIMARY_COLOR);
            category.setText(myCard.category.name);
            code.setText(myCard.code);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listenerUser.onMyCardSelectedListener(myCard);
                }
            });
        }

        /**
         * In seller mode the code view shows the seller's name instead of a code, and clicks go to
         * listenerSeller.
         */
        public void buildLayout(final MyCardSeller myCardSeller) {
            icon.setColorFilter(myCityActivity.myCityApplication.PRIMARY_COLOR);
            category.setText(myCardSeller.category.name);
            code.setText(myCardSeller.name);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listenerSeller.onMyCardSellerSelectedListener(myCardSeller);
                }
            });
        }
    }

    public interface OnMyCardSelectedListener {
        void onMyCardSelectedListener(MyCard info);
    }

    public interface OnMyCardSellerSelectedListener {
        void onMyCardSellerSelectedListener(MyCardSeller info);
    }
}
