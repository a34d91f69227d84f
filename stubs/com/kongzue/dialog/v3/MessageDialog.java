// Stand-in for Kongzue Dialog v3 (com.kongzue.dialog.v3.MessageDialog): a title, a message, 取消 and OK over an
// AlertDialog; the OK listener's answer decides whether the dialog stays open.
package com.kongzue.dialog.v3;

import android.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.util.DialogSettings;

public class MessageDialog extends BaseDialog {
    private final AppCompatActivity activity;
    private boolean cancelable = true;
    private String title;
    private String message;
    private String cancelText;
    private String okText = "确定";
    private OnDialogButtonClickListener okListener;

    private MessageDialog(AppCompatActivity activity) {
        this.activity = activity;
    }

    public static MessageDialog build(AppCompatActivity activity) {
        return new MessageDialog(activity);
    }

    public MessageDialog setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public MessageDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public MessageDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public MessageDialog setCancelButton(String text) {
        this.cancelText = text;
        return this;
    }

    public MessageDialog setOkButton(String text, OnDialogButtonClickListener listener) {
        this.okText = text;
        this.okListener = listener;
        return this;
    }

    public MessageDialog show() {
        int padding = (int) (20 * activity.getResources().getDisplayMetrics().density);
        int gravity = DialogSettings.style == DialogSettings.STYLE.STYLE_IOS ? Gravity.CENTER : Gravity.START;
        TextView titleView = new TextView(activity);
        titleView.setText(title);
        titleView.setGravity(gravity);
        titleView.setPadding(padding, padding, padding, 0);
        style(titleView, DialogSettings.titleTextInfo);
        TextView messageView = new TextView(activity);
        messageView.setText(message);
        messageView.setGravity(gravity);
        messageView.setPadding(padding, padding / 2, padding, padding / 2);
        style(messageView, DialogSettings.tipTextInfo);

        int theme = DialogSettings.theme == DialogSettings.THEME.LIGHT
                ? android.R.style.Theme_DeviceDefault_Light_Dialog_Alert : android.R.style.Theme_DeviceDefault_Dialog_Alert;
        // Unlike the library, which inflates its own layout for each style, this stub shows a
        // platform AlertDialog.
        AlertDialog dialog = new AlertDialog.Builder(activity, theme)
                .setCustomTitle(titleView)
                .setView(messageView)
                .setCancelable(cancelable)
                .setNegativeButton(cancelText, null)
                .setPositiveButton(okText, null)
                .show();
        Button ok = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        ok.setOnClickListener(v -> {
            if (okListener == null || !okListener.onClick(this, v)) {
                dialog.dismiss();
            }
        });
        if (DialogSettings.DEBUGMODE) {
            Log.d("DialogSettings", "MessageDialog shown: " + title);
        }
        return this;
    }
}
