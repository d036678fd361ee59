/*
 * Clears the Radio42051 activity's showingTrackInfo flag when any button of the dialog it is
 * attached to is clicked, whichever button it was.
 */
package com.mivorio.dev315366.app300826;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

    final Radio42051 mActivity;

    DismissClickListener(Radio42051 activity) {
        mActivity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        mActivity.showingTrackInfo = false;
    }
}
