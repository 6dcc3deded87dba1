/*
 * Tests the register screen. register fills the name and both password fields, taps the button and
 * runs the looper. One test comes from the login screen, registers, and hands the result back so
 * the login form is filled. One walks the local checks in the order they are made, and one shows
 * the server's refusal of a taken name.
 */
package com.pelvarex.card.app.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Layout;
import android.widget.TextView;

import com.pelvarex.card.app.AppTestBase;
import com.pelvarex.card.app.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

public class RegisterActivityTest extends AppTestBase {

    /**
     * mRePassword is the repeat field that must match mPassword.
     */
    private static void register(RegisterActivity screen, String name, String pwd, String rePwd) {
        screen.mUserName.setText(name);
        screen.mPassword.setText(pwd);
        screen.mRePassword.setText(rePwd);
        screen.findViewById(R.id.mBtnRegister).performClick();
        idle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newAccountComesBackIntoTheLoginForm() {
        // Starts from the login screen with the policy accepted, as a user would.
        LoginActivity login = LoginActivityTest.launch(true);
        login.findViewById(R.id.toRegister).performClick();
        // The request is kept so the result can be returned under the same intent.
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        // Built from the captured intent, so whatever the login screen sent arrives with it.
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class, request.intent).setup().get();
        idle();
        // both links show in full
        for (TextView link : new TextView[]{screen.user_agreements, screen.privacy_statements}) {
            // Each link's width must hold its padding plus the text's full measured width, meaning
            // no part is cut off; native graphics mode gives real text measurements.
            assertTrue(link.getWidth() >= link.getTotalPaddingLeft() + link.getTotalPaddingRight()
                    + (int) Layout.getDesiredWidth(link.getText(), link.getPaint()));
        }
        // Registration needs this box checked; left unchecked it gives the argee toast, as the
        // next test shows.
        screen.mRemberPwd.setChecked(true);
        register(screen, "emma", "emma-pwd", "emma-pwd");
        waitUntil(screen::isFinishing);
        assertNotNull(server.users().account("emma"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        // Hands the register screen's result to the login screen, as the system would on return.
        shadowOf(login).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals("emma", login.mUserName.getText().toString());
        assertEquals("emma-pwd", login.mPassword.getText().toString());
    }

    @Test
    public void checksStopBeforeTheServer() {
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The box is unchecked here, so even valid fields give the argee toast, and that check
        // comes first.
        register(screen, "fiona", "fiona-pwd", "fiona-pwd");
        assertEquals(screen.getString(R.string.argee), lastToast());
        screen.mRemberPwd.setChecked(true);
        // A 3-letter name is refused.
        register(screen, "fio", "fiona-pwd", "fiona-pwd");
        assertEquals(screen.getString(R.string.input_user_name_tip), lastToast());
        // A 5-character password is refused.
        register(screen, "fiona", "short", "short");
        assertEquals(screen.getString(R.string.input_pwd_tip), lastToast());
        register(screen, "fiona", "fiona-pwd", "");
        assertEquals(screen.getString(R.string.input_reinput_pwd), lastToast());
        // Passwords that differ only in their last character are refused.
        register(screen, "fiona", "fiona-pwd", "fiona-pwX");
        assertEquals(screen.getString(R.string.pwd_equals_tip), lastToast());
        // None of the refused attempts reached the server.
        assertNull(server.users().account("fiona"));
    }

    @Test
    public void takenNameShowsTheServerMessage() {
        // gina already exists with her own password.
        server.users().create("gina", "gina-pwd");
        RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        screen.mRemberPwd.setChecked(true);
        register(screen, "gina", "other-pwd", "other-pwd");
        waitForToast("The user name is taken");
        assertFalse(screen.isFinishing());
        // The failed attempt left the existing account's password unchanged.
        assertEquals("gina-pwd", server.users().account("gina").password);
    }
}
