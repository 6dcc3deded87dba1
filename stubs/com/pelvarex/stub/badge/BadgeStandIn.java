package com.pelvarex.stub.badge;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the e-paper badges around the phone, reached through Robolectric's Bluetooth
 * shadows (the host of every run): each badge advertises to the phone's BLE scanner
 * (ShadowBluetoothLeScanner) and answers connections made with connectGatt (through
 * ShadowBluetoothDevice's connection interceptor and ShadowBluetoothGatt), so both the FastBle
 * replacement and the app's raw GATT code reach it.
 *
 * <p>Use from a run: {@code Badge b = BadgeStandIn.add("C0:11:22:33:44:55", "CR_074", 2950, 125);}
 * then read {@code b.getLastImage()}, {@code b.getLastImageBitmap(w, h)}, {@code
 * b.getLastFirmware()}; {@code b.setAnswering(false)} makes it ignore connections, {@code
 * b.setRefusingNotifications(true)} and {@code b.setRefusingWrites(true)} make it refuse what is
 * written to it. Adding the first badge switches Bluetooth on and grants the app the Bluetooth
 * permissions (as the user would). Badges belong to the running application: a new run starts
 * with none.
 */
public final class BadgeStandIn {
    private static final Map<String, Badge> BADGES = new ConcurrentHashMap<>();
    private static Application owner;

    private BadgeStandIn() {
    }

    /**
     * Puts a badge in range: mac "AA:BB:CC:DD:EE:FF", name "CR_074" (type and size), battery in
     * millivolts (2700 empty … 3000 full), firmware version (0…999).
     */
    public static synchronized Badge add(String mac, String name, int batteryMillivolts, int version) {
        Application app = host();
        String address = mac.toUpperCase().replace(' ', ':');
        Badge old = BADGES.remove(address);
        if (old != null) old.shutdown();
        Badge badge = new Badge(address, name, batteryMillivolts, version, -50 - BADGES.size());
        BADGES.put(address, badge);
        BluetoothAdapter adapter = adapter(app);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(name);
        shadowDevice.setGattConnectionInterceptor(badge::onConnect);
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        scanner.addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(badge.advertisement()),
                badge.rssi, SystemClock.elapsedRealtimeNanos()));
        return badge;
    }

    /** The badge with this MAC (colons or spaces), or null. */
    public static Badge get(String mac) {
        host();
        return BADGES.get(mac.toUpperCase().replace(' ', ':'));
    }

    /** Three badges for a demo run: an LZO black/white/red 7.4", an LZ4 4.2", a 7-colour 7.4". */
    public static void addDemoBadges() {
        add("C0:00:00:00:07:41", "CR_074", 2960, 125);
        add("C0:00:00:00:04:21", "CG_042", 2900, 118);
        add("C0:00:00:00:07:42", "CM_074", 2990, 130);
    }

    private static synchronized Application host() {
        Application app = RuntimeEnvironment.getApplication();
        if (owner != app) {
            for (Badge b : BADGES.values()) b.shutdown();
            BADGES.clear();
            owner = app;
            ShadowApplication shadowApp = Shadow.extract(app);
            shadowApp.grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.ACCESS_FINE_LOCATION);
            ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter(app));
            shadowAdapter.setEnabled(true);
        }
        return app;
    }

    private static BluetoothAdapter adapter(Application app) {
        BluetoothManager manager = (BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager.getAdapter();
    }
}
