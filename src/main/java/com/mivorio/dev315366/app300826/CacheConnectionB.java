package com.mivorio.dev315366.app300826;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection handler for AudioCacheService.
 */
final class CacheConnectionB implements ServiceConnection {
    final Radio42048 radio;
    CacheConnectionB(Radio42048 host) { radio = host; }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        radio.audioCacheService = (AudioCacheService) binder.getService();
        radio.audioCacheBound = true;

        radio.audioCacheService.requestFile("Radio42048_cache.dat");
        Radio42048.getCurrentIndex();
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        radio.audioCacheBound = false;
        Radio42048.clearCacheState(radio);
        Radio42048.getCurrentIndex();
    }
}
