/*
 * Restores a saved vertical scroll position. When run, it scrolls the ScrollView to the activity's
 * trackInfoScrollY, read at run time, with x held at zero.
 */
package com.mivorio.dev315366.app300826;

import android.widget.ScrollView;

final class ScrollToPositionRunnable42051 implements Runnable {

    final Radio42051 mActivity;
    final ScrollView scrollView;

    ScrollToPositionRunnable42051(Radio42051 activity, ScrollView scrollView) {
        mActivity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, mActivity.trackInfoScrollY);
    }
}
