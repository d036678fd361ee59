/*
 * Holds one shared Sentinel, created when this class is first initialized.
 */
package com.mivorio.dev315366.app300826;

final class SentinelHolder {
    public static final Sentinel instance = new Sentinel((byte) 0);
}
