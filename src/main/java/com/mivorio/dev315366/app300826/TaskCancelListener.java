/*
 * When the progress dialog is cancelled, interrupts a running track info task, resets the track
 * info scroll, drops the task reference and removes dialog 3; with no task it does nothing.
 */
package com.mivorio.dev315366.app300826;

import android.content.DialogInterface;

/**
 * Cancels the in-flight track lookup when the progress dialog is cancelled.
 */
final class TaskCancelListener implements DialogInterface.OnCancelListener {
    final Radio42054 radio;

    TaskCancelListener(Radio42054 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.resetTrackInfoScroll();
            radio.clearTrackInfoTask();
            radio.removeDialog(3);
        }
    }
}
