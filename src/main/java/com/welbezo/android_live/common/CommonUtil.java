/*
 * Static helpers: a mainland mobile-number check, a reader for key=value items of split scan text,
 * a check of whether a named service is running, and the lowercase device maker.
 */
package com.welbezo.android_live.common;

import android.content.Context;
import android.os.Build;

import java.util.List;
import java.util.regex.Pattern;

public class CommonUtil {

    /**
     * 大陆手机号码：11位，以13-19开头
     */
    public static boolean isMobile(String mobile) {
        return mobile != null && Pattern.matches("^1[3-9]\\d{9}$", mobile);
    }

    /**
     * 扫码内容按 & 分开后第 index 项 key=value 的值；没有这一项或没有等号时为空串
     */
    public static String pairValue(String[] pairs, int index) {
        if (index >= pairs.length) {
            return "";
        }
        // For "a=b=c" this gives "b"; for "key=" the split drops the trailing empty part, leaving
        // one element, so the result is empty.
        String[] pair = pairs[index].split("=");
        return pair.length > 1 ? pair[1] : "";
    }

    /**
     * 判断某个服务是否正在运行
     */
    public static boolean isServiceWork(Context context, String serviceName) {
        android.app.ActivityManager am = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks at no more than 100 running services and compares each one's full class name, so
        // serviceName must be the fully qualified class name.
        List<android.app.ActivityManager.RunningServiceInfo> list = am.getRunningServices(100);
        for (android.app.ActivityManager.RunningServiceInfo info : list) {
            if (info.service.getClassName().equals(serviceName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 手机厂商（小写），如 huawei
     */
    public static String getMANUFACTURER() {
        return Build.MANUFACTURER.toLowerCase();
    }
}
