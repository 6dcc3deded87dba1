package com.pelvarex.card.app.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.nfc.Tag;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.blutooth.utils.LogUtils;
import com.pelvarex.card.app.blutooth.utils.NotificationUtils;
import com.pelvarex.card.app.data.SaveData;
import com.pelvarex.card.app.db.MyRoomDataBase;
import com.pelvarex.card.app.listener.ObserverOnNextListener;
import com.pelvarex.card.app.network.ApiController;
import com.pelvarex.card.app.network.RxSchedulers;
import com.pelvarex.card.app.network.observer.CommonObserver;
import com.pelvarex.card.app.ui.device.entity.UpDateMeetingCardParams;
import com.pelvarex.card.app.ui.meeting.entity.DeviceCardEntity;
import com.pelvarex.card.app.ui.meeting.entity.ItemTemplateEntity;
import com.pelvarex.card.app.ui.meeting.entity.MeetingCardEntity;
import com.pelvarex.card.app.ui.meeting.entity.TemplateEntity;
import com.pelvarex.card.app.utils.CreateImage1;
import com.pelvarex.card.app.utils.DrawImageUtil;
import com.pelvarex.card.app.utils.StringUtil;
import com.pelvarex.card.app.utils.ble.BleDeviceYxb;
import com.pelvarex.card.app.utils.ble.BleManagerYxb;
import com.pelvarex.card.app.utils.ble.IBleManager;
import com.tubang.tbcommon.data.TokenCache;
import com.tubang.tbcommon.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;

public class RefreshDeviceService extends Service {
    public static final String TAG = "RefreshDeviceService";
    /**
     * These statics are shared with other components and outlive any single refresh run.
     */
    public static ArrayList<BleDevice> mLocalDeviceCache = new ArrayList<>();

    private static final int SDK_VERSION = Build.VERSION.SDK_INT;
    private static final int MAX_CLIENT_COUNT;
    private static final String ACTION_CLOSE_NOTIFICATION="closeNotification";
    public static byte mSendType;
    public static List<DeviceCardEntity> mToRefreshDevices;
    public static List<DeviceCardEntity> sMeetingTotalDevices;
    public static int mRefreshingIndex;
    public static RemoteViews mRemoteView;
    public static PendingIntent mEmptyPending;
    private int mLocalWidth;
    private String mTemplateBackground;
    private Bitmap backGround;
    private Tag nfc_tag;
    private Bitmap logo;
    private int mReRefreshTimes;
    private RefreshRequest mInitRefreshRequest;
    private BroadcastReceiver mCloseNotificationReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(!TextUtils.isEmpty(intent.getAction())
                    && intent.getAction().equals(ACTION_CLOSE_NOTIFICATION)){
                // Foreground is dropped before the service stops. Notification id 1 is the same id
                // used by startForeground.
                stopForeground(true);
                RefreshDeviceService.this.unregisterReceiver(mCloseNotificationReceiver);
                RefreshDeviceService.this.stopSelf();
                NotificationUtils.getInstance().cancelNotification(NotificationUtils.NOTIFICATION_ID);
            }
        }
    };

    static {
        // This sets the cap on concurrent BLE transfers by API level: below 23 it is 2, 23 gives
        // 3, 24–25 give 4, and 26 and up give 5.
        if (SDK_VERSION < 23) {
            MAX_CLIENT_COUNT = 2;
        } else if (SDK_VERSION < 24) {
            MAX_CLIENT_COUNT = 3;
        } else if (SDK_VERSION < 26) {
            MAX_CLIENT_COUNT = 4;
        } else {
            MAX_CLIENT_COUNT = 5;
        }
        mToRefreshDevices = new ArrayList<>();
        sMeetingTotalDevices = new ArrayList<>();
        mRefreshingIndex = 0;
    }

    private final Gson gson = new Gson();
    /**
     * The capacity of 5 makes put() in initTransDevice block, so at most five rendered bitmaps
     * wait ahead of the transfer thread.
     */
    private final LinkedBlockingQueue<BleDeviceYxb> toTransQueue = new LinkedBlockingQueue<>(5); // 等待传输的蓝牙队列
    /**
     * This queue is unbounded and is polled only when toTransQueue is empty, so new devices always
     * go before retries.
     */
    private final LinkedBlockingQueue<BleDeviceYxb> transRetryQueue = new LinkedBlockingQueue<>(); // 重连的蓝牙设备队列
    private final ExecutorService bleTransExecutor = new ThreadPoolExecutor(1, 1,
            0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(),
            r -> {
                Thread thread = new Thread(r);
                thread.setName("蓝牙传输线程");
                return thread;
            }, (r, executor) -> System.out.println("任务过多"));
    private final ExecutorService taskInitExecutor = new ThreadPoolExecutor(1, 1,
            0L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<Runnable>(),
            r -> {
                Thread thread = new Thread(r);
                thread.setName("任务准备线程");
                return thread;
            }, (r, executor) -> System.out.println("任务过多"));
    /**
     * This counts transfers in flight. It is raised by the transfer loop and lowered in
     * onTransFinished, where it is clamped at 0, both under the service's lock.
     */
    private volatile int currentCount = 0;
    private List<String> mTotalNeedUploadMacs= new ArrayList<>();

    private BleManagerYxb bleManagerYxb;
    private CreateImage1 mCreateImage = new CreateImage1();
    private MyBinder mBinder = new MyBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(mEmptyPending==null){
            // The empty broadcast makes taps on the progress notification do nothing.
            mEmptyPending = PendingIntent.getBroadcast(this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * ASYNC delivery runs this off the main thread. stop() reposts the same request with
     * active=false, which comes back here.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onReceive(RefreshRequest msg) {
        if (msg.active) {
            log("收到开始刷图信号");
            nfc_tag=msg.mTag;
            if(msg.mTag==null){//表示蓝牙刷图
                LogUtils.e("刷图","蓝牙刷图");
                doRefreshDevice(msg);
            }else{//NFC刷图
                doRefreshDevice(msg);
                LogUtils.e("刷图","nfc刷图");
            }
        } else {
            log("收到停止刷图信号");
            EventBus.getDefault().post("close");
            if(msg.mTag==null){//蓝牙刷图结束
                synchronized (this) {
                    // A null manager means this stop was already handled, so repeated stop signals
                    // do nothing. Setting it to null ends the transfer loop and the preparing
                    // loop, and makes later failure callbacks call stop().
                    if (bleManagerYxb == null)
                        return;
                    bleManagerYxb = null;
                    toTransQueue.clear();
                    transRetryQueue.clear();
                    mReRefreshTimes = 0;
                    List<DeviceCardEntity> needResponses = new ArrayList<>();
                    for (DeviceCardEntity entity : sMeetingTotalDevices) {
                        if (mTotalNeedUploadMacs.contains(entity.getSimpleMac()))
                            needResponses.add(entity);
                    }
                    List<MeetingCardEntity> meetingCardEntities = new ArrayList<>();
                    // When no recorded MAC matches a meeting device, nothing is uploaded, no
                    // completion response is posted and the notification stays as it is.
                    if (needResponses.size() > 0) {
                        log("开始上传设备信息");
                        UpDateMeetingCardParams updateParam = new UpDateMeetingCardParams();
                        for (DeviceCardEntity entity : needResponses) {
                            MeetingCardEntity meetingCardEntity = new MeetingCardEntity();
                            meetingCardEntity.id = entity.id;
                            meetingCardEntity.meetingId = msg.meetingId;
                            meetingCardEntity.status = entity.status;
                            // Any status other than a success status or "cancel" is reported as
                            // not connected.
                            if (!meetingCardEntity.status.equals("ok-ab")
                                    && !meetingCardEntity.status.equals("ok-a")
                                    && !meetingCardEntity.status.equals("ok-b")
                                    && !meetingCardEntity.status.equals("cancel"))
                                meetingCardEntity.status = "ng-未连接到设备";
                            meetingCardEntity.stringBlocks = entity.stringBlocks;
                            meetingCardEntity.updateTime = entity.updateTime;
                            meetingCardEntities.add(meetingCardEntity);
                        }
                        closeNotification();
                        updateParam.meeting_cards = meetingCardEntities;
                        ApiController.getService().meetingCard(
                                TokenCache.getToken(), updateParam).compose(RxSchedulers.io_main())
                                .flatMap(ApiController.judgeData(String.class))
                                .subscribe(new CommonObserver<>(new ObserverOnNextListener<String>() {
                                    @Override
                                    public void onNext(String s) {
                                        // Success and error are handled the same way: the MAC list
                                        // is cleared and completion is posted, so the UI finishes
                                        // whatever the upload result.
                                        mTotalNeedUploadMacs.clear();
                                        RefreshResponse responseMsg = new RefreshResponse();
                                        responseMsg.isComplete = true;
                                        responseMsg.responseData = sMeetingTotalDevices;
                                        EventBus.getDefault().post(responseMsg);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        mTotalNeedUploadMacs.clear();
                                        RefreshResponse responseMsg = new RefreshResponse();
                                        responseMsg.isComplete = true;
                                        responseMsg.responseData = sMeetingTotalDevices;
                                        EventBus.getDefault().post(responseMsg);
                                    }
                                }));
                    }
                }
            }else{//nfc刷图结束
                synchronized (this) {
                    toTransQueue.clear();
                    transRetryQueue.clear();
                    mReRefreshTimes = 0;
                    List<DeviceCardEntity> needResponses = new ArrayList<>();
                    for (DeviceCardEntity entity : sMeetingTotalDevices) {
                        if (mTotalNeedUploadMacs.contains(entity.getSimpleMac()))
                            needResponses.add(entity);
                    }
                    List<MeetingCardEntity> meetingCardEntities = new ArrayList<>();
                    if (needResponses.size() > 0) {
                        log("开始上传设备信息");
                        UpDateMeetingCardParams updateParam = new UpDateMeetingCardParams();
                        for (DeviceCardEntity entity : needResponses) {
                            MeetingCardEntity meetingCardEntity = new MeetingCardEntity();
                            meetingCardEntity.id = entity.id;
                            meetingCardEntity.meetingId = msg.meetingId;
                            meetingCardEntity.status = entity.status;
                            if (!meetingCardEntity.status.equals("ok-ab")
                                    && !meetingCardEntity.status.equals("ok-a")
                                    && !meetingCardEntity.status.equals("ok-b")
                                    && !meetingCardEntity.status.equals("cancel"))
                                meetingCardEntity.status = "ng-未连接到设备";
                            meetingCardEntity.stringBlocks = entity.stringBlocks;
                            meetingCardEntity.updateTime = entity.updateTime;
                            meetingCardEntities.add(meetingCardEntity);
                        }
                        closeNotification();
                        updateParam.meeting_cards = meetingCardEntities;
                        ApiController.getService().meetingCard(
                                TokenCache.getToken(), updateParam).compose(RxSchedulers.io_main())
                                .flatMap(ApiController.judgeData(String.class))
                                .subscribe(new CommonObserver<>(new ObserverOnNextListener<String>() {
                                    @Override
                                    public void onNext(String s) {
                                        mTotalNeedUploadMacs.clear();
                                        RefreshResponse responseMsg = new RefreshResponse();
                                        responseMsg.isComplete = true;
                                        responseMsg.responseData = sMeetingTotalDevices;
                                        EventBus.getDefault().post(responseMsg);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        mTotalNeedUploadMacs.clear();
                                        RefreshResponse responseMsg = new RefreshResponse();
                                        responseMsg.isComplete = true;
                                        responseMsg.responseData = sMeetingTotalDevices;
                                        EventBus.getDefault().post(responseMsg);
                                    }
                                }));
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 开始刷新
     */
    private void doRefreshDevice(RefreshRequest msg) {
        // Every requested device is marked "cancel" before any transfer. onTransFinished uses that
        // marker to count a device once, and the upload keeps "cancel" as a reportable status.
        // indexOf relies on DeviceCardEntity equality.
        for (DeviceCardEntity entity : msg.toRefreshList) {
            entity.status = "cancel";
            int position=msg.meetingTotalDevices.indexOf(entity);
            if(position>=0){
                msg.meetingTotalDevices.set(position, entity);
            }
        }
        // msg.side must not be null, because a switch on a null String throws
        // NullPointerException. "AB" and any other value keep 1.
        byte sendType=1; //0不传送，1传AB,2传A，3传B
        switch (msg.side){
            case "A":
                sendType=2;
                break;
            case "B":
                sendType=3;
                break;
        }
        // This check runs after the statuses above are already set, so a rejected request still
        // leaves the devices marked "cancel".
        if (msg.meetingId == null) {
            ToastUtils.makeText("请添加会议");
            return;
        }

        startRefresh(sendType, msg.toRefreshList, msg);
    }

    /**
     * 开始准备刷新
     */
    private void startRefresh(byte sendType, List<DeviceCardEntity> toRefreshList, RefreshRequest msg) {
        mTemplateBackground = msg.background;
        backGround = msg.backgroundMap;
        logo = msg.logo;
        mLocalWidth = msg.templateWidth;
        mInitRefreshRequest = msg;
        mSendType = sendType;
        if (sendType == 0)
            return;
        mToRefreshDevices.clear();
        mToRefreshDevices.addAll(toRefreshList);
        mRefreshingIndex = 0;
        sMeetingTotalDevices = msg.meetingTotalDevices;
        // This overwrites the side-derived value set above. That value only decided the early
        // return, so success statuses and the per-device sync type come from msg.sendType.
        mSendType =msg.sendType;
        if (mTotalNeedUploadMacs ==null) {
            mTotalNeedUploadMacs = new ArrayList<>();
        }
        // Any running scan is cancelled before transfers begin.
        if (BleManager.getInstance().getScanSate() != BleScanState.STATE_IDLE) {
            BleManager.getInstance().cancelScan();
        }
        // The NFC path only stores the request fields here. No BLE send data is built and no
        // transfer thread is started.
        if(msg.mTag==null) {
            LogUtils.e("刷图", "蓝牙刷图组装数据方式");
            initSendData(msg);
        }else{
            LogUtils.e("刷图", "nfc刷图组装数据方式");
        }

        if(msg.mTag==null) {
            LogUtils.e("刷图", "蓝牙刷图开启线程刷图");
            startTrans();
        }else{
            LogUtils.e("刷图", "nfc刷图开启线程刷图");
        }
    }

    /**
     * 按信号强度排序
     */
    private List<DeviceCardEntity> sortDeviceByRssi(List<DeviceCardEntity> toRefreshDevices) {
        // This is a bubble sort by RSSI, strongest first, that stops after a pass with no swap.
        // Matched entries are removed from the input list, and unmatched ones are appended in
        // their original order.
        BleDevice[] devices = mLocalDeviceCache.toArray(new BleDevice[0]);
        for (int i = 1; i < devices.length; i++) {
            boolean unSwap = true;
            for (int j = 0; j < devices.length - i; j++) {
                if (devices[j].getRssi() < devices[j + 1].getRssi()) {
                    BleDevice temp = devices[j];
                    devices[j] = devices[j + 1];
                    devices[j + 1] = temp;
                    unSwap = false;
                }
            }
            if (unSwap)
                break;
        }
        List<DeviceCardEntity> result = new ArrayList<>();
        for (BleDevice device : devices) {
            Iterator<DeviceCardEntity> iterator = toRefreshDevices.iterator();
            while (iterator.hasNext()) {
                DeviceCardEntity entity = iterator.next();
                if (entity.equalsMac(device.getMac())) {
                    result.add(entity);
                    iterator.remove();
                    break;
                }
            }
        }
        result.addAll(toRefreshDevices);
        return result;
    }

    /**
     * 获取图片
     */
    private Bitmap getBitmap(RefreshRequest msg, BleDeviceYxb ble) {
        // 800x480 is kept only when the device has no templateEntity.
        int bitmapWidth = 800;
        int bitmapHeight = 480;
        DeviceCardEntity deviceEntity = ble.getDeviceCardEntity();
        Type listType = new TypeToken<List<ItemTemplateEntity>>() {
        }.getType();
        List<ItemTemplateEntity> deviceItemsTemplate = gson.fromJson(deviceEntity.templateEntity.blocks, listType);//设备ItemTemplate
        List<ItemTemplateEntity> refreshItemsTemplate = gson.fromJson(msg.mTemplateEntity.blocks, listType);
        LogUtils.d("字体颜色刷图设备原始值值",deviceEntity.templateEntity.blocks);
        LogUtils.d("字体颜色刷图模板原始值值",msg.mTemplateEntity.blocks);//刷图模板ItemTemplate
        LogUtils.d("字体颜色刷图编辑的值",deviceEntity.stringBlocks+"里面元素是否全为空"+isEveryElementEmpty(deviceEntity.stringBlocks));

        convertData(deviceItemsTemplate, refreshItemsTemplate, StringUtil.getStrs(deviceEntity.stringBlocks),isEveryElementEmpty(deviceEntity.stringBlocks));
        String json = gson.toJson(deviceItemsTemplate);
        if (deviceEntity.templateEntity != null) {
            bitmapWidth = deviceEntity.templateEntity.width;
            bitmapHeight = deviceEntity.templateEntity.height;
        }
        Bitmap background= getBackground(bitmapWidth, bitmapHeight);
        Bitmap map=null;
        try {
            map = DrawImageUtil.getDrawImage(this, background, logo,
                    bitmapWidth, bitmapHeight, json);
        } catch (Exception e){
            e.printStackTrace();
            // The exception is rethrown to the preparing task, which counts this device as failed
            // and goes on with the next one.
            throw e;
        }
        return map;
    }
    /**
     * 检查StringBlocks每个元素是否都为null，空格，或者空字符串
     */
    public static boolean isEveryElementEmpty(String jsonString) {
        if (jsonString == null) return true;
        try {
            JSONArray jsonArray = new JSONArray(jsonString);
            int length = jsonArray.length();
            for (int i = 0; i < length; i++) {
                String element = jsonArray.getString(i);
                String trimmedElement = element.trim();
                if (!TextUtils.isEmpty(trimmedElement)) {
                    return false; // 如果任何一个元素不为空字符串，则返回false
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true; // 如果所有元素都为空字符串，则返回true
    }
    /**
     * 获取背景
     */
    private Bitmap getBackground(int bitmapWidth, int bitmapHeight) {
        // A blank bitmap of template size is used unless a background path is set. In that case
        // the decoded file replaces it at its own size, and decodeFile gives null if the file
        // cannot be decoded.
        Bitmap backgroundBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        if (!TextUtils.isEmpty(mTemplateBackground)) {
            backgroundBitmap= BitmapFactory.decodeFile(mTemplateBackground);
        }

        return backgroundBitmap;
    }

    /**
     * 刷新弹框状态
     */
    private void refreshDialogStatus() {
        RefreshResponse responseMsg = new RefreshResponse();
        // The dialog index is 1-based, so the first device shows as 1 of n.
        responseMsg.currentIndex = mRefreshingIndex + 1;
        responseMsg.totalCount = mToRefreshDevices.size();
        EventBus.getDefault().post(responseMsg);
        showNotification();
    }

    /**
     * 初始化传输器
     */
    private void initSendData(RefreshRequest msg) {
        // MACs are added without duplicates and kept across runs until an upload callback clears
        // them.
        refreshDialogStatus();
        toTransQueue.clear();
        transRetryQueue.clear();
        //放入总的队列中
        for (DeviceCardEntity entity : mToRefreshDevices) {
            if (!mTotalNeedUploadMacs.contains(entity.getSimpleMac()))
                mTotalNeedUploadMacs.add(entity.getSimpleMac());
        }
        if (bleManagerYxb == null) {
            bleManagerYxb = new BleManagerYxb(this, new IBleManager.TransStatus() {

                @Override
                public void onConnectFinished(BleDeviceYxb device, boolean result) {
                    // A failed connection is routed through onTransFinished so it is counted and
                    // decremented exactly once.
                    if (!result) {
                        onTransFinished(device, false);
                    }
                }

                @Override
                public void onTransFinished(BleDeviceYxb device, boolean result) {
                    // The service's lock, which the transfer loop also takes to raise the count.
                    synchronized (RefreshDeviceService.this) {
                        currentCount--;
                        if (currentCount < 0) {
                            currentCount = 0;
                        }
                        DeviceCardEntity entity = device.getDeviceCardEntity();
                        entity.updateTime = System.currentTimeMillis();
                        // A status still equal to "cancel" means this device has not been counted
                        // yet in this run. Only then is mRefreshingIndex advanced, so each device
                        // adds to the progress at most once.
                        boolean isManual = entity.status.equals("cancel");
                        if (!result) {
                            log("蓝牙刷新进入连接失败");
                            if (bleManagerYxb == null) {
                                log("蓝牙刷新停止");
                                stop();
                                return;
                            }
                            // A device goes back for retry only if it was seen in the scan cache
                            // and still needs a refresh. Returning here leaves its status at
                            // "cancel", so its final completion still advances the progress.
                            if (isDeviceCached(device.getMac()) && device.needRefresh()) {
                                log("进入重连队列");
                                transRetryQueue.add(device);
                                return;
                            }
                            // The temporary template row is deleted both on final failure and on
                            // success, but not when the device is queued for retry.
                            MyRoomDataBase.getInstance(RefreshDeviceService.this)
                                    .temporaryTemplateDao().delete(entity.getTotalMac(),
                                    SaveData.getUserID(), entity.templateEntity.id, msg.meetingId);
                            entity.status = "ng-未连接到设备";
                            entity.refreshStatus = "ng-未连接到设备";
                            for (int i = 0; i < sMeetingTotalDevices.size(); i++) {
                                if (sMeetingTotalDevices.get(i).getTotalMac().equals(entity.getTotalMac())) {
                                    sMeetingTotalDevices.set(i, entity);
                                    if (isManual) {
                                        mRefreshingIndex++;
                                    }
                                    break;
                                }
                            }

                        } else {
                            log("蓝牙刷新进入成功");
                            if (bleManagerYxb != null)
                                transRetryQueue.remove(device);
                            MyRoomDataBase.getInstance(RefreshDeviceService.this)
                                    .temporaryTemplateDao().delete(entity.getTotalMac(),
                                    SaveData.getUserID(), entity.templateEntity.id, msg.meetingId);

                            switch (mSendType) {
                                case 1: // AB
                                    entity.status = "ok-ab";
                                    break;
                                case 2: // A
                                    entity.status = "ok-a";
                                    break;
                                case 3: // B
                                    entity.status = "ok-b";
                                    break;
                                default:
                                    // "ab" is not one of the success statuses, so the upload
                                    // reports such a device as not connected.
                                    entity.status = "ab";
                                    break;
                            }
                            for (int i = 0; i < sMeetingTotalDevices.size(); i++) {
                                if (sMeetingTotalDevices.get(i).equalsMac(entity.mac)) {
                                    sMeetingTotalDevices.set(i, entity);
                                    if (isManual) {
                                        mRefreshingIndex++;
                                    }
                                    break;
                                }
                            }
                        }
                    }
                    // This runs outside the lock. Once every requested device has been counted,
                    // stop() posts the inactive request that triggers the upload.
                    if (mRefreshingIndex >= mToRefreshDevices.size()) {
                        stop();
                    } else if(bleManagerYxb!=null){
                        refreshDialogStatus();
                    }
                }
            });
        }
        // Preparation is queued first. The counter reset and idle reset then make the transfer
        // loop start from an empty state.
        initTransDevice(msg);
        currentCount=0;
        bleManagerYxb.restConnectIdle(true);
    }
    //判断当前设备是否已经缓存
    private boolean isDeviceCached(String mac) {
        for (BleDevice bleDevice : mLocalDeviceCache) {
            if (bleDevice.getMac().equals(mac))
                return true;
        }
        return false;
    }
    //初始化传输设备
    private void initTransDevice(RefreshRequest msg) {
        // Bitmaps are rendered on the preparing thread, one device at a time. put() waits while
        // five devices are already queued.
        taskInitExecutor.submit(() -> {
            for (DeviceCardEntity entity : mToRefreshDevices) {
                if (bleManagerYxb == null)
                    break;
                String mac = entity.getMac();
                BleDeviceYxb device = new BleDeviceYxb();
                device.setMac(mac);
                device.setDeviceCardEntity(entity);
                device.setSyncType(mSendType);
                try {
                    Bitmap bitmap = getBitmap(msg, device);
                    device.setBitmap(bitmap);
                } catch (Exception e) {
                    // A card that cannot be drawn counts as failed, so the run still reaches its end.
                    e.printStackTrace();
                    synchronized (this) {
                        entity.status = "ng-未连接到设备";
                        mRefreshingIndex++;
                    }
                    if (mRefreshingIndex >= mToRefreshDevices.size()) {
                        stop();
                    }
                    continue;
                }
                device.initStatus();
                try {
                    toTransQueue.put(device);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void startTrans() {
        bleTransExecutor.submit(() -> {
            // This loop runs until bleManagerYxb becomes null. At the client cap it sleeps 10 ms
            // between checks. Idleness is checked again under the manager's lock because another
            // thread may have started a connection in between.
            synchronized (bleTransExecutor) {
                while (bleManagerYxb != null) {
                    if (currentCount < MAX_CLIENT_COUNT && bleManagerYxb.isConnectIdle()) {
                        synchronized (bleManagerYxb) {
                            if (!bleManagerYxb.isConnectIdle()) {
                                continue;
                            }
                            LinkedBlockingQueue<BleDeviceYxb> queue = toTransQueue;
                            if (queue.size() == 0)
                                queue = transRetryQueue;
                            BleDeviceYxb item = queue.poll();
                            if (item != null && bleManagerYxb != null) {
                                synchronized (this) {
                                    currentCount++;
                                }
                                bleManagerYxb.startTrans(item);
                                System.out.println("当前连接数：" + currentCount);
                            }
                        }
                    } else {
                        SystemClock.sleep(10);
                    }
                }
            }
        });
    }

    private void stop() {
        // This mutates the shared request and reposts it, and mTag decides which stop branch runs.
        mInitRefreshRequest.active = false;
        EventBus.getDefault().post(mInitRefreshRequest);
    }

    /**
     * Re-refresh is allowed once, only after every device has been counted. It returns null rather
     * than an empty list when nothing needs it.
     */
    private List<DeviceCardEntity> checkNeedReRefresh() {
        List<DeviceCardEntity> entities = new ArrayList<>();
        if (mToRefreshDevices.size() > 0 && mRefreshingIndex == mToRefreshDevices.size()
                && mReRefreshTimes < 1) {
            for (DeviceCardEntity entity : mToRefreshDevices) {
                if (!entity.status.equals("ok-ab") && !entity.status.equals("ok-a")
                        && !entity.status.equals("ok-b")) {
                    entities.add(entity);
                }
            }
        }
        if (entities.size() > 0) {
            mReRefreshTimes++;
            return entities;
        }
        return null;
    }

    /**
     * 字体转换
     * @param deviceItemsTemplate 设备模板，文字写入这里
     * @param refreshItemsTemplate 刷图模板
     * @param itemsStathic 编辑的文字
     * @param stringBlocksIsAll stringBlocks是否全为空，全为空时使用刷图模板的文字
     */
    private void convertData(List<ItemTemplateEntity> deviceItemsTemplate,
                             List<ItemTemplateEntity> refreshItemsTemplate,
                             String[] itemsStathic,boolean stringBlocksIsAll) {
        //添加防空判断
        if (itemsStathic == null || itemsStathic.length == 0) {
            Log.e("字体为空","返回了");
            return;
        }
        List<Integer> textIndices = new ArrayList<>();

        // 收集所有类型为0的索引
        for (int i = 0; i < deviceItemsTemplate.size(); i++) {
            if (deviceItemsTemplate.get(i).getType() == 0) {
                textIndices.add(i);
            }
        }
        int textIndex = 0;
        // textIndex is incremented before it indexes itemsStathic, so itemsStathic[0] is never
        // used and the k-th text item gets itemsStathic[k+1]. For example, with text items at 0
        // and 2 and strings ["x","a","b"], item 0 gets "a" and item 2 gets "b".
        // refreshItemsTemplate is read at the same position i, so it must have at least as many
        // items as the device template.
        for (int i = 0; i < deviceItemsTemplate.size() && textIndex < textIndices.size(); i++) {
            if (i == textIndices.get(textIndex)) {
                ItemTemplateEntity itemTemplateEntity = deviceItemsTemplate.get(i);
                textIndex++;

                // 确认索引在itemsStathic数组内
                String content = textIndex < itemsStathic.length ? itemsStathic[textIndex] : "";
                // The literal "null" is treated as empty. The refresh template text is used only
                // when every edited string is empty.
                if (TextUtils.isEmpty(content) || "null".equals(content)) {
                    if (stringBlocksIsAll){
                        content = refreshItemsTemplate.get(i).getText();
                    }else {
                        content = "";
                    }
                }
                itemTemplateEntity.setText(content);
            }
        }
    }

    private void log(String msg) {
        LogUtils.d(TAG, msg);
    }

    /**
     * 通知
     */
    private void showNotification(){
        if(mToRefreshDevices!=null){
            if (mRemoteView == null) {
                mRemoteView = new RemoteViews(this.getPackageName(), R.layout.notifycation_refresh);
            }
            mRemoteView.setTextViewText(R.id.textContent,String.format(getString(R.string.refresh_notification_text),
                    ""+(mRefreshingIndex+1),""+mToRefreshDevices.size()));
            mRemoteView.setOnClickPendingIntent(R.id.layoutParent, mEmptyPending);
            startForeground(NotificationUtils.NOTIFICATION_ID, NotificationUtils.getInstance().sendNotification(
                    getString(R.string.app_name), "",false, mRemoteView));
        }
        // The close receiver is registered while the first device is in progress. It unregisters
        // itself when the close action arrives.
        if(mRefreshingIndex==0){
            registerReceiver(mCloseNotificationReceiver,new IntentFilter(ACTION_CLOSE_NOTIFICATION));
        }

    }

    /**
     * 关闭通知
     */
    private void closeNotification(){
        if(mRemoteView==null){
            mRemoteView = new RemoteViews(this.getPackageName(), R.layout.notifycation_refresh);
        }
        int successTimes=0;
        for(DeviceCardEntity entity:sMeetingTotalDevices){
            // Only devices recorded for upload whose status contains "ok" count as successes.
            if(mTotalNeedUploadMacs.contains(entity.getSimpleMac())&&!TextUtils.isEmpty(entity.status)
                    &&entity.status.contains("ok")){
                successTimes++;
            }
        }
        mRemoteView.setTextViewText(R.id.textContent,String.format(getString(R.string.refresh_notification_result_text)
                ,""+mTotalNeedUploadMacs.size(),""+successTimes));
        // Tapping the finished notification broadcasts the close action handled by
        // mCloseNotificationReceiver.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0,
                new Intent(ACTION_CLOSE_NOTIFICATION), PendingIntent.FLAG_IMMUTABLE);
        mRemoteView.setOnClickPendingIntent(R.id.layoutParent, pendingIntent);
        startForeground(NotificationUtils.NOTIFICATION_ID, NotificationUtils.getInstance().sendNotification(
                getString(R.string.app_name), "",true, mRemoteView));
    }

    /**
     * This binder hands bound clients this service instance.
     */
    public class MyBinder extends Binder {
        public RefreshDeviceService getService() {
            return RefreshDeviceService.this;
        }
    }

    /**
     * This event carries progress (currentIndex of totalCount) or, with isComplete, the final
     * device list.
     */
    public static class RefreshResponse {
        public boolean isComplete;
        public List<DeviceCardEntity> responseData;
        public int currentIndex;
        public int totalCount;
        public int Progress;
        public boolean isNfcOk=false;
        public boolean isNfcCancel=false;
    }

    /**
     * This event starts a refresh when active is true and stops it when false. mTag set means NFC,
     * null means BLE.
     */
    public static class RefreshRequest {
        public boolean active;
        public String meetingId;
        public String meetingName;
        public String templateId;
        public String screenType;
        public int screenWidth;
        public int screenHeight;
        public String background;
        public Bitmap backgroundMap;
        public TemplateEntity mTemplateEntity;
        public Bitmap logo;
        public List<DeviceCardEntity> toRefreshList;
        public List<DeviceCardEntity> meetingTotalDevices;
        public int templateWidth;
        public int additionalMarginRatio=0;
        public String side; // AB:两面,B:B面,A:A面
        public byte sendType;
        public Tag mTag;
    }
}
