/*
 * Updates the radio screen's play/pause controls, seek bar, elapsed time and track title from
 * player broadcasts, but only while the screen's own playlist is the one playing. The intent
 * action picks the branch. State changes drive the buttons, the blinking and a list redraw.
 * Position changes move the seek bar and the time text. Text changes and errors rewrite the title.
 * Every branch reads and writes fields and methods of the radio object passed to the constructor.
 */
package com.mivorio.dev315366.app300826;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Radio42051AudioServiceReceiver extends BroadcastReceiver {
   final Radio42051 radio;

   public Radio42051AudioServiceReceiver( Radio42051 radio2 )
   {
      super();
      radio = radio2;
   }

   @Override
   public void onReceive( Context context, Intent intent )
   {
      String action = intent.getAction();
      // Broadcasts about another playlist are ignored entirely, so that list's player never
      // touches this screen.
      if ( radio.isPlayingThisPlaylist() ) {
         if ( "com.mivorio.dev315366.app300826.broadcast.STATE_CHANGED".equals( action ) ) {
            String playerStateName = intent.getStringExtra( "com.mivorio.dev315366.app300826.extra.STATE" );
            int playerType = intent.getIntExtra( "com.mivorio.dev315366.app300826.extra.PLAYER_TYPE", 0);
               // The state extra must hold the exact name of a PlaybackState constant; valueOf
               // throws on null or on any other text.
               PlaybackState state = PlaybackState.valueOf( playerStateName );
               switch (state) {
                  // Preparing resets the position to the start, with the seek bar at 0 and the
                  // time at 0:00, and updates the play/pause buttons as for playing.
                  case Preparing:
                     if ( radio.audioService != null ) {
                        radio.setTrackTitle( radio.audioService.getNowPlayingText() );
                     }
                     radio.updatePlayPauseButtons( true );
                     radio.stopBlinking();
                     if ( radio.seekBar != null ) {
                        radio.seekBar.setProgress( 0 );
                     }
                     radio.setCurrentTimeText( "0:00" );
                     break;
                  case Playing:
                     radio.updatePlaybackUi();
                     radio.updatePlayPauseButtons( true );
                     radio.stopBlinking();
                     break;
                  // Among the handled states, Paused is the only one that starts blinking; the
                  // others stop it.
                  case Paused:
                     radio.updatePlayPauseButtons( false );
                     radio.startBlinking();
                     break;
                  case Stopped:
                     radio.resetProgress();
                     radio.updatePlayPauseButtons( false );
                     radio.stopBlinking();
                     // A stopped player blanks the title unless the status text already reads the
                     // no-track string.
                     if ( radio.statusText != null && ! radio.statusText.equals( radio.getString( R.string.no_track ) ) ) {
                        radio.setTrackTitle( "" );
                     }
                     break;
               }
               // The list adapter is told to redraw after every state change, so rows that depend
               // on playback state follow it.
               BaseAdapter listAdapter = (BaseAdapter) radio.getListAdapter();
               if ( listAdapter != null ) {
                  listAdapter.notifyDataSetChanged();
               }
         } 
         else if ( "com.mivorio.dev315366.app300826.broadcast.POSITION_CHANGED".equals( action ) ) {
            // Both branches format the same position extra, which defaults to 0 ms; only the seek
            // bar move depends on the seek bar existing.
            if ( radio.seekBar != null ) {
                int msec = intent.getIntExtra( "com.mivorio.dev315366.app300826.extra.SEEK_POSITION", 0 );
                radio.seekBar.setProgress( msec );
                String elapsedTime = TimeFormatter.format( msec );
                radio.setCurrentTimeText( elapsedTime );
            } 
            else {
                 String elapsedTime = TimeFormatter.format( intent.getIntExtra( "com.mivorio.dev315366.app300826.extra.SEEK_POSITION", 0 ) );
                 radio.setCurrentTimeText( elapsedTime );
            }
         } 
         else if ( "com.mivorio.dev315366.app300826.broadcast.NOW_PLAYING_TEXT_CHANGED".equals( action ) ) {
            String nowPlaying = intent.getStringExtra( "com.mivorio.dev315366.app300826.extra.NOW_PLAYING_TEXT" );
            // Missing or empty text shows the no-track string. Non-empty text is blanked when the
            // service is stopped and the status text differs from that string, matching the
            // Stopped case above.
            if ( nowPlaying == null || nowPlaying.length() == 0 ) {
               nowPlaying = radio.getString( R.string.no_track );
            } 
            else if ( radio.audioService != null && radio.audioService.getState() == PlaybackState.Stopped && radio.statusText != null 
                  && ! radio.statusText.equals( radio.getString( R.string.no_track ) ) ) {
               nowPlaying = "";
            }
            radio.setTrackTitle( nowPlaying );
         } 
         else if ( "com.mivorio.dev315366.app300826.broadcast.TRACK_CHANGED".equals( action ) ) {
         } 
         else if ( "com.mivorio.dev315366.app300826.broadcast.ERROR".equals( action ) ) {
            // An error without a message leaves the title unchanged.
            String errorMessage = intent.getStringExtra( "com.mivorio.dev315366.app300826.extra.ERROR_MESSAGE" );
            if ( errorMessage != null ) {
               radio.setTrackTitle( errorMessage );
            }
         }
      }
   }
}
