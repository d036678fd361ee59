/*
 * Clears the Radio42051 activity's showingTrackInfo flag when the dialog it listens to is
 * cancelled, for example with the back key.
 */
package com.mivorio.dev315366.app300826;

import android.content.DialogInterface;

final class DismissResetListener3 implements DialogInterface.OnCancelListener {

    final Radio42051 mActivity;

    DismissResetListener3(Radio42051 activity) {
        mActivity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        mActivity.showingTrackInfo = false;
    }
}
