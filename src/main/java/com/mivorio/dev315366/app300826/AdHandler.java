package com.mivorio.dev315366.app300826;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * An ad network as AdNetworkManager drives it through the screens' lifecycle. No ad network is
 * configured: a network that does not say otherwise is never ready and shows no ad.
 */
public abstract class AdHandler {
    /** Told by the network when it has no ad, so that the next one is tried. */
    AdNetworkCallback callback;
    /** Set when AdNetworkManager chooses this network. */
    boolean enabled;

    void onActivityCreate(Activity activity) {
    }

    void onActivityResume(Activity activity) {
    }

    void onActivityPause(Activity activity) {
    }

    protected boolean isReady() {
        return false;
    }

    public boolean canShowIn(Activity activity) {
        return false;
    }

    protected boolean canShowInView(Activity activity, View view) {
        return false;
    }

    public boolean canShowInGroup(Activity activity, ViewGroup viewGroup, AdSlot slot) {
        return false;
    }

    protected int getPriority() {
        return 0;
    }

    protected int getTimeout() {
        return 0;
    }
}
