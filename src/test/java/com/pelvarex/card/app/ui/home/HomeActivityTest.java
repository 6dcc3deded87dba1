/*
 * Covers HomeActivity in four tests. One checks its three tabs, showing one fragment and hiding
 * the others. Another checks that home finishes on one EventBus code but not on another. A third
 * checks that home stays the application's current activity when an older screen is destroyed. The
 * last runs the app update check against AppUpdateApi, with and without a published release.
 */
package com.pelvarex.card.app.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.pelvarex.card.app.AppTestBase;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.SignIn;
import com.pelvarex.card.app.TApps;
import com.pelvarex.card.app.dialog.WarningDialog;
import com.pelvarex.card.app.entity.EventBusBean;
import com.pelvarex.card.app.ui.mine.AboutActivity;
import com.pelvarex.stub.server.AppUpdateApi;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;

public class HomeActivityTest extends AppTestBase {

    @Test
    public void homeShowsItsTabsAndClosesOnPasswordChange() {
        SignIn.as(server, "hana", "hana-pwd");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TabLayout tabs = home.findViewById(R.id.home_tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals(home.getString(R.string.home_tab_device), tabs.getTabAt(0).getText());
        assertEquals(home.getString(R.string.home_tab_meeting), tabs.getTabAt(1).getText());
        assertEquals(home.getString(R.string.home_tab_mine), tabs.getTabAt(2).getText());
        // The first tab is selected on start.
        assertEquals(0, tabs.getSelectedTabPosition());
        tabs.getTabAt(2).select();
        idle();
        // Fragments are kept under tags such as home_tab_0 and home_tab_2, and the one left is
        // hidden rather than removed.
        assertFalse(home.getSupportFragmentManager().findFragmentByTag("home_tab_2").isHidden());
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("home_tab_0").isHidden());

        EventBusBean other = new EventBusBean();
        other.code = 16;
        EventBus.getDefault().post(other);
        // Each check comes straight after its post, with no idle between: code 16 leaves home
        // running, and code 8466 finishes it.
        assertFalse(home.isFinishing());
        EventBusBean changed = new EventBusBean();
        changed.code = 8466;
        EventBus.getDefault().post(changed);
        assertTrue(home.isFinishing());
    }

    @Test
    public void anEarlierScreensEndKeepsHomeCurrent() {
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // About was created before home; destroying it afterwards must leave home as the current
        // activity.
        about.destroy();
        assertSame(home, TApps.getApplication().getCurrentActivity());
    }

    @Test
    public void updateCheckAnswersFromTheServer() throws Exception {
        SignIn.as(server, "jack", "jack-pwd");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With no release published, the check ends in the update_latest toast.
        home.getAppUpdateRequest(true);
        waitForToast(home.getString(R.string.update_latest));

        AppUpdateApi updates = server.module(AppUpdateApi.class);
        // A release with version code 22, name 2.2.0, notes and a three-byte file is published.
        AppUpdateApi.Release release = updates.publish("com.jdf.uss.maxub", 22, "2.2.0", "Faster refresh", new byte[]{'P', 'K', 9});
        try {
            home.getAppUpdateRequest(true);
            waitUntil(() -> ShadowDialog.getLatestDialog() instanceof WarningDialog);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // The title formats update_new_version with the release name, and the body shows the
            // notes as published.
            assertEquals(home.getString(R.string.update_new_version, "2.2.0"), ((TextView) dialog.findViewById(R.id.warning_title)).getText().toString());
            assertEquals("Faster refresh", ((TextView) dialog.findViewById(R.id.warning_content)).getText().toString());
            dialog.findViewById(R.id.warning_sure).performClick();
            // Confirming starts an ACTION_VIEW intent whose data is the download URL; fetching it
            // must return the three published bytes.
            Intent download = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            Uri url = download.getData();
            try (java.io.InputStream in = new URL(url.toString()).openStream()) {
                assertEquals(3, in.readAllBytes().length);
            }
        } finally {
            // Withdrawn even when an assertion fails, so the release does not stay published on
            // the server.
            updates.withdraw(release);
        }
    }
}
