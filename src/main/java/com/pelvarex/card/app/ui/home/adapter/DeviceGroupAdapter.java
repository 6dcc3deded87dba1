package com.pelvarex.card.app.ui.home.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.ui.meeting.entity.DeviceGoupEntity;

/**
 * The group tabs of the device tab, side by side: the checked tab is bold, dark and underlined
 * like the "All" tab next to them.
 */
public class DeviceGroupAdapter extends BaseQuickAdapter<DeviceGoupEntity, BaseViewHolder> {

    public DeviceGroupAdapter() {
        super(R.layout.item_device_group_tab);
    }

    @Override
    protected void convert(BaseViewHolder holder, DeviceGoupEntity item) {
        TextView name = holder.getView(R.id.mTvGroupTabName);
        name.setText(item.name);
        name.setTextColor(ContextCompat.getColor(getContext(), item.isCheck ? R.color.color333 : R.color.color999));
        name.getPaint().setFakeBoldText(item.isCheck);
        holder.getView(R.id.mGroupTabLine).setVisibility(item.isCheck ? View.VISIBLE : View.INVISIBLE);
    }
}
