/*
 * Shows a caller-supplied layout as a full-width dialog pinned to the bottom of the screen. The
 * layout is inflated once in the constructor, so getView() can wire its child views; each
 * showBottomView builds a new Dialog around that same view.
 */
package com.welbezo.android_live.wight;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 从底部弹出的选择框，内容为传入的布局
 */
public class BottomView {
    private Context context;
    private int theme;
    private int animationStyle;
    private View convertView;
    private Dialog bv;

    public BottomView(Context context, int theme, int resource) {
        this.context = context;
        this.theme = theme;
        this.convertView = LayoutInflater.from(context).inflate(resource, null);
    }

    public void setAnimation(int animationStyle) {
        this.animationStyle = animationStyle;
    }

    public void showBottomView(boolean canceledOnTouchOutside) {
        bv = new Dialog(context, theme);
        bv.setContentView(convertView);
        bv.setCanceledOnTouchOutside(canceledOnTouchOutside);
        Window window = bv.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 0 means no animation was set, so the theme's own window animations stay.
        if (animationStyle != 0) {
            window.setWindowAnimations(animationStyle);
        }
        bv.show();
    }

    public View getView() {
        return convertView;
    }

    public void dismissBottomView() {
        // Dismisses only the dialog from the latest show; before any show it does nothing.
        if (bv != null) {
            bv.dismiss();
        }
    }
}
