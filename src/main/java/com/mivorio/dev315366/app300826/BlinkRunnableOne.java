/*
 * Blinks the Radio42050 current-time view: each run sets its visibility from showTimeNext and then
 * flips the flag, so repeated posts alternate shown and hidden.
 */
package com.mivorio.dev315366.app300826;

import android.view.View;

final class BlinkRunnableOne implements Runnable {
	final Radio42050 radio;

	BlinkRunnableOne(Radio42050 radio)
	{
		this.radio = radio;
	}

	@Override
	public void run()
	{
		// With no view, the run does nothing and leaves the flag as it was.
		if(radio.currentTimeView != null)
		{
			// Toggle between visible and invisible on each run
			radio.currentTimeView.setVisibility(radio.showTimeNext ? View.VISIBLE : View.INVISIBLE);
			radio.showTimeNext = !radio.showTimeNext;
		}
	}
}
