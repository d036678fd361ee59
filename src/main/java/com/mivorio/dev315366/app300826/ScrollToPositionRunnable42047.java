/*
 * Scrolls the given ScrollView back to the host's trackInfoScrollY, with x fixed at 0, reading the
 * value when run.
 */
package com.mivorio.dev315366.app300826;

import android.widget.ScrollView;

/**
 * Runnable to restore scroll position.
 */
final class ScrollToPositionRunnable42047 implements Runnable {
    final Radio42047 radio;
    final ScrollView scrollView;
    ScrollToPositionRunnable42047(Radio42047 host, ScrollView sv) {
        radio = host;
        scrollView = sv;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
