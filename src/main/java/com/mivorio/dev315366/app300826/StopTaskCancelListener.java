/*
 * When the dialog it listens to is cancelled, stops any pending track-info task of the Radio42051
 * activity and removes dialog 3.
 */
package com.mivorio.dev315366.app300826;

import android.content.DialogInterface;

final class StopTaskCancelListener implements DialogInterface.OnCancelListener {

    final Radio42051 mActivity;

    StopTaskCancelListener(Radio42051 activity) {
        mActivity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no pending task nothing happens; the task is cancelled with interruption before the
        // activity's helpers reset the scroll and clear the task.
        if (mActivity.trackInfoTask != null) {
            mActivity.trackInfoTask.cancel(true);
            Radio42051.resetTrackInfoScroll(mActivity);
            Radio42051.clearTrackInfoTask(mActivity);
            mActivity.removeDialog(3);
        }
    }
}
