/*
 * Keeps a process-wide, ordered list of open activities so the app can find the newest one, look
 * one up by class, or finish groups of them. Every method locks on the class, and the finishing
 * loops walk a copy so the list can change while they run without breaking iteration.
 */
package com.belvitec.fiberhome.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录所有打开的Activity
 */
public class ActivityCollector {
    private static final List<Activity> activities = new ArrayList<>();

    public static synchronized void addActivity(Activity activity) {
        // Ignores duplicates, so one activity occupies one slot and a single removeActivity call
        // fully drops it.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public static synchronized int size() {
        return activities.size();
    }

    /**
     * 最上层(最后打开)的Activity
     */
    @SuppressWarnings("unchecked")
    public static synchronized <T> T getTop() {
        return activities.isEmpty() ? null : (T) activities.get(activities.size() - 1);
    }

    public static synchronized Activity getActivity(Class<?> cls) {
        // Scans from the end, so with two instances of the same class the newer one is returned;
        // the match is on the exact class, not on subclasses.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).getClass() == cls) {
                return activities.get(i);
            }
        }
        return null;
    }

    public static synchronized void finishActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() == cls) {
                activity.finish();
            }
        }
    }

    public static synchronized void finishAll() {
        finishAllSaveOneSelf(null);
    }

    /**
     * 关闭除自己以外的所有Activity
     */
    public static synchronized void finishAllSaveOneSelf(Activity self) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity != self && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
