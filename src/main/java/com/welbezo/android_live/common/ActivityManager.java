/*
 * Keeps one shared list of activities that callers register through addActivity, so exit() can
 * finish every registered activity not already finishing and then empty the list.
 */
package com.welbezo.android_live.common;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the app's open screens so that exit() can finish them all.
 */
public class ActivityManager {
    private static ActivityManager instance;
    private List<Activity> activityList = new LinkedList<Activity>();

    public static ActivityManager getInstance() {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    // 结束所有Activity
    public void exit() {
        for (Activity activity : activityList) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Clearing drops the references, so a later exit() does not touch these activities again.
        activityList.clear();
    }
}
