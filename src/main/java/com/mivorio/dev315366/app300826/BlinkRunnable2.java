/*
 * Each run flips the elapsed-time view between visible and invisible, so posting it repeatedly
 * makes the view blink. The shared showTimeNext flag on the radio holds which state comes next.
 */
package com.mivorio.dev315366.app300826;

import android.view.View;

/**
 * Toggles the elapsed time view's visibility to make it blink.
 */
final class BlinkRunnable2 implements Runnable {
    final Radio42055 radio;

    BlinkRunnable2(Radio42055 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.elapsedTimeView != null) {
            if (radio.showTimeNext) {
                radio.elapsedTimeView.setVisibility(View.VISIBLE);
            }
            else {
                radio.elapsedTimeView.setVisibility(View.INVISIBLE);
            }

            radio.showTimeNext = !radio.showTimeNext;
        }
    }
}
