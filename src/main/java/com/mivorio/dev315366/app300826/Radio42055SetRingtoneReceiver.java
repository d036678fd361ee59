/*
 * Keeps the Radio42055 it is built with and listens for the ringtone service's RINGTONE_SET and
 * ERROR broadcasts. Each is matched by action and then dropped, and any other action matches
 * neither branch.
 */
package com.mivorio.dev315366.app300826;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio42055SetRingtoneReceiver extends BroadcastReceiver {
	final Radio42055 radio;

	public Radio42055SetRingtoneReceiver(Radio42055 Radio42055) {
		radio = Radio42055;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// neither outcome is reported to the user
		if ("com.mivorio.dev315366.app300826.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev315366.app300826.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
