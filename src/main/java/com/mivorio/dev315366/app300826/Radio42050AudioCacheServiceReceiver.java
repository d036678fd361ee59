/*
 * Refreshes the Radio42050 activity's cache state on every broadcast it receives, whatever its
 * action or extras.
 */
package com.mivorio.dev315366.app300826;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio42050AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio42050 radio;
    @Override
    public void onReceive(final Context context, final Intent intent) {
        radio.refreshCacheState();
    }
}
