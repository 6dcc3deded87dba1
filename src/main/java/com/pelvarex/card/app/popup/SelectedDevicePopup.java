/*
 * Lists the chosen devices in a bottom popup whose title shows their count. setDeviceList copies
 * the given list, so a removal in the popup never changes the caller's list; the caller learns of
 * each one only through OnRemoveListener and must update its own selection. show needs the context
 * to be an Activity, because it places the popup on that activity's window.
 */
package com.pelvarex.card.app.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.ui.meeting.entity.DeviceCardEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices chosen so far, shown from the bottom of the screen. Each row can be taken out:
 * the row goes and the listener hears which device it was.
 */
public class SelectedDevicePopup extends PopupWindow {

    public interface OnRemoveListener {
        void onRemove(DeviceCardEntity bean);
    }

    private final Context context;
    private final TextView mTvTitle;
    private final DeviceAdapter adapter = new DeviceAdapter();

    public SelectedDevicePopup(Context context, OnRemoveListener listener) {
        super(context);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.popup_selected_device, null);
        mTvTitle = view.findViewById(R.id.mTvTitle);
        RecyclerView recyclerView = view.findViewById(R.id.mRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        // Only taps on the delete view inside a row reach the child-click listener below.
        adapter.addChildClickViewIds(R.id.mTvDelete);
        adapter.setOnItemChildClickListener((a, v, position) -> {
            // The item is read before removeAt, since after removal that position holds the next
            // row or lies past the end.
            DeviceCardEntity bean = adapter.getItem(position);
            adapter.removeAt(position);
            // The title is refreshed right after the removal so the count matches, e.g. 3 devices
            // drop to 2.
            showCount();
            if (listener != null) {
                listener.onRemove(bean);
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
    }

    public void setDeviceList(List<DeviceCardEntity> list) {
        // A null list shows no rows and a count of 0.
        adapter.setList(list == null ? new ArrayList<>() : new ArrayList<>(list));
        showCount();
    }

    private void showCount() {
        // Joins the selected text, the count and the devices text with no spaces, so any spacing
        // must come from the string resources.
        mTvTitle.setText(context.getString(R.string.selected) + adapter.getData().size() + context.getString(R.string.devices));
    }

    public void show() {
        // The context must be an Activity; the popup sits at the bottom of its decor view.
        View root = ((Activity) context).getWindow().getDecorView();
        showAtLocation(root, Gravity.BOTTOM, 0, 0);
    }

    private static class DeviceAdapter extends BaseQuickAdapter<DeviceCardEntity, BaseViewHolder> {
        DeviceAdapter() {
            super(R.layout.item_selected_device, new ArrayList<>());
        }

        @Override
        protected void convert(BaseViewHolder holder, DeviceCardEntity item) {
            // A null or empty name shows as blank text rather than the word null.
            holder.setText(R.id.mTvDeviceName, TextUtils.isEmpty(item.name) ? "" : item.name);
            holder.setText(R.id.mTvMacAddress, "MAC: " + item.getSimpleMac());
        }
    }
}
