/*
 * Reads this app's version name from the package manager, giving an empty string if the package
 * lookup fails.
 */
package com.welbezo.android_live.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class SystemUtil {

    // 当前应用版本名
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
