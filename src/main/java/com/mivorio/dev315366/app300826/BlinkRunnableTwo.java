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
		if(radio.timeText != null)
		{
			// Toggle between visible and invisible on each run
			radio.timeText.setVisibility(radio.refreshEnabled ? 0 : 4);
			radio.refreshEnabled = !radio.refreshEnabled ? true : false;
		}
	}
}
