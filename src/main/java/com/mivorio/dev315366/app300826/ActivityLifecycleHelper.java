package com.mivorio.dev315366.app300826;

import android.app.Activity;

/**
 * Calls the app makes around its activities' launches.
 */
public final class ActivityLifecycleHelper {

    /**
     * Called before a launch; nothing to prepare yet.
     */
    public static void prepareLaunch() {
    }

    /**
     * Runs a launch task for the activity.
     */
    public static void execute(Activity activity, Runnable task) {
        task.run();
    }
}
