// Stand-in for XXPermissions (com.hjq.permissions.OnPermissionCallback), not served.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /**
     * @param permissions the granted ones
     * @param all         whether every permission asked for is granted
     */
    void onGranted(List<String> permissions, boolean all);

    /**
     * @param permissions the refused ones
     * @param never       whether one of them was refused for good (the system asks no more)
     */
    default void onDenied(List<String> permissions, boolean never) {
    }
}
