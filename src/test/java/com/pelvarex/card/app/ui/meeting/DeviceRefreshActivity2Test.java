/*
 * Robolectric tests of the meeting refresh screen DeviceRefreshActivity2, driven through
 * RefreshFixture, which seeds a meeting with cards on the test server, opens the screen and reads
 * rows and stored cards back. Each test acts on the screen. When the screen starts an activity for
 * a result (text editor, template picker or device picker), the test follows it with opened and
 * returnFrom, then polls the server copy of the cards through card and rowsFromServer. Two static
 * helpers read a row's text by view id and collect the preview's DragTextView texts, and
 * DeviceRefreshCloudTest uses the first of them.
 */
package com.pelvarex.card.app.ui.meeting;

import static com.pelvarex.card.app.ui.meeting.RefreshFixture.A;
import static com.pelvarex.card.app.ui.meeting.RefreshFixture.B;
import static com.pelvarex.card.app.ui.meeting.RefreshFixture.C;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvarex.card.app.AppTestBase;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.ui.meeting.entity.MeetingEntity;
import com.pelvarex.card.app.ui.meeting.entity.TemplateEntity;
import com.pelvarex.card.app.weight.DragTextView;
import com.pelvarex.stub.badge.BadgeStandIn;
import com.pelvarex.stub.server.DeviceApi;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/** The meeting refresh screen, its rows and what they open. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceRefreshActivity2Test extends AppTestBase {

    /**
     * Throws ClassCastException if the view with this id is not a TextView.
     */
    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * A depth-first walk that appends each DragTextView's text in child order, so the list follows
     * the preview's view tree and not screen position; out is filled and also returned.
     */
    static List<String> previewTexts(View v, List<String> out) {
        if (v instanceof DragTextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) previewTexts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    @Test
    public void listsTheMeetingsCardsSelectsAllAndPreviewsARow() throws Exception {
        RefreshFixture f = new RefreshFixture(server);
        DeviceRefreshActivity2 screen = f.open();
        // The MAC is shown in the space-separated form the server stores.
        assertEquals("CR_074", text(f.row(0), R.id.mTvName));
        assertEquals("MAC: C0 21 00 00 00 01", text(f.row(0), R.id.mTvMacAddress));
        // Each row lists its card's texts, one Label:text line per template block.
        ViewGroup lines = f.row(1).findViewById(R.id.mRecyclerView_list);
        assertEquals("Name:Bob", text(lines.getChildAt(0), R.id.mTvContent));
        assertEquals("Title:Member", text(lines.getChildAt(1), R.id.mTvContent));
        // The server keeps the card's texts as a JSON array string.
        assertEquals("[\"\",\"Alice\",\"Chair\"]", f.card(A).stringBlocks);

        click(f.row(1).findViewById(R.id.mCheckImg));
        assertTrue(screen.mAdapter.isSelected(1));
        assertFalse(screen.mAdapter.isSelected(0));
        // mBtnCheck toggles select-all. The first click selects both rows and sets the pressed
        // check image, and the second click clears every selection.
        click(screen.mBtnCheck);
        assertEquals(2, screen.mAdapter.getMultiSelectPositions().size());
        // getCreatedFromResId identifies the drawable by the resource it was loaded from.
        assertEquals(R.mipmap.ic_check_press, shadowOf(screen.mCheckImg.getDrawable()).getCreatedFromResId());
        click(screen.mBtnCheck);
        assertFalse(screen.mAdapter.isSelectedData());

        // the template's own texts until a row is previewed
        assertEquals(List.of("Name", "Title"), previewTexts(screen.mDragView, new ArrayList<>()));
        // Previewing a row replaces the template's texts in the preview with that row's texts.
        click(f.row(1).findViewById(R.id.template_preview));
        assertEquals(List.of("Bob", "Member"), previewTexts(screen.mDragView, new ArrayList<>()));

        // B stays selected when the row above it is deleted
        click(f.row(1).findViewById(R.id.mCheckImg));
        // Deleting row 0 removes that card on the server. The remaining row moves up to position
        // 0, and its selection must move with it.
        f.row(0).findViewById(R.id.mTvDelete).performClick();
        waitUntil(() -> f.rowsFromServer(1));
        assertEquals(List.of(0), screen.mAdapter.getMultiSelectPositions());
    }

    @Test
    public void isShownAgainWhenTheSystemRestoresIt() throws Exception {
        RefreshFixture f = new RefreshFixture(server);
        DeviceRefreshActivity2 screen = f.open();
        // a new process: what start handed over in memory is gone, the screen's intent is kept
        Field data = DeviceRefreshActivity2.class.getDeclaredField("sDataBundle");
        data.setAccessible(true);
        data.set(null, null);
        DeviceRefreshActivity2 restored = Robolectric.buildActivity(DeviceRefreshActivity2.class, screen.getIntent()).setup().get();
        // The meeting id and the two rows arrive asynchronously, so the test polls for both.
        waitUntil(() -> restored.mMeetingId != null && restored.mAdapter.getData().size() == 2);
        assertEquals(f.template.id, restored.mTemplateEntity.id);
    }

    @Test
    public void editsOneRowsTextsAndDeletesARow() throws Exception {
        RefreshFixture f = new RefreshFixture(server);
        f.open();
        // Edit on row 0 opens EditInfoGroupActivity for request code 111, which opened checks.
        click(f.row(0).findViewById(R.id.mBtnEdit));
        EditInfoGroupActivity edit = f.opened(EditInfoGroupActivity.class, 111);
        idle();
        ((ViewGroup) edit.findViewById(R.id.list_view_group)).getChildAt(1).findViewById(R.id.mTvContent).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.mEtInfoInput)).setText("President");
        // The right dialog button applies the text to this card only.
        ShadowDialog.getLatestDialog().findViewById(R.id.mBtnInfoRight).performClick();
        click(edit.findViewById(R.id.mBtnSave));
        f.returnFrom(edit);
        waitUntil(() -> "[\"\",\"Alice\",\"President\"]".equals(f.card(A).stringBlocks));
        // The other card keeps its texts, so a this-card edit does not spread to other rows.
        assertEquals("[\"\",\"Bob\",\"Member\"]", f.card(B).stringBlocks);

        // Deleting the second row leaves the edited card unchanged on the server.
        f.row(1).findViewById(R.id.mTvDelete).performClick();
        waitUntil(() -> f.rowsFromServer(1));
        assertEquals("[\"\",\"Alice\",\"President\"]", f.card(A).stringBlocks);
    }

    @Test
    public void changesTheTemplateOfEveryRow() throws Exception {
        RefreshFixture f = new RefreshFixture(server);
        DeviceRefreshActivity2 screen = f.open();
        // A second template differs from the seeded one only by the block at y 300 moving to y
        // 240.
        TemplateEntity hall = f.template("Hall", RefreshFixture.BLOCKS.replace("\"y\":300", "\"y\":240"));
        // Tapping the top of the preview asks for confirmation, and the dialog's right button
        // opens the picker for request code 12341.
        click(screen.findViewById(R.id.mDragView_top));
        ShadowDialog.getLatestDialog().findViewById(R.id.mBtnDialogRight).performClick();
        ChooseTemplateActivity choose = f.opened(ChooseTemplateActivity.class, 12341);
        waitUntil(() -> ChooseTemplateActivityTest.adapter(choose).getData().size() == 2 && ChooseTemplateActivityTest.bondLoaded(choose));
        ChooseTemplateActivityTest.tick(choose, "Hall");
        click(choose.findViewById(R.id.mBtnSubmit));
        f.returnFrom(choose);

        // The test waits for the stored meeting's templateId, both rows reloaded from the server
        // and the progress UI hidden.
        waitUntil(() -> hall.id.equals(meeting(screen).templateId) && f.rowsFromServer(2) && !screen.mUIController.isShowing());
        assertEquals("[\"\",\"Bob\",\"Member\"]", f.card(B).stringBlocks);
        assertTrue(screen.mAdapter.getData().stream().allMatch(d -> d.templateEntity.id.equals(hall.id)));
        // the meeting's template does not take the texts of the last row it was filled for
        assertFalse(screen.mAdapter.getData().get(0).templateEntity.blocks.contains("Bob"));
        // After the switch the preview shows the first row's texts.
        assertEquals(List.of("Alice", "Chair"), previewTexts(screen.mDragView, new ArrayList<>()));
    }

    @Test
    public void aMeetingWithoutCardsGetsTheWizardsRows() throws Exception {
        RefreshFixture f = new RefreshFixture(server);
        // A meeting with no cards is added directly through the API, using the fixture's template
        // and the BLE_74 type.
        String body = "{\"name\":\"Board meeting\",\"templateId\":\"" + f.template.id + "\",\"screenType\":\"BLE_74\"}";
        MeetingEntity empty = RefreshFixture.meetings().addMeeting(RequestBody.create(MediaType.parse("application/json"), body)).blockingFirst().data;
        // Once open, the screen fills the empty meeting with rows, so a card with texts appears on
        // the server.
        DeviceRefreshActivity2 screen = f.openMeeting(empty.id);
        assertEquals(empty.id, screen.mMeetingId);
        assertEquals("[\"\",\"Bob\",\"Member\"]", f.card(B).stringBlocks);
        assertFalse(screen.mUIController.isShowing());
    }

    /**
     * Reads the meeting back from the server by id and takes its first entry, so assertions check
     * the stored templateId and not the screen's copy.
     */
    static MeetingEntity meeting(DeviceRefreshActivity2 screen) {
        return RefreshFixture.meetings().getUserMeeting(screen.mMeetingId, 1, 1).blockingFirst().data.get(0);
    }

    @Test
    public void addsTheChosenDevices() throws Exception {
        RefreshFixture f = new RefreshFixture(server);
        DeviceRefreshActivity2 screen = f.open();
        // Another badge is bound before the picker opens, so it is the one device the picker
        // lists.
        f.bind(C);
        // The action bar's right title opens ChooseDeviceActivity1 for request code 12345.
        click(screen.createActionBar().getRootActionBarLayout().findViewById(R.id.textRightTitle));
        ChooseDeviceActivity1 choose = f.opened(ChooseDeviceActivity1.class, 12345);
        waitUntil(() -> choose.mRecyclerView.getAdapter() != null && choose.mRecyclerView.getAdapter().getItemCount() == 1);
        // Select-all followed by submit returns the new device to the screen.
        click(choose.findViewById(R.id.mBtnCheck));
        click(choose.findViewById(R.id.mBtnSubmit));
        f.returnFrom(choose);
        waitUntil(() -> f.rowsFromServer(3));
        // Adding a device leaves the texts of existing cards untouched.
        assertEquals("[\"\",\"Alice\",\"Chair\"]", f.card(A).stringBlocks);
        // one empty text per block of the template
        assertEquals("[\"\",\"\"]", f.card(C).stringBlocks);
    }

    @Test
    public void addsABadgeByNfcTap() throws Exception {
        RefreshFixture f = new RefreshFixture(server);
        String typeless = "C0:21:00:00:00:05";
        // This badge is bound with null as its last argument, which makes it the refused case at
        // the end of the test; the server stores its MAC with spaces.
        server.module(DeviceApi.class).bind(f.account, "CR_074", typeless.replace(':', ' '), "BLE_74", null);
        DeviceRefreshActivity2 screen = f.open(C);
        // newIntent delivers the tap to the running activity. A badge already in the meeting is
        // refused with a toast and nothing is added.
        f.controller.newIntent(nfcTap(A));
        assertEquals(screen.getString(R.string.device_exists_in_meeting), lastToast());

        // a bound badge
        f.controller.newIntent(nfcTap(C));
        waitUntil(() -> f.rowsFromServer(3));
        assertEquals("[\"\",\"\",\"\"]", f.card(C).stringBlocks);

        // a badge in range that the account has not bound yet: found by a scan, bound, added
        String d = "C0:21:00:00:00:04";
        // This badge is made reachable over the radio but is not bound to the account.
        BadgeStandIn.add(d, "CR_074", 2950, 125);
        f.controller.newIntent(nfcTap(d));
        waitUntil(() -> f.rowsFromServer(4));
        // Server MACs use spaces, so they are converted to colons before the comparison.
        assertTrue(server.module(DeviceApi.class).cardsOf(f.account).stream().anyMatch(c -> c.mac.replace(' ', ':').equals(d)));
        assertFalse(screen.mUIController.isShowing());

        // a bound badge whose firmware type the server does not know is refused
        f.controller.newIntent(nfcTap(typeless));
        assertEquals("请选择与模板类型对应的设备", lastToast());
        // The row count stays at four and the progress UI is not left showing.
        assertEquals(4, screen.mAdapter.getData().size());
        assertFalse(screen.mUIController.isShowing());
    }
}
