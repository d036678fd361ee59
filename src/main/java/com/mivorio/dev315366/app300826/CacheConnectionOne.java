/*
 * Connects a Radio42050 screen to the audio cache service. On connect it stores the service taken
 * from the binder, sets audioCacheEnabled, asks for the screen's cache file and refreshes cache
 * state. On disconnect it clears the flag and refreshes again.
 */
package com.mivorio.dev315366.app300826;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnectionOne implements ServiceConnection {
	final Radio42050 radio;

	CacheConnectionOne(Radio42050 radio)
	{
		this.radio = radio;
	}

	@Override
	public void onServiceConnected( ComponentName name, IBinder service)
	{
        // The binder must be a ServiceBinder, or this cast throws ClassCastException.
        radio.audioCacheService = (AudioCacheService) ((ServiceBinder)service).getTarget();
        radio.audioCacheEnabled = true;
        radio.audioCacheService.requestFile("Radio42050_cache.dat");
        radio.refreshCacheState();
	}

	@Override
	public void onServiceDisconnected( ComponentName cachename)
    {
        // Only the flag is cleared, so audioCacheService still holds the old reference.
        radio.audioCacheEnabled = false;
        radio.refreshCacheState();
    }
}
