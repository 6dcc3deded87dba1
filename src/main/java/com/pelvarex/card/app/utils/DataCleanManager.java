package com.pelvarex.card.app.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The app's cache: its size and clearing it (the internal and, when mounted, the external cache
 * directory).
 */
public class DataCleanManager {

    /** The size of everything in the cache directories, in megabytes, e.g. "1.25M". */
    public static String getTotalCacheSize(Context context) throws Exception {
        long size = 0;
        for (File dir : cacheDirs(context)) {
            size += getFolderSize(dir);
        }
        return String.format(Locale.US, "%.2fM", size / 1024.0 / 1024.0);
    }

    /** Deletes what the cache directories hold; true when all of it is gone. */
    public static boolean clearAllCache(Context context) {
        boolean all = true;
        for (File dir : cacheDirs(context)) {
            File[] children = dir.listFiles();
            if (children == null) {
                continue;
            }
            for (File child : children) {
                all &= deleteDir(child);
            }
        }
        return all;
    }

    private static List<File> cacheDirs(Context context) {
        List<File> dirs = new ArrayList<>();
        dirs.add(context.getCacheDir());
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && context.getExternalCacheDir() != null) {
            dirs.add(context.getExternalCacheDir());
        }
        return dirs;
    }

    private static long getFolderSize(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static boolean deleteDir(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                if (!deleteDir(child)) {
                    return false;
                }
            }
        }
        return file.delete();
    }
}
