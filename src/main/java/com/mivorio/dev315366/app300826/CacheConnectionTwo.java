/*
 * Connects a Radio42051 screen to the audio cache service. On connect it stores the service taken
 * from the binder, sets cacheBound, requests the screen's cache file and refreshes cache state.
 * Disconnection clears the flag and refreshes again.
 */
package com.mivorio.dev315366.app300826;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnectionTwo implements ServiceConnection {
	final Radio42051 radio;

	CacheConnectionTwo(Radio42051 radio)
	{
		this.radio = radio;
	}

	@Override
	public void onServiceConnected( ComponentName name, IBinder service)
	{
        // The service field is assigned first so the next two calls can reach it through radio.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder)service).getTarget();
        radio.cacheBound = true;
        radio.audioCacheService.requestFile("Radio42051_cache.dat");
        radio.refreshCacheState();
	}

	@Override
	public void onServiceDisconnected( ComponentName cachename)
    {
        // Only cacheBound is cleared, and audioCacheService keeps its last value.
        radio.cacheBound = false;
        radio.refreshCacheState();
    }
}
