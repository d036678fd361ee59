/*
 * Toggles currentTimeView between visible and invisible on each run by following and then
 * inverting showTimeNext, so repeated posting makes the time blink.
 */
package com.mivorio.dev315366.app300826;

import android.view.View;

final class BlinkTaskB implements Runnable {
    final Radio42048 radio;

    BlinkTaskB(Radio42048 host) {
        radio = host;
    }

    @Override
    public void run() {
        // A null view skips the flip as well, keeping the blink phase where it was.
        if (radio.currentTimeView != null) {
            if (radio.showTimeNext) {
                radio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                radio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            radio.showTimeNext = !radio.showTimeNext;
        }
    }
}
