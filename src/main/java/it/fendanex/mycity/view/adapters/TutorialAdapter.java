/*
 * Shows a fixed array of tutorial pages, one page per position, and leaves each page's layout to
 * TutorialViewHolder.setOnBoardingData.
 */
package it.fendanex.mycity.view.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import it.fendanex.mycity.R;
import it.fendanex.mycity.controllers.activities.MyCityActivity;
import it.fendanex.mycity.model.TutorialPage;

public class TutorialAdapter extends RecyclerView.Adapter<TutorialViewHolder> {

    private final TutorialPage[] pages;

    public TutorialAdapter(TutorialPage[] pages) {
        this.pages = pages;
    }

    @NonNull
    @Override
    public TutorialViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TutorialViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_tutorial,
                parent,
                false
        ));
    }

    @Override
    public void onBindViewHolder(@NonNull TutorialViewHolder holder, int position) {
        // The holder's context is cast to MyCityActivity, so the RecyclerView must be inflated
        // with that activity as its context or the bind throws ClassCastException; the position
        // indexes pages directly.
        holder.setOnBoardingData((MyCityActivity) holder.itemView.getContext(), pages[position]);
    }

    @Override
    public int getItemCount() {
        return pages.length;
    }


}
