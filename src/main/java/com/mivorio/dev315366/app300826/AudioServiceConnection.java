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
      radio.audioService = (AudioService)((ServiceBinder)service).getService();
      radio.serviceConnected = true;
      Radio42049.checkServiceState();
      radio.updatePlaybackUi();
      if (radio.audioService != null && radio.isPlayingCurrentPlaylist() && radio.audioService.getPlaybackState() == PlaybackState.Paused) {
         Radio42049.resumePlayback(radio);
      }
      if (radio.playlist != null && radio.audioService != null) {
         Playlist servicePlaylist = radio.audioService.getPlaylist();
         if (servicePlaylist == null || servicePlaylist.size() == 0) {
            radio.audioService.setPlaylist(radio.playlist);
            radio.audioService.refresh();
            radio.audioService.setCurrentIndex(Radio42049.getCurrentIndex());
         }
         else if (radio.playlist.isDifferentFrom(servicePlaylist)) {
            radio.playlist = servicePlaylist;
            radio.audioService.refresh();
            radio.audioService.setCurrentIndex(Radio42049.getCurrentIndex());
            Radio42049.getCurrentIndex();
            PlaylistAdapter adapter = (PlaylistAdapter)radio.getListAdapter();
            if (adapter != null) {
               adapter.updatePlaylist(servicePlaylist);
            }
         }
         Radio42049.getCurrentIndex();
         if (radio.pendingAutoPlay) {
            Radio42049.restoreListPosition(radio);
            Radio42049.playPending(radio);
         }
      }
   }

   @Override
   public void onServiceDisconnected(ComponentName className) {
      radio.serviceConnected = false;
   }

}
