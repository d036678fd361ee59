/*
 * Receives broadcasts and, ignoring their action and extras, asks the held Radio42049 to refresh
 * its cache state.
 */
package com.mivorio.dev315366.app300826;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio42049AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio42049 radio;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        radio.refreshCacheState();
    } // onReceive
} // end class Radio42049AudioCacheServiceReceiver
