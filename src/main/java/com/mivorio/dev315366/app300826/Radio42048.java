/*
 * Shows a fixed radio playlist in a list screen with play, pause, stop, previous and next
 * controls, and drives playback by sending start intents to a bound AudioService. onCreate either
 * builds the playlist straight from resource arrays or asks Radio42048_PlaylistManager to load or
 * expand it. onStart binds AudioService and AudioCacheService and registers four broadcast
 * receivers, and onStop saves the playlist, unbinds both services and unregisters the receivers.
 * The `playlist` field, the `audioService` reference and the track-info fields are shared with
 * helper objects that are constructed with this activity. Track info follows a fixed order: a
 * row's item goes into pendingTrackItem, dialog 3 starts a fetch task in onPrepareDialog, and
 * dialog 2 later shows the trackInfo* fields.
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

/**
 * Clicks arrive through the View.OnClickListener interface. onCreate registers this activity as
 * the listener on the play, pause and stop buttons, and onClick also branches on the prev, next,
 * shuffle and repeat indicator ids.
 */
public class Radio42048 extends SherlockListActivity implements View.OnClickListener {
    private static boolean debugEnabled = true;
    // Supplies the action bar background for "list" layouts
    private static ListThemer listThemer = new ListThemer();

    /**
     * -1 means the theme has not been resolved yet. onCreate asks ActionBarHelper only while the
     * value is still -1, and the same id is later used for the action bar, its title and the share
     * fallback text.
     */
    int themeId = -1;

    // Set from the podcast preferences in onStart()
    private PlayerType playerType = PlayerType.STREAM;

    // Misc
    private Toast toast = null;
    /**
     * Every path from a list row to a playlist index adds this value: onListItemClick,
     * onCreateContextMenu and onContextItemSelected. The context menu stores the raw row position
     * as each item's id, so the offset is added only once, when an item is chosen.
     */
    private int listOffset; // added to list positions to get playlist indexes
    /**
     * Inflated when dialog 2 is created, and null until then. onPrepareDialog fills its fields and
     * onSaveInstanceState reads its scroll position, so both check it for null first.
     */
    View trackInfoView;

    // The playlist for display
    Playlist playlist;

    // Playlist loading
    private boolean playlistExpandable;
    /**
     * Consumed by refreshList, which clears it only after it has seen both a playlist and a bound
     * service. onCreate resets it to false.
     */
    boolean pendingAutoPlay;
    PlaylistTask pendingListTask;

    // Background image for the activity
    private ImageView backgroundImage;

    // State
    boolean showingTrackInfo;
    /**
     * The item whose info is being fetched. It must be set before showDialog(3) so that
     * onPrepareDialog knows what to look up. It is saved under "GettingTrackInfo", and a non-null
     * value after a restart makes onCreate load the playlist with a zero maximum age.
     */
    AudioItem pendingTrackItem;
    /**
     * The trackInfo* strings are what dialog 2 displays. In onPrepareDialog a null or empty value
     * hides that section's heading, divider line and text together, except the title, which falls
     * back to a placeholder string. All of them survive recreation through the instance state
     * bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Set from the dialog's scroll view in onSaveInstanceState, but only while dialog 2 is
     * showing. onCreate restores it, and resetTrackInfoScroll sets it back to 0 so the next dialog
     * opens at the top.
     */
    int trackInfoScrollY;
    /**
     * Holds the last text passed to setTrackTitle, even when no title view was found. It is saved
     * as "StatusText" and re-applied in onCreate.
     */
    String statusText;
    /**
     * Carries the list view's own state through a round trip. onSaveInstanceState stores it,
     * onRestoreInstanceState reads it back, and onResume applies it once and then clears it.
     */
    private Parcelable listState;
    /**
     * Set to true in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfig;
    boolean showTimeNext = false;
    /**
     * Holds the default display's rotation, read at the end of onCreate. It stays -1 if no display
     * was returned.
     */
    private int rotation = -1;

    // UI
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    // Context menu features
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;

    // Whether the refresh item is shown in the action bar
    private boolean needRefreshAction;
    // Whether the share item is shown in the action bar
    private boolean showShareAction = false;

    // The action bar item to show refresh progress on it
    private MenuItem refreshMenuItem;

    // Start the refresh progress once the refresh item exists
    private boolean refreshInProgress;

    // State from UI
    AudioService audioService;
    /**
     * bindRequested blocks a second bindService call from onStart or playTrack while a bind is
     * outstanding. onStop unbinds only when it is set, then clears both flags.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;

    /**
     * The same connection object is passed to both bindService calls (in onStart and playTrack)
     * and to unbindService in onStop; unbinding needs the instance that was bound.
     */
    private ServiceConnection audioConnection = new RadioConnectionB(this);
    private Radio42048AudioServiceReceiver audioReceiver;

    /**
     * Bound in onStart. audioCacheBound keeps bindService's return value, so onStop unbinds only a
     * bind that was accepted.
     */
    private ServiceConnection cacheConnection = new CacheConnectionB(this);
    AudioCacheService audioCacheService;
    boolean audioCacheBound;

    /**
     * Each receiver is created and registered in onStart only while its field is null, and onStop
     * unregisters it and nulls the field. This makes repeated onStart/onStop pairs register each
     * receiver exactly once.
     */
    private Radio42048PlaylistManagerReceiver playlistReceiver;
    private Radio42048SetRingtoneReceiver ringtoneReceiver;
    private Radio42048AudioCacheServiceReceiver cacheReceiver;
    /**
     * Only the task from the most recent refreshCacheState call is kept, and onStop cancels that
     * one.
     */
    private CacheStatusTask cacheSyncTask;
  /**
   * The running track-info fetch. onPrepareDialog(3) assigns it, onDestroy cancels it, and
   * clearTrackInfoTask forgets it. CancelTaskDialogListener is given this activity when the
   * progress dialog is built.
   */
  TrackInfoTask infoLoader;
    /**
     * Created when the activity is constructed, so posted work runs on the main thread.
     * onPrepareDialog uses it to post fallback messages so they run after the progress dialog has
     * been set up.
     */
    private final Handler handler = new Handler();
    
    /**
     * Started and stopped through startBlinking and stopBlinking, both of which do nothing until
     * currentTimeView has been found.
     */
    PlaybackTimer blinkTimer = new PlaybackTimer(new BlinkTaskB(this));

    /**
     * updateNowPlaying posts this to currentTimeView with a 1000 ms delay while the service is
     * playing.
     */
    Runnable timeUpdater = new ProgressUpdaterB(this);

    // For creating default text strings
    private String describeItem(AudioItem item) {
        String name = "";
        if (null != item) {
            name = item.getTitle();
            if ((null != name) && (name.length() > 0)) {
                String artistName = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = ((null != artistName) && (artistName.length() > 0));
                boolean hasAlbum = ((null != album) && (album.length() > 0));
                boolean hasYear = ((null != year) && (year.length() > 0));
                if (hasArtist || hasAlbum || hasYear) {
                    // Only the first present part is added without a leading comma, which keeps
                    // the separators right whichever of artist, album and year are missing.
                    name += " (";
                    if (hasArtist) {
                        name += artistName;
                        if (hasAlbum) {
                            name += ", " + album;
                        }
                        if (hasYear) {
                            name += ", " + year;
                        }
                    } else if (hasAlbum) {
                        name += album;
                        if (hasYear) {
                            name += ", " + year;
                        }
                    } else if (hasYear) {
                        name += year;
                    }
                    name += ")";
                }
                // Append the URI if the item shows it
                if (item.shouldShareUri()) {
                    if (name.length() > 0) {
                        name += " ";
                    }
                    name += item.getUri();
                }
            } else {
                // No title -- fall back to the URI
                String description = item.getUri();
                if ((null != description) && (description.length() > 0)) {
                    name = item.getUri();
                } else {
                    name = "";
                }
            }
        }
        // The name is wrapped in the listening_to format string only when something was found, so
        // callers can test for "" and choose their own fallback.
        return name.length() > 0 ? getString(R.string.listening_to, name) : "";
    }

    // For the context menu to choose the ringtone, notification, or alarm item
    private void setAsRingtone(int position, int type) {
        String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {

            AudioItem item = null;
            if (null != playlist) {
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (null != item) {
                    if (item.getType().isLiveStream()) {
                        // getTypeName throws for any type other than ringtone, notification or
                        // alarm; every caller here passes one of those three RingtoneManager
                        // constants.
                        CharSequence text = getString(R.string.unable_to_set_live_stream, getTypeName(type));
                        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService() && (type == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app300826.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev315366.app300826.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.mivorio.dev315366.app300826.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            CharSequence text = getString(R.string.unable_to_set_no_external_storage, getTypeName(type));
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to read Radio42048_playlist.json, using a saved copy only if it is
     * no older than maxAgeInMilliseconds. The outcome comes back as a PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED broadcast to playlistReceiver. Passing 0 makes any saved copy too old.
     */
    private void loadPlaylist(long maxAgeInMilliseconds) {

        // Ask the playlist manager to load the saved playlist file
        Intent intent = new Intent("com.mivorio.dev315366.app300826.Radio42048.PlaylistManager.action.LOAD", null,
                this, Radio42048_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME", "Radio42048_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeInMilliseconds);
        startService(intent);
    }

    // Playlist population
    void refreshList(ListView listView) {

        if (null != listView) {
            // Set the list view adapter, cueing up the list items
            if (null == getListAdapter()) {
                setListAdapter(new PlaylistAdapter(this, playlist,R.layout.audio_list_row_radio42048));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (null != adapter) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
            // Position the list per restored or current state
            if (null != preferences) {
                // "listIndex" is the first visible row and "listTop" is that row's pixel offset
                // from the top, both written by savePosition; defaults of 0 put the list at its
                // start.
                int top = preferences.getInt("listIndex", 0);
                int offset = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(top,offset);
            }

            // Auto-play starts track 0 only if the service is stopped, or paused on a different
            // playlist. A service paused on this same playlist is left alone so it can resume
            // where it was. The flag is cleared either way, but only once a playlist and the
            // service are both present.
            if (pendingAutoPlay && (null != playlist) && (null != audioService)) {
                boolean selected = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !selected)) {
                    playTrack(0);
                }
                pendingAutoPlay = false;
            }
        }
    }

    /**
     * The view is looked up on first use and cached. If the layout has no time_current view, the
     * text is simply dropped.
     */
    void setCurrentTimeText(String text) {
        if (null == currentTimeView) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (null != currentTimeView) {
            currentTimeView.setText(text);
        }
    }

    // Configuring the indicators
    private void setPlaylistMode(PlaylistMode mode, String promptMessage) {
        // Pass it along to the playlist and service
        if (null != playlist) {
            playlist.setPlaylistMode(mode);
        }
        // This local variable shadows the `playlist` field for the rest of the method and holds
        // the service's playlist.
        Playlist playlist = null;
        if (null != audioService) {
            playlist = audioService.getPlaylist();
        }
        if (null != playlist) {
            playlist.setPlaylistMode(mode);
        }
        // Save it in shared prefs
        SharedPreferences sharedPreferences = getSharedPreferences(
                "com.mivorio.dev315366.app300826.AudioActivity", Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (null != editor) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so a getPlaylistMode call made straight afterwards
                // already sees the new value.
                editor.commit();
            }
        }
        // Display the associated prompt if specified
        if ((null != promptMessage) && (promptMessage.length() > 0)) {
            showToast(promptMessage);
        }
    }

    /**
     * The mode is pushed to the service and to the local playlist, then stored under "REPEAT_MODE"
     * in the same preferences file as the playlist mode. A null or empty prompt updates the mode
     * silently, which is how the options menu calls it.
     */
    private void setRepeatMode(RepeatMode mode, String promptMessage) {
        // Pass it along to the service and playlist
        if (null != audioService) {
            audioService.setRepeatMode(mode);
        }
        if (null != playlist) {
            playlist.setRepeatMode(mode);
        }
        // Save it in shared prefs
        SharedPreferences sharedPreferences = getSharedPreferences(
                "com.mivorio.dev315366.app300826.AudioActivity", Context.MODE_PRIVATE);
        if (null != sharedPreferences) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (null != editor) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        // Display the associated prompt if specified
        if ((null != promptMessage) && (promptMessage.length() > 0)) {
            showToast(promptMessage);
        }
    }
    
    /**
     * A single Toast instance is reused, so quick repeated prompts, such as tapping the shuffle
     * box twice, replace the text shown rather than each creating a new toast.
     */
    private void showToast(String message) {
        if ((null != message) && (message.length() > 0)) {
            if (null == toast) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (null != toast) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * The pause button is shown only when the caller reports playback and the service is playing
     * this activity's playlist; otherwise the play button is shown. For example, if the service is
     * playing another playlist, the play button appears even though audio is running. GONE lets
     * the two buttons swap places in the same slot.
     */
    void updatePlayButtons(boolean stillPlaying) {
        boolean isPlaying = stillPlaying && isPlayingThisPlaylist();
        if (null == playButton) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (null != playButton) {
            if (isPlaying) {
                // "gone" means it will not take up space in layout
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (null == pauseButton) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (null != pauseButton) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The index is used both as the playlist index and as the adapter position. The service is
     * given this playlist and told to play that index through a start intent, and it is bound if
     * this activity is not bound yet. The list adapter set by refreshList must already exist,
     * because it is read without a null check.
     */
    private void playTrack(int index) {

        // Make the adapter's playlist current in the service and start the track
        if (null != playlist) {
            playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem)getListAdapter().getItem(index);
        if ((null != item) && (null != audioService)) {
            // Set the local playlist into the audio service
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            // Auto-play is turned off before the explicit play request, so that the TRACK_INDEX
            // carried by the intent decides what plays.
            audioService.setAutoPlay(false);
            Intent startIntent = new Intent(audioService.getPlayAction(),null,this,audioService.getClass());
            startIntent.putExtra("com.mivorio.dev315366.app300826.extra.TRACK_INDEX", index);
            startService(startIntent);
            // Clear the title in case there was one up from before
            trackTitleView = null;

            if (!serviceBound) {
                // This will start it up and bind it
                bindRequested = true;
                // The play intent also serves as the bind intent. BIND_AUTO_CREATE creates the
                // service if the start has not done so yet.
                bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    // Get the proper sound name
    private String getTypeName(int type) {
        String name;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /**
     * statusText is updated even when no title view exists, so the text still reaches the saved
     * instance state and comes back in onCreate.
     */
    void setTrackTitle(String title) {
        statusText = title;
        if (null == trackTitleView) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (null != trackTitleView) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Builds an empty playlist with the same name, modes and owner as the one built in onCreate.
     * It hands that playlist to the manager through a static setter, then starts the EXPAND action
     * with the resource array ids and asks for the result to be saved to the JSON file. If the
     * builder returns null, the current list is redrawn and a toast is shown instead.
     */
    final void expandPlaylist() {

        // Start the intent service that expands the playlist
        Intent intent = new Intent("com.mivorio.dev315366.app300826.Radio42048.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio42048_PlaylistManager.class);

        // Create a new playlist
        Playlist playlist = new PlaylistBuilder(this)
                .setName("Radio42048/radio_playlist_300826_315366_42048")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClass(getClass().getName())
                .build();

        // Populate the request and start it
        if (null != playlist) {
            // The static hand-off must happen before startService, because the intent itself
            // carries only resource ids and the filename, not the playlist.
            Radio42048_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio42048_track_files);
            intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio42048_track_titles);
            intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio42048_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio42048_track_types);
            intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME",
                    "Radio42048_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            // If the options menu has not been created yet, this only sets refreshInProgress, and
            // onCreateOptionsMenu shows the spinner later.
            showRefreshProgress();
        }else{
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Precedence: the saved "PLAYLIST_MODE" preference, then the local playlist's mode, then the
     * service's mode, then SEQUENTIAL. Enum.valueOf throws IllegalArgumentException if the stored
     * name matches no constant.
     */
    final PlaylistMode getPlaylistMode() {
        String savedMode = getSharedPreferences("com.mivorio.dev315366.app300826.AudioActivity", Context.MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        PlaylistMode mode = null != savedMode ? PlaylistMode.valueOf(savedMode) : null;
        if (null == mode) {
            if (null != playlist) {
                mode = playlist.getPlaylistMode();
            } else if (null != audioService) {
                mode = audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Stores the first visible row and its top pixel offset; the offset is 0 when the list has no
     * child views. It also stores the player state and current track when a playlist exists. It
     * uses the activity-private preferences from getPreferences, which is a separate file from the
     * shared mode preferences.
     */
    private void savePosition() {
        int top = getListView().getFirstVisiblePosition();
        View topView = getListView().getChildAt(0);
        int offset = topView == null ? 0 : topView.getTop();
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        // Save the list view's position
        if (null != preferences) {
            SharedPreferences.Editor edit = preferences.edit();
            if (null != edit) {
                edit.putInt("listIndex", top);
                edit.putInt("listTop", offset);
                // Save playerState and the current track if there is a playlist
                if (null != playlist) {
                    edit.putString("playerState", playlist.getPlayerState().name());
                    edit.putInt("currentTrack", playlist.getCurrentIndex());
                }
                edit.commit();
            }
        }
    }

    /**
     * Playlist identity is decided by isSameAs, not by reference, so a reloaded copy of the same
     * playlist still counts as "this playlist".
     */
    final boolean isPlayingThisPlaylist() {
        return (null != audioService) && (null != playlist) && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Returns true when no TelephonyManager is available, so only a reported PHONE_TYPE_NONE
     * counts as having no phone.
     */
    private boolean hasPhoneService() {
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        return ((null == tm) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
    }

    /**
     * Share text priority: the service's now-playing text, unless it equals the no_track string,
     * plus the URI when the item allows it. Next comes the local playlist's current item through
     * describeItem, and last the listening_to string with the action bar title. For example, a
     * service with no current track and a local playlist at index 2 shares describeItem of item 2.
     */
    private Intent createShareIntent() {
        // Show the name of the currently-playing track if that's available
        String shareText = "";
        if ((null != audioService) && audioService.hasCurrentTrack()) {
            String text = audioService.getNowPlayingText();
            boolean hasText = ((null != text) && (text.length() > 0));
            if (hasText && !text.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, text);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if ((null != audioItem) && audioItem.shouldShareUri()) {
                if (shareText.length() > 0) {
                    shareText += " ";
                }
                shareText += audioItem.getUri();
            }
        } else if ((null != playlist) && (playlist.getCurrentIndex() != -1)) {
            // Default text
            AudioItem audioItem = playlist.getCurrentItem();
            shareText = describeItem(audioItem);
        }
        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to,
                    ActionBarHelper.getTitle(this, themeId));
        }
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    private void showRefreshProgress() {
        if (null != refreshMenuItem) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            // The flag is cleared because the spinner is now on the item, so onCreateOptionsMenu
            // will not start it a second time.
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }
    /**
     * Safe to call before the menu exists. It clears the deferred flag so a menu created later
     * does not show a stale spinner.
     */
    final void hideRefreshProgress() {
        if (null != refreshMenuItem) {
            refreshMenuItem.setActionView((View)null);
        }
        refreshInProgress = false;
    }
    // Updates the now-playing views from the service
    final void updateNowPlaying() {

        if ((null != audioService) && isPlayingThisPlaylist()) {
            // Update the label if it's visible
            if (audioService.hasCurrentTrack()) {
                if (null == trackTitleView) {
                    setTrackTitle(audioService.getNowPlayingText());
                }
                // Despite the variable name, this is the playback position, which is what the time
                // view shows.
                int duration = audioService.getPosition();
                if (duration != -1) {
                    setCurrentTimeText(TimeFormatter.format(duration));
                } else {
                    setCurrentTimeText("0:00");
                }
                if (audioService.isPlaying() && (null != currentTimeView)) {
                    currentTimeView.postDelayed(timeUpdater, 1000);
                }
            } else {
                setCurrentTimeText("0:00");
            }
            updatePlayButtons(audioService.isPlaying());
        }
    }

    // Saves the current playlist through the playlist manager
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app300826.Radio42048.PlaylistManager.action.SAVE", null,
                this, Radio42048_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME", "Radio42048_playlist.json");
        Radio42048_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    /**
     * Returns OFF without consulting any playlist or preference.
     */
    static RepeatMode getRepeatMode() {
        return RepeatMode.OFF;
    }

    /**
     * True only when the cache service is bound, the URI is non-empty, and a file exists at the
     * path the cache service gives for that URI.
     */
    boolean isCached(String uri) {
        return (null != audioCacheService) && (null != uri) && (uri.length() > 0)
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    // Hands a newly loaded playlist to the service, keeping the service's current track selected
    void syncServicePlaylist(Playlist newPlaylist) {
        if ((null != audioService) && (null != newPlaylist)) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (null != servicePlaylist) {
                // When the service already holds this activity's playlist object, no index fix-up
                // is needed and only the repeat mode is copied.
                if (!servicePlaylist.equals((Object) playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        // The early return leaves a service that is playing a different playlist
                        // as it is.
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    if ((index == -1)
                            || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (null != current) {
                            index = newPlaylist.indexOf(current);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(current.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index that could not be found stays -1, fails isValidIndex, and leaves
                    // newPlaylist's own current index unchanged.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                newPlaylist.setRepeatMode(audioService.getRepeatMode());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Both startBlinking and stopBlinking leave the time view visible afterwards, and both need
     * currentTimeView to have been found already.
     */
    void startBlinking() {
        if ((null != blinkTimer) && (null != currentTimeView)) {
            blinkTimer.start();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Puts the seek bar back to 0 and sets the time text to 0:00. The seek bar is looked up on
     * first use.
     */
    void resetSeekBar() {
        if (null == seekBar) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (null != seekBar) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    void stopBlinking() {
        if ((null != blinkTimer) && (null != currentTimeView)) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    // Matches the cache's states with the playlist and the player
    void refreshCacheState() {
        // A new task is created on each call because a task object can run only once. The radio
        // field is set before execute so the task can reach this activity.
        cacheSyncTask = new CacheStatusTask();
        cacheSyncTask.radio = this;
        cacheSyncTask.execute();
    }

    // Forgets the track info task that ended and its item
    void clearTrackInfoTask() {
        infoLoader = null;
        pendingTrackItem = null;
    }

    // Opens the next track info dialog at its top
    void resetTrackInfoScroll() {
        trackInfoScrollY = 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The lifecycle helper is called before super, which by default finishes the activity.
     */
    @Override
    public void onBackPressed() {
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {

        if (null != view) {
            int id = view.getId();
            if (id == R.id.play) {
                if (null != audioService) {
                    // Set the local playlist into the audio service
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent startIntent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    int index = 0;
                    if (null != playlist) {
                        index = playlist.getCurrentIndex();
                    }
                    startIntent.putExtra("com.mivorio.dev315366.app300826.extra.TRACK_INDEX", index);
                    startIntent.putExtra("com.mivorio.dev315366.app300826.extra.PLAYER_TYPE", 3);
                    startService(startIntent);

                }
            } else if (id == R.id.pause) {
                if (null != audioService) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (null != audioService) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (null != playlist) {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (null != adapter) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (null != playlist) {
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (null != adapter) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggle it
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    // The toggle reads the saved preference through getPlaylistMode, so it starts
                    // from the stored mode rather than from the playlist object.
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycle through the three options for repeat
                RepeatMode mode = null != playlist ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;
        int index = item.getItemId();
        if (index != -1) {
            // Apply the list offset. 'position' below is the actual playlist
            // index.
            int position = listOffset + index;
            switch (item.getGroupId()) {
                // The feature flags are checked again on selection, not only when the menu is
                // built.
                case 1: // ringtone
                    if (ringtoneEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    result = true;
                    break;
                case 2: // notification sound
                    if (notificationEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    result = true;
                    break;
                case 3: // alarm sound
                    if (alarmEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    result = true;
                    break;
                case 4: // share
                    if (shareEnabled) {
                        // Simply get the name and share it
                        Intent sendIntent = null;
                        if (null != playlist) {
                            // The share text comes from describeItem; if that is empty, the app
                            // title is used, just as createShareIntent does.
                            AudioItem audioItem = playlist.getItem(position);
                            if (null != audioItem) {
                                String text = describeItem(audioItem);
                                String message = text;
                                if (text.length() == 0) {
                                    message = getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this, themeId));
                                }
                                sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                    .show();
                        }
                        if (null != sendIntent) {
                            startActivity(sendIntent);
                        }
                    }
                    result = true;
                    break;
                case 6: // track info
                    // Both branches store the item and open dialog 3; onPrepareDialog then chooses
                    // the fetcher from the item's type.
                    if (null != playlist) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (null != audioItem) {
                            if (audioItem.getType().isLiveStream()) {
                                pendingTrackItem = audioItem;
                                showDialog(3);
                            } else {
                                pendingTrackItem = audioItem;
                                showDialog(3);
                            }
                        }
                    }
                    result = true;
                    break;
                case 11: // download, then play
                    // Groups 11 and 12 skip items that are not downloadable and live streams. With
                    // the cache service bound they call it directly, and the third argument
                    // follows the AUTOPLAY extra used when it is not bound. Otherwise they send a
                    // DOWNLOAD intent through the application context.
                    if (null != playlist) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (null != audioItem) {
                            if (audioItem.isDownloadable()) {
                                if (!audioItem.getType().isLiveStream()) {
                                    if (null != audioCacheService) {
                                        audioCacheService.download(audioItem.getUri(), false, true);
                                    } else {
                                        Intent downloadIntent = new Intent(
                                                "com.mivorio.dev315366.app300826.AudioCache.action.DOWNLOAD", null,
                                                getApplicationContext(), AudioCacheService.class);
                                        downloadIntent.putExtra("com.mivorio.dev315366.app300826.extra.FROM_URI",
                                                audioItem.getUri());
                                        downloadIntent.putExtra("com.mivorio.dev315366.app300826.extra.AUTOPLAY",
                                                true);
                                        startService(downloadIntent);
                                    }
                                }
                            }
                        }
                    }
                    result = true;
                    break;
                case 12: // download
                    if (null != playlist) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (null != audioItem) {
                            if (audioItem.isDownloadable()) {
                                if (!audioItem.getType().isLiveStream()) {
                                    if (null != audioCacheService) {
                                        audioCacheService.download(audioItem.getUri(), false, false);
                                    } else {
                                        Intent downloadIntent = new Intent(
                                                "com.mivorio.dev315366.app300826.AudioCache.action.DOWNLOAD", null,
                                                getApplicationContext(), AudioCacheService.class);
                                        downloadIntent.putExtra("com.mivorio.dev315366.app300826.extra.FROM_URI",
                                                audioItem.getUri());
                                        downloadIntent.putExtra("com.mivorio.dev315366.app300826.extra.AUTOPLAY",
                                                false);
                                        startService(downloadIntent);
                                    }
                                }
                            }
                        }
                    }
                    result = true;
                    break;
                case 13: // cancel download
                    // Cancelling needs a bound cache service; unlike download and delete, it has
                    // no intent fallback.
                    if ((null != playlist) && (null != audioCacheService)) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (null != audioItem) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    result = true;
                    break;
                case 14: // play
                    playTrack(position);
                    result = true;
                    break;
                case 15: // play
                    playTrack(position);
                    result = true;
                    break;
                case 16: // pause if this is the current track
                    // Pause and stop act only when the service holds this playlist and the chosen
                    // row is its current index, so other rows cannot interrupt playback.
                    if ((null != audioService) && (null != playlist)) {
                        boolean isCurrentlyPlaying = playlist.isSameAs(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position);
                        if (isCurrentlyPlaying) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                    result = true;
                    break;
                case 17: // stop if this is the current track
                    if ((null != audioService) && (null != playlist)) {
                        boolean isCurrentlyPlaying = playlist.isSameAs(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position);
                        if (isCurrentlyPlaying) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getStopAction(),null,this,
                                    audioService.getClass());
                            startService(intent);
                        }
                    }
                    result = true;
                    break;
                case 18: // reset progress
                    // For the current track in the service, the service's position is reset and
                    // the cached progress is set to 0 if the cache is bound. For any other row,
                    // only the cached progress is reset, and only when the cache is bound. The
                    // list is redrawn only if something changed.
                    if ((null != audioService) && (null != playlist)) {
                        boolean modified = false;
                        if (playlist.isSameAs(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position)) {
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.resetPosition();
                            modified = true;
                            if (null != audioCacheService) {
                                audioCacheService.setProgress(playlist.getUri(position), 0);
                            }
                        } else if (null != audioCacheService) {
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                            modified = true;
                        }
                        if (modified) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (null != adapter) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    result = true;
                    break;
                case 19: // delete cached file
                    // Deletes directly through the bound cache service, or otherwise sends a
                    // DELETE intent with the item's URI.
                    if (null != playlist) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (null != audioItem) {
                            if (null != audioCacheService) {
                                audioCacheService.deleteCachedFile(audioItem.getUri());
                            } else {
                                Intent deleteIntent = new Intent(
                                        "com.mivorio.dev315366.app300826.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev315366.app300826.extra.FROM_URI",
                                        audioItem.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    result = true;
                    break;
            }
        }
        if (!result) {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (null != musicControlsStub) {
            musicControlsStub.setLayoutResource(R.layout.radio_controls);
            // With NO_ID the inflated controls keep their own layout ids, so the later
            // findViewById calls for play, pause, stop and track_title still find them.
            musicControlsStub.setInflatedId(View.NO_ID);
            View controls = musicControlsStub.inflate();
            if (null == controls) {
                // control not inflated; don't show it
                musicControlsStub.setVisibility(View.GONE);
            } else {
                TextView textView = (TextView) controls.findViewById(R.id.track_title);
                if (null != textView) {
                    try {
                        textView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException ex) {
                        // ignore -- don't change color
                    }
                }
            }
        }

        // Set up the play, pause and stop button click listeners
        if (null == playButton) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (null != playButton) {
            playButton.setOnClickListener(this);
        }
        if (null == pauseButton) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (null != pauseButton) {
            pauseButton.setOnClickListener(this);
        }
        if (null == stopButton) {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (null != stopButton) {
            stopButton.setOnClickListener(this);
        }
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            ActionBarHelper.configure(actionBar, false, listThemer.resolve(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        // Register the list view for the context menu
        ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (null != backgroundImage) {
            ImageLoader.setBitmapFromResource(backgroundImage,getResources(),R.drawable.radio42048_background_image);
        }
        // Tint the frosting layer over the background image
        View frosting = findViewById(R.id.background_frosting);
        if (null != frosting) {
            frosting.setBackgroundColor(0x7f333333);
        }

        // Records whether a track-info fetch was running when the state was saved; it is used
        // below to refuse a cached playlist.
        boolean trackInfoPending = false;
        if (null != savedInstanceState) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (null != pendingTrackItem) {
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
            if (null != statusText) {
                setTrackTitle(statusText);
            }
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        pendingAutoPlay = false;
        // If the manager is already loading or expanding, for example for an instance that was
        // recreated, no second request is started. Only the flags are restored, and the spinner is
        // shown if an expansion is running.
        if (Radio42048_PlaylistManager.isLoadingOrExpanding(this)) {
            // If there's no saved state, the playlistExpandable flag needs to
            // be set.
            if (null == savedInstanceState) {
                // Without a saved bundle the restored flags are all false, so expandability is
                // worked out again from the track type and file arrays.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio42048_track_types, R.array.Radio42048_track_files);
            }
            if (Radio42048_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        } else {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio42048_track_types,
                    R.array.Radio42048_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // do not allow caching when showing track info
                long cacheLimitMillis = ((showingTrackInfo || trackInfoPending) ? 0
                        : 86400000L);
                loadPlaylist(cacheLimitMillis);
            } else {
                // Populate the list immediately
                playlist = new PlaylistBuilder(this)
                        .setName("Radio42048/radio_playlist_300826_315366_42048")
                        .setTracks(this, R.array.Radio42048_track_files,
                                R.array.Radio42048_track_titles,
                                R.array.Radio42048_track_descriptions,
                                R.array.Radio42048_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwnerClass(getClass().getName())
                        .build();
                refreshList(listView);
            }
        }

        // While this activity is in front, the volume keys adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate(this);

        LaunchHelper.onCreate(this);

        // Update device rotation
        Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (null != display) {
            rotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Adjust the row position by the list offset to get the track
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + listOffset;
        if (null != playlist && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);
            if (null != audioItem) {
                menu.setHeaderTitle(audioItem.getTitle());
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && hasPhoneService()) {
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog;
        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;

            case 2: {
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogOkResetListener(this))
                        .setOnCancelListener(new DismissResetListener(this))
                        .create();
            }
            break;

            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskDialogListener(this));
            }
            break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();

        // Add the share item to the action bar and populate it with the history
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);
        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (null != shareItem) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem
                        .getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                shareActionProvider.setShareIntent(createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        menuInflater.inflate(R.menu.default_options_menu, menu);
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

    /*
     * Releases the references held by the activity.
     */
    @Override
    protected void onDestroy() {
        // The fetch task is cancelled with interruption allowed, and the pending item is dropped
        // so a late result has nothing to display.
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService audioService = this.audioService;
        // Stop the info gathering for track
        if (null != infoLoader) {
            infoLoader.cancel(true);
            infoLoader = null;
        }
        pendingTrackItem = null;
        this.audioService = null;
        // Dropping both drawables releases the large background bitmap along with the view.
        if (null != backgroundImage) {
            // Remove background as it may be stored in memory
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {

        // Rows that map to a negative playlist index are ignored.
        int index = listOffset + position;
        if (index >= 0) {
            playTrack(index);
        }
        super.onListItemClick(list, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (null != audioService) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                result = true;
                break;
            case R.id.refresh:
                // The list position is saved first so that refreshList can scroll back to it once
                // the expanded playlist arrives.
                savePosition();
                // Start the playlist expanding process
                expandPlaylist();
                result = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                result = true;
                break;
            // The shuffle cases leave result false, so after the mode is set the item still goes
            // on to ActionBarHelper.handleOptionsItem and then to super.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            // The repeat items count as handled only when a playlist exists; without one they fall
            // through to the helper and super.
            case R.id.repeat_mode_off:
                if (null != playlist) {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (null != playlist) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (null != playlist) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            case R.id.goto_current_track:
                if (null != playlist) {
                    AudioService audioService = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
            default:
                break;
        }
        if (!result) {
            result = ActionBarHelper.handleOptionsItem(this, item);
        }
        if (!result) {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        // The list position is saved on every pause, so refreshList can restore it after a reload
        // or a restart.
        savePosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo && (null != trackInfoView)) {
                TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (null != title) {
                    if ((null != trackInfoTitle) && (trackInfoTitle.length() > 0)) {
                        title.setText(trackInfoTitle);
                    } else {
                        title.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistYLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (null != trackInfoArtist && trackInfoArtist.length() > 0) {
                    if (null != artistHeading) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (null != artistYLine) {
                        artistYLine.setVisibility(View.VISIBLE);
                    }
                    if (null != artistTextView) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (null != artistHeading) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (null != artistYLine) {
                        artistYLine.setVisibility(View.GONE);
                    }
                    if (null != artistTextView) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumYLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (null != trackInfoAlbum && trackInfoAlbum.length() > 0) {
                    if (null != albumHeading) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (null != albumYLine) {
                        albumYLine.setVisibility(View.VISIBLE);
                    }
                    if (null != albumTextView) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (null != albumHeading) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (null != albumYLine) {
                        albumYLine.setVisibility(View.GONE);
                    }
                    if (null != albumTextView) {
                        albumTextView.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearYLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (null != trackInfoYear && trackInfoYear.length() > 0) {
                    if (null != yearHeading) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (null != yearYLine) {
                        yearYLine.setVisibility(View.VISIBLE);
                    }
                    if (null != yearTextView) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (null != yearHeading) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (null != yearYLine) {
                        yearYLine.setVisibility(View.GONE);
                    }
                    if (null != yearTextView) {
                        yearTextView.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastYLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView) trackInfoView
                        .findViewById(R.id.shoutcast_text);
                if (null != trackInfoShoutcast && trackInfoShoutcast.length() > 0) {
                    if (null != shoutcastHeading) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (null != shoutcastYLine) {
                        shoutcastYLine.setVisibility(View.VISIBLE);
                    }
                    if (null != shoutcastTextView) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (null != shoutcastHeading) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (null != shoutcastYLine) {
                        shoutcastYLine.setVisibility(View.GONE);
                    }
                    if (null != shoutcastTextView) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionYLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView) trackInfoView
                        .findViewById(R.id.description_text);
                if (null != trackInfoDescription && trackInfoDescription.length() > 0) {
                    if (null != descriptionHeading) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (null != descriptionYLine) {
                        descriptionYLine.setVisibility(View.VISIBLE);
                    }
                    if (null != descriptionTextView) {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);

                        ScrollView scrollView = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (null != scrollView) {
                            // The scroll is posted so it runs after this method returns and the
                            // description text has been set; ScrollToPositionRunnable gets both
                            // the activity and the scroll view.
                            scrollView.post(
                                    new ScrollToPositionRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (null != descriptionHeading) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (null != descriptionYLine) {
                        descriptionYLine.setVisibility(View.GONE);
                    }
                    if (null != descriptionTextView) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            AudioItem audioItem = pendingTrackItem;
            if (null != audioItem) {
                if (audioItem.getType().isLiveStream()) {
                    pendingTrackItem = audioItem;
                    RemoteTrackInfoFetcher streamFetcher = new RemoteTrackInfoFetcher(
                            new MetadataInfoCallback(this, audioItem));
                    infoLoader = streamFetcher;
                    streamFetcher.execute(audioItem.getUri());
                } else {
                    pendingTrackItem = audioItem;
                    TrackInfoResultHandler infoHandler = new TrackInfoResultHandler(this, audioItem);
                    if (audioItem.isAsset()) {
                        AssetTrackInfoFetcher assetFetcher = new AssetTrackInfoFetcher(infoHandler);
                        infoLoader = assetFetcher;
                        try {
                            String filename = audioItem.getUri();
                            // Assets sit under the playlist folder when one is set; for example,
                            // folder "music" and URI "a.mp3" open "music/a.mp3".
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if ((folder != null) && !("".equals(folder))) {
                                filename = folder + '/' + filename;
                            }
                            assetFetcher.execute(getAssets().openFd(filename));
                        } catch (IOException e) {
                            e.printStackTrace();
                            // On failure the task and item are cleared straight away, and the
                            // fallback is posted rather than run inline so it runs after the
                            // dialog has been prepared.
                            infoLoader = null;
                            pendingTrackItem = null;
                            // The asset could not be opened; report it once the dialog is up
                            if (null != handler) {
                                handler.post(new TrackInfoFallbackTask(this,audioItem));
                            }
                        }
                    } else {
                        RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(infoHandler);
                        infoLoader = remoteTask;
                        remoteTask.execute(audioItem.getUri());
                    }
                }
            } else {
                // No track to look up; report it once the dialog is up
                if (null != handler) {
                    handler.post(new UnableToGetTrackInfoToast(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /*
     * Re-expands or reloads an expandable playlist depending on the
     * playlist manager's status.
     */
    @Override
    protected void onRestart() {
        // Applies only to expandable playlists. An EXPANDED status starts a new expansion, SAVED
        // reloads the file with a 24-hour age limit, and any other status does nothing.
        super.onRestart();
        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus thisStatus = Radio42048_PlaylistManager.getStatus(this);
            if (thisStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (thisStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only read here. It is applied in onResume, after the list has its adapter.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restore the list
        if (null != listState) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being recreated for a configuration change; onPause clears
        // the mark again.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /*
     * Save the state of this object, restored later in onCreate().
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The keys written here match the ones onCreate and onRestoreInstanceState read. The
        // scroll offset is stored only while the track-info dialog is showing, but the info
        // strings are always stored so the dialog can be refilled.
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (null != pendingTrackItem) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (null != trackInfoView)) {
            View dialogView = trackInfoView.findViewById(R.id.scrollview);
            if (null != dialogView) {
                trackInfoScrollY = dialogView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText",statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityLifecycleHelper.onStart(this);

        // Apply the theme to the action bar
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);

        // Read the player type from the preferences
        playerType = PodcastPreferences.getDefaultPlayMode(this);

        // Bind to the audio service if it isn't bound yet
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            // Binding uses the service's START action and the PLAYER_TYPE extra that onClick also
            // sends.
            Intent intent = new Intent("com.mivorio.dev315366.app300826.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app300826.extra.PLAYER_TYPE", 3);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }

        // Set up the receiver for service updates
        if (null == audioReceiver) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app300826.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app300826.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app300826.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app300826.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app300826.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Radio42048AudioServiceReceiver(this);
            if (null != audioReceiver) {
                registerReceiver(audioReceiver, filter);
            }
        }

        if (null == ringtoneReceiver) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev315366.app300826.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app300826.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio42048SetRingtoneReceiver(this);
            if (null != ringtoneReceiver) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (null == playlistReceiver) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev315366.app300826.Radio42048.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction(
                    "com.mivorio.dev315366.app300826.Radio42048.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app300826.Radio42048.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
                    "com.mivorio.dev315366.app300826.Radio42048.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app300826.Radio42048.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Radio42048PlaylistManagerReceiver(this);
            if (null != playlistReceiver) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        // Connect to the audio cache service and its receiver
        if (!audioCacheBound) {
            audioCacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection,
                    BIND_AUTO_CREATE);
        }
        if (null == cacheReceiver) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app300826.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev315366.app300826.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev315366.app300826.AudioCache.broadcast.DELETED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // The radio field is set before registering, so the receiver can reach this activity
            // from the first broadcast.
            cacheReceiver = new Radio42048AudioCacheServiceReceiver();
            cacheReceiver.radio = this;
            registerReceiver(cacheReceiver, filter);
        }

        // Refresh the now-playing views
        updateNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Save the playlist unless the playlist manager is already busy
        if (playlistExpandable && !Radio42048_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }
        if (null != cacheSyncTask) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (bindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (null != audioReceiver) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (null != ringtoneReceiver) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (null != playlistReceiver) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        if (audioCacheBound) {
            unbindService(cacheConnection);
            audioCacheBound = false;
        }
        if (null != cacheReceiver) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();

        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }
}
