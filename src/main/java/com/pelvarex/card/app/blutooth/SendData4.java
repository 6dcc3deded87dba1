package com.pelvarex.card.app.blutooth;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.clj.fastble.BleManager;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.ui.device.callback.SimpleCallback;
import com.tubang.tbcommon.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Bluetooth setup shared by the screens: the BLE manager, the scan rule, the checks before a
 * scan, and the badge name rule.
 */
public class SendData4 {
    public static final int REQUEST_BLUETOOTH = 0x4B1E;
    /** The default scan length (FastBle's own default). */
    public static final long DEFAULT_SCAN_TIMEOUT = 10000;

    /**
     * Badge names: a two-letter type and the screen size without its dot ("CR_074", "CM_042"),
     * or the BOE form "BOE_x_074", maybe followed by a part of the badge's own ("CR_074_4401").
     */
    private static final Pattern BADGE_NAME = Pattern.compile("^([A-Z]{2}|BOE_[A-Za-z0-9]+)_\\d{2,3}(_[A-Za-z0-9]+)?$");

    public static void initBlueTooth(Activity activity) {
        if (activity == null) return;
        BleManager.getInstance().init(activity.getApplication());
        initScanConfig();
    }

    public static void initScanConfig() {
        initScanConfig(DEFAULT_SCAN_TIMEOUT);
    }

    public static void initScanConfig(long timeoutMs) {
        BleManager.getInstance().initScanRule(new BleScanRuleConfig.Builder().setScanTimeOut(timeoutMs).build());
    }

    /**
     * Calls back on the main thread when Bluetooth can be used: the adapter exists and is on, and
     * the scan/connect permissions are granted. Otherwise it asks for what is missing (the
     * permission prompt, the system's "turn Bluetooth on" screen) and does not call back.
     */
    public static void checkBluetooth(Activity activity, SimpleCallback callback) {
        if (activity == null) return;
        BluetoothManager manager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        if (adapter == null) {
            ToastUtils.makeText(activity.getString(R.string.ble_not_supported));
            return;
        }
        List<String> missing = missingPermissions(activity);
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_BLUETOOTH);
            return;
        }
        if (!adapter.isEnabled()) {
            ToastUtils.makeText(activity.getString(R.string.ble_turn_on));
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_BLUETOOTH);
            return;
        }
        if (callback == null) return;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.callback(null);
        } else {
            new Handler(Looper.getMainLooper()).post(() -> callback.callback(null));
        }
    }

    /**
     * The permissions that Bluetooth work requires (scan and connect, or location before
     * Android 12) and that are not granted yet.
     */
    public static List<String> missingPermissions(Context context) {
        String[] required = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
                : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
        List<String> missing = new ArrayList<>();
        for (String p : required) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                missing.add(p);
            }
        }
        return missing;
    }

    /** Whether a scanned name is one of our badges (null-safe). */
    public static boolean isBoeDevice(String name) {
        return !TextUtils.isEmpty(name) && BADGE_NAME.matcher(name).matches();
    }

    /** Compares two MACs ignoring ':' and spaces and letter case. */
    public static boolean equalsMac(String a, String b) {
        if (TextUtils.isEmpty(a) || TextUtils.isEmpty(b)) return false;
        return a.replace(":", "").replace(" ", "").equalsIgnoreCase(b.replace(":", "").replace(" ", ""));
    }
}
