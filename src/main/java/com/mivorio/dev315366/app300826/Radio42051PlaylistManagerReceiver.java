/*
 * Reacts to playlist-manager broadcasts by installing the manager's static loaded playlist into
 * the radio screen. A loaded or expanded playlist keeps the screen's current repeat and playlist
 * modes and is synced to the service and the list. It is pushed into the audio service only when
 * that service is not holding some other playlist. A not-loaded result asks the screen to expand
 * the playlist, and expansion or an expansion error hides the refresh progress.
 */
package com.mivorio.dev315366.app300826;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio42051PlaylistManagerReceiver extends BroadcastReceiver {
   final Radio42051 radio;

   public Radio42051PlaylistManagerReceiver( Radio42051 radio2 )
   {
      super();
      radio = radio2;
   }

   @Override
   public void onReceive( Context context, Intent intent )
   {
      // Stays true unless the check below finds no service, or a service holding a different
      // playlist.
      boolean playlistPlaying = true;
      String action = intent.getAction();
      if ( "com.mivorio.dev315366.app300826.Radio42051.PlaylistManager.broadcast.PLAYLIST_LOADED".equals( action ) ) {
         // && binds tighter than ||, so this is false when the service is absent or holds a
         // non-null, different playlist; a service with no playlist counts as playing this one.
         if ( radio.audioService == null || radio.audioService.getPlaylist() != null
               && ! radio.audioService.getPlaylist().isSameAs( radio.playlist ) ) {
            playlistPlaying = false;
         }
         // Despite their names, these hold the screen's repeat and playlist modes, copied onto the
         // new playlist so a reload does not reset them.
         RepeatMode playerEventListener = radio.getRepeatMode();
         PlaylistMode playlistErrorListener = radio.getPlaylistMode();
         Playlist loadedPlaylist = Radio42051_PlaylistManager.getLoadedPlaylist();
         if ( loadedPlaylist != null ) {
            radio.playlist = loadedPlaylist;
            radio.playlist.setRepeatMode( playerEventListener );
            radio.playlist.setPlaylistMode( playlistErrorListener );
            radio.syncServicePlaylist( radio.playlist );
            radio.refreshList( radio.getListView() );
            radio.savePlaylist();
            // playlistPlaying can only be true here when audioService is non-null, so these calls
            // always have a service.
            if ( playlistPlaying ) {
               radio.audioService.setPlaylist( radio.playlist );
               radio.audioService.refreshPlaylist();
            }
            radio.updatePlaybackUi();
            // Restores the paused blink after the UI refresh when this playlist is still paused.
            if ( radio.audioService != null && radio.isPlayingThisPlaylist() 
                  && radio.audioService.getState() == PlaybackState.Paused ) {
               radio.startBlinking();
            }
            radio.refreshCacheState();
         }
      } else if ( "com.mivorio.dev315366.app300826.Radio42051.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals( action ) ) {
         // When no usable saved playlist arrives, the screen falls back to rebuilding it by
         // expansion.
         radio.expandPlaylist();
      } else if ( "com.mivorio.dev315366.app300826.Radio42051.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals( action ) ) {
         if ( radio.audioService == null || radio.audioService.getPlaylist() != null
               && ! radio.audioService.getPlaylist().isSameAs( radio.playlist ) ) {
            playlistPlaying = false;
         }
         RepeatMode playerEventListener = radio.getRepeatMode();
         PlaylistMode playlistErrorListener = radio.getPlaylistMode();
         Playlist loadedPlaylist = Radio42051_PlaylistManager.getLoadedPlaylist();
         if ( loadedPlaylist != null ) {
            radio.playlist = loadedPlaylist;
            radio.playlist.setRepeatMode( playerEventListener );
            radio.playlist.setPlaylistMode( playlistErrorListener );
            radio.syncServicePlaylist( radio.playlist );
            radio.refreshList( radio.getListView() );
            if ( playlistPlaying ) {
               radio.audioService.setPlaylist( radio.playlist );
               radio.audioService.refreshPlaylist();
            }
            radio.refreshCacheState();
         }
         // The progress is hidden even when no expanded playlist is available.
         radio.hideRefreshProgress();
      } else if ( "com.mivorio.dev315366.app300826.Radio42051.PlaylistManager.broadcast.PLAYLIST_SAVED".equals( action ) ) {
      } else if ( "com.mivorio.dev315366.app300826.Radio42051.PlaylistManager.broadcast.ERROR".equals( action ) ) {
         String status = intent.getStringExtra( "com.mivorio.dev315366.app300826.PlaylistManager.extra.STATUS" );
         if ( status != null ) {
            // Only an expansion error needs handling here, to end the refresh progress; other
            // statuses are ignored.
            PlaylistStatus playlistStatus = PlaylistStatus.valueOf( status );
            switch ( playlistStatus ) {
                  case ERROR_EXPANDING:
                     radio.hideRefreshProgress();
                     break;
                  default:
                     break;
            }
         }
      }
   }
}
