package com.pelvarex.card.app.blutooth.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * A single timer for one Bluetooth order (scan, connect, notify, request). send() arms it or
 * re-arms it, response() disarms it; the callback runs on the main thread at most once per
 * arming. It waits longer than a scan (10 s) so that a scan that finds nothing is reported by
 * the scan itself, not twice.
 */
public class OrderTimeout {
    public static final long TIMEOUT_MS = 15000;

    public interface TimeoutCallback {
        void onTimeout(boolean resend);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TimeoutCallback callback;
    private final Runnable fire = () -> {
        TimeoutCallback cb = callback;
        if (cb != null) cb.onTimeout(false);
    };

    public void setTimeoutCallback(TimeoutCallback callback) {
        this.callback = callback;
    }

    public void send() {
        handler.removeCallbacks(fire);
        handler.postDelayed(fire, TIMEOUT_MS);
    }

    public void response() {
        handler.removeCallbacks(fire);
    }
}
