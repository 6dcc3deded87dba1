package com.tubang.tbcommon.utils;

import android.content.Context;

import me.jessyan.autosize.utils.AutoSizeUtils;

/**
 * Size units of the app's layouts: the design is drawn in AndroidAutoSize's "mm" units.
 */
public class DpUtils {

    public static int mm2px(Context context, float value) {
        return AutoSizeUtils.mm2px(context, value);
    }
}
