/*
 * Runs on the IntentService's worker thread. It reads the file named by the FILENAME extra from
 * the app's private files, rebuilds an AudioCacheMap from its parcelled bytes, and broadcasts
 * LOADED with the cache or ERROR without it. Either broadcast carries the file name.
 */
package com.mivorio.dev315366.app300826;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.ByteArrayInputStream;
import java.io.File;

/**
 * Loads a saved audio cache from the app's files; a missing file gives an empty cache.
 */
public class AudioCacheLoader extends IntentService {
    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.mivorio.dev315366.app300826.extra.FILENAME");
        Intent result = new Intent("com.mivorio.dev315366.app300826.AudioCacheLoader.broadcast.LOADED");
        try {
            // The cache starts empty, so a file that does not exist still yields LOADED, with an
            // empty map.
            AudioCacheMap cache = new AudioCacheMap();
            File file = getFileStreamPath(fileName);
            if(file.exists()) {
                ByteArrayInputStream in = AppSettings.readFileToStream(file.getPath(), 0);
                byte[] data = new byte[in.available()];
                in.read(data, 0, data.length);
                Parcel parcel = Parcel.obtain();
                parcel.unmarshall(data, 0, data.length);
                // unmarshall leaves the read position at the end of the data, so it must be reset
                // before CREATOR reads the count.
                parcel.setDataPosition(0);
                cache = AudioCacheMap.CREATOR.createFromParcel(parcel);
                parcel.recycle();
            }
            result.putExtra("com.mivorio.dev315366.app300826.extra.AUDIO_CACHE", cache);
        } catch(Exception e) {
            // Any failure only changes the action. The AUDIO_CACHE extra is put only after a
            // successful load, so an ERROR broadcast has none.
            result.setAction("com.mivorio.dev315366.app300826.AudioCacheLoader.broadcast.ERROR");
        }
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra("com.mivorio.dev315366.app300826.extra.FILENAME", fileName);
        sendBroadcast(result);
    }
}
