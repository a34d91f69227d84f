// Stand-in for Kongzue Dialog v3 (com.kongzue.dialog): the dialog handed to button listeners; styles its texts from DialogSettings.
package com.kongzue.dialog.util;

import android.widget.TextView;

public abstract class BaseDialog {
    protected static void style(TextView view, TextInfo info) {
        if (info != null) {
            info.applyTo(view);
        }
    }
}
