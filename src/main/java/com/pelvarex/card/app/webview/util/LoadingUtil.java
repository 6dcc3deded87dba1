/*
 * Keeps at most one spinner dialog, which the user can't cancel, in a static field. Opening a
 * spinner first closes the previous one, and closing clears the field before it dismisses.
 */
package com.pelvarex.card.app.webview.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/**
 * One spinner dialog over the screen while the app works; open replaces an open one.
 */
public class LoadingUtil {
    /**
     * This static reference keeps the dialog, and through it its activity, alive until
     * closeLoadingView runs.
     */
    private static Dialog loadingView;

    public static void openLoadingView(Activity activity) {
        // This runs before the finishing check, so a call with a null or finishing activity still
        // removes the old spinner.
        closeLoadingView();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(new ProgressBar(activity));
        dialog.setCancelable(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
        loadingView = dialog;
    }

    public static void closeLoadingView() {
        Dialog dialog = loadingView;
        loadingView = null;
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException ignored) {
                // its activity's window is already gone
            }
        }
    }
}
