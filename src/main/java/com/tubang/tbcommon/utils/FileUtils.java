package com.tubang.tbcommon.utils;

import android.content.Context;

import java.io.File;

/**
 * The app's cache folders: downloaded files (firmware), downloaded fonts, and fonts the user
 * picked on the device ("local" fonts).
 */
public class FileUtils {
    private static File dir(Context context, String name) {
        File base = context.getExternalCacheDir();
        if (base == null) base = context.getCacheDir();
        File dir = new File(base, name);
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    /** Folder for downloaded files (firmware). */
    public static File getFileCachePath(Context context) {
        return dir(context, "file");
    }

    /** Folder for downloaded fonts. */
    public static File getFontCachePath(Context context) {
        return dir(context, "font");
    }

    /** A downloaded font by its file name ("name.ttf"); it may not exist yet. */
    public static File getFontCachePath(Context context, String fontName) {
        return new File(getFontCachePath(context), fontName == null ? "" : fontName);
    }

    /** Folder of the fonts picked on the device. */
    public static File getFontCachePathLocal(Context context) {
        return dir(context, "font_local");
    }

    /** A local font by the path kept for it: absolute as it is, otherwise in the local-font folder. */
    public static File getFontCachePathLocal(Context context, String fontPath) {
        if (fontPath != null && fontPath.startsWith("/")) return new File(fontPath);
        return new File(getFontCachePathLocal(context), fontPath == null ? "" : fontPath);
    }
}
