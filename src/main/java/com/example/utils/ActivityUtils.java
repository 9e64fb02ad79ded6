package com.example.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Activity 相关
 */
public class ActivityUtils {

    /**
     * Whether the app with this package has a task with its activities, i.e. it is open in the
     * foreground or in the recent tasks.
     */
    public static boolean isRunningApp(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
        if (tasks == null) {
            return false;
        }
        for (ActivityManager.RunningTaskInfo info : tasks) {
            if (info.topActivity != null && info.baseActivity != null
                    && packageName.equals(info.topActivity.getPackageName())
                    && packageName.equals(info.baseActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
