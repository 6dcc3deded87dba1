package com.pelvarex.card.app.config;

import android.Manifest;

/**
 * Groups of runtime permissions that the app asks for together.
 */
public final class PermissionManage {
    private PermissionManage() {
    }

    /** Reading files (an Excel file to import) from the phone's storage, before Android 11. */
    public static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
}
