/*
 * Stateless class; package code constructs it through the byte-taking constructor.
 */
package com.mivorio.dev315366.app300826;

public final class Sentinel {
    private Sentinel() {
    }

    Sentinel(byte b) {
        this();
    }
}
