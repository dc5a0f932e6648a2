/*
 * Stand-in of sectioned-recyclerview's SectionedViewHolder (com.afollestad:sectioned-recyclerview),
 * which is served only for the old support library: a plain AndroidX view holder.
 */
package com.afollestad.sectionedrecyclerview;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SectionedViewHolder extends RecyclerView.ViewHolder {

    public SectionedViewHolder(View itemView) {
        super(itemView);
    }
}
