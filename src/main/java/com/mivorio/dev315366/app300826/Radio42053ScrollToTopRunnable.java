package com.mivorio.dev315366.app300826;

import android.widget.ScrollView;

final class Radio42053ScrollToTopRunnable implements Runnable {
    final Radio42053 radio;
    final ScrollView scrollView;
    Radio42053ScrollToTopRunnable(Radio42053 radio, ScrollView scrollView) {
        this.radio = radio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, radio.trackInfoScrollY);
    }
}
