package com.pelvarex.card.app.ui.home.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelvarex.card.app.R;
import com.pelvarex.card.app.dialog.CommonDialog;
import com.pelvarex.card.app.dialog.RenameDialog;
import com.pelvarex.card.app.ui.device.Devices;
import com.pelvarex.stub.server.DeviceApi;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The device tab lists the user's cards by group, filters, selects, reloads, renames and deletes. */
public class DeviceFragmentTest extends DeviceTabTestBase {
    @Test
    public void listsFiltersSelectsRenamesAndDeletes() {
        Devices d = Devices.signIn(server, "tab");
        DeviceApi.Card a = d.card("Hall", "C0:11:22:33:44:01");
        DeviceApi.Card b = d.card("Desk", "C0:11:22:33:44:02");
        DeviceApi.Card c = d.card("Door", "C0:11:22:33:44:03");
        // Only Hall is online, so the online filter counts 1 and the other filter lists Desk and
        // Door.
        a.status = "online";
        // Front holds Hall and Desk and is the first group tab.
        d.api.group(d.account, "Front", Arrays.asList(a.id, b.id));
        openHome();
        waitForNames("Hall", "Desk", "Door");
        // The count line puts the number 3 between two hint strings, with a space on each side.
        assertEquals(home.getString(R.string.fragment_device_hint1) + " 3 " + home.getString(R.string.fragment_device_hint2), text(view(R.id.device_number)));
        assertEquals(home.getString(R.string.fragment_device_filter2) + " 1", text(view(R.id.fragment_device_filter_online)));
        View tab = row(R.id.fragment_tag_listView, 0);
        assertEquals("Front", text(tab.findViewById(R.id.mTvGroupTabName)));

        tap(R.id.fragment_device_filter_online);
        assertEquals(Arrays.asList("Hall"), names());
        tap(R.id.fragment_device_filter_uOnline);
        assertEquals(Arrays.asList("Desk", "Door"), names());
        tap(R.id.fragment_device_filter_all);
        assertEquals(3, rows().size());

        // pull to refresh picks up a card bound elsewhere; SwipeRefreshLayout calls its listener
        // when its spinner animation ends, which runs only when drawn, so the pull's listener is
        // called here as the layout would
        d.card("Gate", "C0:11:22:33:44:04");
        pull((SwipeRefreshLayout) view(R.id.refresh));
        waitForNames("Hall", "Desk", "Door", "Gate");

        // rename: an empty name is refused, a new one is kept on the server
        assertTrue(row(R.id.fragment_device_listView, 1).performLongClick());
        RenameDialog rename = (RenameDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.mEtRename)).setText(" ");
        rename.findViewById(R.id.mBtnRenameRight).performClick();
        assertEquals(home.getString(R.string.device_empty_hint_2), lastToast());
        assertEquals("Desk", b.name);
        assertTrue(row(R.id.fragment_device_listView, 1).performLongClick());
        rename = (RenameDialog) ShadowDialog.getLatestDialog();
        // The dialog opens filled with the current name.
        assertEquals("Desk", ((EditText) rename.findViewById(R.id.mEtRename)).getText().toString());
        ((EditText) rename.findViewById(R.id.mEtRename)).setText("Stage");
        rename.findViewById(R.id.mBtnRenameRight).performClick();
        settle(() -> "Stage".equals(b.name));
        waitForNames("Hall", "Stage", "Door", "Gate");

        // delete from the account: nothing chosen is refused, then the chosen card goes
        tap(R.id.fragment_device_delete);
        assertEquals(home.getString(R.string.plase_choose_one_device), lastToast());
        // Row 2 is Door; clicking it chooses it for the delete.
        row(R.id.fragment_device_listView, 2).performClick();
        idle();
        tap(R.id.fragment_device_delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm instanceof CommonDialog);
        // Deleting from the account asks in a CommonDialog, and its right button confirms.
        confirm.findViewById(R.id.mBtnDialogRight).performClick();
        waitForNames("Hall", "Stage", "Gate");
        // Door is gone from the server, not only from the list.
        assertFalse(d.api.cardsOf(d.account).stream().anyMatch(x -> x.id.equals(c.id)));

        // a group tab lists its cards; delete there takes the chosen cards out of the group only
        tab.performClick();
        // Gate is not in Front, so only Hall and Stage are listed.
        waitForNames("Hall", "Stage");
        tap(R.id.fragment_device_delete);
        assertEquals(home.getString(R.string.plase_choose_one_device), lastToast());
        tap(R.id.fragment_device_all);
        assertTrue(rows().stream().allMatch(x -> x.isSelect));
        // No confirmation is pressed here; the chosen cards leave the group straight away.
        tap(R.id.fragment_device_delete);
        waitForNames();
        // The group's qyt drops to 0 while all three cards stay on the account.
        assertEquals(0, d.api.groupsOf(d.account).get(0).qyt);
        assertEquals(3, d.api.cardsOf(d.account).size());
        tap(R.id.fragment_tag_all);
        // The all tab lists every remaining card again.
        waitForNames("Hall", "Stage", "Gate");
    }

    @Test
    public void renameUnderAFilterRenamesTheCardShown() {
        Devices d = Devices.signIn(server, "flt");
        DeviceApi.Card a = d.card("Hall", "C0:11:22:33:45:01");
        DeviceApi.Card b = d.card("Desk", "C0:11:22:33:45:02");
        b.status = "online";
        openHome();
        waitForNames("Hall", "Desk");
        tap(R.id.fragment_device_filter_online);
        // Under the online filter, row 0 is Desk, whereas in the full list it is Hall; the rename
        // must reach Desk.
        assertTrue(row(R.id.fragment_device_listView, 0).performLongClick());
        RenameDialog rename = (RenameDialog) ShadowDialog.getLatestDialog();
        assertEquals("Desk", ((EditText) rename.findViewById(R.id.mEtRename)).getText().toString());
        ((EditText) rename.findViewById(R.id.mEtRename)).setText("Stage");
        rename.findViewById(R.id.mBtnRenameRight).performClick();
        settle(() -> "Stage".equals(b.name));
        // Hall, row 0 of the unfiltered list, keeps its name.
        assertEquals("Hall", a.name);
    }
}
