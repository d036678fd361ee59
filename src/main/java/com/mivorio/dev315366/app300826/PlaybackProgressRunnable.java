package com.mivorio.dev315366.app300826;

final class PlaybackProgressRunnable implements Runnable
{
   PlaybackProgressRunnable(Radio42049 owner) {
      radio = owner;
   }

   final Radio42049 radio;

   @Override
   public void run() {
      if (radio.audioService != null) {
         if (radio.seekBar != null) {
            int currentTime = radio.audioService.getCurrentPosition();
            if (currentTime != -1) {
               radio.seekBar.setProgress(currentTime);
               Radio42049.setCurrentTimeTextFor(radio, Radio42049.formatTime(currentTime));
            }
            else {
               radio.seekBar.setProgress(currentTime);
               Radio42049.setCurrentTimeTextFor(radio, "0:00");
            }
            if (radio.audioService.isPlaying()) {
               radio.seekBar.postDelayed(radio.progressRunnable, 1000);
            }
         }
         else {
            Radio42049.checkServiceState();
            int currentTime = radio.audioService.getCurrentPosition();
            if (currentTime != -1) {
               Radio42049.setCurrentTimeTextFor(radio, Radio42049.formatTime(currentTime));
            }
            else {
               Radio42049.setCurrentTimeTextFor(radio, "0:00");
            }
            if (radio.audioService.isPlaying()) {
               radio.currentTimeView.postDelayed(radio.progressRunnable, 1000);
            }
         }
      }
   }
}
