/*
 * Callback pair for permission requests, reporting the granted or denied permission names together
 * with a flag.
 */
package com.mitano.weather.cn.permissions;

import androidx.annotation.NonNull;

import java.util.List;

public interface OnPermissionCallback {

    void onGranted(@NonNull List<String> permissions, boolean all);

    void onDenied(@NonNull List<String> permissions, boolean never);
}
