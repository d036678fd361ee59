package com.mivorio.dev315366.app300826;

/**
 * The place in a view group that an ad network is offered; no network fills one here.
 */
public final class AdSlot {
}
