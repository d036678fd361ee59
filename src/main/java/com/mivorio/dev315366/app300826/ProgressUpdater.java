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
                if (position != -1) {
                    mActivity.seekBar.setProgress(position);
                    Radio42052.updateTimeText(mActivity, Radio42052.formatTime(position));
                } else {
                    mActivity.seekBar.setProgress(position);
                    Radio42052.updateTimeText(mActivity, "0:00");
                }
                if (mActivity.audioService.isPlaying()) {
                    mActivity.seekBar.postDelayed(mActivity.positionUpdater, 1000L);
                }
            } else {
                Radio42052.syncUi();
                int position = mActivity.audioService.getPosition();
                if (position != -1) {
                    Radio42052.updateTimeText(mActivity, Radio42052.formatTime(position));
                } else {
                    Radio42052.updateTimeText(mActivity, "0:00");
                }
                if (mActivity.audioService.isPlaying()) {
                    mActivity.timeCurrentView.postDelayed(mActivity.positionUpdater, 1000L);
                }
            }
        }
    }
}
