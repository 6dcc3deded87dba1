package com.pelvarex.card.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvarex.stub.server.StubServer;

import butterknife.internal.DebouncingOnClickListener;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Runs a test under Robolectric against the backend stand-in on loopback. The app's base URL
 * setting points at it before any app class reads it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StubServer server;

    @Before
    public void pointAppAtServer() throws Exception {
        if (server == null) {
            server = StubServer.start(0);
        }
        System.setProperty("card.baseUrl", server.getBaseUrl());
        // ButterKnife ignores clicks until its re-enable post runs; a test that ended before the
        // main looper ran it would leave every later click ignored.
        Field debounce = DebouncingOnClickListener.class.getDeclaredField("enabled");
        debounce.setAccessible(true);
        debounce.setBoolean(null, true);
        // Screens of earlier tests are never destroyed: a fresh EventBus keeps them from getting
        // this test's events.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Runs the main looper until the condition holds (answers come from other threads). */
    public static void waitUntil(BooleanSupplier condition) {
        waitUntil(Duration.ZERO, condition);
    }

    /**
     * The same, the main looper's clock moving on by this step each round, so that what the app
     * posts for later (reloads, scans, Bluetooth timeouts) comes due.
     */
    public static void waitUntil(Duration clockStep, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        while (true) {
            if (clockStep.isZero()) idle();
            else ShadowLooper.idleMainLooper(clockStep.toMillis(), TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits as the app runs, its clock going on 50 ms a round (a screen's reloads are posted 50 ms later). */
    public static void settle(BooleanSupplier condition) {
        waitUntil(Duration.ofMillis(50), condition);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A list's row as it shows now: the list is laid out (tall enough for its rows) after the
     * looper has run, so that it shows its adapter's present data, not a row being rebound.
     */
    public static View rowView(RecyclerView list, int position) {
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A tap after ButterKnife's debounce has let go of the previous one. */
    public static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        view.performClick();
        idle();
    }

    /** What the system hands a screen when a badge is tapped: its MAC, byte-reversed, after three bytes. */
    public static Intent nfcTap(String mac) {
        String[] parts = mac.split(":");
        byte[] payload = new byte[3 + parts.length];
        for (int i = 0; i < parts.length; i++) payload[payload.length - 1 - i] = (byte) Integer.parseInt(parts[i], 16);
        NdefRecord record = new NdefRecord(NdefRecord.TNF_MIME_MEDIA, "application/x-card".getBytes(), new byte[0], payload);
        return new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{new NdefMessage(record)});
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits until a toast with this text has been shown. */
    public static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }
}
