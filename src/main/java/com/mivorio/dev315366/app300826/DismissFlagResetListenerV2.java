package com.mivorio.dev315366.app300826;

import android.content.DialogInterface;

/**
 * Clears the track info flag when the dialog is cancelled.
 */
final class DismissFlagResetListenerV2 implements DialogInterface.OnCancelListener {
    final Radio42055 radio;

    DismissFlagResetListenerV2(Radio42055 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
