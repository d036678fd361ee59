/*
 * Runs on the IntentService worker thread, one intent at a time. It reads an audio item, an
 * optional asset folder and a RingtoneManager type from the intent, and opens the item either from
 * the app's assets or from its URL. It then writes the item's bytes into a new MediaStore audio
 * row, filed under the ringtones, notifications or alarms directory. The new row's URI becomes the
 * default sound of that type. The outcome is sent as one broadcast with the default category:
 * ACTION_RINGTONE_SET on success, or ACTION_ERROR if any exception is thrown along the way.
 */
package com.mivorio.dev315366.app300826;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies an audio item to the device's ringtones, notifications or alarms
 * and sets it as the default sound of that type.
 */
public class SetRingtoneService extends IntentService {
    private static final String EXTRA_AUDIO_ITEM =
            "com.mivorio.dev315366.app300826.SetRingtoneService.AUDIO_ITEM";
    private static final String EXTRA_AUDIO_FOLDER =
            "com.mivorio.dev315366.app300826.SetRingtoneService.AUDIO_FOLDER";
    private static final String EXTRA_RINGTONE_TYPE =
            "com.mivorio.dev315366.app300826.SetRingtoneService.RINGTONE_TYPE";
    private static final String ACTION_RINGTONE_SET =
            "com.mivorio.dev315366.app300826.SetRingtoneService.RINGTONE_SET";
    private static final String ACTION_ERROR =
            "com.mivorio.dev315366.app300826.SetRingtoneService.ERROR";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        // A missing type extra falls back to TYPE_RINGTONE, so the item lands in the ringtones
        // directory and only IS_RINGTONE is set true.
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        String action = ACTION_RINGTONE_SET;
        try {
            // Any type other than notification or alarm keeps the ringtones directory; TYPE_ALARM,
            // for example, picks DIRECTORY_ALARMS and sets only IS_ALARM true.
            String directory = Environment.DIRECTORY_RINGTONES;
            if (type == RingtoneManager.TYPE_NOTIFICATION) {
                directory = Environment.DIRECTORY_NOTIFICATIONS;
            } else if (type == RingtoneManager.TYPE_ALARM) {
                directory = Environment.DIRECTORY_ALARMS;
            }
            InputStream in;
            if (item.isAsset()) {
                String path = item.getUri();
                // With folder "sounds" and uri "bell.mp3" the asset opened is "sounds/bell.mp3"; a
                // null or empty folder opens the uri as it stands.
                if (folder != null && !"".equals(folder)) {
                    path = folder + "/" + path;
                }
                in = getAssets().open(path);
            } else {
                in = new URL(item.getUri()).openStream();
            }
            ContentValues values = new ContentValues();
            // The display name is the last path segment of the item's URI, so "a/b/bell.mp3" gives
            // "bell.mp3".
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, Uri.parse(item.getUri()).getLastPathSegment());
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
            values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            Uri uri = null;
            try {
                uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

                OutputStream out = getContentResolver().openOutputStream(uri);
                try {
                    // The source is read into a byte array by AppSettings.readStream and written
                    // in one call; out is closed even when the write throws.
                    out.write(AppSettings.readStream(in, 0));
                } finally {
                    out.close();
                }
            } catch (Exception e) {
                // A row that was inserted but could not be filled is deleted before the exception
                // is rethrown, so a failed copy leaves no empty media entry behind.
                if (uri != null) {
                    getContentResolver().delete(uri, null, null);
                }
                throw e;
            } finally {
                // The source stream is closed on success and on failure alike.
                in.close();
            }
            // Reached only after the copy succeeded, so the default never points at a deleted row.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
        } catch (Exception e) {
            e.printStackTrace();
            // Every failure ends here, including a missing audio item extra, which fails on
            // item.isAsset(); the broadcast then carries ACTION_ERROR.
            action = ACTION_ERROR;
        }
        Intent broadcast = new Intent(action);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(broadcast);
    }
}
