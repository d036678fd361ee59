package com.mivorio.dev315366.app300826;

import android.content.DialogInterface;

final class CancelTaskHandler implements DialogInterface.OnCancelListener {
	final Radio42050 radio;

	CancelTaskHandler(Radio42050 radio)
	{
		this.radio = radio;
	}

	@Override
	public void onCancel( DialogInterface dialoginterface)
	{
        if(radio.trackInfoTask != null)
        {
            radio.trackInfoTask.cancel(true);
            Radio42050.access$5000(radio);
            Radio42050.access$4200(radio);
            radio.removeDialog(3);
        }
	}
}
