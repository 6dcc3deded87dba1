/*
 * Checks the nearby-badge screen against BadgeStandIn badges and the server's card store. Two
 * badges answer: one is already bound to the account as Hall, the other is new. The screen lists
 * both and marks the bound one. It refuses to bind when nothing, or only a bound badge, is chosen,
 * and it toggles select-all. It then binds the chosen new badge, which the server holds as the
 * account's second card. row finds rows by MAC rather than by position.
 */
package com.pelvarex.card.app.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvarex.card.app.AppTestBase;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.service.RefreshDeviceService;
import com.pelvarex.card.app.ui.home.adapter.FragmentDeviceAdapter;
import com.pelvarex.card.app.ui.meeting.entity.DeviceCardEntity;
import com.pelvarex.stub.badge.BadgeStandIn;
import com.pelvarex.stub.server.DeviceApi;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.List;

/** The device manage screen lists the badges nearby and binds the chosen one. */
public class DeviceManageActivityTest extends AppTestBase {

    @Test
    public void scanListsNearbyBadgesAndBindsTheChosenOne() {
        // The cache is static, so it is emptied before scanning to keep badges from earlier tests
        // out of the list.
        RefreshDeviceService.mLocalDeviceCache.clear();
        Devices d = Devices.signIn(server, "scan");
        d.card("Hall", "C0:11:22:33:88:01");
        BadgeStandIn.add("C0:11:22:33:88:01", "CR_074", 2950, 125);
        BadgeStandIn.add("C0:11:22:33:88:02", "CG_042", 2900, 118);
        DeviceManageActivity screen = Robolectric.buildActivity(DeviceManageActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.device_manage_listView);
        List<DeviceCardEntity> rows = ((FragmentDeviceAdapter) list.getAdapter()).getData();
        // One-second steps give the scan time to end; row returns a blank entity for a MAC not yet
        // listed, so the check reads false instead of failing.
        waitUntil(Duration.ofSeconds(1), () -> rows.size() == 2 && row(rows, "C0:11:22:33:88:01").isBind);
        DeviceCardEntity found = row(rows, "C0:11:22:33:88:02");
        int foundAt = rows.indexOf(found);
        assertEquals("C0:11:22:33:88:02", found.mac);
        // The badge type CG_042 is listed as screen type BLE_42, and the fourth argument, 118, is
        // listed as the version.
        assertEquals("BLE_42", found.screenType);
        assertEquals("118", found.version);
        assertTrue(!found.isBind);

        // nothing chosen, then only a bound badge chosen: both refused
        screen.findViewById(R.id.device_manage_more).performClick();
        idle();
        assertEquals(screen.getString(R.string.plase_choose_one_device), lastToast());
        row(rows, "C0:11:22:33:88:01").isSelect = true;
        screen.findViewById(R.id.device_manage_more).performClick();
        idle();
        assertEquals(screen.getString(R.string.device_search_item_but4), lastToast());

        // device_manage_all selects every row and device_manage_all_text clears them all, both on
        // the same rows list the assertions read.
        screen.findViewById(R.id.device_manage_all).performClick();
        idle();
        assertTrue(rows.stream().allMatch(r -> r.isSelect));
        screen.findViewById(R.id.device_manage_all_text).performClick();
        idle();
        assertTrue(rows.stream().noneMatch(r -> r.isSelect));
        // Clicking the row chooses only the new badge for binding.
        rowView(list, foundAt).performClick();
        screen.findViewById(R.id.device_manage_more).performClick();
        waitForToast(screen.getString(R.string.device_bind_success));
        // The bound flag may be on the entity seen earlier or on whichever row now carries that
        // MAC.
        waitUntil(() -> found.isBind || row(rows, found.mac).isBind);
        DeviceApi.Card bound = d.api.cardsOf(d.account).get(1);
        // The server keeps the MAC with spaces in place of colons, and takes fwType from the CG
        // prefix of CG_042.
        assertEquals("C0 11 22 33 88 02", bound.mac);
        assertEquals("BLE_42", bound.screenType);
        assertEquals("CG", bound.fwType);
        assertEquals(screen.getString(R.string.device_manage_item_bound),
                ((TextView) rowView(list, foundAt).findViewById(R.id.item_device_manage_bind)).getText().toString());
    }

    private static DeviceCardEntity row(List<DeviceCardEntity> rows, String mac) {
        // A fresh DeviceCardEntity is returned for a missing row, so callers can read its fields
        // without a null check.
        return rows.stream().filter(r -> mac.equals(r.mac)).findFirst().orElse(new DeviceCardEntity());
    }
}
