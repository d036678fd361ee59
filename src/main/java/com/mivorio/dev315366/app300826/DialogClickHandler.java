package com.mivorio.dev315366.app300826;

import android.content.DialogInterface;

/**
 * Clears radio.showingTrackInfo when any button of its dialog is clicked, whichever button index
 * arrives.
 */
final class DialogClickHandler implements DialogInterface.OnClickListener {
	final Radio42050 radio;

	DialogClickHandler(Radio42050 radio)
	{
		this.radio = radio;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i)
	{
        radio.showingTrackInfo = false;
	}
}
