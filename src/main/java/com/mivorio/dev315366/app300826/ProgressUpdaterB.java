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
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    Radio42048.updateTimeText(radio, Radio42048.formatTime(position));
                } else {
                    radio.seekBar.setProgress(position);
                    Radio42048.updateTimeText(radio, "0:00");
                }
                if (radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.timeUpdater, 1000);
            } else {
                Radio42048.syncPlayerState();
                int position = radio.audioService.getPosition();
                if (position != -1)
                    Radio42048.updateTimeText(radio, Radio42048.formatTime(position));
                else
                    Radio42048.updateTimeText(radio, "0:00");
                if (radio.audioService.isPlaying())
                    radio.currentTimeView.postDelayed(radio.timeUpdater, 1000);
            }
        }
    }
}
