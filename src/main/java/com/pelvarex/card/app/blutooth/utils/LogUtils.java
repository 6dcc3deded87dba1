package com.pelvarex.card.app.blutooth.utils;

import android.util.Log;

/**
 * Logging for the Bluetooth code; a null message is logged as "null".
 */
public class LogUtils {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
