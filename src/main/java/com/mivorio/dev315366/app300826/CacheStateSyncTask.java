/*
 * Reconciles each playlist item's cache entry with the player in the background, then on the UI
 * thread asks the list adapter to redraw when anything was written. doInBackground walks the
 * playlist: complete entries lose their complete mark unless keep-downloads is on and the file is
 * local, queued entries start downloading when allowed, and playing or streaming marks on
 * non-current items become stopped. The item currently playing from this same playlist is then
 * stamped as streaming, playing or paused. The radio field must be assigned before execute, and
 * the scan stops early once the task is cancelled.
 */
package com.mivorio.dev315366.app300826;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Synchronizes cache statuses with the current playlist and playback state.
 */
final class CacheStateSyncTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * Activity whose playlist, services and adapter are read and updated; set by the caller, as
     * there is no constructor.
     */
    Radio42054 radio;

    @Override
    protected final Boolean doInBackground(Void... params) {
        boolean playlistChanged = false;

        // With no playlist or no cache service nothing is compared, so the task returns false and
        // the list is not redrawn.
        if ((radio.playlist != null) && (radio.audioCacheService != null)) {
            boolean keepProtected = AppSettings.isKeepDownloadsEnabled();
            boolean downloadsAllowed = AppSettings.isDownloadAllowed();

            if (radio.audioService != null) {
                // An item only counts as current when the player is on this same playlist;
                // otherwise currentItem stays null and no entry matches it.
                boolean currentInPlaylist = radio.playlist.isSameAs(radio.audioService.getPlaylist());
                AudioItem currentItem = (currentInPlaylist ? radio.audioService.getCurrentItem() : null);
                int count = radio.playlist.size();

                // Checking isCancelled each pass lets cancel() end the scan between items, and
                // changes made before that point remain.
                for (int i = 0; (i < count) && !isCancelled(); ++i) {
                    AudioItem item = radio.playlist.getItem(i);

                    if (item != null) {
                        String itemUrl = item.getUri();
                        boolean isCurrent = AudioItem.isSame(item, currentItem);

                        if (radio.audioCacheService.contains(itemUrl)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(itemUrl);

                            if (cacheItem.isComplete()) {
                                // A complete entry keeps its mark only when keep-downloads is on
                                // and the file is cached locally; with keep-downloads off it is
                                // cleared even for a local file.
                                if (!keepProtected || !radio.isCachedLocally(itemUrl)) {
                                    radio.audioCacheService.setComplete(itemUrl, false);

                                    playlistChanged = true;
                                }
                            }

                            CacheState state = cacheItem.getState();

                            // Queued entries are downloaded only for items that are downloadable
                            // and not assets.
                            if (downloadsAllowed && (state == CacheState.QUEUED)) {
                                if (item.isDownloadable() && !item.isAsset()) {
                                    radio.audioCacheService.download(item.getUri(), false, false);
                                }
                            }
                            else if (((state == CacheState.PLAYING)
                                      || (state == CacheState.STREAMING))
                                     && (!currentInPlaylist || !isCurrent))
                            {
                                // Playing and streaming marks belong to the current item alone, so
                                // any other entry showing them is reset to stopped.
                                radio.audioCacheService.setStatus(itemUrl, CacheState.STOPPED);

                                playlistChanged = true;
                            }
                        }

                        // Runs whether or not the cache had an entry; streaming is checked before
                        // plain playing, and a player neither playing nor paused leaves the status
                        // as it was.
                        if (currentInPlaylist
                            && isCurrent)
                        {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setStatus(itemUrl, CacheState.STREAMING);

                                    playlistChanged = true;
                                }
                                else {
                                    radio.audioCacheService.setStatus(itemUrl, CacheState.PLAYING);

                                    playlistChanged = true;
                                }
                            }
                            else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.setStatus(itemUrl, CacheState.PAUSED);

                                playlistChanged = true;
                            }
                        }
                    }
                }
            }
            else {
                // Without the audio service only complete marks are reconciled, by the same keep
                // rule; play states are left alone.
                int count = radio.playlist.size();

                for (int i = 0; (i < count) && !isCancelled(); ++i) {
                    AudioItem item = radio.playlist.getItem(i);

                    if (item != null) {
                        String itemUrl = item.getUri();

                        if (radio.audioCacheService.contains(itemUrl)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(itemUrl);

                            if (cacheItem.isComplete()) {
                                if (keepProtected && radio.isCachedLocally(itemUrl)) {
                                    // Skips only this item; the scan continues with the next one.
                                    continue;
                                }

                                radio.audioCacheService.setComplete(itemUrl, false);

                                playlistChanged = true;
                            }
                        }
                    }
                }
            }
        }

        // True whenever any status or complete mark was written, even if the written value matched
        // the old one.
        return playlistChanged;
    }

    /**
     * Empty on purpose: a cancelled run neither redraws nor reports anything.
     */
    @Override
    protected final void onCancelled() {}

    @Override
    protected final void onPostExecute(Boolean result) {
        boolean playlistChanged = result;

        // Only an uncancelled run that wrote something redraws the list, and a null adapter is
        // skipped.
        if (!isCancelled()
            && playlistChanged)
        {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
