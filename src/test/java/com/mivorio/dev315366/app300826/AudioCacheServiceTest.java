/*
 * Exercises AudioCacheService and FileDownloader against a StationServer on a free local port,
 * which serves a 20000-byte song from a temporary folder. Each test follows the real flow. A cache
 * call starts a service, runStartedService runs it as Android would, and await pumps the main
 * looper until the expected broadcast arrives. The tests cover status and progress broadcasts,
 * replacing stale or partial files, naming a file from its URL and refusing a non-audio page. They
 * also cover deletion, closing file descriptors, and saving and reloading the cache index.
 */
package com.mivorio.dev315366.app300826;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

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
public class AudioCacheServiceTest {
    private static final String P = "com.mivorio.dev315366.app300826.";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final byte[] song = new byte[20000];
    private String station;
    private Application app;

    @Before
    public void startStation() throws Exception {
        // One byte set to 42 gives the song recognisable content, so the byte comparisons check
        // data and not only length.
        song[7] = 42;
        File files = folder.newFolder();
        Files.write(new File(files, "song.mp3").toPath(), song);
        // Binding port 0 lets the system pick a free port; the socket is closed so StationServer
        // can bind that port itself.
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        StationServer.start(port, files);
        station = "http://127.0.0.1:" + port;
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopStation() throws Exception {
        StationServer.stop();
    }

    /** Runs the service the app started last, as Android would. */
    private void runStartedService() throws Exception {
        // Takes the oldest unread start intent and runs its component with one start command,
        // start id 1.
        Intent intent = shadowOf(app).getNextStartedService();
        Class type = Class.forName(intent.getComponent().getClassName());
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    /** Runs the main looper until action is broadcast; returns the broadcasts so far and forgets them. */
    private List<Intent> await(String action) throws Exception {
        // Tries up to 500 rounds of idling and 20 ms sleeps, about 10 seconds, and then fails with
        // "no " and the action.
        for(int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The broadcasts are copied before the clear, so the returned list keeps everything
            // since the previous await, not only the matching one.
            List<Intent> sent = new ArrayList<Intent>(shadowOf(app).getBroadcastIntents());
            for(Intent intent : sent) {
                if(action.equals(intent.getAction())) {
                    shadowOf(app).clearBroadcastIntents();
                    return sent;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + action);
    }

    @Test
    public void downloadFetchesTheFileWithProgressAndStatus() throws Exception {
        AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
        String uri = station + "/files/song.mp3";
        // download returns true when it queues the URI; the status stays QUEUED until the started
        // service runs.
        assertTrue(service.download(uri, false, false));
        assertEquals(CacheState.QUEUED, service.getStatus(uri));
        runStartedService();
        List<Intent> sent = await(P + "AudioCache.broadcast.DOWNLOADED");

        assertEquals(CacheState.DOWNLOADED, service.getStatus(uri));
        assertTrue(service.isCached(uri));
        assertArrayEquals(song, Files.readAllBytes(new File(service.getFilePath(uri)).toPath()));
        List<String> states = new ArrayList<String>();
        Intent firstProgress = null;
        // Collects the STATUS extra of each status change in order, and keeps only the first
        // progress broadcast.
        for(Intent intent : sent) {
            if(intent.getAction().equals(P + "AudioCache.broadcast.STATUS_CHANGE")) {
                states.add(intent.getStringExtra(P + "extra.STATUS"));
            } else if(firstProgress == null && intent.getAction().equals(P + "FileDownloader.broadcast.PROGRESS")) {
                firstProgress = intent;
            }
        }
        assertTrue(states.contains("DOWNLOADING"));
        assertEquals("DOWNLOADED", states.get(states.size() - 1));
        // The first progress broadcast must report the full 20000 bytes as total while its
        // progress count is still below that.
        assertEquals(song.length, firstProgress.getLongExtra(P + "extra.TOTAL_BYTES", 0));
        assertTrue(firstProgress.getLongExtra(P + "extra.PROGRESS_BYTES", 0) < song.length);
    }

    @Test
    public void downloadReplacesAStaleOrPartialFile() throws Exception {
        AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
        String uri = station + "/files/song.mp3";
        // generatePath gives the path the cache uses for this URI; three bytes written there and
        // marked complete make a stale cached copy.
        File file = new File(service.generatePath(uri));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        service.setPath(uri, file.getPath());
        service.setComplete(uri, true);

        // With the second argument true the download runs even though the entry is complete, and
        // the three bytes are overwritten by the song.
        assertTrue(service.download(uri, true, false));
        runStartedService();
        await(P + "AudioCache.broadcast.DOWNLOADED");
        assertArrayEquals(song, Files.readAllBytes(file.toPath()));

        // a download that broke off leaves a part of the file, which the cache does not count as cached
        Files.write(file.toPath(), new byte[] {1, 2, 3});
        // Once marked incomplete, the entry no longer counts as cached, so a download with both
        // flags false fetches the file again.
        service.setComplete(uri, false);
        assertTrue(service.download(uri, false, false));
        runStartedService();
        await(P + "AudioCache.broadcast.DOWNLOADED");
        assertArrayEquals(song, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void downloadIntoAFolderTakesTheNameFromTheUrl() throws Exception {
        File dir = folder.newFolder();
        // TO_PATH names a directory, so the file takes its name from the URL's last segment,
        // song.mp3.
        Intent intent = new Intent(app, FileDownloader.class).putExtra(P + "extra.FROM_URI", station + "/files/song.mp3")
                .putExtra(P + "extra.TO_PATH", dir.getPath());
        Robolectric.buildService(FileDownloader.class, intent).create().startCommand(0, 1);
        await(P + "FileDownloader.broadcast.DOWNLOADED");
        assertArrayEquals(song, Files.readAllBytes(new File(dir, "song.mp3").toPath()));
    }

    @Test
    public void nonAudioPageIsRefused() throws Exception {
        AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
        String uri = station + "/page.html";
        // The station serves page.html as a page, not audio; the download must end in ERROR and
        // leave no file at the cache path.
        service.download(uri, false, false);
        runStartedService();
        await(P + "AudioCache.broadcast.ERROR");

        assertEquals(CacheState.ERROR, service.getStatus(uri));
        assertFalse(service.isCached(uri));
        assertFalse(new File(service.getFilePath(uri)).exists());
    }

    @Test
    public void deleteRemovesTheCachedFile() throws Exception {
        AudioCacheService service = Robolectric.buildService(AudioCacheService.class).create().get();
        String uri = station + "/files/song.mp3";
        File file = new File(service.generatePath(uri));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), song);
        service.setPath(uri, file.getPath());
        service.setComplete(uri, true);

        // The DELETE action is passed straight to onStartCommand, with the URI in FROM_URI; no
        // other service is started for it.
        service.onStartCommand(new Intent(P + "AudioCache.action.DELETE").putExtra(P + "extra.FROM_URI", uri), 0, 1);
        await(P + "AudioCache.broadcast.DELETED");

        assertFalse(file.exists());
        assertFalse(service.isCached(uri));
        // After deletion the entry reports READY again instead of a download state.
        assertEquals(CacheState.READY, service.getStatus(uri));
    }

    @Test
    public void readingAFileLeavesNoDescriptorOpen() throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), song);
        // The returned stream must still report the whole file as available, yet no descriptor in
        // /proc/self/fd may resolve to the file afterwards.
        assertEquals(song.length, AppSettings.readFileToStream(file.getPath(), 0).available());
        for(File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse(fd.getCanonicalPath().equals(file.getCanonicalPath()));
        }
    }

    @Test
    public void cacheIsSavedOnDestroyAndLoadedOnRequest() throws Exception {
        ServiceController<AudioCacheService> first = Robolectric.buildService(AudioCacheService.class).create();
        // requestFile starts a loader service; the test waits for LOADED before it sets any
        // entries.
        first.get().requestFile("Test_cache.dat");
        runStartedService();
        await(P + "AudioCache.broadcast.LOADED");
        String uri = station + "/files/song.mp3";
        first.get().setPath(uri, "/cache/song.mp3");
        first.get().setComplete(uri, true);
        first.get().setStatus(uri, CacheState.DOWNLOADED);
        // Destroying the service starts a saver, which writes the entries to Test_cache.dat and
        // then broadcasts SAVED.
        first.destroy();
        runStartedService();
        await(P + "AudioCacheSaver.broadcast.SAVED");

        AudioCacheService second = Robolectric.buildService(AudioCacheService.class).create().get();
        // A fresh instance knows nothing of the URI until it loads the same file.
        assertFalse(second.contains(uri));
        second.requestFile("Test_cache.dat");
        runStartedService();
        await(P + "AudioCache.broadcast.LOADED");

        assertTrue(second.isCached(uri));
        assertEquals("/cache/song.mp3", second.getFilePath(uri));
        assertEquals(CacheState.DOWNLOADED, second.getStatus(uri));
    }
}
