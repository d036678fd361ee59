package com.mivorio.dev315366.app300826;

import android.widget.ScrollView;

final class ScrollToBottomRunnable implements Runnable {

    final Radio42051 mActivity;
    final ScrollView scrollView;

    ScrollToBottomRunnable(Radio42051 activity, ScrollView scrollView) {
        mActivity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, mActivity.trackInfoScrollY);
    }
}
