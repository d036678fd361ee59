/*
 * Tracks the cache service binding for the activity. Connecting stores the service taken from the
 * binder, marks it bound and requests its data file, disconnecting clears the flag, and both then
 * refresh the cache display.
 */
package com.mivorio.dev315366.app300826;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Handles AudioCacheService lifecycle updates on the UI thread.
 */
final class CacheServiceConnection3 implements ServiceConnection {
    final Radio42055 radio;

    CacheServiceConnection3(Radio42055 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getTarget();

        radio.cacheServiceBound = true;
        radio.audioCacheService.requestFile("Radio42055_cache.dat");

        radio.refreshCacheState();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        radio.cacheServiceBound = false;

        radio.refreshCacheState();
    }
}
