/*
 * Removes dialog 3 from the Radio42052 activity and shows a long toast saying track info could not
 * be fetched; the pending task and showingTrackInfo are not touched.
 */
package com.mivorio.dev315366.app300826;

import android.widget.Toast;

final class TrackInfoErrorToastAlt implements Runnable {

    final Radio42052 mActivity;

    TrackInfoErrorToastAlt(Radio42052 activity) {
        mActivity = activity;
    }

    @Override
    public final void run() {
        mActivity.removeDialog(3);
        Toast.makeText(mActivity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
