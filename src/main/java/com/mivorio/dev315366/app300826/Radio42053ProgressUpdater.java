/*
 * Refreshes the playback position on the seek bar, when one exists, and in the time label, then
 * posts itself again one second later while the audio service reports playback. The loop stops
 * once playback stops, so it must be posted again to resume.
 */
package com.mivorio.dev315366.app300826;

final class Radio42053ProgressUpdater implements Runnable {
    final Radio42053 radio;
    Radio42053ProgressUpdater(Radio42053 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        int cur = 0;
        if(radio.audioService != null) {
            if(radio.seekBar != null) {
                cur = radio.audioService.getPosition();
                // A position of -1 is still written to the seek bar, but the label shows "0:00"
                // instead of a formatted time.
                if(cur != -1) {
                    radio.seekBar.setProgress(cur);
                    radio.setTimeText(TimeFormatter.format(cur));
                } else {
                    radio.seekBar.setProgress(cur);
                    radio.setTimeText("0:00");
                }
                if(radio.audioService.isPlaying()) {
                    // The field radio.progressUpdater is reposted rather than this instance, so
                    // the loop follows whichever updater that field holds.
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000);
                }
            } else {
                cur = radio.audioService.getPosition();
                if(cur != -1) {
                    radio.setTimeText(TimeFormatter.format(cur));
                } else {
                    radio.setTimeText("0:00");
                }
                if(radio.audioService.isPlaying()) {
                    radio.timeCurrentView.postDelayed(radio.progressUpdater, 1000);
                }
            }
        }
    }
}
