package com.pelvarex.card.app.ui.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelvarex.card.app.AppTestBase;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.service.RefreshDeviceService;
import com.pelvarex.card.app.ui.meeting.adapter.DeviceSelectedAdapter;
import com.pelvarex.card.app.ui.meeting.entity.DeviceCardEntity;
import com.pelvarex.card.app.ui.meeting.entity.MeetingCardEntity;
import com.pelvarex.card.app.ui.meeting.entity.MeetingEntity;
import com.pelvarex.stub.badge.BadgeStandIn;
import com.pelvarex.stub.server.DeviceApi;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class StartMeetingActivityTest extends AppTestBase {
    /**
     * The C0:17 prefix keeps these MACs apart from the C0:19 and C0:21 ones used by the other
     * meeting tests.
     */
    static final String A = "C0:17:00:00:00:01", B = "C0:17:00:00:00:02", C = "C0:17:00:00:00:03";

    @After
    public void close() {
        Wizard.closeAll();
    }

    /**
     * Fills the newest dialog's input and presses the given button. Below, mBtnInfoRight sets only
     * the tapped cell and mBtnInfoLeft sets that cell in every row.
     */
    static void typeInDialog(String text, int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.mEtInfoInput)).setText(text);
        click(dialog.findViewById(button));
    }

    @Test
    public void fourStepsWithTheirChecksMakeTheMeeting() throws Exception {
        Wizard w = new Wizard(server);
        w.bind(A, "CR_074");
        w.bind(B, "CR_074");
        w.bind(C, "CR_074");
        // a badge whose firmware type the server does not know
        String typeless = "C0:17:00:00:00:04";
        // Bound directly with a null firmware type. The fixture's bind would derive "CR" from the
        // advertised name.
        server.module(DeviceApi.class).bind(w.account, "CR_074", typeless.replace(':', ' '), "BLE_74", null);
        w.open();
        StartMeetingActivity sm = w.screen;

        // step 1: a name, then a template
        w.click(R.id.mBtnStep1Next);
        // The name is checked before the template: with both missing, only the name toast shows.
        assertEquals(sm.getString(R.string.input_meeting_name), lastToast());
        sm.mMettingName.setText("Board");
        w.click(R.id.mBtnStep1Next);
        assertEquals(sm.getString(R.string.choose_template_toast), lastToast());
        w.click(R.id.mBtnChooseTemplate);
        // The template chooser must be started with request code 12341.
        ChooseTemplateActivity templates = w.opened(ChooseTemplateActivity.class, 12341);
        waitUntil(() -> ChooseTemplateActivityTest.adapter(templates).getData().size() == 1 && ChooseTemplateActivityTest.bondLoaded(templates));
        ChooseTemplateActivityTest.tick(templates, "Card");
        templates.findViewById(R.id.mBtnSubmit).performClick();
        w.returnFrom(templates);
        assertEquals("Card", sm.mTvTitle.getText().toString());
        assertEquals("7.4\" (800X480)", sm.mTvSize.getText().toString());
        w.click(R.id.mBtnStep1Next);
        w.loaded();
        assertEquals(View.VISIBLE, sm.mMettingSte2View.getVisibility());

        // step 2: at least one badge; C by a tap, then all from the chooser; a second tap of A is refused
        w.click(R.id.mBtnStep2Next);
        assertEquals(sm.getString(R.string.plase_choose_one_device), lastToast());
        // A tap is delivered as a new intent to the running wizard, and w.loaded waits for it to
        // be handled.
        w.controller.newIntent(nfcTap(C));
        w.loaded();
        assertEquals(1, sm.mDeviceList.getAdapter().getItemCount());
        w.click(R.id.mAddDevice);
        ChooseDeviceActivity1 devices = w.opened(ChooseDeviceActivity1.class, 12342);
        // The chooser is awaited until its list holds one item. Checking and submitting then
        // brings the wizard to three badges, A and B joining C.
        waitUntil(() -> devices.mRecyclerView.getAdapter() != null && devices.mRecyclerView.getAdapter().getItemCount() == 1);
        click(devices.findViewById(R.id.mBtnCheck));
        click(devices.findViewById(R.id.mBtnSubmit));
        w.returnFrom(devices);
        assertEquals(3, sm.mDeviceList.getAdapter().getItemCount());
        w.controller.newIntent(nfcTap(A));
        w.loaded();
        // A is already in the meeting, so a second tap of A only shows a toast.
        assertEquals(sm.getString(R.string.device_exists_in_meeting), lastToast());
        w.controller.newIntent(nfcTap(typeless));
        w.loaded();
        // The badge with no firmware type is refused with this toast, and the count stays at
        // three.
        assertEquals("请选择与模板类型对应的设备", lastToast());
        assertEquals(3, sm.mDeviceList.getAdapter().getItemCount());

        // step 3: one row per badge, each with its own name; a cell for this row, then for all rows
        w.click(R.id.mBtnStep2Next);
        assertEquals(3, w.infoRows().getItemCount());
        List<DeviceCardEntity> chosen = ((DeviceSelectedAdapter) sm.mDeviceList.getAdapter()).getData();
        // Each row heading is the badge name, then ':' and two spaces.
        for (int i = 0; i < 3; i++) assertEquals(chosen.get(i).name + ":  ", w.shown(i, -1));
        assertEquals("Name", w.shown(0, 0));
        click(w.cell(0, 0));
        // The right button sets only row 0's first cell, so row 1 still shows its Name hint.
        typeInDialog("Ann", R.id.mBtnInfoRight);
        click(w.cell(1, 1));
        typeInDialog("Guest", R.id.mBtnInfoLeft);
        assertEquals("Ann", w.shown(0, 0));
        assertEquals("Name", w.shown(1, 0));
        for (int i = 0; i < 3; i++) assertEquals("Guest", w.shown(i, 1));

        // step 4: the refresh screen for the new meeting, which the stand-in then holds
        w.click(R.id.mBtnStep3Next);
        DeviceRefreshActivity2 refresh = w.opened(DeviceRefreshActivity2.class, StartMeetingActivity.DO_REFRESH);
        waitUntil(() -> refresh.mMeetingId != null);
        // Exactly one meeting is stored, under the wizard's name and template.
        List<MeetingEntity> meetings = Wizard.meetings().getUserMeeting(null, 100, 1).blockingFirst().data;
        assertEquals(1, meetings.size());
        assertEquals("Board", meetings.get(0).name);
        assertEquals(w.template.id, meetings.get(0).templateId);
        List<MeetingCardEntity> cards = Wizard.meetings().getMeetingCards(refresh.mMeetingId).blockingFirst().data;
        assertEquals(3, cards.size());
        // The stored MAC is the badge's simple (space-separated) form.
        assertEquals(chosen.get(0).getSimpleMac(), cards.get(0).cardMac);
        // the title is what follows the badge name's ':' (here only the spaces after it)
        assertEquals("[\"  \",\"Ann\",\"Guest\"]", cards.get(0).stringBlocks);
        // Row 1's untouched first cell is stored as "", not as its hint.
        assertEquals("[\"  \",\"\",\"Guest\"]", cards.get(1).stringBlocks);
        // done there closes the wizard too
        ViewGroup bar = refresh.findViewById(R.id.mLayoutActionBar);
        // The finish button sits in the action bar's last child.
        click(bar.getChildAt(bar.getChildCount() - 1).findViewById(R.id.ivFinish));
        w.returnFrom(refresh);
        assertTrue(sm.isFinishing());
    }

    @Test
    public void aTappedBadgeIsBoundOnceFoundOneOfAnotherSizeIsRefusedAndARemovedOneTakesItsRow() throws Exception {
        // The static device cache is emptied so C's discovery here starts from nothing.
        RefreshDeviceService.mLocalDeviceCache.clear();
        Wizard w = new Wizard(server);
        // B's advertised size 042 does not match the 7.4" template, so its tap is refused.
        w.bind(B, "CR_042");
        BadgeStandIn.add(C, "CR_074", 2950, 125);
        w.open();
        StartMeetingActivity sm = w.screen;
        w.nameAndTemplate("Board");

        w.controller.newIntent(nfcTap(B));
        w.loaded();
        assertEquals("请选择对应型号尺寸的设备进行添加", lastToast());
        // not bound yet: found by a scan, bound to the account, then added
        w.controller.newIntent(nfcTap(C));
        settle(() -> sm.mDeviceList.getAdapter().getItemCount() == 1);
        // The account's second card, after B, is C, bound during the tap with the screen type and
        // family read from CR_074.
        DeviceApi.Card bound = server.module(DeviceApi.class).cardsOf(w.account).get(1);
        assertEquals("C0 17 00 00 00 03", bound.mac);
        assertEquals("BLE_74", bound.screenType);
        assertEquals("CR", bound.fwType);

        w.click(R.id.mBtnStep2Next);
        // The newly bound badge's row is headed by the app_name string.
        assertEquals(sm.getString(R.string.app_name) + ":  ", w.shown(0, -1));
        assertEquals("Name", w.shown(0, 0));

        // back to step 2: removing the badge removes its texts too; back again to step 1
        w.back();
        assertEquals(View.VISIBLE, sm.mMettingSte2View.getVisibility());
        // Deleting the only badge also empties step 3's text rows.
        click(rowView(sm.mDeviceList, 0).findViewById(R.id.mTvDelete));
        assertEquals(0, sm.mDeviceList.getAdapter().getItemCount());
        assertEquals(0, w.infoRows().getItemCount());
        w.back();
        assertEquals(View.VISIBLE, sm.mMettingStep1View.getVisibility());
    }
}
