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
        radio.cacheService = (AudioCacheService) ((ServiceBinder)service).getService();
        radio.cacheBound = true;
        radio.cacheService.requestFile("Radio42051_cache.dat");
        Radio42051.access$4400();
	}

	@Override
	public void onServiceDisconnected( ComponentName cachename)
    {
        radio.cacheBound = false;
        Radio42051.access$7100(radio);
        Radio42051.access$4400();
    }
}
