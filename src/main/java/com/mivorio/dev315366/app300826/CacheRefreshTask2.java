/*
 * Reconciles the cache service's records with a Radio42051 playlist on a background thread and
 * reports whether anything changed. mActivity must be set before the task is executed, because
 * doInBackground reads its playlist and services. With an audio service bound, the task clears
 * stale completion flags, starts queued downloads and aligns playback status with the player.
 * Without one, it only clears completion flags. onPostExecute redraws the list when the result is
 * true.
 */
package com.mivorio.dev315366.app300826;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask2 extends AsyncTask {

    Radio42051 mActivity;

    @Override
    protected final void onCancelled() {}

    @Override
    protected final Object doInBackground(Object[] params) {
        boolean dirty = false;
        if (mActivity.playlist != null && mActivity.audioCacheService != null) {
            boolean keepCache = AppSettings.isKeepDownloadsEnabled();
            boolean queueDownloads = AppSettings.isDownloadAllowed();

            if (mActivity.audioService != null) {
                // activePlaylist is true only when the service is playing this same playlist.
                // Otherwise currentItem stays null.
                boolean activePlaylist = mActivity.playlist.isSameAs(mActivity.audioService.getPlaylist());
                AudioItem currentItem = activePlaylist ? mActivity.audioService.getCurrentItem() : null;
                int playlistSize = mActivity.playlist.size();
                int i = 0;
                // Cancellation is checked before each item, so a cancelled pass stops early but
                // still returns the dirty flag gathered so far.
                while (i < playlistSize
                        && !isCancelled()) {
                    AudioItem item = mActivity.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        boolean sameAsCurrent = AudioItem.isSame(item, currentItem);
                        if (mActivity.audioCacheService.contains(key)) {
                            CacheItem cacheItem = mActivity.audioCacheService.getItem(key);
                            // A complete entry loses its complete mark unless keep-downloads is on
                            // and the file is cached. For example, with keep-downloads off, every
                            // complete entry is reset.
                            if (cacheItem.isComplete() && (keepCache
                                    && mActivity.isFileCached(key)) == false) {
                                mActivity.audioCacheService.setComplete(key, false);
                                dirty = true;
                            }
                            CacheState state = cacheItem.getState();
                            // A queued entry starts downloading only when downloads are allowed
                            // and the item is downloadable and not an asset. Starting a download
                            // does not mark the result dirty.
                            if (queueDownloads && state == CacheState.QUEUED) {
                                if (item.isDownloadable()
                                        && !item.isAsset()) {
                                    mActivity.audioCacheService.download(item.getUri(), false, false);
                                }
                            } else if (state == CacheState.PLAYING
                                    || state == CacheState.STREAMING) {
                                // Any playing or streaming status left on a track other than the
                                // service's current one is set to STOPPED.
                                if (!activePlaylist
                                        || !sameAsCurrent) {
                                    mActivity.audioCacheService.setStatus(key, CacheState.STOPPED);
                                    dirty = true;
                                }
                            }
                        }
                        // The current track takes its status from the live player. If it is
                        // neither playing nor paused, its status is left unchanged.
                        if (activePlaylist
                                && sameAsCurrent) {
                            if (mActivity.audioService.isPlaying()) {
                                if (mActivity.audioService.isStreaming()) {
                                    mActivity.audioCacheService.setStatus(key, CacheState.STREAMING);
                                    dirty = true;
                                } else {
                                    mActivity.audioCacheService.setStatus(key, CacheState.PLAYING);
                                    dirty = true;
                                }
                            } else if (mActivity.audioService.isPaused()) {
                                mActivity.audioCacheService.setStatus(key, CacheState.PAUSED);
                                dirty = true;
                            }
                        }
                    }
                    i++;
                }
            } else {
                // With no audio service, playback status cannot be known, so only completion flags
                // are checked.
                int playlistSize = mActivity.playlist.size();
                int i = 0;
                while (i < playlistSize
                        && !isCancelled()) {
                    AudioItem item = mActivity.playlist.getItem(i);
                    if (item != null) {
                        String key = item.getUri();
                        if (mActivity.audioCacheService.contains(key)) {
                            CacheItem cacheItem = mActivity.audioCacheService.getItem(key);
                            if (cacheItem.isComplete() && (keepCache
                                    && mActivity.isFileCached(key)) == false) {
                                mActivity.audioCacheService.setComplete(key, false);
                                dirty = true;
                            }
                        }
                    }
                    i++;
                }
            }
        } else {
            if (mActivity.playlist != null) {
                AudioCacheService service = mActivity.audioCacheService;
            }
        }
        // The flag is boxed because AsyncTask passes the result to onPostExecute as an Object.
        return new Boolean(dirty);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean dirty = (Boolean) result;
        // A cancelled task skips the redraw, and a list with no adapter yet is left alone.
        if (!isCancelled() && dirty.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) mActivity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
