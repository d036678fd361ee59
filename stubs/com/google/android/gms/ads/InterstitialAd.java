// Stand-in for Google's ads SDK (Play Services) InterstitialAd, which no registry serves:
// only the type InterstitialAdHolder keeps; no ad is ever loaded.
package com.google.android.gms.ads;

public final class InterstitialAd {
}
