package com.pelvarex.card.app.blutooth.repeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;

import com.pelvarex.card.app.AppTestBase;
import com.pelvarex.card.app.service.RefreshDeviceService;
import com.pelvarex.card.app.ui.device.BlueDeviceInfoUtils;
import com.pelvarex.card.app.ui.home.fragment.DeviceFragment;
import com.pelvarex.card.app.ui.meeting.entity.DeviceCardEntity;
import com.pelvarex.stub.badge.BadgeStandIn;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** J11: battery and version read from the badges one after another, as the device tab drives it. */
public class RepeatRefreshUtil1Test extends AppTestBase {
    private final List<String> results = new ArrayList<>();
    private int failures;
    private RepeatRefreshUtil1 util;

    @Before
    public void setUp() {
        RefreshDeviceService.mLocalDeviceCache.clear();
        util = new RepeatRefreshUtil1();
        util.setRefreshCallback(new IRepeatRefresh() {
            @Override
            public void startRefresh() {
            }

            @Override
            public void onOneDeviceComplete(BluetoothDevice device, byte[] data) {
                // decoded as the device tab does: hex pieces padded to two digits
                StringBuilder hex = new StringBuilder();
                for (String piece : RepeatRefreshUtil1.byteArray2Str(data).split(",")) {
                    hex.append(piece.length() == 1 ? "0" + piece : piece);
                }
                results.add(device.getName() + " " + Math.round(BlueDeviceInfoUtils.getBatv(hex.toString()) * 1000)
                        + "mV v" + BlueDeviceInfoUtils.getVersion(hex.toString()));
                DeviceFragment.mRefreshingIndex++;
                if (DeviceFragment.mRefreshingIndex < DeviceFragment.mToRefreshDevices.size()) util.excute();
            }

            @Override
            public void oneOneDeviceFailed() {
                failures++;
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void stopRefresh() {
            }

            @Override
            public Bitmap getBitmap() {
                return null;
            }
        });
    }

    private static void select(String... macs) {
        DeviceFragment.mToRefreshDevices = new ArrayList<>();
        for (String mac : macs) {
            DeviceCardEntity card = new DeviceCardEntity();
            card.mac = mac;
            DeviceFragment.mToRefreshDevices.add(card);
        }
        DeviceFragment.mRefreshingIndex = 0;
    }

    @Test
    public void batteryAndVersionComeFromEachBadge() {
        BadgeStandIn.add("C0:11:22:33:66:01", "CR_074", 2950, 125);
        BadgeStandIn.add("C0:11:22:33:66:02", "CM_074", 2810, 131);
        select("C0 11 22 33 66 01", "C0 11 22 33 66 02");

        util.excute();
        waitUntil(() -> results.size() == 2);

        assertEquals("CR_074 2950mV v125", results.get(0));
        assertEquals("CM_074 2810mV v131", results.get(1));
        assertEquals(0, failures);
    }

    @Test
    public void aBadgeThatIsNotAroundFailsOnce() {
        select("C0 11 22 33 66 09");

        util.excute();
        for (int i = 0; i < 30; i++) ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        assertEquals(1, failures);
        assertEquals(0, results.size());
    }
}
