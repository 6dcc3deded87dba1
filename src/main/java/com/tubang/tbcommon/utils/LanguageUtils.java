/*
 * Resolves the app's language from the stored preference and applies it. getLocale reads the value
 * through SPUtils, and isZh and updateLocale both build on getLocale. A new stored value is seen
 * on their next call, but resources switch only when updateLocale runs.
 */
package com.tubang.tbcommon.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The app's language: "en", "zh" or unset (follow the system), kept under "key_language".
 */
public class LanguageUtils {
    public static final String KEY_LANGUAGE = "key_language";

    public static Locale getLocale() {
        String language = SPUtils.getString(KEY_LANGUAGE, null);
        if (TextUtils.isEmpty(language)) {
            return Resources.getSystem().getConfiguration().getLocales().get(0);
        }
        // Only "en" maps to English; any other non-empty stored value, not just "zh", gives
        // Simplified Chinese.
        return "en".equals(language) ? Locale.ENGLISH : Locale.SIMPLIFIED_CHINESE;
    }

    public static boolean isZh() {
        return "zh".equals(getLocale().getLanguage());
    }

    @SuppressWarnings("deprecation")
    public static void updateLocale(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = getLocale();
        Locale.setDefault(locale);
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
