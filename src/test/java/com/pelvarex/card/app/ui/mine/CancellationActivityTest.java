/*
 * Signs in a stub-server user, opens home and the account cancellation screen, and walks through
 * the cancel flow. Without the agreement ticked, a toast shows and no password dialog opens, and
 * each tap on the checkbox swaps its image. A wrong password keeps the dialog open and the account
 * in place. The right password deletes the account, clears the stored nick, starts login and
 * finishes home.
 */
package com.pelvarex.card.app.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.pelvarex.card.app.AppTestBase;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.SignIn;
import com.pelvarex.card.app.data.SaveData;
import com.pelvarex.card.app.ui.home.HomeActivity;
import com.pelvarex.card.app.ui.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class CancellationActivityTest extends AppTestBase {

    /**
     * Presses cancel, expects the password dialog to be the latest dialog, types the password and
     * confirms; idle() after each click lets the posted work and the stub reply run before the
     * caller asserts.
     */
    private static AccountCancellationDialog askPassword(CancellationActivity screen, String pwd) {
        screen.btn_cancellation.performClick();
        idle();
        AccountCancellationDialog dialog = (AccountCancellationDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.setInputStr(pwd);
        dialog.findViewById(R.id.tips_sure).performClick();
        idle();
        return dialog;
    }

    /**
     * Checks the checkbox state by the drawable resource the image was created from, not by its
     * pixels.
     */
    private static int imageOf(CancellationActivity screen) {
        return shadowOf(screen.mCheckCancellationImg.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void cancellingNeedsTheAgreementAndTheRightPassword() {
        SignIn.as(server, "nora", "nora-pwd");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        CancellationActivity screen = Robolectric.buildActivity(CancellationActivity.class).setup().get();
        screen.btn_cancellation.performClick();
        idle();
        assertEquals(screen.getString(R.string.cancell_text5), lastToast());
        Dialog before = ShadowDialog.getLatestDialog();
        assertFalse(before instanceof AccountCancellationDialog);

        screen.mCheckCancellationImg.performClick();
        idle();
        assertEquals(R.mipmap.check_box_selecyed_fx, imageOf(screen));
        screen.mCheckCancellationImg.performClick();
        idle();
        assertEquals(R.mipmap.check_box_fx, imageOf(screen));
        // A third tap leaves the agreement ticked, which the password steps below rely on.
        screen.mCheckCancellationImg.performClick();
        idle();

        AccountCancellationDialog wrong = askPassword(screen, "other-pwd");
        assertEquals("登录密码错误，请重新输入", lastToast());
        assertTrue(wrong.isShowing());
        assertNotNull(server.users().account("nora"));

        askPassword(screen, "nora-pwd");
        waitUntil(screen::isFinishing);
        assertEquals("注销成功", lastToast());
        assertNull(server.users().account("nora"));
        assertEquals("", SaveData.getUserNick());
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
