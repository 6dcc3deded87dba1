package com.clj.fastble.data;

/**
 * Stand-in for FastBle's BleScanState (com.clj.fastble): whether a scan is running.
 */
public enum BleScanState {
    STATE_IDLE,
    STATE_SCANNING
}
