/*
 * Shows the audio service position on the host's seek bar and time text. While playback continues,
 * it reposts progressRunnable one second later, on the seek bar or on timeCurrentView when there
 * is none. The loop ends on the first run that finds the service null or not playing.
 */
package com.mivorio.dev315366.app300826;

final class ProgressUpdaterA implements Runnable {
    final Radio42047 radio;

    ProgressUpdaterA(Radio42047 host) {
        radio = host;
    }

    @Override
    public void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int position = radio.audioService.getPosition();
                // A position of -1 still goes to the seek bar unchanged, while the text falls back
                // to 0:00.
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setTimeCurrent(TimeFormatter.format(position));
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setTimeCurrent("0:00");
                }
                if (radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.progressRunnable, 1000);
            } else {
                int position = radio.audioService.getPosition();
                if (position != -1)
                    radio.setTimeCurrent(TimeFormatter.format(position));
                else
                    radio.setTimeCurrent("0:00");
                if (radio.audioService.isPlaying())
                    radio.timeCurrentView.postDelayed(radio.progressRunnable, 1000);
            }
        }
    }
}
