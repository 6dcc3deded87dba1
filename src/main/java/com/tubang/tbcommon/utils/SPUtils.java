/*
 * Reads and writes strings and booleans in one private preferences file named "tb_common", fetched
 * from CommonApplication's instance on every call.
 */
package com.tubang.tbcommon.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.tubang.tbcommon.CommonApplication;

/**
 * The app's one preferences file.
 */
public class SPUtils {
    private static SharedPreferences sp() {
        return CommonApplication.getInstance().getSharedPreferences("tb_common", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String def) {
        return sp().getString(key, def);
    }

    public static void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        sp().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean def) {
        return sp().getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }
}
