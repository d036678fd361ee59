package com.mivorio.dev315366.app300826;

import android.app.Dialog;
import android.content.Context;

/**
 * Makes the screens' dialog number 0, which no screen shows.
 */
public final class DialogFactory {

    /**
     * Returns a plain dialog.
     */
    public static Dialog create(Context context) {
        return new Dialog(context);
    }
}
