/*
 * Dialog with a given theme and layout whose window is sized and placed from the constructor's
 * width, height and gravity.
 */
package com.mitano.weather.cn.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

public class CustomDialog extends Dialog {

    public CustomDialog(Context context, int width, int height, int layout, int style, int gravity) {
        super(context, style);
        setContentView(layout);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Width and height take pixel sizes or the MATCH_PARENT and WRAP_CONTENT constants.
        params.width = width;
        params.height = height;
        params.gravity = gravity;
        window.setAttributes(params);
    }
}
