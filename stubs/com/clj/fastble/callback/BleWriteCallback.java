package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

/**
 * Stand-in for FastBle's BleWriteCallback (com.clj.fastble). All methods run on the main thread.
 * Data longer than one write is split into 20-byte pieces; onWriteSuccess reports each piece
 * (current counts from 1 to total).
 */
public abstract class BleWriteCallback {
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
