package com.mivorio.dev315366.app300826;

final class Radio42054ProgressUpdater implements Runnable {
    final Radio42054 radio;
    Radio42054ProgressUpdater(Radio42054 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        int cur = 0;
        if(radio.audioService != null) {
            if(radio.seekBar != null) {
                cur = radio.audioService.getPosition();
                if(cur != -1) {
                    radio.seekBar.setProgress(cur);
                    Radio42054.access$5600(radio, Radio42054.access$2800(cur));
                } else {
                    radio.seekBar.setProgress(cur);
                    Radio42054.access$5600(radio, "0:00");
                }
                if(radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.timeUpdateRunnable, 1000);
                }
            } else {
                Radio42054.access$3700();
                cur = radio.audioService.getPosition();
                if(cur != -1) {
                    Radio42054.access$5600(radio, Radio42054.access$2800(cur));
                } else {
                    Radio42054.access$5600(radio, "0:00");
                }
                if(radio.audioService.isPlaying()) {
                    radio.timeCurrentView.postDelayed(radio.timeUpdateRunnable, 1000);
                }
            }
        }
    }
}
