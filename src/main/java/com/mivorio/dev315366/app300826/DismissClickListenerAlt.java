/*
 * Clears the Radio42052 activity's showingTrackInfo flag when any button of the dialog it is
 * attached to is clicked, whichever button it was.
 */
package com.mivorio.dev315366.app300826;

import android.content.DialogInterface;

final class DismissClickListenerAlt implements DialogInterface.OnClickListener {

    final Radio42052 mActivity;

    DismissClickListenerAlt(Radio42052 activity) {
        mActivity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        mActivity.showingTrackInfo = false;
    }
}
