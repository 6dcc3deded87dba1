/*
 * Refreshes one card device's data over BLE and reports the outcome to a caller-supplied
 * IRepeatRefresh. After setRefreshCallback and setDeviceCardEntity, excute signals startRefresh
 * and looks up the card's MAC, first in RefreshDeviceService's shared device cache and otherwise
 * through a fresh scan, then reports that device's advertisement record as the result. openNotify
 * is a second path: it subscribes to the notify characteristic, writes a request frame through
 * send02, and completes with the first reply that starts with 23 23 04. One OrderTimeout is armed
 * before each asynchronous step and disarmed when that step resolves; if it expires, the failure
 * callback fires.
 */
package com.pelvarex.card.app.blutooth.repeat;

import android.bluetooth.BluetoothGatt;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.pelvarex.card.app.blutooth.SendData4;
import com.pelvarex.card.app.blutooth.utils.LogUtils;
import com.pelvarex.card.app.blutooth.utils.NumberUtils;
import com.pelvarex.card.app.blutooth.utils.OrderTimeout;
import com.pelvarex.card.app.service.RefreshDeviceService;
import com.pelvarex.card.app.ui.meeting.entity.DeviceCardEntity;

import java.util.List;

public class RepeatRefreshUtil3 {
    public static final String TAG = "RepeatRefreshUtil1";
    /**
     * The device matched to the card's MAC. startScan resets it to null, and onScanFinished treats
     * a value that is still null as "not found".
     */
    private BleDevice mCurrentBleDevice;
    private static final String UUID_SERVICE = "6E400001-B5A3-F393-E0A9-E50E24DCCA9E";
    private static final String UUID_CHARACTER_NOTIFY = "6E400003-B5A3-F393-E0A9-E50E24DCCA9E";
    private static final String UUID_CHARACTER_DATA = "6E400002-B5A3-F393-E0A9-E50E24DCCA9E";
    /**
     * A single shared timer for every step. Each send() arms it and each response() disarms it,
     * and it is created in the constructor, so it is never null here.
     */
    private OrderTimeout mTimeout;
    private DeviceCardEntity deviceCardEntity;
    private IRepeatRefresh mRefresh;

    public RepeatRefreshUtil3() {
        initTimeout();
    }

    public void setRefreshCallback(IRepeatRefresh refresh) {
        mRefresh = refresh;
    }


    public void setDeviceCardEntity(DeviceCardEntity entity) {
        this.deviceCardEntity = entity;
    }

    /**
     * setRefreshCallback and setDeviceCardEntity must be called first, because mRefresh and
     * deviceCardEntity are dereferenced without null checks and a missing one throws
     * NullPointerException.
     */
    public void excute() {
        LogUtils.d("DeviceRefreshActivity2", "刷新设置数据Util");
        mRefresh.startRefresh();
        startScan();
    }

    /**
     * 开始扫描
     */
    private void startScan() {
        LogUtils.d("DeviceRefreshActivity2","刷新设置数据22222222");
        DeviceCardEntity card = deviceCardEntity;
        // Without this reset, a device from an earlier run would look found and suppress the
        // failure report in onScanFinished.
        mCurrentBleDevice = null;
        for (BleDevice device : RefreshDeviceService.mLocalDeviceCache) {
            // The cache lookup uses exact string equality, while the scan path below compares with
            // SendData4.equalsMac.
            if (device.getMac().equals(card.getTotalMac())) {
                mCurrentBleDevice = device;
                break;
            }
        }
        if (mCurrentBleDevice != null) {

            final byte[] scanRecord = mCurrentBleDevice.getScanRecord();

                    // A cache hit completes at once with the stored advertisement record, with no
                    // scan, connection or timeout involved.
                    mRefresh.onOneDeviceComplete(mCurrentBleDevice.getDevice(), scanRecord);

        } else {
            // Stops a scan that is already running before this one starts with fresh settings.
            if (BleManager.getInstance().getScanSate() != BleScanState.STATE_IDLE) {
                BleManager.getInstance().cancelScan();
            }
            SendData4.initScanConfig();
            // Armed before scanning. It is disarmed by a match in onScanning, or in onScanFinished
            // when nothing matched.
            mTimeout.send();
            BleManager.getInstance().scan(new BleScanCallback() {
                @Override
                public void onScanStarted(boolean success) {

                }

                @Override
                public void onLeScan(BleDevice bleDevice) {
                    super.onLeScan(bleDevice);
                }

                @Override
                public void onScanning(BleDevice bleDevice) {
                    // A device must pass both the name rule and the MAC comparison. Any other
                    // device is ignored here but may still be added to the cache in
                    // onScanFinished.
                    if (bleDevice != null
                            && SendData4.isBoeDevice(bleDevice.getName())//name属于广播易设备规则
                            && SendData4.equalsMac(card.getTotalMac(), bleDevice.getMac())) {
                        mTimeout.response();
                        mCurrentBleDevice = bleDevice;
                        final byte[] scanRecord = mCurrentBleDevice.getScanRecord();

                                mRefresh.onOneDeviceComplete(mCurrentBleDevice.getDevice(), scanRecord);


                    }
                }

                @Override
                public void onScanFinished(List<BleDevice> scanResultList) {
                    // Every result whose name passes the rule is added to the shared cache if
                    // contains() does not already find it, so a later run can take the cache path.
                    for (BleDevice device : scanResultList) {
                        if (device != null
                                && SendData4.isBoeDevice(device.getName())//name属于广播易设备规则
                                && !RefreshDeviceService.mLocalDeviceCache.contains(device)) {
                            RefreshDeviceService.mLocalDeviceCache.add(device);
                        }
                    }
                    // This is the only failure path for the scan. If onScanning already matched,
                    // the scan ends with the cache update alone.
                    if (mCurrentBleDevice == null) {
                        mTimeout.response();
                        mRefresh.oneOneDeviceFailed();
                    }
                }
            });
        }
    }

    /**
     * 连接扫描到的设备
     */
    private void connectDevice(final BleDevice device) {
        LogUtils.d(TAG,"开始连接");
        if (!BleManager.getInstance().isConnected(device)) {
            mTimeout.send();
            BleManager.getInstance().connect(device, new BleGattCallback() {

                @Override
                public void onStartConnect() {

                }

                @Override
                public void onConnectFail(BleDevice bleDevice, BleException exception) {
                    mTimeout.response();
                    closeConnect(bleDevice);
                    mRefresh.oneOneDeviceFailed();
                    LogUtils.d(TAG,"连接失败");
                }

                @Override
                public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                    mTimeout.response();
                    mCurrentBleDevice = bleDevice;
                    openNotify(bleDevice);
                    LogUtils.d(TAG,"连接成功，打开通知");
                }

                @Override
                public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {

                }
            });
        } else {
            openNotify(device);
        }
    }

    /**
     * 打开通知
     * 同时会自动接收再发送02
     */
    public void openNotify(final BleDevice bleDevice) {
        // The timeout stays armed across the notify, the write in send02 and the wait for the
        // reply. It is disarmed only by a notify or write failure or a frame with the expected
        // prefix.
        mTimeout.send();
        BleManager.getInstance().notify(
                bleDevice,
                UUID_SERVICE,
                UUID_CHARACTER_NOTIFY,
                new BleNotifyCallback() {
                    @Override
                    public void onNotifySuccess() {
                        // Disarmed only for a moment, because send02 re-arms it right away for the
                        // write and the reply.
                        mTimeout.response();
                        send02(bleDevice);
                        LogUtils.d(TAG, "打开通知成功");
                    }

                    @Override
                    public void onNotifyFailure(final BleException exception) {
                        // On notify failure the connection is dropped before the failure is
                        // reported.
                        closeConnect(bleDevice);
                        mTimeout.response();
                        mRefresh.oneOneDeviceFailed();
                        LogUtils.d(TAG, "打开通知失败");
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        // Frames that do not start with 23 23 04 are ignored and leave the timeout
                        // running, so only the expected reply or the timer ends this path.
                        if (byteArrayStartWith(data, new byte[]{0x23, 0x23, 0x04})) {
                            mTimeout.response();

                            LogUtils.d(TAG,"电量回到成功");
                            closeConnect(bleDevice);
                            // The result passed on is the whole reply frame, prefix included, not
                            // the advertisement record.
                            if (mRefresh != null) {
                                mRefresh.onOneDeviceComplete(bleDevice.getDevice(), data);
                            }
                        }
                    }
                });
    }

    /**
     * Seven bytes: 23 23 02 followed by four zero bytes, sent as-is on every call.
     */
    private static final byte[] sRequestVersionData = new byte[]{0X23, 0X23, 0X02, 0X00, 0X00, 0X00, 0X00};

    /**
     * Writes the request frame to the data characteristic. The reply arrives through openNotify's
     * onCharacteristicChanged, not through this callback.
     */
    private void send02(BleDevice bleDevice) {
        mTimeout.send();
        BleManager.getInstance().write(bleDevice,
                UUID_SERVICE,
                UUID_CHARACTER_DATA,
                sRequestVersionData,
                new BleWriteCallback() {
                    // Success leaves the timer armed so it keeps covering the wait for the
                    // notified reply.
                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        mTimeout.response();
                        closeConnect(bleDevice);
                        mRefresh.oneOneDeviceFailed();
                    }
                });
    }

    private void closeConnect(BleDevice bleDevice) {
        BleManager.getInstance().disconnect(bleDevice);
    }

    /**
     * Acts on the shared BleManager instance, so it disconnects every device and not just this
     * card.
     */
    public void stopAll() {
        BleManager.getInstance().disconnectAllDevice();
        BleManager.getInstance().destroy();
    }

    /**
     * Returns false for null input or for a source shorter than the prefix. For example,
     * {23,23,04,5A} matches the prefix {23,23,04}, but {23,23} fails the length check.
     */
    private boolean byteArrayStartWith(byte[] source, byte[] target) {
        if (source == null || target == null) {
            return false;
        }
        if (source.length < target.length) {
            return false;
        }
        for (int i = 0; i < target.length; i++) {
            if (source[i] != target[i]) {
                return false;
            }
        }
        return true;
    }
    /**
     * 字节数组的打印
     */
    public String byteArray2Str(byte[] receivedData) {
        // Each byte is turned into an unsigned value before the hex conversion, and a comma
        // follows every byte, the last one included.
        String str = "";
        for (byte temp : receivedData) {
            str += NumberUtils.decimalToHex(byte2Int(temp));
            str += ",";
        }
        return str;
    }
    /**
     * Maps a signed byte to the range 0 to 255, so (byte)0xFF, which is -1, becomes 255 and 0x7F
     * stays 127.
     */
    private int byte2Int(byte b) {
        if (b == 0) {
            return 0;
        }
        return b & 0xff;
    }

    /**
     * 初始化超时倒计时
     */
    private void initTimeout() {
        mTimeout = new OrderTimeout();
        // The resend argument is ignored; any expiry, whatever step armed it, is reported as a
        // plain failure through mRefresh.
        mTimeout.setTimeoutCallback((resend) -> {
            mRefresh.oneOneDeviceFailed();
        });
    }


}
