/*
 * Runs a Bluetooth firmware update over a list of devices, one at a time, through a
 * RepeatUpdateUtil1 instance, and is driven by UpdateRequest events on EventBus. An active request
 * marks the devices offline, fills the static lists, collects their MACs and starts the utility.
 * Its callbacks then advance mRefreshingIndex device by device, and call stop() once the index
 * passes the end or the utility is gone. stop() reposts the same request as inactive. Handling
 * that request tears the utility down, shows a result notification, uploads the matching cards and
 * posts an UpdateResponse with isComplete set.
 */
package com.pelvarex.card.app.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.clj.fastble.data.BleDevice;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.blutooth.repeat.IRepeatRefresh;
import com.pelvarex.card.app.blutooth.repeat.RepeatUpdateUtil1;
import com.pelvarex.card.app.blutooth.utils.LogUtils;
import com.pelvarex.card.app.blutooth.utils.NotificationUtils;
import com.pelvarex.card.app.listener.ObserverOnNextListener;
import com.pelvarex.card.app.network.ApiController;
import com.pelvarex.card.app.network.RxSchedulers;
import com.pelvarex.card.app.network.bean.HardwareVersionInfo;
import com.pelvarex.card.app.network.bean.TemplateTypeBean;
import com.pelvarex.card.app.network.observer.CommonObserver;
import com.pelvarex.card.app.ui.device.entity.UpDateParams;
import com.pelvarex.card.app.ui.meeting.entity.DeviceCardEntity;
import com.tubang.tbcommon.data.TokenCache;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UpdateDeviceService extends Service {
    public final static String TAG = "升级";
    private static final String ACTION_CLOSE_NOTIFICATION = "closeNotification";
    public static ArrayList<BleDevice> mLocalDeviceCache = new ArrayList<>();
    /**
     * Ordered devices of the current run, indexed by mRefreshingIndex; doRefreshDevice clears and
     * refills it for each active request.
     */
    public static List<DeviceCardEntity> mToRefreshDevices = new ArrayList<>();
    /**
     * Must be non-null while devices are updating, because the completion callback iterates it;
     * when null, stop handling returns before the notification and upload.
     */
    public static List<HardwareVersionInfo> mHardwareInfo;
    /**
     * Replaced wholesale by the request's meetingTotalDevices list, so changes to cards here are
     * seen by whoever holds that list.
     */
    public static List<DeviceCardEntity> sMeetingTotalDevices = new ArrayList<>();
    /**
     * Zero-based position in mToRefreshDevices; progress messages show it plus one.
     */
    public static int mRefreshingIndex = 0;
    private RepeatUpdateUtil1 mUpdateUtils;
    private int mReRefreshTimes;
    /**
     * The request that stop() reposts with active set to false.
     */
    private UpdateRequest mInitRefreshRequest;
    /**
     * Distinct MACs collected across active requests until the upload callback clears them; it
     * selects the cards to upload and the ones counted in the result notification.
     */
    private List<String> mTotalNeedUploadMacs = new ArrayList<>();
    private MyBinder mBinder = new MyBinder();

    public UpdateDeviceService() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The subscription lives from onCreate to onDestroy, so UpdateRequest events are only
        // handled while the service exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Shared, do-nothing click target for the progress notification, created once and stored
        // statically on RefreshDeviceService.
        if (RefreshDeviceService.mEmptyPending == null) {
            RefreshDeviceService.mEmptyPending = PendingIntent.getBroadcast(this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Registered when the first device starts; tapping the result notification broadcasts
     * ACTION_CLOSE_NOTIFICATION, which removes the foreground notification, unregisters this
     * receiver and stops the service.
     */
    private BroadcastReceiver mCloseNotificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!TextUtils.isEmpty(intent.getAction()) && intent.getAction().equals(ACTION_CLOSE_NOTIFICATION)) {
                UpdateDeviceService.this.stopForeground(true);
                UpdateDeviceService.this.unregisterReceiver(this);
                UpdateDeviceService.this.stopSelf();
                NotificationUtils.getInstance().cancelNotification(NotificationUtils.NOTIFICATION_ID);
            }
        }
    };


    /**
     * active true starts an update run; false stops it, and stop() sends this same object back
     * with the flag cleared.
     */
    public static class UpdateRequest {

        public boolean active;
        public List<DeviceCardEntity> toRefreshList;
        public List<DeviceCardEntity> meetingTotalDevices;
        public List<TemplateTypeBean> temples;
    }

    /**
     * Progress events carry currentIndex and totalCount; the final event carries isComplete and
     * the whole meeting device list.
     */
    public static class UpdateResponse {
        public int currentIndex;
        public int totalCount;
        public boolean isComplete;//表示升级完成了
        public List<DeviceCardEntity> responseData;
    }

    /**
     * 接受刷新指令
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onReceive(UpdateRequest request) {
        // ASYNC mode means this runs on a background thread; only the stop branch below is
        // synchronized.
        if (request.active) {
            log("升级收到开始升级信号");
            doRefreshDevice(request);
        } else {
            log("升级收到停止升级信号");
            // Serializes stop handling; because mUpdateUtils is nulled here, a second stop posted
            // by another callback finds it null and returns without repeating the upload.
            synchronized (this) {
                if (mUpdateUtils == null) return;
                mUpdateUtils.stopAll();
                mUpdateUtils = null;
                mReRefreshTimes = 0;
                if (mHardwareInfo == null) return;
                List<DeviceCardEntity> entities = new ArrayList<>();
                // Keeps only meeting cards whose MAC was part of an update run, for example 3
                // cards out of 10.
                for (DeviceCardEntity card : sMeetingTotalDevices) {
                    if (mTotalNeedUploadMacs.contains(card.getSimpleMac())) {
                        entities.add(card);
                    }
                }
                closeNotification();
                // With no matching cards nothing is uploaded and no completion response is posted.
                if (entities.size() > 0) {
                    log("升级开始上传设备信息");
                    UpDateParams upDateParams = new UpDateParams();
                    upDateParams.cards = entities;
                    ApiController.getService().updataCard(TokenCache.getToken(), upDateParams)//
                            .compose(RxSchedulers.io_main())//
                            .flatMap(ApiController.<String>judgeData(String.class))//
                            .subscribe(new CommonObserver<String>(new ObserverOnNextListener<String>() {
                                @Override
                                public void onNext(String s) {
                                    log("升级开始上传设备信息成功");
                                    // Success and error both clear the MAC set and post
                                    // isComplete, so listeners finish whatever the upload result.
                                    mTotalNeedUploadMacs.clear();

                                    UpdateResponse response = new UpdateResponse();
                                    response.isComplete = true;
                                    response.responseData = sMeetingTotalDevices;
                                    EventBus.getDefault().post(response);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    log("升级开始上传设备信息失败");
                                    mTotalNeedUploadMacs.clear();

                                    UpdateResponse response = new UpdateResponse();
                                    response.isComplete = true;
                                    response.responseData = sMeetingTotalDevices;
                                    EventBus.getDefault().post(response);
                                }
                            }));
                }
            }
        }
    }

    /**
     * The utility and its callbacks are built only when none exists; the callbacks capture this
     * request for the screen-type lookup.
     */
    private void initUpdateData(final UpdateRequest request) {
        if (mUpdateUtils == null) {
            mUpdateUtils = new RepeatUpdateUtil1();
            mUpdateUtils.setRefreshCallback(new IRepeatRefresh() {

                @Override
                public Bitmap getBitmap() {
                    return null;
                }

                @Override
                public void onOneDeviceComplete(BluetoothDevice device, byte[] result) {
                    log("#initUpdateData#" + "第  " + mRefreshingIndex + "  个设备升级完成");
                    // A null device means there was no update file, so the device is skipped
                    // without changing its status.
                    if (device == null) {
                        log("#initUpdateData#" + "第  " + mRefreshingIndex + "  没有升级文件跳过进入下一个设备升级");
                        mRefreshingIndex++;
                        if (mRefreshingIndex < mToRefreshDevices.size() && mUpdateUtils != null) {
                            mUpdateUtils.excute();
                        } else {
                            stop();
                        }
                        return;
                    }
                    if (mUpdateUtils == null) {
                        stop();
                        return;
                    }
                    if (mRefreshingIndex < mToRefreshDevices.size()) {
                        final DeviceCardEntity toPostDevice = mToRefreshDevices.get(mRefreshingIndex);
                        // The screen number comes from the device name: "X_3_Y" gives "3", and a
                        // name beginning "BOE_" such as "BOE_A_7" uses the third part, "7"; an
                        // empty name falls back to BLE_74.
                        if (TextUtils.isEmpty(device.getName()))
                            toPostDevice.screenType = "BLE_74";
                        else {
                            String temp = device.getName().split("_")[1];
                            if (device.getName().startsWith("BOE_")) {
                                temp = device.getName().split("_")[2];
                            }
                            toPostDevice.screenType = getScreenType(request, temp);
                        }
                        // 升级后显示硬件版本信息
                        String version = "";
                        String typeTemp = "";
                        // Matches firmware type to the card: type "C5_x" splits to "C5",
                        // substring(1,2) gives "5", and "C5" is compared with fwType. A later
                        // match overwrites an earlier one, and a type of length one or less reuses
                        // the previous typeTemp.
                        for (HardwareVersionInfo info : mHardwareInfo) {
                            if (info.type.length() > 1) {
                                typeTemp = info.type.split("_")[0].substring(1, 2);
                            }
                            log("升级回调名字type是:" + info.type);
                            log("升级回调名字cardEntity是:" + toPostDevice.fwType);
                            if (("C" + typeTemp).equals(toPostDevice.fwType)) {
                                version = info.version;
                            }
                        }
                        toPostDevice.version = (version == null) || TextUtils.isEmpty(version.trim()) ? "--" : version;
                        // Only this path sets online, so failed or skipped devices stay offline
                        // and are left out of the result notification's online count.
                        toPostDevice.status = "online";
                        mRefreshingIndex++;
                        if (mRefreshingIndex < mToRefreshDevices.size()) {
                            mUpdateUtils.excute();
                        } else {
                            stop();
                        }
                    } else {
                        stop();
                    }
                }

                @Override
                public void oneOneDeviceFailed() {
                    log("#initUpdateData#" + "第  " + mRefreshingIndex + "  个设备升级失败");
                    // Returns without calling stop() when the utility has already been torn down.
                    if (mUpdateUtils == null) return;
                    if (mRefreshingIndex < mToRefreshDevices.size()) {
                        // 设备升级失败,没有上传
                        mRefreshingIndex++;
                        if (mRefreshingIndex < mToRefreshDevices.size()) {
                            mUpdateUtils.excute();
                        } else {
                            stop();
                        }
                    } else {
                        stop();
                    }
                }


                @Override
                public void startRefresh() {
                    // totalCount is the size of the accumulated MAC set, while the notification
                    // uses the current list size.
                    UpdateResponse response = new UpdateResponse();
                    response.currentIndex = mRefreshingIndex + 1;
                    response.totalCount = mTotalNeedUploadMacs.size();
                    EventBus.getDefault().post(response);
                    showNotification();
                }

                @Override
                public void onComplete() {
                    stop();
                }

                @Override
                public void stopRefresh() {
                    stop();
                }


            });

        }
    }

    /**
     * Each card is reset to offline and written back into the meeting list at the index indexOf
     * finds through equals; cards not found are left out of that list.
     */
    private void doRefreshDevice(UpdateRequest request) {
        List<DeviceCardEntity> toRefreshList = request.toRefreshList;
        for (DeviceCardEntity card : toRefreshList) {
            //设备从离线开始刷新
            card.status = "offline";
            int index = request.meetingTotalDevices.indexOf(card);
            if (index >= 0) request.meetingTotalDevices.set(index, card);
        }
        // All shared state is set before the utility is created and started, because its callbacks
        // read these fields at once.
        mInitRefreshRequest = request;
        mToRefreshDevices.clear();
        mToRefreshDevices.addAll(toRefreshList);
        mRefreshingIndex = 0;
        sMeetingTotalDevices = request.meetingTotalDevices;
        if (mTotalNeedUploadMacs == null) {
            mTotalNeedUploadMacs = new ArrayList<>();
        }
        for (DeviceCardEntity entity : toRefreshList) {
            if (!mTotalNeedUploadMacs.contains(entity.getSimpleMac())) {
                mTotalNeedUploadMacs.add(entity.getSimpleMac());
            }
        }
        initUpdateData(request);
        mUpdateUtils.excute();
    }

    /**
     * 获取实际物理屏幕类型
     *
     * @param value 设备名中的屏幕类型编号
     * @return String 对应的物理屏幕名称 如：BLE_74
     */
    private String getScreenType(UpdateRequest request, String value) {
        // Matches the number after the first "_" of each template screen type against value, so
        // "BLE_74" matches "74". A missing or empty template list, or no match, gives BLE_74, and
        // a non-numeric part makes parseInt throw.
        List<TemplateTypeBean> temples = request.temples;
        if (temples == null || temples.size() == 0) {
            return "BLE_74";
        }
        for (TemplateTypeBean datum : temples) {
            if (!TextUtils.isEmpty(datum.getScreenType()) && Integer.parseInt(datum.getScreenType().split("_")[1]) == Integer.parseInt(value)) {
                return datum.getScreenType();
            }
        }
        return "BLE_74";
    }

    /**
     * 停止更新
     */
    private void stop() {
        UpdateRequest request = mInitRefreshRequest;
        // Handling happens asynchronously in onReceive, which does the teardown and upload under
        // the lock.
        request.active = false;
        EventBus.getDefault().post(request);
    }

    /**
     * 返回值不为空表示需要再次刷新
     */
    private List<DeviceCardEntity> checkNeedReRefresh() {
        List<DeviceCardEntity> needRefreshList = new ArrayList<>();
        if (mToRefreshDevices.size() > 0) {
            if (mRefreshingIndex == mToRefreshDevices.size() && mReRefreshTimes < 0) {
                for (DeviceCardEntity entity : mToRefreshDevices) {
                    if (!entity.status.equals("online")) {
                        needRefreshList.add(entity);
                    }
                }
            }
        }
        if (needRefreshList.size() > 0) {
            mReRefreshTimes++;
            return needRefreshList;
        }
        return null;
    }

    private void log(String string) {
        LogUtils.d(TAG, string);
    }


    private void showNotification() {
        // The progress text shows the current position and list size, for example "2" of "5", and
        // the service is made foreground with that notification.
        if (mToRefreshDevices != null) {
            if (RefreshDeviceService.mRemoteView == null) {
                RefreshDeviceService.mRemoteView = new RemoteViews(this.getPackageName(), R.layout.notifycation_refresh);
            }
            RefreshDeviceService.mRemoteView.setTextViewText(R.id.textContent, String.format(getString(R.string.update_notification_text), (mRefreshingIndex + 1) + "", mToRefreshDevices.size() + ""));
            RefreshDeviceService.mRemoteView.setOnClickPendingIntent(R.id.layoutParent, RefreshDeviceService.mEmptyPending);
            Notification notification = NotificationUtils.getInstance().sendNotification(getString(R.string.app_name), "", false, RefreshDeviceService.mRemoteView);
            startForeground(NotificationUtils.NOTIFICATION_ID, notification);
        }
        // Registration happens only for the first device, so the close receiver is registered once
        // per run that starts at index zero.
        if (mRefreshingIndex == 0) {
            registerReceiver(mCloseNotificationReceiver, new IntentFilter(ACTION_CLOSE_NOTIFICATION));
        }
    }

    private void closeNotification() {
        if (RefreshDeviceService.mRemoteView == null) {
            RefreshDeviceService.mRemoteView = new RemoteViews(this.getPackageName(), R.layout.notifycation_refresh);
        }
        // Counts meeting cards that were in the update set and whose status contains "online", for
        // the "total versus succeeded" result text.
        int onlineCount = 0;
        for (DeviceCardEntity card : sMeetingTotalDevices) {
            if (mTotalNeedUploadMacs.contains(card.getSimpleMac())) {
                if (!TextUtils.isEmpty(card.status) && card.status.contains("online")) {
                    onlineCount++;
                }
            }
        }
        RefreshDeviceService.mRemoteView.setTextViewText(R.id.textContent, String.format(getString(R.string.update_notification_result_text), mTotalNeedUploadMacs.size() + "", onlineCount + ""));
        Intent closeIntent = new Intent(ACTION_CLOSE_NOTIFICATION);
        // Unlike the progress notification, the result notification's click sends the close
        // broadcast handled by mCloseNotificationReceiver.
        PendingIntent pending = PendingIntent.getBroadcast(this, 0, closeIntent, PendingIntent.FLAG_IMMUTABLE);
        RefreshDeviceService.mRemoteView.setOnClickPendingIntent(R.id.layoutParent, pending);
        Notification notification = NotificationUtils.getInstance().sendNotification(getString(R.string.app_name), "", true, RefreshDeviceService.mRemoteView);
        startForeground(NotificationUtils.NOTIFICATION_ID, notification);
    }

    /**
     * Bound clients get the service instance directly from this binder.
     */
    public class MyBinder extends Binder {
        public UpdateDeviceService getService() {
            return UpdateDeviceService.this;
        }
    }
}
