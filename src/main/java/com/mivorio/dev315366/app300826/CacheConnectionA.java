package com.mivorio.dev315366.app300826;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection handler for AudioCacheService.
 */
final class CacheConnectionA implements ServiceConnection {
    final Radio42047 radio;
    CacheConnectionA(Radio42047 host) { radio = host; }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder binder = (ServiceBinder) service;
        radio.audioCacheService = (AudioCacheService) binder.getService();
        radio.cacheAvailable = true;

        radio.audioCacheService.requestFile("Radio42047_cache.dat");
        Radio42047.getCurrentIndex();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        radio.cacheAvailable = false;
        Radio42047.clearCacheState(radio);
        Radio42047.getCurrentIndex();
    }
}
