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
        radio.cacheService = (AudioCacheService) ((ServiceBinder)service).getService();
        radio.audioCacheEnabled = true;
        radio.cacheService.requestFile("Radio42050_cache.dat");
        Radio42050.access$4400();
	}

	@Override
	public void onServiceDisconnected( ComponentName cachename)
    {
        radio.audioCacheEnabled = false;
        Radio42050.access$7100(radio);
        Radio42050.access$4400();
    }
}
