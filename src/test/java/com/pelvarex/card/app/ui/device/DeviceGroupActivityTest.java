package com.pelvarex.card.app.ui.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvarex.card.app.AppTestBase;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.ui.device.adapter.GroupManageAdapter;
import com.pelvarex.card.app.ui.home.adapter.FragmentDeviceAdapter;
import com.pelvarex.card.app.ui.meeting.entity.DeviceCardEntity;
import com.pelvarex.stub.server.DeviceApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Device groups are listed, added, edited and deleted on the server; at most 50. */
public class DeviceGroupActivityTest extends AppTestBase {

    /** Opens the add/edit screen that the groups screen asked for, lets the user pick cards and saves. */
    private static void addOrEdit(DeviceGroupActivity groups, String name, String... tapCards) {
        // Takes the intent that the last add or row click started; Robolectric hands each started
        // intent out once, so this must run after that click and before anything else reads it.
        Intent next = shadowOf(groups).getNextStartedActivity();
        AddGroupActivity edit = Robolectric.buildActivity(AddGroupActivity.class, next).setup().get();
        RecyclerView list = edit.findViewById(R.id.mRvGroupCards);
        List<DeviceCardEntity> cards = ((FragmentDeviceAdapter) list.getAdapter()).getData();
        // The editor loads the account's cards itself; the calling test binds exactly three, so
        // the wait ends once all of them are listed.
        waitUntil(() -> cards.size() == 3);
        // A null name keeps whatever name the editor fills in, as for a new group; otherwise a
        // blank name is tried first and must be refused with group_name_empty before the real name
        // is typed.
        if (name != null) {
            ((EditText) edit.findViewById(R.id.mEtGroupName)).setText(" ");
            edit.findViewById(R.id.mBtnSaveGroup).performClick();
            assertEquals(edit.getString(R.string.group_name_empty), lastToast());
            ((EditText) edit.findViewById(R.id.mEtGroupName)).setText(name);
        }
        for (String card : tapCards) {
            // Each row whose name matches is clicked once; a name that matches no card clicks
            // nothing.
            for (int i = 0; i < cards.size(); i++) if (cards.get(i).name.equals(card)) rowView(list, i).performClick();
        }
        edit.findViewById(R.id.mBtnSaveGroup).performClick();
        // The caller reads DeviceApi straight after this returns, so the save must be on the
        // server once the editor is finishing.
        waitUntil(edit::isFinishing);
    }

    @Test
    public void groupsAreListedAddedEditedAndDeleted() {
        // Three cards, Hall, Desk and Door, are bound, and only Hall is put in Group1.
        Devices d = Devices.signIn(server, "grp");
        DeviceApi.Card a = d.card("Hall", "C0:11:22:33:99:01");
        DeviceApi.Card b = d.card("Desk", "C0:11:22:33:99:02");
        DeviceApi.Card c = d.card("Door", "C0:11:22:33:99:03");
        d.api.group(d.account, "Group1", Collections.singletonList(a.id));
        ActivityController<DeviceGroupActivity> controller = Robolectric.buildActivity(DeviceGroupActivity.class).setup();
        DeviceGroupActivity groups = controller.get();
        RecyclerView list = groups.findViewById(R.id.group_manage_listView);
        GroupManageAdapter rows = (GroupManageAdapter) list.getAdapter();
        // Group1 holds one card, so its row shows group_manage_count formatted with 1.
        waitUntil(() -> rows.getItemCount() == 1);
        assertEquals(groups.getString(R.string.group_manage_count, 1),
                ((TextView) rowView(list, 0).findViewById(R.id.mTvGroupCount)).getText().toString());

        // a new group takes the next free number and the cards tapped
        groups.findViewById(R.id.group_manage_add_new).performClick();
        idle();
        addOrEdit(groups, null, "Desk");
        // The server lists groups in creation order, so index 1 is the group just added.
        List<DeviceApi.Group> kept = d.api.groupsOf(d.account);
        assertEquals("Group2", kept.get(1).name);
        assertEquals(Arrays.asList(b.id), d.api.cardIdsOf(kept.get(1)));
        // The list is awaited only after a pause and resume, when the groups screen reloads it.
        controller.pause().resume();
        waitUntil(() -> rows.getItemCount() == 2);

        // editing starts from the group's cards: Hall stays, Door is added
        rowView(list, 0).performClick();
        // Row 0 is Group1; it is renamed to Front after the blank-name check, and Door joins Hall,
        // so its cards are a then c.
        addOrEdit(groups, "Front", "Door");
        kept = d.api.groupsOf(d.account);
        assertEquals("Front", kept.get(0).name);
        assertEquals(Arrays.asList(a.id, c.id), d.api.cardIdsOf(kept.get(0)));
        controller.pause().resume();
        waitUntil(() -> "Front".equals(rows.getItem(0).name));

        // Deleting Group2 needs no confirmation: the row goes and the server keeps only Front.
        rowView(list, 1).findViewById(R.id.mTvDelete).performClick();
        waitUntil(() -> rows.getItemCount() == 1);
        assertEquals(1, d.api.groupsOf(d.account).size());
        assertEquals("Front", d.api.groupsOf(d.account).get(0).name);
    }

    @Test
    public void fiftyGroupsIsTheCap() {
        Devices d = Devices.signIn(server, "cap");
        // Fifty empty groups, Group1 to Group50, fill the cap.
        for (int i = 1; i <= 50; i++) d.api.group(d.account, "Group" + i, Collections.emptyList());
        DeviceGroupActivity groups = Robolectric.buildActivity(DeviceGroupActivity.class).setup().get();
        RecyclerView list = groups.findViewById(R.id.group_manage_listView);
        waitUntil(() -> list.getAdapter().getItemCount() == 50);
        groups.findViewById(R.id.group_manage_add_new).performClick();
        idle();
        // At the cap, the add button only toasts too_many_groups and starts nothing.
        assertEquals(groups.getString(R.string.too_many_groups), lastToast());
        assertNull(shadowOf(groups).getNextStartedActivity());

        // one deleted: there is room again
        rowView(list, 0).findViewById(R.id.mTvDelete).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 49);
        groups.findViewById(R.id.group_manage_add_new).performClick();
        idle();
        // With 49 groups, the add button starts AddGroupActivity again.
        assertEquals(AddGroupActivity.class.getName(), shadowOf(groups).getNextStartedActivity().getComponent().getClassName());
    }
}
