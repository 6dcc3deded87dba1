package com.pelvarex.card.app.lifecycle;

import android.app.Activity;

import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.pelvarex.card.app.blutooth.SendData4;

import java.util.List;

/**
 * Asks, once the screen has been created, for the permissions that its Bluetooth work requires
 * and that are not granted yet (scan and connect, or location before Android 12).
 */
public class RequireObserver implements LifecycleObserver {
    public static final int REQUEST_CODE = 0x4B1F;
    private final Activity activity;

    public RequireObserver(Activity activity) {
        this.activity = activity;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        List<String> missing = SendData4.missingPermissions(activity);
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
        }
    }
}
