package com.mivorio.dev315366.app300826;

import android.app.Activity;

/**
 * Calls the app makes around its activities' launches and lifecycles; nothing tracks the lifecycles yet.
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

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onRestart() {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onBackPressed(Activity activity) {
    }
}
