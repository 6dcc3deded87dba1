package com.pelvarex.card.app.ui.meeting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.gson.Gson;
import com.pelvarex.card.app.SignIn;
import com.pelvarex.card.app.api.DeviceServiceProvider;
import com.pelvarex.card.app.api.MeetingServiceProvider;
import com.pelvarex.card.app.api.TemplateServiceProvider;
import com.pelvarex.card.app.ui.meeting.entity.DeviceCardEntity;
import com.pelvarex.card.app.ui.meeting.entity.MeetingCardEntity;
import com.pelvarex.card.app.ui.meeting.entity.TemplateEntity;
import com.pelvarex.stub.server.DeviceApi;
import com.pelvarex.stub.server.StubServer;
import com.pelvarex.stub.server.TemplateApi;
import com.pelvarex.stub.server.UserApi;
import com.tubang.tbcommon.CommonApplication;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * What a run of the refresh screen starts from: a signed-in account with a 7.4" black/white/red
 * template (white background, a name and a title in the server's font) and badges bound to it,
 * and the screen opened as the meeting wizard opens it (a new meeting with one row per badge).
 */
final class RefreshFixture {
    static final String BLOCKS = "[{\"type\":0,\"x\":40,\"y\":60,\"text\":\"Name\",\"fontSize\":96,\"textColor\":1,\"font\":\"黑体.ttf\",\"area\":\"0\"},"
            + "{\"type\":0,\"x\":40,\"y\":300,\"text\":\"Title\",\"fontSize\":72,\"textColor\":2,\"font\":\"黑体.ttf\",\"area\":\"0\"}]";

    final StubServer server;
    final UserApi.Account account;
    TemplateEntity template;

    RefreshFixture(StubServer server) throws Exception {
        this.server = server;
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

    /** Binds a badge (MAC "AA:BB:…", advertised name "CR_074") to the account. */
    void bind(String mac, String advertisedName) {
        server.module(DeviceApi.class).bind(account, advertisedName, mac.replace(':', ' '), "BLE_" + Integer.parseInt(advertisedName.split("_")[1]),
                advertisedName.split("_")[0]);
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

    /** Opens the screen for a new meeting of these rows, as the wizard's last step does. */
    ActivityController<DeviceRefreshActivity2> open(List<DeviceCardEntity> rows) {
        Activity wizard = Robolectric.buildActivity(Activity.class).setup().get();
        DeviceRefreshActivity2.start(wizard, "Board meeting", 0, template, template.screenType, rows, null, true);
        Intent intent = shadowOf(wizard).getNextStartedActivity();
        return Robolectric.buildActivity(DeviceRefreshActivity2.class, intent).setup();
    }

    /** The meeting's cards on the stand-in, as the app reads them. */
    static List<MeetingCardEntity> cards(String meetingId) {
        return meetings().getMeetingCards(meetingId).blockingFirst().data;
    }
}
