package com.mivorio.dev315366.app300826;

import android.content.DialogInterface;

/**
 * Clears radio.showingTrackInfo when its dialog is cancelled, so the track info no longer counts
 * as shown.
 */
final class DialogCancelHandler implements DialogInterface.OnCancelListener {
	final Radio42050 radio;

	DialogCancelHandler(Radio42050 radio)
	{
		this.radio = radio;
	}

	@Override
	public void onCancel( DialogInterface dialoginterface)
	{
        radio.showingTrackInfo = false;
	}
}
