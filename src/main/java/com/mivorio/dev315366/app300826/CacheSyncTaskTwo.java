package com.mivorio.dev315366.app300826;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTaskTwo extends AsyncTask {
	Radio42050 radio;

	@Override
	protected final Object doInBackground(
		Object[] params)
	{
		boolean stateChanged;
		if ((radio.playlist != null) && (radio.cacheService != null))
		{
			boolean cacheKeepDownloads = AppSettings.isKeepDownloadsEnabled();
			boolean queueModeEnabled = AppSettings.isQueueModeEnabled();
			if (radio.audioService != null)
			{
				boolean playlistsMatch = radio.playlist.isSamePlaylist(radio.audioService.getPlaylist());
				AudioItem currentTrack;
				int count;
				
				if (playlistsMatch)
					currentTrack = radio.audioService.getCurrentItem();
				else
					currentTrack = AudioItem.empty();
					
				stateChanged = false;
				count = radio.playlist.getItemCount();
				AudioItem audioItem = null;
				
				int i = 0;
				while (i <count && !isCancelled()) {
					audioItem = radio.playlist.getItemAt(i);
					if (audioItem != null)
					{
						String itemId = audioItem.getId();
						boolean isCurrentTrack = audioItem.isSameItem(currentTrack);
						if (radio.cacheService.contains(itemId))
						{
							CacheItem item = radio.cacheService.getItem(itemId);
                            if (item.isComplete() && ((!cacheKeepDownloads) || (!Radio42050.access$3100(radio, itemId)))) {
                                radio.cacheService.setComplete(itemId, false);
                                stateChanged = true;
                            }
							CacheState status =  item.getCacheState();
							if ((queueModeEnabled) && (status == CacheState.QUEUED))
							{
								if (audioItem.isDownloadable() && !audioItem.getSource().isLocal())
									radio.cacheService.download(audioItem.getId(), false, false);
							} else if ((status == CacheState.PLAYING) || (status == CacheState.STREAMING))
							{
								if ((!playlistsMatch) || (!isCurrentTrack)) {
									radio.cacheService.setStatus(itemId, CacheState.STOPPED);
									stateChanged = true;
								}
							}
						}
						if ((playlistsMatch) && (isCurrentTrack))
						{
							if (radio.audioService.isPlaying())
							{
								if (radio.audioService.isStreaming())
								{
									radio.cacheService.setStatus(itemId, CacheState.STREAMING);
									stateChanged = true;
								}
								else
								{
									radio.cacheService.setStatus(itemId, CacheState.PLAYING);
									stateChanged = true;
								}
							}
							else if (radio.audioService.isPaused())
							{
								radio.cacheService.setStatus(itemId, CacheState.PAUSED);
								stateChanged = true;
							}
						}
					}
					i++;

				}
			} else {
                int count = radio.playlist.getItemCount();
                stateChanged = false;
			for (int i = 0;i < count && (!isCancelled()); i++)
				{
					AudioItem audioItem = radio.playlist.getItemAt(i);
					if (audioItem != null)
					{
						String itemId = audioItem.getId();
                        if (radio.cacheService.contains(itemId)) {
                            CacheItem cacheItem = radio.cacheService.getItem(itemId);
                            if (cacheItem.isComplete() && ((!cacheKeepDownloads) || (!Radio42050.access$3100(radio, itemId)))) {
                                radio.cacheService.setComplete(itemId, false);
                                stateChanged = true;
                            }
                        }
					}
				}
			}
		} else {
            if (radio.playlist != null) {
                AudioCacheService cacheService = radio.cacheService;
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
		if(! isCancelled() && stateChanged.booleanValue()) {
            BaseAdapter listAdapter = (BaseAdapter) radio.getListAdapter();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }
	}
}
