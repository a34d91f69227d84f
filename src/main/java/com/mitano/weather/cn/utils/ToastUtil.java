/*
 * Shows long toasts through the application context and turns map service error codes into
 * messages. Four known codes (invalid key, socket timeout, unknown host and network error) use the
 * SDK's own texts.
 */
package com.mitano.weather.cn.utils;

import android.content.Context;
import android.widget.Toast;

import com.amap.api.services.core.AMapException;

public class ToastUtil {

    public static void show(Context context, String info) {
        Toast.makeText(context.getApplicationContext(), info, Toast.LENGTH_LONG).show();
    }

    public static void showerror(Context context, int rCode) {
        String reason;
        switch (rCode) {
            case AMapException.CODE_AMAP_INVALID_USER_KEY:
                reason = AMapException.AMAP_INVALID_USER_KEY;
                break;
            case AMapException.CODE_AMAP_CLIENT_SOCKET_TIMEOUT_EXCEPTION:
                reason = AMapException.AMAP_CLIENT_SOCKET_TIMEOUT_EXCEPTION;
                break;
            case AMapException.CODE_AMAP_CLIENT_UNKNOWHOST_EXCEPTION:
                reason = AMapException.AMAP_CLIENT_UNKNOWHOST_EXCEPTION;
                break;
            case AMapException.CODE_AMAP_CLIENT_NETWORK_EXCEPTION:
                reason = AMapException.AMAP_CLIENT_NETWORK_EXCEPTION;
                break;
            default:
                // Any other code shows a generic failure prefix followed by the number, for
                // example 42 shows the prefix then 42.
                reason = "查询失败：" + rCode;
        }
        show(context, reason);
    }
}
