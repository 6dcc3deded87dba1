package com.pelvarex.card.app.ui.device.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.ui.meeting.entity.DeviceGoupEntity;

/**
 * One row per device group: its name and number of badges. The row content is as wide as the
 * list, so its delete button (mTvDelete) lies beyond the right edge until the row is swiped.
 */
public class GroupManageAdapter extends BaseQuickAdapter<DeviceGoupEntity, BaseViewHolder> {

    public GroupManageAdapter() {
        super(R.layout.item_group_manage);
    }

    @Override
    protected void convert(BaseViewHolder holder, DeviceGoupEntity item) {
        holder.setText(R.id.mTvGroupName, item.name);
        holder.setText(R.id.mTvGroupCount, getContext().getString(R.string.group_manage_count, item.qyt));
        View content = holder.getView(R.id.mGroupContent);
        ViewGroup.LayoutParams params = content.getLayoutParams();
        int width = getRecyclerView().getWidth();
        if (width > 0 && params.width != width) {
            params.width = width;
            content.setLayoutParams(params);
        }
        // a recycled row may still be swiped open
        holder.itemView.scrollTo(0, 0);
    }
}
