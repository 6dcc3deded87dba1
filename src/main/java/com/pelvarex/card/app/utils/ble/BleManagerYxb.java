/*
 * Scans for devices by name and drives each one through connecting, service discovery,
 * notification setup and a command and data exchange over one write and one notify characteristic.
 * startTrans resets a device and hands it to connectDevice, which claims the shared connectIdle
 * flag, arms a timeout and opens GATT. The GATT callback then advances step by step, and each step
 * replaces the device's pending TimeOutManager timeout keyed by its MAC. Once notifications are
 * on, the device's acknowledgements pick the next write: ACK_CMD sends the next command and
 * ACK_DATA the next data packet, while write completions chain the packets of a block. Every
 * outcome reaches TransStatus, either as a connect result or as a transfer result.
 */
package com.pelvarex.card.app.utils.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BleManagerYxb implements IBleManager {

    private final String TAG = "BLE_MANAGER";

    private static final UUID[] SCAN_SERVICE_ARRAY = {UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E")};
    /**
     * This is the standard Client Characteristic Configuration descriptor, which must be written
     * to turn notifications on.
     */
    private static final UUID UUID_CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");       // notify descriptor UUID
    private static final UUID UUID_SERVICE = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");//Service
    private static final UUID UUID_CHARACTER_NOTIFY = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");//notify
    private static final UUID UUID_CHARACTER_DATA = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");//Charcter write

    /**
     * The badge's two acknowledgements of the image transfer, chosen once for this project (the
     * badge stand-in sends the same): ACK_DATA answers a data command ("send the packet"),
     * ACK_CMD answers the start command and each received packet ("send the next command").
     */
    public static final byte[] ACK_DATA = {0x23, 0x23, 0x11, 0x00};
    public static final byte[] ACK_CMD = {0x23, 0x23, 0x01, 0x00};

    /**
     * Matches two capital letters, or BOE_ followed by letters and digits, then an underscore and
     * two or three digits, for example "AB_07" or "BOE_X1_123". The ^ and $ anchors make find()
     * accept only the whole name.
     */
    private final Pattern namePattern = Pattern.compile("^([A-Z]{2}|BOE_[A-Za-z0-9]+)_\\d{2,3}$");//需要搜索的 蓝牙名字

    private final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    private final Context context;
    private final TransStatus transStatus;

    /**
     * The flag is set free again once a connection is up, on the connect timeout, or when
     * connecting is given up. It therefore guards only the connecting phase, not the data
     * exchange.
     */
    private volatile boolean connectIdle = true;//连接空闲标识。同一时间只允许一个链接

    /**
     * Lets connectDevice allow this device to reconnect while the slot is taken, and makes
     * startTrans wait before trying the same device again.
     */
    private BleDeviceYxb currentTryConnectDevice;//当前正在尝试连接的设备。null标识没有

    private final Set<String> macs = new HashSet<>();

    //扫描设备
    private final BluetoothAdapter.LeScanCallback leScanCallback = (bluetoothDevice, rssi, scanRecord) -> {
        // Devices without a name are skipped. The set keeps each matching address once, however
        // often the device is seen.
        String bleName = bluetoothDevice.getName();
        if (TextUtils.isEmpty(bleName)) return;
        Matcher matcher = namePattern.matcher(bleName);
        if (matcher.find()) {
            String mac = bluetoothDevice.getAddress();
            Log.i(TAG, "" + mac);
            macs.add(mac);
        }
    };

    /**
     * Logs the address of devices whose name starts with "CC". Batch results and scan failures go
     * to the base class.
     */
    private final ScanCallback callback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BluetoothDevice device = result.getDevice();
            if (TextUtils.isEmpty(device.getName())) return;
            if (device.getName().startsWith("CC")) {
                Log.i(TAG, "" + device.getAddress());
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }
    };


    public BleManagerYxb(Context context, TransStatus transStatus) {
        this.context = context;
        this.transStatus = transStatus;
    }


    /**
     * Does the same as startScan: both start the legacy LE scan with leScanCallback, so the
     * results land in macs.
     */
    public void startScanDevice() {
        mBluetoothAdapter.startLeScan(leScanCallback);
    }


    /**
     * Synchronized together with connectDevice, so two devices cannot start at once. A device that
     * is already connected is reported as connected at once, with nothing reset. Otherwise its
     * flags are cleared and its BluetoothDevice is fetched again from the MAC. The startTime set
     * here is the base for the 17 s retry limit in the GATT callback.
     */
    @Override
    public synchronized void startTrans(BleDeviceYxb deviceYxb) {
        String deviceMac = deviceYxb.getMac();
        if (deviceYxb.isConnected()) {

            transStatus.onConnectFinished(deviceYxb, true);
            Log.e(TAG, deviceMac + " 准备重试时，已经建立连接");
            return;
        }
        if (currentTryConnectDevice == deviceYxb) {
            // Blocks the calling thread for 2 s before trying the same device again.
            SystemClock.sleep(2000);
        }
        deviceYxb.setStartTime(System.currentTimeMillis());
        deviceYxb.setGatt(null);
        deviceYxb.setTransFinished(false);
        deviceYxb.setMarkFailed(false);
        deviceYxb.setConnected(false);
        deviceYxb.setDevice(mBluetoothAdapter.getRemoteDevice(deviceMac));
        currentTryConnectDevice = deviceYxb;
        connectDevice(deviceYxb);
    }

    @Override
    public void startScan() {
        mBluetoothAdapter.startLeScan(leScanCallback);
    }

    @Override
    public void stopScan() {
        mBluetoothAdapter.stopLeScan(leScanCallback);
    }

    @Override
    public boolean isConnectIdle() {
        return connectIdle;
    }

    @Override
    public void restConnectIdle(boolean flag) {
        this.connectIdle = flag;
    }


    private synchronized void connectDevice(BleDeviceYxb deviceYxb) {
        // When the slot is busy, other devices are refused with a connect failure. The device that
        // already holds the slot may try again, which is how reconnectDevice retries.
        if (!isConnectIdle() && currentTryConnectDevice != deviceYxb) {
            transStatus.onConnectFinished(deviceYxb, false);
            return;
        }
        connectIdle = false;
        BluetoothDevice device = deviceYxb.getDevice();
        String mac = deviceYxb.getMac();
        //如果长时间没有回调，标记本次任务为失败
        TimeOutManager.start(mac, 32 * 1000, () -> {
            Log.e(TAG, mac + "");
            BluetoothGatt gatt = deviceYxb.getGatt();
            if (gatt != null)
                gatt.close();
            connectIdle = true;
            transStatus.onConnectFinished(deviceYxb, false);
        });
        BluetoothGattCallback gattCallback = getGattCallback(deviceYxb);
        // The TRANSPORT_LE parameter exists from API 23. Passing it makes the stack use LE even
        // for a dual-mode device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            deviceYxb.setGatt(device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE));
        } else {
            deviceYxb.setGatt(device.connectGatt(context, false, gattCallback));
        }

    }

    /**
     * 创建设备的GATT回调
     */
    private BluetoothGattCallback getGattCallback(BleDeviceYxb bleDeviceYxb) {
        String mac = bleDeviceYxb.getMac();
        // Builds one callback per connection attempt, bound to a single device and its MAC. Every
        // timeout it arms uses that MAC, so each new one replaces the previous one.
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                // Synchronizing on the device object keeps state changes for this device from
                // interleaving.
                synchronized (bleDeviceYxb) {
                    TimeOutManager.stop(mac);
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        Log.e(TAG, mac + "" + status);
                        gatt.close();
                        //如果超过最大尝试间隔，结束任务，避免任务阻塞
                        if (System.currentTimeMillis() - bleDeviceYxb.getStartTime() > 17 * 1000) {
                            connectIdle = true;
                            transStatus.onTransFinished(bleDeviceYxb, false);
                        } else {
                            reconnectDevice(bleDeviceYxb);
                        }
                        return;
                    }
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        bleDeviceYxb.setGatt(gatt);
                        bleDeviceYxb.setConnected(true);
                        Log.e(TAG, mac + "");
                        // Because the slot is freed here, another device may start connecting
                        // while this device is still transferring.
                        connectIdle = true;
                        transStatus.onConnectFinished(bleDeviceYxb, true);

                        TimeOutManager.start(mac, 6000, () -> {
                            //如果6S后没有回调，标记任务失败
                            Log.e(TAG, mac + "发现服务超时未回调！");
                            bleDeviceYxb.setConnected(false);
                            bleDeviceYxb.getGatt().close();
                            bleDeviceYxb.setGatt(null);
                            transStatus.onTransFinished(bleDeviceYxb, false);
                        });
                        // The result arrives in onServicesDiscovered, which stops this 6 s
                        // timeout.
                        gatt.discoverServices();
                    } else {
                        Log.e(TAG, mac + " 设备断开连接");
                        gatt.close();
                        //已经连上的设备断开，直接标记传输失败
                        if (bleDeviceYxb.isConnected()) {
                            bleDeviceYxb.getGatt().close();
                            bleDeviceYxb.setGatt(null);
                            bleDeviceYxb.setConnected(false);
                            connectIdle = true;
                            transStatus.onTransFinished(bleDeviceYxb, false);
                        } else if (System.currentTimeMillis() - bleDeviceYxb.getStartTime() > 17 * 1000) {//如果超过最大尝试间隔17S，结束任务，避免任务阻塞
                            connectIdle = true;
                            transStatus.onTransFinished(bleDeviceYxb, false);

                        } else {
                            reconnectDevice(bleDeviceYxb);
                        }
                    }
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                Log.e(TAG, mac + "");
                TimeOutManager.stop(mac);
                // The status argument is not checked; only whether the service is present decides
                // the outcome.
                BluetoothGattService gattService = gatt.getService(UUID_SERVICE);
                if (gattService == null) {
                    Log.e(TAG, mac + "数据服务为空！");
                    bleDeviceYxb.setConnected(false);
                    bleDeviceYxb.getGatt().close();
                    bleDeviceYxb.setGatt(null);
                    transStatus.onTransFinished(bleDeviceYxb, false);
                    return;
                }
                BluetoothGattCharacteristic charaNotify = gattService.getCharacteristic(UUID_CHARACTER_NOTIFY);
                // Notifications need both this local switch and writing ENABLE_NOTIFICATION_VALUE
                // to the descriptor on the device. The result of that write comes back in
                // onDescriptorWrite.
                gatt.setCharacteristicNotification(charaNotify, true);
                BluetoothGattDescriptor descriptor = charaNotify.getDescriptor(UUID_CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR);
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    Log.e(TAG, mac + "设备开启监听成功");
                    bleDeviceYxb.resetData();

                    //如果12S 也没有回调，直接同步回调任务结束。
                    TimeOutManager.start(mac, 12000, () -> {
                        Log.e(TAG, mac + "");
                        bleDeviceYxb.setConnected(false);
                        if (bleDeviceYxb.getGatt() != null)
                            bleDeviceYxb.getGatt().close();
                        bleDeviceYxb.setGatt(null);
                        transStatus.onTransFinished(bleDeviceYxb, false);
                    });
                    //开启监听之后再开始传输数据
                    sendNextCmd(bleDeviceYxb);
                } else {
                    // A failed descriptor write ends the transfer at once, with no reconnect
                    // attempt.
                    bleDeviceYxb.setConnected(false);
                    gatt.close();
                    bleDeviceYxb.setGatt(null);
                    transStatus.onTransFinished(bleDeviceYxb, false);
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                // A write that did not succeed is ignored here, and nothing further is written for
                // it.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    //当全部数据都传输完，等待一段时间后，再关闭GATT，并且回调，传输任务结束
                    if (!bleDeviceYxb.currentDataFinished()) {
                        sendNextData(bleDeviceYxb);   //接着写入下一个包
                    } else {
                        if (!bleDeviceYxb.hasNextData()) {
                            // 等待一段时间后再断开
                            SystemClock.sleep(bleDeviceYxb.getLastPackSize() / 2 + 2000);
                            long time = System.currentTimeMillis() - bleDeviceYxb.getStartTime();
                            Log.e(TAG, mac + "传输完成，耗时：" + time);
                            disconnect(bleDeviceYxb);
                            transStatus.onTransFinished(bleDeviceYxb, true);
                        } else {
                            // More blocks remain, so the device must send its next acknowledgement
                            // within 18 s.
                            TimeOutManager.stop(mac);
                            TimeOutManager.start(mac, 18000, () -> {
                                //如果18S内没有收到设备回调，强制断开连接，传输失败
                                disconnect(bleDeviceYxb);
                                transStatus.onTransFinished(bleDeviceYxb, false);
                            });
                        }
                    }
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                byte[] data = characteristic.getValue();
                // Any notification stops the pending timeout, even one that matches neither
                // acknowledgement. Such values are otherwise ignored, and no new timeout is armed
                // for them.
                TimeOutManager.stop(mac);
                if (arrayEquals(data, ACK_DATA))
                    sendNextData(bleDeviceYxb);
                else if (arrayEquals(data, ACK_CMD))
                    sendNextCmd(bleDeviceYxb);
            }
        };
    }

    /**
     * 重新连接设备
     */
    private void reconnectDevice(BleDeviceYxb bleDeviceYxb) {
        // The old GATT is released before any new attempt, so a retry always opens a fresh
        // connection.
        BluetoothGatt gatt = bleDeviceYxb.getGatt();
        bleDeviceYxb.setGatt(null);
        bleDeviceYxb.setConnected(false);
        if (gatt != null)
            gatt.close();
        System.out.println(bleDeviceYxb.getMac() + "");
        // Retries go through connectDevice while the transfer is unfinished and needRetry allows
        // it. Otherwise the failure is reported, and markFailed keeps it from being reported a
        // second time.
        if (!bleDeviceYxb.isTransFinished() && bleDeviceYxb.needRetry()) {
            connectDevice(bleDeviceYxb);
        } else {
            if (!bleDeviceYxb.isMarkFailed()) {
                bleDeviceYxb.setMarkFailed(true);
                connectIdle = true;
                transStatus.onConnectFinished(bleDeviceYxb, false);
            }
        }
    }

    /**
     * 发送数据
     */
    private void sendNextData(BleDeviceYxb bleDeviceYxb) {
        // Expects the connection and the service found earlier to still be present.
        BluetoothGatt gatt = bleDeviceYxb.getGatt();
        BluetoothGattCharacteristic charaWrite = gatt.getService(UUID_SERVICE).getCharacteristic(UUID_CHARACTER_DATA);
        byte[] nextData = bleDeviceYxb.getNextData();
        charaWrite.setValue(nextData);
        gatt.writeCharacteristic(charaWrite);
    }

    /**
     * 发送命令
     */
    private void sendNextCmd(BleDeviceYxb bleDeviceYxb) {
        BluetoothGatt gatt = bleDeviceYxb.getGatt();
        BluetoothGattCharacteristic charaWrite = gatt.getService(UUID_SERVICE)
                .getCharacteristic(UUID_CHARACTER_DATA);
        // Commands are written without response. The device's ACK notification, not a write
        // response, paces the next command.
        if (charaWrite.getWriteType() != BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE)
            charaWrite.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        byte[] nextCmd = bleDeviceYxb.getNextCmd();
        Log.i(TAG, bleDeviceYxb.getMac() + "" + byteToHex(nextCmd));
        charaWrite.setValue(nextCmd);
        gatt.writeCharacteristic(charaWrite);
    }

    /**
     * 断开连接
     */
    public void disconnect(BleDeviceYxb bleDeviceYxb) {
        // Marking the transfer finished makes reconnectDevice stop retrying this device.
        bleDeviceYxb.setTransFinished(true);
        BluetoothGatt gatt = bleDeviceYxb.getGatt();
        if (gatt != null) gatt.close();
        bleDeviceYxb.setConnected(false);
    }

    public void stopScanDevice() {
        // Stopping needs the same leScanCallback instance the scan was started with, and both
        // start methods use it.
        mBluetoothAdapter.stopLeScan(leScanCallback);

    }
}
