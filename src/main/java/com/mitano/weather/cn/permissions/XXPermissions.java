/*
 * Requests Android runtime permissions for one FragmentActivity through a fluent builder.
 * permission() calls queue names, and request() checks each queued name. If all are already
 * granted, the callback gets onGranted at once. Otherwise a headless PermissionFragment is
 * attached; it asks for the whole queue in onCreate, removes itself when results arrive and
 * reports granted and denied lists.
 */
package com.mitano.weather.cn.permissions;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class XXPermissions {

    /**
     * Static, so one setScopedStorage call affects every builder created afterwards, on any
     * activity.
     */
    private static boolean sScopedStorage;

    private final FragmentActivity mActivity;
    private final List<String> mPermissions = new ArrayList<>();

    private XXPermissions(FragmentActivity activity) {
        mActivity = activity;
    }

    public static XXPermissions with(FragmentActivity activity) {
        return new XXPermissions(activity);
    }

    /**
     * 应用已适配分区存储：Android 10 起不再申请存储权限
     */
    public static void setScopedStorage(boolean scopedStorage) {
        sScopedStorage = scopedStorage;
    }

    public XXPermissions permission(String permission) {
        // Example: with the flag set on API 30, READ_EXTERNAL_STORAGE is skipped, but on API 28 it
        // is queued; other names are always queued, duplicates included.
        if (!(sScopedStorage && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && Arrays.asList(Permission.Group.STORAGE).contains(permission))) {
            mPermissions.add(permission);
        }
        return this;
    }

    public XXPermissions permission(String[] permissions) {
        for (String permission : permissions) {
            permission(permission);
        }
        return this;
    }

    public void request(OnPermissionCallback callback) {
        List<String> denied = new ArrayList<>();
        for (String permission : mPermissions) {
            if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty()) {
            // An empty queue, for example when every name was a filtered storage permission, also
            // ends here with onGranted and an empty list.
            callback.onGranted(mPermissions, true);
            return;
        }
        // When any permission is missing, the full queue is sent to the system, not only the
        // denied names, so the result handler sees every queued permission again.
        PermissionFragment fragment = new PermissionFragment();
        fragment.mCallback = callback;
        Bundle arguments = new Bundle();
        arguments.putStringArrayList("permissions", new ArrayList<>(mPermissions));
        fragment.setArguments(arguments);
        // The commit is asynchronous, so request() returns before the prompt appears; the
        // fragment's onCreate starts it later.
        mActivity.getSupportFragmentManager().beginTransaction().add(fragment, "XXPermissions").commitAllowingStateLoss();
    }

    public static final class PermissionFragment extends Fragment {

        /**
         * Set only by request(); an instance the framework creates on its own has it null, and its
         * results are dropped after the fragment removes itself.
         */
        private OnPermissionCallback mCallback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            List<String> permissions = requireArguments().getStringArrayList("permissions");
            requestPermissions(permissions.toArray(new String[0]), 1024);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            boolean never = false;
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    granted.add(permissions[i]);
                } else {
                    denied.add(permissions[i]);
                    // never becomes true if any denied permission reports no rationale to show,
                    // which after a denial is taken to mean further prompts are blocked.
                    never |= !shouldShowRequestPermissionRationale(permissions[i]);
                }
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (mCallback == null) {
                return;
            }
            // Empty result arrays, as from an interrupted request, fall through to onDenied with
            // an empty list and never false.
            if (denied.isEmpty() && !granted.isEmpty()) {
                mCallback.onGranted(granted, true);
                return;
            }
            if (!granted.isEmpty()) {
                mCallback.onGranted(granted, false);
            }
            mCallback.onDenied(denied, never);
        }
    }
}
