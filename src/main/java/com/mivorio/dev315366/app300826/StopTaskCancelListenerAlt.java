/*
 * When the dialog it listens to is cancelled, stops any pending track-info task of the Radio42052
 * activity and removes dialog 3.
 */
package com.mivorio.dev315366.app300826;

import android.content.DialogInterface;

final class StopTaskCancelListenerAlt implements DialogInterface.OnCancelListener {

    final Radio42052 mActivity;

    StopTaskCancelListenerAlt(Radio42052 activity) {
        mActivity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no pending task nothing happens; the task is cancelled with interruption before the
        // activity's helpers reset the scroll and clear the task.
        if (mActivity.trackInfoTask != null) {
            mActivity.trackInfoTask.cancel(true);
            Radio42052.resetTrackInfoScroll(mActivity);
            Radio42052.clearTrackInfoTask(mActivity);
            mActivity.removeDialog(3);
        }
    }
}
