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
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    Radio42047.updateTimeText(radio, Radio42047.formatTime(position));
                } else {
                    radio.seekBar.setProgress(position);
                    Radio42047.updateTimeText(radio, "0:00");
                }
                if (radio.audioService.isPlaying())
                    radio.seekBar.postDelayed(radio.progressRunnable, 1000);
            } else {
                Radio42047.syncPlayerState();
                int position = radio.audioService.getPosition();
                if (position != -1)
                    Radio42047.updateTimeText(radio, Radio42047.formatTime(position));
                else
                    Radio42047.updateTimeText(radio, "0:00");
                if (radio.audioService.isPlaying())
                    radio.timeCurrentView.postDelayed(radio.progressRunnable, 1000);
            }
        }
    }
}
