/*
 * Helpers for an activity's window: they set the status bar colour, choose dark or light status
 * bar icons, convert dp to pixels, and read the display size. Each method stands alone and shares
 * no state.
 */
package com.pelvarex.card.app.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

import androidx.core.content.ContextCompat;

/**
 * Window and screen helpers.
 */
public class AppDeviceTools {

    public static void setWindowStatusBarColor(Activity activity, int colorRes) {
        Window window = activity.getWindow();
        window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    /**
     * dark: dark status bar text (for a light bar).
     */
    public static void setWindowStatusBarTextColor(Activity activity, boolean dark) {
        View decor = activity.getWindow().getDecorView();
        // The current flags are read first so that only the light-status-bar bit changes and any
        // other system UI flags are kept.
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            // With this flag the system draws dark icons and text, which suits a light bar colour.
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    public static int dip2px(Context context, int dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 2.75 gives 8.25
        // + 0.5 = 8.75, so 8 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** The screen's width and height in pixels. */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }
}
