/*
 * Binds one row of a device list for a quick-adapter RecyclerView that also supports load-more
 * paging. For each DeviceCardEntity, convert fills the row with the spaced MAC, a numbered name,
 * screen size, version, battery, selection check and online status. The getStr and getResColor
 * helpers resolve text and colours through the row's own context.
 */
package com.pelvarex.card.app.ui.home.adapter;

import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.TApps;
import com.pelvarex.card.app.ui.meeting.entity.DeviceCardEntity;

public class FragmentDeviceAdapter extends BaseQuickAdapter<DeviceCardEntity, BaseViewHolder> implements LoadMoreModule {

    public FragmentDeviceAdapter() {
        super(R.layout.item_fragment_device);
    }

    @Override
    protected void convert(BaseViewHolder holder, DeviceCardEntity item) {

        // Read once here and used later to pick the checkbox icon; toggling selection needs a
        // rebind of the row to show.
        boolean isSelect = item.isSelect;

        // mac must be non-null; each colon becomes a space, so "AA:BB:CC" shows as "MAC: AA BB
        // CC".
        holder.setText(R.id.item_device_manage_mac, "MAC: " + item.mac.replaceAll(":", " "));
        // If the name has no underscore or starts with one (indexOf < 1), it is shown as is.
        // Otherwise everything up to and including the first underscore is kept and the 1-based
        // row position is appended, e.g. "Card_7F" in the third row shows "Card_3". A null name
        // shows an empty string.
        holder.setText(R.id.item_device_manage_name, item.name != null ? (item.name.indexOf("_") < 1 ? item.name : item.name.substring(0, item.name.indexOf("_") + 1) + (holder.getPosition() + 1)) : "");
        holder.setText(R.id.item_device_manage_size, getStr(holder, R.string.device_manage_item_size) + item.getShowScreen());

        String screen = item.getShowScreen();
        if(screen.equals("9.7")){
            holder.setBackgroundResource(R.id.item_device_manage_logo, R.mipmap.icon_sb2);
        }else if (screen.equals("12.2")){
            holder.setBackgroundResource(R.id.item_device_manage_logo, R.mipmap.icon_sb2);
        }else {
            holder.setBackgroundResource(R.id.item_device_manage_logo, R.mipmap.icon_sb2);
        }


        holder.setText(R.id.item_device_manage_version, getStr(holder, R.string.device_manage_item_version) + item.getShowVersion());

        TextView power = holder.getView(R.id.item_device_manage_power);
        // "--" means no battery reading; it gets a grey pill background and grey text.
        if ("--".equals(item.getShowBattery())) {
            power.setBackgroundResource(R.drawable.gray_ececec_back);
            power.setTextColor(TApps.getApplication().getResources().getColor(R.color.color_b3b3b3));
            power.setText(TApps.getApplication().getResources().getString(R.string.device_manage_item_power)+":"+item.getShowBattery());
        } else {
            // Clears any grey pill left on a recycled row that last showed "--".
            power.setBackgroundResource(0);
            // Any value other than "--" must parse as an integer or this throws; below 35 is red,
            // so "34" is red and "35" is grey.
            if (Integer.parseInt(item.getShowBattery()) < 35) {
                power.setTextColor(TApps.getApplication().getResources().getColor(R.color.colorRed));
                power.setText(TApps.getApplication().getResources().getString(R.string.device_manage_item_power)+":"+item.getShowBattery());
            } else {
                power.setTextColor(TApps.getApplication().getResources().getColor(R.color.color_b3b3b3));
                power.setText(TApps.getApplication().getResources().getString(R.string.device_manage_item_power)+":"+item.getShowBattery());
            }
        }


        holder.setBackgroundResource(R.id.item_device_manage_select, isSelect ? R.mipmap.ic_check_press : R.mipmap.checkbox3x);

        // Only the exact string "online" counts as online; null or any other status shows the
        // offline label in red.
        boolean isOnline = item.status != null && item.status.equals("online");
        TextView status = holder.getView(R.id.item_device_manage_status);
        status.setBackgroundResource(isOnline ? R.drawable.green_e8f8f3_min_rou180_back : R.drawable.red_ffeaea_min_rou180_back);
        status.setText(getStr(holder, isOnline ? R.string.device_manage_item_online : R.string.device_manage_item_n_online));
        status.setTextColor(getResColor(holder, isOnline ? R.color.color_63d0b1 : R.color.color_ff4a4a));
    }

    /**
     * Looks the string up through the row view's context instead of the application object used
     * for the battery text.
     */
    public String getStr(BaseViewHolder holder, int resId) {
        return holder.itemView.getContext().getResources().getString(resId);
    }

    public int getResColor(BaseViewHolder holder, int resId) {
        return holder.itemView.getContext().getResources().getColor(resId);
    }
}
