package com.pelvarex.card.app.ui.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvarex.card.app.AppTestBase;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.dialog.InfoDialog;
import com.pelvarex.card.app.ui.meeting.entity.MeetingCardEntity;
import com.pelvarex.card.app.ui.meeting.entity.MeetingEntity;
import com.pelvarex.card.app.ui.meeting.entity.TemplateEntity;
import com.pelvarex.card.app.weight.DragTextView;
import com.pelvarex.stub.badge.BadgeStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J21: the meeting refresh screen, its rows and what they open. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceRefreshActivity2Test extends AppTestBase {
    static final String A = "C0:21:00:00:00:01", B = "C0:21:00:00:00:02", C = "C0:21:00:00:00:03";
    RefreshFixture f;
    ActivityController<DeviceRefreshActivity2> controller;
    DeviceRefreshActivity2 screen;
    ShadowActivity.IntentForResult started;

    /**
     * The screen open on a new meeting of badges A (Alice, Chair) and B (Bob, Member), its preview
     * drawn; the other badges given are bound too.
     */
    void open(String... alsoBound) throws Exception {
        f = new RefreshFixture(server);
        f.bind(A, "CR_074");
        f.bind(B, "CR_074");
        for (String mac : alsoBound) f.bind(mac, "CR_074");
        controller = f.open(RefreshFixture.rows(new String[]{A, "Alice", "Chair"}, new String[]{B, "Bob", "Member"}));
        screen = controller.get();
        waitUntil(() -> screen.mMeetingId != null && rowsFromServer(2) && screen.mIvBackground.getDrawable() != null);
    }

    boolean rowsFromServer(int n) {
        return screen.mAdapter.getData().size() == n && screen.mAdapter.getData().stream().allMatch(d -> d.id != null)
                && RefreshFixture.cards(screen.mMeetingId).size() == n;
    }

    View row(int position) {
        idle();
        return screen.mRecyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A tap after ButterKnife's debounce has let go of the previous one. */
    static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        view.performClick();
        idle();
    }

    List<String> previewTexts() {
        List<String> texts = new ArrayList<>();
        collect(screen.mDragView, texts);
        return texts;
    }

    static void collect(View v, List<String> out) {
        if (v instanceof DragTextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    String blocksOf(String mac) {
        for (MeetingCardEntity c : RefreshFixture.cards(screen.mMeetingId)) if (c.cardMac.replace(' ', ':').equals(mac)) return c.stringBlocks;
        return null;
    }

    /** Runs the screen another screen returns to, as the system would, and hands its result back. */
    <T extends Activity> T opened(Class<T> type, int requestCode) {
        started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    void returnFrom(Activity other) {
        shadowOf(screen).receiveResult(started.intent, shadowOf(other).getResultCode(), shadowOf(other).getResultIntent());
        idle();
    }

    @Test
    public void listsTheMeetingsCardsSelectsAllAndPreviewsARow() throws Exception {
        open();
        assertEquals("CR_074", text(row(0), R.id.mTvName));
        assertEquals("MAC: C0 21 00 00 00 01", text(row(0), R.id.mTvMacAddress));
        ViewGroup lines = row(1).findViewById(R.id.mRecyclerView_list);
        assertEquals("Name:Bob", text(lines.getChildAt(0), R.id.mTvContent));
        assertEquals("Title:Member", text(lines.getChildAt(1), R.id.mTvContent));
        assertEquals("[\"\",\"Alice\",\"Chair\"]", blocksOf(A));

        click(row(1).findViewById(R.id.mCheckImg));
        assertTrue(screen.mAdapter.isSelected(1));
        assertFalse(screen.mAdapter.isSelected(0));
        click(screen.findViewById(R.id.mBtnCheck));
        assertEquals(2, screen.mAdapter.getMultiSelectPositions().size());
        assertEquals(R.mipmap.ic_check_press, shadowOf(screen.mCheckImg.getDrawable()).getCreatedFromResId());
        click(screen.findViewById(R.id.mBtnCheck));
        assertFalse(screen.mAdapter.isSelectedData());

        // the template's own texts until a row is previewed
        assertEquals(List.of("Name", "Title"), previewTexts());
        click(row(1).findViewById(R.id.template_preview));
        assertEquals(List.of("Bob", "Member"), previewTexts());
    }

    @Test
    public void editsOneRowsTextsAndDeletesARow() throws Exception {
        open();
        click(row(0).findViewById(R.id.mBtnEdit));
        EditInfoGroupActivity edit = opened(EditInfoGroupActivity.class, 111);
        idle();
        ViewGroup group = edit.findViewById(R.id.list_view_group);
        group.getChildAt(1).findViewById(R.id.mTvContent).performClick();
        InfoDialog dialog = (InfoDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.mEtInfoInput)).setText("President");
        dialog.findViewById(R.id.mBtnInfoRight).performClick();
        click(edit.findViewById(R.id.mBtnSave));
        returnFrom(edit);
        waitUntil(() -> "[\"\",\"Alice\",\"President\"]".equals(blocksOf(A)));
        assertEquals("[\"\",\"Bob\",\"Member\"]", blocksOf(B));

        row(1).findViewById(R.id.mTvDelete).performClick();
        waitUntil(() -> RefreshFixture.cards(screen.mMeetingId).size() == 1 && screen.mAdapter.getData().size() == 1);
        assertEquals("C0 21 00 00 00 01", RefreshFixture.cards(screen.mMeetingId).get(0).cardMac);
        assertEquals("[\"\",\"Alice\",\"President\"]", blocksOf(A));
    }

    @Test
    public void changesTheTemplateOfEveryRow() throws Exception {
        open();
        TemplateEntity hall = f.template("Hall", RefreshFixture.BLOCKS.replace("\"y\":300", "\"y\":240"));
        click(screen.findViewById(R.id.mDragView_top));
        ShadowDialog.getLatestDialog().findViewById(R.id.mBtnDialogRight).performClick();
        ChooseTemplateActivity choose = opened(ChooseTemplateActivity.class, 12341);
        waitUntil(() -> ChooseTemplateActivityTest.adapter(choose).getData().size() == 2 && ChooseTemplateActivityTest.bondLoaded(choose));
        ChooseTemplateActivityTest.tick(choose, "Hall");
        click(choose.findViewById(R.id.mBtnSubmit));
        returnFrom(choose);

        waitUntil(() -> hall.id.equals(meeting().templateId) && rowsFromServer(2) && !screen.mUIController.isShowing());
        assertEquals("[\"\",\"Bob\",\"Member\"]", blocksOf(B));
        assertTrue(screen.mAdapter.getData().stream().allMatch(d -> d.templateEntity.id.equals(hall.id)));
        assertEquals(List.of("Alice", "Chair"), previewTexts());
    }

    MeetingEntity meeting() {
        return RefreshFixture.meetings().getUserMeeting(screen.mMeetingId, 1, 1).blockingFirst().data.get(0);
    }

    @Test
    public void addsTheChosenDevices() throws Exception {
        open();
        f.bind(C, "CR_074");
        click(screen.createActionBar().getRootActionBarLayout().findViewById(R.id.textRightTitle));
        ChooseDeviceActivity1 choose = opened(ChooseDeviceActivity1.class, 12345);
        waitUntil(() -> choose.mRecyclerView.getAdapter() != null && choose.mRecyclerView.getAdapter().getItemCount() == 1);
        click(choose.findViewById(R.id.mBtnCheck));
        click(choose.findViewById(R.id.mBtnSubmit));
        returnFrom(choose);
        waitUntil(() -> rowsFromServer(3));
        assertEquals("[\"\",\"Alice\",\"Chair\"]", blocksOf(A));
        // one empty text per block of the template
        assertEquals("[\"\",\"\"]", blocksOf(C));
    }

    @Test
    public void addsABadgeByNfcTap() throws Exception {
        open(C);
        controller.newIntent(nfc(A));
        assertEquals(screen.getString(R.string.device_exists_in_meeting), lastToast());

        // a bound badge
        controller.newIntent(nfc(C));
        waitUntil(() -> rowsFromServer(3));
        assertEquals("[\"\",\"\",\"\"]", blocksOf(C));

        // a badge in range that the account has not bound yet: found by a scan, bound, added
        String d = "C0:21:00:00:00:04";
        BadgeStandIn.add(d, "CR_074", 2950, 125);
        controller.newIntent(nfc(d));
        waitUntil(() -> rowsFromServer(4));
        assertTrue(server.module(com.pelvarex.stub.server.DeviceApi.class).cardsOf(f.account).stream().anyMatch(c -> c.mac.replace(' ', ':').equals(d)));
        assertFalse(screen.mUIController.isShowing());
    }

    /** What the system hands the screen when a badge is tapped: its MAC, byte-reversed, after three bytes. */
    static Intent nfc(String mac) {
        String[] parts = mac.split(":");
        byte[] payload = new byte[3 + parts.length];
        for (int i = 0; i < parts.length; i++) payload[payload.length - 1 - i] = (byte) Integer.parseInt(parts[i], 16);
        NdefRecord record = new NdefRecord(NdefRecord.TNF_MIME_MEDIA, "application/x-card".getBytes(), new byte[0], payload);
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{new NdefMessage(record)});
    }
}
