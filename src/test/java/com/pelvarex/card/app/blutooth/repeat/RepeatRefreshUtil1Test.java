/*
 * Checks how RepeatRefreshUtil1 reports a badge it cannot read. Each test puts one card into
 * DeviceFragment's static refresh list and starts the util. It then moves the main looper's clock
 * on 30 seconds, counting the callback's answers and failures.
 */
package com.pelvarex.card.app.blutooth.repeat;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;

import com.pelvarex.card.app.AppTestBase;
import com.pelvarex.card.app.service.RefreshDeviceService;
import com.pelvarex.card.app.ui.home.fragment.DeviceFragment;
import com.pelvarex.card.app.ui.meeting.entity.DeviceCardEntity;
import com.pelvarex.stub.badge.BadgeStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** A badge that the scan does not find, or that loses the request, is reported failed once (the order timer sees it too). */
public class RepeatRefreshUtil1Test extends AppTestBase {
    /**
     * JUnit makes a new instance for each test method, so both counters start at zero.
     */
    private int answers;
    private int failures;

    /** Asks the badge with this MAC for its battery and version, the clock running on 30 s. */
    private void ask(String mac) {
        // The device cache is static, so it is cleared to keep badges found by earlier tests out
        // of this run.
        RefreshDeviceService.mLocalDeviceCache.clear();
        RepeatRefreshUtil1 util = new RepeatRefreshUtil1();
        util.setRefreshCallback(new IRepeatRefresh() {
            @Override
            public void startRefresh() {
            }

            @Override
            public void onOneDeviceComplete(BluetoothDevice device, byte[] data) {
                answers++;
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
        DeviceCardEntity card = new DeviceCardEntity();
        card.mac = mac;
        DeviceFragment.mToRefreshDevices = new ArrayList<>();
        DeviceFragment.mToRefreshDevices.add(card);
        // The static list and index are set before excute, with index 0 pointing at the one card.
        DeviceFragment.mRefreshingIndex = 0;

        util.excute();
        // The clock moves one second at a time, 30 times; each step runs what has come due,
        // including tasks posted during an earlier step.
        for (int i = 0; i < 30; i++) ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void aBadgeThatIsNotAroundFailsOnce() {
        ask("C0 11 22 33 66 09");

        assertEquals(1, failures);
        assertEquals(0, answers);
    }

    @Test
    public void aBadgeThatLosesTheRequestFailsOnce() {
        // The badge at this MAC is added but set to refuse writes; the card below gives the same
        // six bytes separated by spaces instead of colons.
        BadgeStandIn.add("C0:11:22:33:66:0A", "CR_074", 2950, 125).setRefusingWrites(true);

        ask("C0 11 22 33 66 0A");

        assertEquals(1, failures);
        assertEquals(0, answers);
    }
}
