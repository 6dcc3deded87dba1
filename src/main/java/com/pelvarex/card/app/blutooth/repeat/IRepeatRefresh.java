package com.pelvarex.card.app.blutooth.repeat;

import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;

/**
 * Callbacks of the one-device-at-a-time Bluetooth helpers (RepeatRefreshUtil*, RepeatUpdateUtil1).
 */
public interface IRepeatRefresh {
    /** A run for the current device begins. */
    void startRefresh();

    /** The current device answered: its device and the frame or scan record it gave. */
    void onOneDeviceComplete(BluetoothDevice device, byte[] data);

    /** The current device could not be reached or did not answer. */
    void oneOneDeviceFailed();

    void onComplete();

    void stopRefresh();

    Bitmap getBitmap();
}
