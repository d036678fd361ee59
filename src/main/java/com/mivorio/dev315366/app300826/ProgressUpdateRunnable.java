/*
 * Polls the audio service's position, puts it on the seek bar when there is one and always as
 * elapsed text, and reposts radio.positionUpdater one second later while playback continues, so
 * the display keeps ticking until playback stops.
 */
package com.mivorio.dev315366.app300826;

/**
 * Refreshes playback progress and reschedules itself while playing.
 */
final class ProgressUpdateRunnable implements Runnable {
    final Radio42055 radio;

    ProgressUpdateRunnable(Radio42055 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int progress = radio.audioService.getPosition();

                // -1 means no position: the seek bar still receives -1 while the text falls back
                // to 0:00.
                if (progress != -1) {
                    radio.seekBar.setProgress(progress);
                    radio.setElapsedTime(TimeFormatter.format(progress));
                }
                else {
                    radio.seekBar.setProgress(progress);
                    radio.setElapsedTime("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    // Reposts whatever radio.positionUpdater holds; the view only supplies the
                    // message queue.
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000);
                }
            }
            else {

                // Without a seek bar, the elapsed time view schedules the next tick instead.
                int progress = radio.audioService.getPosition();

                if (progress != -1) {
                    radio.setElapsedTime(TimeFormatter.format(progress));
                }
                else {
                    radio.setElapsedTime("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    radio.elapsedTimeView.postDelayed(radio.positionUpdater, 1000);
                }
            }
        }
    }
}
