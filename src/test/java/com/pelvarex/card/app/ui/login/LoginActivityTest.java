/*
 * Tests the login screen. launch starts it with the app's launch intent and answers the policy
 * dialog it shows on start. login fills the two fields, taps the button and runs the looper. The
 * tests cover declining the policy, the policy's two links, the local field checks and a wrong
 * password. They also cover a successful login, which saves the account locally and opens
 * HomeActivity, and extras that prefill the form.
 */
package com.pelvarex.card.app.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.pelvarex.card.app.AppTestBase;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.data.SaveData;
import com.pelvarex.card.app.ui.home.HomeActivity;
import com.pelvarex.card.app.webview.WebViewActivity;
import com.tubang.tbcommon.data.TokenCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class LoginActivityTest extends AppTestBase {

    /** Opens the launcher activity as the system would and answers the policy dialog. */
    static LoginActivity launch(boolean agree) {
        // The launch intent comes from the package manager, as the system would build it to start
        // the app.
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        LoginActivity login = (LoginActivity) Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        // The latest dialog must already be showing after setup, so the policy dialog appears as
        // soon as the screen starts.
        Dialog policy = ShadowDialog.getLatestDialog();
        assertTrue(policy.isShowing());
        // The agree or disagree button is chosen by the argument.
        policy.findViewById(agree ? R.id.policy_agree : R.id.policy_disagree).performClick();
        return login;
    }

    private static void login(LoginActivity login, String name, String pwd) {
        login.mUserName.setText(name);
        login.mPassword.setText(pwd);
        login.mBtnLogin.performClick();
        // Runs the looper so the toast from a check, or the login request, is posted before the
        // caller reads it.
        idle();
    }

    @Test
    public void startShowsPolicyAndDecliningCloses() {
        // Declining the policy closes the screen.
        assertTrue(launch(false).isFinishing());
    }

    @Test
    public void policyLinksOpenTheAgreementAndPrivacyPages() {
        LoginActivity login = launch(true);
        assertFalse(login.isFinishing());
        // A second start shows the policy dialog again, and the links below start their screens
        // from this second instance.
        LoginActivity again = (LoginActivity) Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.policy_content);
        // Gathers every clickable span across the whole text; exactly two are expected, agreement
        // first.
        ClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(content);
        Intent agreement = shadowOf(again).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), agreement.getComponent().getClassName());
        // Only the end of the URL, its route, is checked.
        assertTrue(agreement.getStringExtra("webUrl").endsWith("#/user-agreement"));
        links[1].onClick(content);
        assertTrue(shadowOf(again).getNextStartedActivity().getStringExtra("webUrl").endsWith("#/privacy-policy"));
    }

    @Test
    public void fieldChecksShowTheirToasts() {
        LoginActivity login = launch(true);
        // The checks run in order: empty name, empty password, then name length, then password
        // length.
        login(login, "", "secret1");
        assertEquals(login.getString(R.string.input_account), lastToast());
        login(login, "anna", "");
        assertEquals(login.getString(R.string.input_pwd), lastToast());
        // A 3-letter name is refused, while the 4-letter "anna" passes on to the password check.
        login(login, "ann", "secret1");
        assertEquals(login.getString(R.string.input_user_name_tip), lastToast());
        // Passwords of 5 and of 17 characters are both refused; the 7-character "secret1" passes.
        login(login, "anna", "12345");
        assertEquals(login.getString(R.string.input_pwd_tip), lastToast());
        login(login, "anna", "12345678901234567");
        assertEquals(login.getString(R.string.input_pwd_tip), lastToast());
    }

    @Test
    public void wrongPasswordShowsTheServerMessage() {
        server.users().create("bella", "right-pwd");
        LoginActivity login = launch(true);
        login(login, "bella", "wrong-pwd");
        // The server's own message is shown as the toast.
        waitForToast("Wrong user name or password");
        assertFalse(login.isFinishing());
        // A failed login leaves no token stored.
        assertEquals(null, TokenCache.getToken());
    }

    @Test
    public void registeredAccountLogsInAndOpensHome() {
        server.users().create("carla", "carla-pwd");
        LoginActivity login = launch(true);
        // With remember-password unchecked, the password is still saved below, but the saved flag
        // is false.
        login.mRemberPwd.setChecked(false);
        login(login, "carla", "carla-pwd");
        waitUntil(login::isFinishing);
        assertEquals(login.getString(R.string.login_success), lastToast());
        assertEquals(HomeActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("carla", SaveData.getUserNick());
        assertEquals("carla-pwd", SaveData.getPwd());
        assertFalse(SaveData.getPwdIsRember());
        assertEquals(server.users().account("carla").userId, SaveData.getUserID());
        // The stored token maps to carla's account on the server.
        assertEquals(server.users().account("carla"), server.users().accountOf(TokenCache.getToken()));
    }

    @Test
    public void extrasFillTheFormOverTheSavedName() {
        // A saved nick is put in place first, so the test shows the intent's extras win over it.
        SaveData.saveUserNick("old");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("user", "dora").putExtra("pwd", "new-pwd");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        assertEquals("dora", login.mUserName.getText().toString());
        assertEquals("new-pwd", login.mPassword.getText().toString());
    }
}
