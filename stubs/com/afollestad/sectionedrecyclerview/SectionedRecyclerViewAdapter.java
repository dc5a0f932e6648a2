/*
 * Stand-in of sectioned-recyclerview's SectionedRecyclerViewAdapter
 * (com.afollestad:sectioned-recyclerview), which is served only for the old support library: an
 * AndroidX adapter that lays out each section as its header followed by its items (no footers).
 */
package com.afollestad.sectionedrecyclerview;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SectionedRecyclerViewAdapter<VH extends SectionedViewHolder> extends RecyclerView.Adapter<VH> {

    public static final int VIEW_TYPE_HEADER = -2;
    public static final int VIEW_TYPE_ITEM = -1;

    public abstract int getSectionCount();

    public abstract int getItemCount(int section);

    public abstract void onBindHeaderViewHolder(VH holder, int section, boolean expanded);

    public abstract void onBindFooterViewHolder(VH holder, int section);

    public abstract void onBindViewHolder(VH holder, int section, int relativePosition, int absolutePosition);

    @Override
    public final int getItemCount() {
        int count = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            count += 1 + getItemCount(section);
        }
        return count;
    }

    @Override
    public final int getItemViewType(int position) {
        return position(position)[1] < 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        int[] place = position(position);
        if (place[1] < 0) {
            // Always true here, while the library passes whether the section is expanded, since it
            // can collapse sections.
            onBindHeaderViewHolder(holder, place[0], true);
        } else {
            onBindViewHolder(holder, place[0], place[1], position);
        }
    }

    /** {section, position within the section}, the header being -1. */
    private int[] position(int absolute) {
        int start = 0;
        for (int section = 0; section < getSectionCount(); section++) {
            int size = 1 + getItemCount(section);
            if (absolute < start + size) {
                return new int[]{section, absolute - start - 1};
            }
            start += size;
        }
        throw new IndexOutOfBoundsException("position " + absolute);
    }
}
