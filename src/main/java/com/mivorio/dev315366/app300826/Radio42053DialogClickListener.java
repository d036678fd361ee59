/*
 * Any button press on the attached dialog clears the radio screen's showingTrackInfo flag; which
 * button was pressed makes no difference.
 */
package com.mivorio.dev315366.app300826;

import android.content.DialogInterface;

final class Radio42053DialogClickListener implements DialogInterface.OnClickListener {
    final Radio42053 radio;
    Radio42053DialogClickListener(Radio42053 radio) {
        this.radio = radio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        radio.showingTrackInfo = false;
    }
}
