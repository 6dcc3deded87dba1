package com.tubang.tbcommon.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Size units of the app's layouts. Besides dp, the design is drawn in "mm" units on a design
 * width of {@link #DESIGN_WIDTH}: one mm unit is the screen width divided by that width, as
 * AndroidAutoSize's mm subunit maps it.
 */
public class DpUtils {
    /** Width of the design in mm units. */
    public static final float DESIGN_WIDTH = 750f;

    public static int mm2px(Context context, float value) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        return (int) (value * width / DESIGN_WIDTH + 0.5f);
    }

    public static int dp2px(Context context, float value) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }
}
