/*
 * Tests the home screen's third tab, the user tab. openUserTab signs in under a name, builds
 * HomeActivity, selects tab index 2 and returns the fragment found by tag. confirm clicks a row
 * and returns the warning dialog it opened, so a test can answer it. The tests read the fragment's
 * fields directly, check a drawn pixel, and check the cache size label before and after clearing.
 * They also follow logout through the server, the stored token and the login screen it opens.
 */
package com.pelvarex.card.app.ui.home.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.pelvarex.card.app.AppTestBase;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.SignIn;
import com.pelvarex.card.app.dialog.WarningDialog;
import com.pelvarex.card.app.ui.home.HomeActivity;
import com.pelvarex.card.app.ui.login.LoginActivity;
import com.pelvarex.card.app.ui.mine.AboutActivity;
import com.pelvarex.card.app.ui.mine.CancellationActivity;
import com.pelvarex.card.app.ui.mine.LanguageActivity;
import com.pelvarex.card.app.ui.mine.ModifyPwdActivity;
import com.pelvarex.card.app.ui.mine.RecordActivity;
import com.tubang.tbcommon.data.TokenCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

public class UserFragmentTest extends AppTestBase {

    /**
     * Set by openUserTab; confirm and every test read views from it.
     */
    private HomeActivity home;

    private UserFragment openUserTab(String name) {
        SignIn.as(server, name, name + "-pwd");
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((TabLayout) home.findViewById(R.id.home_tabs)).getTabAt(2).select();
        // Runs the looper after selecting the tab, so the fragment is attached before the lookup.
        idle();
        // The fragment is found by its tag; if none has that tag, this returns null and later
        // calls on it throw.
        return (UserFragment) home.getSupportFragmentManager().findFragmentByTag("home_tab_2");
    }

    private WarningDialog confirm(int rowId) {
        home.findViewById(rowId).performClick();
        idle();
        // Takes the most recent dialog; the cast fails if the row opened a dialog of another kind.
        WarningDialog dialog = (WarningDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Native graphics mode makes draw() produce real pixels, which the avatar check below
     * compares.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsTheUserAndLogsOutAfterConfirming() {
        UserFragment tab = openUserTab("olga");
        // the avatar stands apart from the header
        ViewGroup header = (ViewGroup) tab.name.getParent();
        // The first child of the name's parent is taken to be the avatar.
        View avatar = header.getChildAt(0);
        // The whole header is drawn into a bitmap of its own size. A pixel near its top-left
        // corner, at (2, 2), is then compared with the avatar's centre (left + width/2, top +
        // height/2).
        Bitmap shot = Bitmap.createBitmap(header.getWidth(), header.getHeight(), Bitmap.Config.ARGB_8888);
        header.draw(new Canvas(shot));
        assertNotEquals(shot.getPixel(2, 2), shot.getPixel(avatar.getLeft() + avatar.getWidth() / 2, avatar.getTop() + avatar.getHeight() / 2));
        assertEquals("olga", tab.name.getText().toString());
        assertEquals("English", tab.mTvLanguage.getText().toString());
        assertEquals("Version 2.1.0", tab.mTvVersion.getText().toString());
        assertEquals("Cache: 0.00M", tab.cacheText.getText().toString());
        // Read before logout, to check afterwards that the server no longer knows this token.
        String token = TokenCache.getToken();

        WarningDialog cancelled = confirm(R.id.user_out_login);
        assertEquals("Log out?", ((TextView) cancelled.findViewById(R.id.warning_content)).getText().toString());
        // Cancel closes the dialog and leaves the home screen running.
        cancelled.findViewById(R.id.warning_cancel).performClick();
        idle();
        assertFalse(cancelled.isShowing());
        assertFalse(home.isFinishing());

        confirm(R.id.user_out_login).findViewById(R.id.warning_sure).performClick();
        // Logout goes through the server, so the test waits for the finish instead of checking at
        // once.
        waitUntil(home::isFinishing);
        // The server no longer maps the old token to an account.
        assertNull(server.users().accountOf(token));
        assertNull(TokenCache.getToken());
        assertEquals(LoginActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void clearCacheEmptiesTheCache() throws Exception {
        UserFragment tab = openUserTab("pia");
        // A file under the cache directory's images folder; mkdirs makes the folder, which does
        // not yet exist.
        File file = new File(home.getCacheDir(), "images/card.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 3 × 1024 × 1024 / 2 = 1572864 bytes, which the tab shows as "1.50M", so its M is
            // 1048576 bytes.
            out.write(new byte[3 * 1024 * 1024 / 2]);
        }
        // Called again so the label is recomputed after the file is written.
        tab.initData();
        assertEquals("Cache: 1.50M", tab.cacheText.getText().toString());
        Dialog dialog = confirm(R.id.user_clear_cache);
        dialog.findViewById(R.id.warning_sure).performClick();
        idle();
        assertEquals(home.getString(R.string.user_cache_success), lastToast());
        assertEquals("Cache: 0.00M", tab.cacheText.getText().toString());
        assertFalse(file.exists());
    }

    @Test
    public void rowsOpenTheirScreens() {
        openUserTab("rita");
        // Each entry pairs a row's view id with the screen that row should open.
        Object[][] rows = {{R.id.user_modify_pwd, ModifyPwdActivity.class}, {R.id.user_out, CancellationActivity.class},
                {R.id.mLayoutLanguage, LanguageActivity.class}, {R.id.user_about, AboutActivity.class}, {R.id.user_record, RecordActivity.class}};
        for (Object[] row : rows) {
            home.findViewById((Integer) row[0]).performClick();
            idle();
            // Each started intent is removed as it is read, so each row is checked only against
            // the intent from its own click.
            assertEquals(((Class<?>) row[1]).getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
        home.findViewById(R.id.user_update).performClick();
        // The update check answers with a toast, which the test waits for instead of reading at
        // once.
        waitForToast(home.getString(R.string.update_latest));
    }
}
