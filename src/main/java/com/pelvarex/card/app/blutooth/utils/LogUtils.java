package com.pelvarex.card.app.blutooth.utils;

import android.util.Log;

/**
 * The app's log lines, each under its caller's tag.
 */
public class LogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
