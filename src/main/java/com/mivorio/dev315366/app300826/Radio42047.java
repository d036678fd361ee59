/*
 * Runs a radio playlist screen: it shows the playlist's tracks in a list, sends play, pause, stop
 * and skip commands to the bound AudioService as intents, and uses the bound AudioCacheService for
 * downloads and cached files. The playlist is either built at once from resource arrays or, when
 * expandable, loaded and expanded by Radio42047_PlaylistManager, which reports back by broadcasts.
 * onStart binds both services and registers four broadcast receivers; onStop saves the playlist,
 * unbinds and unregisters them, so the two methods must stay mirrored. Shuffle and repeat modes
 * are kept in the activity's playlist, in the service and in shared preferences. Track info is
 * fetched in the background behind progress dialog 3 and shown in dialog 2.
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

public class Radio42047 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Listens for the playlist manager's loaded, not-loaded, saved, expanded and error broadcasts.
     * It is registered in onStart and unregistered and set back to null in onStop; the null value
     * is what lets onStart know it must register again.
     */
    private Radio42047PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Every use checks this for null first; when it is null, downloads and some deletions are sent
     * to AudioCacheService as intents instead of direct calls.
     */
    AudioCacheService audioCacheService;

    /**
     * Holds the result of bindService for the cache in onStart; while it is true, onStop still
     * owes an unbindService call, and it is cleared after that call.
     */
    boolean cacheAvailable;

    AudioCacheStore loadingTask;

    /**
     * The same connection object must be passed to bindService and to unbindService, so it is
     * created once per activity and reused.
     */
    private ServiceConnection cacheConnection = new CacheConnectionA(this);

    /**
     * The playback service; most paths check it for null. Playback commands are not called on it
     * directly: they are intents built from the action strings it returns and sent with
     * startService.
     */
    AudioService audioService;

    /**
     * Receives the player's state, now-playing text, position, track-change and error broadcasts
     * while the activity is started.
     */
    private Radio42047AudioServiceReceiver audioServiceReceiver;

    /**
     * Receives SetRingtoneService's ringtone-set and error broadcasts.
     */
    private Radio42047SetRingtoneReceiver ringtoneReceiver;

    /**
     * Receives the cache's loaded, downloaded and deleted broadcasts; it gets this activity
     * through its radio field rather than through a constructor.
     */
    private Radio42047AudioCacheServiceReceiver cacheReceiver;

    /**
     * Used by onStart and playTrack to bind the player; onStop unbinds it only when
     * serviceStarting shows that a bind was made.
     */
    private ServiceConnection playerConnection = new RadioConnectionA(this);

    /**
     * This field and the five after it hold the text that dialog 2 shows. onPrepareDialog reads
     * them, and onSaveInstanceState and onCreate carry them through the bundle so the dialog can
     * be shown again after the activity is recreated.
     */
    String trackInfoTitle;

    String trackInfoAlbum;

    String trackInfoArtist;

    String trackInfoYear;

    String trackInfoShoutcast;

    String trackInfoDescription;

    /**
     * The last text passed to setTrackTitle. It is saved as "StatusText" so onCreate can put the
     * title line back after recreation.
     */
    String statusText;

    /**
     * The vertical scroll of the track info dialog. It is captured only while that dialog is
     * showing, and resetTrackInfoScroll sets it back to 0.
     */
    int trackInfoScrollY;

    /**
     * Restored from the bundle. It decides whether onPrepareDialog fills dialog 2, and in onCreate
     * it forces an immediate playlist reload.
     */
    boolean showingTrackInfo;

    /**
     * The fetch started by onPrepareDialog for dialog 3. onDestroy cancels it, and
     * clearTrackInfoTask forgets it once it ends.
     */
    TrackInfoTask trackInfoLoadTask;

    /**
     * Only the most recent task from refreshCacheState is kept here, and that is the one onStop
     * cancels.
     */
    private CacheRefreshTask cacheSyncTask;

    /**
     * -1 means the theme has not been resolved yet; onCreate fills it once from ActionBarHelper,
     * and it is then used for action bar styling and for the fallback share title.
     */
    int themeId = -1;

    /**
     * Set to true in onRetainNonConfigurationInstance and back to false in onPause.
     */
    private boolean configRetained;

    /**
     * Added to list positions to get playlist indices in the click, context menu and context item
     * handlers.
     */
    private int listOffset;

    /**
     * Refreshed from PodcastPreferences in every onStart.
     */
    private PlayerType sourceType = PlayerType.STREAM;

    /**
     * List view state moved from onRestoreInstanceState to onResume. It is set to null after it is
     * applied, so it is applied only once.
     */
    private Parcelable listState;

    /**
     * Null when the refresh action was removed or the options menu has not been created yet;
     * showRefreshProgress then records progressPending instead of showing a spinner.
     */
    private MenuItem refreshMenuItem;

    private View trackInfoView;

    /**
     * Created lazily and reused, so each new status message replaces the text of the same toast
     * instead of building another one.
     */
    private Toast statusToast = null;

    /**
     * Null while an expandable playlist is still being loaded by the playlist manager, which is
     * why nearly every method checks it before use.
     */
    Playlist playlist;

    /**
     * True when the resource arrays describe a playlist that the playlist manager must expand. It
     * decides whether onRestart reloads and whether onStop saves, and it is kept in the bundle.
     */
    private boolean playlistExpandable;

    private ImageView backgroundImage;

    private ImageButton playButton;

    private ImageButton pauseButton;

    private ImageButton stopButton;

    /**
     * This view, the title view and the seek bar are looked up lazily with findViewById and
     * cached. onStop and playTrack set some of them back to null so they are looked up again.
     */
    TextView timeCurrentView;

    private TextView trackTitleView;

    SeekBar seekBar;

    /**
     * Paired with serviceStarting: onStop clears both flags once it has unbound the player.
     */
    boolean serviceBound = false;

    /**
     * Set just before each bindService call on playerConnection. It stops onStart from binding
     * twice and tells onStop that an unbind is needed.
     */
    private boolean serviceStarting = false;

    /**
     * When set, updateListAdapter starts track 0 once and then clears it. onCreate resets it to
     * false each time.
     */
    boolean pendingAutoPlay;

    /**
     * With these three flags false, onCreateContextMenu leaves out the ringtone, notification and
     * alarm entries, and their handlers in onContextItemSelected do nothing.
     */
    private boolean ringtoneMenuEnabled = false;

    private boolean notificationMenuEnabled = false;

    private boolean alarmMenuEnabled = false;

    /**
     * Enables the Share entry in the context menu.
     */
    private boolean shareMenuEnabled = true;

    /**
     * When false, onCreateOptionsMenu removes the share action from the options menu.
     */
    private boolean shareActionEnabled = false;

    boolean showTimeNext = false;

    /**
     * Decides whether onCreateOptionsMenu keeps the refresh action. It is set when the playlist is
     * expandable and is kept in the bundle.
     */
    private boolean refreshAvailable;

    /**
     * Records that a refresh spinner was asked for before the refresh menu item existed.
     * onCreateOptionsMenu replays it, and it survives recreation through the bundle.
     */
    private boolean progressPending;

    /**
     * Created on the activity's thread, so the track info results it posts in onPrepareDialog run
     * on that thread.
     */
    private final Handler handler = new Handler();

    /**
     * Drives the blinking of the current time; startBlinking and stopBlinking control it.
     */
    PlaybackTimer blinkTimer = new PlaybackTimer(new BlinkTaskA(this));

    /**
     * The item whose track info is being fetched. It is saved as "GettingTrackInfo" so a fetch in
     * progress is known again after recreation, and it is cleared when the task ends or the
     * activity is destroyed.
     */
    AudioItem pendingTrackInfoItem;

    /**
     * Posted on the current-time view with a 1000 ms delay by updateNowPlaying while the service
     * is playing.
     */
    Runnable progressRunnable = new ProgressUpdaterA(this);

    /**
     * The display rotation recorded at the end of onCreate; -1 until then.
     */
    private int lastRotation = -1;

    private static boolean sDebug = true;

    /**
     * Shared by all instances; onCreate uses it to resolve the "list" style for the action bar.
     */
    private static ListThemer sThemeHelper = new ListThemer();

    /**
     * Builds the share text for one item: the title followed by "(artist, album, year)" with only
     * the parts that are present. For example, title "Song", artist "A", no album and year "1999"
     * gives "Song (A, 1999)". When there is no title, the URI alone is used. A null item, or an
     * item with neither title nor URI, gives "" rather than a "listening to" phrase.
     */
    private String describeItem(AudioItem item) {
        String res = "";
        if (item != null) {
            res = item.getTitle();
            if (res != null && res.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtistAlbum = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                // The brackets appear only when at least one of the three parts is non-empty. Each
                // part after the first is preceded by ", ", so album "Best" with year "2001" and
                // no artist gives " (Best, 2001)".
                if (hasArtistAlbum || hasAlbum || hasYear) {
                    res += " (";
                    if (hasArtistAlbum) {
                        res += artist;
                        if (hasAlbum) {
                            res += ", " + album;
                        }
                        if (hasYear) {
                            res += ", " + year;
                        }
                    } else if (hasAlbum) {
                        res += album;
                        if (hasYear) {
                            res += ", " + year;
                        }
                    } else if (hasYear) {
                        res += year;
                    }
                    res += ")";
                }
                // The URI is added only for items that ask for it, after a single space.
                if (item.shouldShareUri()) {
                    if (res.length() > 0)
                        res += " ";
                    res += item.getUri();
                }
            } else {
                // Without a title the URI stands alone; a null URI becomes "" so the final length
                // test still works.
                res = item.getUri();
                if (res == null || res.length() <= 0) {
                    res = "";
                } else {
                    res = item.getUri();
                }
            }
        }
        // An empty result returns "" instead of a formatted phrase, so callers can test length()
        // == 0 and substitute the app title, as the share context menu does.
        return res.length() > 0 ? getString(R.string.listening_to, res) : "";
    }

    /**
     * Checks, in this order: external storage is mounted, a playlist exists, the index is valid
     * and gives an item, the item is not a live stream, and, for the ringtone type only, the
     * device has a phone. Each failed check shows a long toast and stops. On success the work is
     * handed to SetRingtoneService with the item, the playlist folder and the type;
     * ringtoneReceiver listens for that service's broadcasts.
     */
    private void setAsRingtone(int pos, int ringtoneType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(pos)) {
                    item = playlist.getItem(pos);
                }
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        // ringtoneTypeName accepts only the three RingtoneManager types and throws
                        // IllegalArgumentException for any other value, so callers must pass one
                        // of those constants.
                        Toast t = Toast.makeText(Radio42047.this, getString(R.string.unable_to_set_live_stream,
                                ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG);
                        t.show();
                    } else if (hasPhoneService() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                        Intent intent = new Intent(Radio42047.this, com.mivorio.dev315366.app300826.SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app300826.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev315366.app300826.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.mivorio.dev315366.app300826.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneType);
                        startService(intent);
                    } else {
                        Toast t = Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
                        t.show();
                    }
                } else {
                    Toast t = Toast.makeText(Radio42047.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                    t.show();
                }
            } else {
                Toast t = Toast.makeText(Radio42047.this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                t.show();
            }
        } else {
            Toast t = Toast.makeText(Radio42047.this,
                    getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)),
                    Toast.LENGTH_LONG);
            t.show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing staleMillis as the
     * maximum age; onCreate passes 0 to force a reload. The outcome comes back as broadcasts, and
     * playlistManagerReceiver hears them only between onStart and onStop.
     */
    private void loadPlaylistIfStale(long staleMillis) {
        Intent intent = new Intent("com.mivorio.dev315366.app300826.Radio42047.PlaylistManager.action.LOAD", null, this,
                Radio42047_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME", "Radio42047_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.MAX_AGE_MILLISECS", staleMillis);
        startService(intent);
    }

    /**
     * The first call creates the PlaylistAdapter; later calls hand the current playlist to the
     * existing adapter, so the list view keeps the same adapter object. A null list does nothing,
     * which also skips the auto-play step.
     */
    void updateListAdapter(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio42047));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Reads the scroll position that savePlaylistState wrote to the activity's private
            // preferences. When nothing has been saved, the defaults 0 and 0 show the list from
            // the top. This file is separate from the shared "AudioActivity" file that holds the
            // modes.
            SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
            if (settings != null) {
                int oldPosition = settings.getInt("listIndex", 0);
                int oldTop = settings.getInt("listTop", 0);
                // Uses getListView() rather than the list parameter, so the restore applies to the
                // activity's own list.
                getListView().setSelectionFromTop(oldPosition, oldTop);
            }
            // Start the first track when the service is stopped, or paused on
            // another playlist.
            if (pendingAutoPlay && playlist != null && audioService != null) {
                // For example, if the service is paused on another playlist, sameList is false and
                // track 0 starts; if it is paused on this playlist, the paused track is left
                // alone.
                boolean sameList = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !sameList)) {
                    playTrack(0);
                }
                // Cleared whether or not playback started, so auto-play happens at most once per
                // request.
                pendingAutoPlay = false;
            }
        }
    }

    /**
     * Sets the mode on this activity's playlist and on the service's playlist, which may be a
     * different object, and stores it under PLAYLIST_MODE in the shared "AudioActivity"
     * preferences. currentShuffleMode reads that key first. A null or empty message keeps the
     * change silent, as the options menu uses it.
     */
    private void applyShuffleMode(PlaylistMode mode, String modeText) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
        }
        Playlist sourceData = null;
        if (audioService != null) {
            sourceData = audioService.getPlaylist();
        }
        if (sourceData != null) {
            sourceData.setPlaylistMode(mode);
        }
        SharedPreferences settings = getSharedPreferences("com.mivorio.dev315366.app300826.AudioActivity", Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously and returns only after the write; the new value is
                // already visible to the next getString on these preferences.
                editor.commit();
            }
        }
        if (modeText != null && modeText.length() > 0) {
            showStatus(modeText);
        }
    }

    /**
     * Sets the repeat mode on the service itself rather than on the service's playlist, and on the
     * activity's playlist, then stores it under REPEAT_MODE in the shared "AudioActivity"
     * preferences. A null or empty message shows no toast.
     */
    private void applyRepeatMode(RepeatMode repeat, String repeatText) {
        if (audioService != null) {
            audioService.setRepeatMode(repeat);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeat);
        }
        SharedPreferences settings = getSharedPreferences("com.mivorio.dev315366.app300826.AudioActivity", Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeat.name());
                editor.commit();
            }
        }
        if (repeatText != null && repeatText.length() > 0) {
            showStatus(repeatText);
        }
    }

    /**
     * Null or empty messages are ignored. The toast is built once with empty text, and later calls
     * only replace its text and show it again.
     */
    private void showStatus(String msg) {
        if (msg != null && msg.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(msg);
                statusToast.show();
            }
        }
    }

    /**
     * The pause button is shown only when the service is playing and holds this activity's
     * playlist; in every other case the play button is shown. Exactly one of the two is visible
     * whenever both views are found.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        isPlaying = (isPlaying && isPlayingThisPlaylist());
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        }
    }

    // True if the cache service has a file on disk for the given URI.
    boolean isCached(String uri) {
        // Returns false when no cache service is bound or when the URI is null or empty; otherwise
        // it asks the service for the file path and checks that the file exists on disk.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Marks the position as current, gives the playlist to the service with auto-play off, and
     * sends a play intent carrying TRACK_INDEX. The item is read from the list adapter, so an
     * adapter must already be set. If the service is not bound yet, the same intent is used to
     * bind it; otherwise the now-playing display is refreshed at once.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem)getListAdapter().getItem(position);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app300826.extra.TRACK_INDEX", position);
            startService(intent);
            // updateNowPlaying sets the title only when this view is null, so clearing it makes
            // the next update write the new track's title.
            trackTitleView = null;
            if (!serviceBound) {
                serviceStarting = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    // Hands the given playlist to the service, keeping the track that is
    // currently playing selected when it is part of the new playlist.
    void syncServicePlaylist(Playlist newPlaylist) {
        // Three cases. If the service's playlist equals this activity's playlist, index matching
        // is skipped. If the service holds a playlist that is not the same as newPlaylist, the
        // method returns without handing anything over. If the service has no playlist,
        // newPlaylist is handed over unchanged.
        if (audioService != null && newPlaylist != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                if (!current.equals(playlist)) {
                    if (!current.isSameAs(newPlaylist)) {
                        return;
                    }
                    // The service's current index is reused only if it still points at the
                    // service's current item. Otherwise the item is searched in newPlaylist, first
                    // by identity and then by URI. For example, a track moved from index 4 to 7 is
                    // found at 7 by its URI; no match leaves -1, and the current index is not
                    // changed.
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(current.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The repeat mode is copied from the service whenever the service already has a
                // playlist, so handing over a new list does not change how the service repeats.
                newPlaylist.setRepeatMode(audioService.getRepeatMode());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Does nothing if the current-time view is not in the layout.
     */
    void setTimeCurrent(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView)findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Maps the three RingtoneManager types to their display names and throws
     * IllegalArgumentException for any other value.
     */
    private String ringtoneTypeName(int type) {
        String text;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE :
                text = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION :
                text = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM :
                text = getString(R.string.alarm_sound);
                break;
            default :
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return text;
    }

    void setTrackTitle(String text) {
        // The text is stored even when the view is missing, so onSaveInstanceState can save it and
        // onCreate can restore it.
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Builds an empty playlist with name, shuffle mode, repeat off and owner class, and hands it
     * to the manager through the static setCurrentPlaylist. The EXPAND intent then carries the
     * resource array ids for files, titles, descriptions and types, with saving to the JSON file
     * requested afterwards. The refresh spinner is shown while this runs. If the build fails, a
     * toast is shown and the list keeps the current playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app300826.Radio42047.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio42047_PlaylistManager.class);
        PlaylistBuilder builder = new PlaylistBuilder(this);
        Playlist expandedPlaylist = builder.setName("Radio42047/radio_playlist_300826_315366_42047")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(currentShuffleMode())
                .setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName())
                .build();
        if (expandedPlaylist != null) {
            Radio42047_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
            intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio42047_track_files);
            intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio42047_track_titles);
            intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio42047_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio42047_track_types);
            intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME",
                    "Radio42047_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * The saved PLAYLIST_MODE preference wins. Without it, the mode comes from this activity's
     * playlist, then from the service, and finally defaults to SEQUENTIAL when neither exists.
     */
    final PlaylistMode currentShuffleMode() {
        String savedMode = getSharedPreferences("com.mivorio.dev315366.app300826.AudioActivity", Context.MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        PlaylistMode mode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Stores the first visible row and the pixel offset of its top, so updateListAdapter can
     * restore the exact scroll. For example, row 12 scrolled 30 px up is saved as 12 and -30 and
     * restored with setSelectionFromTop(12, -30). An empty list saves 0 as the offset.
     */
    private void savePlaylistState() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    // Stores the player state name and the current track index with the scroll
                    // position when a playlist exists.
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True whenever the service holds a playlist the same as this one, whether or not it is
     * playing; callers combine it with isPlaying where that matters.
     */
    final boolean isPlayingThisPlaylist() {
        return (audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist()));
    }

    // Stops the blinking of the current time and leaves it visible.
    void stopBlinking() {
        // Does nothing until the current-time view has been looked up, and leaves the view visible
        // so a blink never stops on a hidden frame.
        if (blinkTimer != null && timeCurrentView != null) {
            blinkTimer.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns false only when TelephonyManager reports PHONE_TYPE_NONE; when there is no
     * TelephonyManager, the device is treated as having a phone.
     */
    private boolean hasPhoneService() {
        boolean hasService = true;
        TelephonyManager telMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        if (telMgr != null && telMgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            hasService = false;
        }
        return hasService;
    }

    private Intent createShareIntent() {
        // Current service info
        String summary = "";
        // The first choice is the service's now-playing text, unless it is empty or equals the
        // no_track string. A shareable URI is appended; when the text was rejected, the summary
        // becomes the URI alone, with no "listening to" phrase.
        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                summary = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.shouldShareUri()) {
                    if (summary.length() > 0)
                        summary += " ";
                    summary += item.getUri();
                }
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            summary = describeItem(playlist.getCurrentItem());
        }
        // The last fallback names the app title, so the share text is never empty.
        if (summary.length() == 0) {
            summary = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, summary);
        return share;
    }

    /**
     * onCreateOptionsMenu runs after onCreate, so the refresh item may not exist yet; in that case
     * the request is kept in progressPending and replayed when the menu is built.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    // Puts the seek bar and the current time back to the start.
    void resetProgress() {
        // Does nothing to the bar if the seek bar is missing from the layout, but the time text is
        // still reset.
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeCurrent("0:00");
    }

    /**
     * Clears any pending spinner request as well, so a later menu rebuild does not show the
     * spinner again.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Does nothing unless the service holds this activity's playlist. A position of -1 means the
     * service has no position and is shown as "0:00". While playing, progressRunnable is posted
     * once with a 1000 ms delay. The play and pause buttons are updated in every case that reaches
     * the service.
     */
    final void updateNowPlaying() {
        if (audioService != null && isPlayingThisPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                // The title is written here only after the title view was cleared by playTrack or
                // onStop; otherwise this method leaves the title text unchanged.
                if (trackTitleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int max = audioService.getPosition();
                if (max != -1) {
                    setTimeCurrent(TimeFormatter.format(max));
                } else {
                    setTimeCurrent("0:00");
                }
                if (audioService.isPlaying()) {
                    if (timeCurrentView != null) {
                        timeCurrentView.postDelayed(progressRunnable, 1000);
                    }
                }
            } else {
                setTimeCurrent("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The playlist is passed through the manager's static setCurrentPlaylist rather than in the
     * intent, and it is set before the SAVE intent is started. The file name must match the one
     * used by loadPlaylistIfStale and expandPlaylist.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app300826.Radio42047.PlaylistManager.action.SAVE", null, this,
                Radio42047_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME", "Radio42047_playlist.json");
        Radio42047_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    // Starts the blinking of the current time.
    void startBlinking() {
        // Null-guarded like stopBlinking, although the field is initialised when the activity is
        // built.
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    // Matches the cache's states with the playlist and the player.
    void refreshCacheState() {
        // Each call builds a new task and replaces the field without cancelling the previous one;
        // only the latest task is cancelled by onStop.
        cacheSyncTask = new CacheRefreshTask();
        cacheSyncTask.radio = this;
        cacheSyncTask.execute();
    }

    // Forgets the track info task that ended and its item.
    void clearTrackInfoTask() {
        trackInfoLoadTask = null;
        pendingTrackInfoItem = null;
    }

    // Opens the next track info dialog at its top.
    void resetTrackInfoScroll() {
        trackInfoScrollY = 0;
    }

    // The repeat mode a loaded playlist starts with; it is always off.
    static RepeatMode getRepeatMode() {
        return RepeatMode.OFF;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The helper is notified before the default back handling finishes the activity.
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                // Hands this activity's playlist to the service and plays from the playlist's
                // current index, or from 0 when there is no playlist. Nothing happens until the
                // service is bound.
                case R.id.play :
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.refreshPlaylist();
                        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        intent.putExtra("com.mivorio.dev315366.app300826.extra.TRACK_INDEX",
                                (playlist != null) ? playlist.getCurrentIndex() : 0);
                        intent.putExtra("com.mivorio.dev315366.app300826.extra.PLAYER_TYPE", 3);
                        startService(intent);
                    }
                    break;
                case R.id.pause :
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case R.id.stop :
                    if (audioService != null) {
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                // When the service holds this playlist, the command goes to the service. Otherwise
                // only the local selection moves and the list is redrawn, without starting
                // playback.
                case R.id.prev :
                    if (isPlayingThisPlaylist()) {
                        Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                        startService(intent);
                    } else if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast noPlaylistToast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                        noPlaylistToast.show();
                    }
                    break;
                // Same rule as previous: the service moves to the next track only when it holds
                // this playlist; otherwise the local playlist advances with reason MANUAL.
                case R.id.next :
                    if (isPlayingThisPlaylist()) {
                        Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                        startService(intent);
                    } else if (playlist != null) {
                        playlist.moveToNext(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast noPlaylistToast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                        noPlaylistToast.show();
                    }
                    break;
                case R.id.indicator_shuffle_box :
                    // A two-state toggle: SEQUENTIAL becomes SHUFFLE, and any other mode becomes
                    // SEQUENTIAL.
                    if (currentShuffleMode() == PlaylistMode.SEQUENTIAL) {
                        applyShuffleMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                    } else {
                        applyShuffleMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                    }
                    break;
                case R.id.indicator_repeat_box :
                    // Cycles OFF, ONE_TRACK, ALL_TRACKS, then OFF again. Without a playlist the
                    // mode counts as OFF, so a tap still sets ONE_TRACK on the service and in the
                    // preferences.
                    switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF) {
                        case OFF :
                            applyRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            break;
                        case ONE_TRACK :
                            applyRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            break;
                        case ALL_TRACKS :
                            applyRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                            break;
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;
        // onCreateContextMenu stores the list position as the item id and the action as the group
        // id; listOffset is added back here to get the playlist index. An id of -1 skips every
        // action.
        int selectedPosition = item.getItemId();
        if (selectedPosition != -1) {
            int pos = listOffset + selectedPosition;
            // Every group listed below sets handled to true, even when its feature flag is off, so
            // the superclass is asked only about groups this switch does not list.
            switch (item.getGroupId()) {
                case 1 :
                    // Set as ringtone
                    if (ringtoneMenuEnabled) {
                        setAsRingtone(pos, RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;
                    break;
                case 2 :
                    // Set as notification
                    if (notificationMenuEnabled) {
                        setAsRingtone(pos, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;
                case 3 :
                    // Set as alarm sound
                    if (alarmMenuEnabled) {
                        setAsRingtone(pos, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                    break;
                case 4 : // share
                    if (shareMenuEnabled) {
                        AudioItem audioItem = null;
                        Intent share = null;
                        if (playlist != null) {
                            audioItem = playlist.getItem(pos);
                            if (audioItem != null) {
                                String summary = describeItem(audioItem);
                                if (summary.length() == 0) {
                                    summary = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
                                }
                                share = new Intent(Intent.ACTION_SEND);
                                share.setType("text/plain");
                                share.putExtra(Intent.EXTRA_TEXT, summary);
                            } else {
                                Toast t = Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG);
                                t.show();
                            }
                        } else {
                            Toast t = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                            t.show();
                        }

                        if (share != null) {
                            startActivity(share);
                        }
                    }
                    handled = true;
                    break;
                case 6 :
                    // Track info
                    // Start fetching the track info in the background. We'll
                    // use a dialog to show a spinner until the track info is
                    // ready.
                    if (playlist != null) {
                        // The chosen item is kept in pendingTrackInfoItem; showing dialog 3 makes
                        // onPrepareDialog start the fetch for it.
                        AudioItem trackInfoItem = playlist.getItem(pos);
                        if (trackInfoItem != null) {
                            trackInfoItem.getType().isLiveStream();
                            pendingTrackInfoItem = trackInfoItem;
                            showDialog(3);
                        }
                    }
                    handled = true;
                    break;
                case 11 :
                    // Download and play
                    if (playlist != null) {
                        // Only downloadable items that are not live streams are fetched. A bound
                        // cache service gets a direct call; otherwise the same request goes to
                        // AudioCacheService by intent with AUTOPLAY set to true, matching the
                        // third argument of the direct call.
                        AudioItem cacheItem = playlist.getItem(pos);
                        if (cacheItem != null && cacheItem.isDownloadable() && !cacheItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(cacheItem.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app300826.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app300826.extra.FROM_URI", cacheItem.getUri());
                                intent.putExtra("com.mivorio.dev315366.app300826.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                case 12 :
                    // Download without playing
                    if (playlist != null) {
                        // Same checks as the download-and-play case, but both paths ask for no
                        // playback after the download.
                        AudioItem cacheItem = playlist.getItem(pos);
                        if (cacheItem != null && cacheItem.isDownloadable() && !cacheItem.getType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(cacheItem.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app300826.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app300826.extra.FROM_URI", cacheItem.getUri());
                                intent.putExtra("com.mivorio.dev315366.app300826.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                case 13 :
                    // Deletes the cached file only through a bound cache service; unlike group 19,
                    // there is no intent fallback when the service is missing.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem cacheItem = playlist.getItem(pos);
                        if (cacheItem != null) {
                            audioCacheService.deleteCachedFile(cacheItem.getUri());
                        }
                    }
                    handled = true;
                    break;
                // Groups 14 and 15 both start the item at pos.
                case 14 :
                    playTrack(pos);
                    handled = true;
                    break;
                case 15 :
                    playTrack(pos);
                    handled = true;
                    break;
                case 16 :// pause
                    // Pauses only when the service holds this playlist and pos is its current
                    // index; a pause on any other row does nothing.
                    if (audioService != null) {
                        boolean sameList = (playlist != null && playlist.isSameAs(audioService.getPlaylist())
                                && playlist.isCurrentIndex(pos));
                        if (sameList) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    handled = true;
                    break;
                case 17 :// stop
                    // Same condition as pause: the stop command is sent only for the current row
                    // of the playlist the service holds.
                    if (audioService != null) {
                        boolean sameList = (playlist != null && playlist.isSameAs(audioService.getPlaylist())
                                && playlist.isCurrentIndex(pos));
                        if (sameList) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    handled = true;
                    break;
                case 18 :// Remove
                    // For the current track of the service's playlist, the service position is
                    // reset and the cached progress for the URI is set to 0. For any other row,
                    // only the cached progress is reset, which needs the cache service. The list
                    // is redrawn when either happens.
                    if (audioService != null && playlist != null) {
                        boolean changed = false;
                        boolean sameList = (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(pos));
                        if (sameList) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.resetPosition();
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(pos), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(pos), 0);
                            changed = true;
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    handled = true;
                    break;
                case 19 :
                    if (playlist != null) {
                        // A bound cache service deletes the file directly; otherwise a DELETE
                        // intent with the URI is sent to AudioCacheService.
                        AudioItem cacheItem = playlist.getItem(pos);
                        if (cacheItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(cacheItem.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app300826.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app300826.extra.FROM_URI", cacheItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
            }
        }
        if (!handled) {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the controls are inflated before the buttons are looked up, the bundle is
        // read before the playlist decision because that decision uses showingTrackInfo, and the
        // playlist is either built now or left to the playlist manager.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub controlsStub = null;

        controlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            // With NO_ID the inflated controls keep the ids from their own layout, so findViewById
            // can still find play, pause and stop.
            controlsStub.setInflatedId(View.NO_ID);
            View controls = controlsStub.inflate();
            if (controls != null) {
                TextView titleText = (TextView)controls.findViewById(R.id.track_title);
                if (titleText != null) {
                    try {
                        // If the colour string cannot be parsed, the title keeps its default
                        // colour.
                        titleText.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            } else {
                // If inflation gives no view, the stub is hidden so it takes no space.
                controlsStub.setVisibility(View.GONE);
            }
        }
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        if (stopButton == null) {
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, sThemeHelper.resolve(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        boolean trackInfoPending = false;
        ListView list = getListView();

        registerForContextMenu(list);
        // Load background image
        backgroundImage = (ImageView)findViewById(R.id.background_image);

        if (backgroundImage != null) {
            ImageLoader.setBitmapFromResource(backgroundImage, getResources(), R.drawable.radio42047_background_image);
        }
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            backgroundFrosting.setBackgroundColor(0x7F333333);
        }

        if (savedInstanceState != null) {
            // Restore activity state
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // The track info is treated as pending when dialog 2 was showing or a fetch was in
            // progress at save time.
            trackInfoPending = showingTrackInfo;
            pendingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null) {
                trackInfoPending = true;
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
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshAvailable = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        pendingAutoPlay = false;
        // When the manager is idle, an expandable playlist is loaded from its saved file, and the
        // list is filled later from the manager's broadcast. A plain playlist is built from the
        // four resource arrays and shown at once.
        if (!Radio42047_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio42047_track_types,
                    R.array.Radio42047_track_files);
            // The 86400000 ms maximum age is 24 × 60 × 60 × 1000.
            if (playlistExpandable) {
                refreshAvailable = true;
                // Reload at once while track info is shown, otherwise only a playlist older than a day
                loadPlaylistIfStale((!showingTrackInfo && !trackInfoPending) ? 86400000L : 0L);
            } else {
                PlaylistBuilder builder = new PlaylistBuilder(this);
                playlist = builder.setName("Radio42047/radio_playlist_300826_315366_42047")
                        .setTracks(this, R.array.Radio42047_track_files, R.array.Radio42047_track_titles,
                                R.array.Radio42047_track_descriptions, R.array.Radio42047_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(currentShuffleMode())
                        .setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName())
                        .build();
                updateListAdapter(list);
            }
        } else {
            // While the manager is busy, the expandable and refresh flags are recomputed only on a
            // fresh start; after recreation the values from the bundle are kept, and the spinner
            // is shown if an expansion is running.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio42047_track_types,
                        R.array.Radio42047_track_files);
                refreshAvailable = playlistExpandable;
            }
            if (Radio42047_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityLifecycleHelper.onCreate(this);

        LaunchHelper.onCreate(this);
        // Records the display rotation once the activity is set up.
        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // The item id stored below is info.position without the offset, because
        // onContextItemSelected adds listOffset itself. An invalid index produces a menu with no
        // header and no entries.
        int pos = info.position + listOffset;
        if (playlist != null && playlist.isValidIndex(pos)) {
            AudioItem item = playlist.getItem(pos);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // The track info entry is added only when the item exists; the other entries
                // depend on the feature flags, and the ringtone entry also needs a phone.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneMenuEnabled && hasPhoneService()) {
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

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0 :
                dialog = DialogFactory.create(this);
                break;
            case 2 :
                // Inflate the layout
                LayoutInflater inflater = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView because onPrepareDialog fills it and
                // onSaveInstanceState reads its scroll position.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                AlertDialog trackInfoDialog = builder.setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogClickListenerA(this))
                        .setOnCancelListener(new DialogCancelListenerA(this)).create();
                dialog = trackInfoDialog;
                break;
            case 3 : {
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new CancelTaskListener(this));
                break;
            }
            default :
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater supportMenuInflater = getSupportMenuInflater();
        supportMenuInflater.inflate(R.menu.radio_list_options_menu, menu);
        // The share provider is configured only when shareActionEnabled is set; its intent is
        // built once here from the current playback state.
        if (shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider share = (ShareActionProvider)shareItem.getActionProvider();
                share.setShareHistoryFileName("share_history.xml");
                share.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The default menu is inflated after the radio menu. The refresh item is kept only when
        // refreshAvailable is true, and a spinner requested earlier is shown now that the item
        // exists.
        supportMenuInflater.inflate(R.menu.default_options_menu, menu);
        if (refreshAvailable) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
        // The track info fetch is cancelled with interruption allowed, and the pending item is
        // cleared along with the service reference.
        if (trackInfoLoadTask != null) {
            trackInfoLoadTask.cancel(true);
            trackInfoLoadTask = null;
        }
        pendingTrackInfoItem = null;
        audioService = null;

        // Clears both drawables of the background view so the loaded background image is no longer
        // held by it.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        // Negative positions are ignored; otherwise the clicked row starts playing before the
        // default handling runs.
        int pos = listOffset + position;
        if (pos >= 0) {
            playTrack(pos);
        }
        super.onListItemClick(list, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop :
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh :
                // The scroll position is saved before the expansion, so updateListAdapter can
                // restore it when the expanded list arrives.
                savePlaylistState();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share :
                startActivity(createShareIntent());
                handled = true;
                break;
            // The shuffle cases leave handled false, so after applying the mode the item is still
            // passed to ActionBarHelper and then to the superclass.
            case R.id.shuffle_mode_on :
                applyShuffleMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off :
                applyShuffleMode(PlaylistMode.SEQUENTIAL, null);
                break;
            // The repeat cases count as handled only when a playlist exists; without one, the item
            // falls through to ActionBarHelper and the superclass.
            case R.id.repeat_mode_off :
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single :
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all :
                if (playlist != null) {
                    applyRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track :
                if (playlist != null) {
                    AudioService service = audioService;
                }
                // This option always answers with the no_current_track toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        if (!handled) {
            if (!ActionBarHelper.handleOptionsItem(this, item)) {
                handled = super.onOptionsItemSelected(item);
            } else {
                handled = true;
            }
        }
        return handled;
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        // Saves the list scroll position on every pause, so it is up to date before the activity
        // may be stopped.
        savePlaylistState();
        configRetained = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2 :
                if (showingTrackInfo) {
                    if (trackInfoView != null) {
                        //
                        // Show most recent track info
                        //
                        TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                        if (titleText != null) {
                            // An empty title falls back to the track_has_no_title text instead of
                            // a blank line.
                            if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                                titleText.setText(trackInfoTitle);
                            } else {
                                titleText.setText(getString(R.string.track_has_no_title));
                            }
                        }
                        View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                        View artistLine = trackInfoView.findViewById(R.id.artist_line);
                        TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                        // Artist, album, year, shoutcast and description each follow the same
                        // rule: the heading, the line and the text are all shown when the field is
                        // non-empty and all hidden when it is null or empty.
                        if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                            if (artistHeading != null) {
                                artistHeading.setVisibility(View.VISIBLE);
                            }
                            if (artistLine != null) {
                                artistLine.setVisibility(View.VISIBLE);
                            }
                            if (artistText != null) {
                                artistText.setText(trackInfoArtist);
                                artistText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (artistHeading != null)
                                artistHeading.setVisibility(View.GONE);
                            if (artistLine != null)
                                artistLine.setVisibility(View.GONE);
                            if (artistText != null)
                                artistText.setVisibility(View.GONE);
                        }
                        View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                        View albumLine = trackInfoView.findViewById(R.id.album_line);
                        TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                            if (albumHeading != null) {
                                albumHeading.setVisibility(View.VISIBLE);
                            }
                            if (albumLine != null) {
                                albumLine.setVisibility(View.VISIBLE);
                            }
                            if (albumText != null) {
                                albumText.setText(trackInfoAlbum);
                                albumText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (albumHeading != null)
                                albumHeading.setVisibility(View.GONE);
                            if (albumLine != null)
                                albumLine.setVisibility(View.GONE);
                            if (albumText != null)
                                albumText.setVisibility(View.GONE);
                        }
                        View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                        View yearLine = trackInfoView.findViewById(R.id.year_line);
                        TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                        if (trackInfoYear != null && trackInfoYear.length() > 0) {
                            if (yearHeading != null) {
                                yearHeading.setVisibility(View.VISIBLE);
                            }
                            if (yearLine != null) {
                                yearLine.setVisibility(View.VISIBLE);
                            }
                            if (yearText != null) {
                                yearText.setText(trackInfoYear);
                                yearText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (yearHeading != null)
                                yearHeading.setVisibility(View.GONE);
                            if (yearLine != null)
                                yearLine.setVisibility(View.GONE);
                            if (yearText != null)
                                yearText.setVisibility(View.GONE);
                        }
                        View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                        View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                        TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                            if (shoutcastHeading != null) {
                                shoutcastHeading.setVisibility(View.VISIBLE);
                            }
                            if (shoutcastLine != null) {
                                shoutcastLine.setVisibility(View.VISIBLE);
                            }
                            if (shoutcastText != null) {
                                shoutcastText.setText(trackInfoShoutcast);
                                shoutcastText.setVisibility(View.VISIBLE);
                            }
                        } else {
                            if (shoutcastHeading != null)
                                shoutcastHeading.setVisibility(View.GONE);
                            if (shoutcastLine != null)
                                shoutcastLine.setVisibility(View.GONE);
                            if (shoutcastText != null)
                                shoutcastText.setVisibility(View.GONE);
                        }
                        View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                        View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                        TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                            if (descriptionHeading != null) {
                                descriptionHeading.setVisibility(View.VISIBLE);
                            }
                            if (descriptionLine != null) {
                                descriptionLine.setVisibility(View.VISIBLE);
                            }
                            if (descriptionText != null) {
                                descriptionText.setText(trackInfoDescription);
                                descriptionText.setVisibility(View.VISIBLE);
                                // The scroll position is restored by a runnable posted to the
                                // scroll view rather than at once, and only when there is a
                                // description to show.
                                ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                                if (scrollView != null) {
                                    scrollView.post(new ScrollToPositionRunnable42047(this, scrollView));
                                }
                            }
                        } else {
                            if (descriptionHeading != null)
                                descriptionHeading.setVisibility(View.GONE);
                            if (descriptionLine != null)
                                descriptionLine.setVisibility(View.GONE);
                            if (descriptionText != null)
                                descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case 3 :
                final AudioItem trackInfoItem = pendingTrackInfoItem;
                if (trackInfoItem != null) {
                    // Live streams are read with RemoteTrackInfoFetcher and a StreamInfoCallback;
                    // other items use TrackInfoCallbackA with either the asset reader or the
                    // network task. Each path stores its task in trackInfoLoadTask so it can be
                    // cancelled.
                    if (trackInfoItem.getType().isLiveStream()) {
                        // Live stream: read the stream's metadata
                        pendingTrackInfoItem = trackInfoItem;
                        StreamInfoCallback streamCallback = new StreamInfoCallback(this, trackInfoItem);
                        RemoteTrackInfoFetcher streamTask = new RemoteTrackInfoFetcher(streamCallback);
                        trackInfoLoadTask = streamTask;
                        streamTask.execute(new String[] {trackInfoItem.getUri()});
                    } else {
                        pendingTrackInfoItem = trackInfoItem;
                        TrackInfoCallbackA callback = new TrackInfoCallbackA(this, trackInfoItem);

                        if (trackInfoItem.isAsset()) {
                            // Load from Assets
                            AssetTrackInfoFetcher task = new AssetTrackInfoFetcher(callback);
                            trackInfoLoadTask = task;
                            try {
                                // When the playlist has a non-empty folder, it is prefixed to the
                                // asset name; folder "audio" and URI "a.mp3" give "audio/a.mp3".
                                String source = trackInfoItem.getUri();
                                String folder = playlist != null ? playlist.getFolder() : null;
                                if (folder != null && !"".equals(folder)) {
                                    source = folder + "/" + trackInfoItem.getUri();
                                }
                                task.execute(new AssetFileDescriptor[] {getAssets().openFd(source)});
                            } catch (IOException e) {
                                // If the asset cannot be opened, the task and the item are
                                // cleared, and ShowInfoTaskA is posted through the handler for the
                                // same item.
                                e.printStackTrace();
                                trackInfoLoadTask = null;
                                pendingTrackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new ShowInfoTaskA(this, trackInfoItem));
                                }
                            }
                        } else {
                            // Load from network
                            RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
                            trackInfoLoadTask = task;
                            task.execute(new String[] {trackInfoItem.getUri()});
                        }
                    }
                } else {
                    // With no item to fetch, TrackInfoErrorTask is posted through the handler.
                    if (handler != null) {
                        handler.post(new TrackInfoErrorTask(this));
                    }
                }
                break;
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed on restart. After an expansion the playlist is
        // expanded again; after a save it is reloaded if it is older than a day (86400000 ms).
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Radio42047_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylistIfStale(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Restore activity state
        listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The state is applied once and then dropped, so later resumes keep the user's current
        // scroll.
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause clears
        // the mark.
        configRetained = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        // Every key written here must match the keys onCreate and onRestoreInstanceState read
        // back.
        super.onSaveInstanceState(state);
        // Save activity state
        listState = getListView().onSaveInstanceState();
        state.putParcelable("listState", listState);
        // Save track info entry if present
        if (pendingTrackInfoItem != null) {
            state.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        // Save track info dialog state
        state.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog scroll is captured only while dialog 2 is showing; otherwise the last stored
        // value is not written.
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    state.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        state.putString("TrackInfoTitle", trackInfoTitle);
        state.putString("TrackInfoAlbum", trackInfoAlbum);
        state.putString("TrackInfoArtist", trackInfoArtist);
        state.putString("TrackInfoYear", trackInfoYear);
        state.putString("TrackInfoShoutcast", trackInfoShoutcast);
        state.putString("TrackInfoDescription", trackInfoDescription);
        // The spinner request, the refresh flag and the expandable flag are saved so onCreate can
        // skip recomputing them while the playlist manager is busy.
        state.putBoolean("StartProgressWhenActionReady", progressPending);
        state.putBoolean("NeedRefreshAction", refreshAvailable);
        state.putBoolean("PlaylistIsExpandable", playlistExpandable);
        state.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
        sourceType = PodcastPreferences.getDefaultPlayMode(this);
        {
            // serviceStarting prevents a second bind when playTrack has already bound the service;
            // onStop clears it.
            if (!serviceBound && !serviceStarting) {
                serviceStarting = true;
                Intent intent = new Intent("com.mivorio.dev315366.app300826.audio.action.START", null, this,
                        AudioService.class);
                intent.putExtra("com.mivorio.dev315366.app300826.extra.PLAYER_TYPE", 3);
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            }
        }
        // Each receiver is registered only when its field is null, and onStop sets it back to null
        // after unregistering, so every start registers exactly once.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app300826.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app300826.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app300826.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app300826.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.mivorio.dev315366.app300826.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio42047AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.mivorio.dev315366.app300826.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.mivorio.dev315366.app300826.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio42047SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, intentFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter intentFilter = new IntentFilter(
                    "com.mivorio.dev315366.app300826.Radio42047.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction(
                    "com.mivorio.dev315366.app300826.Radio42047.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction(
                    "com.mivorio.dev315366.app300826.Radio42047.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction(
                    "com.mivorio.dev315366.app300826.Radio42047.PlaylistManager.broadcast.PLAYLIST_EXPANDED");

            intentFilter.addAction("com.mivorio.dev315366.app300826.Radio42047.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio42047PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }
        // The result of bindService is kept so onStop unbinds only a bind that succeeded.
        if (!cacheAvailable) {
            cacheAvailable = bindService(new Intent(this, AudioCacheService.class), cacheConnection,
                    Context.BIND_AUTO_CREATE);
        }
        if (cacheReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.mivorio.dev315366.app300826.AudioCache.broadcast.LOADED");
            intentFilter.addAction("com.mivorio.dev315366.app300826.AudioCache.broadcast.DOWNLOADED");
            intentFilter.addAction("com.mivorio.dev315366.app300826.AudioCache.broadcast.DELETED");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new Radio42047AudioCacheServiceReceiver();
            cacheReceiver.radio = this;
            registerReceiver(cacheReceiver, intentFilter);
        }

        updateNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable) {
            if (!Radio42047_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        {
            // unbindService is called only when a bind was recorded; both flags are then cleared
            // so onStart binds again.
            if (serviceStarting) {
                unbindService(playerConnection);
                serviceBound = false;
                serviceStarting = false;
            }
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        if (cacheAvailable) {
            unbindService(cacheConnection);
            cacheAvailable = false;
        }
        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        // The cached title view and seek bar are dropped so they are looked up again, and
        // updateNowPlaying rewrites the title after the restart.
        trackTitleView = null;
        seekBar = null;

        // The spinner is hidden and any pending spinner request is cleared, so the refresh action
        // starts without a spinner when the menu is rebuilt.
        hideRefreshProgress();
        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

}
