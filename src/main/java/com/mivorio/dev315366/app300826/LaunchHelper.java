package com.mivorio.dev315366.app300826;

import android.app.Activity;

/**
 * The call a screen makes at the end of onCreate.
 */
public final class LaunchHelper {

    /**
     * Nothing runs at a screen's start in this app.
     */
    public static void onCreate(Activity activity) {
    }
}
