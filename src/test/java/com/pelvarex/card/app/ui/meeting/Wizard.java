package com.pelvarex.card.app.ui.meeting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvarex.card.app.R;
import com.pelvarex.card.app.ui.meeting.adapter.InfoGroupEditAdapter;
import com.pelvarex.card.app.ui.meeting.entity.DeviceCardEntity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The meeting wizard opened as the meeting tab's "new meeting" opens it, on a RefreshFixture's
 * account (its 7.4" template "Card" with the texts Name and Title), and what a run does with it.
 */
final class Wizard {
    final RefreshFixture f;
    final ActivityController<StartMeetingActivity> controller;
    final StartMeetingActivity screen;
    ShadowActivity.IntentForResult started;

    Wizard(RefreshFixture f) {
        this.f = f;
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        StartMeetingActivity.start(host, "", "", "");
        controller = Robolectric.buildActivity(StartMeetingActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        screen = controller.get();
        settle(() -> !screen.templateTypeBeanList.isEmpty());
    }

    /** Runs the main looper, its clock going with real time, until the condition holds. */
    static void settle(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        while (true) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A tap after ButterKnife's debounce has let go of the previous one. */
    static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(int id) {
        click(screen.findViewById(id));
    }

    /** The back arrow of the wizard's own title (laid over the base title bar). */
    void back() {
        ViewGroup bar = screen.findViewById(R.id.mLayoutActionBar);
        click(bar.getChildAt(bar.getChildCount() - 1).findViewById(R.id.ivBack));
    }

    void loaded() {
        settle(() -> !screen.mUIController.isShowing());
    }

    /** The screen that the wizard started for a result, run. */
    <T extends Activity> T opened(Class<T> type, int requestCode) {
        started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    void returnFrom(Activity other) {
        shadowOf(screen).receiveResult(started.intent, shadowOf(other).getResultCode(), shadowOf(other).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Step 1 done with the fixture's template as the template chooser returns it. */
    void nameAndTemplate(String name) {
        screen.mMettingName.setText(name);
        click(R.id.mBtnChooseTemplate);
        started = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("template", f.template));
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

    static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The shown text of a badge's row in step 3: its head, then each text cell. */
    String shown(int position, int cell) {
        View row = row(screen.mInfoGroupList, position);
        if (cell < 0) return ((TextView) row.findViewById(R.id.mTvGroupName)).getText().toString();
        View v = ((ViewGroup) row.findViewById(R.id.mLayoutTexts)).getChildAt(cell);
        return ((TextView) v.findViewById(R.id.mTvContent)).getText().toString();
    }

    View cell(int position, int cell) {
        return ((ViewGroup) row(screen.mInfoGroupList, position).findViewById(R.id.mLayoutTexts)).getChildAt(cell);
    }
}
