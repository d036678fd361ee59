/*
 * Placeholder AdHandler held by AdNetworkManager as nullFallbackNetwork. Every readiness and
 * placement check it answers returns false, and its priority and timeout are both 0. Any request
 * to show an ad through it is therefore refused.
 */
package com.mivorio.dev315366.app300826;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NullFallbackNetwork extends AdHandler {
    @Override
    protected final boolean isReady() {
        return false;
    }

    @Override
    public final boolean canShowIn(Activity activity) {
        return false;
    }

    @Override
    protected final boolean canShowInView(Activity activity, View view) {
        return false;
    }

    @Override
    public final boolean canShowInGroup(Activity activity, ViewGroup viewGroup, AdSlot slot) {
        return false;
    }

    @Override
    protected final int getPriority() {
        return 0;
    }

    @Override
    protected final int getTimeout() {
        return 0;
    }
}
