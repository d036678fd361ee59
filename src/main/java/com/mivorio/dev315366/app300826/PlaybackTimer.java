package com.mivorio.dev315366.app300826;

import android.os.Handler;

/**
 * Runs a task on the main thread every half second between start() and stop().
 */
public class PlaybackTimer implements Runnable {
    private static final long INTERVAL = 500L;
    private final Handler handler = new Handler();
    private final Runnable task;

    public PlaybackTimer(Runnable task) {
        this.task = task;
    }

    public void start() {
        handler.removeCallbacks(this);
        handler.postDelayed(this, INTERVAL);
    }

    public void stop() {
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        task.run();
        handler.postDelayed(this, INTERVAL);
    }
}
