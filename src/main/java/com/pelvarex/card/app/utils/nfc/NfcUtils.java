package com.pelvarex.card.app.utils.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.os.Build;

import com.pelvarex.card.app.R;
import com.tubang.tbcommon.utils.ToastUtils;

/**
 * What a screen needs for NFC foreground dispatch (a badge's tag then reaches its onNewIntent):
 * the adapter, a PendingIntent back to the screen, and the filters. The adapter is null on a
 * phone without NFC; screens check it before use.
 */
public class NfcUtils {
    public static NfcAdapter mNfcAdapter;
    public static PendingIntent mPendingIntent;
    public static IntentFilter[] mIntentFilter;
    public static String[][] mTechList;

    public NfcUtils(Activity activity) {
        this(activity, true);
    }

    /**
     * @param promptIfOff whether to tell the user when NFC is switched off
     */
    public NfcUtils(Activity activity, boolean promptIfOff) {
        mNfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        if (mNfcAdapter != null && !mNfcAdapter.isEnabled() && promptIfOff) {
            ToastUtils.makeText(activity.getString(R.string.nfc_off));
        }
        Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // the system adds the tag's extras to this intent, so it must stay mutable
        int flags = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
        mPendingIntent = PendingIntent.getActivity(activity, 0, intent, flags);
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        try {
            ndef.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new IllegalStateException(e);
        }
        mIntentFilter = new IntentFilter[]{ndef, new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED),
                new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)};
        mTechList = new String[][]{{Ndef.class.getName()}, {NfcA.class.getName()}};
    }

    /** How to add a badge by NFC, or that NFC is off. */
    public static void onClickNfcTip(Activity activity) {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
        if (adapter != null && !adapter.isEnabled()) {
            ToastUtils.makeText(activity.getString(R.string.nfc_off));
        } else {
            ToastUtils.makeText(activity.getString(R.string.nfc_tip));
        }
    }
}
