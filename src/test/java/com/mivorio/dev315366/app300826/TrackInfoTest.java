/*
 * Checks, under Robolectric, that two background tasks hand their results to listeners: stream
 * status read from a local StationServer, and file tags supplied through the shadowed
 * MediaMetadataRetriever. Each test starts a task, waits for it with finish, and then reads the
 * field its listener filled. The status test formats values with the app's string resources, so it
 * also pins those formats.
 */
package com.mivorio.dev315366.app300826;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;

import java.io.File;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import station.StationServer;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
    private StreamMetadata metadata;
    private TrackInfo trackInfo;

    private final MetadataListener metadataListener = new MetadataListener() {
        @Override
        public void onMetadata(StreamMetadata result) {
            metadata = result;
        }
    };

    /**
     * Port 0 makes the system pick a free port; the socket is closed before returning, so nothing
     * listens on that port until StationServer binds it.
     */
    private static int freePort() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        return socket.getLocalPort();
    }

    /** Waits for a task the test started as the screens do, and lets its result reach the listener. */
    private static void finish(AsyncTask task) throws Exception {
        // get blocks until the background work ends; idling the main looper then runs the delivery
        // queued there, without which the listener field would still be null.
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void stationStatusReadsAsTheDialogShowsIt() throws Exception {
        int port = freePort();
        StationServer.start(port, new File("."));
        try {
            finish(new RemoteTrackInfoFetcher(metadataListener).execute("http://127.0.0.1:" + port + "/stream"));
        } finally {
            StationServer.stop();
        }
        Context context = RuntimeEnvironment.getApplication();
        // The first song of the rotation is expected because the fetch runs well within
        // SONG_MILLIS (20 s) of start.
        assertEquals("The Stand-ins - First Light", metadata.getSongTitle());
        // The station's status line always carries 1 as stream status, so a nonzero value selects
        // the online string.
        assertEquals("Stream online", metadata.getStreamStatus() != 0
                ? context.getString(R.string.metadata_status_online)
                : context.getString(R.string.metadata_status_offline));
        assertEquals("Listeners: 0 (0 unique)", context.getString(R.string.metadata_current_listeners,
                metadata.getCurrentListeners(), metadata.getUniqueListeners()));
        assertEquals("Peak listeners: 0", context.getString(R.string.metadata_peak_listeners,
                metadata.getPeakListeners()));
        // 32 and 128 are StationServer's MAX_LISTENERS and BITRATE.
        assertEquals("Max listeners: 32", context.getString(R.string.metadata_max_listeners,
                metadata.getMaxListeners()));
        assertEquals("Bitrate: 128 kbit/s", context.getString(R.string.metadata_bitrate, metadata.getBitrate()));
    }

    @Test
    public void serverDownGivesNoStatus() throws Exception {
        finish(new RemoteTrackInfoFetcher(metadataListener).execute("http://127.0.0.1:" + freePort() + "/stream"));
        // No server listens on the fresh port, so the listener must receive the shared empty
        // instance, checked by identity.
        assertSame(StreamMetadata.empty(), metadata);
    }

    @Test
    public void remoteFileTagsReachTheListener() throws Exception {
        // Nothing serves this URL; the shadow answers only from the tags registered below for this
        // exact string.
        String url = "http://127.0.0.1:8765/files/song.mp3";
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Null Device");
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Quiet Hours");
        ShadowMediaMetadataRetriever.addMetadata(url, MediaMetadataRetriever.METADATA_KEY_YEAR, "2024");
        finish(new RemoteTrackInfoTask(new TrackInfoListener() {
            @Override
            public void onTrackInfo(TrackInfo result) {
                trackInfo = result;
            }
        }).execute(url));
        assertEquals("Null Device", trackInfo.getArtist());
        assertEquals("Quiet Hours", trackInfo.getAlbum());
        assertEquals("2024", trackInfo.getYear());
    }
}
