/*
 * Holds one shared Placeholder, created when this class is first initialized.
 */
package com.mivorio.dev315366.app300826;

final class PlaceholderHolder {
    public static final Placeholder instance = new Placeholder((byte) 0);
}
