package com.mivorio.dev315366.app300826;

import android.view.View;

/**
 * Finds the view an ad network shows its ad in.
 */
final class AdViewUtils {
    static View findView(View parent, int id) {
        return parent.findViewById(id);
    }
}
