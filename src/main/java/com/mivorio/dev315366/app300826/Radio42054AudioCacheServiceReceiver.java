/*
 * Broadcast receiver that asks the shared radio object to refresh its cache state for every
 * broadcast it gets, whatever the action.
 */
package com.mivorio.dev315366.app300826;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//--------------------------------------------------------------------------------------------------

public class Radio42054AudioCacheServiceReceiver extends BroadcastReceiver {

	Radio42054 radio;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Refresh everything
		radio.refreshCacheState();

	}

}
