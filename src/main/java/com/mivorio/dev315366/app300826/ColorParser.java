package com.mivorio.dev315366.app300826;

import android.graphics.Color;

/**
 * Reads colours written as "#rrggbb" or "#aarrggbb".
 */
public final class ColorParser {

    /**
     * Returns the colour; throws IllegalArgumentException for text that is not one.
     */
    public static int parse(String color) {
        return Color.parseColor(color);
    }
}
