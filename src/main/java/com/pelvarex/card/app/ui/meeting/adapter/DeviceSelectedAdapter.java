package com.pelvarex.card.app.ui.meeting.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.ui.meeting.entity.DeviceCardEntity;

import java.util.ArrayList;
import java.util.List;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * The badges of the meeting being set up: name, MAC, and from the user's bound badges (matched by
 * MAC) the online state, version and battery. A row swiped to the left shows its delete button
 * (mTvDelete, the child click), which lies just beyond the row's right edge and is as wide as the
 * swipe the list allows.
 */
public class DeviceSelectedAdapter extends BaseQuickAdapter<DeviceCardEntity, BaseViewHolder> {
    /** The swipe of StartMeetingActivity's GamItemTouchCallback, in AutoSize mm. */
    private static final int DELETE_WIDTH_MM = 140;
    private List<DeviceCardEntity> allBondDevices = new ArrayList<>();

    public DeviceSelectedAdapter() {
        super(R.layout.item_meeting_device, new ArrayList<>());
    }

    public void setAllBondDevices(List<DeviceCardEntity> devices) {
        allBondDevices = devices == null ? new ArrayList<>() : devices;
        notifyDataSetChanged();
    }

    @Override
    protected void onItemViewHolderCreated(@NonNull BaseViewHolder holder, int viewType) {
        View delete = holder.getView(R.id.mTvDelete);
        int width = AutoSizeUtils.mm2px(getContext(), DELETE_WIDTH_MM);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) delete.getLayoutParams();
        lp.width = width;
        lp.setMarginEnd(-width);
        delete.setLayoutParams(lp);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, DeviceCardEntity item) {
        // a recycled row may still be swiped open
        holder.itemView.scrollTo(0, 0);
        DeviceCardEntity bound = boundOf(item);
        holder.setText(R.id.mTvDeviceName, TextUtils.isEmpty(item.name) ? getContext().getString(R.string.app_name) : item.name);
        holder.setText(R.id.mTvMacAddress, item.getSimpleMac());
        String status = bound != null ? bound.status : item.status;
        boolean online = "online".equals(status);
        holder.setText(R.id.item_device_status, online ? R.string.device_manage_item_online : R.string.device_manage_item_n_online);
        holder.setBackgroundResource(R.id.item_device_status, online ? R.drawable.green_e8f8f3_min_rou180_back : R.drawable.red_ffeaea_min_rou180_back);
        DeviceCardEntity info = bound != null ? bound : item;
        holder.setText(R.id.mTag1, getContext().getString(R.string.device_manage_item_version) + info.getShowVersion());
        holder.setText(R.id.mTag2, getContext().getString(R.string.device_manage_item_power) + info.getShowBattery());
    }

    private DeviceCardEntity boundOf(DeviceCardEntity item) {
        for (DeviceCardEntity d : allBondDevices) {
            if (d.equalsMac(item.mac)) return d;
        }
        return null;
    }
}
