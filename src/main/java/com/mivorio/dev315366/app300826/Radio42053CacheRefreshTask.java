package com.mivorio.dev315366.app300826;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio42053CacheRefreshTask extends AsyncTask<Object, Integer, Boolean> {
    Radio42053 radio;
    @Override
    protected final Boolean doInBackground(Object... arg0) {
        boolean changed = false;
        if(radio.playlist != null && radio.audioCacheService != null) {
            boolean cleanupCompleted = AppSettings.isCachingEnabled();
            boolean preload = AppSettings.isPreloadEnabled();

            boolean isActive = false;
            AudioItem current = AudioItem.empty();
            if(radio.audioService != null) {
                if(radio.playlist.isSameAs(radio.audioService.getPlaylist())) {
                    current = radio.audioService.getCurrentItem();
                    isActive = true;
                }

                int itemCount = radio.playlist.size();
                for(int i = 0; i < itemCount && !isCancelled(); ++i) {
                    AudioItem item = radio.playlist.getItem(i);
                    if(item != null) {
                        String id = item.getId();
                        boolean isCurrent = item.isSameItem(current);
                        if(radio.audioCacheService.contains(id)) {
                            CacheItem entry = radio.audioCacheService.get(id);
                            if(entry.isCached() && !(cleanupCompleted && Radio42053.access$3100(radio, id))) {
                                radio.audioCacheService.setCached(id, false);
                                changed = true;
                            }

                            CacheState state = entry.getState();
                            if(preload && state == CacheState.QUEUED) {
                                if(item.isDownloadable() && !item.getLocation().isLocal()) {
                                    radio.audioCacheService.download(item.getId(), false, false);
                                }
                            } else if(state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                if(!isActive || !isCurrent) {
                                    radio.audioCacheService.setState(id, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        if(isActive && isCurrent) {
                            if(radio.audioService.isPlaying()) {
                                if(radio.audioService.isStreaming()) {
                                    radio.audioCacheService.setState(id, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    radio.audioCacheService.setState(id, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if(radio.audioService.isPaused()) {
                                radio.audioCacheService.setState(id, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                int itemCount = radio.playlist.size();
                for(int i = 0; i < itemCount && !isCancelled(); ++i) {
                    AudioItem item = radio.playlist.getItem(i);
                    if(item != null) {
                        String id = item.getId();
                        if(radio.audioCacheService.contains(id)) {
                            CacheItem entry = radio.audioCacheService.get(id);
                            if(entry.isCached() && !(cleanupCompleted && Radio42053.access$3100(radio, id))) {
                                radio.audioCacheService.setCached(id, false);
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
        if(!isCancelled() && changed) {
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
