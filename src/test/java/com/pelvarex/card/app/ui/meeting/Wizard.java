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

import android.graphics.Bitmap;
import android.graphics.Color;

import com.pelvarex.card.app.R;
import com.pelvarex.card.app.SignIn;
import com.pelvarex.card.app.api.DeviceServiceProvider;
import com.pelvarex.card.app.api.MeetingServiceProvider;
import com.pelvarex.card.app.api.TemplateServiceProvider;
import com.pelvarex.card.app.ui.meeting.entity.TemplateEntity;
import com.pelvarex.stub.server.DeviceApi;
import com.pelvarex.stub.server.StubServer;
import com.pelvarex.stub.server.TemplateApi;
import com.pelvarex.stub.server.UserApi;
import com.tubang.tbcommon.CommonApplication;
import com.pelvarex.card.app.ui.meeting.adapter.InfoGroupEditAdapter;
import com.pelvarex.card.app.ui.meeting.entity.DeviceCardEntity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The meeting wizard opened as the meeting tab's "new meeting" opens it, on a new account with a
 * 7.4" black/white/red template "Card" (white background, the texts Name and Title), and what a
 * run does with it.
 */
final class Wizard {
    static final String BLOCKS = "[{\"type\":0,\"x\":40,\"y\":60,\"text\":\"Name\",\"fontSize\":96,\"textColor\":1,\"font\":\"黑体.ttf\",\"area\":\"0\"},"
            + "{\"type\":0,\"x\":40,\"y\":300,\"text\":\"Title\",\"fontSize\":72,\"textColor\":2,\"font\":\"黑体.ttf\",\"area\":\"0\"}]";
    final StubServer server;
    final UserApi.Account account;
    final TemplateEntity template;
    ActivityController<StartMeetingActivity> controller;
    StartMeetingActivity screen;
    ShadowActivity.IntentForResult started;
    private static final List<Wizard> OPEN = new java.util.ArrayList<>();

    /** Closes the wizards a test opened: one left open would hear the next test's events. */
    static void closeAll() {
        for (Wizard w : OPEN) w.controller.pause().stop().destroy();
        OPEN.clear();
    }

    Wizard(StubServer server) throws Exception {
        this.server = server;
        String user = "wizard" + System.nanoTime();
        SignIn.as(server, user, "secret1");
        account = server.users().account(user);
        Bitmap white = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        File file = new File(CommonApplication.getInstance().getCacheDir(), "bg" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            white.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String path = new TemplateServiceProvider(CommonApplication.getOkHttpClient()).uploadBgImage(file).blockingFirst().data;
        TemplateApi.Template t = server.module(TemplateApi.class).create(account.userId, "Card", "BLE_74", "BWR", path, BLOCKS);
        template = meetings().getUserTemplate(t.id, "", 1, 1, "").blockingFirst().data.get(0);
    }

    static MeetingServiceProvider meetings() {
        return new MeetingServiceProvider(CommonApplication.getOkHttpClient());
    }

    /** Binds a badge ("AA:BB:…", advertised as e.g. CR_074: family and size) to the account. */
    void bind(String mac, String advertised) {
        String[] name = advertised.split("_");
        server.module(DeviceApi.class).bind(account, advertised, mac.replace(':', ' '), "BLE_" + Integer.parseInt(name[1]), name[0]);
    }

    /** The account's bound badges with these MACs, as the app reads them, in this order. */
    static List<DeviceCardEntity> badges(String... macs) {
        List<DeviceCardEntity> cards = new DeviceServiceProvider(CommonApplication.getOkHttpClient()).getUserCards().blockingFirst().data;
        List<DeviceCardEntity> found = new java.util.ArrayList<>();
        for (String mac : macs) for (DeviceCardEntity card : cards) if (card.equalsMac(mac)) found.add(card);
        return found;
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
