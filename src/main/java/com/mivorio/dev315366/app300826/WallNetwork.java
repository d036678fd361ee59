package com.mivorio.dev315366.app300826;

/**
 * Stand-in for the offer-wall ad network that AdNetworkManager names:
 * no ad service is configured, so it is never ready and shows no ad.
 */
final class WallNetwork extends AdHandler {
}
