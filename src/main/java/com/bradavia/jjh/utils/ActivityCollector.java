/*
 * Static registry of activities: callers register and unregister each one, and exit finishes every
 * one still registered.
 */
package com.bradavia.jjh.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的 activity，exit() 关闭全部
 */
public class ActivityCollector {
    private static final List<Activity> activities = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static void exit() {
        // A copy, since finish() may remove entries through removeActivity.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            // Activities already finishing are skipped.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Clearing drops the references, so no finished activity stays held.
        activities.clear();
    }
}
