/*
 * Reconciles the cache service's entries with the playlist and the live playback state on a
 * background thread, then redraws the list on the UI thread if anything changed. doInBackground
 * walks the playlist item by item. It clears the complete flag of entries that should not be kept,
 * starts queued preloads, and sets STOPPED, PLAYING, STREAMING or PAUSED from the audio service.
 * Its boolean result reaches onPostExecute, which notifies the adapter. The radio field is read
 * without a null check, so it has to be assigned before the task executes.
 */
package com.mivorio.dev315366.app300826;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio42053CacheRefreshTask extends AsyncTask<Object, Integer, Boolean> {
    Radio42053 radio;
    @Override
    protected final Boolean doInBackground(Object... params) {
        boolean changed = false;
        // Without both a playlist and the cache service, nothing is touched and the task reports
        // no change.
        if(radio.playlist != null && radio.audioCacheService != null) {
            boolean keepDownloads = AppSettings.isKeepDownloadsEnabled();
            boolean preload = AppSettings.isDownloadAllowed();

            // isActive is true only when the audio service holds this same playlist, and current
            // is taken from the service only then; otherwise current stays null.
            boolean isActive = false;
            AudioItem current = null;
            if(radio.audioService != null) {
                if(radio.playlist.isSameAs(radio.audioService.getPlaylist())) {
                    current = radio.audioService.getCurrentItem();
                    isActive = true;
                }

                int itemCount = radio.playlist.size();
                // isCancelled is checked before each item, so a cancelled refresh stops between
                // items rather than finishing the list.
                for(int i = 0; i < itemCount && !isCancelled(); ++i) {
                    AudioItem item = radio.playlist.getItem(i);
                    if(item != null) {
                        String id = item.getUri();
                        boolean isCurrent = AudioItem.isSame(item, current);
                        if(radio.audioCacheService.contains(id)) {
                            CacheItem entry = radio.audioCacheService.getItem(id);
                            // A complete entry is reset unless keep-downloads is on and
                            // isCachedLocally(id) is true. For example, with keepDownloads false
                            // every complete entry is reset.
                            if(entry.isComplete() && !(keepDownloads && radio.isCachedLocally(id))) {
                                radio.audioCacheService.setComplete(id, false);
                                changed = true;
                            }

                            CacheState state = entry.getState();
                            // With downloading allowed, a QUEUED entry starts a download only for
                            // a downloadable, non-asset item. Otherwise a PLAYING or STREAMING
                            // entry is stopped unless it is the current item of the active
                            // playlist.
                            if(preload && state == CacheState.QUEUED) {
                                if(item.isDownloadable() && !item.isAsset()) {
                                    radio.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if(state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                if(!isActive || !isCurrent) {
                                    radio.audioCacheService.setStatus(id, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // The current item of the active playlist gets its live state: STREAMING
                        // or PLAYING while playing, PAUSED when paused, and no change in other
                        // states. This runs whether or not contains(id) was true.
                        if(isActive && isCurrent) {
                            if(radio.audioService.isPlaying()) {
                                if(radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setStatus(id, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    radio.audioCacheService.setStatus(id, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if(radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(id, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service no item can be current, so only the complete-flag check
                // runs for each item.
                int itemCount = radio.playlist.size();
                for(int i = 0; i < itemCount && !isCancelled(); ++i) {
                    AudioItem item = radio.playlist.getItem(i);
                    if(item != null) {
                        String id = item.getUri();
                        if(radio.audioCacheService.contains(id)) {
                            CacheItem entry = radio.audioCacheService.getItem(id);
                            if(entry.isComplete() && !(keepDownloads && radio.isCachedLocally(id))) {
                                radio.audioCacheService.setComplete(id, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }

        return new Boolean(changed);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Boolean changed) {
        // onPostExecute runs on the UI thread, so the redraw happens there; a cancelled task or a
        // false result skips it, and the list adapter must be a BaseAdapter.
        if(!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
