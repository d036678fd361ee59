/*
 * Clears the host's showingTrackInfo flag when the dialog it listens to is cancelled.
 */
package com.mivorio.dev315366.app300826;

import android.content.DialogInterface;

final class DialogCancelListenerA implements DialogInterface.OnCancelListener {
    final Radio42047 radio;

    DialogCancelListenerA(Radio42047 host) {
        radio = host;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        radio.showingTrackInfo = false;
    }
}
