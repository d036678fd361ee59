package com.mivorio.dev315366.app300826;

import android.content.DialogInterface;

/**
 * When the dialog it is attached to is cancelled, stops a pending track info task, resets the
 * scroll offset, drops the task reference and removes dialog 3.
 */
final class CancelTaskHandler implements DialogInterface.OnCancelListener {
	final Radio42050 radio;

	CancelTaskHandler(Radio42050 radio)
	{
		this.radio = radio;
	}

	@Override
	public void onCancel( DialogInterface dialoginterface)
	{
        // Does nothing when no task is pending.
        if(radio.trackInfoTask != null)
        {
            radio.trackInfoTask.cancel(true);
            radio.resetTrackInfoScroll();
            radio.clearTrackInfoTask();
            radio.removeDialog(3);
        }
	}
}
