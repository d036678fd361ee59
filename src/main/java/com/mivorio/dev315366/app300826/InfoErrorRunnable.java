/*
 * Closes dialog 3 on Radio42050 and shows a long toast saying the track info could not be
 * obtained.
 */
package com.mivorio.dev315366.app300826;

import android.widget.Toast;

final class InfoErrorRunnable implements Runnable {
	final Radio42050 radio;

	InfoErrorRunnable(Radio42050 radio)
	{
		this.radio = radio;
	}

	@Override
	public final void run()
	{
		radio.removeDialog(3);
		Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
