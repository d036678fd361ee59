/*
 * Two mutable static integers starting at zero, and a check that always reports disabled.
 */
package com.mivorio.dev315366.app300826;

public final class FeatureFlags {
    public static int secondary = 0;
    public static int primary = 0;

    public static boolean isEnabled() {
        return false;
    }
}
