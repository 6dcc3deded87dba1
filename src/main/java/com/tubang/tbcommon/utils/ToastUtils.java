package com.tubang.tbcommon.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tubang.tbcommon.CommonApplication;

/**
 * Short toasts from any thread.
 */
public class ToastUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void makeText(String text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(CommonApplication.getInstance(), text, Toast.LENGTH_SHORT).show();
        } else {
            MAIN.post(() -> makeText(text));
        }
    }

    /** Shows the server's message in the app's language: enMsg for English, else message. */
    public static void makeText(String message, String enMsg) {
        boolean zh = LanguageUtils.isZh();
        String text = zh ? message : enMsg;
        if (text == null || text.isEmpty()) {
            text = zh ? enMsg : message;
        }
        makeText(text);
    }
}
