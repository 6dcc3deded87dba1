package com.pelvarex.card.app.ui.meeting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.pelvarex.card.app.AppTestBase;
import com.pelvarex.card.app.SignIn;
import com.pelvarex.card.app.api.DeviceServiceProvider;
import com.pelvarex.card.app.api.MeetingServiceProvider;
import com.pelvarex.card.app.api.TemplateServiceProvider;
import com.pelvarex.card.app.ui.meeting.entity.DeviceCardEntity;
import com.pelvarex.card.app.ui.meeting.entity.MeetingCardEntity;
import com.pelvarex.card.app.ui.meeting.entity.TemplateEntity;
import com.pelvarex.stub.server.DeviceApi;
import com.pelvarex.stub.server.TemplateApi;
import com.pelvarex.stub.server.UserApi;
import com.tubang.tbcommon.CommonApplication;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * What a run of the refresh screen starts from: a signed-in account with a 7.4" black/white/red
 * template (white background, a name and a title in the server's font) and badges bound to it;
 * the screen opened as the meeting wizard's last step opens it (a new meeting, one row per badge),
 * and what a user does on it. (Not a test: it borrows the base's waiting.)
 */
final class RefreshFixture extends AppTestBase {
    static final String A = "C0:21:00:00:00:01", B = "C0:21:00:00:00:02", C = "C0:21:00:00:00:03";
    static final String BLOCKS = "[{\"type\":0,\"x\":40,\"y\":60,\"text\":\"Name\",\"fontSize\":96,\"textColor\":1,\"font\":\"黑体.ttf\",\"area\":\"0\"},"
            + "{\"type\":0,\"x\":40,\"y\":300,\"text\":\"Title\",\"fontSize\":72,\"textColor\":2,\"font\":\"黑体.ttf\",\"area\":\"0\"}]";

    final UserApi.Account account;
    final TemplateEntity template;
    ActivityController<DeviceRefreshActivity2> controller;
    DeviceRefreshActivity2 screen;
    private ShadowActivity.IntentForResult started;

    RefreshFixture() throws Exception {
        pointAppAtServer();
        String name = "refresh" + System.nanoTime();
        SignIn.as(server, name, "secret1");
        account = server.users().account(name);
        template = template("Card", BLOCKS);
    }

    /** A template of the account, as the app reads it back. */
    TemplateEntity template(String name, String blocks) throws Exception {
        Bitmap white = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        File file = new File(CommonApplication.getInstance().getCacheDir(), "bg" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            white.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String path = new TemplateServiceProvider(CommonApplication.getOkHttpClient()).uploadBgImage(file).blockingFirst().data;
        TemplateApi.Template t = server.module(TemplateApi.class).create(account.userId, name, "BLE_74", "BWR", path, blocks);
        return meetings().getUserTemplate(t.id, "", 1, 1, "").blockingFirst().data.get(0);
    }

    static MeetingServiceProvider meetings() {
        return new MeetingServiceProvider(CommonApplication.getOkHttpClient());
    }

    /** Binds a 7.4" badge (MAC "AA:BB:…", advertised as CR_074) to the account. */
    void bind(String mac) {
        server.module(DeviceApi.class).bind(account, "CR_074", mac.replace(':', ' '), "BLE_74", "CR");
    }

    /** Bound badges as the app reads them, in the order given: {MAC, name text, title text}. */
    static List<DeviceCardEntity> rows(String[]... texts) {
        List<DeviceCardEntity> cards = new DeviceServiceProvider(CommonApplication.getOkHttpClient()).getUserCards().blockingFirst().data;
        List<DeviceCardEntity> rows = new ArrayList<>();
        for (String[] t : texts) {
            for (DeviceCardEntity card : cards) {
                if (card.equalsMac(t[0])) {
                    card.stringBlocks = new Gson().toJson(new String[]{"", t[1], t[2]});
                    rows.add(card);
                }
            }
        }
        return rows;
    }

    /**
     * Binds badges A and B (and the others given), opens the screen on a new meeting of A (Alice,
     * Chair) and B (Bob, Member) as the wizard's last step does, and waits for the rows that the
     * stand-in keeps and the drawn preview.
     */
    DeviceRefreshActivity2 open(String... alsoBound) {
        for (String mac : alsoBound) bind(mac);
        return openMeeting(null);
    }

    /** The same for a meeting that the stand-in already has (null: a new one). */
    DeviceRefreshActivity2 openMeeting(String meetingId) {
        bind(A);
        bind(B);
        Activity wizard = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceRefreshActivity2.start(wizard, "Board meeting", 0, template, template.screenType,
                rows(new String[]{A, "Alice", "Chair"}, new String[]{B, "Bob", "Member"}), meetingId, true);
        controller = Robolectric.buildActivity(DeviceRefreshActivity2.class, shadowOf(wizard).getNextStartedActivity()).setup();
        screen = controller.get();
        waitUntil(() -> screen.mMeetingId != null && rowsFromServer(2) && screen.mIvBackground.getDrawable() != null);
        return screen;
    }

    /** The rows are the n cards that the stand-in keeps for the meeting. */
    boolean rowsFromServer(int n) {
        return screen.mAdapter.getData().size() == n && screen.mAdapter.getData().stream().allMatch(d -> d.id != null)
                && cards().size() == n;
    }

    /** The meeting's cards on the stand-in, as the app reads them. */
    List<MeetingCardEntity> cards() {
        return meetings().getMeetingCards(screen.mMeetingId).blockingFirst().data;
    }

    MeetingCardEntity card(String mac) {
        for (MeetingCardEntity c : cards()) if (c.cardMac.replace(' ', ':').equals(mac)) return c;
        return null;
    }

    View row(int position) {
        screen.mRecyclerView.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder holder = screen.mRecyclerView.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** A row's refresh result as shown, or "" when hidden. */
    String result(int position) {
        TextView result = row(position).findViewById(com.pelvarex.card.app.R.id.textRefreshResult);
        return result.getVisibility() == View.VISIBLE ? result.getText().toString() : "";
    }

    /** A tap after ButterKnife's debounce has let go of the previous one. */
    static void click(View view) {
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.MILLISECONDS);
        view.performClick();
        idle();
    }

    /** Runs the screen this one started for a result, as the system would. */
    <T extends Activity> T opened(Class<T> type, int requestCode) {
        started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** Hands the other screen's result back to this one. */
    void returnFrom(Activity other) {
        shadowOf(screen).receiveResult(started.intent, shadowOf(other).getResultCode(), shadowOf(other).getResultIntent());
        idle();
    }
}
