// Stand-in for XXPermissions (com.hjq.permissions.XXPermissions), not served: the called members
// (with, permission, request) over the runtime permission API. A normal permission is asked for
// through a headless fragment; all-files access (Android 11+) is granted on the system's settings
// page for the app, and checked again when the user comes back from it.
package com.hjq.permissions;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public final class XXPermissions {
    private static final int REQUEST_CODE = 0x5858;
    private final Context context;
    private final List<String> permissions = new ArrayList<>();

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public XXPermissions permission(String... names) {
        for (String p : names) {
            if (!permissions.contains(p)) permissions.add(p);
        }
        return this;
    }

    static boolean isSpecial(String permission) {
        return Permission.MANAGE_EXTERNAL_STORAGE.equals(permission);
    }

    static boolean isGranted(Context context, String permission) {
        if (Permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // what Environment.isExternalStorageManager() asks: the app op, else the permission
                AppOpsManager appOps = context.getSystemService(AppOpsManager.class);
                int mode = appOps.unsafeCheckOpNoThrow(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), context.getPackageName());
                if (mode != AppOpsManager.MODE_DEFAULT) return mode == AppOpsManager.MODE_ALLOWED;
                return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
            }
            // before Android 11 the storage permissions give the same access
            return isGranted(context, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    && isGranted(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Granted ones at once; the others are asked for, and the callback hears the outcome. */
    public void request(OnPermissionCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String p : permissions) {
            if (!isGranted(context, p)) missing.add(p);
        }
        if (missing.isEmpty()) {
            if (callback != null) callback.onGranted(new ArrayList<>(permissions), true);
            return;
        }
        if (!(context instanceof FragmentActivity)) {
            throw new IllegalArgumentException("XXPermissions needs a FragmentActivity to ask for " + missing);
        }
        RequestFragment fragment = new RequestFragment();
        fragment.asked = new ArrayList<>(permissions);
        fragment.callback = callback;
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction().add(fragment, "XXPermissions").commitNow();
        fragment.ask(missing);
    }

    /** Headless fragment that asks the system and reports to the callback once, then leaves. */
    public static class RequestFragment extends Fragment {
        List<String> asked;
        OnPermissionCallback callback;
        private boolean neverAgain;

        void ask(List<String> missing) {
            List<String> normal = new ArrayList<>();
            for (String p : missing) {
                if (!isSpecial(p)) normal.add(p);
            }
            if (!normal.isEmpty()) {
                requestPermissions(normal.toArray(new String[0]), REQUEST_CODE);
            } else {
                openSettings();
            }
        }

        private void openSettings() {
            Activity activity = requireActivity();
            Intent intent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                    ? new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:" + activity.getPackageName()))
                    : new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
            startActivityForResult(intent, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] results) {
            if (requestCode != REQUEST_CODE) return;
            for (int i = 0; i < names.length; i++) {
                if (results[i] != PackageManager.PERMISSION_GRANTED && !shouldShowRequestPermissionRationale(names[i])) {
                    neverAgain = true;
                }
            }
            for (String p : asked) {
                if (isSpecial(p) && !isGranted(requireContext(), p)) {
                    openSettings();
                    return;
                }
            }
            finish();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            if (requestCode == REQUEST_CODE) finish();
        }

        private void finish() {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for (String p : asked) {
                (isGranted(requireContext(), p) ? granted : denied).add(p);
            }
            OnPermissionCallback cb = callback;
            callback = null;
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (cb == null) return;
            if (!granted.isEmpty()) cb.onGranted(granted, denied.isEmpty());
            if (!denied.isEmpty()) cb.onDenied(denied, neverAgain);
        }
    }
}
