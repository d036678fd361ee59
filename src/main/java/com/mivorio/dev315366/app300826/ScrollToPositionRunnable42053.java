/*
 * Scrolls the given scroll view to the radio screen's trackInfoScrollY with x fixed at 0. As a
 * Runnable it can be posted to run later on the view's thread.
 */
package com.mivorio.dev315366.app300826;

import android.widget.ScrollView;

final class ScrollToPositionRunnable42053 implements Runnable {
    final Radio42053 radio;
    final ScrollView scrollView;
    ScrollToPositionRunnable42053(Radio42053 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
