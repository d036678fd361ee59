package com.mivorio.dev315366.app300826;

/**
 * Updates the playback position on a Radio42051 screen and reposts timeUpdater every second while
 * the audio service is playing. The position goes to the seek bar if present, and always to the
 * time text.
 */
final class ProgressRunnableTwo implements Runnable {
	final Radio42051 radio;

	ProgressRunnableTwo(Radio42051 radio)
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
                // A position of -1 shows "0:00" as text, while the raw -1 still goes to the seek
                // bar.
                if(time != -1) {
                    radio.seekBar.setProgress(time);
                    radio.setCurrentTimeText(TimeFormatter.format(time));
                } else {
                    radio.seekBar.setProgress(time);
                    radio.setCurrentTimeText("0:00");
                }
                // Rescheduling only while playing lets the loop end after pause or stop; resuming
                // needs a fresh post.
                if(radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.timeUpdater, 1000L);
            } else {
                time = radio.audioService.getPosition();
                if(time != -1)
                    radio.setCurrentTimeText(TimeFormatter.format(time));
                else
                    radio.setCurrentTimeText("0:00");
                // With no seek bar, timeText carries the delayed post and must not be null.
                if(radio.audioService.isPlaying())
                    radio.timeText.postDelayed(radio.timeUpdater, 1000L);
            }
		}
	}
}
