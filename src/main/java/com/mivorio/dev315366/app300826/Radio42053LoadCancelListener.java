/*
 * Cancelling the attached dialog interrupts a running track info task, resets the info scroll
 * position, drops the task reference and removes dialog 3. With no task set, cancelling does
 * nothing.
 */
package com.mivorio.dev315366.app300826;

import android.content.DialogInterface;

final class Radio42053LoadCancelListener implements DialogInterface.OnCancelListener {
    final Radio42053 radio;
    Radio42053LoadCancelListener(Radio42053 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if(radio.trackInfoTask != null) {
            radio.trackInfoTask.cancel(true);
            radio.resetTrackInfoScroll();
            radio.clearTrackInfoTask();
            radio.removeDialog(3);
        }
    }
}
