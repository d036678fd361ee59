/*
 * Closes dialog 3 and shows a long toast saying track info could not be fetched.
 */
package com.mivorio.dev315366.app300826;

import android.widget.Toast;

final class Radio42053UnableToGetInfoToast implements Runnable {
    final Radio42053 radio;
    Radio42053UnableToGetInfoToast(Radio42053 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
