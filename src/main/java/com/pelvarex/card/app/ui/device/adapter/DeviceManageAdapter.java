package com.pelvarex.card.app.ui.device.adapter;

import android.view.View;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.ui.home.adapter.FragmentDeviceAdapter;
import com.pelvarex.card.app.ui.meeting.entity.DeviceCardEntity;

/**
 * A badge found nearby: the device tab's row, plus whether it is bound to the account.
 */
public class DeviceManageAdapter extends FragmentDeviceAdapter {

    @Override
    protected void convert(BaseViewHolder holder, DeviceCardEntity item) {
        super.convert(holder, item);
        holder.setText(R.id.item_device_manage_bind, getStr(holder, item.isBind ? R.string.device_manage_item_bound : R.string.device_manage_item_unbound));
        holder.getView(R.id.item_device_manage_bind).setVisibility(View.VISIBLE);
    }
}
