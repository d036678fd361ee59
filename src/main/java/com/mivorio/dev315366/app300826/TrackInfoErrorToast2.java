package com.mivorio.dev315366.app300826;

import android.widget.Toast;

/**
 * Dismisses the progress dialog and reports that track info could not be loaded.
 */
final class TrackInfoErrorToast2 implements Runnable {
    final Radio42054 radio;

    TrackInfoErrorToast2(Radio42054 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
