package com.mivorio.dev315366.app300826;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public class Radio42055$AudioServiceReceiver extends BroadcastReceiver {
	final Radio42055 radio;

	public Radio42055$AudioServiceReceiver(Radio42055 radio) {
		this.radio = radio;
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
	       
		if (radio.isServicePlayingPlaylist()) {
			if ("com.mivorio.dev315366.app300826.broadcast.STATE_CHANGED".equals(action)) {
				String stateString = intent.getStringExtra("com.mivorio.dev315366.app300826.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev315366.app300826.extra.PLAYER_TYPE", 0);
				PlaybackState state = PlaybackState.valueOf(stateString);
				switch (state) {
					case Playing:
						Radio42055.access$3000();
						Radio42055.access$3700();
						radio.updateNowPlaying();
						radio.setPlaying(true);
						radio.showPauseButton();
						break;
					case Paused:
						radio.setPlaying(false);
						radio.showPlayButton();
						break;
					case Preparing:
						if (radio.audioService != null) {
							String nowPlayingText = radio.audioService.getNowPlayingText();
							radio.setNowPlaying(nowPlayingText);
						}
						radio.setPlaying(true);
						radio.showPauseButton();
						if (radio.seekBar != null)
							radio.seekBar.setProgress(0);
						String positionText = "0:00";
						Radio42055.access$5600(radio, positionText);
						break;
					case Stopped:
						radio.playNextTrack();
						radio.setPlaying(false);
						radio.showPlayButton();
						if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
							String emptyText = "";
							radio.setNowPlaying(emptyText);
						}
						break;
					default:
				}
				ListAdapter adapter = radio.getListAdapter();
				if (adapter != null) {
					BaseAdapter baseAdapter = (BaseAdapter)adapter;
					baseAdapter.notifyDataSetChanged();
				} 
			} else if ("com.mivorio.dev315366.app300826.broadcast.POSITION_CHANGED".equals(action)) {
				if (radio.seekBar != null) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app300826.extra.SEEK_POSITION", 0);
					radio.seekBar.setProgress(seekPosition);
					String positionText = Radio42055.access$2800(seekPosition);
					Radio42055.access$5600(radio, positionText);
				} else {
					Radio42055.access$3700();
					int seekPosition = intent.getIntExtra("com.mivorio.dev315366.app300826.extra.SEEK_POSITION", 0);
					String positionText = Radio42055.access$2800(seekPosition);
					Radio42055.access$5600(radio, positionText);
				}
			} else if ("com.mivorio.dev315366.app300826.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				Radio42055.access$4000();
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev315366.app300826.extra.NOW_PLAYING_TEXT"); 
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = radio.getString(R.string.no_track);
				} else if (radio.audioService != null) {
					PlaybackState playbackState = radio.audioService.getPlaybackState();
					if (playbackState == PlaybackState.Stopped && radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
						nowPlayingText = "";
					} 
				}
				radio.setNowPlaying(nowPlayingText);
			} else if ("com.mivorio.dev315366.app300826.broadcast.TRACK_CHANGED".equals(action)) {
				// a track change needs no handling here
			} else if ("com.mivorio.dev315366.app300826.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.mivorio.dev315366.app300826.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					radio.setNowPlaying(errorMessage);
				}
			}
		} 

	}

}
