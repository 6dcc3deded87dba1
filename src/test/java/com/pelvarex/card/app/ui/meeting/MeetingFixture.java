package com.pelvarex.card.app.ui.meeting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.pelvarex.card.app.AppTestBase;
import com.pelvarex.card.app.SignIn;
import com.pelvarex.card.app.api.DeviceServiceProvider;
import com.pelvarex.card.app.api.MeetingServiceProvider;
import com.pelvarex.card.app.api.TemplateServiceProvider;
import com.pelvarex.card.app.ui.meeting.entity.DeviceCardEntity;
import com.pelvarex.card.app.ui.meeting.entity.TemplateEntity;
import com.pelvarex.stub.server.DeviceApi;
import com.pelvarex.stub.server.StubServer;
import com.pelvarex.stub.server.TemplateApi;
import com.pelvarex.stub.server.UserApi;
import com.tubang.tbcommon.CommonApplication;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * What a meeting screen's run starts from: a new signed-in account with a 7.4" black/white/red
 * template "Card" (white background, the texts Name and Title in the server's font), the badges
 * it binds, and the screens that the meeting screen opens for a result.
 */
abstract class MeetingFixture {
    static final String BLOCKS = "[{\"type\":0,\"x\":40,\"y\":60,\"text\":\"Name\",\"fontSize\":96,\"textColor\":1,\"font\":\"黑体.ttf\",\"area\":\"0\"},"
            + "{\"type\":0,\"x\":40,\"y\":300,\"text\":\"Title\",\"fontSize\":72,\"textColor\":2,\"font\":\"黑体.ttf\",\"area\":\"0\"}]";

    final StubServer server;
    final UserApi.Account account;
    final TemplateEntity template;
    ShadowActivity.IntentForResult started;

    MeetingFixture(StubServer server, String accountPrefix) throws Exception {
        this.server = server;
        account = SignIn.fresh(server, accountPrefix);
        template = template("Card", BLOCKS);
    }

    /** The meeting screen under test. */
    abstract Activity screen();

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

    /** Binds a badge ("AA:BB:…", advertised as e.g. CR_074: family and size) to the account. */
    void bind(String mac, String advertised) {
        String[] name = advertised.split("_");
        server.module(DeviceApi.class).bind(account, advertised, mac.replace(':', ' '), "BLE_" + Integer.parseInt(name[1]), name[0]);
    }

    /** The account's bound badges with these MACs, as the app reads them, in this order. */
    static List<DeviceCardEntity> badges(String... macs) {
        List<DeviceCardEntity> cards = new DeviceServiceProvider(CommonApplication.getOkHttpClient()).getUserCards().blockingFirst().data;
        List<DeviceCardEntity> found = new ArrayList<>();
        for (String mac : macs) for (DeviceCardEntity card : cards) if (card.equalsMac(mac)) found.add(card);
        return found;
    }

    /** The screen that the meeting screen started for a result, run. */
    <T extends Activity> T opened(Class<T> type, int requestCode) {
        started = shadowOf(screen()).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, started.intent).setup().get();
    }

    /** Hands the other screen's result back to the meeting screen, as the system would. */
    void returnFrom(Activity other) {
        shadowOf(screen()).receiveResult(started.intent, shadowOf(other).getResultCode(), shadowOf(other).getResultIntent());
        AppTestBase.idle();
    }
}
