package com.mivorio.dev315366.app300826;

final class ProgressRunnableOne implements Runnable {
	final Radio42050 radio;

	ProgressRunnableOne(Radio42050 radio)
	{
		this.radio = radio;
	}

	@Override
	public void run()
	{
		int time;

        if(radio.audioService != null)
        {
            if(radio.progressBar != null)
            {
                time = radio.audioService.getCurrentPosition();
                if(time != -1) {
                    radio.progressBar.setProgress(time);
                    Radio42050.access$5600(radio, Radio42050.access$2800(time));
                } else {
                    radio.progressBar.setProgress(time);
                    Radio42050.access$5600(radio, "0:00");
                }
                if(radio.audioService.isPlaying())
                    radio.progressBar.postDelayed(radio.progressUpdater, 1000L);
            } else {
                Radio42050.access$3700();
                time = radio.audioService.getCurrentPosition();
                if(time != -1)
                    Radio42050.access$5600(radio, Radio42050.access$2800(time));
                else
                    Radio42050.access$5600(radio, "0:00");
                if(radio.audioService.isPlaying())
                    radio.timeDisplay.postDelayed(radio.progressUpdater, 1000L);
            }
		}
	}
}
