/*
 * Writes a parcelled audio cache to a private app file on the IntentService worker thread, then
 * broadcasts SAVED, or ERROR when an IOException occurs. Both broadcasts carry the file name, so a
 * receiver can match the result to the file it asked for.
 */
package com.mivorio.dev315366.app300826;

import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves an audio cache to the app's files.
 */
public class AudioCacheSaver extends IntentService {
    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra("com.mivorio.dev315366.app300826.extra.FILENAME");
        AudioCacheMap cache = intent.getParcelableExtra("com.mivorio.dev315366.app300826.extra.AUDIO_CACHE");
        Intent result = new Intent("com.mivorio.dev315366.app300826.AudioCacheSaver.broadcast.SAVED");
        Parcel parcel = Parcel.obtain();
        try {
            // The cache is flattened with writeToParcel, and the raw bytes from parcel.marshall()
            // are what reach the file, so reading it back needs the same Parcel layout.
            cache.writeToParcel(parcel, 0);
            try(FileOutputStream out = openFileOutput(fileName, MODE_PRIVATE)) {
                out.write(parcel.marshall());
            }
        } catch(IOException e) {
            // Only the action changes on failure; the file name extra is still added below, so
            // receivers of either action can tell which file it was.
            result.setAction("com.mivorio.dev315366.app300826.AudioCacheSaver.broadcast.ERROR");
        }
        parcel.recycle();
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra("com.mivorio.dev315366.app300826.extra.FILENAME", fileName);
        sendBroadcast(result);
    }
}
