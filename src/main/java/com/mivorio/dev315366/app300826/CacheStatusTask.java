package com.mivorio.dev315366.app300826;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStatusTask extends AsyncTask
{
   Radio42048 radio;

   @Override
   protected final void onCancelled()
   {
   }

   @Override
   protected final void onPostExecute(Object param)
   {
      boolean cacheChanged = ((Boolean)param).booleanValue();
      if (!isCancelled() && cacheChanged) {
         BaseAdapter adapter = (BaseAdapter)radio.getListAdapter();
         if (adapter != null) {
            adapter.notifyDataSetChanged();
         }
      }
   }

   @Override
   protected final Object doInBackground(Object[] params)
   {
      boolean cacheChanged = false;
      if (radio.playlist != null && radio.audioCacheService != null) {
         boolean keepCached = AppSettings.isKeepCached();
         boolean autoDownload = AppSettings.isAutoDownload();
         if (radio.audioService != null) {
            boolean audioServiceHasCurrentPlaylist = radio.playlist.isSameAs(radio.audioService.getPlaylist());
            AudioItem audioServiceCurrentItem = audioServiceHasCurrentPlaylist ? 
                  radio.audioService.getCurrentItem() : AudioItem.empty();
            int itemCount = radio.playlist.size();
            for (int i = 0; i < itemCount; i++) {
               if (isCancelled())
                  break;
               AudioItem item = radio.playlist.getItem(i);
               if (item != null) {
                  String key = item.getUrl();
                  boolean itemIsCurrentTrack = item.isSameAs(audioServiceCurrentItem);
                  if (radio.audioCacheService.contains(key)) {
                     CacheItem cacheItem = radio.audioCacheService.getItem(key);
                     if (cacheItem.isComplete() && !(keepCached && radio.isItemInUse(key))) {
                        radio.audioCacheService.setComplete(key, false);
                        cacheChanged = true;
                     }
                     CacheState cacheState = cacheItem.getStatus();
                     if (autoDownload && cacheState == CacheState.QUEUED) {
                        if (item.isCacheable() && !item.getDownloadState().isDownloaded()) {
                           radio.audioCacheService.download(item.getUrl(), false, false);
                        }
                     }
                     else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) &&
                           (!audioServiceHasCurrentPlaylist || !itemIsCurrentTrack)) {
                        radio.audioCacheService.setStatus(key, CacheState.STOPPED);
                        cacheChanged = true;
                     }
                  }
                  if (audioServiceHasCurrentPlaylist && itemIsCurrentTrack) {
                     if (radio.audioService.isPlaying()) {
                        if (radio.audioService.isStreaming()) {
                           radio.audioCacheService.setStatus(key, CacheState.STREAMING);
                           cacheChanged = true;
                        }
                        else {
                           radio.audioCacheService.setStatus(key, CacheState.PLAYING);
                           cacheChanged = true;
                        }
                     }
                     else if (radio.audioService.isPaused()) {
                        radio.audioCacheService.setStatus(key, CacheState.PAUSED);
                        cacheChanged = true;
                     }
                  }
               }
            }
         }
         else {
            int itemCount = radio.playlist.size();
            for (int i = 0; i < itemCount; i++) {
               if (isCancelled())
                  break;
               AudioItem item = radio.playlist.getItem(i);
               if (item != null) {
                  String key = item.getUrl();
                  if (radio.audioCacheService.contains(key)) {
                     CacheItem cacheItem = radio.audioCacheService.getItem(key);
                     if (cacheItem.isComplete() && !(keepCached && radio.isItemInUse(key))) {
                        radio.audioCacheService.setComplete(key, false);
                        cacheChanged = true;
                     }
                  }
               }
            }
         }
      }
      return (Object)new Boolean(cacheChanged);
   }

}
