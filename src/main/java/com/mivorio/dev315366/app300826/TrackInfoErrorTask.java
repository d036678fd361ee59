/*
 * Removes dialog 3 and shows a long toast saying track info could not be fetched; no host fields
 * or flags are changed.
 */
package com.mivorio.dev315366.app300826;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
    final Radio42047 radio;

    TrackInfoErrorTask(Radio42047 host) {
        radio = host;
    }

    @Override
    public void run() {
        radio.removeDialog(3);
        Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
