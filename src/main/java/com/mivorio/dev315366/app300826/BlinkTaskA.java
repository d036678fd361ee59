/*
 * Toggles the host's current-time view each run, showing it when showTimeNext is true and hiding
 * it otherwise, then flips the flag so that repeated runs make the view blink.
 */
package com.mivorio.dev315366.app300826;

import android.view.View;

final class BlinkTaskA implements Runnable {
    final Radio42047 radio;

    BlinkTaskA(Radio42047 host) {
        radio = host;
    }

    @Override
    public void run() {
        // With no view, the flag is left unchanged, so the next run starts from the same phase.
        if (radio.timeCurrentView != null) {
            if (radio.showTimeNext) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            radio.showTimeNext = !radio.showTimeNext;
        }
    }
}
