/*
 * Clears the host's showingTrackInfo flag whenever any button of the dialog is clicked.
 */
package com.mivorio.dev315366.app300826;

import android.content.DialogInterface;

final class DialogClickListenerA implements DialogInterface.OnClickListener {
    final Radio42047 radio;

    DialogClickListenerA(Radio42047 host) {
        radio = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
