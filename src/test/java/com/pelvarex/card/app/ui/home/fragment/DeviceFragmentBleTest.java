/*
 * Tests the Bluetooth paths of the device tab against BadgeStandIn badges. These are a refresh
 * that reads battery and version and marks a badge that does not answer as offline, firmware
 * updates through UpdateDevicePopup, and binding by NFC tap. Each test binds cards through Devices
 * and adds badges with a MAC, a type, a voltage and a version. It then opens home through
 * DeviceTabTestBase and waits on server fields or toasts. Waits that cover Bluetooth work use
 * settleBle.
 */
package com.pelvarex.card.app.ui.home.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.pelvarex.card.app.R;
import com.pelvarex.card.app.popup.UpdateDevicePopup;
import com.pelvarex.card.app.service.RefreshDeviceService;
import com.pelvarex.card.app.service.UpdateDeviceService;
import com.pelvarex.card.app.ui.device.Devices;
import com.pelvarex.card.app.ui.home.HomeActivity;
import com.pelvarex.card.app.ui.meeting.entity.DeviceCardEntity;
import com.pelvarex.stub.badge.Badge;
import com.pelvarex.stub.badge.BadgeStandIn;
import com.pelvarex.stub.server.BadgeStatusApi;
import com.pelvarex.stub.server.DeviceApi;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** On the device tab: battery and version read, firmware update, binding by NFC tap. */
public class DeviceFragmentBleTest extends DeviceTabTestBase {

    @Before
    public void noBadgesKnown() {
        // The cache is static, so without this, badges from one test would stay listed in the
        // next.
        RefreshDeviceService.mLocalDeviceCache.clear();
    }

    /** Waits with the clock moving a second at a time, so scans and Bluetooth timeouts can end. */
    private static void settleBle(BooleanSupplier condition) {
        waitUntil(Duration.ofSeconds(1), condition);
    }

    private DeviceCardEntity rowOf(String mac) {
        // Throws AssertionError rather than returning null when no row has that MAC.
        return rows().stream().filter(r -> r.equalsMac(mac)).findFirst().orElseThrow(AssertionError::new);
    }

    @Test
    public void refreshReadsBatteryAndVersionAndMarksASilentBadgeOffline() {
        Devices d = Devices.signIn(server, "rd");
        DeviceApi.Card a = d.card("Hall", "C0:11:22:33:66:11");
        d.card("Desk", "C0:11:22:33:66:12");
        DeviceApi.Card c = d.card("Door", "C0:11:22:33:66:13");
        // Door starts online on the server, so the wait can see the refresh turn it offline.
        c.status = "online";
        BadgeStandIn.add(a.mac, "CR_074", 2950, 125);
        BadgeStandIn.add("C0:11:22:33:66:12", "CG_042", 2950, 118);
        // This badge exists but does not answer.
        BadgeStandIn.add(c.mac, "CR_074", 2950, 120).setAnswering(false);
        openHome();
        waitForNames("Hall", "Desk", "Door");

        // All rows are selected before refreshing.
        tap(R.id.fragment_device_all);
        tap(R.id.fragment_device_refresh);
        // The wait ends once the server holds both changes, Hall online and Door offline.
        settleBle(() -> "online".equals(a.status) && "offline".equals(c.status));

        // 2.95 V: a 7.4" CR badge reads on the new battery curve, the 4.2" one on the old
        DeviceCardEntity hall = rowOf(a.mac);
        assertEquals("22", hall.battery);
        assertEquals("125", hall.version);
        assertEquals("online", hall.status);
        assertEquals("64", rowOf("C0:11:22:33:66:12").battery);
        assertEquals("118", rowOf("C0:11:22:33:66:12").version);
        assertEquals("offline", rowOf(c.mac).status);
        // The row shows the power label, a colon and the percentage, here :22.
        assertEquals(home.getString(R.string.device_manage_item_power) + ":22",
                text(row(R.id.fragment_device_listView, 0).findViewById(R.id.item_device_manage_power)));
        // The values read are also written to the server card.
        assertEquals("22", a.battery);
        assertEquals("125", a.version);
    }

    private void startUpdate() {
        // Both storage permissions are granted before the update starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(R.id.fragment_device_all);
        // With all rows selected, more opens UpdateDevicePopup, whose firmware item leads to an
        // AlertDialog confirmed with its positive button.
        tap(R.id.fragment_device_more);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(UpdateDevicePopup.class, sheet.getClass());
        sheet.findViewById(R.id.mTvUpdateFirmware).performClick();
        settle(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void firmwareUpdateSendsTheFileToTheSelectedBadges() {
        Devices d = Devices.signIn(server, "fw");
        DeviceApi.Card a = d.card("Hall", "C0:11:22:33:66:21");
        // Server and badge both start at version 125, so the file sent is fw_126.
        a.version = "125";
        Badge badge = BadgeStandIn.add(a.mac, "CR_074", 2950, 125);
        // bound by the system for the screen (Robolectric hands bindService no service)
        ServiceController<UpdateDeviceService> service = Robolectric.buildService(UpdateDeviceService.class).create();
        try {
            openHome();
            waitForNames("Hall");
            startUpdate();
            // Waits in one-second steps for the success toast.
            settleBle(() -> "设备升级成功".equals(lastToast()));

            BadgeStatusApi fw = server.module(BadgeStatusApi.class);
            // The bytes the badge received equal the server's CR_074/fw_126.bin file.
            assertArrayEquals(fw.firmwareFile("CR_074/fw_126.bin"), badge.getLastFirmware());
            assertEquals("126", rowOf(a.mac).version);
            // and reported to the server
            assertEquals("126", a.version);
            assertEquals("online", a.status);

            // the badge itself now reports the new version
            a.status = "offline";
            tap(R.id.fragment_device_refresh);
            settleBle(() -> "online".equals(a.status));
            assertEquals("126", a.version);
            assertEquals("126", rowOf(a.mac).version);
        } finally {
            // Destroyed in finally so the service does not outlive a failing test.
            service.destroy();
        }
    }

    @Test
    public void firmwareUpdateWithNothingOfferedSaysNewest() {
        Devices d = Devices.signIn(server, "fw0");
        // Bound with fwType ZZ to a ZZ_074 badge, for which no update is offered, so the flow ends
        // in the newest-version toast.
        d.api.bind(d.account, "Hall", "C0:11:22:33:66:31", "BLE_74", "ZZ");
        BadgeStandIn.add("C0:11:22:33:66:31", "ZZ_074", 2950, 125);
        openHome();
        waitForNames("Hall");
        startUpdate();
        settle(() -> "您的设备已经是最新版本".equals(lastToast()));
    }

    @Test
    public void nfcTapBindsTheBadgeOnceOnly() {
        Devices d = Devices.signIn(server, "nfc");
        d.card("Hall", "C0:11:22:33:66:41");
        BadgeStandIn.add("C0:11:22:33:66:42", "CG_042", 2950, 125);
        // Built through its controller so new intents can be delivered to the running activity.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        waitForNames("Hall");

        // Pausing, delivering the tag intent and resuming brings the tap to an activity already on
        // screen.
        controller.pause().newIntent(nfcTap("C0:11:22:33:66:42")).resume();
        settleBle(() -> names().size() == 2);
        assertEquals(home.getString(R.string.device_bind_success), lastToast());
        // The new card takes the app_name string as its name; the server stores the MAC with
        // spaces, fwType CG and screen type BLE_42 from the CG_042 badge, and version 125.
        assertEquals(home.getString(R.string.app_name), names().get(1));
        DeviceApi.Card bound = d.api.cardsOf(d.account).get(1);
        assertEquals("C0 11 22 33 66 42", bound.mac);
        assertEquals("CG", bound.fwType);
        assertEquals("BLE_42", bound.screenType);
        assertEquals("125", bound.version);

        controller.pause().newIntent(nfcTap("C0:11:22:33:66:42")).resume();
        idle();
        // A second tap on the same badge only toasts device_search_item_but4 and binds nothing.
        assertEquals(home.getString(R.string.device_search_item_but4), lastToast());
        assertEquals(2, d.api.cardsOf(d.account).size());
        // sIsNfcProcessing is static and must be back to false after a refused tap.
        assertFalse(HomeActivity.sIsNfcProcessing);

        // an intent that carries no tag is no tap
        controller.pause().newIntent(new Intent(Intent.ACTION_VIEW)).resume();
        // The list still holds the same two cards.
        waitForNames("Hall", home.getString(R.string.app_name));
        assertFalse(HomeActivity.sIsNfcProcessing);
    }
}
