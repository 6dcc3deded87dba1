// Stand-in for RTPermission (com.lwkandroid.rtpermission.listener.OnPermissionResultListener), not served.
package com.lwkandroid.rtpermission.listener;

public interface OnPermissionResultListener {
    void onAllGranted(String[] grantedPermissions);

    /** Some were refused (the library's own spelling). */
    void onDeined(String[] deinedPermissions);
}
