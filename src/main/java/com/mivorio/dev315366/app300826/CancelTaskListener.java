/*
 * When the dialog is cancelled, interrupts the host's running track-info load task, resets scroll,
 * clears the task and removes dialog 3; with no task, nothing happens.
 */
package com.mivorio.dev315366.app300826;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
    final Radio42047 radio;
    CancelTaskListener(Radio42047 host) {
        radio = host;
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        if (radio.trackInfoLoadTask != null) {
            radio.trackInfoLoadTask.cancel(true);
            radio.resetTrackInfoScroll();
            radio.clearTrackInfoTask();
            radio.removeDialog(3);
        }
    }
}
