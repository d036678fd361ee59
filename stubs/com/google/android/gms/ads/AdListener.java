// Stand-in for Google's ads SDK (Play Services) AdListener, which no registry serves:
// only the callbacks InterstitialAdListener overrides, doing nothing.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
