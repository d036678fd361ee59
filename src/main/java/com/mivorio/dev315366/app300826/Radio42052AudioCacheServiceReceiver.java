/*
 * Forwards every broadcast it receives to the radio screen's refreshCacheState, ignoring the
 * action and any extras.
 */
package com.mivorio.dev315366.app300826;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio42052AudioCacheServiceReceiver extends BroadcastReceiver
{

    public void onReceive(Context context, Intent intent)
    {
        radio.refreshCacheState();
    }

    Radio42052 radio;
}
