/*
 * Each run toggles the current-time view between visible and invisible and flips showTimeNext, so
 * repeated runs make the time blink. With no view, nothing changes, the flag included.
 */
package com.mivorio.dev315366.app300826;

import android.view.View;

final class Radio42053StatusBlinker implements Runnable {
    final Radio42053 radio;
    Radio42053StatusBlinker(Radio42053 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if(radio.timeCurrentView != null) {
            if(radio.showTimeNext) {
                radio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                radio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            radio.showTimeNext = !radio.showTimeNext;
        }
    }
}
