package com.tubang.tbcommon.utils;

import android.content.Context;

import java.io.File;

/**
 * The app's cache folders: fonts from the server, fonts the user took from the device, and
 * downloaded files. Each getter makes its folder when it is missing.
 */
public class FileUtils {
    private static final String FONT_DIR = "fonts";
    private static final String FONT_LOCAL_DIR = "fonts_local";
    private static final String FILE_DIR = "files";

    private static File dir(Context context, String name) {
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /** The folder of the server's fonts. */
    public static File getFontCachePath(Context context) {
        return dir(context, FONT_DIR);
    }

    /** Where the server font of this file name is kept (it may not exist yet). */
    public static File getFontCachePath(Context context, String fontName) {
        return new File(getFontCachePath(context), fontName);
    }

    /** The folder that keeps copies of the fonts taken from the device. */
    public static File getFontCachePathLocal(Context context) {
        return dir(context, FONT_LOCAL_DIR);
    }

    /**
     * A font taken from the device: an absolute path is the file itself, any other is a name in
     * the local font folder.
     */
    public static File getFontCachePathLocal(Context context, String path) {
        File file = new File(path);
        if (file.isAbsolute()) {
            return file;
        }
        return new File(getFontCachePathLocal(context), path);
    }

    /** The folder of downloaded files (firmware and the like). */
    public static File getFileCachePath(Context context) {
        return dir(context, FILE_DIR);
    }
}
