// Stand-in for RTPermission (com.lwkandroid.rtpermission.RTPermission), not served: the called
// members (Builder, permissions, start) over the runtime permission API, asked through a headless
// fragment. The library's own R (src/main/java) stays as it is; this stand-in shows no dialog of
// its own, so it uses none of those resources.
package com.lwkandroid.rtpermission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lwkandroid.rtpermission.listener.OnPermissionResultListener;

import java.util.ArrayList;
import java.util.List;

public final class RTPermission {
    private static final int REQUEST_CODE = 0x5254;

    private RTPermission() {
    }

    public static final class Builder {
        private final List<String> permissions = new ArrayList<>();

        public Builder permissions(String... names) {
            for (String p : names) {
                if (!permissions.contains(p)) permissions.add(p);
            }
            return this;
        }

        /** Calls onAllGranted when every permission is (or gets) granted, else onDeined with the refused ones. */
        public void start(Activity activity, OnPermissionResultListener listener) {
            List<String> missing = new ArrayList<>();
            for (String p : permissions) {
                if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
            }
            if (missing.isEmpty()) {
                listener.onAllGranted(permissions.toArray(new String[0]));
                return;
            }
            RequestFragment fragment = new RequestFragment();
            fragment.all = new ArrayList<>(permissions);
            fragment.listener = listener;
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().add(fragment, "RTPermission").commitNow();
            fragment.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        }
    }

    /** Headless fragment that asks the system, reports once and leaves. */
    public static class RequestFragment extends Fragment {
        List<String> all;
        OnPermissionResultListener listener;

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] names, @NonNull int[] results) {
            if (requestCode != REQUEST_CODE || listener == null) return;
            List<String> denied = new ArrayList<>();
            for (String p : all) {
                if (ContextCompat.checkSelfPermission(requireContext(), p) != PackageManager.PERMISSION_GRANTED) denied.add(p);
            }
            OnPermissionResultListener l = listener;
            listener = null;
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (denied.isEmpty()) l.onAllGranted(all.toArray(new String[0]));
            else l.onDeined(denied.toArray(new String[0]));
        }
    }
}
