package com.pelvarex.card.app.utils.nfc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.os.Build;

import com.pelvarex.card.app.R;
import com.tubang.tbcommon.utils.ToastUtils;

/**
 * NFC set-up of a screen that reads badges by tapping: the phone's adapter and what the screen
 * hands to enableForegroundDispatch (a pending intent that comes back to the same screen as
 * SINGLE_TOP, the filters and the tag technologies). The adapter stays null on a phone without
 * NFC.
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
     * @param prompt whether to tell the user when the phone has no NFC or it is switched off
     */
    public NfcUtils(Activity activity, boolean prompt) {
        mNfcAdapter = NfcAdapter.getDefaultAdapter(activity);
        if (mNfcAdapter == null) {
            if (prompt) ToastUtils.makeText(activity.getString(R.string.nfc_not_supported));
            return;
        }
        if (prompt && !mNfcAdapter.isEnabled()) {
            ToastUtils.makeText(activity.getString(R.string.nfc_turn_on));
        }
        Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // the system adds the tag to this intent, so it has to stay mutable
        int flags = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
        mPendingIntent = PendingIntent.getActivity(activity, 0, intent, flags);
        mIntentFilter = new IntentFilter[]{new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED),
                new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED), new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)};
        mTechList = new String[][]{{Ndef.class.getName()}, {NfcA.class.getName()}, {MifareUltralight.class.getName()}};
    }

    /** How to add a badge by NFC. */
    public static void onClickNfcTip(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.nfc_tip)
                .setPositiveButton(R.string.text_sure, null)
                .show();
    }
}
