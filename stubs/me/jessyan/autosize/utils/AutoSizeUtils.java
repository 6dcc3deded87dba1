// Stand-in for AndroidAutoSize (me.jessyan.autosize), not served: the unit conversion the app calls.
package me.jessyan.autosize.utils;

import android.content.Context;

/**
 * Converts AutoSize's mm subunit to pixels: with AutoSize on, one mm unit is the screen width
 * divided by the design width (750 for this app, as in tbcommon's DpUtils).
 */
public class AutoSizeUtils {
    private static final float DESIGN_WIDTH = 750f;

    public static int mm2px(Context context, float value) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        return (int) (value * width / DESIGN_WIDTH + 0.5f);
    }
}
