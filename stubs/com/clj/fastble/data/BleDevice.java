package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;

/**
 * Stand-in for FastBle's BleDevice (com.clj.fastble): one advertising device as a scan saw it,
 * with its raw advertisement (scan record) and signal strength. Two BleDevices are equal when
 * their MAC addresses are.
 */
public class BleDevice {
    private final BluetoothDevice mDevice;
    private final byte[] mScanRecord;
    private final int mRssi;

    public BleDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        mDevice = device;
        mRssi = rssi;
        mScanRecord = scanRecord;
    }

    public BluetoothDevice getDevice() {
        return mDevice;
    }

    /** The address in colon form, e.g. "AA:BB:CC:DD:EE:FF". */
    public String getMac() {
        return mDevice == null ? null : mDevice.getAddress();
    }

    /** The advertised name (the name the system holds for the device). */
    public String getName() {
        return mDevice == null ? null : mDevice.getName();
    }

    public byte[] getScanRecord() {
        return mScanRecord;
    }

    public int getRssi() {
        return mRssi;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BleDevice)) return false;
        String mac = getMac();
        return mac != null && mac.equals(((BleDevice) o).getMac());
    }

    @Override
    public int hashCode() {
        String mac = getMac();
        return mac == null ? 0 : mac.hashCode();
    }

    @Override
    public String toString() {
        return "BleDevice{" + getName() + " " + getMac() + " rssi=" + mRssi + "}";
    }
}
