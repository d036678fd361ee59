/*
 * Receives broadcasts and tells apart two actions by their strings, a ringtone-set result and an
 * error, keeping the Radio42053 given at construction.
 */
package com.mivorio.dev315366.app300826;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio42053SetRingtoneReceiver extends BroadcastReceiver
{
	final Radio42053 radio;

	public Radio42053SetRingtoneReceiver(Radio42053 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Calling equals on the constant means an intent with a null action matches neither branch
		// instead of throwing.
		if ("com.mivorio.dev315366.app300826.SetRingtoneService.RINGTONE_SET".equals(action)) {		
		} else if ("com.mivorio.dev315366.app300826.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
