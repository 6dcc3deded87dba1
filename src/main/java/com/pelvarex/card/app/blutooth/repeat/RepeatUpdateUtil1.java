/*
 * Walks one badge through a firmware update as a chain of callbacks. excute picks the badge and
 * reads its file, startScan finds the badge in the shared cache or by scanning, and connectDevice
 * and openNotify set up the link. sendStart then announces the length and checksum; the badge's
 * READY reply triggers sendFirmware, and its DONE reply ends the run. Each stage restarts the
 * shared OrderTimeout and each ending stops it before reporting through IRepeatRefresh, so a stage
 * that hangs ends in the timeout's failure. The class only reads UpdateDeviceService's list and
 * index; moving on is up to the callback's owner.
 */
package com.pelvarex.card.app.blutooth.repeat;

import android.bluetooth.BluetoothGatt;
import android.text.TextUtils;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.pelvarex.card.app.TApps;
import com.pelvarex.card.app.blutooth.SendData4;
import com.pelvarex.card.app.blutooth.utils.LogUtils;
import com.pelvarex.card.app.blutooth.utils.OrderTimeout;
import com.pelvarex.card.app.network.bean.HardwareVersionInfo;
import com.pelvarex.card.app.service.RefreshDeviceService;
import com.pelvarex.card.app.service.UpdateDeviceService;
import com.pelvarex.card.app.ui.meeting.entity.DeviceCardEntity;
import com.tubang.tbcommon.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

/**
 * Updates the firmware of one badge: UpdateDeviceService.mToRefreshDevices at
 * UpdateDeviceService.mRefreshingIndex, with the file that UpdateDeviceService.mHardwareInfo names
 * for the badge's type (downloaded beforehand into the file cache). The badge is taken from the
 * scan cache or found by a scan, then connected over the badge service (Nordic UART layout, as in
 * RepeatRefreshUtil3).
 *
 * <p>Firmware transfer, chosen for this project (the badge stand-in speaks the same):
 * <pre>
 *   app   23 23 05 L0 L1 L2 S0 S1   start: firmware length L (24-bit little endian) and the
 *                                   16-bit sum S of all its bytes (little endian)
 *   badge 23 23 06 00               ready (06 01: refused)
 *   app   the firmware bytes, written in 20-byte pieces
 *   badge 23 23 07 00               received and checked (07 01: sum wrong)
 * </pre>
 * A badge with no file for its type, or already at that version, is reported as
 * onOneDeviceComplete(null, null).
 */
public class RepeatUpdateUtil1 {
    public static final String TAG = "RepeatUpdateUtil1";
    private static final String UUID_SERVICE = "6E400001-B5A3-F393-E0A9-E50E24DCCA9E";
    private static final String UUID_CHARACTER_NOTIFY = "6E400003-B5A3-F393-E0A9-E50E24DCCA9E";
    private static final String UUID_CHARACTER_DATA = "6E400002-B5A3-F393-E0A9-E50E24DCCA9E";
    public static final byte CMD_OTA_START = 0x05;
    public static final byte CMD_OTA_READY = 0x06;
    public static final byte CMD_OTA_DONE = 0x07;

    private IRepeatRefresh mRefresh;
    private OrderTimeout mTimeout;
    private BleDevice mCurrentBleDevice;
    private byte[] mFirmware;
    /**
     * True only while the firmware is being written, so onDisConnected can tell a dropped transfer
     * from any other disconnect.
     */
    private boolean mSending;

    public RepeatUpdateUtil1() {
        mTimeout = new OrderTimeout();
        // Fires when a stage gets no answer in time: it drops the link to the current badge, if
        // any, and reports this badge as failed.
        mTimeout.setTimeoutCallback(resend -> {
            if (mCurrentBleDevice != null) closeConnect(mCurrentBleDevice);
            mRefresh.oneOneDeviceFailed();
        });
    }

    public void setRefreshCallback(IRepeatRefresh callback) {
        mRefresh = callback;
    }

    public void excute() {
        mRefresh.startRefresh();
        // With an index past the end, the method returns after startRefresh and sends no further
        // callback.
        if (UpdateDeviceService.mRefreshingIndex >= UpdateDeviceService.mToRefreshDevices.size()) {
            return;
        }
        DeviceCardEntity entity = UpdateDeviceService.mToRefreshDevices.get(UpdateDeviceService.mRefreshingIndex);
        // A missing file, whether there is no entry, no download or no newer version, is reported
        // as a completion with null arguments, not as a failure.
        File file = firmwareFor(entity);
        if (file == null) {
            LogUtils.d(TAG, entity.getTotalMac() + " 没有升级文件");
            mRefresh.onOneDeviceComplete(null, null);
            return;
        }
        try {
            mFirmware = Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            LogUtils.e(TAG, "读取升级文件失败 " + e);
            mRefresh.oneOneDeviceFailed();
            return;
        }
        startScan(entity);
    }

    /** The downloaded file for the badge's type, or null when there is none or it is not newer. */
    private File firmwareFor(DeviceCardEntity entity) {
        List<HardwareVersionInfo> infos = UpdateDeviceService.mHardwareInfo;
        if (infos == null || TextUtils.isEmpty(entity.fwType)) return null;
        String type = entity.fwType;
        if (!type.contains("_")) {
            if (TextUtils.isEmpty(entity.screenType) || !entity.screenType.contains("_")) return null;
            // the same type name that the firmware query was made with: "CR" + "_0" + "74"
            type = entity.fwType + "_0" + entity.screenType.split("_")[1];
        }
        // The first entry with a matching type and a filename decides. A version that is not
        // newer, or a file not in the cache, gives null without looking further.
        for (HardwareVersionInfo info : infos) {
            if (!type.equals(info.type) || TextUtils.isEmpty(info.filename)) continue;
            if (isUpToDate(entity.version, info.version)) return null;
            // The cache name replaces each '/' with '_', so "fw/CR_074.bin" is looked up as
            // "fw_CR_074.bin".
            File file = new File(FileUtils.getFileCachePath(TApps.getApplication()), info.filename.replaceAll("/", "_"));
            return file.exists() ? file : null;
        }
        return null;
    }

    /**
     * Compares the versions as whole numbers: current "12" with offered "13" gives false, so the
     * update goes ahead, while "13" with "13" gives true. A null or non-numeric version throws
     * inside and counts as not up to date.
     */
    private static boolean isUpToDate(String current, String offered) {
        try {
            return Integer.parseInt(current.trim()) >= Integer.parseInt(offered.trim());
        } catch (RuntimeException e) {
            return false;
        }
    }

    private void startScan(DeviceCardEntity entity) {
        // Cleared first because onScanning treats null as meaning no badge has been chosen yet.
        mCurrentBleDevice = null;
        for (BleDevice device : RefreshDeviceService.mLocalDeviceCache) {
            if (SendData4.equalsMac(device.getMac(), entity.getTotalMac())) {
                mCurrentBleDevice = device;
                break;
            }
        }
        if (mCurrentBleDevice != null) {
            connectDevice(mCurrentBleDevice);
            return;
        }
        // A scan already in progress is cancelled so this one can start, and the rule goes back to
        // the default length.
        if (BleManager.getInstance().getScanSate() != BleScanState.STATE_IDLE) {
            BleManager.getInstance().cancelScan();
        }
        SendData4.initScanConfig();
        mTimeout.send();
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
            }

            @Override
            public void onScanning(BleDevice result) {
                // The null check stops a late result for the same badge, which can arrive while
                // cancelling, from opening a second connection.
                if (mCurrentBleDevice == null && result != null && SendData4.isBoeDevice(result.getName())
                        && SendData4.equalsMac(entity.getTotalMac(), result.getMac())) {
                    mTimeout.response();
                    mCurrentBleDevice = result;
                    BleManager.getInstance().cancelScan();
                    connectDevice(result);
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {
                // Every badge seen goes into the shared cache so later runs can skip scanning.
                for (BleDevice device : scanResultList) {
                    if (device != null && SendData4.isBoeDevice(device.getName())
                            && !RefreshDeviceService.mLocalDeviceCache.contains(device)) {
                        RefreshDeviceService.mLocalDeviceCache.add(device);
                    }
                }
                if (mCurrentBleDevice == null) {
                    mTimeout.response();
                    mRefresh.oneOneDeviceFailed();
                }
            }
        });
    }

    private void connectDevice(BleDevice bleDevice) {
        mTimeout.send();
        if (BleManager.getInstance().isConnected(bleDevice)) {
            openNotify(bleDevice);
            return;
        }
        BleManager.getInstance().connect(bleDevice, new BleGattCallback() {
            @Override
            public void onStartConnect() {
            }

            @Override
            public void onConnectFail(BleDevice device, BleException exception) {
                mTimeout.response();
                mRefresh.oneOneDeviceFailed();
                LogUtils.d(TAG, "连接失败 " + exception.getMessage());
            }

            @Override
            public void onConnectSuccess(BleDevice device, BluetoothGatt gatt, int status) {
                mCurrentBleDevice = device;
                openNotify(device);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                // Only a drop the app did not ask for during the transfer counts here. mSending is
                // cleared first so the failure is reported just once.
                if (!isActiveDisConnected && mSending) {
                    mSending = false;
                    mTimeout.response();
                    mRefresh.oneOneDeviceFailed();
                }
            }
        });
    }

    private void openNotify(BleDevice bleDevice) {
        mTimeout.send();
        BleManager.getInstance().notify(bleDevice, UUID_SERVICE, UUID_CHARACTER_NOTIFY, new BleNotifyCallback() {
            @Override
            public void onNotifySuccess() {
                // The start frame goes out only once notifications are on, so the READY reply
                // cannot be missed.
                sendStart(bleDevice);
            }

            @Override
            public void onNotifyFailure(BleException exception) {
                closeConnect(bleDevice);
                mTimeout.response();
                mRefresh.oneOneDeviceFailed();
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                // Frames shorter than four bytes, frames without the 0x23 0x23 lead and unknown
                // commands are all ignored.
                if (data == null || data.length < 4 || data[0] != 0x23 || data[1] != 0x23) return;
                if (data[2] == CMD_OTA_READY) {
                    if (data[3] == 0) {
                        sendFirmware(bleDevice);
                    } else {
                        fail(bleDevice, "设备拒绝升级");
                    }
                } else if (data[2] == CMD_OTA_DONE) {
                    mSending = false;
                    mTimeout.response();
                    closeConnect(bleDevice);
                    if (data[3] == 0) {
                        LogUtils.d(TAG, bleDevice.getMac() + " 升级完成");
                        mRefresh.onOneDeviceComplete(bleDevice.getDevice(), data);
                    } else {
                        LogUtils.d(TAG, bleDevice.getMac() + " 升级校验失败");
                        mRefresh.oneOneDeviceFailed();
                    }
                }
            }
        });
    }

    private void sendStart(BleDevice bleDevice) {
        int length = mFirmware.length;
        int sum = 0;
        // The bytes are summed as unsigned values, and only the low 16 bits are sent. For example,
        // a 70000-byte file gives length bytes 70 11 01, and bytes FF and 01, which sum to 256,
        // give 00 01.
        for (byte b : mFirmware) sum += b & 0xFF;
        byte[] start = {0x23, 0x23, CMD_OTA_START,
                (byte) length, (byte) (length >> 8), (byte) (length >> 16),
                (byte) sum, (byte) (sum >> 8)};
        mTimeout.send();
        BleManager.getInstance().write(bleDevice, UUID_SERVICE, UUID_CHARACTER_DATA, start, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
            }

            @Override
            public void onWriteFailure(BleException exception) {
                fail(bleDevice, "写入失败");
            }
        });
    }

    private void sendFirmware(BleDevice bleDevice) {
        // Set before the write so a drop during the transfer gets reported.
        mSending = true;
        mTimeout.send();
        // The whole image goes to FastBle, which splits it into pieces and calls onWriteSuccess
        // once for each piece.
        BleManager.getInstance().write(bleDevice, UUID_SERVICE, UUID_CHARACTER_DATA, mFirmware, new BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                // every piece that gets through gives the badge the full time again
                mTimeout.send();
            }

            @Override
            public void onWriteFailure(BleException exception) {
                fail(bleDevice, "写入失败");
            }
        });
    }

    /**
     * Shared ending for refusals and write errors. mSending is cleared before disconnecting so no
     * second failure follows.
     */
    private void fail(BleDevice bleDevice, String why) {
        LogUtils.d(TAG, bleDevice.getMac() + " " + why);
        mSending = false;
        mTimeout.response();
        closeConnect(bleDevice);
        mRefresh.oneOneDeviceFailed();
    }

    private void closeConnect(BleDevice bleDevice) {
        BleManager.getInstance().disconnect(bleDevice);
    }

    /**
     * The timer is ended first so no timeout report follows teardown.
     */
    public void stopAll() {
        mTimeout.response();
        BleManager.getInstance().disconnectAllDevice();
        BleManager.getInstance().destroy();
    }
}
