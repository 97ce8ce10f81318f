/*
 * Converts dp to pixels with the screen density and reports the screen size in pixels.
 */
package com.welbezo.android_live.common;

import android.content.Context;

public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest: 5 dp at density 1.5 gives 7.5 + 0.5 = 8.
        return (int) (dpValue * scale + 0.5f);
    }

    // 屏幕宽度（像素）
    public static int width(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    // 屏幕高度（像素）
    public static int height(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
