/*
 * Keeps one pending timeout per MAC, run as a delayed message on the main looper. start cancels
 * any earlier timeout for that MAC, takes a fresh id from a synchronized counter and records it in
 * WHAT_MAP; stop removes the id and its queued message. Callbacks therefore run on the main
 * thread, not on the thread that armed them.
 */
package com.pelvarex.card.app.utils.ble;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TimeOutManager {
    private static final Map<String, Integer> WHAT_MAP = new ConcurrentHashMap<>();

    private static volatile int what = 0;

    private static int getWhat() {
        synchronized (TimeOutManager.class) {
            what++;
            return what;
        }
    }

    private static final Handler mHandler = new Handler(Looper.getMainLooper(), msg -> {
        ((TimeOutCallback) msg.obj).callback();
        return false;
    });

    interface TimeOutCallback {
        void callback();
    }

    public static void start(String mac, int time, TimeOutCallback callback) {
        // A new timeout for the device replaces the one still pending.
        stop(mac);
        Message message = Message.obtain();
        int what = getWhat();
        message.what = what;
        message.obj = callback;
        WHAT_MAP.put(mac, what);
        mHandler.sendMessageDelayed(message, time);
    }

    public static void stop(String mac) {
        // An entry stays in the map after its callback has fired, so a later stop finds no queued
        // message to remove.
        Integer what = WHAT_MAP.remove(mac);
        if (what != null) mHandler.removeMessages(what);
    }
}
