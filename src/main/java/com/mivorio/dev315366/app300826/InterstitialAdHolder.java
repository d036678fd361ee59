package com.mivorio.dev315366.app300826;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Holds the app's interstitial ad. No ad network is configured, so no ad is ever loaded into it.
 */
final class InterstitialAdHolder {
    /** The loaded ad not yet shown, or null. */
    InterstitialAd ad;

    /** Called when a load ends, loaded or failed; nothing waits on it here. */
    void notifyLoadFinished() {
    }

    /** Loads the next ad; no network is configured, so there is none to load. */
    void reloadAd() {
    }

    /** Called when the shown ad closes; nothing waits on it here. */
    void notifyClosed() {
    }
}
