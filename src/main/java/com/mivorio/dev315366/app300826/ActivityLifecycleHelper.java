package com.mivorio.dev315366.app300826;

import android.app.Activity;

/**
 * Calls the app makes around its activities' lifecycles; nothing tracks them yet.
 */
public final class ActivityLifecycleHelper {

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
