/*
 * Loading dialog in the DialogStyle theme that shows the message given at construction.
 */
package com.welbezo.android_live.wight;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.welbezo.android_live.R;

/**
 * 加载中对话框：转圈加提示文字
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context, String message) {
        super(context, R.style.DialogStyle);
        // The content view must be set first, or the message view below is not found.
        setContentView(R.layout.dialog_custom_progress);
        ((TextView) findViewById(R.id.progress_message)).setText(message);
    }
}
