/*
 * Draws divider lines in a RecyclerView with a linear layout. getItemOffsets reserves size pixels
 * below each item (vertical) or to its right (horizontal), except after the last item. onDraw
 * paints that same gap in the paint's colour, inset by the list's padding on the cross axis. Both
 * methods use isLast, so the gap and the line agree.
 */
package com.pelvarex.card.app.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvarex.card.app.R;

/**
 * A line of the given thickness and colour between the rows of a vertical list (or the columns
 * of a horizontal one); none after the last.
 */
public class ItemDivider extends RecyclerView.ItemDecoration {
    /**
     * This is compared with LinearLayoutManager.VERTICAL; any other value is treated as
     * horizontal.
     */
    private final int orientation;
    private final int size;
    private final Paint paint = new Paint();

    /** A one-pixel line in the list line colour. */
    public ItemDivider(Context context, int orientation) {
        this(context, orientation, 1, R.color.colorTitleLine);
    }

    public ItemDivider(Context context, int orientation, int sizePx, int colorRes) {
        this.orientation = orientation;
        this.size = sizePx;
        paint.setColor(ContextCompat.getColor(context, colorRes));
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * This is also true when there is no adapter or the view has no adapter position yet, so such
     * views get neither a gap nor a line.
     */
    private boolean isLast(View view, RecyclerView parent) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        int position = parent.getChildAdapterPosition(view);
        return adapter == null || position == RecyclerView.NO_POSITION || position == adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (isLast(view, parent)) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) {
                continue;
            }
            if (orientation == LinearLayoutManager.VERTICAL) {
                // The line fills the reserved gap downward from the child's bottom edge: a bottom
                // of 120 with size 1 paints the strip from 120 to 121.
                int top = child.getBottom();
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size, paint);
            } else {
                int left = child.getRight();
                c.drawRect(left, parent.getPaddingTop(), left + size, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
