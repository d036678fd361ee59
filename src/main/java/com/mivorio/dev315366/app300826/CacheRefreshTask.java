/*
 * Background pass that reconciles each playlist item's cache entry with the settings and with
 * playback. It clears completed flags, starts queued downloads, and marks entries playing,
 * streaming, paused or stopped. doInBackground reports whether anything changed, and onPostExecute
 * then redraws the host's list adapter on the main thread. The radio field has no constructor and
 * must be assigned before execute, because doInBackground dereferences it at once.
 */
package com.mivorio.dev315366.app300826;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask {
    Radio42047 radio;

    @Override
    protected void onCancelled() {
    }

    @Override
    protected Object doInBackground(Object[] params) {
        boolean refresh = false;

        // Without a playlist or a cache service the pass does nothing and reports false.
        if (radio.playlist != null && radio.audioCacheService != null) {
            boolean canDelete = AppSettings.isKeepDownloadsEnabled();
            boolean canDownload = AppSettings.isDownloadAllowed();

            if (radio.audioService != null) {
                boolean isCurrentPlaylist = radio.playlist.isSameAs(radio.audioService.getPlaylist());
                // The service's current item is compared only when this playlist is the service's
                // own; otherwise null is passed.
                AudioItem nowPlaying = !isCurrentPlaylist ? null : radio.audioService.getCurrentItem();
                int count = radio.playlist.size();
                // Cancellation is checked before each item, so cancel stops the pass between items
                // rather than mid-item.
                for (int i = 0; i < count && !isCancelled(); ++i) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        boolean isCurrent = AudioItem.isSame(item, nowPlaying);
                        if (radio.audioCacheService.contains(key)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(key);
                            // A completed entry loses its complete flag when the keep-downloads
                            // setting is off or the host reports the key as not cached.
                            if (cacheItem.isComplete() && (!canDelete || !radio.isCached(key))) {
                                radio.audioCacheService.setComplete(key, false);
                                refresh = true;
                            }
                            CacheState status = cacheItem.getState();
                            // When downloads are not allowed, a queued entry drops to the else
                            // branch, where only playing or streaming states are changed.
                            if (canDownload && status == CacheState.QUEUED) {
                                if (item.isDownloadable() && !item.isAsset())
                                    radio.audioCacheService.download(item.getUri(), false, false);
                            } else {
                                // A playing or streaming mark on any item other than the service's
                                // current one becomes stopped, e.g. the track played before the
                                // service moved on.
                                if ((status == CacheState.PLAYING || status == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrent)) {
                                    radio.audioCacheService.setStatus(key, CacheState.STOPPED);
                                    refresh = true;
                                }
                            }
                        }
                        // This runs whether or not the cache held the key, and it sets the current
                        // item from the service. A service that is neither playing nor paused
                        // leaves the status untouched.
                        if (isCurrentPlaylist && isCurrent) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    refresh = true;
                                } else {
                                    radio.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    refresh = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(key, CacheState.PAUSED);
                                refresh = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service only the completed-flag check runs, and playback states
                // are left as they are.
                int count = radio.playlist.size();
                for (int i = 0; i < count && !isCancelled(); ++i) {
                    AudioItem item = radio.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        if (radio.audioCacheService.contains(key)) {
                            if (radio.audioCacheService.getItem(key).isComplete() && (!canDelete || !radio.isCached(key))) {
                                radio.audioCacheService.setComplete(key, false);
                                refresh = true;
                            }
                        }
                    }
                }
            }
        }

        // The result is true when any setComplete or setStatus call happened during the pass.
        return new Boolean(refresh);
    }

    @Override
    protected void onPostExecute(Object aObj) {
        final Boolean refresh = (Boolean) aObj;
        // A cancelled task or an unchanged pass skips the redraw.
        if (!isCancelled() && refresh) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
