/*
 * Shows a fixed list of radio tracks and drives playback through a bound AudioService, mostly by
 * sending it play, pause, stop, previous and next intents built from the service's own action
 * strings. The list comes either straight from array resources or, when those resources describe
 * an expandable playlist, from Radio42055_PlaylistManager, which loads, expands and saves a JSON
 * file and reports back through broadcasts. An AudioCacheService is bound alongside it for
 * downloads, cache deletion and progress, and the track info dialog runs a background fetch whose
 * results land in fields that survive rotation. onStart binds both services and registers four
 * broadcast receivers; onStop saves, unbinds and unregisters them, so each start has exactly one
 * matching stop. The activity's playlist and the service's playlist can be separate objects, so
 * most player actions first check isSameAs to learn whether the service is holding this list.
 */
package com.mivorio.dev315366.app300826;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/*
 * An activity for playing audio from a list displayed onscreen.
 */
public class Radio42055 extends SherlockListActivity
    implements View.OnClickListener {

    /**
     * The dialog id for the Track Info dialog.
     */
    private static final int DIALOG_TRACK_INFO = 2;

    /**
     * The dialog id for the progress dialog shown while track info is fetched.
     */
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    /**
     * Null until the cache service connects; isCached then answers false, and the download and
     * delete menu actions fall back to sending an intent to AudioCacheService instead of calling
     * it.
     */
    AudioCacheService audioCacheService;
    /**
     * Holds the result of bindService in onStart, so a failed bind stays false and is tried again
     * at the next start; onStop unbinds only while it is true.
     */
    boolean cacheServiceBound;
    /**
     * The four receivers are created and registered in onStart only when their field is null, and
     * are unregistered and nulled in onStop, so none is registered twice across start and stop
     * cycles.
     */
    private Radio42055AudioServiceReceiver audioReceiver;
    private Radio42055PlaylistManagerReceiver playlistManagerReceiver;
    private Radio42055SetRingtoneReceiver ringtoneReceiver;
    private Radio42055AudioCacheServiceReceiver cacheReceiver;
    /**
     * Only the most recent task started by refreshCacheState is held here, and that is the one
     * onStop cancels.
     */
    private CacheStateSyncTaskV2 cacheSyncTask;
    PlaylistTask playlistTask;
    /**
     * Null until the service connection delivers the service and again after onDestroy; every
     * caller checks it before use.
     */
    AudioService audioService;
    /**
     * The activity's own playlist; it may or may not be the object the service holds, which is why
     * isSameAs checks appear before most service commands.
     */
    Playlist playlist;
    /**
     * Overwritten in onStart from PodcastPreferences.getDefaultPlayMode, so STREAM only applies
     * before the first start.
     */
    private PlayerType mediaSourceType = PlayerType.STREAM;

    /**
     * Created on the first showToast call and reused, so later messages replace the text of the
     * toast already on screen.
     */
    private Toast toast = null;
    /**
     * When true, playTrack just refreshes the now-playing display instead of binding again; onStop
     * resets it to false.
     */
    boolean serviceBound = false;

    /**
     * Set just before each bindService call in onStart and playTrack, it stops a second bind while
     * one is pending and tells onStop that unbindService is needed.
     */
    private boolean bindRequested = false;
    /**
     * These views are looked up lazily with findViewById and cached; trackTitleView and seekBar
     * are dropped in onStop so they are looked up again after the next start.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    TextView elapsedTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    SeekBar seekBar;

    /**
     * True when the array resources describe an expandable playlist; the list then comes from the
     * playlist manager, the refresh action is offered, and onStop saves the playlist. It is kept
     * across rotation in the saved state.
     */
    private boolean playlistExpandable;

    /**
     * Raised by onRetainNonConfigurationInstance and lowered in the next onPause.
     */
    private boolean retainingConfig;
    /**
     * The refresh action from the options menu, or null before the menu is built or when
     * needRefreshAction removed it.
     */
    private MenuItem refreshMenuItem;
    boolean showTimeNext = false;

    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; onCreate sets it when the
     * playlist is expandable.
     */
    private boolean needRefreshAction;

    /**
     * A pending flag, not a running flag: it is true only when progress was requested before the
     * refresh item existed, and onCreateOptionsMenu replays it once the item appears.
     */
    private boolean refreshInProgress;
    /**
     * Created on the main thread, so runnables posted to it from onPrepareDialog run after that
     * method returns.
     */
    private final Handler mainHandler = new Handler();

    /**
     * Scroll state of the list taken from onRestoreInstanceState; onResume applies it once and
     * clears it.
     */
    private Parcelable listState;

    // The item whose track info is being fetched
    AudioItem pendingTrackInfoItem;

    // These fields store track info, which is assigned each time the task runs; this makes them
    // available in the dialog
    String trackInfoTitle;
    /**
     * Each of these is written to and read back from the saved state bundle; onPrepareDialog hides
     * the matching row of the dialog when its value is null or empty.
     */
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Vertical scroll offset of the track info description, captured in onSaveInstanceState only
     * while the dialog is showing and set back to 0 by resetTrackInfoScroll.
     */
    int trackInfoScrollY;
    /**
     * The running track info fetch, or null; onDestroy cancels it and clearTrackInfoTask forgets
     * it once it ends.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Inflated in onCreateDialog for the track info dialog and refilled by onPrepareDialog each
     * time the dialog is shown.
     */
    private View trackInfoView;
    /**
     * When true, the next updateList call that has both a playlist and a service may start track 0
     * and then clears it; onCreate starts it as false.
     */
    boolean needsListRefresh;
    /**
     * These flags gate the context menu entries and the share action; onContextItemSelected checks
     * them again, so a disabled entry is consumed without doing anything.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = false;

    // Timer blinking the elapsed time while playback is paused
    PlaybackTimer blinkTimer = new PlaybackTimer(new BlinkRunnable2(this));
    /**
     * Posted on elapsedTimeView one second ahead by updateNowPlaying while the service is playing.
     */
    Runnable positionUpdater = new ProgressUpdateRunnable(this);

    /**
     * The text shown as the current track title.
     */
    String statusText;

    /**
     * True while the Track Info dialog is showing.
     */
    boolean showingTrackInfo;

    /**
     * -1 until onCreate reads the display's rotation.
     */
    private int screenRotationValue = -1;
    /**
     * Static, so one instance is shared by every instance of this activity; onCreate resolves the
     * "list" style from it for the action bar.
     */
    private static ListThemer styleHelper = new ListThemer();
    private static boolean debugEnabled = true;

    /**
     * -1 means the theme has not been resolved yet, so onCreate looks it up only once per
     * instance.
     */
    int styleIndex = -1;
    /**
     * Added to list positions to turn them into playlist indexes for list clicks and context menu
     * entries.
     */
    private int listOffset;

    /*
     * Sets the selected track as ringtone, notification sound or alarm sound.
     */
    private void setAsRingtone(int index, final int ringtoneType) {
        // The checks run in a fixed order and each failure shows its own toast: storage mounted,
        // playlist present, index valid, not a live stream, then phone support for the ringtone
        // type. ringtoneType must be one of the three RingtoneManager types handled by
        // getRingtoneTypeName, because the storage and live stream messages call it and it throws
        // for any other value.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            Playlist list = playlist;
            if (list != null) {
                final AudioItem item = list.isValidIndex(index)
                        ? list.getItem(index) : null;
                if (item != null) {
                    // Live streams can't be used as ringtones
                    if (item.getType().isLiveStream()) {
                        Toast
                                .makeText(
                                        this,
                                        getString(
                                                R.string.unable_to_set_live_stream,
                                                getRingtoneTypeName(ringtoneType)),
                                        Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Only TYPE_RINGTONE needs telephony; notification and alarm sounds still go
                    // ahead on a device without a phone.
                    if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                        return;
                    }

                    // The item, its playlist folder and the type travel as extras;
                    // ringtoneReceiver, registered in onStart, listens for the RINGTONE_SET and
                    // ERROR broadcasts.
                    Intent newIntent = new Intent(this, SetRingtoneService.class);
                    newIntent.putExtra(
                            "com.mivorio.dev315366.app300826.SetRingtoneService.AUDIO_ITEM",
                            item);
                    newIntent.putExtra(
                            "com.mivorio.dev315366.app300826.SetRingtoneService.AUDIO_FOLDER",
                            list.getFolder());
                    newIntent.putExtra(
                            "com.mivorio.dev315366.app300826.SetRingtoneService.RINGTONE_TYPE",
                            ringtoneType);
                    startService(newIntent);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast
                    .makeText(
                            this,
                            getString(
                                    R.string.unable_to_set_no_external_storage,
                                    getRingtoneTypeName(ringtoneType)),
                            Toast.LENGTH_LONG).show();
        }
    }

    /*
     * Asks the playlist manager to load the saved playlist.
     */
    private void loadPlaylist(long maxAge) {
        // maxAge is in milliseconds; onCreate passes one day or 0 and onRestart passes one day.
        // The file name matches the one used by savePlaylist and expandPlaylist, so a load reads
        // what those wrote, and the result arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
        // broadcast.
        Intent newIntent = new Intent(
                "com.mivorio.dev315366.app300826.Radio42055.PlaylistManager.action.LOAD",
                null, this, Radio42055_PlaylistManager.class);
        newIntent.putExtra(
                "com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME",
                "Radio42055_playlist.json");
        newIntent.putExtra(
                "com.mivorio.dev315366.app300826.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAge);
        startService(newIntent);
    }

    /*
     * Updates the list
     */
    void updateList(ListView listView) {
        // The adapter is created on the first call and only handed the new playlist after that, so
        // the list keeps its adapter across reloads; nothing happens when listView is null.
        if (listView != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter listAdapter = new PlaylistAdapter(this, playlist,
                    R.layout.audio_list_row_radio42055);
                setListAdapter(listAdapter);
            } else {
                PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                }
            }

            // Scroll to the last position stored in the preferences
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            if (needsListRefresh && playlist != null && audioService != null) {
                // live tells whether the service already holds this playlist.
                boolean live = playlist.isSameAs(audioService.getPlaylist());

                // Start playing the first track
                if (audioService.isStopped() || audioService.isPaused() && !live) {
                    Radio42055.this.playTrack(0);
                }
                needsListRefresh = false;
            }
        }
    }

    /*
     * Sets the playlist mode.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String toastMessage) {
        // Both playlists get the mode because the activity's and the service's playlist can be
        // different objects; the name is committed under PLAYLIST_MODE, which getPlaylistMode
        // reads before anything else.
        if (playlist != null) {
            playlist.setPlaylistMode(playlistMode);
        }

        Playlist list = audioService != null ? audioService.getPlaylist() : null;
        if (list != null) {
            list.setPlaylistMode(playlistMode);
        }

        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev315366.app300826.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }

        // A null or empty message, as passed from the options menu, changes the mode silently.
        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /*
     * Sets the repeat mode.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
        // Like setPlaylistMode, the mode goes to the service and to the activity's playlist and is
        // committed under REPEAT_MODE; the repeat toggle in onClick reads it back from the
        // playlist.
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        SharedPreferences prefs = getSharedPreferences(
                "com.mivorio.dev315366.app300826.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0) {
            showToast(toastMessage);
        }
    }

    /*
      Shows a popup message
      */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // Reuse a single Toast so that its text can be replaced
            if (toast == null) {
                toast = Toast.makeText(Radio42055.this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    // Shows the pause button while the service is playing this playlist, otherwise the play button
    void updatePlayPauseButtons(boolean playing) {
        // playing alone is not enough: if the service is playing another playlist, this screen
        // still shows the play button.
        final boolean showPause = playing && isServicePlayingPlaylist();

        // Show/hide the Play button
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
        }

        // Show/hide the Pause button
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
        }
    }

    /*
     * Starts playing the track at the given position
     */
    private void playTrack(int position) {

        // The current index is set before the playlist is handed to the service, so the service
        // receives it already pointing at the chosen track.
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        // The track is read through the adapter, so the list must already have its adapter from
        // updateList; position is used both as the playlist index and as the adapter position.
        AudioItem track = (AudioItem) getListAdapter().getItem(position);
        if (track != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                // The extra TRACK_INDEX picks the track to start from, and setAutoPlay(false) is
                // called just before the play intent is sent.
                audioService.setAutoPlay(false);

                Intent intent = new Intent(audioService.getPlayAction(), null, Radio42055.this,
                        audioService.getClass());
                intent.putExtra("com.mivorio.dev315366.app300826.extra.TRACK_INDEX", position);
                startService(intent);
                // Clearing the cached view makes updateNowPlaying fetch the title again for the
                // new track.
                trackTitleView = null;

                // Bind if we haven't yet
                if (serviceBound) {
                    updateNowPlaying();
                } else {
                    bindRequested = true;
                    bindService(intent, serviceConnection, BIND_AUTO_CREATE);
                }
            }
        }
    }

    /*
     * Hands the given playlist to the service, keeping the service's current track if it is in
     * the same playlist.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        // Does nothing without a service or a new playlist; with a service but no service
        // playlist, the new one is handed over as is.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // When the service already holds the activity's playlist object, the new list is
                // handed over without fixing its index; when the service holds an unrelated list,
                // the method returns and the service keeps its own.
                if (!servicePlaylist.equals(playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service's own index is reused unchanged in newPlaylist unless it is -1
                    // or no longer points at the service's current item; only then is the item
                    // searched for, by identity and then by URI. For example, index -1 with the
                    // current item found only by URI at 4 sets newPlaylist to 4.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The repeat mode always comes from the service, overriding whatever the new
                // playlist was built with.
                newPlaylist.setRepeatMode(audioService.getRepeatMode());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /*
     * Returns true if the file for the given uri is in the audio cache.
     */
    boolean isCached(String uri) {
        // False when the cache service is not connected or the uri is null or empty; otherwise the
        // file path from the cache service is checked on disk.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

	/**
	 * Maps the three RingtoneManager types to display names and throws IllegalArgumentException
	 * for any other value.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
        String typeName;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return typeName;
    }

    /*
     * Sets the title of the track being played
     */
    void setTrackTitle(String title) {
        // statusText is saved in onSaveInstanceState and applied again in onCreate, so the title
        // survives rotation even before the service reconnects.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /*
     * Sets the elapsed time display
     */
    void setElapsedTime(String elapsedTime) {
        if (elapsedTimeView == null) {
            elapsedTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (elapsedTimeView != null) {
            elapsedTimeView.setText(elapsedTime);
        }
    }

    /*
     * Starts the timer and shows the elapsed time.
     */
    void startBlinking() {
        // Both this and stopBlinking do nothing until elapsedTimeView has been looked up; stopping
        // leaves the view visible whatever phase the blink was in.
        if (blinkTimer != null && elapsedTimeView != null) {
            blinkTimer.start();
            elapsedTimeView.setVisibility(View.VISIBLE);
        }
    }

    /*
     * Stops the timer.
     */
    void stopBlinking() {
        if (blinkTimer != null && elapsedTimeView != null) {
            blinkTimer.stop();
            elapsedTimeView.setVisibility(View.VISIBLE);
        }
    }

    /*
     * Moves the seek bar and the elapsed time back to the start.
     */
    void resetSeekBar() {
        // The elapsed text is reset even when no seek bar is found in the layout.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setElapsedTime("0:00");
    }

    /*
     * Matches the cache's states with the playlist and the player.
     */
    void refreshCacheState() {
        // A new task is created on every call and given this activity before it runs.
        cacheSyncTask = new CacheStateSyncTaskV2();
        cacheSyncTask.radio = this;
        cacheSyncTask.execute();
    }

    /*
     * Forgets the track info task that ended and its item.
     */
    void clearTrackInfoTask() {
        // Called once a fetch ends, so onSaveInstanceState no longer stores the item and a
        // rotation does not start the fetch again.
        trackInfoTask = null;
        pendingTrackInfoItem = null;
    }

    /*
     * Opens the next track info dialog at its top.
     */
    void resetTrackInfoScroll() {
        trackInfoScrollY = 0;
    }

    /*
    * Starts expanding the playlist.
    */
    final void expandPlaylist() {
        // The manager receives a playlist built with no tracks, together with the resource array
        // ids to fill it from; setLoadedPlaylist is called before startService, so it is in place
        // when the service handles the intent. The expanded list is saved to the same file that
        // loadPlaylist reads.
        Intent newIntent = new Intent(
                "com.mivorio.dev315366.app300826.Radio42055.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio42055_PlaylistManager.class);

        PlaylistBuilder builder = new PlaylistBuilder(Radio42055.this);
        // Same name and settings as the list built in onCreate, so both paths produce comparable
        // playlists.
        Playlist newPlaylist = builder
                .setName("Radio42055/radio_playlist_300826_315366_42055")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClass(getClass().getName())
                .build();
        if (newPlaylist != null) {
            Radio42055_PlaylistManager.setLoadedPlaylist(newPlaylist);
            newIntent
                    .putExtra(
                            "com.mivorio.dev315366.app300826.PlaylistManager.extra.FILES_RES_ID",
                            R.array.Radio42055_track_files);
            newIntent
                    .putExtra(
                            "com.mivorio.dev315366.app300826.PlaylistManager.extra.TITLES_RES_ID",
                            R.array.Radio42055_track_titles);
            newIntent
                    .putExtra(
                            "com.mivorio.dev315366.app300826.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                            R.array.Radio42055_track_descriptions);
            newIntent
                    .putExtra(
                            "com.mivorio.dev315366.app300826.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                            R.array.Radio42055_track_types);
            newIntent
                    .putExtra(
                            "com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME",
                            "Radio42055_playlist.json");
            newIntent
                    .putExtra(
                            "com.mivorio.dev315366.app300826.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                            true);
            startService(newIntent);
            // The spinner stays until hideRefreshProgress is called, which onStop also does.
            showRefreshProgress();
        } else {
            // If the builder returns null, the list is refreshed with whatever playlist is already
            // held.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /*
     * Returns the repeat mode a loaded playlist starts with; it is always off.
     */
    static RepeatMode getRepeatMode() {
        return RepeatMode.OFF;
    }

    /*
     * Returns the playlist mode: the saved one, else the playlist's or the player's; sequential by default.
     */
    final PlaylistMode getPlaylistMode() {
        // A saved name must match a PlaylistMode constant, otherwise valueOf throws; names written
        // by setPlaylistMode come from name(), so they round-trip. The playlist and the service
        // are only asked when nothing was saved.
        String savedMode = getSharedPreferences("com.mivorio.dev315366.app300826.AudioActivity", MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        PlaylistMode playlistMode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
        if (playlistMode == null) {
            if (playlist != null) {
                playlistMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                playlistMode = audioService.getPlaylistMode();
            } else {
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /*
     * The listener for audio service connection completion.
     */
    private ServiceConnection serviceConnection =
            new AudioServiceConnection3(this);

    /*
     * The listener for cache service connection completion.
     */
    private ServiceConnection audioCacheConnection =
            new CacheServiceConnection3(this);

    /*
      "Listening to" text describing the given item
      */
    private String describeItem(AudioItem audioStation) {
        // Builds "title (album, artist, year)" with only the fields present; for example title
        // "Night", album "Live" and year "1999" give "Night (Live, 1999)". With shouldShareUri the
        // URI follows after a space. Without a title the URI alone is used and no parenthesis is
        // added, and an empty result returns "" instead of the listening_to text.
        String desc = "";
        if (audioStation != null) {
            String title = audioStation.getTitle();
            if (title != null && title.length() > 0) {
                desc = title;

                // Append remaining fields
                String albumTitle = audioStation.getAlbum();
                String artistName = audioStation.getArtist();
                String year = audioStation.getYear();

                boolean hasAlbumTitle = albumTitle != null && albumTitle.length() > 0;
                boolean hasArtistName = artistName != null && artistName.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                if (hasAlbumTitle || hasArtistName || hasYear) {
                    desc = desc + " (";
                    if (hasAlbumTitle) {
                        desc = desc + albumTitle;
                        if (hasArtistName) {
                            desc = desc + ", " + artistName;
                        }
                        if (hasYear) {
                            desc = desc + ", " + year;
                        }
                    } else if (hasArtistName) {
                        desc = desc + artistName;
                        if (hasYear) {
                            desc = desc + ", " + year;
                        }
                    } else if (hasYear) {
                        desc = desc + year;
                    }
                    desc = desc + ")";
                }

                if (audioStation.shouldShareUri()) {
                    if (desc.length() > 0) {
                        desc += " ";
                    }
                    desc += audioStation.getUri();
                }
            } else {
                String itemName = audioStation.getUri();
                if (itemName != null && itemName.length() > 0) {
                    desc = audioStation.getUri();
                } else {
                    desc = "";
                }
            }
        }
        String text = desc.length() > 0 ? getString(R.string.listening_to, desc) : "";
        return text;
    }

	/**
	 * True only when both exist and the service holds a playlist isSameAs this one; it does not
	 * check whether audio is actually playing.
	 */
	final boolean isServicePlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * A missing TelephonyManager counts as having phone service; only PHONE_TYPE_NONE returns
     * false.
     */
    private boolean hasPhoneService() {
        TelephonyManager telephonyManager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager == null
                || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Prefers the service's now-playing text plus the shared URI, then the activity playlist's
     * current item through describeItem, then a "listening to" line built from the action bar
     * title. The no_track placeholder text is never shared, and the last fallback keeps the text
     * from being empty.
     */
    private Intent createShareIntent() {
        String name = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String podcastTitle = audioService.getNowPlayingText();
            if (podcastTitle != null && podcastTitle.length() > 0
                && !podcastTitle.equals(getString(R.string.no_track))) {
                name = getString(R.string.listening_to, podcastTitle);
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.shouldShareUri()) {
                if (name.length() > 0) {
                    name += " ";
                }
                name += item.getUri();
            }
        } else {
            int currentTrack = playlist != null ? playlist.getCurrentIndex() : -1;
            if (currentTrack != -1) {
                AudioItem station = playlist.getCurrentItem();
                name = describeItem(station);
            }
        }
        if (name.length() == 0) {
            name = getString(R.string.listening_to, ActionBarHelper.getTitle(this,
                styleIndex));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, name);
        return shareIntent;
    }

    /*
     * Shows the progress indicator on the refresh action, or remembers to show it once the action
     * exists.
     */
    private void showRefreshProgress() {
        // When the refresh item does not exist yet, only the flag is set and onCreateOptionsMenu
        // shows the spinner later; once shown, the pending flag is cleared.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }

    /**
     * Clears the spinner and the pending flag together, so a menu rebuilt afterwards does not show
     * progress again.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * Only acts when the service holds this playlist, so another screen's playback never
     * overwrites this display.
     */
    final void updateNowPlaying() {
        if (audioService != null && isServicePlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The title is only fetched when the view reference was cleared, as playTrack and
                // onStop do, and setTrackTitle caches it again.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int position = audioService.getPosition();
                // A position of -1 shows as "0:00".
                if (position != -1) {
                    setElapsedTime(TimeFormatter.format(position));
                } else {
                    setElapsedTime("0:00");
                }

                // Update the time again in a second while playing
                if (audioService.isPlaying() && elapsedTimeView != null) {
                    elapsedTimeView.postDelayed(positionUpdater, 1000L);
                }
            } else {
                setElapsedTime("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The current playlist goes to the manager through the static setter just before the SAVE
     * intent, using the same file name that loadPlaylist reads.
     */
    final void savePlaylist() {
        Intent newIntent = new Intent(
                "com.mivorio.dev315366.app300826.Radio42055.PlaylistManager.action.SAVE", null,
                this, Radio42055_PlaylistManager.class);
        newIntent.putExtra(
                "com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME",
                "Radio42055_playlist.json");
        Radio42055_PlaylistManager.setLoadedPlaylist(playlist);
        startService(newIntent);
    }

    /**
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
      Called when the user clicks a player button.
      */
    @Override
    public void onClick(View v) {
        // Play, pause and stop do nothing while the service is not connected; previous and next
        // fall back to moving the local playlist when the service holds another list.
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();

                    // Play resumes from the playlist's current index, or from 0 when there is no
                    // playlist, after handing the playlist to the service.
                    Intent intent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    // Resume playing from current track
                    intent.putExtra("com.mivorio.dev315366.app300826.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev315366.app300826.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                boolean isTarget = isServicePlayingPlaylist();
                if (isTarget) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, Radio42055.this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    // Without the service holding this list, only the highlighted index moves and
                    // the rows are redrawn; nothing starts playing.
                    playlist.moveToPrevious();
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                boolean isTarget = isServicePlayingPlaylist();
                if (isTarget) {
                    Intent intent = new Intent(audioService.getNextAction(), null, Radio42055.this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as on, so the toggle always ends in
                // SHUFFLE or SEQUENTIAL.
                PlaylistMode playlistMode = getPlaylistMode();
                if (playlistMode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF; without a playlist the
                // cycle starts from OFF, so the first tap sets ONE_TRACK.
                RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                            getString(R.string.repeating_current_song));
                        break;

                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                            getString(R.string.repeating_all_songs));
                        break;

                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * If <code>item</code> is one of our items (i.e. it has a group), handles its selection.
     *
     * @param item a context menu element's info
     * @return <code>true</code> if this method handled the menu item, <code>false</code> to have
     *         the event processed elsewhere
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Entries from onCreateContextMenu use the row position as item id and the group id as the
        // action; an id of -1 is left to the superclass.
        boolean handled = false;
        switch (item.getItemId()) {
            case -1:
                // Not one of our items
                break;

            default:
                // The playlist index is the row position plus listOffset, the same sum
                // onCreateContextMenu uses when it builds the menu.
                final int index = listOffset + item.getItemId();
                switch (item.getGroupId()) {
                    case 1:
                        if (ringtoneMenuEnabled) {
                            setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                        }
                        // Marked handled even when the flag is off, so the event is not passed on.
                        handled = true;
                        break;

                    case 2:
                        if (notificationMenuEnabled) {
                            setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                        }
                        handled = true;
                        break;

                    case 3:
                        if (alarmMenuEnabled) {
                            setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                        }
                        handled = true;
                        break;

                    case 4:
                        // Shares the describeItem text for the selected row, or the action bar
                        // title line when that text is empty.
                        if (shareMenuEnabled) {
                            Intent shareIntent = null;
                            Playlist list = playlist;
                            if (list != null) {
                                AudioItem station = list.getItem(index);
                                if (station != null) {
                                    String text = describeItem(station);

                                    if (text.length() == 0) {
                                        text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, styleIndex));
                                    }

                                    shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.setType("text/plain");

                                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                                } else {
                                    Toast
                                            .makeText(
                                                    this,
                                                    R.string.error_could_not_get_selected_item,
                                                    Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                        .show();
                            }

                            if (shareIntent != null) {
                                startActivity(shareIntent);
                            }
                        }
                        handled = true;
                        break;

                    case 6:
                        Playlist list = playlist;
                        if (list != null) {
                            final AudioItem station = list.getItem(index);
                            if (station != null) {
                                station.getType().isLiveStream();

                                // Fetch and display the track's information
                                pendingTrackInfoItem = station;
                                showDialog(DIALOG_GETTING_TRACK_INFO);
                            }
                        }
                        handled = true;
                        break;

                    case 11:
                        list = playlist;
                        if (list != null) {
                            final AudioItem station = list.getItem(index);
                            // Groups 11 and 12 differ only in the autoplay value; live streams and
                            // items that are not downloadable are consumed without downloading.
                            // Without a connected cache service the same request goes out as a
                            // DOWNLOAD intent.
                            if (station != null && station.isDownloadable()) {
                                if (station.getType().isLiveStream()) {
                                    handled = true;
                                    break;
                                }

                                if (audioCacheService != null) {
                                    audioCacheService.download(station.getUri(), false, true);
                                } else {
                                    Intent intent = new Intent(
                                            "com.mivorio.dev315366.app300826.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra(
                                            "com.mivorio.dev315366.app300826.extra.FROM_URI",
                                            station.getUri());
                                    intent.putExtra(
                                            "com.mivorio.dev315366.app300826.extra.AUTOPLAY",
                                            true);
                                    startService(intent);
                                }
                            }
                        }
                        handled = true;
                        break;

                    case 12:
                        list = playlist;
                        if (list != null) {
                            final AudioItem station = list.getItem(index);
                            if (station != null && station.isDownloadable()) {
                                if (station.getType().isLiveStream()) {
                                    handled = true;
                                    break;
                                }

                                if (audioCacheService != null) {
                                    audioCacheService.download(station.getUri(), false, false);
                                } else {
                                    Intent intent = new Intent(
                                            "com.mivorio.dev315366.app300826.AudioCache.action.DOWNLOAD",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra(
                                            "com.mivorio.dev315366.app300826.extra.FROM_URI",
                                            station.getUri());
                                    intent.putExtra(
                                            "com.mivorio.dev315366.app300826.extra.AUTOPLAY",
                                            false);
                                    startService(intent);
                                }
                            }
                        }
                        handled = true;
                        break;

                    case 13:
                        list = playlist;
                        // Cancelling a download needs a connected cache service; otherwise nothing
                        // happens.
                        if (list != null && audioCacheService != null) {
                            final AudioItem station = list.getItem(index);
                            if (station != null) {
                                audioCacheService.cancelDownload(station.getUri());
                            }
                        }
                        handled = true;
                        break;

                    // Groups 14 and 15 both start the selected track.
                    case 14:
                        playTrack(index);
                        handled = true;
                        break;

                    case 15:
                        playTrack(index);
                        handled = true;
                        break;

                    case 16:
                        if (audioService != null) {
                            // Pause and stop only act when the selected row is the service's
                            // current track in this same playlist.
                            boolean isCurrent = playlist != null
                                    && playlist.isSameAs(audioService.getPlaylist())
                                    && playlist.isCurrentIndex(index);
                            if (isCurrent) {
                                audioService.refreshPlaylist();
                                audioService.setAutoPlay(false);

                                Intent intent = new Intent(audioService.getPauseAction(), null,
                                        this, audioService.getClass());
                                startService(intent);
                            }
                        }
                        handled = true;
                        break;

                    case 17:
                        if (audioService != null) {
                            boolean isCurrent = playlist != null
                                    && playlist.isSameAs(audioService.getPlaylist())
                                    && playlist.isCurrentIndex(index);
                            if (isCurrent) {
                                audioService.refreshPlaylist();
                                audioService.setAutoPlay(false);

                                Intent intent = new Intent(audioService.getStopAction(), null,
                                        this, audioService.getClass());
                                startService(intent);
                            }
                        }
                        handled = true;
                        break;

                    case 18:
                        if (audioService != null && playlist != null) {
                            boolean needsRefresh = false;
                            // Resetting the current track rewinds the service and zeroes its
                            // cached progress; any other track only has its cached progress
                            // zeroed, which needs the cache service. The rows are redrawn only
                            // when something changed.
                            boolean isCurrent = playlist.isSameAs(audioService.getPlaylist())
                                    && playlist.isCurrentIndex(index);
                            if (isCurrent) {
                                audioService.refreshPlaylist();
                                audioService.setAutoPlay(false);

                                audioService.resetPosition();
                                if (audioCacheService != null) {
                                    audioCacheService.setProgress(playlist.getUri(index), 0);
                                }

                                needsRefresh = true;
                            } else if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(index), 0);
                                needsRefresh = true;
                            }

                            if (needsRefresh) {
                                BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                                if (listAdapter != null) {
                                    listAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                        handled = true;
                        break;

                    case 19:
                        list = playlist;
                        if (list != null) {
                            final AudioItem station = list.getItem(index);
                            if (station != null) {
                                if (audioCacheService != null) {
                                    // Deletion goes to the bound cache service directly or, while
                                    // it is disconnected, as a DELETE intent.
                                    audioCacheService.deleteCachedFile(station.getUri());
                                }  else {
                                    Intent intent = new Intent(
                                            "com.mivorio.dev315366.app300826.AudioCache.action.DELETE",
                                            null,
                                            getApplicationContext(),
                                            AudioCacheService.class);
                                    intent.putExtra(
                                            "com.mivorio.dev315366.app300826.extra.FROM_URI",
                                            station.getUri());
                                    startService(intent);
                                }
                            }
                        }
                        handled = true;
                        break;
                }
        }

        return handled ? true : super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // The controls layout is inflated into the stub; if nothing comes back the stub is hidden.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            stub.setInflatedId(View.NO_ID);
            View music_player = stub.inflate();
            View controlView = music_player;
            if (controlView == null) {
                stub.setVisibility(View.GONE);
            } else {
                // Style the text in the controls
                TextView nowPlayingView = (TextView) controlView.findViewById(
                        R.id.track_title);
                if (nowPlayingView != null) {
                    try {
                        // The parse is wrapped so that a rejected color string leaves the title at
                        // its layout color.
                        nowPlayingView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException ex) {
                        // Keep the default color
                    }
                }
            }
        }

        // Hook for play button
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        // Hook for pause button
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        // Style the title
        if (styleIndex == -1) {
            styleIndex = ActionBarHelper.getThemeId(this);
        }
        // Set up the action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, styleHelper.resolve(this, "list"));
            ActionBarHelper.applyTheme(this,
                actionBar, styleIndex);
        }

        ListView listView = getListView();

        // Register view for context menu
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.setBitmapFromResource(backgroundImage, getResources(),
                R.drawable.radio42055_background_image);
        }

        View frosting =
        findViewById(R.id.background_frosting);
        if (frosting != null) {
            // ARGB color with an alpha of 0x7F, about half transparent, laid over the background
            // image.
            frosting.setBackgroundColor(0x7F333333);
        }
        // 24 * 60 * 60 * 1000 = 86,400,000 milliseconds.
        final int ONE_DAY = 24 * 60 * 60 * 1000;

        // Retrieve data from bundle
        boolean pendingTrackInfoFetch = false;
        if (savedInstanceState != null) {
            // Restore previous state
            pendingTrackInfoFetch = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = pendingTrackInfoFetch;

            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null) {
                pendingTrackInfoFetch = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // The controls stub is already inflated at this point, so the title view exists to
                // receive the restored text.
                setTrackTitle(statusText);
            }

            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        needsListRefresh = false;

        // When the manager is idle, this start decides how the playlist is obtained; when it is
        // busy, its result arrives later through playlistManagerReceiver.
        boolean managerBusy = Radio42055_PlaylistManager.isLoadingOrExpanding(this);
        if (!managerBusy) {
            playlistExpandable = Playlist.isExpandable(
               this,
               R.array.Radio42055_track_types,
               R.array.Radio42055_track_files
           );
            // Populate the playlist from an external resource
            if (playlistExpandable) {
                // Load the saved playlist; any age is accepted while track info is pending
                needRefreshAction = true;
                loadPlaylist(!showingTrackInfo && !pendingTrackInfoFetch ? ONE_DAY : 0);
            } else {
                PlaylistBuilder builder = new PlaylistBuilder(Radio42055.this);
                // A non-expandable playlist is built straight from the four array resources and
                // shown at once, with no trip through the manager.
                playlist = builder
                       .setName("Radio42055/radio_playlist_300826_315366_42055")
                       .setTracks(this,
                               R.array.Radio42055_track_files, R.array.Radio42055_track_titles,
                               R.array.Radio42055_track_descriptions,
                               R.array.Radio42055_track_types)
                       .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                       .setPlaylistMode(getPlaylistMode())
                       .setRepeatMode(RepeatMode.OFF)
                       .setOwnerClass(getClass().getName())
                       .build();
                updateList(listView);
            }
        } else {
            // The playlist manager is already working
            if (savedInstanceState == null) {
                // After rotation these values came from the bundle, so they are only recomputed on
                // a fresh start.
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio42055_track_types,
                        R.array.Radio42055_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Radio42055_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Tell device to change the volume up and down buttons to streaming music
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityLifecycleHelper.onCreate(Radio42055.this);

        LaunchHelper.onCreate(this);

        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Records the display's rotation at creation time in screenRotationValue.
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            screenRotationValue = display.getRotation();
        }
    }

    /**
      Creates the list's context menu.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Enable menu items
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Item ids carry the row position without the offset; onContextItemSelected adds
        // listOffset again.
        int index = info.position + listOffset;
        Playlist currentPlaylist = playlist;
        // No entries are added for an invalid index or without a playlist, so the menu stays
        // empty.
        if (currentPlaylist != null && currentPlaylist.isValidIndex(index)) {
            AudioItem item = currentPlaylist.getItem(index);

            // Set the header from the station
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());

                // Show Track Info
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs telephony, while notification and alarm entries only
            // need their flags.
            boolean ringtoneSupported = ringtoneMenuEnabled && hasPhoneService();

            if (ringtoneSupported) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }

        }
    }

    /*
     * Creates a dialog.
     * @see android.app.Activity#onCreateDialog(int)
     */
    @Override
	protected Dialog onCreateDialog(int id) {
        // Dialogs created here are kept and reused by the activity, so per-show content belongs in
        // onPrepareDialog; ids this method does not know go to the superclass.
        Dialog dialog = null;
        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;

            case DIALOG_TRACK_INFO:
                // The inflated view is kept in trackInfoView so onPrepareDialog can fill it each
                // time the dialog is shown.
                trackInfoView = LayoutInflater.from(this)
                        .inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                   .setTitle(R.string.track_info_dialog_title)
                   .setView(trackInfoView)
                   .setPositiveButton(android.R.string.ok,
                           new DismissFlagClickListenerV2(Radio42055.this))
                   .setOnCancelListener(new DismissFlagResetListenerV2(Radio42055.this))
                   .create();
                break;

            case DIALOG_GETTING_TRACK_INFO:
                // The spinner is indeterminate because the fetch reports no progress; its cancel
                // listener is a TaskCancelListenerV2.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new TaskCancelListenerV2(Radio42055.this));
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Sets the menu in the menu bar.
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // Hook in the Share action
        if (shareActionEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider actionProvider =
                    (ShareActionProvider) item.getActionProvider();
                actionProvider.setShareHistoryFileName("share_history.xml");
                actionProvider.setShareIntent(createShareIntent());
            }
        } else {
            // Remove the Share action when it is disabled
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only when needRefreshAction is true, and a progress request
        // made before the menu existed is replayed now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the track info task and releases the background image.
     * @see android.app.ListActivity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();

        // Stop any track info fetch in progress
        if (trackInfoTask != null) {
            // cancel(true) lets a running fetch be interrupted so its callback does not reach a
            // destroyed activity.
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        // Remove dialog fields
        pendingTrackInfoItem = null;

        audioService = null;

        if (backgroundImage != null) {
            // Both the image and the background drawable are cleared and the view reference
            // dropped.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /*
     * Starts playing the selected track
     */
    @Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
        int index = listOffset + position;
        // Negative indexes are ignored.
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Handles clicking on a menu item.
     * @see android.app.ListActivity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled = false;
        switch (menuItem.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;

            case R.id.refresh:
                // The scroll position is saved first, so updateList can return to it once the
                // expanded playlist arrives.
                savePlaybackState();

                expandPlaylist();
                handled = true;
                break;

            // The three repeat entries only count as handled when a playlist exists.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;

            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }

                // Nothing playing or just stopped
                Toast.makeText(this, R.string.no_current_track,
                    Toast.LENGTH_LONG).show();
                handled = true;
                break;

            case R.id.share:
                startActivity(createShareIntent());
                handled = true;
                break;
        }

        // Let the action bar helper handle clicks on its icon
        return handled || ActionBarHelper.handleOptionsItem(this, menuItem)
                || super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        // The list position and player state are saved every time the activity leaves the
        // foreground.
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        savePlaybackState();
        retainingConfig = false;
    }

    @Override
	protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO:
                // Only filled while showingTrackInfo is set, so a dialog restored without data
                // keeps its previous text.
                if (showingTrackInfo && trackInfoView != null) {
                    // Update the view's values
                    TextView titleView = (TextView) trackInfoView
                            .findViewById(R.id.title_text);
                    if (titleView != null) {
                        // A missing title is shown as the track_has_no_title text instead of an
                        // empty line.
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleView.setText(trackInfoTitle);
                        } else {
                            titleView.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View artistHeading =
                    		trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine =
                    		trackInfoView.findViewById(R.id.artist_line);
                    TextView artistView =
                            (TextView) trackInfoView.findViewById(R.id.artist_text);
                    // Artist, album, year, shoutcast and description each have a heading, a
                    // divider line and a text view; all three are shown together when the value is
                    // non-empty and hidden together otherwise.
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistView != null) {
                            artistView.setText(trackInfoArtist);
                            artistView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistView != null) {
                            artistView.setVisibility(View.GONE);
                        }
                    }

                    View albumHeading =
                            trackInfoView.findViewById(R.id.album_heading);
                    View albumLine =
                            trackInfoView.findViewById(R.id.album_line);
                    TextView albumView =
                            (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumView != null) {
                            albumView.setText(trackInfoAlbum);
                            albumView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumView != null) {
                            albumView.setVisibility(View.GONE);
                        }
                    }

                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearView = (TextView)
                            trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null
                            && trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearView != null) {
                            yearView.setText(trackInfoYear);
                            yearView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearView != null) {
                            yearView.setVisibility(View.GONE);
                        }
                    }

                    View shoutcastHeading =
                            trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine =
                            trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastView =
                            (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastView != null) {
                            shoutcastView.setText(trackInfoShoutcast);
                            shoutcastView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastView != null) {
                            shoutcastView.setVisibility(View.GONE);
                        }
                    }

                    View descriptionHeading =
                    		trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine =
                    		trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionView =
                            (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionView != null) {
                            descriptionView.setText(trackInfoDescription);
                            descriptionView.setVisibility(View.VISIBLE);

                            ScrollView sv =
                            		(ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (sv != null) {
                                // Posted to the scroll view so it runs after onPrepareDialog has
                                // returned, not during the current setup.
                                sv.post(new ScrollToPositionRunnableV2(Radio42055.this, sv));
                            }
                        }
                    } else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (descriptionView != null) {
                            descriptionView.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            case DIALOG_GETTING_TRACK_INFO:
                final AudioItem item = pendingTrackInfoItem;
                if (item != null) {
                    // Live streams read their metadata from the stream URI; other items are read
                    // from an asset or from their URI with a TrackInfoCallback2 callback.
                    if (item.getType().isLiveStream()) {
                        pendingTrackInfoItem = item;
                        MetadataUpdateCallback callback =
                            new MetadataUpdateCallback(Radio42055.this, item);
                        RemoteTrackInfoFetcher fetcher = new RemoteTrackInfoFetcher(callback);
                        trackInfoTask = fetcher;
                        fetcher.execute(item.getUri());
                    } else {
                        pendingTrackInfoItem = item;
                        TrackInfoCallback2 shim =
                            new TrackInfoCallback2(Radio42055.this, item);
                        boolean isAssetPlay = item.isAsset();
                        if (isAssetPlay) {
                            AssetTrackInfoFetcher fetcher = new AssetTrackInfoFetcher(shim);
                            trackInfoTask = fetcher;
                            try {
                                String fileName = item.getUri();
                                String folder = playlist != null ? playlist.getFolder() : null;
                                // Assets are opened relative to the playlist folder when there is
                                // one: folder "audio" and uri "a.mp3" give "audio/a.mp3", while a
                                // null or empty folder leaves "a.mp3".
                                String filePath = folder != null && !"".equals(folder)
                                        ? folder + "/" + fileName : fileName;

                                AssetFileDescriptor afd = getAssets().openFd(filePath);
                                fetcher.execute(afd);
                            } catch (IOException ex) {
                                // If the asset cannot be opened, the task and item are cleared and
                                // a TrackOnlyInfoApplier is posted for the item instead.
                                ex.printStackTrace();
                                trackInfoTask = null;
                                pendingTrackInfoItem = null;
                                if (mainHandler != null) {
                                    mainHandler.post(new TrackOnlyInfoApplier(Radio42055.this, item));
                                }
                            }
                        } else {
                            RemoteTrackInfoTask task = new RemoteTrackInfoTask(shim);
                            trackInfoTask = task;
                            task.execute(item.getUri());
                        }
                    }
                } else {
                    // No item to fetch track info for
                    if (mainHandler != null) {
                        // With no item to look up, a TrackInfoErrorToastV2 is posted instead of
                        // starting a fetch.
                        mainHandler.post(new TrackInfoErrorToastV2(Radio42055.this));
                    }
                }
                break;
        }
    }

    /**
     * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /*
     * Expands or reloads the playlist depending on the playlist manager's status
     */
    @Override
	protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are handled: EXPANDED repeats the expansion, SAVED reloads the
        // file with a one-day max age, and any other status does nothing.
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status =
                    Radio42055_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
            }

        }
    }

    /*
     * Restores the saved list state.
     */
    @Override
	protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        // Kept until onResume so the list state is applied there and then cleared.
        listState = inState.getParcelable("listState");
    }

    /*
     * Applies the restored list state.
     * @see android.app.Activity#onResume()
     */
    @Override
	protected void onResume() {
        super.onResume();

        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }

    /*
     * Called before the activity is destroyed due to changing configuration.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /*
     * Saves the view state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The list state is stored in the field too, not only in the bundle.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        AudioItem getInfoItem = pendingTrackInfoItem;
        if (getInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", getInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is only read while the dialog is showing; otherwise the last stored
        // value is saved unchanged.
        if (showingTrackInfo && trackInfoView != null) {
            // Find the scroll position
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        // The keys match those read in onCreate, so the refresh progress, the refresh action and
        // the expandable flag come back after rotation.
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * Sets up the service connection.
     * @see android.app.ListActivity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);

        // Refresh the action bar style
        ActionBarHelper.updateActionBar(
            getSupportActionBar(), styleIndex);

        PlayerType nativeMediaType = PodcastPreferences.getDefaultPlayMode(this);
        mediaSourceType = nativeMediaType;

        // Bind only once per start; bindRequested stays set until onStop unbinds.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;

            Intent intent = new Intent(
                    "com.mivorio.dev315366.app300826.audio.action.START",
                    null, this, AudioService.class);
            // The START intent carries PLAYER_TYPE 3, the same value the play button sends.
            intent.putExtra("com.mivorio.dev315366.app300826.extra.PLAYER_TYPE", 3);
            bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        }

        // Connect to the audio service receiver
        if (audioReceiver == null) {
            // Receives the service's state, now playing text, position, track and error
            // broadcasts.
            IntentFilter filter = new IntentFilter(
                "com.mivorio.dev315366.app300826.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app300826.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app300826.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app300826.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app300826.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new Radio42055AudioServiceReceiver(Radio42055.this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }

        // Connect to the ringtone receiver
        if (ringtoneReceiver == null) {
            // Create receiver to receive notifications when ringtone is set
            IntentFilter filter = new IntentFilter(
                "com.mivorio.dev315366.app300826.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app300826.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Radio42055SetRingtoneReceiver(Radio42055.this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        // Connect to the playlist manager receiver
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                "com.mivorio.dev315366.app300826.Radio42055.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction(
                "com.mivorio.dev315366.app300826.Radio42055.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(
                "com.mivorio.dev315366.app300826.Radio42055.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
                "com.mivorio.dev315366.app300826.Radio42055.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app300826.Radio42055.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Radio42055PlaylistManagerReceiver(Radio42055.this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Connect to the audio cache service and its receiver
        if (!cacheServiceBound) {
            // The cache service is bound on every start, independent of the audio service.
            cacheServiceBound = bindService(new Intent(this, AudioCacheService.class),
                    audioCacheConnection, BIND_AUTO_CREATE);
        }
        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter(
                "com.mivorio.dev315366.app300826.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev315366.app300826.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev315366.app300826.AudioCache.broadcast.DELETED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            // The cache receiver is given this activity through its field before being registered.
            cacheReceiver = new Radio42055AudioCacheServiceReceiver();
            cacheReceiver.radio = this;
            registerReceiver(cacheReceiver, filter);
        }

        /*
         * Update the now playing title
         */
        updateNowPlaying();
    }

    /**
     * Unbinds from the service.
     * @see android.app.ListActivity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();

        // The playlist is saved on stop unless the manager is already saving or expanding it.
        if (playlistExpandable
                && !Radio42055_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbinding and unregistering mirror onStart one for one, so the next start binds and
        // registers again from scratch.
        if (bindRequested) {
            unbindService(serviceConnection);
            serviceBound = false;
            bindRequested = false;
        }

        // Disconnect the receiver
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        // Disconnect the ringtone receiver
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        // Disconnect the playlist manager receiver
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Disconnect from the audio cache service and its receiver
        if (cacheServiceBound) {
            unbindService(audioCacheConnection);
            cacheServiceBound = false;
        }
        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        // Drop the cached views
        trackTitleView = null;
        seekBar = null;

        // Clears any spinner and pending progress so a later start begins without one.
        hideRefreshProgress();
        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        if (audioService != null) {
        }
    }

    private void savePlaybackState() {
        // Save the list position and playback state to the preferences
        int listIndex = getListView().getFirstVisiblePosition();
        View currentItem = getListView().getChildAt(0);
        int listTop = (currentItem == null) ? 0 : currentItem.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                Playlist list = playlist;
                if (list != null) {
                    String key = "playerState";
                    // Player state and current index are stored only when a playlist exists, in
                    // this activity's own preferences rather than the shared file used for the
                    // playlist and repeat modes.
                    editor.putString(key, list.getPlayerState().name());
                    editor.putInt("currentTrack", list.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }
}
