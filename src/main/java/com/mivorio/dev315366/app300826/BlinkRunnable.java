/*
 * Alternates the current-time view between visible and invisible on each run, flipping
 * showTimeNext so that runs toggle. It does nothing while the view is null.
 */
package com.mivorio.dev315366.app300826;

import android.view.View;

final class BlinkRunnable implements Runnable {

    final Radio42052 mActivity;

    BlinkRunnable(Radio42052 activity) {
        mActivity = activity;
    }

    @Override
    public final void run() {
        if (mActivity.timeCurrentView != null) {
            if (mActivity.showTimeNext) {
                mActivity.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                mActivity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            mActivity.showTimeNext = !mActivity.showTimeNext;
        }
    }
}
