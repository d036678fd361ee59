package com.mivorio.dev315366.app300826;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask2 extends AsyncTask {

    Radio42051 mActivity;

    @Override
    protected final void onCancelled() {}

    @Override
    protected final Object doInBackground(Object[] aobj) {
        boolean dirty = false;
        if (mActivity.playlist != null && mActivity.audioCacheService != null) {
            boolean keepCache = AppSettings.isKeepCache();
            boolean queueDownloads = AppSettings.isQueueDownloads();

            if (mActivity.audioService != null) {
                boolean activePlaylist = mActivity.playlist.isSamePlaylist(mActivity.audioService.getPlaylist());
                AudioItem currentItem = activePlaylist ? mActivity.audioService.getCurrentItem() : AudioItem.empty();
                int playlistSize = mActivity.playlist.size();
                int i = 0;
                while (i < playlistSize
                        && !isCancelled()) {
                    AudioItem audioitem = mActivity.playlist.getItem(i);
                    if (audioitem != null) {
                        String key = audioitem.getKey();
                        boolean sameAsCurrent = audioitem.isSameAs(currentItem);
                        if (mActivity.audioCacheService.contains(key)) {
                            CacheItem cacheitem = mActivity.audioCacheService.getItem(key);
                            if (cacheitem.isKept() && (keepCache
                                    && Radio42051.isItemProtected(mActivity, key)) == false) {
                                mActivity.audioCacheService.setComplete(key, false);
                                dirty = true;
                            }
                            CacheItemState cachestate = cacheitem.getState();
                            if (queueDownloads && cachestate == CacheItemState.QUEUED) {
                                if (audioitem.isDownloadable()
                                        && !audioitem.getSource().isLocal()) {
                                    mActivity.audioCacheService.download(audioitem.getKey(), false, false);
                                }
                            } else if (cachestate == CacheItemState.PLAYING
                                    || cachestate == CacheItemState.STREAMING) {
                                if (!activePlaylist
                                        || !sameAsCurrent) {
                                    mActivity.audioCacheService.setStatus(key, CacheItemState.STOPPED);
                                    dirty = true;
                                }
                            }
                        }
                        if (activePlaylist
                                && sameAsCurrent) {
                            if (mActivity.audioService.isPlaying()) {
                                if (mActivity.audioService.isStreaming()) {
                                    mActivity.audioCacheService.setStatus(key, CacheItemState.STREAMING);
                                    dirty = true;
                                } else {
                                    mActivity.audioCacheService.setStatus(key, CacheItemState.PLAYING);
                                    dirty = true;
                                }
                            } else if (mActivity.audioService.isPaused()) {
                                mActivity.audioCacheService.setStatus(key, CacheItemState.PAUSED);
                                dirty = true;
                            }
                        }
                    }
                    i++;
                }
            } else {
                int playlistSize = mActivity.playlist.size();
                int i = 0;
                while (i < playlistSize
                        && !isCancelled()) {
                    AudioItem audioitem = mActivity.playlist.getItem(i);
                    if (audioitem != null) {
                        String key = audioitem.getKey();
                        if (mActivity.audioCacheService.contains(key)) {
                            CacheItem cacheitem = mActivity.audioCacheService.getItem(key);
                            if (cacheitem.isKept() && (keepCache
                                    && Radio42051.isItemProtected(mActivity, key)) == false) {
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
        return new Boolean(dirty);
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean dirty = (Boolean) result;
        if (!isCancelled() && dirty.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) mActivity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
