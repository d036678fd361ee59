/*
 * Refreshes the Radio42052 activity's playback time and keeps refreshing it every second while
 * audio plays. It reads the position from audioService and updates the seek bar if one exists and
 * the time text in every case. It then posts the activity's positionUpdater again on the seek bar,
 * or on timeCurrentView when there is no seek bar. Nothing happens until audioService is set.
 */
package com.mivorio.dev315366.app300826;

final class ProgressUpdater implements Runnable {

    final Radio42052 mActivity;

    ProgressUpdater(Radio42052 activity) {
        mActivity = activity;
    }

    @Override
    public final void run() {
        if (mActivity.audioService != null) {
            if (mActivity.seekBar != null) {
                int position = mActivity.audioService.getPosition();
                // A position of -1 still goes to the seek bar, but the time text shows 0:00
                // instead of a formatted value.
                if (position != -1) {
                    mActivity.seekBar.setProgress(position);
                    mActivity.setTimeText(TimeFormatter.format(position));
                } else {
                    mActivity.seekBar.setProgress(position);
                    mActivity.setTimeText("0:00");
                }
                // The task is posted again only while playing, so the loop ends by itself when
                // playback stops.
                if (mActivity.audioService.isPlaying()) {
                    mActivity.seekBar.postDelayed(mActivity.positionUpdater, 1000L);
                }
            } else {
                int position = mActivity.audioService.getPosition();
                if (position != -1) {
                    mActivity.setTimeText(TimeFormatter.format(position));
                } else {
                    mActivity.setTimeText("0:00");
                }
                if (mActivity.audioService.isPlaying()) {
                    mActivity.timeCurrentView.postDelayed(mActivity.positionUpdater, 1000L);
                }
            }
        }
    }
}
