/*
 * Runs SetRingtoneService's onHandleIntent on a file item with the alarm type and returns the last
 * action it broadcast. On success, the default alarm URI must point to content the size of the
 * written file. A missing file must give ERROR.
 */
package com.mivorio.dev315366.app300826;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    private static final String P = "com.mivorio.dev315366.app300826.SetRingtoneService.";

    /** Runs the service on a file and returns the action it broadcast. */
    private String setAlarm(File file) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, SetRingtoneService.class);
        // The item is a REMOTE_FILE whose URI is the file's file: URI; the folder extra is empty.
        intent.putExtra(P + "AUDIO_ITEM", new AudioItem(Uri.fromFile(file).toString(), "Bell", "",
                TrackType.REMOTE_FILE, "", "", ""));
        intent.putExtra(P + "AUDIO_FOLDER", "");
        intent.putExtra(P + "RINGTONE_TYPE", RingtoneManager.TYPE_ALARM);
        // The work runs on the calling thread, so the broadcasts exist when this returns.
        Robolectric.buildService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast counts; if none was sent, get(-1) throws.
        return sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void setsTheAlarmSound() throws Exception {
        // A three-byte file, so the alarm content that is read back must have 3 bytes available.
        File file = File.createTempFile("bell", ".mp3");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[] {1, 2, 3});
        out.close();

        assertEquals(P + "RINGTONE_SET", setAlarm(file));
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(),
                RingtoneManager.TYPE_ALARM);
        assertEquals(3, RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri).available());
    }

    @Test
    public void missingFileBroadcastsError() {
        assertEquals(P + "ERROR", setAlarm(new File("/no/such/bell.mp3")));
    }
}
