/*
 * Refreshes one device at a time for the list held in DeviceManageActivity's static fields. For a
 * found device, the result it reports is the advertising scan record. excute() takes the entry at
 * mRefreshingIndex and looks up its MAC in RefreshDeviceService's shared cache. A cache hit goes
 * to onOneDeviceComplete() at once; otherwise a scan runs until the MAC appears or the scan ends,
 * with mTimeout bracketing it through send() and response(). The public openNotify() runs its own
 * notify, write and reply sequence on a device the caller supplies. setRefreshCallback() must be
 * called before excute(), because every path dereferences mRefresh.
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
import com.pelvarex.card.app.ui.device.DeviceManageActivity;
import com.pelvarex.card.app.ui.meeting.entity.DeviceCardEntity;

import java.util.List;

public class RepeatRefreshUtil2
{
    public static final String TAG = "RepeatRefreshUtil2";

    private static final String UUID_SERVICE = "6E400001-B5A3-F393-E0A9-E50E24DCCA9E";
    private static final String UUID_CHARACTER_NOTIFY = "6E400003-B5A3-F393-E0A9-E50E24DCCA9E";
    private static final String UUID_CHARACTER_DATA = "6E400002-B5A3-F393-E0A9-E50E24DCCA9E";

    /**
     * send02() writes this array after openNotify() enables notifications; the reply is matched by
     * its first three bytes, not compared with this array.
     */
    private static final byte[] sRequestVersionData =
            {0x23, 0x23, 0x02, 0x00, 0x00, 0x00, 0x00};

    /**
     * Target device for the current entry. startScan() resets it to null, and onScanFinished
     * reports failure only while it is still null.
     */
    private BleDevice mCurrentBleDevice;

    private IRepeatRefresh mRefresh ;

    /**
     * Shared by the scan and by the openNotify/send02 steps: send() is called when a step starts
     * and response() when its callback ends it.
     */
    private OrderTimeout mTimeout;

    public RepeatRefreshUtil2() {
        initTimeout();
    }

    public void setRefreshCallback(IRepeatRefresh callback) {
        mRefresh = callback;
    }

    /**
     * startRefresh() is reported even for an empty list. This class never changes
     * mRefreshingIndex, so each call handles only the entry the caller's index points to.
     */
    public void excute() {
        mRefresh.startRefresh();
        if(DeviceManageActivity.mToRefreshDevices.size() == 0){
            return;
        }
        startScan();
    }

    private void startScan() {
        // An index outside mToRefreshDevices throws here, because only the empty list is checked
        // earlier.
        final DeviceCardEntity entity = DeviceManageActivity.mToRefreshDevices.get(DeviceManageActivity.mRefreshingIndex);
        mCurrentBleDevice = null;
        for (BleDevice device : RefreshDeviceService.mLocalDeviceCache) {
            if (device.getMac().equals(entity.getTotalMac())) {
                mCurrentBleDevice = device;
                break;
            }
        }

        // A cache hit completes with the stored scan record, without opening a connection or
        // arming the timeout.
        if (mCurrentBleDevice != null) {
            //搜到设备后，拿scanrecord
            byte[] scanRecord = mCurrentBleDevice.getScanRecord();
            mRefresh.onOneDeviceComplete(mCurrentBleDevice.getDevice(), scanRecord);

        } else {
            // 开启了一个新的扫描，把前面的取消掉
            if (BleManager.getInstance().getScanSate() != BleScanState.STATE_IDLE) {
                BleManager.getInstance().cancelScan();
            }

            SendData4.initScanConfig();
            // Armed once for the whole scan and answered either by a MAC match in onScanning or by
            // onScanFinished when nothing matched.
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
                public void onScanning(BleDevice result) {
                    if (result != null && SendData4.isBoeDevice(result.getName())) {
                        // Exact String comparison of the MACs, the same rule the cache lookup
                        // uses.
                        if(entity.getTotalMac().equals(result.getMac())) {
                            mTimeout.response();
                            mCurrentBleDevice = result;
                            // end the scan now (as RepeatRefreshUtil1 does): left running, the next
                            // device's excute() cancels it and its late onScanFinished would report
                            // that next device as failed
                            BleManager.getInstance().cancelScan();
                            byte[] scanRecord = mCurrentBleDevice.getScanRecord();
                            mRefresh.onOneDeviceComplete(mCurrentBleDevice.getDevice(), scanRecord);
                        }
                    }
                }

                @Override
                public void onScanFinished(List<BleDevice> scanResultList) {
                    //把扫描到的蓝牙添加到蓝牙缓存里面去，下次刷新时可以直接连接
                    for (BleDevice _device : scanResultList) {
                        // A device is kept only if isBoeDevice accepts its name and the cache does
                        // not already contain it, judged by BleDevice.equals, so repeated scans
                        // add no duplicates.
                        if (_device != null && SendData4.isBoeDevice(_device.getName()) && !RefreshDeviceService.mLocalDeviceCache.contains(_device)) {
                            RefreshDeviceService.mLocalDeviceCache.add(_device);
                        }
                    }
                    // Null means onScanning never matched, so this is the only failure report for
                    // a missed device; a match has already reported completion.
                    if (mCurrentBleDevice == null) {
                        mTimeout.response();
                        mRefresh.oneOneDeviceFailed();
                    }
                }
            });
        }
    }

    private void connectDevice(final BleDevice bleDevice) {
        LogUtils.d(TAG, "");
        mTimeout.send();
        if (!BleManager.getInstance().isConnected(bleDevice)) {
            BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
                @Override
                public void onStartConnect() {
                }

                @Override
                public void onConnectFail(BleDevice bleDevice, BleException exception) {
                    closeConnect(bleDevice);
                    mTimeout.response();
                    mRefresh.oneOneDeviceFailed();
                    LogUtils.d(TAG, "");
                }

                @Override
                public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                    mTimeout.response();
                    mCurrentBleDevice = bleDevice;
                    openNotify(bleDevice);
                    LogUtils.d(TAG, "连接成功，打开通知");
                }

                @Override
                public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
                }
            });
        } else {
            openNotify(bleDevice);
        }
    }

    /**
     * On a matching reply it reports the raw bytes and leaves the link open, while the failure
     * paths disconnect before reporting.
     */
    public void openNotify(final BleDevice bleDevice) {
        mTimeout.send();
        BleManager.getInstance().notify(
                bleDevice,
                UUID_SERVICE,
                UUID_CHARACTER_NOTIFY,
                new BleNotifyCallback() {

                    @Override
                    public void onNotifySuccess() {
                        mTimeout.response();
                        send02(bleDevice);
                        LogUtils.d(TAG, "打开通知成功");
                    }

                    @Override
                    public void onNotifyFailure(BleException exception) {
                        mTimeout.response();
                        closeConnect(bleDevice);
                        mRefresh.oneOneDeviceFailed();
                        LogUtils.d(TAG, "打开通知失败");
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        // Only a notification starting 0x23 0x23 0x04 answers the timeout armed by
                        // send02(); other notifications are ignored.
                        if (byteArrayStartWith(data, new byte[]{0x23, 0x23, 0x04})) {
                            mTimeout.response();
                            LogUtils.d(TAG, "电量回到成功");
                            if (mRefresh != null) {
                                mRefresh.onOneDeviceComplete(bleDevice.getDevice(), data);
                            }
                        }
                    }
                });
    }

    private void send02(final BleDevice bleDevice) {
        // onWriteSuccess is empty because completion comes through onCharacteristicChanged, which
        // calls response() for this send().
        mTimeout.send();
        BleManager.getInstance().write(
                bleDevice,
                UUID_SERVICE,
                UUID_CHARACTER_DATA,
                sRequestVersionData,
                new BleWriteCallback() {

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
     * Works on the BleManager singleton, so it drops all of the singleton's connections, not just
     * this refresh's, and destroys the manager.
     */
    public void stopAll(){
        BleManager.getInstance().disconnectAllDevice();
        BleManager.getInstance().destroy();
    }

    /**
     * True when data begins with all bytes of toStart, for example {0x23,0x23,0x04,0x01} against
     * {0x23,0x23,0x04}. Shorter or null arrays give false.
     */
    private boolean byteArrayStartWith(byte[] data,byte[] toStart) {
        if(data == null || toStart == null || data.length < toStart.length) {
            return false;
        }
        for(int i = 0;i < toStart.length;i++) {
            if(data[i] != toStart[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Each byte is made unsigned by byte2Int, passed to NumberUtils.decimalToHex and followed by a
     * comma. {0x0A,(byte)0xFF} gives decimalToHex(10)+","+decimalToHex(255)+",", and an empty
     * array gives an empty string.
     */
    public String byteArray2Str(byte[] thisByte) {
        int len  = thisByte.length;
        String getString = "";
        for (int i = 0; i < len;i++) {
            getString += NumberUtils.decimalToHex(byte2Int(thisByte[i]));
            getString += ",";
        }
        return getString;
    }

    /**
     * Returns a value in 0..255, so (byte)0x80, which is -128, becomes 128. The zero branch gives
     * the same result as the mask.
     */
    private int byte2Int(byte b) {
        if (b == 0) {
            return 0;
        }
        return b & 0xff;
    }

    /**
     * The lambda ignores resend and reads mRefresh when the timeout fires, so the failure goes to
     * whatever callback setRefreshCallback() has set by then.
     */
    private void initTimeout() {
        mTimeout = new OrderTimeout();
        mTimeout.setTimeoutCallback(resend -> mRefresh.oneOneDeviceFailed());
    }
}
