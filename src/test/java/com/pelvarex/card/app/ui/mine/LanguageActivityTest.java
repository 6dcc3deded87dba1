/*
 * Tests the language screen and two info screens. Choosing Chinese finishes the screen, switches
 * the app to Chinese and starts home with a cleared task, and a home built from that intent shows
 * a Chinese first tab; choosing English afterwards turns the tab back to Devices. The second test
 * reads the version and the identity labels that the about and record screens show.
 */
package com.pelvarex.card.app.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.pelvarex.card.app.AppTestBase;
import com.pelvarex.card.app.R;
import com.pelvarex.card.app.SignIn;
import com.pelvarex.card.app.ui.home.HomeActivity;
import com.tubang.tbcommon.utils.LanguageUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LanguageActivityTest extends AppTestBase {

    @Test
    public void choosingChineseReopensHomeInChinese() {
        SignIn.as(server, "kate", "kate-pwd");
        LanguageActivity screen = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        // English is the starting language, shown by its tick being visible while the Chinese tick
        // is INVISIBLE.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.mIvEnglish).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.mIvChinese).getVisibility());
        screen.findViewById(R.id.mLayoutChinese).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(LanguageUtils.isZh());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Masks the flag out, since other flags may be set alongside it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Home is built from the exact intent the language screen started, and its first tab label
        // is then expected in Chinese.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        TabLayout tabs = home.findViewById(R.id.home_tabs);
        assertEquals("设备", tabs.getTabAt(0).getText().toString());

        // A new language screen now ticks Chinese, so the choice outlives the screen that made it.
        LanguageActivity again = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.mIvChinese).getVisibility());
        again.findViewById(R.id.mLayoutEnglish).performClick();
        HomeActivity english = Robolectric.buildActivity(HomeActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
        assertEquals("Devices", ((TabLayout) english.findViewById(R.id.home_tabs)).getTabAt(0).getText().toString());
    }

    @Test
    public void aboutAndRecordShowTheApp() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 2.1.0", ((TextView) about.findViewById(R.id.mTvAboutVersion)).getText().toString());
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
        assertEquals(record.getString(R.string.app_name), ((TextView) record.findViewById(R.id.mTvRecordName)).getText().toString());
        assertEquals("com.jdf.uss.maxub", ((TextView) record.findViewById(R.id.mTvRecordId)).getText().toString());
        assertEquals("2.1.0", ((TextView) record.findViewById(R.id.mTvRecordVersion)).getText().toString());
    }
}
