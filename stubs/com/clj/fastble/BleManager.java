/*
 * One shared instance holds the current scan session, its state and a map from device MAC to
 * Connection; init drops them all when given a different Application. Each Connection is its own
 * GATT callback: it reports success only after service discovery, keeps notify callbacks by
 * characteristic UUID, and queues write jobs so one piece is in flight at a time, the next sent
 * from onCharacteristicWrite.
 */
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for FastBle's BleManager (com.clj.fastble), written over the Android Bluetooth API:
 * scanning with BluetoothLeScanner, connecting with connectGatt (services are discovered before
 * success is reported), notifications through the client characteristic configuration
 * descriptor, and writes split into 20-byte pieces. Every callback runs on the main thread.
 */
public class BleManager {
    private static final BleManager INSTANCE = new BleManager();
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Fixed at 20 bytes here, whereas FastBle lets setSplitWriteNum change the piece size.
     */
    private static final int WRITE_PIECE = 20;
    /**
     * Fixed here, whereas FastBle lets setConnectOverTime change the connect timeout.
     */
    private static final long CONNECT_TIMEOUT = 10000;

    private Application context;
    private BleScanRuleConfig scanRule = new BleScanRuleConfig();
    private volatile BleScanState scanState = BleScanState.STATE_IDLE;
    private ScanSession scanSession;
    private final Map<String, Connection> connections = new ConcurrentHashMap<>();

    public static BleManager getInstance() {
        return INSTANCE;
    }

    /** A new application (a new process, as under Robolectric) starts with no scan or connection. */
    public synchronized void init(Application app) {
        if (context != app) {
            scanSession = null;
            scanState = BleScanState.STATE_IDLE;
            connections.clear();
        }
        context = app;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRule = config == null ? new BleScanRuleConfig() : config;
    }

    public BleScanState getScanSate() {
        return scanState;
    }

    private BluetoothAdapter adapter() {
        if (context == null) return null;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    // ---------------------------------------------------------------- scan

    public void scan(BleScanCallback callback) {
        // A null callback is ignored silently here, unlike FastBle, which throws
        // IllegalArgumentException.
        if (callback == null) return;
        BluetoothAdapter adapter = adapter();
        BluetoothLeScanner scanner = adapter != null && adapter.isEnabled() ? adapter.getBluetoothLeScanner() : null;
        ScanSession session;
        synchronized (this) {
            if (scanner == null || scanState != BleScanState.STATE_IDLE) {
                post(() -> callback.onScanStarted(false));
                return;
            }
            session = new ScanSession(callback, scanner);
            scanSession = session;
            scanState = BleScanState.STATE_SCANNING;
        }
        post(() -> callback.onScanStarted(true));
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        scanner.startScan(null, settings, session);
        long timeout = scanRule.getScanTimeOut();
        if (timeout > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(session.timeout, timeout);
        }
    }

    /** Stops the running scan: the state is idle on return, onScanFinished follows on the main thread. */
    public void cancelScan() {
        ScanSession session;
        synchronized (this) {
            session = scanSession;
        }
        if (session != null) finish(session);
    }

    private void finish(ScanSession session) {
        synchronized (this) {
            if (session.finished) return;
            session.finished = true;
            if (scanSession == session) {
                scanSession = null;
                scanState = BleScanState.STATE_IDLE;
            }
        }
        new Handler(Looper.getMainLooper()).removeCallbacks(session.timeout);
        try {
            session.scanner.stopScan(session);
        } catch (RuntimeException ignored) {
            // the adapter was switched off meanwhile
        }
        post(() -> session.callback.onScanFinished(new ArrayList<>(session.results)));
    }

    private final class ScanSession extends ScanCallback {
        final BleScanCallback callback;
        final BluetoothLeScanner scanner;
        final List<BleDevice> results = new ArrayList<>();
        final Runnable timeout = () -> finish(this);
        volatile boolean finished;

        ScanSession(BleScanCallback callback, BluetoothLeScanner scanner) {
            this.callback = callback;
            this.scanner = scanner;
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            byte[] record = result.getScanRecord() == null ? null : result.getScanRecord().getBytes();
            BleDevice device = new BleDevice(result.getDevice(), result.getRssi(), record);
            post(() -> {
                if (finished) return;
                callback.onLeScan(device);
                if (!results.contains(device)) {
                    results.add(device);
                    callback.onScanning(device);
                }
            });
        }

        @Override
        public void onBatchScanResults(List<ScanResult> list) {
            for (ScanResult r : list) onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, r);
        }

        @Override
        public void onScanFailed(int errorCode) {
            finish(this);
        }
    }

    // ---------------------------------------------------------------- connection

    public boolean isConnected(BleDevice device) {
        Connection c = device == null ? null : connections.get(device.getMac());
        return c != null && c.connected;
    }

    public BluetoothGatt connect(BleDevice device, BleGattCallback callback) {
        // Unlike FastBle, which fails the connect at once when Bluetooth is not enabled, this stub
        // never checks the adapter state and leaves that to connectGatt and the timeout. It also
        // never checks for a null callback, where FastBle throws IllegalArgumentException.
        if (device == null || device.getDevice() == null || context == null) {
            post(() -> callback.onConnectFail(device, new BleException("no device")));
            return null;
        }
        Connection old = connections.remove(device.getMac());
        if (old != null) old.close(true);
        Connection c = new Connection(device, callback);
        connections.put(device.getMac(), c);
        post(callback::onStartConnect);
        new Handler(Looper.getMainLooper()).postDelayed(c.connectTimeout, CONNECT_TIMEOUT);
        BluetoothGatt gatt = device.getDevice().connectGatt(context, false, c, BluetoothDevice.TRANSPORT_LE);
        synchronized (c) {
            if (c.gatt == null) c.gatt = gatt;
        }
        return gatt;
    }

    public void notify(BleDevice device, String serviceUuid, String notifyUuid, BleNotifyCallback callback) {
        Connection c = device == null ? null : connections.get(device.getMac());
        BluetoothGattCharacteristic ch = c == null ? null : c.characteristic(serviceUuid, notifyUuid);
        if (ch == null) {
            post(() -> callback.onNotifyFailure(new BleException("this characteristic not support notify!")));
            return;
        }
        BluetoothGattDescriptor descriptor = ch.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        if (!c.gatt.setCharacteristicNotification(ch, true) || descriptor == null) {
            post(() -> callback.onNotifyFailure(new BleException("gatt setCharacteristicNotification fail")));
            return;
        }
        c.notifyCallbacks.put(ch.getUuid(), callback);
        c.pendingNotify = ch.getUuid();
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!c.gatt.writeDescriptor(descriptor)) {
            c.notifyCallbacks.remove(ch.getUuid());
            post(() -> callback.onNotifyFailure(new BleException("gatt writeDescriptor fail")));
        }
    }

    public void write(BleDevice device, String serviceUuid, String writeUuid, byte[] data, BleWriteCallback callback) {
        Connection c = device == null ? null : connections.get(device.getMac());
        BluetoothGattCharacteristic ch = c == null ? null : c.characteristic(serviceUuid, writeUuid);
        if (ch == null || data == null) {
            post(() -> callback.onWriteFailure(new BleException("this characteristic not support write!")));
            return;
        }
        List<byte[]> pieces = new ArrayList<>();
        for (int i = 0; i < data.length; i += WRITE_PIECE) {
            pieces.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + WRITE_PIECE)));
        }
        if (pieces.isEmpty()) pieces.add(new byte[0]);
        c.startWrite(new WriteJob(ch, pieces, callback));
    }

    public void disconnect(BleDevice device) {
        Connection c = device == null ? null : connections.remove(device.getMac());
        if (c != null) c.close(true);
    }

    public void disconnectAllDevice() {
        for (String mac : new ArrayList<>(connections.keySet())) {
            Connection c = connections.remove(mac);
            if (c != null) c.close(true);
        }
    }

    /** Ends scans and connections; the manager stays usable (init is not needed again). */
    public void destroy() {
        cancelScan();
        disconnectAllDevice();
    }

    private static final class WriteJob {
        final BluetoothGattCharacteristic characteristic;
        final List<byte[]> pieces;
        final BleWriteCallback callback;
        int next;

        WriteJob(BluetoothGattCharacteristic characteristic, List<byte[]> pieces, BleWriteCallback callback) {
            this.characteristic = characteristic;
            this.pieces = pieces;
            this.callback = callback;
        }
    }

    private final class Connection extends BluetoothGattCallback {
        final BleDevice device;
        final BleGattCallback callback;
        final Map<UUID, BleNotifyCallback> notifyCallbacks = new ConcurrentHashMap<>();
        final List<WriteJob> writes = new ArrayList<>();
        volatile BluetoothGatt gatt;
        volatile boolean connected;
        volatile boolean ended;
        volatile UUID pendingNotify;
        final Runnable connectTimeout = () -> failConnect(new BleException("connect timeout"));

        Connection(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        BluetoothGattCharacteristic characteristic(String serviceUuid, String uuid) {
            if (!connected || gatt == null || serviceUuid == null || uuid == null) return null;
            try {
                BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
                return service == null ? null : service.getCharacteristic(UUID.fromString(uuid));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }

        void failConnect(BleException e) {
            synchronized (this) {
                if (ended || connected) return;
                ended = true;
            }
            connections.remove(device.getMac(), this);
            new Handler(Looper.getMainLooper()).removeCallbacks(connectTimeout);
            if (gatt != null) gatt.close();
            post(() -> callback.onConnectFail(device, e));
        }

        void close(boolean active) {
            boolean wasConnected;
            synchronized (this) {
                if (ended) return;
                ended = true;
                wasConnected = connected;
                connected = false;
            }
            new Handler(Looper.getMainLooper()).removeCallbacks(connectTimeout);
            BluetoothGatt g = gatt;
            if (g != null) {
                g.disconnect();
                g.close();
            }
            if (wasConnected) post(() -> callback.onDisConnected(active, device, g, BluetoothGatt.GATT_SUCCESS));
        }

        void startWrite(WriteJob job) {
            boolean idle;
            synchronized (writes) {
                writes.add(job);
                idle = writes.size() == 1;
            }
            if (idle) writeNext();
        }

        private void writeNext() {
            WriteJob job;
            synchronized (writes) {
                job = writes.isEmpty() ? null : writes.get(0);
            }
            if (job == null || gatt == null) return;
            job.characteristic.setValue(job.pieces.get(job.next));
            if (!gatt.writeCharacteristic(job.characteristic)) {
                endWrite(job, new BleException("gatt writeCharacteristic fail"));
            }
        }

        private void endWrite(WriteJob job, BleException e) {
            synchronized (writes) {
                writes.remove(job);
            }
            if (e != null) post(() -> job.callback.onWriteFailure(e));
            writeNext();
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (ended) return;
            if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                gatt = g;
                if (!g.discoverServices()) {
                    failConnect(new BleException("discoverServices fail"));
                }
            } else if (connected) {
                synchronized (this) {
                    ended = true;
                    connected = false;
                }
                connections.remove(device.getMac(), this);
                g.close();
                post(() -> callback.onDisConnected(false, device, g, status));
            } else {
                failConnect(new BleException("gatt status " + status));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (ended) return;
            if (status != BluetoothGatt.GATT_SUCCESS) {
                failConnect(new BleException("discover services status " + status));
                return;
            }
            synchronized (this) {
                if (ended) return;
                connected = true;
            }
            new Handler(Looper.getMainLooper()).removeCallbacks(connectTimeout);
            post(() -> callback.onConnectSuccess(device, g, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            UUID uuid = descriptor.getCharacteristic().getUuid();
            if (!uuid.equals(pendingNotify)) return;
            pendingNotify = null;
            BleNotifyCallback cb = notifyCallbacks.get(uuid);
            if (cb == null) return;
            if (status == BluetoothGatt.GATT_SUCCESS) {
                post(cb::onNotifySuccess);
            } else {
                notifyCallbacks.remove(uuid);
                post(() -> cb.onNotifyFailure(new BleException("descriptor write status " + status)));
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            WriteJob job;
            synchronized (writes) {
                job = writes.isEmpty() ? null : writes.get(0);
            }
            if (job == null || !job.characteristic.getUuid().equals(characteristic.getUuid())) return;
            if (status != BluetoothGatt.GATT_SUCCESS) {
                endWrite(job, new BleException("write status " + status));
                return;
            }
            int current = ++job.next;
            byte[] piece = job.pieces.get(current - 1);
            post(() -> job.callback.onWriteSuccess(current, job.pieces.size(), piece));
            if (current >= job.pieces.size()) {
                endWrite(job, null);
            } else {
                writeNext();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            BleNotifyCallback cb = notifyCallbacks.get(characteristic.getUuid());
            byte[] value = characteristic.getValue();
            if (cb == null || value == null) return;
            byte[] copy = value.clone();
            post(() -> cb.onCharacteristicChanged(copy));
        }
    }
}
