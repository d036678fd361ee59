package com.mivorio.dev315366.app300826;

/**
 * Updates the playback position on a Radio42050 screen and reschedules itself each second while
 * the audio service is playing. The position goes to the seek bar if there is one, and always to
 * the time label as text.
 */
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
            if(radio.seekBar != null)
            {
                time = radio.audioService.getPosition();
                // A position of -1 is shown as "0:00", while the seek bar still receives -1.
                if(time != -1) {
                    radio.seekBar.setProgress(time);
                    radio.setCurrentTime(TimeFormatter.format(time));
                } else {
                    radio.seekBar.setProgress(time);
                    radio.setCurrentTime("0:00");
                }
                // Rescheduling only while playing lets the ticker stop on its own after pause or
                // stop; something else must post it again to resume.
                if(radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.progressTicker, 1000L);
            } else {
                time = radio.audioService.getPosition();
                if(time != -1)
                    radio.setCurrentTime(TimeFormatter.format(time));
                else
                    radio.setCurrentTime("0:00");
                // Without a seek bar the delay is posted on currentTimeView, so that view must
                // exist here.
                if(radio.audioService.isPlaying())
                    radio.currentTimeView.postDelayed(radio.progressTicker, 1000L);
            }
		}
	}
}
