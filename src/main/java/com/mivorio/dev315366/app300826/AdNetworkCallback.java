package com.mivorio.dev315366.app300826;

import android.app.Activity;
import android.view.View;

/**
 * What an ad network calls back on AdNetworkManager: it showed an ad, or it has none and the next
 * network should try.
 */
public interface AdNetworkCallback {
    public abstract void resetFallbackIndex();

    public abstract void requestFallbackNetwork(Activity activity, View view);
}
