package com.pelvarex.card.app.touch;

import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Swipe-to-reveal: a row swiped to the left scrolls its content sideways, by at most
 * maxSwipePx, to show the delete button that lies beyond its right edge. A row let go past half
 * of that stays open, otherwise it closes. The row is never removed by the swipe itself.
 */
public class GamItemTouchCallback extends ItemTouchHelper.Callback {
    private final Object adapter;
    private final int maxSwipePx;

    /**
     * @param adapter the list's adapter; when it is an {@link ItemTouchStatus} it hears of each
     *                finished swipe.
     */
    public GamItemTouchCallback(Object adapter, int maxSwipePx) {
        this.adapter = adapter;
        this.maxSwipePx = maxSwipePx;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        return makeMovementFlags(0, ItemTouchHelper.LEFT);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
        return Float.MAX_VALUE;
    }

    @Override
    public float getSwipeEscapeVelocity(float defaultValue) {
        return Float.MAX_VALUE;
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState != ItemTouchHelper.ACTION_STATE_SWIPE) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            return;
        }
        if (isCurrentlyActive) {
            int x = (int) Math.min(-dX, maxSwipePx);
            viewHolder.itemView.scrollTo(Math.max(x, 0), 0);
        }
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        int x = viewHolder.itemView.getScrollX();
        viewHolder.itemView.scrollTo(x > maxSwipePx / 2 ? maxSwipePx : 0, 0);
        if (adapter instanceof ItemTouchStatus) {
            ((ItemTouchStatus) adapter).onSaveItemStatus(viewHolder);
        }
    }
}
