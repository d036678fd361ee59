/*
 * Blinks the Radio42051 time text: each run applies showTimeNext as visible or invisible and then
 * inverts it, so scheduling it repeatedly makes the text flash.
 */
package com.mivorio.dev315366.app300826;

import android.view.View;

final class BlinkRunnableTwo implements Runnable {
	final Radio42051 radio;

	BlinkRunnableTwo(Radio42051 radio)
	{
		this.radio = radio;
	}

	@Override
	public void run()
	{
		// A null timeText skips both the visibility change and the flag flip.
		if(radio.timeText != null)
		{
			// Toggle between visible and invisible on each run
			radio.timeText.setVisibility(radio.showTimeNext ? View.VISIBLE : View.INVISIBLE);
			radio.showTimeNext = !radio.showTimeNext;
		}
	}
}
