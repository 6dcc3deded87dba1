package com.pelvarex.card.app.base;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * A list adapter whose rows can be selected, several at once. The selection is kept as row
 * positions; a change redraws the rows concerned, so convert can show each row's check mark from
 * {@link #isSelected(int)}. Positions past the end of the data (after rows went away) count as
 * not selected.
 */
public abstract class BaseMultiSelectAdapter<T> extends BaseQuickAdapter<T, BaseViewHolder> {
    private final TreeSet<Integer> selected = new TreeSet<>();

    public BaseMultiSelectAdapter(int layoutResId) {
        super(layoutResId);
    }

    public boolean isSelected(int position) {
        return position >= 0 && position < getData().size() && selected.contains(position);
    }

    public void addSelectPosition(int position) {
        if (position >= 0 && position < getData().size() && selected.add(position)) {
            notifyItemChanged(position + getHeaderLayoutCount());
        }
    }

    public void removeSelectPosition(int position) {
        if (selected.remove(position)) {
            notifyItemChanged(position + getHeaderLayoutCount());
        }
    }

    /** The selected positions in ascending order. */
    public List<Integer> getMultiSelectPositions() {
        List<Integer> positions = new ArrayList<>();
        for (Integer p : selected) {
            if (p < getData().size()) positions.add(p);
        }
        return positions;
    }

    public void selectAllPositions() {
        selected.clear();
        for (int i = 0; i < getData().size(); i++) {
            selected.add(i);
        }
        notifyDataSetChanged();
    }

    public void clearAllSelect() {
        selected.clear();
        notifyDataSetChanged();
    }

    /** Whether at least one row is selected. */
    public boolean isSelectedData() {
        return !getMultiSelectPositions().isEmpty();
    }
}
