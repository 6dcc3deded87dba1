/*
 * Drops a list of screen types under an anchor view: setList fills it, show opens it, and a tap
 * closes it before handing the chosen bean to the listener. The caller builds the list, so an
 * all-sizes row appears only if the caller adds a bean with an empty screen type. Being focusable
 * and outside-touchable, it also closes on an outside tap or back press, and the listener is then
 * not called.
 */
package com.pelvarex.card.app.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.network.bean.TemplateTypeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen sizes to filter templates by, dropped down under its anchor. A row with an empty
 * screen type is "all sizes". Picking a row tells the listener and closes the list.
 */
public class TemplateSizeFilterPopup extends PopupWindow {

    public interface OnSizeSelectListener {
        void onSelect(TemplateTypeBean bean);
    }

    private final SizeAdapter adapter = new SizeAdapter();

    public TemplateSizeFilterPopup(Activity activity, OnSizeSelectListener listener) {
        super(activity);
        View view = LayoutInflater.from(activity).inflate(R.layout.popup_size_filter, null);
        RecyclerView recyclerView = view.findViewById(R.id.mRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((a, v, position) -> {
            dismiss();
            if (listener != null) {
                // The bean passed on is the one held in the list, so a bean with an empty screen
                // type reaches the listener as the all-sizes choice.
                listener.onSelect(adapter.getItem(position));
            }
        });
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
    }

    public void setList(List<TemplateTypeBean> list) {
        // A null list shows no rows; the copy means later changes to the caller's list are not
        // seen until setList is called again.
        adapter.setList(list == null ? new ArrayList<>() : new ArrayList<>(list));
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }

    private static class SizeAdapter extends BaseQuickAdapter<TemplateTypeBean, BaseViewHolder> {
        SizeAdapter() {
            super(R.layout.item_size_filter, new ArrayList<>());
        }

        @Override
        protected void convert(BaseViewHolder holder, TemplateTypeBean item) {
            // The all-sizes label is the default, kept whenever the screen type is null or empty.
            String text = getContext().getString(R.string.all_size);
            if (!TextUtils.isEmpty(item.getScreenType())) {
                // Example: sizeName "2.9", width 296 and height 128 give "2.9", the inch text,
                // then " (296X128)".
                text = item.getSizeName() + getContext().getString(R.string.inch) + " (" + item.getWidth() + "X" + item.getHeight() + ")";
            }
            holder.setText(R.id.mTvName, text);
        }
    }
}
