package com.mivorio.dev315366.app300826;

import android.widget.ScrollView;

/**
 * Runnable that restores a previously saved scroll offset in a live ScrollView.
 */
final class ScrollToPositionRunnableV2 implements Runnable {
    final Radio42055 radio;
    final ScrollView scrollView;

    ScrollToPositionRunnableV2(Radio42055 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
