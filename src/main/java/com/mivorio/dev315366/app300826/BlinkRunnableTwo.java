package com.mivorio.dev315366.app300826;

final class BlinkRunnableTwo implements Runnable {
	final Radio42051 radio;

	BlinkRunnableTwo(Radio42051 radio)
	{
		this.radio = radio;
	}

	@Override
	public void run()
	{
		if(radio.timeDisplay != null)
		{
			// Toggle between visible and invisible on each run
			radio.timeDisplay.setVisibility(radio.trackInfoRequested ? 0 : 4);
			radio.trackInfoRequested = !radio.trackInfoRequested ? true : false;
		}
	}
}
