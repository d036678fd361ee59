/*
 * Tests the playlist manager service by sending it intents and reading back its broadcasts,
 * against a local HTTP station server started on a free port for each test. Manager feeds the
 * static arrays to the service as string-array resources, so a resource id of 1 to 4 selects one
 * of the arrays. send builds the service on its first call and reuses that same instance
 * afterwards, so state carries from one command to the next. await idles the main looper and polls
 * the recorded broadcasts. The tests cover expanding then saving and loading, stale and missing
 * files, and cancelling before an expansion.
 */
package com.mivorio.dev315366.app300826;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import station.StationServer;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    private static final String P = "com.mivorio.dev315366.app300826.";
    /**
     * Commands go out as M + "action." + name and replies come back as M + "broadcast." + name;
     * every extra key begins with X.
     */
    private static final String M = P + "Radio42055.PlaylistManager.";
    private static final String X = P + "PlaylistManager.extra.";

    /** The screen's four arrays, by resource id 1 to 4 (files, titles, descriptions, types). */
    static String[][] arrays = new String[5][];

    /** Radio42055's manager, reading the four arrays above as its resources. */
    public static class Manager extends Radio42055_PlaylistManager {
        @Override
        public Resources getResources() {
            Resources resources = super.getResources();
            // The copy keeps the real assets, display metrics and configuration and replaces only
            // getStringArray, so an id outside 0 to 4 throws ArrayIndexOutOfBoundsException
            // instead of reaching the real resources.
            return new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
                @Override
                public String[] getStringArray(int id) {
                    return arrays[id];
                }
            };
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String station;
    private Application app;
    private ServiceController<Manager> manager;

    @Before
    public void startStation() throws Exception {
        // Port 0 makes the system choose a free port; the socket is closed before the station
        // starts so the station can bind that port.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        StationServer.start(port, folder.newFolder());
        station = "http://127.0.0.1:" + port;
        app = RuntimeEnvironment.getApplication();
        // Each test starts with a loaded playlist under this name, and the expand test expects the
        // same name back as PLAYLIST_ID.
        Radio42055_PlaylistManager.setLoadedPlaylist(new PlaylistBuilder(app)
                .setName("Radio42055/radio_playlist_300826_315366_42055").build());
    }

    @After
    public void stopStation() throws Exception {
        StationServer.stop();
    }

    private void send(String action, Intent extras) {
        // Clearing first means await sees only broadcasts sent after this command.
        shadowOf(app).clearBroadcastIntents();
        Intent intent = new Intent(M + "action." + action).putExtras(extras);
        // The first call builds and creates the service; later calls only hand the existing
        // controller a new intent.
        manager = manager == null ? Robolectric.buildService(Manager.class, intent).create() : manager.withIntent(intent);
        manager.startCommand(0, 1);
    }

    /** Runs the main looper until action is broadcast after the last command; returns that broadcast. */
    private Intent await(String action) throws Exception {
        // Gives up after 500 rounds, which is at least 10 seconds of sleeping; the sleep leaves
        // time for work the service runs off the main thread.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                if (intent.getAction().equals(M + "broadcast." + action)) {
                    return intent;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + action);
    }

    @Test
    public void expandSaveAndLoadTheStationsPlaylists() throws Exception {
        // Four playlist links in different formats, then one plain file, all served by the local
        // station.
        arrays[1] = new String[] {station + "/listen.pls", station + "/listen.m3u", station + "/listen.xspf",
                station + "/listen.asx", station + "/files/song.mp3"};
        arrays[2] = new String[] {"PLS", "M3U", "XSPF", "ASX", "Song"};
        arrays[3] = new String[] {"a", "b", "c", "d", "e"};
        arrays[4] = new String[] {"PLAYLIST", "PLAYLIST", "PLAYLIST", "PLAYLIST", "REMOTE_FILE"};
        // The resource ids 1 to 4 are the indexes of the arrays set above; SAVE_AFTER_EXPANDING
        // makes the service save to list.json when expansion finishes.
        send("EXPAND", new Intent().putExtra(X + "FILES_RES_ID", 1).putExtra(X + "TITLES_RES_ID", 2)
                .putExtra(X + "DESCRIPTIONS_RES_ID", 3).putExtra(X + "TRACK_TYPES_RES_ID", 4)
                .putExtra(X + "FILENAME", "list.json").putExtra(X + "SAVE_AFTER_EXPANDING", true));
        assertEquals("Radio42055/radio_playlist_300826_315366_42055",
                await("PLAYLIST_EXPANDED").getStringExtra(X + "PLAYLIST_ID"));
        // Broadcasts are not cleared between the two awaits, so PLAYLIST_SAVED can also be found
        // if it arrived before PLAYLIST_EXPANDED was matched.
        await("PLAYLIST_SAVED");
        assertEquals(PlaylistStatus.SAVED, Radio42055_PlaylistManager.getStatus(app));

        // With no playlist in memory, LOAD must read list.json from storage.
        Radio42055_PlaylistManager.setLoadedPlaylist(null);
        send("LOAD", new Intent().putExtra(X + "FILENAME", "list.json"));
        await("PLAYLIST_LOADED");
        assertEquals(PlaylistStatus.FRESH, Radio42055_PlaylistManager.getStatus(app));
        Playlist loaded = Radio42055_PlaylistManager.getLoadedPlaylist();
        assertEquals("Radio42055", loaded.getFolder());
        // Each of the four playlist links expands to exactly one entry, plus the file, giving
        // five.
        assertEquals(5, loaded.size());
        for (int i = 0; i < 4; i++) {
            // The entry's URI and title come from the station's playlist, while its description
            // still comes from arrays[3].
            assertEquals(station + "/stream", loaded.getUri(i));
            assertEquals("Stand-in Radio", loaded.getItem(i).getTitle());
            assertEquals(arrays[3][i], loaded.getItem(i).getDescription());
            assertTrue(loaded.getItem(i).getType().isLiveStream());
        }
        assertTrue(loaded.getItem(4).isDownloadable());
    }

    @Test
    public void aStaleOrMissingFileIsNotLoaded() throws Exception {
        // Saves the current playlist straight to old.json; the 10 ms sleep makes the file older
        // than the 5 ms limit passed next, so it comes back STALE.
        new PlaylistStore(Radio42055_PlaylistManager.getLoadedPlaylist()).save(app, "old.json");
        Thread.sleep(10);
        send("LOAD", new Intent().putExtra(X + "FILENAME", "old.json").putExtra(X + "MAX_AGE_MILLISECS", 5L));
        assertEquals("STALE", await("PLAYLIST_NOT_LOADED").getStringExtra(X + "STATUS"));

        // No file was ever saved under this name, so the status is NOT_FOUND and getStatus keeps
        // it.
        send("LOAD", new Intent().putExtra(X + "FILENAME", "none.json"));
        assertEquals("NOT_FOUND", await("PLAYLIST_NOT_LOADED").getStringExtra(X + "STATUS"));
        assertEquals(PlaylistStatus.NOT_FOUND, Radio42055_PlaylistManager.getStatus(app));
    }

    @Test
    public void cancelStopsTheExpansion() throws Exception {
        arrays[1] = new String[] {station + "/listen.pls"};
        // CANCEL creates the service first, so the EXPAND that follows runs on the same instance
        // and reports CANCELLED_EXPANDING.
        send("CANCEL", new Intent());
        send("EXPAND", new Intent().putExtra(X + "FILES_RES_ID", 1).putExtra(X + "FILENAME", "list.json"));
        assertEquals("CANCELLED_EXPANDING", await("ERROR").getStringExtra(X + "STATUS"));
        // Broadcasts were cleared when EXPAND was sent, so this checks that the expansion sent
        // nothing besides ERROR.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertTrue(sent.getAction().equals(M + "broadcast.ERROR"));
        }
    }
}
