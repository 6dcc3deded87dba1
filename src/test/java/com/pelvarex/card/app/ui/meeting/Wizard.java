package com.pelvarex.card.app.ui.meeting;

import static com.pelvarex.card.app.AppTestBase.settle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvarex.card.app.AppTestBase;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.ui.meeting.adapter.InfoGroupEditAdapter;
import com.pelvarex.card.app.ui.meeting.entity.DeviceCardEntity;
import com.pelvarex.stub.server.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The meeting wizard opened as the meeting tab's "new meeting" opens it, on the fixture's account
 * and template, and what a run does with it.
 */
final class Wizard extends MeetingFixture {
    ActivityController<StartMeetingActivity> controller;
    StartMeetingActivity screen;
    private static final List<Wizard> OPEN = new ArrayList<>();

    /** Closes the wizards a test opened: one left open would hear the next test's events. */
    static void closeAll() {
        for (Wizard w : OPEN) w.controller.pause().stop().destroy();
        OPEN.clear();
    }

    Wizard(StubServer server) throws Exception {
        super(server, "wizard");
    }

    @Override
    Activity screen() {
        return screen;
    }

    /** Opens the wizard (the template types loaded). */
    void open() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        StartMeetingActivity.start(host, "", "", "");
        controller = Robolectric.buildActivity(StartMeetingActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        screen = controller.get();
        OPEN.add(this);
        settle(() -> !screen.templateTypeBeanList.isEmpty());
    }

    void click(int id) {
        AppTestBase.click(screen.findViewById(id));
    }

    /** The back arrow of the wizard's own title (laid over the base title bar). */
    void back() {
        ViewGroup bar = screen.findViewById(R.id.mLayoutActionBar);
        AppTestBase.click(bar.getChildAt(bar.getChildCount() - 1).findViewById(R.id.ivBack));
    }

    void loaded() {
        settle(() -> !screen.mUIController.isShowing());
    }

    /** Step 1 done with the fixture's template as the template chooser returns it. */
    void nameAndTemplate(String name) {
        screen.mMettingName.setText(name);
        click(R.id.mBtnChooseTemplate);
        started = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("template", template));
        click(R.id.mBtnStep1Next);
        loaded();
    }

    /** Step 2 done with these badges as the device chooser returns them. */
    void devices(List<DeviceCardEntity> cards) {
        click(R.id.mAddDevice);
        started = shadowOf(screen).getNextStartedActivityForResult();
        ChooseDeviceActivity1.sOnActivityData = cards;
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        click(R.id.mBtnStep2Next);
    }

    InfoGroupEditAdapter infoRows() {
        return (InfoGroupEditAdapter) screen.mInfoGroupList.getAdapter();
    }

    /** The shown text of a badge's row in step 3: its head, then each text cell. */
    String shown(int position, int cell) {
        View row = AppTestBase.rowView(screen.mInfoGroupList, position);
        if (cell < 0) return ((TextView) row.findViewById(R.id.mTvGroupName)).getText().toString();
        View v = ((ViewGroup) row.findViewById(R.id.mLayoutTexts)).getChildAt(cell);
        return ((TextView) v.findViewById(R.id.mTvContent)).getText().toString();
    }

    View cell(int position, int cell) {
        return ((ViewGroup) AppTestBase.rowView(screen.mInfoGroupList, position).findViewById(R.id.mLayoutTexts)).getChildAt(cell);
    }
}
