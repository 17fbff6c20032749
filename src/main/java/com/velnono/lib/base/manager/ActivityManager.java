/*
 * Singleton list of live activities that screens add to and remove from. The last one added or
 * brought back is the current one, which currentActivity returns. The finish methods walk a copy
 * of the list.
 */
package com.velnono.lib.base.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The live activities, oldest first; the last one brought to the front is the current one.
 */
public class ActivityManager {
    private static final ActivityManager instance = new ActivityManager();
    /**
     * No synchronization, so use it from the main thread only.
     */
    private final List<Activity> activities = new ArrayList<>();

    public static ActivityManager getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        // Removing first moves a known activity to the end instead of adding it twice, so the list
        // never holds duplicates.
        activities.remove(activity);
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * null when no activity is registered, so callers must check before use.
     */
    public Activity currentActivity() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    public void finishActivity(Class<?> cls) {
        // Iterates a copy so the loop survives the list being changed during it, as removeActivity
        // would change it.
        for (Activity activity : new ArrayList<>(activities)) {
            // An exact class match: subclasses of cls are not finished.
            if (activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }

    /** Finishes every activity but the current one. */
    public void finishOtherActivity() {
        // Taken once before the loop, so the current activity stays the one spared even as others
        // are finished.
        Activity current = currentActivity();
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity != current) {
                activity.finish();
            }
        }
    }

    public void finishAllActivity() {
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }
}
