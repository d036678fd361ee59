package com.mivorio.dev315366.app300826;

/**
 * Stand-in for the AdMob network that AdNetworkManager names (Google's ads SDK is not served): no ad
 * service is configured, so it is never ready and shows no ad.
 */
final class AdMobNetwork extends AdHandler {
}
