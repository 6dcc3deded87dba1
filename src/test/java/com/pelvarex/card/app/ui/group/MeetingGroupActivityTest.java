/*
 * Drives the meeting group screen for one signed-in user and checks each change both in the lists
 * and in the server's MeetingApi store. open must run first, because it sets the account and the
 * screen that the other helpers use. Dialog helpers work on the latest dialog shown: an
 * AlertDialog is the member editor, and any other dialog is the group name dialog. After each
 * action, a test waits for mUIController to stop showing before reading the lists.
 */
package com.pelvarex.card.app.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelvarex.card.app.AppTestBase;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.SignIn;
import com.pelvarex.stub.server.MeetingApi;
import com.pelvarex.stub.server.UserApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class MeetingGroupActivityTest extends AppTestBase {
    /**
     * Set by open and read by every helper below.
     */
    private MeetingGroupActivity screen;
    private UserApi.Account account;

    private void open(String user) {
        // Signs in with the user name plus -pwd as password, so ivy signs in with ivy-pwd.
        account = SignIn.as(server, user, user + "-pwd");
        screen = Robolectric.buildActivity(MeetingGroupActivity.class).setup().get();
        // The screen loads its groups on start; the wait ends once mUIController no longer reports
        // showing.
        waitUntil(() -> !screen.mUIController.isShowing());
    }

    private List<MeetingApi.Group> groups() {
        return server.module(MeetingApi.class).groupsOf(account);
    }

    private List<MeetingApi.Member> members(int group) {
        // group is an index into the server's groups list, not an id; the id is looked up first.
        return server.module(MeetingApi.class).membersOf(account, groups().get(group).id);
    }

    private View row(int listId, int position) {
        return rowView(screen.findViewById(listId), position);
    }

    private String row(int listId, int position, int textId) {
        return ((TextView) row(listId, position).findViewById(textId)).getText().toString();
    }

    private void click(int listId, int position, int childId) {
        View row = row(listId, position);
        // A childId of 0 clicks the whole row, which is how a member is opened for editing.
        if (childId == 0) row.performClick();
        else row.findViewById(childId).performClick();
        idle();
    }

    /** Types into the dialog that is up (a name, or a member's lines) and presses OK. */
    private Dialog type(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The member editor is an AlertDialog confirmed with its positive button; the group name
        // dialog is not, and confirms with mBtnRenameRight.
        if (dialog instanceof AlertDialog) {
            ((EditText) dialog.findViewById(R.id.mEtMemberContent)).setText(text);
            ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        } else {
            ((EditText) dialog.findViewById(R.id.mEtRename)).setText(text);
            dialog.findViewById(R.id.mBtnRenameRight).performClick();
        }
        idle();
        // Returned so a test can check that a refused input left the dialog open.
        return dialog;
    }

    private void confirmWarning() {
        // Deletes ask in a warning dialog; this presses its sure button.
        ShadowDialog.getLatestDialog().findViewById(R.id.warning_sure).performClick();
        idle();
    }

    private void settle() {
        waitUntil(() -> !screen.mUIController.isShowing());
    }

    @Test
    public void createGroupAndAddMember() {
        open("ivy");
        screen.findViewById(R.id.mBtnAddGroup).performClick();
        type("Guests");
        settle();
        screen.findViewById(R.id.mBtnAddMember).performClick();
        // Trailing empty lines are dropped: four lines go in and three parts are kept, shown
        // joined by " | " and stored as a JSON array, and the group name gains the count, Guests
        // (1).
        type("Ann Lee\nChair\nACME Ltd\n\n");
        settle();
        assertEquals("Guests (1)", row(R.id.mGroupList, 0, R.id.mTvGroupName));
        assertEquals("Ann Lee | Chair | ACME Ltd", row(R.id.mMemberList, 0, R.id.mTvMemberContent));
        assertEquals("[\"Ann Lee\",\"Chair\",\"ACME Ltd\"]", members(0).get(0).content);
    }

    @Test
    public void renameEditAndDeleteAreKept() {
        open("jon");
        screen.findViewById(R.id.mBtnAddGroup).performClick();
        type("First");
        settle();
        screen.findViewById(R.id.mBtnAddGroup).performClick();
        type("Second");
        settle();
        // the new group is the checked one: members go there
        screen.findViewById(R.id.mBtnAddMember).performClick();
        type("Bo\nCTO");
        settle();
        // members(1) reads Second, the second group created.
        assertEquals(1, members(1).size());
        assertEquals("Second", ((TextView) screen.findViewById(R.id.mTvMembersTitle)).getText().toString());

        // A long click opens the rename dialog filled with the current name.
        row(R.id.mGroupList, 1).performLongClick();
        idle();
        assertEquals("Second", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.mEtRename)).getText().toString());
        type("Board");
        settle();
        assertEquals("Board", groups().get(1).name);
        assertEquals("Board (1)", row(R.id.mGroupList, 1, R.id.mTvGroupName));

        click(R.id.mMemberList, 0, 0);
        // The editor shows the stored parts joined by newlines.
        assertEquals("Bo\nCTO", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.mEtMemberContent)).getText().toString());
        type("Bo Chen\n\nCTO");
        settle();
        // An empty line in the middle is kept as an empty string, unlike trailing ones.
        assertEquals("[\"Bo Chen\",\"\",\"CTO\"]", members(1).get(0).content);

        click(R.id.mMemberList, 0, R.id.mTvDelete);
        confirmWarning();
        settle();
        assertTrue(members(1).isEmpty());
        // The group's count follows the member delete, giving Board (0).
        assertEquals("Board (0)", row(R.id.mGroupList, 1, R.id.mTvGroupName));

        // deleting the checked group checks the first one
        click(R.id.mGroupList, 1, R.id.mTvDelete);
        confirmWarning();
        settle();
        assertEquals(1, groups().size());
        // With Second gone, First is the only group and its name titles the member list.
        assertEquals("First", ((TextView) screen.findViewById(R.id.mTvMembersTitle)).getText().toString());
    }

    @Test
    public void emptyInputsAndMissingGroupAreRefused() {
        open("kim");
        screen.findViewById(R.id.mBtnAddMember).performClick();
        idle();
        // Adding a member before any group exists only toasts info_group_none.
        assertEquals(screen.getString(R.string.info_group_none), lastToast());

        screen.findViewById(R.id.mBtnAddGroup).performClick();
        Dialog dialog = type("   ");
        assertEquals(screen.getString(R.string.info_group_name_empty), lastToast());
        // A blank name is refused and the dialog stays up, so the next type call fills that same
        // dialog.
        assertTrue(dialog.isShowing());
        type("Staff");
        settle();

        screen.findViewById(R.id.mBtnAddMember).performClick();
        // Lines of only spaces count as empty, so nothing reaches the server.
        dialog = type(" \n  \n");
        assertEquals(screen.getString(R.string.member_empty), lastToast());
        assertTrue(dialog.isShowing());
        assertTrue(members(0).isEmpty());
    }

    @Test
    public void groupGoneOnServerShowsItsMessage() {
        open("lou");
        screen.findViewById(R.id.mBtnAddGroup).performClick();
        type("Temp");
        settle();
        String id = groups().get(0).id;
        // another phone of the same account deletes it
        new com.pelvarex.card.app.api.MeetingServiceProvider(com.tubang.tbcommon.CommonApplication.getOkHttpClient())
                .deleteGroup(id).blockingFirst();
        row(R.id.mGroupList, 0).performLongClick();
        idle();
        type("Renamed");
        // Renaming a group the server no longer has ends in the server's reply as a toast.
        waitForToast("No such group");
        settle();
        screen.findViewById(R.id.mBtnAddMember).performClick();
        type("Zed");
        waitForToast("No such group");
        // Neither the rename nor the add brought the group back on the server.
        assertTrue(groups().isEmpty());
    }
}
