/*
 * Lets the user pick devices of one screen size, and optionally one colour, first from a list of
 * device groups and then from the devices inside a group. initData seeds the selection from the
 * static list that start() filled, loads template types, then loads groups. The children of each
 * non-empty group are fetched one at a time through mHandler, and then the full device list is
 * prepended as the "all devices" group. Both adapters, the bottom bar, the popup and search
 * results share one list of simple MAC strings as the selection. On submit the selected entities
 * are left in the static sOnActivityData and RESULT_OK is set.
 */
package com.pelvarex.card.app.ui.meeting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.pelvarex.card.app.R;
import com.pelvarex.card.app.api.DeviceServiceProvider;
import com.pelvarex.card.app.base.MyBaseActivity;
import com.pelvarex.card.app.blutooth.utils.LogUtils;
import com.pelvarex.card.app.listener.ObserverOnNextListener;
import com.pelvarex.card.app.network.ApiController;
import com.pelvarex.card.app.network.RxSchedulers;
import com.pelvarex.card.app.network.bean.TemplateTypeBean;
import com.pelvarex.card.app.network.observer.ProgressObserver;
import com.pelvarex.card.app.popup.SelectedDevicePopup;
import com.pelvarex.card.app.ui.device.callback.SimpleCallback;
import com.pelvarex.card.app.ui.meeting.entity.DeviceCardEntity;
import com.pelvarex.card.app.ui.meeting.entity.DeviceGoupEntity;
import com.pelvarex.card.app.utils.StringUtil;
import com.tubang.tbcommon.base.entity.CommonEntity;
import com.tubang.tbcommon.net.BaseResultObserver;
import com.youzan.titan.QuickAdapter;
import com.youzan.titan.TitanRecyclerView;
import com.youzan.titan.holder.AutoViewHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ChooseDeviceActivity1 extends MyBaseActivity {
    /**
     * Selection handed in by start() and read once in initData to seed mSelectedDeviceMacs. Being
     * static, it is shared by every instance and replaced by each start call.
     */
    private static List<DeviceCardEntity> sSelectedDevices = new ArrayList<>();
    /**
     * Result of the screen: the submit click sets it to getSelectedCard() just before finishing.
     * The result intent carries no extras, so callers read the devices from here.
     */
    public static List<DeviceCardEntity> sOnActivityData;
    @BindView(R.id.titanRecyclerView)
    TitanRecyclerView mRecyclerView;
    @BindView(R.id.mTvGroup)
    TextView mTvGroup;
    @BindView(R.id.mTvChild)
    TextView mTvChild;
    @BindView(R.id.mCheckImg)
    ImageView mCheckImg;
    @BindView(R.id.mTvChooseNum)
    TextView mTvChooseNum;

    @Override
    public int setContentLayoutId() {
        return R.layout.choose_device_layout_1;
    }

    /**
     * Loads group children one request at a time. A what==1 message asks for the children of the
     * group at arg1, and its reply comes back as what==0 with the same arg1. That reply stores the
     * list and posts what==1 for arg1+1. For three groups the sequence is 1(0), 0(0), 1(1), 0(1),
     * 1(2), 0(2), and then the request for all cards.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                //获取完子设备
                int position = msg.arg1;
                List<DeviceCardEntity> cardEntities = (List<DeviceCardEntity>) msg.obj;
                // The list is stored only while arg1 still indexes mTotalDevices; the decision
                // below to continue or finish does not depend on it.
                if (position < mTotalDevices.size())
                    mTotalDevices.get(position).cardEntities = cardEntities;

                if ((position + 1) < mTotalDevices.size()) {
                    Message next = Message.obtain();
                    next.what = 1;
                    next.arg1 = position + 1;
                    mHandler.sendMessage(next);
                } else {
                    //都获取完了，再拉取全部设备，加上全部的tab
                    getUserAllCardRequest(data -> {
                        DeviceGoupEntity goupEntity = new DeviceGoupEntity();
                        // getGroupEntity, getSelectedCard and isHasSelectAll look this group up by
                        // this id.
                        goupEntity.id = "0x0000";
                        goupEntity.cardEntities = (List) data;
                        goupEntity.name = getString(R.string.all_device);
                        if (goupEntity.cardEntities == null)
                            goupEntity.qyt = 0;
                        else goupEntity.qyt = goupEntity.cardEntities.size();

                        mTotalDevices.add(0, goupEntity);
                        // Walking backwards keeps remove(i) from shifting entries not yet visited.
                        // Any group whose filtered child list is null or empty is dropped, the
                        // synthetic one included: [all(5), A(0), B(2)] becomes [all, B].
                        for (int i = mTotalDevices.size() - 1; i >= 0; i--) {
                            if (mTotalDevices.get(i).cardEntities == null || mTotalDevices.get(i).cardEntities.size() == 0) {
                                mTotalDevices.remove(i);
                            }
                        }

                        mGroupAdapter.notifyDataSetChanged();
                        // Installs the group adapter with the final list and closes the loading
                        // dialog that getDeviceGroup opened before starting the chain.
                        refreshPage(true);
                        mUIController.dismissLoadDialog();
                    });
                }
            } else if (msg.what == 1) {
                int position = msg.arg1;
                if (position < mTotalDevices.size()) {
                    getChildDevices(mTotalDevices.get(position), data -> {
                        Message reply = Message.obtain();
                        reply.what = 0;
                        reply.arg1 = position;
                        reply.obj = data;
                        mHandler.sendMessage(reply);
                    });
                }
            }
            // Returning false lets the Handler also run its own handleMessage after this callback.
            return false;
        }
    });

    /**
     * Stores the selection in the static field before launching. The result comes back to the
     * caller's onActivityResult under the given request code.
     */
    public static void start(Activity activity, String screenType, List<DeviceCardEntity> selectedDevices, int request) {
        Intent intent = new Intent(activity, ChooseDeviceActivity1.class);
        intent.putExtra("screenType", screenType);
        sSelectedDevices = selectedDevices;
        activity.startActivityForResult(intent, request);
    }
    /**
     * Same as above but also passes a colour name; getScreenType reads it and uses "" when it is
     * absent.
     */
    public static void start(Activity activity, String screenType, List<DeviceCardEntity> selectedDevices, int request, String colourName) {
        Intent intent = new Intent(activity, ChooseDeviceActivity1.class);
        intent.putExtra("screenType", screenType);
        intent.putExtra("colourName", colourName);
        sSelectedDevices = selectedDevices;
        activity.startActivityForResult(intent, request);
    }

    /**
     * First-level rows, one per group. Each row reads its group from mTotalDevices by position
     * rather than from model.
     */
    private QuickAdapter<DeviceGoupEntity> mGroupAdapter = new QuickAdapter<DeviceGoupEntity>(R.layout.item_choose_device_group) {
        @Override
        public void bindView(AutoViewHolder holder, int position, DeviceGoupEntity model) {
            super.bindView(holder, position, model);
            DeviceGoupEntity item = mTotalDevices.get(position);

            holder.getTextView(R.id.mGroupName).setText(item != null && !TextUtils.isEmpty(item.name) ? item.name : getString(R.string.no_group_name));
            // When isHasSelectAll holds, every row shows as checked, with the group's qyt as the
            // selected count, and the children are not counted.
            if (isHasSelectAll()) {
                holder.getImageView(R.id.mCheckImg).setImageResource(R.mipmap.ic_check_press);
                holder.getTextView(R.id.mTvNum).setTextColor(ContextCompat.getColor(ChooseDeviceActivity1.this, R.color.color_59b2f4));
                holder.getTextView(R.id.mTvNum).setText(getString(R.string.number_of_equipment_selected, "" + item.getQyt()));
            } else {
                // A group with no loaded children shows unchecked with its total qyt.
                if (item == null || item.cardEntities == null || item.cardEntities.size() == 0) {
                    holder.getImageView(R.id.mCheckImg).setImageResource(R.mipmap.ic_check_normal);
                    holder.getTextView(R.id.mTvNum).setTextColor(ContextCompat.getColor(ChooseDeviceActivity1.this, R.color.color999));
                    holder.getTextView(R.id.mTvNum).setText(getString(R.string.number_of_equipment, String.valueOf(item != null ? item.getQyt() : 0)));
                } else {
                    // Counts the children whose simple MAC is selected. A group with 4 children
                    // and 2 of their MACs selected shows checked with "2"; with 0 selected it
                    // shows unchecked with qyt.
                    int num = 0;
                    for (DeviceCardEntity entity : item.cardEntities) {
                        if (mSelectedDeviceMacs.contains(entity.getSimpleMac())) {
                            num++;
                        }
                    }
                    if (num > 0) {
                        holder.getImageView(R.id.mCheckImg).setImageResource(R.mipmap.ic_check_press);
                        holder.getTextView(R.id.mTvNum).setTextColor(ContextCompat.getColor(ChooseDeviceActivity1.this, R.color.color_59b2f4));
                        holder.getTextView(R.id.mTvNum).setText(getString(R.string.number_of_equipment_selected, "" + num));
                    } else {
                        holder.getImageView(R.id.mCheckImg).setImageResource(R.mipmap.ic_check_normal);
                        holder.getTextView(R.id.mTvNum).setTextColor(ContextCompat.getColor(ChooseDeviceActivity1.this, R.color.color999));
                        holder.getTextView(R.id.mTvNum).setText(getString(R.string.number_of_equipment, String.valueOf(item != null ? item.getQyt() : 0)));
                    }
                }
            }

            // Tapping the count opens the group's device list. Children are fetched first if not
            // yet loaded; then the page state becomes 1 and the adapter is swapped.
            holder.getTextView(R.id.mTvNum).setOnClickListener(v -> {
                if (item.cardEntities == null || item.cardEntities.size() == 0) {
                    getChildDevices(item, data -> {
                        mTotalDevices.get(position).cardEntities = (List) data;
                        mCurrentPageState = 1;
                        mCurrentShowGroupId = item.id;
                        refreshPage(true);
                    });
                } else {
                    mCurrentPageState = 1;
                    mCurrentShowGroupId = item.id;
                    refreshPage(true);
                }
            });

            // The check icon toggles the whole group through selectGroup, fetching the children
            // first when none are loaded.
            holder.getImageView(R.id.mCheckImg).setOnClickListener(v -> {
                if (item.cardEntities == null || item.cardEntities.size() == 0) {
                    getChildDevices(item, data -> {
                        mTotalDevices.get(position).cardEntities = (List) data;
                        mChildAdapter.notifyItemChanged(position);
                        selectGroup(item);
                    });
                } else {
                    selectGroup(item);
                }
            });
        }


    };


    /**
     * Second-level rows, one per device of the group currently opened.
     */
    private QuickAdapter<DeviceCardEntity> mChildAdapter = new QuickAdapter<DeviceCardEntity>(R.layout.item_choose_device_child) {
        @Override
        public void bindView(AutoViewHolder holder, int position, DeviceCardEntity model) {
            super.bindView(holder, position, model);
            // A device shows online only when status equals "online"; any other value, null
            // included, shows offline.
            boolean status = model.status != null && model.status.equals("online") ? true : false;

            TextView statusTv = holder.getTextView(R.id.item_device_status);
            statusTv.setBackgroundResource(status ? R.drawable.green_e8f8f3_min_rou180_back : R.drawable.red_ffeaea_min_rou180_back);
            statusTv.setText(status ? getString(R.string.device_manage_item_online) : getString(R.string.device_manage_item_n_online));
            statusTv.setTextColor(ContextCompat.getColor(ChooseDeviceActivity1.this, status ? R.color.color_63d0b1 : R.color.color_ff4a4a));

            // The check state comes from checkCardIsSelected, which also needs a non-empty id on
            // the device.
            boolean isCheck = checkCardIsSelected(model);
            holder.getImageView(R.id.mCheckImg).setImageResource(isCheck ? R.mipmap.ic_check_press : R.mipmap.ic_check_normal);
            // The MAC is shown with its colons replaced by spaces, or left blank when there is
            // none.
            holder.getTextView(R.id.mTvMacAddress).setText(TextUtils.isEmpty(model.mac) ? "" : "MAC: " + model.mac.replace(":", " "));
            holder.getTextView(R.id.mTvDeviceName).setText(model.name);
            holder.getTextView(R.id.mTag2).setText(getString(R.string.device_manage_item_version) + model.getShowVersion());
            holder.getTextView(R.id.mTag3).setText(getString(R.string.device_manage_item_power) + model.getShowBattery());
            holder.getTextView(R.id.mTag1).setText(getString(R.string.device_manage_item_size) + model.getShowScreen());
            // "BLE_97" and "BLE_122" share one device image; every other screenType gets the other
            // image.
            switch (model.screenType){
                case "BLE_97":
                case "BLE_122":
                    holder.getImageView(R.id.mTvTemplateImg).setImageResource(R.mipmap.icon_sb);
                    break;
                default:
                    holder.getImageView(R.id.mTvTemplateImg).setImageResource(R.mipmap.icon_sb2);
                    break;

            }
            // An empty name falls back to a fixed default label. This overwrites the device name
            // text set above.
            String name = model.name;
            if (TextUtils.isEmpty(name)) name = "智慧桌牌";
            holder.getTextView(R.id.mTvDeviceName).setText(name);
            // Tapping the row toggles this single device.
            holder.itemView.setOnClickListener(v -> selectCard(model));


        }
    };


    /**
     * Matched as a substring of each template's colour name, so "" keeps every colour.
     */
    String colourName;
    String screenType;
    /**
     * Groups shown on the first level. Once loading finishes, index 0 holds the synthetic
     * all-devices group if it has any device.
     */
    List<DeviceGoupEntity> mTotalDevices = new ArrayList<>();
    List<DeviceGoupEntity> mTotalColourDevices = new ArrayList<>();
    /**
     * Selection state as simple MAC strings. Every add path checks first, directly or through
     * checkCardIsSelected, so a MAC appears at most once.
     */
    List<String> mSelectedDeviceMacs = new ArrayList<>();
    /**
     * Page state. mCurrentShowGroupId names the opened group while the state is 1.
     */
    int mCurrentPageState = 0; //0代表第一级页面，点击分组， 1代表点击文字，进去子设备页面
    /**
     * Passed unchanged as the page argument of getUserCardChild; nothing here changes it.
     */
    int page = 1;
    String mCurrentShowGroupId;
    String cardType;
    /**
     * Filtered list from getUserAllCardRequest. The synthetic group's cardEntities refers to this
     * same list object.
     */
    private List<DeviceCardEntity> resultData = new ArrayList<>();
    /**
     * Filled once by getMeetingTemplateTypeList. templateTypeBeanListCardType below is rebuilt as
     * scratch space on every filtering pass.
     */
    List<TemplateTypeBean> templateTypeBeanList = new ArrayList<>();
    List<TemplateTypeBean> templateTypeBeanListCardType = new ArrayList<>();

    @Override
    public void initView(Bundle savedInstanceState) {
        createActionBar().setLeftBack(R.mipmap.ic_finish)
                .setTitleContent(getResources().getString(R.string.choose_device))
                .setRightImage(R.mipmap.icon_search3x, v -> ChooseDeviceSearchActivity.start(this, getSelectedCard(), getIntent().getStringExtra("screenType"), 1000));
        getScreenType();
        showLoadView();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A zero change duration stops notifyItemChanged from cross-fading rows.
        Objects.requireNonNull(mRecyclerView.getItemAnimator()).setChangeDuration(0);
        // Only onChanged is overridden. Full notifies refresh the bottom bar; notifyItemChanged
        // alone does not.
        mGroupAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                refreshBottomView();
            }
        });
        mChildAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                refreshBottomView();
            }
        });
    }

    /**
     * 从相同尺寸的桌牌添加进来的只显示相同尺寸的桌牌
     */
    private String getScreenType() {
        screenType = getIntent().getStringExtra("screenType");
        // Without a colour name (the start overload that takes none) every colour fits.
        colourName = Objects.toString(getIntent().getStringExtra("colourName"), "");
        // The header shows the requested size through StringUtil.getShowScreen followed by the
        // inch unit.
        mTvGroup.setText(getResources().getString(R.string.device_group)+"("+StringUtil.getShowScreen(screenType) + getString(R.string.inch)+")");
        return screenType;
    }

    @Override
    public void initData() {
        //先把选中设备放进去
        if (sSelectedDevices != null && sSelectedDevices.size() > 0) {
            // Seeds the selection from the caller's devices before any list loads, so rows bind as
            // checked.
            for (DeviceCardEntity entity : sSelectedDevices) {
                mSelectedDeviceMacs.add(entity.getSimpleMac());
            }
        }
        showLoadView();
        // The groups are filtered by the template types, so they load once the types are in.
        getMeetingTemplateTypeList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored. On RESULT_OK the intent is read without a null check.
        if (resultCode != RESULT_OK) return;
        Serializable serializable = data.getSerializableExtra("selectedList");
        if (serializable != null) {
            // Search returns plain MAC strings, merged in without duplicates. Only the adapter on
            // screen is notified, and its observer then refreshes the bottom bar.
            List<String> selectedDevices = (List<String>) serializable;

            for (String mac : selectedDevices) {
                if (!mSelectedDeviceMacs.contains(mac))
                    mSelectedDeviceMacs.add(mac);
            }

            if (mCurrentPageState == 0)
                mGroupAdapter.notifyDataSetChanged();
            else mChildAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Loads the user's groups and starts one of two paths. With no usable groups it goes straight
     * to the all-devices request; otherwise it starts the child-loading chain in mHandler.
     */
    private void getDeviceGroup() {
        String taskCode = "1";
        BaseResultObserver<CommonEntity<List<DeviceGoupEntity>>> observer = new BaseResultObserver<CommonEntity<List<DeviceGoupEntity>>>() {
            @Override
            protected void onRequestComplete(CommonEntity<List<DeviceGoupEntity>> result) {
                // Switches to the content view before checking the result, so a failed response
                // still leaves the loading view.
                showContentView();
                if (result == null || !result.isReqSuccess())
                    return;


                if (result.data == null || result.data.size() <= 0) {
                    //如果分组是空的，就直接拉取所有的
                    getUserAllCardRequest(data -> {
                        DeviceGoupEntity goupEntity = new DeviceGoupEntity();
                        goupEntity.id = "0x0000";
                        goupEntity.cardEntities = (List) data;
                        goupEntity.name = getString(R.string.all_device);
                        if (goupEntity.cardEntities == null)
                            goupEntity.qyt = 0;
                        else goupEntity.qyt = goupEntity.cardEntities.size();

                        mTotalDevices.add(0, goupEntity);
                        for (int i = mTotalDevices.size() - 1; i >= 0; i--) {
                            if (mTotalDevices.get(i).cardEntities == null || mTotalDevices.get(i).cardEntities.size() == 0) {
                                mTotalDevices.remove(i);
                            }
                        }

                        mGroupAdapter.notifyDataSetChanged();
                        refreshPage(true);
                    });
                    return;
                }

                // Drops groups reporting a zero or negative quantity before any children are
                // fetched.
                for (DeviceGoupEntity entity : result.data) {
                    //如果数量小于等于0，就不要了
                    if (entity.qyt <= 0) continue;
                    mTotalDevices.add(entity);
                }

                // Begins the chain at index 0 under a loading dialog. The last step of the chain
                // dismisses the dialog.
                if (mTotalDevices.size() > 0) {

                    mUIController.showLoadDialog();
                    Message msg = Message.obtain();
                    msg.what = 1;
                    msg.arg1 = 0;
                    mHandler.sendMessage(msg);
                } else {
                    //如果分组没数据，就直接拉所有的
                    getUserAllCardRequest(data -> {
                        DeviceGoupEntity goupEntity = new DeviceGoupEntity();
                        goupEntity.id = "0x0000";
                        goupEntity.cardEntities = (List) data;
                        goupEntity.name = getString(R.string.all_device);
                        if (goupEntity.cardEntities == null)
                            goupEntity.qyt = 0;
                        else goupEntity.qyt = goupEntity.cardEntities.size();

                        mTotalDevices.add(0, goupEntity);
                        for (int i = mTotalDevices.size() - 1; i >= 0; i--) {
                            if (mTotalDevices.get(i).cardEntities == null || mTotalDevices.get(i).cardEntities.size() == 0) {
                                mTotalDevices.remove(i);
                            }
                        }

                        mGroupAdapter.notifyDataSetChanged();
                        refreshPage(true);
                    });

                }
            }

            @Override
            public void onError(Throwable e) {
                // A network error shows the error view; no retry is made here.
                showErrorView();
            }
        };
        requestHttpData(taskCode, getProvider(DeviceServiceProvider.class).getUserCardGroup(), observer, true);
    }


    /**
     * Handles submit, the group header, the selected-count label and the select-all button.
     */
    @OnClick({R.id.mBtnSubmit, R.id.mTvGroup, R.id.mTvChooseNum, R.id.mBtnCheck})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.mBtnSubmit:
                Intent intent = new Intent();
                // The devices return through the static field; the intent set as the result is
                // empty.
                sOnActivityData = getSelectedCard();
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.mTvGroup:
                // The group header acts only on the second level, where it returns to the group
                // list.
                if (mCurrentPageState == 1) {
                    mCurrentPageState = 0;
                    mCurrentShowGroupId = "";
                    refreshPage(true);
                }
                break;
            case R.id.mTvChooseNum:
                showSelectDeviceDialog();
                break;
            case R.id.mBtnCheck:
                selectAll();
                break;
        }
    }


    /**
     * True as soon as any single child is selected, not only when all of them are.
     */
    private boolean checkGroupIsChecked(DeviceGoupEntity deviceGoupEntity) {
        if (mSelectedDeviceMacs == null || mSelectedDeviceMacs.size() == 0)
            return false;
        if (deviceGoupEntity == null || TextUtils.isEmpty(deviceGoupEntity.id))
            return false;
        if (deviceGoupEntity.cardEntities == null || deviceGoupEntity.cardEntities.size() == 0)
            return false;
        for (DeviceCardEntity entity : deviceGoupEntity.cardEntities) {
            if (checkCardIsSelected(entity)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Matches by simple MAC in a linear scan. A device with an empty id never counts as selected,
     * even when its MAC is in the list.
     */
    private boolean checkCardIsSelected(DeviceCardEntity entity) {
        if (mSelectedDeviceMacs == null || mSelectedDeviceMacs.size() == 0)
            return false;
        if (entity == null || TextUtils.isEmpty(entity.id))
            return false;

        for (String mac : mSelectedDeviceMacs) {
            if (mac.equals(entity.getSimpleMac()))
                return true;
        }

        return false;
    }

    /**
     * If any child is selected, every child of the group is removed; otherwise every missing child
     * is added. For 3 children with 1 selected, a tap clears all 3.
     */
    private void selectGroup(DeviceGoupEntity goupEntity) {
        if (checkGroupIsChecked(goupEntity)) {
            //去除
            for (DeviceCardEntity entity : goupEntity.cardEntities) {
                mSelectedDeviceMacs.remove(entity.getSimpleMac());
            }
            // refreshPage(false) only notifies the current adapter, and its observer updates the
            // bottom bar.
            refreshPage(false);

        } else {
            //添加
            for (DeviceCardEntity entity : goupEntity.cardEntities) {
                if (!mSelectedDeviceMacs.contains(entity.getSimpleMac()))
                    mSelectedDeviceMacs.add(entity.getSimpleMac());
            }
            refreshPage(false);
        }
    }

    /**
     * Toggles one device using the same MAC rule as checkCardIsSelected.
     */
    private void selectCard(DeviceCardEntity entity) {
        if (checkCardIsSelected(entity)) {
            //去除
            mSelectedDeviceMacs.remove(entity.getSimpleMac());
            refreshPage(false);

        } else {
            //添加
            mSelectedDeviceMacs.add(entity.getSimpleMac());
            refreshPage(false);
        }
    }


    /**
     * The popup lists the current selection. Removing an entry there drops its MAC and notifies
     * the adapter on screen.
     */
    private void showSelectDeviceDialog() {
        SelectedDevicePopup popup = new SelectedDevicePopup(ChooseDeviceActivity1.this, bean -> {
            LogUtils.d("ChooseDeviceAcitivty1", "removeSelectedId : " + bean.id);
            mSelectedDeviceMacs.remove(bean.getSimpleMac());
            if (mCurrentPageState == 0) mGroupAdapter.notifyDataSetChanged();
            else mChildAdapter.notifyDataSetChanged();
        });
        // Entities are resolved through the synthetic all-devices group, so only selected MACs
        // found there are listed.
        List<DeviceCardEntity> selectedBeans = getSelectedCard();
        popup.setDeviceList(selectedBeans);
        popup.show();
    }

    /**
     * On the first level, select-all toggles the whole selection against the all-devices group. On
     * the second level it toggles the children of the opened group.
     */
    private void selectAll() {
        if (mCurrentPageState == 0) {
            // When isHasSelectAll holds, the whole selection is cleared, including MACs that came
            // from search.
            if (isHasSelectAll()) {
                if (mSelectedDeviceMacs == null)
                    mSelectedDeviceMacs = new ArrayList<>();
                mSelectedDeviceMacs.clear();
            } else {
                if (mSelectedDeviceMacs == null)
                    mSelectedDeviceMacs = new ArrayList<>();
                DeviceGoupEntity allGroup = getGroupEntity("0x0000");
                if (allGroup != null && allGroup.cardEntities != null && allGroup.cardEntities.size() > 0) {
                    for (DeviceCardEntity entity : allGroup.cardEntities) {
                        if (!mSelectedDeviceMacs.contains(entity.getSimpleMac()))
                            mSelectedDeviceMacs.add(entity.getSimpleMac());
                    }
                }
            }
            mGroupAdapter.notifyDataSetChanged();
        } else {
            // If every child of the opened group is already selected, they are all removed;
            // otherwise only the missing ones are added. With 4 children and 3 selected, a tap
            // adds the fourth.
            if (!TextUtils.isEmpty(mCurrentShowGroupId)) {
                DeviceGoupEntity entity = getDeviceGroupFromId(mCurrentShowGroupId);
                if (entity != null && entity.cardEntities != null && entity.cardEntities.size() != 0) {
                    boolean isAll = true;
                    for (DeviceCardEntity e : entity.cardEntities) {
                        if (!mSelectedDeviceMacs.contains(e.getSimpleMac())) {
                            isAll = false;
                            break;
                        }
                    }

                    if (isAll) {
                        for (DeviceCardEntity e : entity.cardEntities) {
                            mSelectedDeviceMacs.remove(e.getSimpleMac());
                        }
                    } else {
                        for (DeviceCardEntity e : entity.cardEntities) {
                            if (!mSelectedDeviceMacs.contains(e.getSimpleMac()))
                                mSelectedDeviceMacs.add(e.getSimpleMac());
                        }
                    }
                    mChildAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Compares the size of the all-devices group with the size of the selection list, not the MACs
     * themselves. A group of 5 and 5 selected MACs gives true.
     */
    private boolean isHasSelectAll() {
        if (mTotalDevices == null || mTotalDevices.size() == 0)
            return false;
        if (mSelectedDeviceMacs == null || mSelectedDeviceMacs.size() == 0)
            return false;
        DeviceGoupEntity entity = getGroupEntity("0x0000");
        return entity != null && entity.cardEntities != null && entity.cardEntities.size() > 0 && entity.cardEntities.size() == mSelectedDeviceMacs.size();
    }

    /**
     * Lookup by id that returns null for an empty id, an empty list or no match.
     */
    private DeviceGoupEntity getGroupEntity(String goupId) {
        if (!TextUtils.isEmpty(goupId)) {
            if (mTotalDevices != null && mTotalDevices.size() != 0) {
                for (DeviceGoupEntity goupEntity : mTotalDevices) {
                    if (goupEntity.id.equals(goupId))
                        return goupEntity;
                }
            }
        }

        return null;
    }

    /**
     * Same lookup without the empty checks; returns null when no group has the id.
     */
    private DeviceGoupEntity getDeviceGroupFromId(String goupId) {
        for (DeviceGoupEntity entity : mTotalDevices) {
            if (entity.id.equals(goupId))
                return entity;
        }

        return null;
    }

    /**
     * Builds entities in the order of the all-devices group. Selected MACs not found there are
     * left out, and an empty selection gives an empty list.
     */
    private List<DeviceCardEntity> getSelectedCard() {
        List<DeviceCardEntity> entities = new ArrayList<>();
        if (mSelectedDeviceMacs == null || mSelectedDeviceMacs.size() == 0)
            return entities;

        for (DeviceGoupEntity entity : mTotalDevices) {
            if (entity.id.equals("0x0000") && entity.cardEntities != null && entity.cardEntities.size() > 0) {
                for (DeviceCardEntity e : entity.cardEntities) {
                    if (mSelectedDeviceMacs.contains(e.getSimpleMac())) {
                        entities.add(e);
                    }
                }
                break;
            }
        }
        return entities;
    }

    /**
     * With needSetAdapter true, the adapter for the current page is installed and rebound to its
     * data; with false it is only notified. State 0 shows the group list and hides the child
     * header.
     */
    private void refreshPage(boolean needSetAdapter) {
        if (mCurrentPageState == 0) {
            if (needSetAdapter) {
                mRecyclerView.setAdapter(mGroupAdapter);
                mGroupAdapter.setData(mTotalDevices);
            } else mGroupAdapter.notifyDataSetChanged();
            mTvGroup.setTextColor(ContextCompat.getColor(this, R.color.color666));
            mTvChild.setTextColor(ContextCompat.getColor(this, R.color.color666));
            mTvGroup.setVisibility(View.VISIBLE);
            mTvChild.setVisibility(View.GONE);
        } else {
            // A null group id leaves the page unchanged.
            if (mCurrentShowGroupId == null)
                return;
            DeviceGoupEntity groupEntity = getDeviceGroupFromId(mCurrentShowGroupId);
            if (needSetAdapter) {
                mRecyclerView.setAdapter(mChildAdapter);
                mChildAdapter.setData(groupEntity.cardEntities);

            } else mChildAdapter.notifyDataSetChanged();
            mTvGroup.setVisibility(View.VISIBLE);
            mTvChild.setVisibility(View.VISIBLE);
            // The second level shows the group name as a second header tab. The group tab turns
            // blue, and tapping it leads back.
            mTvChild.setText(groupEntity.name);
            mTvGroup.setTextColor(ContextCompat.getColor(this, R.color.color_59b2f4));
            mTvChild.setTextColor(ContextCompat.getColor(this, R.color.color666));
        }
    }

    /**
     * Updates the select-all icon for the current page and the selected-count label.
     */
    private void refreshBottomView() {
        if (mCurrentPageState == 0) {
            boolean isAllCheck = isHasSelectAll();
            mCheckImg.setImageResource(isAllCheck ? R.mipmap.ic_check_press : R.mipmap.ic_check_normal);
        } else {
            DeviceGoupEntity goupEntity = getDeviceGroupFromId(mCurrentShowGroupId);
            // For a missing or empty group the icon is reset and the method returns before the
            // count label is updated.
            if (goupEntity == null || goupEntity.cardEntities == null || goupEntity.cardEntities.size() == 0) {
                mCheckImg.setImageResource(R.mipmap.ic_check_normal);
                return;
            } else {
                boolean isAllCheck = true;
                for (DeviceCardEntity entity : goupEntity.cardEntities) {
                    if (!mSelectedDeviceMacs.contains(entity.getSimpleMac())) {
                        isAllCheck = false;
                        break;
                    }
                }

                mCheckImg.setImageResource(isAllCheck ? R.mipmap.ic_check_press : R.mipmap.ic_check_normal);
            }
        }

        // The label is built from the two string resources around the number of selected MACs.
        if (mSelectedDeviceMacs != null) {
            StringBuilder builder = new StringBuilder();
            builder.append(getResources().getString(R.string.selected));
            builder.append(mSelectedDeviceMacs.size());
            builder.append(getResources().getString(R.string.devices));
            mTvChooseNum.setText(builder.toString());
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append(getResources().getString(R.string.selected));
            builder.append("0");
            builder.append(getResources().getString(R.string.devices));
            mTvChooseNum.setText(builder.toString());
        }
    }

    /**
     * Fetches every user card and keeps only those matching a template of the requested size and
     * colour. The kept list goes to the callback.
     */
    private void getUserAllCardRequest(SimpleCallback callback) {
        String taskCode = "1";
        LogUtils.d("选择设备", "000000000000000");
        BaseResultObserver<CommonEntity<List<DeviceCardEntity>>> observer = new BaseResultObserver<CommonEntity<List<DeviceCardEntity>>>() {
            @Override
            protected void onRequestComplete(CommonEntity<List<DeviceCardEntity>> result) {
                // With no callback the response is dropped.
                if (callback == null) return;

                // With no device in the response, the callback gets the empty list.
                if (result == null || result.data == null || result.data.size() <= 0) {
                    callback.callback(resultData);
                    return;
                }


                // Reads the size from the intent again here; the screenType field holds the same
                // extra.
                String screenType = getIntent().getStringExtra("screenType");
                LogUtils.d("选择设备尺寸", screenType+"模板类型是:"+colourName);
                templateTypeBeanListCardType.clear();
                // Templates are narrowed to the requested screen size and colour.
                // templateTypeBeanList is filled by getMeetingTemplateTypeList before the groups
                // load; if the types failed, it is empty and no device is kept.
                for (TemplateTypeBean templateTypeBean:templateTypeBeanList){
                    //筛选显示相同尺寸和颜色的桌牌
                    if(templateTypeBean.getScreenType().equals(screenType)&&templateTypeBean.getColorName().contains(colourName)){
                            LogUtils.d("选择设备尺寸", screenType);
                        templateTypeBeanListCardType.add(templateTypeBean);
                    }
                }

                LogUtils.d("选择设备尺寸列表", templateTypeBeanListCardType.size()+"");

                for (TemplateTypeBean templateTypeBean:templateTypeBeanListCardType){
                    LogUtils.d("选择设备尺寸列表cardType：", templateTypeBean.cardType+"尺寸:"+templateTypeBean.getScreenType());
                }
                // A device is kept when some narrowed template has a cardType whose part before
                // the first "_" equals the device's fwType, and both screen types match. For a
                // cardType "A_1", the part compared is "A". The break stops one device being added
                // twice.
                for (DeviceCardEntity entity : result.data) {
                    for (TemplateTypeBean templateTypeBean:templateTypeBeanListCardType){
                        if(!TextUtils.isEmpty(templateTypeBean.cardType)){
                            LogUtils.d("选择设备尺寸：",entity.screenType);
                            //编号和尺寸都相同
                            if(templateTypeBean.cardType.split("_")[0].equals(entity.fwType)&& templateTypeBean.getScreenType().equals(entity.screenType)){
                                //屏幕尺寸和编号一样才有
                                resultData.add(entity);
                                break;
                            }
                        }
                    }
                }
                callback.callback(resultData);
            }
        };
        /**
         * 请求数据
         */
        requestHttpData(taskCode, getProvider(DeviceServiceProvider.class).getUserCards(), observer, true);
    }


    /**
     * 获取模板分类列表
     */
    public void getMeetingTemplateTypeList() {
        // Success and error both lead to getDeviceGroup, so the groups load either way. On error
        // templateTypeBeanList stays empty and the filters keep no device.
        ApiController.getService().getTemplateType()
                .compose(RxSchedulers.io_main())
                .flatMap(ApiController.judgeListData())
                .subscribe(new ProgressObserver(this, new ObserverOnNextListener<List<TemplateTypeBean>>() {
                    @Override
                    public void onNext(List<TemplateTypeBean> result) {
                        // Appends the fetched types. initData starts this request once.
                        templateTypeBeanList.addAll(result);
                        LogUtils.d("选择模板时获取模板尺寸列表长度:",templateTypeBeanList.size()+"");
                        getDeviceGroup();
                    }

                    @Override
                    public void onError(Throwable e) {
                        getDeviceGroup();
                    }
                }));
    }


    /**
     * Fetches one group's children and filters them by screen type and template, like
     * getUserAllCardRequest. The group's id and qyt are passed to getUserCardChild along with
     * page.
     */
    private void getChildDevices(DeviceGoupEntity tagEntity, SimpleCallback callback) {
        // A task code distinct from the "1" used by the group and all-card requests.
        String tagCode = "2";
        BaseResultObserver<CommonEntity<List<DeviceCardEntity>>> observer = new BaseResultObserver<CommonEntity<List<DeviceCardEntity>>>() {
            @Override
            protected void onRequestComplete(CommonEntity<List<DeviceCardEntity>> result) {
                List<DeviceCardEntity> deviceDetailList = new ArrayList<>();
                // A null result returns before the callback, so a chain in mHandler waiting for
                // this reply does not advance.
                if (result == null) return;
                if (callback != null) {

                    String screenType = getIntent().getStringExtra("screenType");
                    // When no screenType was passed or the request failed, deviceDetailList stays
                    // empty and the callback still gets an empty list.
                    if (result.isReqSuccess() && !TextUtils.isEmpty(screenType) && result.data != null && result.data.size() > 0) {
                        //去掉screenType不符合的
                        for (int i = result.data.size() - 1; i >= 0; i--) {
                            // Removes devices of another screen type in place, walking backwards
                            // so indices stay valid.
                            if (!screenType.equals(result.data.get(i).screenType)) {
                                result.data.remove(i);
                            }
                        }
                        // Rebuilds the narrowed template list for the requested size and colour
                        // before matching devices.
                        templateTypeBeanListCardType.clear();
                        for (TemplateTypeBean templateTypeBean:templateTypeBeanList){
                            //筛选显示相同尺寸和颜色的桌牌
                            if(templateTypeBean.getScreenType().equals(screenType)&&templateTypeBean.getColorName().contains(colourName)){
                                LogUtils.d("选择设备尺寸", screenType);
                                templateTypeBeanListCardType.add(templateTypeBean);
                            }
                        }
                        for (DeviceCardEntity entity : result.data) {
                            for (TemplateTypeBean templateTypeBean:templateTypeBeanListCardType){
                                if(!TextUtils.isEmpty(templateTypeBean.cardType)){
                                    LogUtils.d("选择设备尺寸：",entity.screenType);
                                    //编号和尺寸都相同
                                    if(templateTypeBean.cardType.split("_")[0].equals(entity.fwType)&& templateTypeBean.getScreenType().equals(entity.screenType)){
                                        //屏幕尺寸和编号一样才有
                                        deviceDetailList.add(entity);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    // Called on every non-null result, with an empty list when the response failed
                    // or no screenType was given.
                    callback.callback(deviceDetailList);
                }
            }
        };
        /**
         * 请求数据
         */
        requestHttpData(tagCode, getProvider(DeviceServiceProvider.class).getUserCardChild(tagEntity.id, page, tagEntity.qyt), observer, true);
    }


}
