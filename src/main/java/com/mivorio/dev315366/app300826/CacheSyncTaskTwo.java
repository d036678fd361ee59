/*
 * Brings the cache entries of a Radio42050 playlist into line with current settings and playback,
 * off the UI thread. For each playlist item in the cache it drops stale completion marks and
 * starts queued downloads. It also resets leftover PLAYING or STREAMING marks and copies the audio
 * service's live state onto the current track. The boolean result tells onPostExecute whether to
 * redraw the list.
 */
package com.mivorio.dev315366.app300826;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskTwo extends AsyncTask {
	/**
	 * Must be set before execute, because doInBackground and onPostExecute both read it without a
	 * null check.
	 */
	Radio42050 radio;

	@Override
	protected final Object doInBackground(
		Object[] params)
	{
		boolean stateChanged;
		// Without a playlist or a cache service nothing is checked and the result is false.
		if ((radio.playlist != null) && (radio.audioCacheService != null))
		{
			boolean cacheKeepDownloads = AppSettings.isKeepDownloadsEnabled();
			boolean queueModeEnabled = AppSettings.isDownloadAllowed();
			if (radio.audioService != null)
			{
				// The service's current item only counts when it is playing this same playlist;
				// otherwise currentTrack stays null.
				boolean playlistsMatch = radio.playlist.isSameAs(radio.audioService.getPlaylist());
				AudioItem currentTrack;
				int count;
				
				if (playlistsMatch)
					currentTrack = radio.audioService.getCurrentItem();
				else
					currentTrack = null;
					
				stateChanged = false;
				count = radio.playlist.size();
				AudioItem audioItem = null;
				
				int i = 0;
				// Cancellation stops the scan early, and stateChanged keeps whatever was found up
				// to that item.
				while (i <count && !isCancelled()) {
					audioItem = radio.playlist.getItem(i);
					if (audioItem != null)
					{
						String itemId = audioItem.getUri();
						boolean isCurrentTrack = AudioItem.isSame(audioItem, currentTrack);
						if (radio.audioCacheService.contains(itemId))
						{
							CacheItem item = radio.audioCacheService.getItem(itemId);
                            // A finished download loses its complete mark when keeping downloads
                            // is off or the file is no longer cached. Example: with keep on and
                            // isCached true, the mark stays.
                            if (item.isComplete() && ((!cacheKeepDownloads) || (!radio.isCached(itemId)))) {
                                radio.audioCacheService.setComplete(itemId, false);
                                stateChanged = true;
                            }
							CacheState status =  item.getState();
							// Queued items are started only when downloads are allowed, and only
							// for downloadable items that are not assets.
							if ((queueModeEnabled) && (status == CacheState.QUEUED))
							{
								if (audioItem.isDownloadable() && !audioItem.isAsset())
									radio.audioCacheService.download(audioItem.getUri(), false, false);
							} else if ((status == CacheState.PLAYING) || (status == CacheState.STREAMING))
							{
								// Any PLAYING or STREAMING mark not on the service's current track
								// of this playlist is reset to STOPPED.
								if ((!playlistsMatch) || (!isCurrentTrack)) {
									radio.audioCacheService.setStatus(itemId, CacheState.STOPPED);
									stateChanged = true;
								}
							}
						}
						// The current track takes its status from the live service state. If the
						// service is neither playing nor paused, the status is left unchanged.
						if ((playlistsMatch) && (isCurrentTrack))
						{
							if (radio.audioService.isPlaying())
							{
								if (radio.audioService.isStreaming())
								{
									radio.audioCacheService.setStatus(itemId, CacheState.STREAMING);
									stateChanged = true;
								}
								else
								{
									radio.audioCacheService.setStatus(itemId, CacheState.PLAYING);
									stateChanged = true;
								}
							}
							else if (radio.audioService.isPaused())
							{
								radio.audioCacheService.setStatus(itemId, CacheState.PAUSED);
								stateChanged = true;
							}
						}
					}
					i++;

				}
			} else {
                // With no audio service bound, only stale completion marks are cleared, and
                // playback statuses are left alone.
                int count = radio.playlist.size();
                stateChanged = false;
			for (int i = 0;i < count && (!isCancelled()); i++)
				{
					AudioItem audioItem = radio.playlist.getItem(i);
					if (audioItem != null)
					{
						String itemId = audioItem.getUri();
                        if (radio.audioCacheService.contains(itemId)) {
                            CacheItem cacheItem = radio.audioCacheService.getItem(itemId);
                            if (cacheItem.isComplete() && ((!cacheKeepDownloads) || (!radio.isCached(itemId)))) {
                                radio.audioCacheService.setComplete(itemId, false);
                                stateChanged = true;
                            }
                        }
					}
				}
			}
		} else {
            if (radio.playlist != null) {
                AudioCacheService cacheService = radio.audioCacheService;
            }
            stateChanged = false;
        }
		return new Boolean(stateChanged);
	}

	@Override
	protected final void onCancelled()
	{
	}

	@Override
	protected final void onPostExecute( Object result)
	{
        Boolean stateChanged = (Boolean) result;
		// The list is redrawn only when something changed and the task was not cancelled.
		if(! isCancelled() && stateChanged.booleanValue()) {
            BaseAdapter listAdapter = (BaseAdapter) radio.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
	}
}
