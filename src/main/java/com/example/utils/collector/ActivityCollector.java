/*
 * Keeps one static map of live activities keyed by the class passed in, so adding a second
 * activity under the same class replaces the first entry; removal finds an entry by its activity.
 */
package com.example.utils.collector;

import android.app.Activity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 记录当前存活的 Activity，每个类一个
 */
public class ActivityCollector {

    private static final Map<Class<?>, Activity> activities = new LinkedHashMap<>();

    public static void addActivity(Activity activity, Class<?> clz) {
        activities.put(clz, activity);
    }

    public static void removeActivity(Activity activity) {
        activities.values().remove(activity);
    }
}
