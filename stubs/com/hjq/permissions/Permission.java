// Stand-in for XXPermissions (com.hjq.permissions.Permission), not served: the permission names the app asks for.
package com.hjq.permissions;

public final class Permission {
    private Permission() {
    }

    /** All-files access (Android 11+): a special permission granted on a settings page. */
    public static final String MANAGE_EXTERNAL_STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE";
}
