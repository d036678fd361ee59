/*
 * Brings per-track cache entries in line with Radio42048's playlist and playback service on a
 * background thread, then refreshes the list on the UI thread if anything changed. For each
 * playlist item, doInBackground clears the complete mark unless keep-downloads is on and the track
 * is cached. It starts queued downloads when downloads are allowed and sets the current track's
 * status from the service state. Its Boolean result feeds onPostExecute. The radio field must be
 * assigned before execute, since nothing here sets it.
 */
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
      // The param is the Boolean returned by doInBackground.
      boolean cacheChanged = ((Boolean)param).booleanValue();
      // A cancelled task skips the refresh even when the cache changed.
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
         boolean keepCached = AppSettings.isKeepDownloadsEnabled();
         boolean autoDownload = AppSettings.isDownloadAllowed();
         if (radio.audioService != null) {
            // If the service holds a different playlist, no current item is looked up, so no item
            // counts as the current track.
            boolean audioServiceHasCurrentPlaylist = radio.playlist.isSameAs(radio.audioService.getPlaylist());
            AudioItem audioServiceCurrentItem = audioServiceHasCurrentPlaylist ? 
                  radio.audioService.getCurrentItem() : null;
            int itemCount = radio.playlist.size();
            for (int i = 0; i < itemCount; i++) {
               // Cancellation is checked per item, so a cancelled task stops early and keeps the
               // changes already made.
               if (isCancelled())
                  break;
               AudioItem item = radio.playlist.getItem(i);
               if (item != null) {
                  String key = item.getUri();
                  boolean itemIsCurrentTrack = AudioItem.isSame(item, audioServiceCurrentItem);
                  if (radio.audioCacheService.contains(key)) {
                     CacheItem cacheItem = radio.audioCacheService.getItem(key);
                     // A complete entry is reset unless both keepCached and isCached hold. With
                     // keepCached false, every complete entry is reset.
                     if (cacheItem.isComplete() && !(keepCached && radio.isCached(key))) {
                        radio.audioCacheService.setComplete(key, false);
                        cacheChanged = true;
                     }
                     CacheState cacheState = cacheItem.getState();
                     // Queued entries download only when downloads are allowed, and only for
                     // downloadable items that are not assets.
                     if (autoDownload && cacheState == CacheState.QUEUED) {
                        if (item.isDownloadable() && !item.isAsset()) {
                           radio.audioCacheService.download(item.getUri(), false, false);
                        }
                     }
                     else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) &&
                           (!audioServiceHasCurrentPlaylist || !itemIsCurrentTrack)) {
                        // An entry still marked playing or streaming that is not the service's
                        // current track is set to stopped.
                        radio.audioCacheService.setStatus(key, CacheState.STOPPED);
                        cacheChanged = true;
                     }
                  }
                  // The current track gets streaming, playing or paused from the service; a
                  // service that is neither playing nor paused leaves its status unchanged.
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
            // Without a playback service, only the complete mark is reconciled; statuses and
            // downloads are left untouched.
            int itemCount = radio.playlist.size();
            for (int i = 0; i < itemCount; i++) {
               if (isCancelled())
                  break;
               AudioItem item = radio.playlist.getItem(i);
               if (item != null) {
                  String key = item.getUri();
                  if (radio.audioCacheService.contains(key)) {
                     CacheItem cacheItem = radio.audioCacheService.getItem(key);
                     if (cacheItem.isComplete() && !(keepCached && radio.isCached(key))) {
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
