package com.mivorio.dev315366.app300826;

import java.util.Locale;

/**
 * Writes a playing time as minutes and seconds.
 */
public final class TimeFormatter {

    /**
     * Returns the time in milliseconds as "m:ss".
     */
    public static String format(int millis) {
        int seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
