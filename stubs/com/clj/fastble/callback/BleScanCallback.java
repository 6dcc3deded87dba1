package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

import java.util.List;

/**
 * Stand-in for FastBle's BleScanCallback (com.clj.fastble). All methods run on the main thread.
 * onLeScan sees every advertisement; onScanning sees each device once per scan; onScanFinished
 * gets the devices found when the scan ends (timeout or cancel).
 */
public abstract class BleScanCallback {
    public abstract void onScanStarted(boolean success);

    public void onLeScan(BleDevice bleDevice) {
    }

    public abstract void onScanning(BleDevice bleDevice);

    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
