/*
 * Receives ringtone-service broadcasts for the playlist activity, but only compares the action
 * strings and changes no state, so neither success nor error has any visible effect.
 */
package com.mivorio.dev315366.app300826;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio42050SetRingtoneReceiver extends BroadcastReceiver {
		final Radio42050 radio;
		public Radio42050SetRingtoneReceiver(Radio42050 radio) {
			this.radio = radio;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// No action is taken for either broadcast
			if (!"com.mivorio.dev315366.app300826.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.mivorio.dev315366.app300826.SetRingtoneService.ERROR".equals(action);
			}
		}
	}
