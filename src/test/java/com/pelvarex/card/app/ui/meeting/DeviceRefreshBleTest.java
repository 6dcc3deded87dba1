/*
 * Robolectric tests of the Bluetooth refresh. Badges are registered with BadgeStandIn before the
 * screen opens, the refresh service is created and wired into binding by hand, and the screen's
 * side buttons push the selected rows' cards. Results are checked three ways: the status stored on
 * the server card, the result text of each row, and the image each badge received, compared pixel
 * by pixel with the card drawn locally. After each test the service is destroyed.
 */
package com.pelvarex.card.app.ui.meeting;

import static com.pelvarex.card.app.ui.meeting.RefreshFixture.A;
import static com.pelvarex.card.app.ui.meeting.RefreshFixture.B;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.pelvarex.card.app.AppTestBase;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.service.RefreshDeviceService;
import com.pelvarex.card.app.utils.DrawImageUtil;
import com.pelvarex.stub.badge.Badge;
import com.pelvarex.stub.badge.BadgeStandIn;
import com.tubang.tbcommon.CommonApplication;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;

/** The screen pushes each selected row's card to its badge over Bluetooth (A+B, A, B). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceRefreshBleTest extends AppTestBase {
    /**
     * Kept so the After method can destroy it; it stays null in a test that never hosted the
     * service.
     */
    private ServiceController<RefreshDeviceService> service;

    /** The refresh service, up as the system would have it when the screen starts and binds it. */
    private void hostRefreshService() {
        // The static device cache is cleared first so that devices cached by an earlier test are
        // not reused.
        RefreshDeviceService.mLocalDeviceCache.clear();
        service = Robolectric.buildService(RefreshDeviceService.class).create();
        // Registers the service's binder for its component, so the screen's bindService call
        // connects to this instance.
        shadowOf(CommonApplication.getInstance()).setComponentNameAndServiceForBindService(
                new ComponentName(CommonApplication.getInstance(), RefreshDeviceService.class), service.get().onBind(null));
    }

    @After
    public void stopService() {
        if (service != null) service.destroy();
    }

    /** The card as a badge of this colour set shows it: each pixel black, white or red. */
    private static int ink(int c) {
        // Red is tested first: (255,0,0) gives 2. Otherwise the channel sum is compared with 382,
        // about half of 765, so (255,255,255) sums to 765 and gives 1, while (100,100,100) sums to
        // 300 and gives 0.
        if (Color.red(c) > 127 && Color.green(c) < 128) return 2;
        return Color.red(c) + Color.green(c) + Color.blue(c) > 382 ? 1 : 0;
    }

    /** Pixels where the badge's image differs from the card drawn with these texts. */
    private int differences(Badge badge, String name, String title) {
        // The expected card is drawn over a white 800 by 480 bitmap with the names substituted
        // into the fixture's blocks, which matches the size the badge image is read at.
        Bitmap white = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        String blocks = RefreshFixture.BLOCKS.replace("\"Name\"", "\"" + name + "\"").replace("\"Title\"", "\"" + title + "\"");
        Bitmap card = DrawImageUtil.getDrawImage(CommonApplication.getInstance(), white, null, 800, 480, blocks);
        Bitmap got = badge.getLastImageBitmap(800, 480);
        int diff = 0;
        // All 384000 pixels are compared after both images are reduced to three inks, so shading
        // differences count only where they cross a threshold.
        for (int y = 0; y < 480; y++) for (int x = 0; x < 800; x++) if (ink(card.getPixel(x, y)) != ink(got.getPixel(x, y))) diff++;
        return diff;
    }

    @Test
    public void eachSelectedBadgeGetsItsOwnCardOnTheSidesAsked() throws Exception {
        Badge a = BadgeStandIn.add(A, "CR_074", 2950, 125);
        Badge b = BadgeStandIn.add(B, "CR_074", 2950, 125);
        RefreshFixture f = new RefreshFixture(server);
        DeviceRefreshActivity2 screen = f.open();
        hostRefreshService();

        // With nothing selected the push is refused with a toast and no image reaches the badge.
        click(screen.mBtnAB);
        assertEquals("请先选择桌牌", lastToast());
        assertEquals(0, a.getImageCount());

        // Select-all followed by the A+B button pushes both cards, and the badge records sync type
        // 1.
        click(screen.mBtnCheck);
        click(screen.mBtnAB);
        waitUntil(() -> "ok-ab".equals(f.card(A).status) && "ok-ab".equals(f.card(B).status)
                && screen.getString(R.string.refresh_ab).equals(f.result(1)));
        assertEquals(screen.getString(R.string.refresh_ab), f.result(0));
        assertNull(a.getError());
        assertEquals(1, a.getLastSyncType());
        int own = differences(a, "Alice", "Chair");
        assertTrue("badge A shows Alice's card: " + own, own < 100);
        // Bob's card must differ from badge a's image far more than Alice's does: with own at 50
        // the difference has to exceed 1500, which rules out a blank or shared image.
        assertTrue(differences(a, "Bob", "Member") > 10 * own + 1000);
        assertTrue(differences(b, "Bob", "Member") < 100);

        // side A of badge A only, then side B of badge B only
        click(screen.mBtnCheck);
        // Select-all is toggled off and then only row 0 is ticked.
        click(f.row(0).findViewById(R.id.mCheckImg));
        click(screen.mBtnA);
        waitUntil(() -> "ok-a".equals(f.card(A).status) && screen.getString(R.string.refresh_a).equals(f.result(0)));
        // The A button records sync type 2, and badge b still holds only its first image.
        assertEquals(2, a.getLastSyncType());
        assertEquals(1, b.getImageCount());
        click(f.row(0).findViewById(R.id.mCheckImg));
        click(f.row(1).findViewById(R.id.mCheckImg));
        click(screen.mBtnB);
        waitUntil(() -> "ok-b".equals(f.card(B).status) && screen.getString(R.string.refresh_b).equals(f.result(1)));
        // The B button records sync type 3, and the first card keeps its earlier ok-a status.
        assertEquals(3, b.getLastSyncType());
        assertEquals("ok-a", f.card(A).status);
    }

    @Test
    public void aBadgeThatDoesNotAnswerIsShownAsFailed() throws Exception {
        BadgeStandIn.add(A, "CR_074", 2950, 125);
        // setAnswering(false) stops this badge from replying.
        BadgeStandIn.add(B, "CR_074", 2950, 125).setAnswering(false);
        RefreshFixture f = new RefreshFixture(server);
        DeviceRefreshActivity2 screen = f.open();
        hostRefreshService();
        click(f.row(1).findViewById(R.id.mCheckImg));
        click(screen.mBtnAB);
        // The failed card's status starts with ng- and its row shows the refresh_failed text.
        waitUntil(() -> f.card(B).status != null && f.card(B).status.startsWith("ng-") && screen.getString(R.string.refresh_failed).equals(f.result(1)));
        // The unselected row's result stays empty and its badge receives no image.
        assertEquals("", f.result(0));
        assertEquals(0, BadgeStandIn.get(A).getImageCount());
    }
}
