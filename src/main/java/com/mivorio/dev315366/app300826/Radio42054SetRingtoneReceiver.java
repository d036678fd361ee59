/*
 * Broadcast receiver tied to one Radio42054 instance. It reads the intent action and checks it
 * against the ringtone-set and ringtone-error actions, but neither branch changes any state.
 */
package com.mivorio.dev315366.app300826;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio42054SetRingtoneReceiver extends BroadcastReceiver {

	final Radio42054 radio;

	/**
	 * The reference is fixed for the receiver's lifetime because the field is final.
	 */
	public Radio42054SetRingtoneReceiver(Radio42054 radio) {
		this.radio = radio;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev315366.app300826.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Do nothing
		}
		else if ("com.mivorio.dev315366.app300826.SetRingtoneService.ERROR".equals(action)) {
			// Do nothing			
		}
	}
};
