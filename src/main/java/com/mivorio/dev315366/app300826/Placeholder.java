/*
 * Class with no state; only package code can construct it.
 */
package com.mivorio.dev315366.app300826;

public final class Placeholder {
    private Placeholder() {
    }

    Placeholder(byte b) {
        this();
    }
}
