/*
 * start turns the caller's devices into MAC strings; initData seeds mSelectedMacs from them and
 * fetches the user's cards, keeping those of the wanted screen type in mAllDevices. search filters
 * mAllDevices by the box's text into the adapter, whose rows draw their tick from mSelectedMacs,
 * and row taps toggle that set. showCount in initData needs mTvChooseNum, so initView has to run
 * first. Submit returns the set, not the shown rows, so MACs hidden by the search or by the type
 * filter stay chosen.
 */
package com.pelvarex.card.app.ui.meeting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.api.DeviceServiceProvider;
import com.pelvarex.card.app.base.MyBaseActivity;
import com.pelvarex.card.app.ui.meeting.entity.DeviceCardEntity;
import com.tubang.tbcommon.base.entity.CommonEntity;
import com.tubang.tbcommon.net.BaseResultObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Searches the user's devices of one screen type by name or MAC and lets the user tick them.
 * The devices already chosen come ticked. Submitting returns the ticked MACs ("AA BB CC DD EE FF")
 * as the extra "selectedList".
 */
public class ChooseDeviceSearchActivity extends MyBaseActivity {
    /**
     * Every fetched card of the wanted screen type, in reply order; only initData adds to it and
     * search only reads it, so clearing the box shows them all again.
     */
    private final List<DeviceCardEntity> mAllDevices = new ArrayList<>();
    /**
     * Chosen MACs as getSimpleMac gives them; it may hold MACs of devices that were never fetched,
     * and those go back unchanged.
     */
    private final ArrayList<String> mSelectedMacs = new ArrayList<>();
    private String screenType;
    EditText mEtSearch;
    RecyclerView mRecyclerView;
    TextView mTvChooseNum;
    private final SearchAdapter mAdapter = new SearchAdapter();

    /**
     * A null list starts with nothing ticked. The ArrayList goes through putExtra(String,
     * Serializable), which is why initData reads it with getSerializableExtra.
     */
    public static void start(Activity activity, List<DeviceCardEntity> selected, String screenType, int requestCode) {
        ArrayList<String> macs = new ArrayList<>();
        if (selected != null) {
            for (DeviceCardEntity entity : selected) {
                macs.add(entity.getSimpleMac());
            }
        }
        Intent intent = new Intent(activity, ChooseDeviceSearchActivity.class);
        intent.putExtra("selectedList", macs);
        intent.putExtra("screenType", screenType);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public int setContentLayoutId() {
        return R.layout.choose_device_search_layout;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        createActionBar().setLeftBack(R.mipmap.ic_finish).setTitleContent(R.string.choose_device);
        mEtSearch = findViewById(R.id.mEtSearch);
        mRecyclerView = findViewById(R.id.mRecyclerView);
        mTvChooseNum = findViewById(R.id.mTvChooseNum);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            String mac = mAdapter.getItem(position).getSimpleMac();
            // remove returns false when the MAC was not chosen, so one call both unticks and
            // decides whether to tick instead; a MAC held twice loses only one copy.
            if (!mSelectedMacs.remove(mac)) {
                mSelectedMacs.add(mac);
            }
            // Redraws just this row so convert reads the updated set for its tick.
            mAdapter.notifyItemChanged(position);
            showCount();
        });
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Reruns the filter over the in-memory list on every edit, with no server call.
                search();
            }
        });
        findViewById(R.id.mBtnSubmit).setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.putExtra("selectedList", mSelectedMacs);
            setResult(RESULT_OK, intent);
            finish();
        });
    }

    @Override
    public void initData() {
        screenType = getIntent().getStringExtra("screenType");
        // A missing extra gives null, and the set then stays empty.
        ArrayList<String> selected = (ArrayList<String>) getIntent().getSerializableExtra("selectedList");
        if (selected != null) mSelectedMacs.addAll(selected);
        showCount();
        requestHttpData("1", getProvider(DeviceServiceProvider.class).getUserCards(), new BaseResultObserver<CommonEntity<List<DeviceCardEntity>>>() {
            @Override
            protected void onRequestComplete(CommonEntity<List<DeviceCardEntity>> result) {
                // A failed or empty reply returns quietly and leaves the list empty.
                if (result == null || !result.isReqSuccess() || result.data == null) return;
                for (DeviceCardEntity entity : result.data) {
                    // A null or empty screenType keeps every card; otherwise the type must match
                    // exactly, so a card with a null type is dropped.
                    if (TextUtils.isEmpty(screenType) || screenType.equals(entity.screenType)) {
                        mAllDevices.add(entity);
                    }
                }
                // Applies whatever was typed while the request was running.
                search();
            }
        }, true);
    }

    /** Shows the devices whose name or MAC (with or without separators) holds the search text. */
    private void search() {
        // Example: typing " aa:bb " gives key "AA:BB" and bareKey "AABB"; MAC "AA BB CC DD EE FF"
        // fails the plain check, but without spaces "AABBCCDDEEFF" holds "AABB", so it matches.
        String key = mEtSearch.getText().toString().trim().toUpperCase(Locale.ROOT);
        String bareKey = key.replaceAll("[: ]", "");
        List<DeviceCardEntity> found = new ArrayList<>();
        for (DeviceCardEntity entity : mAllDevices) {
            String name = entity.name == null ? "" : entity.name.toUpperCase(Locale.ROOT);
            String mac = entity.getSimpleMac().toUpperCase(Locale.ROOT);
            // An empty key matches all. A key of only separators, such as ":", leaves bareKey
            // empty, so the bare check is skipped and cannot match every row.
            if (key.isEmpty() || name.contains(key) || mac.contains(key)
                    || (!bareKey.isEmpty() && mac.replace(" ", "").contains(bareKey))) {
                found.add(entity);
            }
        }
        // Taps index into this filtered list, which is why the click handler takes the MAC from
        // getItem.
        mAdapter.setList(found);
    }

    private void showCount() {
        mTvChooseNum.setText(getString(R.string.selected) + mSelectedMacs.size() + getString(R.string.devices));
    }

    private class SearchAdapter extends BaseQuickAdapter<DeviceCardEntity, BaseViewHolder> {
        SearchAdapter() {
            super(R.layout.item_choose_device_child, new ArrayList<>());
        }

        @Override
        protected void convert(BaseViewHolder holder, DeviceCardEntity model) {
            // Only the exact status "online" counts; any other value, null included, gets the red
            // offline style.
            boolean online = "online".equals(model.status);
            TextView statusTv = holder.getView(R.id.item_device_status);
            statusTv.setBackgroundResource(online ? R.drawable.green_e8f8f3_min_rou180_back : R.drawable.red_ffeaea_min_rou180_back);
            statusTv.setText(online ? R.string.device_manage_item_online : R.string.device_manage_item_n_online);
            statusTv.setTextColor(ContextCompat.getColor(getContext(), online ? R.color.color_63d0b1 : R.color.color_ff4a4a));
            holder.setImageResource(R.id.mCheckImg, mSelectedMacs.contains(model.getSimpleMac()) ? R.mipmap.ic_check_press : R.mipmap.ic_check_normal);
            holder.setText(R.id.mTvMacAddress, "MAC: " + model.getSimpleMac());
            // An empty or null name shows a fixed default label.
            holder.setText(R.id.mTvDeviceName, TextUtils.isEmpty(model.name) ? "智慧桌牌" : model.name);
            holder.setText(R.id.mTag1, getString(R.string.device_manage_item_size) + model.getShowScreen());
            holder.setText(R.id.mTag2, getString(R.string.device_manage_item_version) + model.getShowVersion());
            holder.setText(R.id.mTag3, getString(R.string.device_manage_item_power) + model.getShowBattery());
            // Two BLE screen types get one device icon, every other type the other.
            holder.setImageResource(R.id.mTvTemplateImg, "BLE_97".equals(model.screenType) || "BLE_122".equals(model.screenType) ? R.mipmap.icon_sb : R.mipmap.icon_sb2);
        }
    }
}
