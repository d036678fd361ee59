package com.mivorio.dev315366.app300826;

import android.widget.ScrollView;

/**
 * Runnable that restores a previously saved scroll offset in a live ScrollView.
 */
final class ScrollToPositionRunnable3 implements Runnable {
    final Radio42054 radio;
    final ScrollView scrollView;

    ScrollToPositionRunnable3(Radio42054 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
