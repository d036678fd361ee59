package com.mivorio.dev315366.app300826;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackConnectionTwo implements ServiceConnection {
	final Radio42051 radio;

	PlaybackConnectionTwo(Radio42051 radio)
	{
		this.radio = radio;
	}

	@Override
	public void onServiceConnected( ComponentName name, IBinder service)
	{
        radio.audioService = (AudioService) ((ServiceBinder)service).getService();
        radio.serviceBound = true;
		Radio42051.access$3700();

		radio.updatePlaybackUi();
		if ((radio.audioService != null) && (radio.shouldResume()) && (radio.audioService.getPlaybackState() == PlaybackState.Paused)) {
			Radio42051.access$6300(radio);
		}

		if ((radio.playlist != null) && (radio.audioService != null)) {
			Playlist playlist = radio.audioService.getPlaylist();
			if ((playlist == null) || (playlist.getItemCount() == 0)) {
                radio.audioService.setPlaylist(radio.playlist);

                radio.audioService.syncPlaylist();
                radio.audioService.setUpdateInterval(Radio42051.access$4400());
			
			} else if (radio.playlist.isEquivalentTo(playlist)) {

                radio.playlist = playlist;
                radio.audioService.syncPlaylist();
                radio.audioService.setUpdateInterval(Radio42051.access$4400());
                Radio42051.access$4400();
                PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                if (adapter != null)
                    adapter.changePlaylist(playlist);
            }

            Radio42051.access$4400();
            if (radio.pendingPlayback) {
				Radio42051.access$6900(radio);
				Radio42051.access$7000(radio);
			}
		}
	}

	@Override
	public void onServiceDisconnected( ComponentName componentname)
	{
        radio.serviceBound = false;
	}
}
