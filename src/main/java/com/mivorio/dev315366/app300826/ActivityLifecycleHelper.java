package com.mivorio.dev315366.app300826;

import android.app.Activity;

/**
 * Calls the app makes around its activities' launches and lifecycles; the lifecycles go on to the ad networks.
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
        // Runs the task at once, on the calling thread; the activity is not passed to it.
        task.run();
    }

    /**
     * Only create, resume and pause hand the activity to the ad networks; start, stop and destroy
     * pass nothing on.
     */
    public static void onCreate(Activity activity) {
        AdNetworkManager.onActivityCreate(activity);
    }

    public static void onStart(Activity activity) {
        AdNetworkManager.onActivityStart();
    }

    public static void onRestart() {
    }

    public static void onResume(Activity activity) {
        AdNetworkManager.onActivityResume(activity);
    }

    public static void onPause(Activity activity) {
        AdNetworkManager.onActivityPause(activity);
    }

    public static void onStop(Activity activity) {
        AdNetworkManager.onActivityStop();
    }

    public static void onDestroy(Activity activity) {
        AdNetworkManager.onActivityDestroy();
    }

    public static void onBackPressed(Activity activity) {
    }
}
