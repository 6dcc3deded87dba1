/*
 * Drives RefreshDeviceService end to end. A test signs in, adds badges through BadgeStandIn, posts
 * a RefreshRequest on EventBus and runs the main looper until a RefreshResponse marked complete
 * arrives. It then checks what each badge received and what statuses reached the server. The
 * background is a striped or plain PNG, so the received image can be checked pixel by pixel. The
 * last three tests exercise single pieces: the notification's PendingIntent, the compression
 * header and BleDeviceYxb's packet segments.
 */
package com.pelvarex.card.app.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.clj.fastble.data.BleDevice;
import com.demo.epdutil.ImageData;
import com.pelvarex.card.app.AppTestBase;
import com.pelvarex.card.app.SignIn;
import com.pelvarex.card.app.ui.meeting.entity.DeviceCardEntity;
import com.pelvarex.card.app.ui.meeting.entity.TemplateEntity;
import com.pelvarex.card.app.utils.ble.BleDeviceYxb;
import com.pelvarex.stub.badge.Badge;
import com.pelvarex.stub.badge.BadgeStandIn;
import com.pelvarex.stub.server.BadgeStatusApi;
import com.pelvarex.stub.server.UserApi;
import com.tubang.tbcommon.CommonApplication;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


/** A RefreshRequest renders each card and pushes it over BLE to the badges. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RefreshDeviceServiceTest extends AppTestBase {
    /**
     * Colour of each 80-px background stripe, repeating every five stripes; assertStripes indexes
     * the same array, so a change here changes both the picture and the expectation.
     */
    private static final int[] STRIPES = {Color.BLACK, Color.WHITE, Color.RED, Color.WHITE, Color.RED};
    private ServiceController<RefreshDeviceService> service;
    /**
     * Set from the EventBus subscriber and read by waitUntil's loop; volatile keeps the write
     * visible if the event is delivered on another thread.
     */
    private volatile boolean complete;

    @Before
    public void startService() {
        // The cache is static on the service class, so it is emptied before each test;
        // aFourColourBadgeFoundAgainByItsNameGetsItsOwnFormat adds its own entry after this has
        // run.
        RefreshDeviceService.mLocalDeviceCache.clear();
        service = Robolectric.buildService(RefreshDeviceService.class).create();
        // AppTestBase's @Before runs first and swaps in a fresh default EventBus, so this
        // registers with the bus of this test only; stopService undoes it.
        EventBus.getDefault().register(this);
    }

    @After
    public void stopService() {
        EventBus.getDefault().unregister(this);
        service.destroy();
    }

    @Subscribe
    public void onResponse(RefreshDeviceService.RefreshResponse response) {
        if (response.isComplete) complete = true;
    }

    private static DeviceCardEntity card(String id, String mac, String fwType, String screenType, int w, int h) {
        DeviceCardEntity card = new DeviceCardEntity();
        card.id = id;
        card.mac = mac;
        card.fwType = fwType;
        card.stringBlocks = "[\"\"]";
        card.templateEntity = template(screenType, w, h);
        return card;
    }

    private static TemplateEntity template(String screenType, int w, int h) {
        TemplateEntity t = new TemplateEntity();
        t.id = "t1";
        t.screenType = screenType;
        t.width = w;
        t.height = h;
        // The single text block has empty text, so the background is all that the stripe checks
        // see on the rendered card.
        t.blocks = "[{\"type\":0,\"x\":10,\"y\":10,\"text\":\"\",\"font\":\"none.ttf\",\"fontSize\":24,\"textColor\":1,\"area\":\"0\"}]";
        return t;
    }

    /** 800x480 card background: vertical stripes 80 px wide. */
    private File background() throws Exception {
        Bitmap bg = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bg);
        Paint paint = new Paint();
        // Ten stripes fill the 800 px width: stripe i spans x = i*80 to i*80+80 and takes
        // STRIPES[i % 5], so stripes 0 and 5 are black.
        for (int i = 0; i < 10; i++) {
            paint.setColor(STRIPES[i % STRIPES.length]);
            canvas.drawRect(i * 80, 0, i * 80 + 80, 480, paint);
        }
        File file = new File(CommonApplication.getInstance().getCacheDir(), "bg.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bg.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** An 800x480 card background of one colour. */
    private static File plainBackground(int colour) throws Exception {
        Bitmap bg = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        bg.eraseColor(colour);
        File file = new File(CommonApplication.getInstance().getCacheDir(), "plain.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bg.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private void refresh(List<DeviceCardEntity> cards, String side, byte sendType) throws Exception {
        refresh(cards, side, sendType, background());
    }

    private void refresh(List<DeviceCardEntity> cards, String side, byte sendType, File background) {
        RefreshDeviceService.RefreshRequest request = new RefreshDeviceService.RefreshRequest();
        // Every card is both in the list to refresh and in the meeting's full list; the request's
        // own template is 800x480 BLE_74 whatever the cards' templates are.
        request.active = true;
        request.side = side;
        request.sendType = sendType;
        request.meetingId = "meeting-1";
        request.toRefreshList = new ArrayList<>(cards);
        request.meetingTotalDevices = new ArrayList<>(cards);
        request.background = background.getAbsolutePath();
        request.mTemplateEntity = template("BLE_74", 800, 480);
        EventBus.getDefault().post(request);
        // Runs the main looper without moving its clock, for up to 15 s, until the complete
        // response arrives.
        waitUntil(() -> complete);
    }

    private static void assertStripes(Bitmap got, int stripeWidth) {
        assertNotNull("badge image decodes", got);
        for (int x = 0; x < got.getWidth(); x++) {
            // The expected colour depends on the column alone: with stripeWidth 40, x = 130 falls
            // in stripe 3, STRIPES[3], white. Rows are sampled every seventh.
            int expected = STRIPES[(x / stripeWidth) % STRIPES.length];
            for (int y = 0; y < got.getHeight(); y += 7) {
                assertEquals("pixel " + x + "," + y, expected, got.getPixel(x, y));
            }
        }
    }

    @Test
    public void cardsReachAnLz4AndAnLzoBadgeAndStatusesGoToTheServer() throws Exception {
        UserApi.Account account = SignIn.fresh(server, "ble");
        Badge lz4 = BadgeStandIn.add("C0:11:22:33:44:01", "CG_042", 2950, 120);
        Badge lzo = BadgeStandIn.add("C0:11:22:33:44:02", "CR_074", 2950, 125);

        refresh(Arrays.asList(card("mc-1", "C0 11 22 33 44 01", "CG", "BLE_42", 400, 300),
                card("mc-2", "C0 11 22 33 44 02", "CR", "BLE_74", 800, 480)), "AB", (byte) 1);

        assertNull(lz4.getError());
        assertNull(lzo.getError());
        // Four pixels per byte: 400*300/4 = 30000 bytes and 800*480/4 = 96000 bytes.
        assertEquals(400 * 300 / 4, lz4.getLastImage().length);
        assertEquals(800 * 480 / 4, lzo.getLastImage().length);
        // A stripe width of 40 on the 400-px badge means the 800-px background was scaled by half
        // to the card's size; the 800-px badge keeps 80.
        assertStripes(lz4.getLastImageBitmap(400, 300), 40);
        assertStripes(lzo.getLastImageBitmap(800, 480), 80);
        assertEquals(1, lz4.getLastSyncType());
        BadgeStatusApi api = server.module(BadgeStatusApi.class);
        // The statuses can still be on their way when the complete response arrives, so the test
        // waits for the second card's status before reading both.
        waitUntil(() -> api.meetingCard(account, "mc-2") != null);
        assertEquals("ok-ab", api.meetingCard(account, "mc-1").get("status").getAsString());
        assertEquals("ok-ab", api.meetingCard(account, "mc-2").get("status").getAsString());
        assertEquals("meeting-1", api.meetingCard(account, "mc-1").get("meetingId").getAsString());
    }

    @Test
    public void aSevenColourBadgeIsToldTheLengthItGets() throws Exception {
        SignIn.fresh(server, "ble");
        Badge badge = BadgeStandIn.add("C0:11:22:33:44:05", "CM_074", 2950, 130);

        refresh(Arrays.asList(card("mc-5", "C0 11 22 33 44 05", "CM_074", "BLE_74", 800, 480)), "AB", (byte) 1);

        assertNull(badge.getError());
        // Two pixels per byte: 800*480/2 = 192000 bytes, twice the four-colour length.
        assertEquals(800 * 480 / 2, badge.getLastImage().length);
        assertStripes(badge.getLastImageBitmap(800, 480), 80);
    }

    @Test
    public void cardsThatFailStillLetTheRunEnd() throws Exception {
        SignIn.fresh(server, "ble");
        Badge refusing = BadgeStandIn.add("C0:11:22:33:44:06", "CG_042", 2950, 120);
        refusing.setRefusingNotifications(true);
        Badge good = BadgeStandIn.add("C0:11:22:33:44:07", "CG_042", 2950, 120);
        DeviceCardEntity undrawable = card("mc-6", "C0 11 22 33 44 08", "CG", "BLE_42", 400, 300);
        // This card has no template, and no badge is added at MAC 08; the next card's badge
        // refuses notifications. Both end with the same failure status.
        undrawable.templateEntity = null;
        DeviceCardEntity refused = card("mc-7", "C0 11 22 33 44 06", "CG", "BLE_42", 400, 300);

        refresh(Arrays.asList(undrawable, refused, card("mc-8", "C0 11 22 33 44 07", "CG", "BLE_42", 400, 300)), "AB", (byte) 1);

        assertEquals("ng-未连接到设备", undrawable.status);
        assertEquals("ng-未连接到设备", refused.status);
        // The last card's badge still gets a full 30000-byte image, so failures earlier in the
        // list do not stop the later cards.
        assertEquals(400 * 300 / 4, good.getLastImage().length);
    }

    @Test
    public void aFourColourBadgeFoundAgainByItsNameGetsItsOwnFormat() throws Exception {
        SignIn.fresh(server, "ble");
        Badge badge = BadgeStandIn.add("C0:11:22:33:44:09", "CP_074", 2950, 120);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:11:22:33:44:09");
        // The card's fwType is empty, so the badge's type must come from elsewhere, such as this
        // cache entry; the test expects 96000 bytes, four pixels per byte.
        RefreshDeviceService.mLocalDeviceCache.add(new BleDevice(device, -50, new byte[]{2, 1, 6, 5, -1, 120, 80, 0, 0}));

        refresh(Arrays.asList(card("mc-9", "C0 11 22 33 44 09", "", "BLE_74", 800, 480)), "AB", (byte) 1);

        assertNull(badge.getError());
        assertEquals(800 * 480 / 4, badge.getLastImage().length);
    }

    @Test
    public void greyTakesItsNearestColourOnRedWhiteAndBlueWhiteBadges() throws Exception {
        SignIn.fresh(server, "ble");
        Badge redWhite = BadgeStandIn.add("C0:11:22:33:44:0A", "CD_074", 2950, 120);
        Badge blueWhite = BadgeStandIn.add("C0:11:22:33:44:0B", "CD_075", 2950, 120);

        // dark grey (0x60) is nearest black: neither plane on the red/white badge, the second
        // plane on the blue/white one
        refresh(Arrays.asList(card("mc-10", "C0 11 22 33 44 0A", "CD", "BLE_74", 800, 480),
                card("mc-11", "C0 11 22 33 44 0B", "CD", "BLE_75", 800, 480)), "AB", (byte) 1, plainBackground(0xFF606060));

        // Each plane holds one bit per pixel, 800*480/8 = 48000 bytes, and each badge image is
        // checked as two such planes back to back.
        byte[] plane = new byte[800 * 480 / 8];
        byte[] set = new byte[plane.length];
        Arrays.fill(set, (byte) 0xFF);
        assertArrayEquals(plane, Arrays.copyOfRange(redWhite.getLastImage(), 0, plane.length));
        assertArrayEquals(plane, Arrays.copyOfRange(redWhite.getLastImage(), plane.length, 2 * plane.length));
        assertArrayEquals(plane, Arrays.copyOfRange(blueWhite.getLastImage(), 0, plane.length));
        assertArrayEquals(set, Arrays.copyOfRange(blueWhite.getLastImage(), plane.length, 2 * plane.length));
    }

    @Test
    public void theProgressNotificationsTapTargetCannotBeFilledIn() {
        // Cleared first, so the check below cannot pass on an intent left by an earlier test.
        RefreshDeviceService.mEmptyPending = null;
        service.startCommand(0, 1);

        // isImmutable reports whether the PendingIntent was made with FLAG_IMMUTABLE, which stops
        // whoever sends it from filling in its Intent.
        assertTrue(shadowOf(RefreshDeviceService.mEmptyPending).isImmutable());
    }

    @Test
    public void dataThatDoesNotShrinkIsStillPacked() {
        byte[] data = {7, 3, 91, 12, 55, 1, 68, 30, 2, 99};

        // The ten bytes have no repeats; byte 2 of the packed result must still equal the input
        // length, 10.
        byte[] packed = ImageData.getCompressData(data, 4800, true);

        assertEquals(data.length, packed[2]);
    }

    @Test
    public void theLastSegmentOfAPacketIsKnownWhenItFillsTheMtu() {
        BleDeviceYxb device = new BleDeviceYxb();
        device.setDeviceCardEntity(card("mc-12", "C0 11 22 33 44 0C", "CR_042", "BLE_42", 400, 300));
        Bitmap card = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        card.eraseColor(Color.WHITE);
        new Canvas(card).drawRect(0, 0, 50, 300, new Paint());
        device.setBitmap(card);
        device.resetData();
        // The first command is skipped; the second is the first data packet, whose byte 3 holds
        // its size.
        device.getNextCmd();
        byte[] dataCmd = device.getNextCmd();
        assertEquals("first packet: three segments of the default 20 bytes", 60, dataCmd[3]);

        device.getNextData();
        // After two reads from the 60-byte packet, the flag must be set.
        device.getNextData();

        assertTrue(device.isLast_20_pack());
    }
}
