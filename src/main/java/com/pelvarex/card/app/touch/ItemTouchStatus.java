package com.pelvarex.card.app.touch;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An adapter's side of the swipe: told when a row's swipe ends, asked to remove a row.
 */
public interface ItemTouchStatus {
    void onSaveItemStatus(RecyclerView.ViewHolder viewHolder);

    boolean onItemRemove(int position);
}
