/*
 * Connects the playback service to the Radio42049 screen. On connect it stores the service, sets
 * the connected flag and redraws the playback controls. It then reconciles playlists so that the
 * screen, the service and the list adapter share one playlist object where they match. Disconnect
 * clears only the flag and leaves the service reference set.
 */
package com.mivorio.dev315366.app300826;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection
{
   AudioServiceConnection(Radio42049 owner) {
      radio = owner;
   }

   final Radio42049 radio;

   @Override
   public void onServiceConnected(ComponentName className, IBinder service) {
      // The binder must be a ServiceBinder whose target is an AudioService, or the casts throw
      // ClassCastException.
      radio.audioService = (AudioService)((ServiceBinder)service).getTarget();
      radio.serviceConnected = true;
      radio.updatePlaybackUi();
      // Blinking restarts only when the service is paused on the playlist this screen shows.
      if (radio.audioService != null && radio.isPlayingCurrentPlaylist() && radio.audioService.getState() == PlaybackState.Paused) {
         radio.startProgressBlink();
      }
      if (radio.playlist != null && radio.audioService != null) {
         Playlist servicePlaylist = radio.audioService.getPlaylist();
         // A missing or empty service playlist is filled with the screen's playlist.
         if (servicePlaylist == null || servicePlaylist.size() == 0) {
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.refreshPlaylist();
         }
         else if (radio.playlist.isSameAs(servicePlaylist)) {
            // A matching service playlist replaces the screen's copy, so later edits on either
            // side land on the same object.
            radio.playlist = servicePlaylist;
            radio.audioService.refreshPlaylist();
            radio.refreshCacheState();
            PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
            if (adapter != null) {
               adapter.setPlaylist(servicePlaylist);
            }
         }
         radio.refreshCacheState();
         // When auto-play is pending, the list update runs only after the playlists are
         // reconciled.
         if (radio.pendingAutoPlay) {
            radio.updateList(radio.getListView());
         }
      }
   }

   @Override
   public void onServiceDisconnected(ComponentName className) {
      radio.serviceConnected = false;
   }

}
