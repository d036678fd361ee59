/*
 * Binds a Radio42052 activity to the audio service once the connection is made. On connect it
 * stores the service from the binder and marks it bound. It then refreshes the playback display
 * and starts blinking when this playlist is paused. Last, it reconciles the activity's playlist
 * with the service's.
 */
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
        mActivity.audioService = (AudioService) ((ServiceBinder) ibinder).getTarget();
        mActivity.serviceBound = true;
        mActivity.refreshPlaybackUi();
        if (mActivity.audioService != null
                && mActivity.isPlayingThisPlaylist()) {
            if (mActivity.audioService.getState() == PlaybackState.Paused) {
                Radio42052.startBlinking(mActivity);
            }
        }
        if (mActivity.playlist != null
                && mActivity.audioService != null) {
            Playlist playlist = mActivity.audioService.getPlaylist();
            // When the service holds no tracks, it is handed the activity's playlist instead.
            if (playlist == null || playlist.size() == 0) {
                mActivity.audioService.setPlaylist(mActivity.playlist);
                mActivity.audioService.refreshPlaylist();
            } else if (mActivity.playlist.isSameAs(playlist)) {
                mActivity.playlist = playlist;
                mActivity.audioService.refreshPlaylist();
                mActivity.refreshCacheState();

                PlaylistAdapter adapter = (PlaylistAdapter) mActivity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Cache state is refreshed on every branch, even when the playlists differ.
            mActivity.refreshCacheState();
            if (mActivity.listNeedsRefresh) {
                mActivity.refreshListView(mActivity.getListView());
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentname) {
        // Only the flag is cleared, and audioService keeps its last reference.
        mActivity.serviceBound = false;
    }
}
