/*
 * Copies the service position into the seek bar and current-time text, formatted by
 * Radio42048.formatTime. While playing, it reposts timeUpdater every 1000 ms through the seek bar,
 * or through currentTimeView without one. A run that finds no service or no playback does not
 * repost, ending the cycle.
 */
package com.mivorio.dev315366.app300826;

/**
 * Progress update runnable. Updates position display periodically.
 */
final class ProgressUpdaterB implements Runnable {
    final Radio42048 radio;
    ProgressUpdaterB(Radio42048 host) { radio = host; }

    @Override
    public void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                // -1 means no position: the bar still receives -1, and the text shows 0:00 instead
                // of formatting it.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setCurrentTimeText(Radio42048.formatTime(position));
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setCurrentTimeText("0:00");
                }
                if (radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.timeUpdater, 1000);
            } else {
                int position = radio.audioService.getPosition();
                if (position != -1)
                    radio.setCurrentTimeText(Radio42048.formatTime(position));
                else
                    radio.setCurrentTimeText("0:00");
                if (radio.audioService.isPlaying())
                    radio.currentTimeView.postDelayed(radio.timeUpdater, 1000);
            }
        }
    }
}
