/*
 * Updates Radio42049's playback position on each run. It sets the seek bar and time text from the
 * service position. While the service is playing, it reposts itself one second later, through the
 * seek bar or, when there is none, the time view. It stops reposting once playback stops.
 */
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
            int currentTime = radio.audioService.getPosition();
            if (currentTime != -1) {
               radio.seekBar.setProgress(currentTime);
               radio.setCurrentTime(TimeFormatter.format(currentTime));
            }
            else {
               // A position of -1 still goes to the seek bar unchanged, while the text shows 0:00.
               radio.seekBar.setProgress(currentTime);
               radio.setCurrentTime("0:00");
            }
            if (radio.audioService.isPlaying()) {
               radio.seekBar.postDelayed(radio.progressRunnable, 1000);
            }
         }
         else {
            int currentTime = radio.audioService.getPosition();
            if (currentTime != -1) {
               radio.setCurrentTime(TimeFormatter.format(currentTime));
            }
            else {
               radio.setCurrentTime("0:00");
            }
            if (radio.audioService.isPlaying()) {
               // timeView must be non-null here, because this branch runs only when seekBar is
               // null.
               radio.timeView.postDelayed(radio.progressRunnable, 1000);
            }
         }
      }
   }
}
