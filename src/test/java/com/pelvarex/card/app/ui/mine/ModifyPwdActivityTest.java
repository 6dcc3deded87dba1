/*
 * Tests the change-password screen against the stub server. A valid change stores the new password
 * on the server, clears the cached token, finishes home and opens login filled with the user name
 * and the new password. Each invalid input shows its own toast instead, and a wrong old password
 * leaves the server's password unchanged and the screen open.
 */
package com.pelvarex.card.app.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.pelvarex.card.app.AppTestBase;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.SignIn;
import com.pelvarex.card.app.ui.home.HomeActivity;
import com.pelvarex.card.app.ui.login.LoginActivity;
import com.tubang.tbcommon.data.TokenCache;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ModifyPwdActivityTest extends AppTestBase {

    /**
     * Fills all three fields and submits; idle() runs the posted work so the toast from this
     * attempt is the latest one.
     */
    private static void submit(ModifyPwdActivity screen, String old, String pwd, String confirm) {
        screen.oldPwd.setText(old);
        screen.newPwd.setText(pwd);
        screen.confirmPwd.setText(confirm);
        screen.findViewById(R.id.modify_submit).performClick();
        idle();
    }

    @Test
    public void goodChangeIsStoredAndLoginOpensWithIt() {
        SignIn.as(server, "lena", "lena-pwd");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ModifyPwdActivity screen = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
        // Sixteen characters is the longest length accepted, since the checks test expects 5 and
        // 17 characters to be refused.
        String sixteen = "abcdefgh12345678";
        submit(screen, "lena-pwd", sixteen, sixteen);
        waitUntil(screen::isFinishing);
        assertEquals(screen.getString(R.string.submit_modify_success), lastToast());
        assertEquals(sixteen, server.users().account("lena").password);
        assertNull(TokenCache.getToken());
        assertTrue(home.isFinishing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals("lena", ((EditText) login.findViewById(R.id.mUserName)).getText().toString());
        assertEquals(sixteen, ((EditText) login.findViewById(R.id.mPassword)).getText().toString());
    }

    @Test
    public void eachCheckShowsItsToast() {
        SignIn.as(server, "mona", "mona-pwd");
        ModifyPwdActivity screen = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
        // A lone space is expected to be refused as an empty old password.
        submit(screen, " ", "new-pwd1", "new-pwd1");
        assertEquals(screen.getString(R.string.toast_not_pwd), lastToast());
        submit(screen, "mona-pwd", "", "new-pwd1");
        assertEquals(screen.getString(R.string.toast_not_new_pwd), lastToast());
        submit(screen, "mona-pwd", "new-pwd1", "");
        assertEquals(screen.getString(R.string.toast_not_new_pwd_again), lastToast());
        submit(screen, "mona-pwd", "new-pwd1", "new-pwd2");
        assertEquals(screen.getString(R.string.toast_not_confirm_pwd), lastToast());
        // Both length bounds get the same toast: five characters is too short and seventeen is too
        // long.
        submit(screen, "mona-pwd", "12345", "12345");
        assertEquals(screen.getString(R.string.modity_pwd_number), lastToast());
        submit(screen, "mona-pwd", "12345678901234567", "12345678901234567");
        assertEquals(screen.getString(R.string.modity_pwd_number), lastToast());
        // This case depends on the server's reply, so the test waits for the toast instead of
        // reading the latest one.
        submit(screen, "wrong-pwd", "new-pwd1", "new-pwd1");
        waitForToast("The old password is wrong");
        assertFalse(screen.isFinishing());
        assertEquals("mona-pwd", server.users().account("mona").password);
    }
}
