/*
 * Drives AudioService with intents under Robolectric. ShadowMediaPlayer is given a duration for
 * each track URI, so preparing and track ends run on the shadowed main looper. bind creates and
 * binds the service with a three-track playlist and autoplay off. command sends one action and
 * idles the looper, while sent and current read back the broadcasts and the playlist position. The
 * tests cover the state sequence, pause and resume, next and previous at the playlist's ends,
 * track ends under each repeat mode, media errors, a pending autoplay, and a live stream's title
 * from a local StationServer.
 */
package com.mivorio.dev315366.app300826;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import station.StationServer;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    private static final String P = "com.mivorio.dev315366.app300826.";

    private Application app;
    private ServiceController<AudioService> controller;
    private AudioService service;
    private Playlist playlist;

    /** Three one-second files; binds the service as the screens do and hands it the playlist. */
    @Before
    public void bind() {
        app = RuntimeEnvironment.getApplication();
        List<AudioItem> items = new ArrayList<AudioItem>();
        for(int i = 0; i < 3; i++) {
            items.add(track("http://127.0.0.1/" + i + ".mp3", "Track " + i, TrackType.REMOTE_FILE, 1000));
        }
        Intent start = new Intent(P + "audio.action.START", null, app, AudioService.class);
        // Player type 3 is given at start and checked later on the last broadcast the service
        // sends.
        start.putExtra(P + "extra.PLAYER_TYPE", 3);
        controller = Robolectric.buildService(AudioService.class, start).create();
        // onBind returns a ServiceBinder whose target is the service instance the controller
        // drives, so direct calls and commands share one state.
        service = (AudioService) ((ServiceBinder) controller.get().onBind(start)).getTarget();
        hand(items);
        service.refreshPlaylist();
        service.setAutoPlay(false);
    }

    /** Hands the service a playlist of the given items, as a screen does. */
    private void hand(List<AudioItem> items) {
        // The playlist is kept in a field, so command can pick items from it and current can read
        // its index.
        playlist = new Playlist("Radio42055/test", "test", "", "", "Radio42055", items, RepeatMode.OFF,
                PlaylistMode.SEQUENTIAL);
        service.setPlaylist(playlist);
    }

    private static AudioItem track(String uri, String title, TrackType type, int millis) {
        // Registers the track's length in milliseconds for its URI with ShadowMediaPlayer, so
        // playing it lasts that long on the shadowed clock.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(millis, 0));
        return new AudioItem(uri, title, "", type, "", "", "");
    }

    /** Sends a command as the screens do, and runs what is due on the main looper. */
    private void command(String action, int index) {
        Intent intent = new Intent(action, null, app, AudioService.class);
        intent.putExtra(P + "extra.TRACK_INDEX", index);
        // Both the index and the item are sent, as a screen sends them.
        intent.putExtra(P + "extra.AUDIO_ITEM", playlist.getItem(index));
        controller.withIntent(intent).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Returns the extra of each broadcast of the given action so far, joined by commas. */
    private String sent(String action, String extra) {
        String result = "";
        for(Intent intent : shadowOf(app).getBroadcastIntents()) {
            if(intent.getAction().equals(P + "broadcast." + action)) {
                // Two state broadcasts, for example, give "Preparing,Playing".
                result += (result.length() > 0 ? "," : "") + intent.getStringExtra(P + "extra." + extra);
            }
        }
        return result;
    }

    private void end() {
        // Advancing 1000 ms reaches the end of a one-second track, so its completion fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private String current() {
        // Reads, for example, "Playing 2": the service state, then the playlist's current index.
        return service.getState() + " " + playlist.getCurrentIndex();
    }

    @Test
    public void playGoesThroughPreparingToPlayingWithTheTitle() {
        command(service.getPlayAction(), 1);
        assertEquals("Preparing,Playing", sent("STATE_CHANGED", "STATE"));
        assertEquals("Track 1", sent("NOW_PLAYING_TEXT_CHANGED", "NOW_PLAYING_TEXT"));
        assertEquals("Track 1", service.getNowPlayingText());
        List<Intent> all = shadowOf(app).getBroadcastIntents();
        assertEquals(3, all.get(all.size() - 1).getIntExtra(P + "extra.PLAYER_TYPE", 0));
    }

    @Test
    public void pauseResumeAndStop() {
        command(service.getPlayAction(), 0);
        command(service.getPauseAction(), 0);
        command("com.mivorio.dev315366.app300826.audio.action.PLAY_IF_PAUSED", 1);
        assertEquals(PlaybackState.Paused, service.getState());
        command("com.mivorio.dev315366.app300826.audio.action.PLAY_IF_PAUSED", 0);
        command(service.getPauseAction(), 0);
        command(service.getPlayAction(), 0);
        command(service.getStopAction(), 0);
        assertEquals("Preparing,Playing,Paused,Playing,Paused,Playing,Stopped", sent("STATE_CHANGED", "STATE"));
        assertFalse(service.hasCurrentTrack());
        assertEquals(PlaybackState.Stopped, playlist.getPlayerState());
    }

    /** Past the last track with next, and before the first with previous, under each repeat mode. */
    private String atTheEnds(RepeatMode mode) {
        service.setRepeatMode(mode);
        command(service.getPlayAction(), 2);
        command(service.getNextAction(), 0);
        String after = current();
        command(service.getPlayAction(), 0);
        command(service.getPreviousAction(), 0);
        return after + ", " + current();
    }

    @Test
    public void nextAndPreviousAtTheEnds() {
        // With OFF, next at the last track and previous at the first both stay put; both repeat
        // modes wrap, next from 2 to 0 and previous from 0 to 2.
        assertEquals("Playing 2, Playing 0", atTheEnds(RepeatMode.OFF));
        assertEquals("Playing 0, Playing 2", atTheEnds(RepeatMode.ALL_TRACKS));
        assertEquals("Playing 0, Playing 2", atTheEnds(RepeatMode.ONE_TRACK));
    }

    @Test
    public void theEndOfATrackMovesOn() {
        command(service.getPlayAction(), 1);
        end();
        assertEquals("Playing 2", current());
        // With repeat off, the end of the last track stops the player and leaves the index at 2.
        end();
        assertEquals("Stopped 2", current());
        service.setRepeatMode(RepeatMode.ONE_TRACK);
        command(service.getPlayAction(), 0);
        end();
        // ONE_TRACK replays track 0, while ALL_TRACKS moves on from track 2 to track 0 at its end.
        assertEquals("Playing 0", current());
        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        command(service.getPlayAction(), 2);
        end();
        assertEquals("Playing 0", current());
    }

    @Test
    public void aMediaErrorIsBroadcast() {
        ShadowMediaPlayer.getMediaInfo(DataSource.toDataSource("http://127.0.0.1/0.mp3"))
                .scheduleErrorAtOffset(500, 1, -1004);
        command(service.getPlayAction(), 0);
        end();
        List<AudioItem> items = new ArrayList<AudioItem>();
        // The asset has no file behind it, so playing it yields the second error message.
        items.add(new AudioItem("missing.mp3", "Missing", "", TrackType.ASSET, "", "", ""));
        hand(items);
        command(service.getPlayAction(), 0);
        assertEquals("Unable to play Track 0,Unable to play Missing", sent("ERROR", "ERROR_MESSAGE"));
        assertEquals(PlaybackState.Stopped, service.getState());
    }

    @Test
    public void aPendingAutoPlayStartsTheCurrentTrack() {
        // With autoplay on, refreshPlaylist starts the track at the playlist's current index
        // without any play command.
        playlist.setCurrentIndex(1);
        service.setAutoPlay(true);
        service.refreshPlaylist();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Playing 1", current());
    }

    /** A live stream's now-playing text is the title its station sends. */
    @Test
    public void aLiveStreamShowsItsStreamTitle() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        StationServer.start(port, null);
        try {
            List<AudioItem> items = new ArrayList<AudioItem>();
            // The 600000 ms length keeps the stream from ending while the test waits.
            items.add(track("http://127.0.0.1:" + port + "/stream", "Stand-in", TrackType.LIVE_STREAM, 600000));
            hand(items);
            command(service.getPlayAction(), 0);
            // Polls up to 250 times at 20 ms until the now-playing text leaves the item's own
            // title.
            for(int i = 0; i < 250 && service.getNowPlayingText().equals("Stand-in"); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The item's title is broadcast first, then the title the station sends.
            assertEquals("Stand-in,The Stand-ins - First Light", sent("NOW_PLAYING_TEXT_CHANGED", "NOW_PLAYING_TEXT"));
        } finally {
            StationServer.stop();
        }
    }
}
