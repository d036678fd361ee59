/*
 * Wraps an activity and an intent as a Runnable, so that the activity's startActivity call happens
 * later, whenever the holder runs it.
 */
package com.mivorio.dev315366.app300826;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts an intent's activity from the given activity.
 */
final class ActivityLaunchTask implements Runnable {
    private final Activity activity;
    private final Intent intent;

    ActivityLaunchTask(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public final void run() {
        this.activity.startActivity(this.intent);
    }
}
