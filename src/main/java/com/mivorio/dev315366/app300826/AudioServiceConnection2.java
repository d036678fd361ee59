package com.mivorio.dev315366.app300826;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2 implements ServiceConnection {

    final Radio42052 mActivity;

    AudioServiceConnection2(Radio42052 activity) {
        mActivity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        mActivity.audioService = (AudioService) ((ServiceBinder) ibinder).getService();
        mActivity.serviceBound = true;
        Radio42052.syncUi();
        mActivity.refreshPlaybackUi();
        if (mActivity.audioService != null
                && mActivity.isPlayingThisPlaylist()) {
            if (mActivity.audioService.getState() == PlayerState.Paused) {
                Radio42052.showPausedState(mActivity);
            }
        }
        if (mActivity.playlist != null
                && mActivity.audioService != null) {
            Playlist playlist = mActivity.audioService.getPlaylist();
            if (playlist == null || playlist.size() == 0) {
                mActivity.audioService.setPlaylist(mActivity.playlist);
                mActivity.audioService.reload();
                mActivity.audioService.restoreState(Radio42052.getPlaylistFileName());
            } else if (mActivity.playlist.differsFrom(playlist)) {
                mActivity.playlist = playlist;
                mActivity.audioService.reload();
                mActivity.audioService.restoreState(Radio42052.getPlaylistFileName());
                Radio42052.getPlaylistFileName();

                PlaylistAdapter adapter = (PlaylistAdapter) mActivity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            Radio42052.getPlaylistFileName();
            if (mActivity.listNeedsRefresh) {
                Radio42052.reloadPlaylistView(mActivity);
                Radio42052.clearRefreshPending(mActivity);
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        mActivity.serviceBound = false;
    }
}
