/*
 * Broadcast receiver tied to one Radio42047 screen that dispatches on the intent action. State
 * changes drive the play/pause buttons, the pause blinking, the seek bar, the elapsed time and the
 * title. Position changes move the seek bar and the elapsed time. Now-playing text and error
 * messages replace the track title. Every action is ignored unless the screen reports that it is
 * playing its own playlist.
 */
package com.mivorio.dev315366.app300826;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

// Updates the player controls from the audio service's broadcasts
	 public class Radio42047AudioServiceReceiver extends BroadcastReceiver {
	   	final Radio42047 radio;
	 	public Radio42047AudioServiceReceiver(Radio42047 radio) {
	 		this.radio = radio;
	 	}
	     
	 	@Override
	 	public void onReceive(Context context, Intent intent) {
	 		String action = intent.getAction();
	 		// This check keeps broadcasts about another playlist from changing this screen's
	 		// controls.
	 		if (radio.isPlayingThisPlaylist()) {
	 			if ("com.mivorio.dev315366.app300826.broadcast.STATE_CHANGED".equals(action)) {
			    	String newState = intent.getStringExtra("com.mivorio.dev315366.app300826.extra.STATE");
			        intent.getIntExtra("com.mivorio.dev315366.app300826.extra.PLAYER_TYPE", 0);
			        
			        // The STATE extra must be the exact name of a PlaybackState constant; if it is
			        // missing, valueOf throws NullPointerException.
			        switch(PlaybackState.valueOf(newState)) {
			        // A new track is starting, so the seek bar and the elapsed time go back to
			        // zero. The title comes from the service only when it is bound.
			        case Preparing:
			        	if (radio.audioService != null) {
			        		radio.setTrackTitle(radio.audioService.getNowPlayingText());
			        	}
		        		radio.updatePlayPauseButtons(true);
		        		radio.stopBlinking();
	
		        		if (radio.seekBar != null) {
		    				radio.seekBar.setProgress(0);
		    			}
		    			
		    			radio.setTimeCurrent("0:00");
			            break;
			        case Playing:
			        	radio.updateNowPlaying();
		        		radio.updatePlayPauseButtons(true);
		        		radio.stopBlinking();	
		        		break;
			        // Blinking marks the paused state; the Preparing, Playing and Stopped cases
			        // stop it.
			        case Paused:
			        	radio.updatePlayPauseButtons(false);
			        	radio.startBlinking();
			        	break;
			        case Stopped:
						radio.resetProgress();
			        	radio.updatePlayPauseButtons(false);
		        		radio.stopBlinking();
		        		// The title is cleared only when it shows something other than the
		        		// no-track text.
		        		if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
			        		radio.setTrackTitle("");
		        		}
			        	break;
			        default:
			        	break;
			        }
		
			        // The list is redrawn after every state change so its rows can show the new
			        // state; the adapter must be a BaseAdapter.
			        BaseAdapter baseAdapter = (BaseAdapter) radio.getListAdapter();
			        if (baseAdapter!= null) {
			        	baseAdapter.notifyDataSetChanged();
			        }
	 			} else if ("com.mivorio.dev315366.app300826.broadcast.POSITION_CHANGED".equals(action)) {
		 			// Without a seek bar, only the elapsed-time text is updated from the same
		 			// SEEK_POSITION extra.
		 			if (radio.seekBar != null) {
			            int seekPos = intent.getIntExtra("com.mivorio.dev315366.app300826.extra.SEEK_POSITION", 0);
		
		    			radio.seekBar.setProgress(seekPos);
			            radio.setTimeCurrent(TimeFormatter.format(seekPos));
		 			} else {
			            int seekPos = intent.getIntExtra("com.mivorio.dev315366.app300826.extra.SEEK_POSITION", 0);
		
			            radio.setTimeCurrent(TimeFormatter.format(seekPos));
		 			}
	 			} else if ("com.mivorio.dev315366.app300826.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
	 				
	 				String nowPlaying = intent.getStringExtra("com.mivorio.dev315366.app300826.extra.NOW_PLAYING_TEXT");
	 				// A missing or empty text shows the no-track string. If the service is stopped
	 				// and the title shows something else, the title is blanked, as in the Stopped
	 				// case.
	 				if (null == nowPlaying || 0 == nowPlaying.length()) {
	 					nowPlaying = radio.getString(R.string.no_track);
	 				} else if (radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped
	 									&& radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
	 					nowPlaying = "";
       		 		}
	 				radio.setTrackTitle(nowPlaying);
	 			} else if ("com.mivorio.dev315366.app300826.broadcast.ERROR".equals(action)) {
	 				String message = intent.getStringExtra("com.mivorio.dev315366.app300826.extra.ERROR_MESSAGE");
	 				// Errors that carry no message leave the title unchanged.
	 				if (message != null) {
	 					radio.setTrackTitle(message);
	 				}
	 			}
	 		}
	 	}
}
