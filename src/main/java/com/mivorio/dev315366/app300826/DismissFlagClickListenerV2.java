package com.mivorio.dev315366.app300826;

import android.content.DialogInterface;

/**
 * Clears the track info flag when a dialog button is clicked.
 */
final class DismissFlagClickListenerV2 implements DialogInterface.OnClickListener {
    final Radio42055 radio;

    DismissFlagClickListenerV2(Radio42055 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
