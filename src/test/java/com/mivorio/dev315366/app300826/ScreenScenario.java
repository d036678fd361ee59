/*
 * The station server starts once for each test class on a fixed port. Before each test, the stream
 * URLs get fake media info, AsyncTasks run on the calling thread, and one player service and one
 * cache service are created and registered as the targets of bindService. open clicks the screen's
 * entry on the dashboard and launches the screen from the intent that was started. Every helper
 * that acts on the screen ends with settle. settle drains the queue of started services:
 * AudioService intents go to the shared player, cache intents are only recorded, and any other
 * service runs its onHandleIntent on a fresh instance. The actions it runs are kept in started, in
 * order.
 */
package com.mivorio.dev315366.app300826;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ListActivity;
import android.app.Service;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import station.StationServer;

/**
 * The jobs of a radio screen, each run from the app's start (the dashboard) against the stand-in station.
 * A screen's test extends it with the screen's class (see Radio42055Test). It expects the screen's data
 * to be, in order: the station's live stream, its playlist link (/listen.pls) and a file (/files/song.mp3).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenScenario {
    private static final String P = "com.mivorio.dev315366.app300826.";
    /**
     * The screen's data must contain exactly these URLs, with localhost and the fixed port,
     * because the tests compare rows and share text against them.
     */
    private static final String STREAM = "http://localhost:" + StationServer.PORT + "/stream";
    private static final String FILE = "http://localhost:" + StationServer.PORT + "/files/song.mp3";

    private final Class<? extends ListActivity> screen;
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
    /**
     * Grows for the whole test; tests clear it to see only the services started after a given
     * action.
     */
    private final List<String> started = new ArrayList<String>();
    /**
     * Set by open and by tests that build the screen directly; every helper acts on it.
     */
    private ListActivity activity;
    private AudioService player;
    private AudioCacheService cache;

    protected ScreenScenario(Class<? extends ListActivity> screen) {
        this.screen = screen;
    }

    /** Starts the station on its port, waiting while another test run holds it. */
    @BeforeClass
    public static void startStation() throws Exception {
        // Tries up to 1201 times, 100 ms apart, which is about two minutes, and then rethrows the
        // last BindException.
        for (int i = 0; ; i++) {
            try {
                StationServer.start(StationServer.PORT, new File("."));
                return;
            } catch (BindException e) {
                if (i == 1200) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    @AfterClass
    public static void stopStation() throws IOException {
        StationServer.stop();
    }

    /** Joins the screens' services as Android would, and runs background tasks at once. */
    @Before
    public void joinServices() {
        // MediaInfo(600000, 0) gives a duration of 600000 ms (ten minutes) and no preparation
        // delay, so the stream stays playing for the whole test.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(600000, 0));
        // the station's playlists point at its stream by address
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM.replace("localhost", "127.0.0.1")),
                new ShadowMediaPlayer.MediaInfo(600000, 0));
        // Each AsyncTask's background work finishes before execute returns, so settle and idle see
        // its results.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable task) {
                task.run();
            }
        });
        // These two instances live for the whole test; binds and start commands both reach them,
        // so their state is shared.
        player = Robolectric.buildService(AudioService.class).create().get();
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
        bind(new Intent(P + "audio.action.START", null, player, AudioService.class), player);
        bind(new Intent(cache, AudioCacheService.class), cache);
    }

    private void bind(Intent intent, Service service) {
        // onBind is called once here, and the binder it returns is handed back to each bindService
        // call with a matching intent.
        app.setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
    }

    /** Opens the screen from the dashboard and runs what it starts. */
    private ListActivity open() throws Exception {
        Dashboard start = Robolectric.buildActivity(Dashboard.class).setup().get();
        ListView entries = start.getListView();
        // The screen's simple name must appear in this array; its position is the dashboard row
        // that is clicked.
        List<String> classes = Arrays.asList(start.getResources().getStringArray(R.array.activity_000_classes));
        entries.performItemClick(null, classes.indexOf(screen.getSimpleName()), 0);
        // The screen is built from the intent the dashboard started, so it receives that intent's
        // extras.
        activity = Robolectric.buildActivity(screen, shadowOf(start).getNextStartedActivity()).setup().get();
        settle();
        return activity;
    }

    /** Runs the services the screen started, then the main thread's work. */
    private void settle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // Loops until the queue is empty, so services started while one is being handled are run
        // as well.
        for (Intent intent = app.getNextStartedService(); intent != null; intent = app.getNextStartedService()) {
            started.add(intent.getAction());
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            if (type == AudioService.class) {
                player.onStartCommand(intent, 0, 1);
            } else if (type != AudioCacheService.class) {
                // getDeclaredMethod finds onHandleIntent only if it is declared on that exact
                // class; a new instance is built and created for each intent.
                Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
                handle.setAccessible(true);
                handle.invoke(Robolectric.buildService((Class) type, intent).create().get(), intent);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Picks the entry with the given title in a row's context menu. */
    private void contextMenu(int row, int title) throws Exception {
        // The screen fills the menu as if the row at position row, with id row, were long-pressed.
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        activity.onCreateContextMenu(menu, activity.getListView(),
                new AdapterView.AdapterContextMenuInfo(null, row, row));
        // Every item whose title matches is selected; if none matches, nothing is selected and
        // only settle runs.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getTitle().equals(activity.getString(title))) {
                activity.onContextItemSelected(item);
            }
        }
        settle();
    }

    private String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails unless the latest dialog is still showing; the view with the given id must be a
        // TextView.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Taps a row to play it, and lets it play for two seconds. */
    private void tap(int row) throws Exception {
        activity.getListView().performItemClick(null, row, row);
        settle();
        // Moves the clock on 2500 ms, after which playsATappedStation expects the elapsed time to
        // read 0:02.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
    }

    private void click(int id) throws Exception {
        activity.findViewById(id).performClick();
        settle();
    }

    private void menu(int id) throws Exception {
        shadowOf(activity).clickMenuItem(id);
        settle();
    }

    @Test
    public void opensWithItsStations() throws Exception {
        ListView list = open().getListView();
        // Three rows in the order the class comment gives: the stream, the playlist link (titled
        // by the station) and the file.
        assertEquals(3, list.getCount());
        assertEquals("Stand-in Radio", ((AudioItem) list.getItemAtPosition(1)).getTitle());
        assertEquals(FILE, ((AudioItem) list.getItemAtPosition(2)).getUri());
    }

    @Test
    public void playsATappedStation() throws Exception {
        open();
        tap(0);
        assertEquals(player.getNowPlayingText(), ((TextView) activity.findViewById(R.id.track_title)).getText());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
        assertEquals("0:02", ((TextView) activity.findViewById(R.id.time_current)).getText().toString());
    }

    @Test
    public void pausesPlaysStopsAndSkips() throws Exception {
        ListView list = open().getListView();
        tap(0);
        click(R.id.pause);
        assertEquals(PlaybackState.Paused, player.getState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        // Lets 600 ms pass while paused before play is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        click(R.id.play);
        assertEquals(PlaybackState.Playing, player.getState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.time_current).getVisibility());
        // Next moves the player to row 1 and prev brings it back to row 0.
        click(R.id.next);
        assertEquals(list.getItemAtPosition(1), player.getCurrentItem());
        click(R.id.prev);
        assertEquals(list.getItemAtPosition(0), player.getCurrentItem());
        click(R.id.stop);
        assertEquals(PlaybackState.Stopped, player.getState());
    }

    @Test
    public void repeatAndShuffleAreKeptInPreferences() throws Exception {
        open();
        menu(R.id.repeat_mode_all);
        menu(R.id.shuffle_mode_on);
        // Both menu choices are stored in the preferences file named P + "AudioActivity".
        android.content.SharedPreferences prefs = activity.getSharedPreferences(P + "AudioActivity", 0);
        assertEquals("ALL_TRACKS", prefs.getString("REPEAT_MODE", null));
        assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
    }

    /** The repeat indicator cycles from the playlist's mode; the shuffle one toggles the saved mode off. */
    @Test
    public void indicatorsCycleRepeatAndTurnTheSavedShuffleOff() throws Exception {
        open();
        // Saves SHUFFLE, then opens a second screen, which reads the saved modes; activity now
        // refers to that second screen.
        menu(R.id.shuffle_mode_on);
        View box = new View(open());
        android.content.SharedPreferences prefs = activity.getSharedPreferences(P + "AudioActivity", 0);
        List<String> modes = new ArrayList<String>();
        box.setId(R.id.indicator_repeat_box);
        // Three clicks give ONE_TRACK, ALL_TRACKS and then OFF, so the cycle starts from OFF.
        for (int i = 0; i < 3; i++) {
            ((View.OnClickListener) activity).onClick(box);
            modes.add(prefs.getString("REPEAT_MODE", null));
        }
        box.setId(R.id.indicator_shuffle_box);
        ((View.OnClickListener) activity).onClick(box);
        // One click on the shuffle box turns the saved SHUFFLE into SEQUENTIAL.
        modes.add(prefs.getString("PLAYLIST_MODE", null));
        assertEquals(Arrays.asList("ONE_TRACK", "ALL_TRACKS", "OFF", "SEQUENTIAL"), modes);
    }

    /** Recreated while getting an asset's info, before its playlist is loaded again: the info shows its title. */
    @Test
    public void reopensAnAssetsInfoBeforeItsPlaylistLoads() {
        Bundle dialogs = new Bundle(); // the getting-info dialog (3), as Android keeps a shown one
        // Marks dialog 3 as shown and gives it an empty saved state, nested the way restore reads
        // it.
        dialogs.putIntArray("android:savedDialogIds", new int[] {3});
        dialogs.putBundle("android:dialog_3", new Bundle());
        Bundle saved = new Bundle();
        saved.putBundle("android:savedDialogs", dialogs);
        // The item being looked up when the screen was recreated, stored under GettingTrackInfo.
        saved.putParcelable("GettingTrackInfo", new AudioItem("song.mp3", "A song", "", TrackType.ASSET, "", "", ""));
        // Built directly, not through the dashboard, and given the saved state on setup.
        activity = Robolectric.buildActivity(screen).setup(saved).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("A song", dialogText(R.id.title_text));
    }

    /** The screen goes through its whole lifecycle, and so through AdNetworkManager, with no ad network set up. */
    @Test
    public void runsItsLifecycleWithNoAdNetwork() {
        assertTrue(Robolectric.buildActivity(screen).setup().pause().stop().destroy().get().isDestroyed());
    }

    @Test
    public void opensTheSettingsFromItsMenu() throws Exception {
        open();
        menu(R.id.settings);
        // The settings item must start PodcastPreferences.
        assertEquals(PodcastPreferences.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void goesToTheCurrentTrack() throws Exception {
        open();
        menu(R.id.goto_current_track);
        // Nothing has been played yet, so the screen shows the no_current_track toast.
        assertEquals(activity.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showsAStreamsStatus() throws Exception {
        open();
        contextMenu(0, R.string.audio_context_menu_track_info);
        // Row 0 is the stream; the info dialog's status text must begin with the online string.
        assertTrue(dialogText(R.id.shoutcast_text).startsWith(activity.getString(R.string.metadata_status_online)));
    }

    @Test
    public void showsAFilesTags() throws Exception {
        // The artist is registered for FILE before open, and row 2 holds that file.
        ShadowMediaMetadataRetriever.addMetadata(FILE, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Null Device");
        open();
        contextMenu(2, R.string.audio_context_menu_track_info);
        assertEquals("Null Device", dialogText(R.id.artist_text));
    }

    @Test
    public void showsOnlyTheTitleOfAFileThatCantBeRead() throws Exception {
        // Reading FILE's tags throws, so the dialog shows only the list item's title and hides the
        // artist view.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(FILE), new IllegalArgumentException());
        AudioItem file = (AudioItem) open().getListView().getItemAtPosition(2);
        contextMenu(2, R.string.audio_context_menu_track_info);
        assertEquals(file.getTitle(), dialogText(R.id.title_text));
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.artist_text).getVisibility());
    }

    @Test
    public void sharesAStation() throws Exception {
        AudioItem stream = (AudioItem) open().getListView().getItemAtPosition(0);
        contextMenu(0, R.string.audio_context_menu_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is listening_to formatted with the stream's title, a space and its URL.
        assertEquals(activity.getString(R.string.listening_to, stream.getTitle() + " " + STREAM),
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void refreshSavesThePlaylistThatLoadsNextTime() throws Exception {
        // Manager actions are prefixed with the screen's own class name.
        String manager = P + screen.getSimpleName() + ".PlaylistManager.action.";
        open();
        started.clear();
        menu(R.id.refresh);
        // Refresh must start exactly one service, the manager's EXPAND.
        assertEquals(Arrays.asList(manager + "EXPAND"), started);
        started.clear();
        // A new open still shows three rows, loaded with LOAD and with no EXPAND.
        assertEquals(3, open().getListView().getCount());
        assertTrue(started.contains(manager + "LOAD"));
        assertFalse(started.contains(manager + "EXPAND"));
    }
}
