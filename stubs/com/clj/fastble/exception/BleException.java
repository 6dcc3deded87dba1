package com.clj.fastble.exception;

/**
 * Stand-in for FastBle's BleException (com.clj.fastble): why a Bluetooth operation failed, in its
 * message.
 */
public class BleException extends Exception {
    public BleException(String description) {
        super(description);
    }
}
