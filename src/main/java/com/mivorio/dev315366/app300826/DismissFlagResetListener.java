package com.mivorio.dev315366.app300826;

import android.content.DialogInterface;

/**
 * Clears the track info flag when the dialog is cancelled.
 */
final class DismissFlagResetListener implements DialogInterface.OnCancelListener {
    final Radio42054 radio;

    DismissFlagResetListener(Radio42054 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
