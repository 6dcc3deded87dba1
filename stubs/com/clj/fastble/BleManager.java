package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

/**
 * Stand-in for FastBle's BleManager (com.clj.fastble), written over the Android Bluetooth API.
 */
public class BleManager {
    private static final BleManager INSTANCE = new BleManager();
    private Application context;
    private BluetoothAdapter adapter;

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application app) {
        context = app;
        BluetoothManager manager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = manager == null ? null : manager.getAdapter();
    }
}
