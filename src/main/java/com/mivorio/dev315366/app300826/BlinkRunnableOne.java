package com.mivorio.dev315366.app300826;

final class BlinkRunnableOne implements Runnable {
	final Radio42050 radio;

	BlinkRunnableOne(Radio42050 radio)
	{
		this.radio = radio;
	}

	@Override
	public void run()
	{
		if(radio.currentTimeView != null)
		{
			// Toggle between visible and invisible on each run
			radio.currentTimeView.setVisibility(radio.forceRefresh ? 0 : 4);
			radio.forceRefresh = !radio.forceRefresh ? true : false;
		}
	}
}
