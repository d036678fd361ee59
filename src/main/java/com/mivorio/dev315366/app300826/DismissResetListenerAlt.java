/*
 * Clears the Radio42052 activity's showingTrackInfo flag when the dialog it listens to is
 * cancelled, for example with the back key.
 */
package com.mivorio.dev315366.app300826;

import android.content.DialogInterface;

final class DismissResetListenerAlt implements DialogInterface.OnCancelListener {

    final Radio42052 mActivity;

    DismissResetListenerAlt(Radio42052 activity) {
        mActivity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        mActivity.showingTrackInfo = false;
    }
}
