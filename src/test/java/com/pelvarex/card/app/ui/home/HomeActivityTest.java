package com.pelvarex.card.app.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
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
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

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
        assertEquals(0, tabs.getSelectedTabPosition());
        tabs.getTabAt(2).select();
        idle();
        assertFalse(home.getSupportFragmentManager().findFragmentByTag("home_tab_2").isHidden());
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("home_tab_0").isHidden());

        EventBusBean other = new EventBusBean();
        other.code = 16;
        EventBus.getDefault().post(other);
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
        about.destroy();
        assertSame(home, TApps.getApplication().getCurrentActivity());
    }

    public static class MacCatcher {
        final List<String> macs = new ArrayList<>();

        @Subscribe
        public void on(HomeActivity.NfcMac mac) {
            macs.add(mac.mac);
        }
    }

    @Test
    public void nfcTagPostsTheBadgeMac() {
        SignIn.as(server, "ivan", "ivan-pwd");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        MacCatcher catcher = new MacCatcher();
        EventBus.getDefault().register(catcher);
        try {
            byte[] payload = {0x01, 0x02, 0x03, 0x1A, 0x2B, 0x3C, 0x4D, 0x5E, 0x6F};
            NdefRecord record = new NdefRecord(NdefRecord.TNF_MIME_MEDIA, "application/x-card".getBytes(), new byte[0], payload);
            Intent tag = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                    .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{new NdefMessage(record)});
            HomeActivity.sIsNfcProcessing = false;
            controller.pause().newIntent(tag);
            assertEquals(List.of("6F 5E 4D 3C 2B 1A"), catcher.macs);
            assertTrue(HomeActivity.sIsNfcProcessing);
            // the device tab skips its reload on the resume that follows the tag, and clears the flag
            controller.resume();
            assertFalse(HomeActivity.sIsNfcProcessing);
            controller.newIntent(new Intent(Intent.ACTION_VIEW));
            assertEquals(1, catcher.macs.size());
        } finally {
            EventBus.getDefault().unregister(catcher);
            HomeActivity.sIsNfcProcessing = false;
        }
    }

    @Test
    public void updateCheckAnswersFromTheServer() throws Exception {
        SignIn.as(server, "jack", "jack-pwd");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.getAppUpdateRequest(true);
        waitForToast(home.getString(R.string.update_latest));

        AppUpdateApi updates = server.module(AppUpdateApi.class);
        AppUpdateApi.Release release = updates.publish("com.jdf.uss.maxub", 22, "2.2.0", "Faster refresh", new byte[]{'P', 'K', 9});
        try {
            home.getAppUpdateRequest(true);
            waitUntil(() -> ShadowDialog.getLatestDialog() instanceof WarningDialog);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(home.getString(R.string.update_new_version, "2.2.0"), ((TextView) dialog.findViewById(R.id.warning_title)).getText().toString());
            assertEquals("Faster refresh", ((TextView) dialog.findViewById(R.id.warning_content)).getText().toString());
            dialog.findViewById(R.id.warning_sure).performClick();
            Intent download = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            Uri url = download.getData();
            try (java.io.InputStream in = new URL(url.toString()).openStream()) {
                assertEquals(3, in.readAllBytes().length);
            }
        } finally {
            updates.withdraw(release);
        }
    }
}
