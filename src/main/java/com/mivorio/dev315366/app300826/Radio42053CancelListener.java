/*
 * When the dialog it is attached to is cancelled, this marks the radio screen as no longer showing
 * track info.
 */
package com.mivorio.dev315366.app300826;

import android.content.DialogInterface;

final class Radio42053CancelListener implements DialogInterface.OnCancelListener {
    final Radio42053 radio;
    Radio42053CancelListener(Radio42053 radio) {
        this.radio = radio;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
