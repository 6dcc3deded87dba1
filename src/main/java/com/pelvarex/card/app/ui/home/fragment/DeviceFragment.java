/*
 * Lists the user's bound devices with a horizontal group strip above them, count chips that filter
 * or sort the list, and actions to rename, delete, bind by NFC, refresh over Bluetooth and update
 * firmware. Reloads go through startGetData, which picks the all-cards or group request from
 * childId; both replace beans, the source list, and switchtFilterStatus then rebuilds the shown
 * list from it. Selection is each entity's isSelect flag, read from beans by getCheckBeans.
 * Bluetooth refresh steps through mToRefreshDevices by mRefreshingIndex, while firmware files
 * download one per mHandler message before an UpdateRequest goes out on EventBus.
 */
package com.pelvarex.card.app.ui.home.fragment;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.google.gson.Gson;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.api.DeviceServiceBoeProvider;
import com.pelvarex.card.app.api.DeviceServiceProvider;
import com.pelvarex.card.app.base.MyBaseFragment;
import com.pelvarex.card.app.blutooth.SendData4;
import com.pelvarex.card.app.blutooth.repeat.IRepeatRefresh;
import com.pelvarex.card.app.blutooth.repeat.RepeatRefreshUtil1;
import com.pelvarex.card.app.blutooth.utils.LogUtils;
import com.pelvarex.card.app.dialog.CommonDialog;
import com.pelvarex.card.app.dialog.DeviceRefreshDialog;
import com.pelvarex.card.app.dialog.FontDownloadDialog;
import com.pelvarex.card.app.dialog.RenameDialog;
import com.pelvarex.card.app.listener.ObserverOnNextListener;
import com.pelvarex.card.app.network.ApiController;
import com.pelvarex.card.app.network.RxSchedulers;
import com.pelvarex.card.app.network.bean.HardwareVersionInfo;
import com.pelvarex.card.app.network.bean.TemplateTypeBean;
import com.pelvarex.card.app.network.observer.CommonObserver;
import com.pelvarex.card.app.popup.UpdateDevicePopup;
import com.pelvarex.card.app.service.RefreshDeviceService;
import com.pelvarex.card.app.service.UpdateDeviceService;
import com.pelvarex.card.app.ui.device.BlueDeviceInfoUtils;
import com.pelvarex.card.app.ui.device.DeviceGroupActivity;
import com.pelvarex.card.app.ui.device.DeviceManageActivity;
import com.pelvarex.card.app.ui.device.callback.SimpleCallback;
import com.pelvarex.card.app.ui.device.entity.BindDeviceParams;
import com.pelvarex.card.app.ui.device.entity.DeleteGroupParams;
import com.pelvarex.card.app.ui.device.entity.DeleteParams;
import com.pelvarex.card.app.ui.device.entity.UpDateParams;
import com.pelvarex.card.app.ui.home.HomeActivity;
import com.pelvarex.card.app.ui.home.adapter.DeviceGroupAdapter;
import com.pelvarex.card.app.ui.home.adapter.FragmentDeviceAdapter;
import com.pelvarex.card.app.ui.meeting.entity.DeviceCardEntity;
import com.pelvarex.card.app.ui.meeting.entity.DeviceGoupEntity;
import com.pelvarex.card.app.ui.meeting.mvp.MeetingTemplatePresenter;
import com.pelvarex.card.app.ui.meeting.mvp.MeetingTemplateView;
import com.pelvarex.card.app.utils.DownloadUtils;
import com.pelvarex.card.app.utils.StringUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tubang.tbcommon.base.entity.CommonEntity;
import com.tubang.tbcommon.data.TokenCache;
import com.tubang.tbcommon.net.BaseResultObserver;
import com.tubang.tbcommon.net.UrlConstants;
import com.tubang.tbcommon.utils.FileUtils;
import com.tubang.tbcommon.utils.ToastUtils;
import com.tubang.tbcommon.weight.BaseSwipeRefreshLayout;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DeviceFragment extends MyBaseFragment {

    @BindView(R.id.refresh)
    BaseSwipeRefreshLayout refresh;
    @BindView(R.id.fragment_device_listView)
    RecyclerView listView;
    @BindView(R.id.fragment_device_all)
    ImageView allIcon;

    @BindView(R.id.fragment_device_filter_all)
    TextView filterAllText;

    @BindView(R.id.fragment_device_filter_online)
    TextView filterOnlineText;

    @BindView(R.id.fragment_device_filter_uOnline)
    TextView filterUOnlineText;

    @BindView(R.id.fragment_device_filter_no)
    TextView fragment_device_filter_no;

    @BindView(R.id.fragment_tag_listView)
    RecyclerView tabListView;
    @BindView(R.id.fragment_tag_all_text)
    TextView tagAllText;
    @BindView(R.id.fragment_tag_all_view)
    View tabAllView;
    @BindView(R.id.device_number)
    TextView number;

    /**
     * Shows either beans itself (filter 0) or a new filtered or sorted list built from it, so
     * adapter.getData() and beans are the same list object only under filter 0.
     */
    FragmentDeviceAdapter adapter;
    private DeviceGroupAdapter groupTabAdapter;
    //保存原始数据
    private List<DeviceCardEntity> beans = new ArrayList<>();
    /**
     * Set only by the all-cards request, so group reloads leave it as it was; the NFC handler
     * checks a tapped MAC against it to reject devices already bound.
     */
    private List<DeviceCardEntity> mAllBondDevices = new ArrayList<>();
    //筛选类别 0全部 1在线 2离线 3名称
    private int filterType = 0;
    RenameDialog renameDialog;
    /**
     * Id of the checked group tab; null or empty means the "all" tab, and both startGetData and
     * the delete button branch on it.
     */
    private String childId;
    private MeetingTemplatePresenter mPresenter;
    /**
     * Filled once by the presenter in initData and null until then; getScreenType matches device
     * widths against it and it is passed on in the firmware UpdateRequest.
     */
    private List<TemplateTypeBean> mTemples;
    /**
     * The last UpdateRequest that mHandler posted; the update dialog's manual close reposts this
     * same object with active cleared.
     */
    private UpdateDeviceService.UpdateRequest mInitRefreshRequest;

    @Override
    public int setContentLayoutId() {
        return R.layout.fragment_device;
    }

    @Override
    protected boolean registerEventBus() {
        return true;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        // Creates adapter and groupTabAdapter and wires their listeners; the resume reload and the
        // later steps all go through these adapters.
        initListView();
        getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            public void onResume() {
                // One resume right after NFC handling skips the reload and clears the flag, so the
                // following resume reloads groups and then devices as usual.
                if (HomeActivity.sIsNfcProcessing) {
                    HomeActivity.sIsNfcProcessing = false;
                    return;
                }
                getDeviceGroupRequest();
            }
        });
    }

    private void updateCard() {
        UpDateParams upDateParams = new UpDateParams();
        upDateParams.cards = adapter.getData();
        ApiController.getService()
                .updataCard(TokenCache.getToken(), upDateParams)
                .compose(RxSchedulers.io_main())
                .flatMap(ApiController.judgeData(String.class))
                .subscribe(new CommonObserver<>(new ObserverOnNextListener<String>() {
                    @Override
                    public void onNext(String o) {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                }));
    }


    @Override
    public void initData() {
        SendData4.initBlueTooth(getActivity());
        // The adapter receives the same list object as beans, so under filter 0 an edit through
        // either is seen by the other.
        beans = new ArrayList<>();
        adapter.setNewInstance(beans);
        // Starts with the "all" group marker shown because no group tab is checked yet.
        setTabAllStatus(true);
        // Only the template type list is used from this presenter: a success fills mTemples, and
        // messages are dropped.
        mPresenter = new MeetingTemplatePresenter(new MeetingTemplateView() {
            @Override
            public Context getContexts() {
                return getActivity();
            }

            @Override
            public void showMsg(String msg) {

            }

            @Override
            public void getMeetingTemplateTypeSuccess(List<TemplateTypeBean> response) {
                mTemples = response;
            }
        });

        requestHttpData(customApiCallback -> mPresenter.getMeetingTemplateTypeList());

        // Built once here for firmware update progress; onReceive(UpdateResponse) builds it again
        // if it has become null.
        mProgressDialogUpdate = new DeviceRefreshDialog(getActivity());
        mProgressDialogUpdate.setDescription(getString(R.string.device_updating));
        // Closing by hand reposts mInitRefreshRequest, the request mHandler last sent, with active
        // set to false.
        mProgressDialogUpdate.setManualCloseListener(v -> {
            UpdateDeviceService.UpdateRequest request = mInitRefreshRequest;
            request.active = false;
            EventBus.getDefault().post(request);
        });
    }

    private void initListView() {
        // Pull-to-refresh reloads through startGetData posted 50 ms later on mHandler rather than
        // inline.
        refresh.setOnRefreshListener(() -> mHandler.postDelayed(() -> startGetData(), 50));
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new FragmentDeviceAdapter();
        listView.setAdapter(adapter);

        // An inflated placeholder with the "no device" text appears whenever the adapter's list is
        // empty.
        View emptyView = View.inflate(getActivity(), R.layout.no_metting_layout, null);
        TextView textView = emptyView.findViewById(R.id.textTips);
        textView.setText(R.string.no_device_to_add);
        adapter.setEmptyView(emptyView);

        // Any full data change redraws the select-all icon and recounts the chips, which count
        // beans rather than the shown rows.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                setAllIconStatus();
            }
        });
        // Load more simply reloads the whole list; each response ends it with loadMoreEnd(false),
        // and switchtFilterStatus turns it off in every filter.
        adapter.getLoadMoreModule().setOnLoadMoreListener(() -> startGetData());
        adapter.getLoadMoreModule().setAutoLoadMore(true);
        adapter.setOnItemClickListener((adapter1, view, i) -> {
            DeviceCardEntity data = adapter.getData()
                    .get(i);
            // XOR with true flips the flag, false to true or true to false; the entity is shared
            // with beans, so getCheckBeans sees the change.
            data.isSelect ^= true;
            setAllIconStatus();
            adapter1.notifyDataSetChanged();
        });
        adapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                // The row shown may come from a filtered list, so its index in beans is looked up;
                // the rename writes back to that index.
                DeviceCardEntity data = (DeviceCardEntity) adapter.getData().get(position);
                showReGroupName(data.name, beans.indexOf(data));
                return true;
            }
        });

        tabListView.setLayoutManager(new LinearLayoutManager(getActivity()) {
            @Override
            public void setOrientation(int orientation) {
                // LinearLayoutManager's constructor sets the orientation through this method, so
                // forcing HORIZONTAL here makes the group tab strip scroll horizontally
                // whatever orientation is requested.
                super.setOrientation(LinearLayoutManager.HORIZONTAL);
            }
        });
        groupTabAdapter = new DeviceGroupAdapter();
        groupTabAdapter.setOnItemClickListener((adapter1, view, i) -> {
            DeviceGoupEntity data = groupTabAdapter.getData().get(i);
            // Tapping the tab that is already checked does nothing; otherwise all tabs are
            // cleared, the tapped one is checked, childId takes its id and that group's devices
            // load.
            if (!data.isCheck) {
                initTabListCheckStatus();
                data.isCheck = true;
                adapter1.notifyDataSetChanged();
                childId = data.id;
                //请求下面列表
                startGetData();
            }
        });
        // Any full change to the tab list recomputes whether the "all" marker should show.
        groupTabAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                switchTabAll();
            }
        });
        tabListView.setAdapter(groupTabAdapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceive(HomeActivity.NfcMac response) {
        if (beans == null) {
            return;
        }
        if (mAllBondDevices != null && mAllBondDevices.size() > 0) {
            for (DeviceCardEntity deviceCardEntity : mAllBondDevices) {
                if (deviceCardEntity.equalsMac(response.mac)) {
                    ToastUtils.makeText(getString(R.string.device_search_item_but4));
                    return;
                }
            }
        }
        BleDevice cachedDevice = null;
        // MACs are compared with colons and spaces removed on both sides, so "AA:BB:CC:DD:EE:FF"
        // and "AABBCCDDEEFF" count as equal.
        for (BleDevice bleDevice : RefreshDeviceService.mLocalDeviceCache) {
            String cachedMac = bleDevice.getMac()
                    .replaceAll(":", "")
                    .replaceAll(" ", "");
            String nfcMac = response.mac.replaceAll(":", "")
                    .replaceAll(" ", "");
            if (cachedMac.equals(nfcMac)) {
                cachedDevice = bleDevice;
                break;
            }
        }
        if (cachedDevice != null) {
            bindDeviceToUser(cachedDevice);
            return;
        }
        // The scan only starts once SendData4.checkBluetooth calls back; a scan that is not idle
        // is cancelled first so the new one can start.
        SendData4.checkBluetooth(getActivity(), unused -> {
            SendData4.initScanConfig(30000L);
            if (BleManager.getInstance()
                    .getScanSate() != BleScanState.STATE_IDLE) {
                BleManager.getInstance()
                        .cancelScan();
            }
            BleManager.getInstance()
                    .scan(new BleScanCallback() {
                        @Override
                        public void onScanStarted(boolean success) {
                            // The loading dialog appears only when the scan really started;
                            // onScanFinished removes it.
                            if (success) {
                                mUIController.showLoadDialog();
                            }
                        }

                        @Override
                        public void onLeScan(BleDevice bleDevice) {
                            super.onLeScan(bleDevice);
                        }

                        @Override
                        public void onScanning(BleDevice result) {
                            if (result == null) {
                                return;
                            }
                            // Only results whose name passes isBoeDevice are cached or compared;
                            // each new one joins the shared cache, so a later tap for that device
                            // binds without scanning.
                            if (!SendData4.isBoeDevice(result.getName())) {
                                return;
                            }
                            if (!RefreshDeviceService.mLocalDeviceCache.contains(result)) {
                                RefreshDeviceService.mLocalDeviceCache.add(result);
                            }
                            String scannedMac = result.getMac()
                                    .replaceAll(":", "")
                                    .replaceAll(" ", "");
                            String nfcMac = response.mac.replaceAll(":", "")
                                    .replaceAll(" ", "");
                            // On a match the scan is stopped and binding begins; bindDeviceToUser
                            // shows its own loading dialog.
                            if (scannedMac.equals(nfcMac)) {
                                BleManager.getInstance()
                                        .cancelScan();
                                bindDeviceToUser(result);
                            }
                        }

                        @Override
                        public void onScanFinished(List<BleDevice> scanResultList) {
                            mUIController.dismissLoadDialog();
                        }
                    });
        });
    }

    private void showReGroupName(String text, int position) {
        // Any open rename dialog is closed first so only one exists at a time.
        if (renameDialog != null) {
            renameDialog.dismiss();
            renameDialog = null;
        }
        renameDialog = new RenameDialog(Objects.requireNonNull(getActivity()));
        renameDialog.show();
        renameDialog.setTitle(getActivity().getResources()
                .getString(R.string.device_name));
        renameDialog.setInputStr(text);
        renameDialog.setDialogLeftBtn(dialog -> dialog.dismiss());
        renameDialog.setDialogRightBtn(dialog -> {
            String inputStr = dialog.getInputStr();
            dialog.dismiss();
            // An empty name only shows a toast, after the dialog has already closed; nothing is
            // saved.
            if (TextUtils.isEmpty(inputStr)) {
                ToastUtils.makeText(getString(R.string.device_empty_hint_2));
                return;
            }
            // position indexes beans, so the new name lands on that entity, and only that one card
            // is sent to updataCard; a success reloads the list 50 ms later.
            beans.get(position).name = inputStr;
            adapter.notifyDataSetChanged();
            mUIController.showLoadDialog();
            requestHttpData(customApiCallback -> {
                List<DeviceCardEntity> params = new ArrayList<>();
                params.add(beans.get(position));
                UpDateParams upDateParams = new UpDateParams();
                upDateParams.cards = params;
                ApiController.getService()
                        .updataCard(TokenCache.getToken(), upDateParams)
                        .compose(RxSchedulers.io_main())
                        .flatMap(ApiController.judgeData(String.class))
                        .subscribe(new CommonObserver<>(new ObserverOnNextListener<String>() {
                            @Override
                            public void onNext(String o) {
                                mHandler.postDelayed(() -> startGetData(), 50);
                                mUIController.dismissLoadDialog();
                            }

                            @Override
                            public void onError(Throwable e) {
                                mUIController.dismissLoadDialog();
                            }
                        }));
            });
        });
    }

    final void startGetData() {
        // Null or empty childId means the "all" tab and loads every card; any other value loads
        // that group's cards.
        if (TextUtils.isEmpty(childId)) {
            LogUtils.d("列表", "1");
            getUserAllCardRequest();
        } else {
            LogUtils.d("列表", "2");
            getChildDeviceRequest(childId);
        }
    }

    @OnClick({R.id.fragment_device_all, R.id.fragment_device_all_text, R.id.fragment_device_search, R.id.fragment_device_filter_all, R.id.fragment_device_filter_uOnline, R.id.fragment_device_filter_online, R.id.fragment_device_filter_no, R.id.fragment_device_delete, R.id.fragment_device_refresh, R.id.fragment_device_more, R.id.fragment_tag_more, R.id.fragment_tag_all})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.fragment_device_all:
            case R.id.fragment_device_all_text:
                // The test reads the shown rows but setAllStatus writes to all of beans, so under
                // a filter selecting all also selects rows that are hidden.
                if (ifAllStatus()) {
                    setAllStatus(false);
                } else {
                    setAllStatus(true);
                }
                break;
            case R.id.fragment_device_refresh:
                startRefresh();
                break;
            case R.id.fragment_device_more:
                updateDevice();
                break;
            case R.id.fragment_device_filter_all:
                // Chip to filterType: all is 0, online 1, offline (uOnline) 2, name sort 3;
                // switchtFilterStatus applies it at once.
                filterType = 0;
                switchtFilterStatus();
                break;
            case R.id.fragment_device_filter_uOnline:
                filterType = 2;
                switchtFilterStatus();
                break;
            case R.id.fragment_device_filter_online:
                filterType = 1;
                switchtFilterStatus();
                break;
            case R.id.fragment_device_filter_no:
                filterType = 3;
                switchtFilterStatus();
                break;
            case R.id.fragment_device_delete:
                // With a group open, delete removes the selected cards from that group without
                // asking; with "all" open, deleteDevice asks for confirmation and then deletes the
                // cards.
                if (!TextUtils.isEmpty(childId)) {
                    deleteGroupDevice(childId);
                } else {
                    deleteDevice();
                }
                break;
            case R.id.fragment_device_search:
                DeviceManageActivity.start(getActivity());
                break;
            case R.id.fragment_tag_more:
                DeviceGroupActivity.start(getActivity());
                break;
            case R.id.fragment_tag_all:
                // The "all" tab clears every group check, drops childId and loads all cards.
                initTabSelectStatus();
                childId = null;
                startGetData();
                break;
            default:
        }
    }

    private void initTabSelectStatus() {
        // Clears every tab's check; with no tabs it only sets the "all" marker, which the last
        // line sets in both cases anyway.
        if (groupTabAdapter != null && groupTabAdapter.getData()
                .size() >= 1) {
            Iterator<DeviceGoupEntity> entityIterator = groupTabAdapter.getData()
                    .iterator();
            while (entityIterator.hasNext()) {
                DeviceGoupEntity next = entityIterator.next();
                next.isCheck = false;
            }
        } else {
            setTabAllStatus(true);
        }
        // This redraw also fires the tab observer, whose switchTabAll reaches the same result as
        // the setTabAllStatus(true) after it.
        groupTabAdapter.notifyDataSetChanged();
        setTabAllStatus(true);
    }

    private void switchTabAll() {
        // The marker shows when there is no adapter, no tabs, or no checked tab. The loop stops at
        // the first checked tab: [unchecked, checked] gives false, while [unchecked, unchecked]
        // ends true.
        boolean allStatus = groupTabAdapter == null;
        if (!allStatus) {
            List<DeviceGoupEntity> data = groupTabAdapter.getData();
            allStatus = data == null || data.size() < 1;
            if (!allStatus) {
                Iterator<DeviceGoupEntity> entityIterator = data.iterator();
                while (entityIterator.hasNext()) {
                    DeviceGoupEntity next = entityIterator.next();
                    if (next.isCheck) {
                        allStatus = false;
                        break;
                    }
                    allStatus = true;
                }
            }
        }
        setTabAllStatus(allStatus);
    }


    private void initTabListCheckStatus() {
        // Clears checks without redrawing or touching the "all" marker; the tab click handler
        // redraws after it checks the new tab.
        if (groupTabAdapter == null || groupTabAdapter.getData() == null || groupTabAdapter.getData()
                .size() < 1) {
            return;
        }
        Iterator<DeviceGoupEntity> entityIterator = groupTabAdapter.getData()
                .iterator();
        while (entityIterator.hasNext()) {
            DeviceGoupEntity next = entityIterator.next();
            next.isCheck = false;
        }
    }

    private void setTabAllStatus(boolean isSelect) {
        // INVISIBLE rather than GONE keeps the underline's space, so the tab text does not shift
        // when the marker toggles.
        tabAllView.setVisibility(isSelect ? View.VISIBLE : View.INVISIBLE);
        tagAllText.setTextColor(getColorRes(isSelect ? R.color.color333 : R.color.color999));
        tagAllText.getPaint()
                .setFakeBoldText(isSelect);
    }

    private void setAllStatus(boolean isSelect) {
        // Writes to every entity in beans, shown or not; an empty or null list leaves everything
        // untouched.
        if (beans == null || beans.size() < 1) {
            return;
        }
        Iterator<DeviceCardEntity> next = beans.iterator();
        while (next.hasNext()) {
            DeviceCardEntity bean = next.next();
            bean.isSelect = isSelect;
        }
        setAllIconStatus();
        adapter.notifyDataSetChanged();
    }

    private void setAllIconStatus() {
        // Counts come from beans, not the filtered rows. A status equal to "online" counts as
        // online and anything else, null included, as offline: statuses online, offline and null
        // give 1 and 2, with a total of 3.
        allIcon.setBackgroundResource(ifAllStatus() ? R.mipmap.ic_check_press : R.mipmap.checkbox3x);
        if (beans == null) {
            beans = new ArrayList<>();
        }
        int size = beans.size();
        filterAllText.setText(getString(R.string.fragment_device_filter1) + " " + size);
        number.setText(getString(R.string.fragment_device_hint1) + " " + size + " " + getString(R.string.fragment_device_hint2));

        int onLineCount = 0;
        int offLineCount = 0;
        for (DeviceCardEntity bean : beans) {
            if (bean.status != null && bean.status.equals("online")) {
                onLineCount++;
            } else {
                offLineCount++;
            }
        }
        filterOnlineText.setText(getString(R.string.fragment_device_filter2) + " " + onLineCount);
        filterUOnlineText.setText(getString(R.string.fragment_device_filter3) + " " + offLineCount);
    }


    private List<DeviceCardEntity> getCheckBeans() {
        // Returns a new list of the selected entities of beans in list order, empty when nothing
        // is selected; the loop runs over a copy of beans.
        List<DeviceCardEntity> datas = new ArrayList<>();
        if (beans != null && beans.size() >= 1) {
            List<DeviceCardEntity> dataCopy = new ArrayList<>(beans);
            for (DeviceCardEntity bean : dataCopy) {
                if (bean.isSelect) {
                    datas.add(bean);
                }
            }
        }
        return datas;
    }

    private boolean ifAllStatus() {
        // True only when the shown list is non-empty and every row in it is selected; an empty
        // list gives false, so the icon stays unchecked.
        List<DeviceCardEntity> datas = adapter.getData();
        boolean isAll = true;
        if (datas.size() > 0) {
            for (DeviceCardEntity bean : datas) {
                if (!bean.isSelect) {
                    isAll = false;
                    break;
                }
            }
        } else {
            isAll = false;
        }
        return isAll;
    }

    private void initFilterStatus() {

        filterAllText.setTextColor(getColorRes(R.color.color666));
        filterAllText.setBackgroundResource(R.drawable.gray_f2f4f6_roud180_back);

        filterOnlineText.setTextColor(getColorRes(R.color.color666));
        filterOnlineText.setBackgroundResource(R.drawable.gray_f2f4f6_roud180_back);

        filterUOnlineText.setTextColor(getColorRes(R.color.color666));
        filterUOnlineText.setBackgroundResource(R.drawable.gray_f2f4f6_roud180_back);

        fragment_device_filter_no.setTextColor(getColorRes(R.color.color666));
        fragment_device_filter_no.setBackgroundResource(R.drawable.gray_f2f4f6_roud180_back);
        fragment_device_filter_no.setText("设备名称" + beans.size());
    }

    private void switchtFilterStatus() {
        // Load more is turned off before and within every case, so only pull-to-refresh (under
        // filter 0) or explicit actions reload.
        adapter.getLoadMoreModule().setEnableLoadMore(false);
        initFilterStatus();
        switch (filterType) {
            case 0:
                //显示全部状态的设备
                filterAllText.setTextColor(getColorRes(R.color.color_59b2f4));
                filterAllText.setBackgroundResource(R.drawable.green_device_filter_back);
                // Filter 0 hands the adapter beans itself, so row edits write straight into the
                // source list.
                adapter.setNewInstance(beans);
                adapter.notifyDataSetChanged();
                adapter.getLoadMoreModule().setEnableLoadMore(false);
                refresh.setEnabled(true);
                break;
            case 1:
                filterOnlineText.setTextColor(getColorRes(R.color.color_59b2f4));
                filterOnlineText.setBackgroundResource(R.drawable.green_device_filter_back);
                //显示所有在线设备
                filterShowBeans(true);
                adapter.getLoadMoreModule().setEnableLoadMore(false);
                // Pull-to-refresh works only under filter 0; the filtered and sorted views turn it
                // off.
                refresh.setEnabled(false);
                break;
            case 2:
                filterUOnlineText.setTextColor(getColorRes(R.color.color_59b2f4));
                filterUOnlineText.setBackgroundResource(R.drawable.green_device_filter_back);
                //显示所有离线设备
                filterShowBeans(false);
                adapter.getLoadMoreModule().setEnableLoadMore(false);
                refresh.setEnabled(false);
                break;
            case 3:
                fragment_device_filter_no.setTextColor(getColorRes(R.color.color_59b2f4));
                fragment_device_filter_no.setBackgroundResource(R.drawable.green_device_filter_back);
                // The name view shows whatever StringUtil.sortDeviceList returns for beans.
                adapter.setNewInstance(StringUtil.sortDeviceList(beans));
                adapter.notifyDataSetChanged();
                adapter.getLoadMoreModule().setEnableLoadMore(false);
                refresh.setEnabled(false);
                break;
            default:
        }
    }

    /**
     * 获取分组数据
     */
    private void getDeviceGroupRequest() {
        // Loads the group tabs and then the device list; startGetData runs whatever the response
        // held, so devices load even when the groups do not.
        mUIController.showLoadDialog();
        requestHttpData("1", getProvider(DeviceServiceProvider.class).getUserCardGroup(), new BaseResultObserver<CommonEntity<List<DeviceGoupEntity>>>() {
            @Override
            protected void onRequestComplete(CommonEntity<List<DeviceGoupEntity>> response) {
                // Checked state is only carried over when tabs were already shown; on the first
                // load the server's entities are shown as they come.
                if (response != null && response.isReqSuccess() && groupTabAdapter != null) {
                    if (groupTabAdapter.getData()
                            .size() > 0) {
                        if (response.data != null) {
                            // Looks for the first checked old tab that still exists in the new
                            // data, matched by equals; if none does, the view falls back to the
                            // "all" tab.
                            int checkIndex = -1;
                            int oldSize = groupTabAdapter.getData()
                                    .size();
                            for (int i = 0; i < oldSize; i++) {
                                DeviceGoupEntity entity = groupTabAdapter.getData()
                                        .get(i);
                                if (!entity.isCheck) {
                                    continue;
                                }
                                if (response.data.contains(entity)) {
                                    checkIndex = i;
                                    break;
                                }
                            }
                            if (checkIndex < 0) {
                                //初始化列表选择状态
                                initTabSelectStatus();
                                childId = null;
                            } else {
                                //复制选择状态
                                for (DeviceGoupEntity entity : groupTabAdapter.getData()) {
                                    int indexOf = response.data.indexOf(entity);
                                    if (indexOf < 0) {
                                        continue;
                                    }
                                    response.data.set(indexOf, entity);
                                }
                            }
                        } else {
                            //初始化列表选择状态
                            initTabSelectStatus();
                            childId = null;
                        }
                    }
                    // The tab list is swapped even when it is null or was empty before; the
                    // adapter observer then recomputes the "all" marker.
                    groupTabAdapter.setNewInstance(response.data);
                }
                startGetData();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        }, true);
    }

    private String checkParamsToJson() {
        List<DeviceCardEntity> cbs = getCheckBeans();
        if (cbs.size() > 0) {
            return new Gson().toJson(cbs);
        }
        return "";
    }

    /**
     * Always returns a JSON array and never an empty string. No selection gives "[]", which is why
     * both delete paths also compare against "[]".
     */
    private String checkParamsToIds() {
        List<DeviceCardEntity> cbs = getCheckBeans();
        List<String> params = new ArrayList<>();
        if (cbs.size() > 0) {
            for (DeviceCardEntity p : cbs) {
                params.add(p.id);
            }
        }
        return new Gson().toJson(params);
    }

    private List<String> checkParamsToIds(int i) {
        // Returns the selected ids as a plain list in beans order, the form the delete request
        // objects take.
        StringBuffer params = new StringBuffer();
        List<DeviceCardEntity> cbs = getCheckBeans();
        List<String> ids = new ArrayList<>();
        if (cbs.size() > 0) {
            for (DeviceCardEntity p : cbs) {
                ids.add(p.id);
            }
        }
        new Gson().toJson(ids);
        return ids;
    }

    /**
     * Removes the selected cards from group depId and reloads on success; the loading dialog
     * closes when the request completes.
     */
    private void deleteGroupDevice(String depId) {

        //分组删除设备
        String params = checkParamsToIds();
        // The JSON array form is only used to test for an empty selection, which shows a toast and
        // stops.
        if (TextUtils.isEmpty(params) || params.equals("[]")) {
            showToast(getString(R.string.plase_choose_one_device));
            return;
        }

        DeleteGroupParams rqParams = new DeleteGroupParams();
        rqParams.card_ids = checkParamsToIds(1);

        rqParams.location_id = depId;

        mUIController.showLoadDialog();
        requestHttpData("3", getProvider(DeviceServiceProvider.class).deleteGroupCard(rqParams), new BaseResultObserver<CommonEntity<String>>() {
            @Override
            protected void onRequestComplete(CommonEntity<String> response) {
                mUIController.dismissLoadDialog();
                if (response != null && response.isReqSuccess()) {
                    startGetData();
                }
            }
        }, true);
    }

    private void deleteDevice() {
        // Deletes the selected cards after a confirm dialog; with nothing selected it shows a
        // toast and returns before any dialog.
        String params = checkParamsToIds();
        if (TextUtils.isEmpty(params) || params.equals("[]")) {
            showToast(getString(R.string.plase_choose_one_device));
            return;
        }
        CommonDialog dialog = new CommonDialog(Objects.requireNonNull(getActivity()));
        dialog.setDialogMessage(getString(R.string.str_delete_device_tip))
                .setDialogLeftBtn(getString(R.string.str_cancel))
                .setDialogRightBtn(getString(R.string.str_ok))
                .setDialogLeftBtn(CommonDialog::dismiss)
                .setDialogRightBtn(dialog2 -> {
                    dialog2.dismiss();
                    DeleteParams rqParams = new DeleteParams();
                    List<String> liststr = checkParamsToIds(1);
                    new Gson().toJson(liststr);
                    // The ids are read when OK is pressed, so the request holds the selection at
                    // that moment.
                    rqParams.card_ids = checkParamsToIds(1);
                    mUIController.showLoadDialog();
                    requestHttpData("3", getProvider(DeviceServiceProvider.class).deleteCard(rqParams), new BaseResultObserver<CommonEntity<String>>() {
                        @Override
                        protected void onRequestComplete(CommonEntity<String> response) {
                            mUIController.dismissLoadDialog();
                            if (response != null && response.isReqSuccess()) {
                                startGetData();
                            }
                        }
                    }, true);
                })
                .show();

    }

    /**
     * Loads the cards of group depId, keeps each previously shown row's selection, then reapplies
     * the current filter.
     */
    private void getChildDeviceRequest(String depId) {
        requestHttpData("11", getProvider(DeviceServiceProvider.class).getUserCardChild(depId), new BaseResultObserver<CommonEntity<List<DeviceCardEntity>>>() {
            @Override
            protected void onRequestComplete(CommonEntity<List<DeviceCardEntity>> response) {
                refresh.stopRefresh();
                adapter.getLoadMoreModule()
                        .loadMoreComplete();
                if (response != null && response.isReqSuccess()) {
                    // Selection is copied by equality from the rows shown before: if a shown row
                    // was selected and the same card comes back, its fresh copy is selected too.
                    if (response.data != null && adapter.getData()
                            .size() > 0) {
                        List<DeviceCardEntity> datas = new ArrayList<>(adapter.getData());
                        for (DeviceCardEntity bean : datas) {
                            if (response.data.contains(bean)) {
                                response.data.get(response.data.indexOf(bean)).isSelect = bean.isSelect;
                            }
                        }
                    }
                    // mAllBondDevices is not set here, so the NFC duplicate check keeps the last
                    // all-cards result.
                    beans = response.data;
                    adapter.setNewInstance(response.data);
                    adapter.getLoadMoreModule()
                            .loadMoreEnd(false);
                    switchtFilterStatus();
                    adapter.notifyDataSetChanged();
                }
                mUIController.dismissLoadDialog();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                mUIController.dismissLoadDialog();
            }
        }, true);
    }

    private void getUserAllCardRequest() {
        // Loads all bound cards; selected cards stay selected on their fresh copies, and the
        // result also becomes mAllBondDevices for the NFC duplicate check.
        requestHttpData("1", getProvider(DeviceServiceProvider.class).getUserCards(), new BaseResultObserver<CommonEntity<List<DeviceCardEntity>>>() {
            @Override
            protected void onRequestComplete(CommonEntity<List<DeviceCardEntity>> response) {
                refresh.stopRefresh();
                adapter.getLoadMoreModule()
                        .loadMoreComplete();
                if (response != null && response.isReqSuccess()) {
                    // Selection is copied on an io thread, then the main thread swaps in the data;
                    // nothing is copied when nothing is selected or no rows are shown.
                    Observable.create(emitter -> {
                                if (getCheckBeans().size() > 0 && adapter.getData()
                                        .size() > 0) {
                                    if (response.data != null) {
                                        List<DeviceCardEntity> datas = new ArrayList<>(getCheckBeans());
                                        for (DeviceCardEntity entity : datas) {
                                            int indexOf = response.data.indexOf(entity);
                                            // indexOf uses the entities' equals, so a selected
                                            // card is found in the new list and marked selected,
                                            // while the rest keep the server's value.
                                            if (indexOf <= -1) {
                                                continue;
                                            }
                                            response.data.get(indexOf).isSelect = true;
                                        }
                                    }
                                }
                                emitter.onNext(0);
                            }).subscribeOn(Schedulers.io())
                            .unsubscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(integer -> {
                                beans = response.data;
                                adapter.setNewInstance(response.data);
                                adapter.getLoadMoreModule()
                                        .loadMoreEnd(false);

                                // Records the full bound list that the NFC handler checks new MACs
                                // against.
                                mAllBondDevices = response.data;
                                switchtFilterStatus();
                                adapter.notifyDataSetChanged();
                                mUIController.dismissLoadDialog();
                            });
                } else {
                    mUIController.dismissLoadDialog();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                mUIController.dismissLoadDialog();
            }
        }, true);
    }

    private void filterShowBeans(boolean isOnLine) {
        // Builds a new list: with true only status exactly "online"; with false everything else,
        // null status included, matching the chip counts.
        List<DeviceCardEntity> newBeans = new ArrayList<>();
        if (beans != null && beans.size() > 0) {
            for (DeviceCardEntity bean : beans) {
                if (isOnLine) {
                    if ("online".equals(bean.status)) {
                        newBeans.add(bean);
                    }
                } else {
                    if (!"online".equals(bean.status)) {
                        newBeans.add(bean);
                    }
                }
            }
        }
        adapter.setNewInstance(newBeans);
        adapter.notifyDataSetChanged();
    }

    private String getScreenType(String width) {
        // Finds the template whose screen type has a number after its first "_" equal to the
        // width: width "074" parses to 74, so a type "BLE_74" matches. No templates or no match
        // gives "BLE_74".
        if (mTemples == null || mTemples.size() == 0) {
            return "BLE_74";
        }
        for (TemplateTypeBean t : mTemples) {
            if (!TextUtils.isEmpty(t.getScreenType())) {
                int typeWidth = Integer.parseInt(t.getScreenType()
                        .split("_")[1]);
                int deviceWidth = Integer.parseInt(width);
                if (typeWidth == deviceWidth) {
                    return t.getScreenType();
                }
            }
        }
        return "BLE_74";
    }

    /////////////////////////////////////////----------------刷新-------------------------/////这里以下是本地相关功能的实现/////-----------------------------------//////////////////////////////////

    /**
     * 要刷新的设备
     */
    public static List<DeviceCardEntity> mToRefreshDevices = new ArrayList<>();

    /**
     * Static position in mToRefreshDevices of the device being refreshed; the progress dialog
     * shows it plus one.
     */
    public static int mRefreshingIndex = 0;

    /**
     * Null whenever no refresh run is open; the dismiss listener sets it back to null.
     */
    FontDownloadDialog mProgressDialog;
    /**
     * 逐个刷新设备的工具
     */
    private RepeatRefreshUtil1 mRefreshUtils;

    private void startRefresh() {
        // Needs a selection both before and after the Bluetooth check; the second read happens
        // inside the callback.
        if (getCheckBeans().size() == 0) {
            ToastUtils.makeText("请选择设备");
            return;
        }
        SendData4.checkBluetooth(getActivity(), (result) -> {
            // clear empties the previous run's list object before the field points at a new list
            // of the current selection.
            mToRefreshDevices.clear();
            mToRefreshDevices = getCheckBeans();
            if (mToRefreshDevices.size() == 0) {
                return;
            }
            // Index 0 with a non-empty list means initSendData shows the dialog and builds
            // mRefreshUtils, and excute starts the first device.
            mRefreshingIndex = 0;
            initSendData();
            mRefreshUtils.excute();
        });
    }

    private void initSendData() {
        // Prepares the progress dialog and the refresher for a run; a run ends only through the
        // dialog's dismiss, which stops the refresher and uploads results.
        LogUtils.d("DeviceFragment", "刷新设置数据");
        if (mProgressDialog == null) {
            mProgressDialog = new FontDownloadDialog(getActivity());
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setOnDismissListener(dialog -> mProgressDialog = null);
        }
        // With the index past the list the dialog is dismissed at once and nothing else is
        // prepared.
        if (mRefreshingIndex >= mToRefreshDevices.size()) {
            LogUtils.d("DeviceFragment", "刷新设置数据1");
            mProgressDialog.dismiss();
            return;
        }

        mProgressDialog.setCurrentIndex(mRefreshingIndex + 1);
        mProgressDialog.setTotalCount(mToRefreshDevices.size());
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
        // Replaces the listener set at creation. Dismissing stops and drops the refresher, clears
        // the dialog field and sends every selected entity of beans, with its refreshed status,
        // battery and version, to updataCard.
        mProgressDialog.setOnDismissListener(dialog -> {
            LogUtils.d("DeviceFragment", "刷新设置数据2");
            mRefreshUtils.stopAll();
            mRefreshUtils = null;
            mProgressDialog = null;
            List<DeviceCardEntity> datas = beans;
            List<DeviceCardEntity> upDateList = new ArrayList<>();
            for (DeviceCardEntity data : datas) {
                if (data.isSelect) {
                    upDateList.add(data);
                }
            }
            if (upDateList.size() > 0) {
                LogUtils.d("DeviceFragment", "刷新设置数据3");
                requestHttpData(customApiCallback -> {
                    UpDateParams upDateParams = new UpDateParams();
                    upDateParams.cards = upDateList;
                    ApiController.getService()
                            .updataCard(TokenCache.getToken(), upDateParams)
                            .compose(RxSchedulers.io_main())
                            .flatMap(ApiController.judgeData(String.class))
                            .subscribe(new CommonObserver<>(new ObserverOnNextListener<String>() {
                                @Override
                                public void onNext(String o) {
                                    LogUtils.d("DeviceFragment", "刷新设置数据4");
                                }

                                @Override
                                public void onError(Throwable e) {
                                    LogUtils.d("DeviceFragment", "刷新设置数据5");
                                }
                            }));
                });
            }
        });
        // Built only when null; since the dismiss listener nulls it, each run gets a new
        // refresher.
        if (mRefreshUtils == null) {
            LogUtils.d("DeviceFragment", "刷新设置数据6");
            mRefreshUtils = new RepeatRefreshUtil1();
            mRefreshUtils.setRefreshCallback(new IRepeatRefresh() {
                @Override
                public void startRefresh() {
                    // Each device start updates the dialog text and shows the current position,
                    // e.g. second of three as 2 of 3.
                    mProgressDialog.setDescription(getString(R.string.str_device_refresh_progress));
                    mProgressDialog.setTotalCount(mToRefreshDevices.size());
                    mProgressDialog.setCurrentIndex(mRefreshingIndex + 1);
                    LogUtils.d("DeviceFragment", "刷新设置数据7");
                }

                @Override
                public Bitmap getBitmap() {
                    return null;
                }

                @Override
                public void onOneDeviceComplete(BluetoothDevice device, byte[] data) {
                    LogUtils.d("DeviceFragment", "第  " + mRefreshingIndex + "  个设备刷新完成");
                    // After the dialog is closed the refresher is null, so late device callbacks
                    // change nothing.
                    if (mRefreshUtils == null) {
                        return;
                    }
                    if (mRefreshingIndex < mToRefreshDevices.size()) {
                        DeviceCardEntity bean = mToRefreshDevices.get(mRefreshingIndex);
                        // The reply is turned into hex pairs: single-character parts get a leading
                        // zero, so "1,a,2f" becomes "010a2f", which the BlueDeviceInfoUtils
                        // readers then take apart.
                        String s = RepeatRefreshUtil1.byteArray2Str(data);
                        String[] split = s.split(",");
                        String result = "";
                        for (String part : split) {
                            if (part.length() == 1) {
                                result += "0" + part;
                            } else {
                                result += part;
                            }
                        }
                        if (TextUtils.isEmpty(device.getName())) {
                            LogUtils.e("设备名字为空", device.getName());
                        } else {
                            // Names split on "_"; "CR_074" gives width "074", while names starting
                            // with "BOE_" take the width from the third part. fwtype joins the
                            // first two parts, e.g. "CR_074".
                            String[] nameParts = device.getName()
                                    .split("_");
                            String width;
                            if (device.getName()
                                    .startsWith("BOE_")) {
                                width = nameParts[2];
                            } else {
                                width = nameParts[1];
                            }
                            bean.screenType = getScreenType(width);
                            LogUtils.e("老方式获取的设备广播名称:", device.getName());
                            LogUtils.e("老方式获取的设备尺寸:", nameParts[1]);
                            LogUtils.e("老方式获取的设备类型:", nameParts[0]);
                            LogUtils.e("老方式获取的尺寸:", getScreenType(width));
                            String fwtype = nameParts[0] + "_" + nameParts[1];
                            String voltageStr;
                            // Size parts "086" and "185", and the four listed 074 types, convert
                            // voltage with getVoltageStrNew; every other device uses
                            // getVoltageStr.
                            if (nameParts[1].equals("086") || nameParts[1].equals("185")) {
                                LogUtils.e("电池曲线", "新方式");
                                float batv = BlueDeviceInfoUtils.getBatv(result);
                                voltageStr = BlueDeviceInfoUtils.getVoltageStrNew(batv);
                            } else {
                                if (fwtype.equals("CR_074") || fwtype.equals("CE_074") || fwtype.equals("CF_074") || fwtype.equals("CM_074")) {
                                    LogUtils.e("电池曲线", "新方式");
                                    float batv = BlueDeviceInfoUtils.getBatv(result);
                                    voltageStr = BlueDeviceInfoUtils.getVoltageStrNew(batv);
                                } else {
                                    LogUtils.e("电池曲线", "老方式");
                                    voltageStr = BlueDeviceInfoUtils.getVoltageStr(BlueDeviceInfoUtils.getBatv(result));
                                }
                            }
                            // The battery field keeps all of voltageStr but its last character;
                            // the version is the number from getVersion as text.
                            bean.battery = voltageStr.substring(0, voltageStr.length() - 1);
                            bean.version = BlueDeviceInfoUtils.getVersion(result) + "";
                            LogUtils.e("老方式获取的电量值:", voltageStr.substring(0, voltageStr.length() - 1));
                            LogUtils.e("老方式获取的版本号:", BlueDeviceInfoUtils.getVersion(result) + "");
                        }

                        // A device that answered is marked online. Its row is found in beans by
                        // total MAC and replaced there, then the next
                        // device is started. If no row matches, the whole session ends through the
                        // dialog dismiss.
                        bean.status = "online";
                        List<DeviceCardEntity> datas = beans;
                        int size = datas.size();
                        for (int i = 0; i < size; i++) {
                            if (datas.get(i)
                                    .getTotalMac()
                                    .equals(bean.getTotalMac())) {
                                beans.set(i, bean);
                                adapter.notifyDataSetChanged();
                                mRefreshingIndex++;
                                if (mRefreshingIndex < mToRefreshDevices.size()) {
                                    mRefreshUtils.excute();
                                } else {
                                    mProgressDialog.dismiss();
                                }
                                return;
                            }
                        }
                        mProgressDialog.dismiss();
                    } else {
                        // An index already past the list also ends the run through the dismiss.
                        mProgressDialog.dismiss();
                    }
                }

                @Override
                public void oneOneDeviceFailed() {
                    LogUtils.e("DeviceFragment", "第  " + mRefreshingIndex + "  个设备刷新失败");
                    if (mRefreshUtils == null) {
                        return;
                    }
                    if (mRefreshingIndex < mToRefreshDevices.size()) {
                        DeviceCardEntity bean = mToRefreshDevices.get(mRefreshingIndex);
                        bean.status = "offline";
                        List<DeviceCardEntity> datas = beans;
                        int size = datas.size();
                        for (int i = 0; i < size; i++) {
                            if (datas.get(i)
                                    .getTotalMac()
                                    .equals(bean.getTotalMac())) {
                                beans.set(i, bean);
                                adapter.notifyDataSetChanged();
                                mRefreshingIndex++;
                                if (mRefreshingIndex < mToRefreshDevices.size()) {
                                    mRefreshUtils.excute();
                                } else {
                                    mProgressDialog.dismiss();
                                }
                                return;
                            }
                        }
                        mProgressDialog.dismiss();
                    } else {
                        mProgressDialog.dismiss();
                    }
                }

                @Override
                public void onComplete() {
                    // Completion and stop both close the dialog, so the dismiss listener stops the
                    // refresher and uploads the results.
                    mProgressDialog.dismiss();
                }

                @Override
                public void stopRefresh() {
                    mProgressDialog.dismiss();
                }
            });
        }
    }

    /**
     * Progress dialog for firmware update, driven by onReceive(UpdateResponse).
     */
    private DeviceRefreshDialog mProgressDialogUpdate;

    /**
     * 升级
     */
    private void updateDevice() {
        // Needs a selection; after the popup and the Bluetooth check it binds UpdateDeviceService
        // and only starts once onServiceConnected fires.
        if (getCheckBeans().size() == 0) {
            ToastUtils.makeText(getString(R.string.plase_choose_one_device));
            return;
        }
        UpdateDevicePopup popup = new UpdateDevicePopup(Objects.requireNonNull(getActivity()));
        popup.setListener(position -> {
            SendData4.checkBluetooth(getActivity(), unused -> {
                Intent intent = new Intent(getActivity(), UpdateDeviceService.class);
                // The connection's callback ignores the binder it receives and just runs
                // startUpdateDevice.
                ServiceConnection serviceConnection = new RefreshServiceConnection(o -> startUpdateDevice());
                getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            });
        });
        popup.show();
    }

    private void startUpdateDevice() {
        // After confirmation and storage permission, asks the server for firmware files matching
        // the selected devices' types; a non-empty answer starts the download chain in mHandler.
        if (getCheckBeans().size() == 0) {
            ToastUtils.makeText(getString(R.string.plase_choose_one_device));
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
        builder.setMessage(getString(R.string.device_updating_warning));
        builder.setPositiveButton(getString(R.string.but_ok), (dialog, which) -> {
            dialog.dismiss();
            RxPermissions rxPermissions = new RxPermissions(getActivity());
            rxPermissions.setLogging(false);
            rxPermissions.request("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
                    .subscribe(granted -> {
                        if (granted) {
                            SendData4.checkBluetooth(getActivity(), result -> {
                                showLoadDialog();
                                requestHttpData(customApiCallback -> {
                                    // Joins one type per selected card with a firmware type:
                                    // fwType "CR" and screenType "BLE_74" give "CR_074", and two
                                    // such cards give "CR_074#CE_074" once the trailing "#" is
                                    // cut.
                                    String newType = "";
                                    List<DeviceCardEntity> cbs = getCheckBeans();
                                    for (DeviceCardEntity p : cbs) {
                                        if (TextUtils.isEmpty(p.fwType)) {
                                            continue;
                                        }
                                        LogUtils.d("升级", "循环版本号" + p.fwType);
                                        String size = p.screenType.split("_")[1];
                                        String nType = p.fwType + "_0" + size;
                                        newType = newType + nType + "#";
                                        LogUtils.d("升级", "循环版本号拼接" + newType);
                                    }
                                    if (!TextUtils.isEmpty(newType)) {
                                        newType = newType.substring(0, newType.length() - 1);
                                    }
                                    // No card with a firmware type means nothing to ask for, so
                                    // the loading dialog closes with an up-to-date toast.
                                    if (TextUtils.isEmpty(newType)) {
                                        dismissLoadDialog();
                                        ToastUtils.makeText("您的设备已经是最新版本");
                                        return;
                                    }
                                    LogUtils.d("升级", "类型是:" + newType);
                                    ApiController.getService()
                                            .getHardwareUpdateInfoMAXHUB("maxhub", newType)
                                            .compose(RxSchedulers.io_main())
                                            .flatMap(ApiController.judgeListData())
                                            .subscribe(new CommonObserver<List<HardwareVersionInfo>>(new ObserverOnNextListener<List<HardwareVersionInfo>>() {
                                                @Override
                                                public void onNext(List<HardwareVersionInfo> hardwareInfo) {
                                                    LogUtils.d("升级", "进入文件下载");
                                                    // A null or empty list clears mHardwareInfo and
                                                    // reports up to date, so mHandler never starts with
                                                    // an empty list.
                                                    if (hardwareInfo == null) {
                                                        UpdateDeviceService.mHardwareInfo = null;
                                                        dismissLoadDialog();
                                                        ToastUtils.makeText("您的设备已经是最新版本");
                                                        return;
                                                    }
                                                    if (hardwareInfo.isEmpty()) {
                                                        UpdateDeviceService.mHardwareInfo = null;
                                                        dismissLoadDialog();
                                                        ToastUtils.makeText("您的设备已经是最新版本");
                                                        return;
                                                    }
                                                    if (hardwareInfo.size() == 0) {
                                                        UpdateDeviceService.mHardwareInfo = null;
                                                        dismissLoadDialog();
                                                        ToastUtils.makeText("您的设备已经是最新版本");
                                                        return;
                                                    }
                                                    // The file list goes into the static
                                                    // UpdateDeviceService.mHardwareInfo; a message with
                                                    // what 0 and arg1 0 (Message.obtain starts with arg1
                                                    // 0) downloads the first file.
                                                    UpdateDeviceService.mHardwareInfo = hardwareInfo;
                                                    Message message = Message.obtain();
                                                    message.what = 0;
                                                    mHandler.sendMessage(message);
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    UpdateDeviceService.mHardwareInfo = null;
                                                    dismissLoadDialog();
                                                    ToastUtils.makeText("获取升级文件失败");
                                                }
                                            }));
                                });
                            });
                        } else {
                            ToastUtils.makeText(getString(R.string.hint_permission));
                        }
                    });
        });
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Runs the firmware download chain: what 0 with arg1 as the next file index into
     * UpdateDeviceService.mHardwareInfo; it also carries the delayed reloads posted elsewhere.
     */
    final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == 0) {
                int index = msg.arg1;
                // With two files the messages carry 0, 1, then 2; at 2 every file is on disk and
                // the UpdateRequest goes out with the whole list, the selection and the templates.
                if (index >= UpdateDeviceService.mHardwareInfo.size()) {
                    LogUtils.d("升级", "进入获取版本号以后");
                    dismissLoadDialog();
                    UpdateDeviceService.UpdateRequest request = new UpdateDeviceService.UpdateRequest();
                    request.active = true;
                    request.meetingTotalDevices = beans;
                    request.toRefreshList = getCheckBeans();
                    request.temples = mTemples;
                    // Kept so the update dialog's manual close can repost this same request with
                    // active false.
                    mInitRefreshRequest = request;
                    EventBus.getDefault()
                            .post(request);
                    return false;
                }
                String fileName = UpdateDeviceService.mHardwareInfo.get(index).filename;
                // The file is fetched from the base URL plus "file/fw/" plus its name, and saved
                // in the cache folder with "/" turned into "_", so "a/b.bin" is stored as
                // "a_b.bin".
                String url = UrlConstants.getBaseUrl() + "file/fw/" + fileName;
                File file = FileUtils.getFileCachePath(getActivity());
                DownloadUtils.getInstance()
                        .download(url, file.getAbsolutePath(), fileName.replaceAll("/", "_"), new DownloadUtils.OnDownloadListener() {
                            @Override
                            public void onDownloadSuccess(File file) {
                                LogUtils.d("升级", "升级成功");
                                // Each success queues the next index, so files download one after
                                // another, never in parallel.
                                Message message = Message.obtain();
                                message.what = 0;
                                message.arg1 = index + 1;
                                mHandler.sendMessage(message);
                            }

                            @Override
                            public void onDownloadFailed() {
                                // A failed download clears the file list and stops the chain; no
                                // further message is sent.
                                Objects.requireNonNull(getActivity())
                                        .runOnUiThread(() -> {
                                            UpdateDeviceService.mHardwareInfo = null;
                                            dismissLoadDialog();
                                            ToastUtils.makeText("升级失败");
                                        });
                            }

                            @Override
                            public void onDownloadProgress(int progress) {

                            }
                        });
            }
            return false;
        }
    });

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceive(UpdateDeviceService.UpdateResponse response) {
        Log.d("升级", "设备service升级bus");

        Objects.requireNonNull(getActivity())
                .runOnUiThread(() -> {
                    if (response.isComplete) {
                        Log.d("升级", "设备service升级bus成功");
                        // The success toast appears only when the progress dialog was showing, and
                        // that dialog is then dismissed.
                        if (mProgressDialogUpdate != null && mProgressDialogUpdate.isShowing()) {
                            ToastUtils.makeText("设备升级成功");
                            mProgressDialogUpdate.dismiss();
                        }
                        // switchtFilterStatus then rebuilds the shown rows from the new beans
                        // under the current filter.
                        beans = response.responseData;
                        switchtFilterStatus();
                    } else {
                        Log.d("升级", "设备service升级bus失败");
                        // Rebuilt with the same manual close action as in initData if it had been
                        // set to null.
                        if (mProgressDialogUpdate == null) {
                            mProgressDialogUpdate = new DeviceRefreshDialog(getActivity());
                            mProgressDialogUpdate.setDescription(getString(R.string.device_updating));
                            mProgressDialogUpdate.setManualCloseListener(v -> {
                                UpdateDeviceService.UpdateRequest request = mInitRefreshRequest;
                                request.active = false;
                                EventBus.getDefault()
                                        .post(request);
                            });
                        }
                        if (!mProgressDialogUpdate.isShowing()) {
                            mProgressDialogUpdate.show();
                        }
                        mProgressDialogUpdate.setTotalCount(response.totalCount);
                        mProgressDialogUpdate.setCurrentIndex(response.currentIndex);
                    }
                });
    }

    private void bindDeviceByBoe(BleDevice device) {
        DeviceCardEntity bleCard = bleConvertCard(device);
        requestHttpData("6", getProvider(DeviceServiceBoeProvider.class).queryMac(bleCard.getSimpleMac()), new BaseResultObserver<CommonEntity<String>>() {
            @Override
            protected void onRequestComplete(CommonEntity<String> response) {
                if (response != null && response.isReqSuccess()) {
                    ToastUtils.makeText(getString(R.string.device_search_item_but3));
                    return;
                }
                bindDeviceToUser(device);
            }

            @Override
            protected void onRequestError(Throwable e) {
                super.onRequestError(e);
                ToastUtils.makeText(getString(R.string.device_search_item_but3));
            }
        }, true);
    }

    final void bindDeviceToUser(BleDevice device) {
        // Binds the BLE device to the user under the app's name and the short MAC; success
        // switches to filter 0 and the "all" tab and reloads, while failure or an empty reply
        // shows a toast.
        DeviceCardEntity bleCard = bleConvertCard(device);
        bleCard.name = getResources().getString(R.string.app_name);
        bleCard.mac = bleCard.getSimpleMac();
        List<DeviceCardEntity.Params> addParams = new ArrayList<>();
        addParams.add(bleCard.getRequestParams());
        BindDeviceParams bindDeviceParams = new BindDeviceParams();
        bindDeviceParams.cards = addParams;
        String bindParams = new Gson().toJson(bindDeviceParams);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), bindParams);
        mUIController.showLoadDialog();
        requestHttpData("6", getProvider(DeviceServiceProvider.class).addUserCards(body), new BaseResultObserver<CommonEntity<List<DeviceCardEntity>>>() {
            @Override
            protected void onRequestComplete(CommonEntity<List<DeviceCardEntity>> response) {
                // Success needs a successful response with at least one card in it; anything else
                // counts as a failed bind.
                if (response != null && response.isReqSuccess() && response.data != null && response.data.size() > 0) {
                    ToastUtils.makeText(getString(R.string.device_bind_success));
                    // The all, online and offline chips are restyled here directly, and filterType
                    // 0 makes the reload show the full list.
                    filterType = 0;
                    filterAllText.setTextColor(getColorRes(R.color.color_59b2f4));
                    filterAllText.setBackgroundResource(R.drawable.green_device_filter_back);

                    filterOnlineText.setTextColor(getColorRes(R.color.color666));
                    filterOnlineText.setBackgroundResource(R.drawable.gray_f2f4f6_roud180_back);

                    filterUOnlineText.setTextColor(getColorRes(R.color.color666));
                    filterUOnlineText.setBackgroundResource(R.drawable.gray_f2f4f6_roud180_back);
                    childId = null;
                    startGetData();
                } else {
                    ToastUtils.makeText(getString(R.string.device_search_item_but3));
                }
                mUIController.dismissLoadDialog();
            }

            @Override
            protected void onRequestError(Throwable e) {
                super.onRequestError(e);
                ToastUtils.makeText(getString(R.string.device_search_item_but3));
                mUIController.dismissLoadDialog();
            }
        }, true);
    }

    private DeviceCardEntity isBind(DeviceCardEntity deviceCardEntity) {
        // Returns the first bound entity in beans whose MAC matches by equalsMac, or null when
        // beans is null or empty or nothing matches.
        if (beans == null || beans.size() == 0) {
            return null;
        }
        DeviceCardEntity bond = null;
        for (DeviceCardEntity bean : beans) {
            if (bean.equalsMac(deviceCardEntity.getMac())) {
                bond = bean;
                break;
            }
        }
        return bond;
    }

    /**
     * Returns null for a null device. For names accepted by isBoeDevice that have a part after the
     * size, that part is cut off, so "CR_074_4401" becomes "CR_074" and "CR_074" stays.
     */
    private DeviceCardEntity bleConvertCard(BleDevice device) {
        if (device == null) {
            return null;
        }
        DeviceCardEntity deviceCardEntity = new DeviceCardEntity();
        // Builds a card from a BLE scan result, taking MAC, name, battery and version from it and
        // marking it online; isBind says whether beans already has that MAC.
        System.out.println("获取的nfc名字是:" + device.getName());
        deviceCardEntity.mac = device.getMac();
        deviceCardEntity.name = device.getName();
        if (!TextUtils.isEmpty(deviceCardEntity.name)) {
            if (SendData4.isBoeDevice(deviceCardEntity.name) && deviceCardEntity.name.matches(".*_\\d+_[^_]+")) {
                deviceCardEntity.name = deviceCardEntity.name.substring(0, deviceCardEntity.name.lastIndexOf("_"));
            }
        }

        deviceCardEntity.status = "online";

        // Byte 6 of the scan record becomes the battery text. A negative byte keeps only its low
        // seven bits: -100 is 0x9C, shifted left and masked gives 0x38, shifted back 0x1C, so
        // "28"; other bytes are used as they are.
        if (device.getScanRecord()[6] < 0) {

            deviceCardEntity.battery = ((device.getScanRecord()[6] << 1 & 0xff) >> 1 & 0xff) + "";
        } else {
            deviceCardEntity.battery = device.getScanRecord()[6] + "";
        }
        // Screen and firmware types come from the name, after any part following the size has been
        // cut off.
        deviceCardEntity.screenType = deviceCardEntity.createScreenTypeFromName();
        deviceCardEntity.fwType = deviceCardEntity.getFwTypeFromName();
        //查看已经绑定的列表里是否有相同的设备
        deviceCardEntity.isBind = isBind(deviceCardEntity) != null;
        // & 0xFF reads byte 5 as unsigned, so a byte of -1 gives "255".
        deviceCardEntity.version = (device.getScanRecord()[5] & 0xFF) + "";
        return deviceCardEntity;
    }

    /**
     * Forwards the binder to the callback once the service is connected; a null callback is
     * ignored.
     */
    private static class RefreshServiceConnection implements ServiceConnection {

        private SimpleCallback callback;

        public RefreshServiceConnection(SimpleCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (callback != null) {
                callback.callback(service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    }

}
