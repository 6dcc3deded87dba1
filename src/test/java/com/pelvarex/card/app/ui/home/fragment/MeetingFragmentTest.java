/*
 * Tests the home screen's second tab, the meeting list, against the server held in AppTestBase.
 * account() signs in and creates a template. meeting() posts meetings through
 * MeetingServiceProvider using that template's id. openTab then builds HomeActivity and selects
 * tab index 1. Each test checks the list through its adapter and the count label, and checks
 * navigation through the intents that Robolectric records as started. It also reads server state
 * back through the same provider.
 */
package com.pelvarex.card.app.ui.home.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.SignIn;
import com.pelvarex.card.app.api.MeetingServiceProvider;
import com.pelvarex.card.app.api.TemplateServiceProvider;
import com.pelvarex.card.app.dialog.RenameDialog;
import com.pelvarex.card.app.dialog.WarningDialog;
import com.pelvarex.card.app.popup.EditMettingPopup;
import com.pelvarex.card.app.ui.home.HomeActivity;
import com.pelvarex.card.app.ui.meeting.DeviceRefreshActivity2;
import com.pelvarex.card.app.ui.meeting.StartMeetingActivity;
import com.pelvarex.card.app.ui.meeting.adapter.MeetingListAdapter;
import com.pelvarex.card.app.ui.meeting.entity.MeetingCardEntity;
import com.pelvarex.card.app.ui.meeting.entity.MeetingEntity;
import com.pelvarex.stub.server.TemplateApi;
import com.pelvarex.stub.server.UserApi;
import com.tubang.tbcommon.CommonApplication;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The meeting tab in the home screen, against the stand-in's meetings. */
public class MeetingFragmentTest extends DeviceTabTestBase {
    /**
     * Set by account(); meeting() pastes it into each request, so account() must run first or the
     * body carries the text "null".
     */
    private String templateId;
    /**
     * Kept so a test can pause and resume the activity, as a return from another screen would.
     */
    private ActivityController<HomeActivity> controller;

    /**
     * Builds a provider on the app's own OkHttp client from CommonApplication, so the test's calls
     * reach the same server as the app's.
     */
    private static MeetingServiceProvider meetings() {
        return new MeetingServiceProvider(CommonApplication.getOkHttpClient());
    }

    /** A signed-in account with one 7.4" template. */
    private void account() {
        UserApi.Account a = SignIn.fresh(server, "mtab");
        // Only the id is kept; every meeting made afterwards points at this template.
        templateId = server.module(TemplateApi.class).create(a.userId, "Card", "BLE_74", "BWR", null, "[]").id;
    }

    /** A meeting made as the app makes it, with a badge per MAC given. */
    private String meeting(String name, String... macs) {
        StringBuilder cards = new StringBuilder();
        // Builds the meetingCards array by hand, adding a comma before each entry after the first:
        // two MACs give {..},{..}, and no MACs give an empty array. Names and MACs go in
        // unescaped, so they must hold no quotes or backslashes.
        for (String mac : macs) {
            cards.append(cards.length() == 0 ? "" : ",").append("{\"cardMac\":\"").append(mac).append("\",\"cardName\":\"CR_1\",\"stringBlocks\":\"[]\"}");
        }
        String body = "{\"name\":\"" + name + "\",\"templateId\":\"" + templateId + "\",\"meetingCards\":[" + cards + "]}";
        // blockingFirst waits for the server's answer, and the new meeting's id comes from its
        // data.
        return meetings().addMeeting(RequestBody.create(MediaType.parse("application/json"), body)).blockingFirst().data.id;
    }

    private void openTab() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // setup has already taken the activity through create, start and resume.
        home = controller.get();
        ((TabLayout) view(R.id.home_tabs)).getTabAt(1).select();
        // Runs the looper after selecting tab index 1, so the tab's fragment attaches and begins
        // its load.
        idle();
    }

    private List<MeetingEntity> shown() {
        // Reads the meetings from the list adapter's data instead of the laid-out rows.
        return ((MeetingListAdapter) ((RecyclerView) view(R.id.mRecyclerView)).getAdapter()).getData();
    }

    private List<String> shownNames() {
        List<String> names = new ArrayList<>();
        for (MeetingEntity m : shown()) names.add(m.name);
        return names;
    }

    /**
     * Waits for the label text meeting_list followed by the count in brackets; for n = 2 that is
     * the string plus "(2)".
     */
    private void waitForCount(int n) {
        settle(() -> text(view(R.id.mTvMeetingCount)).equals(home.getString(R.string.meeting_list) + "(" + n + ")"));
    }

    /**
     * Robolectric removes each intent it returns, so successive calls yield successive started
     * screens, and null once none is left.
     */
    private Intent started() {
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void listsOpensRenamesDeletesAndStartsMeetings() {
        account();
        meeting("Meeting1", "AA BB CC DD EE 01");
        meeting("Meeting3");
        openTab();
        waitForCount(2);
        // Meeting3, made second, is listed first.
        assertEquals(List.of("Meeting3", "Meeting1"), shownNames());

        // a meeting with badges opens the refresh screen with them; one without opens the wizard at step 2
        row(R.id.mRecyclerView, 1).performClick();
        // Row 1 is Meeting1, the meeting with a badge. peek leaves the intent in place for
        // started() to take.
        settle(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(DeviceRefreshActivity2.class.getName(), started().getComponent().getClassName());
        // The loading dialog has closed before the next screen opens.
        assertFalse(home.mUIController.isShowing());
        // Row 0 is Meeting3, which has no badges.
        row(R.id.mRecyclerView, 0).performClick();
        settle(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent wizard = started();
        assertEquals(StartMeetingActivity.class.getName(), wizard.getComponent().getClassName());
        // The default of 0 makes a missing step extra fail the assertion.
        assertEquals(2, wizard.getIntExtra("step", 0));
        assertEquals("Meeting3", wizard.getStringExtra("meetingName"));

        // rename by a long-press (consumed, so the release opens nothing): an empty name is refused
        assertTrue(row(R.id.mRecyclerView, 1).performLongClick());
        // The dialog the long-press just opened.
        RenameDialog rename = (RenameDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.mEtRename)).setText(" ");
        // A name of one space gets the same refusal as an empty one, so the check runs on trimmed
        // text.
        rename.findViewById(R.id.mBtnRenameRight).performClick();
        assertEquals(home.getString(R.string.input_meeting_name), lastToast());
        // The dialog stays open after a refusal, so the user can type again.
        assertTrue(rename.isShowing());
        ((EditText) rename.findViewById(R.id.mEtRename)).setText("Board");
        rename.findViewById(R.id.mBtnRenameRight).performClick();
        waitForToast(home.getString(R.string.rename_success));
        // The renamed meeting keeps its place in the list.
        assertEquals(List.of("Meeting3", "Board"), shownNames());
        // Reads the meeting back from the server by its id, proving the rename reached the server
        // and not just the list.
        assertEquals("Board", meetings().getUserMeeting(shown().get(1).id, 1, 1).blockingFirst().data.get(0).name);

        // delete from the row menu, after the warning
        row(R.id.mRecyclerView, 0).findViewById(R.id.mBtnMore).performClick();
        ((EditMettingPopup) ShadowDialog.getLatestDialog()).findViewById(R.id.mTvDeleteMeeting).performClick();
        ((WarningDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.warning_sure).performClick();
        // Row 0, Meeting3, is deleted through the more button, the popup's delete entry and the
        // warning's confirm button, in that order.
        waitForToast(home.getString(R.string.delete_success));
        waitForCount(1);
        assertEquals(List.of("Board"), shownNames());
        // The server holds just one meeting as well.
        assertEquals(1, meetings().getUserMeeting("", Integer.MAX_VALUE, 1).blockingFirst().data.size());

        // a new meeting gets the next default name
        tap(R.id.mStartMetting);
        // tap has already run the looper, so the intent is already recorded.
        wizard = started();
        assertEquals(StartMeetingActivity.class.getName(), wizard.getComponent().getClassName());
        // The default name ends in 4 even though one meeting remains, so the number does not come
        // from the list size.
        assertEquals(home.getString(R.string.fragment_1) + "4", wizard.getStringExtra("meetingName"));
        // A new meeting carries an empty meetingId extra, not a missing one, since a missing extra
        // would read as null here.
        assertEquals("", wizard.getStringExtra("meetingId"));
    }

    @Test
    public void theFiftiethMeetingRefusesANewOne() {
        account();
        // 49 meetings, one short of the fifty named in the test.
        for (int i = 1; i <= 49; i++) meeting("M" + i);
        openTab();
        waitForCount(49);
        tap(R.id.mStartMetting);
        // At 49 meetings the wizard still opens.
        assertEquals(StartMeetingActivity.class.getName(), started().getComponent().getClassName());

        // back from the wizard with one more meeting: the list reloads on resume
        meeting("M50");
        // The fiftieth meeting is added behind the screen's back, and only the resume brings it
        // into the list.
        controller.pause().resume();
        waitForCount(50);
        tap(R.id.mStartMetting);
        assertEquals(home.getString(R.string.too_many_meetings), lastToast());
        // The wizard intent was already taken at the earlier check, so null here shows the refused
        // tap started nothing.
        assertNull(started());
    }

    @Test
    public void refreshingCardsMakesTheMeetingsCardsTheGivenOnes() {
        account();
        String id = meeting("Sync", "AA BB CC DD EE 04", "AA BB CC DD EE 05");
        // The request drops 04, keeps 05 with new text blocks and adds 06. The escaped
        // stringBlocks value is itself a JSON string holding ["Ann"].
        String body = "{\"meeting_id\":\"" + id + "\",\"meeting_cards\":[{\"cardMac\":\"AA BB CC DD EE 05\",\"stringBlocks\":\"[\\\"Ann\\\"]\"},"
                + "{\"cardMac\":\"AA BB CC DD EE 06\",\"cardName\":\"CR_1\",\"stringBlocks\":\"[]\"}]}";
        assertTrue(meetings().refreshCards(RequestBody.create(MediaType.parse("application/json"), body)).blockingFirst().isReqSuccess());
        List<MeetingCardEntity> cards = meetings().getMeetingCards(id).blockingFirst().data;
        // Two cards remain: 04, left out of the request, is gone.
        assertEquals(2, cards.size());
        assertEquals("AA BB CC DD EE 05", cards.get(0).cardMac);
        // 05's text blocks are replaced by the ones sent.
        assertEquals("[\"Ann\"]", cards.get(0).stringBlocks);
        assertEquals("AA BB CC DD EE 06", cards.get(1).cardMac);
    }

    @Test
    public void aMeetingGoneOrWithoutTemplateOpensNothing() {
        account();
        // Made first, so it is listed second, at row 1.
        String gone = meeting("Gone", "AA BB CC DD EE 02");
        meeting("NoTemplate", "AA BB CC DD EE 03");
        openTab();
        waitForCount(2);

        // deleted elsewhere: the cards call is refused and the load dialog closes
        meetings().deleteMeeting(gone).blockingFirst();
        // The meeting was deleted on the server after the list loaded, so the row still shows.
        row(R.id.mRecyclerView, 1).performClick();
        waitForToast("获取设备错误");
        assertFalse(home.mUIController.isShowing());

        // its template deleted: refused before its cards are asked for
        new TemplateServiceProvider(CommonApplication.getOkHttpClient()).deleteTemplate(templateId).blockingFirst();
        // Both meetings used the same template, and the one left, NoTemplate, sits at row 0.
        row(R.id.mRecyclerView, 0).performClick();
        waitForToast(home.getString(R.string.not_template));
        assertFalse(home.mUIController.isShowing());
        // Neither click started a screen.
        assertNull(started());
    }
}
