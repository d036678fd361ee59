/*
 * Shows one radio station playlist in a list screen and drives a separate audio playback service
 * and an audio cache service from it. In onCreate the playlist is either built straight from
 * resource arrays or requested from a playlist manager service, which reports back by broadcast.
 * onStart binds both services and registers four broadcast receivers, and onStop saves the
 * playlist, unbinds and unregisters them, so the two calls must stay paired. The playlist,
 * audioService and audioCacheService fields are shared with helper classes that receive this
 * activity as a parameter. User input (buttons, list taps, context and options menus) becomes
 * intents to the services, and play state flows back through refreshPlaybackUi and the receivers.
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
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * Package-visible fields and static helpers that take the activity as a parameter exist so the
 * connection, receiver, task and runnable classes built here can read and update this screen's
 * state.
 */
public class Radio42052 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Group ids for context menu entries; onContextItemSelected switches on the group id to choose
     * the action, while the item id carries the list row the menu was opened on.
     */
    private static final int CONTEXT_GROUP_ID_DOWNLOAD = 11;

    private static final int CONTEXT_GROUP_ID_ALARM = 3;

    private static final int CONTEXT_GROUP_ID_CANCEL_DOWNLOAD = 13;

    private static final int CONTEXT_GROUP_ID_CLEAR_HISTORY = 18;

    private static final int CONTEXT_GROUP_ID_DELETE_FROM_CACHE = 19;

    private static final int CONTEXT_GROUP_ID_DOWNLOAD_LATER = 12;

    private static final int CONTEXT_GROUP_ID_PAUSE = 16;

    private static final int CONTEXT_GROUP_ID_STOP = 17;

    private static final int CONTEXT_GROUP_ID_NOTIFICATION = 2;

    private static final int CONTEXT_GROUP_ID_PLAY_NEXT = 15;

    private static final int CONTEXT_GROUP_ID_RINGTONE = 1;

    private static final int CONTEXT_GROUP_ID_RESUME = 14;

    private static final int CONTEXT_GROUP_ID_SHARE = 4;

    private static final int CONTEXT_GROUP_ID_TRACK_INFO = 6;

    /**
     * Ids for managed dialogs; onCreateDialog builds each dialog once and onPrepareDialog refills
     * it every time it is shown.
     */
    private static final int DIALOG_ID_LOADING_MESSAGE = 0;

    private static final int DIALOG_ID_TRACK_INFO_DISPLAY = 2;

    private static final int DIALOG_ID_TRACK_INFO_PROGRESS = 3;

    /**
     * One day in milliseconds, 24 × 60 × 60 × 1000 = 86,400,000, passed as the maximum age when
     * asking the playlist manager to load a saved playlist.
     */
    private static final long ONE_DAY_MILLIS = 86400000L;

    /**
     * Time text shown when there is no known position, after a reset, or before a track starts.
     */
    private static final String TIME_ZERO = "0:00";

    /**
     * Shared preference file holding the PLAYLIST_MODE and REPEAT_MODE values; it is separate from
     * the activity's own getPreferences store, which keeps the list scroll position.
     */
    private static final String PREFERENCE_FILE_NAME = "com.mivorio.dev315366.app300826.AudioActivity";

    /**
     * History file name given to the ShareActionProvider when the share item is kept in the menu.
     */
    private static final String SHARE_HISTORY_FILE_NAME = "share_history.xml";

    /**
     * Player type value put in the start and play intents under EXTRA_PLAYER_TYPE.
     */
    private static final int PLAYER_TYPE_INTERNAL = 3;

    /**
     * Action used when binding to the audio service in onStart; the track index extra goes with
     * play intents.
     */
    private static final String ACTION_START = "com.mivorio.dev315366.app300826.audio.action.START";

    private static final String EXTRA_TRACK_INDEX = "com.mivorio.dev315366.app300826.extra.TRACK_INDEX";

    private static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev315366.app300826.extra.PLAYER_TYPE";

    /**
     * Actions and extras for starting the cache service by intent, used when the cache service is
     * not bound.
     */
    private static final String ACTION_DOWNLOAD = "com.mivorio.dev315366.app300826.AudioCache.action.DOWNLOAD";

    private static final String ACTION_DELETE = "com.mivorio.dev315366.app300826.AudioCache.action.DELETE";

    private static final String EXTRA_TRACK_URI = "com.mivorio.dev315366.app300826.extra.FROM_URI";

    private static final String EXTRA_AUTOPLAY = "com.mivorio.dev315366.app300826.extra.AUTOPLAY";

    /**
     * Broadcasts from the audio service that onStart puts in the filter of the audio service
     * receiver.
     */
    private static final String AUDIO_BROADCAST_STATE_CHANGED = "com.mivorio.dev315366.app300826.broadcast.STATE_CHANGED";

    private static final String AUDIO_BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.mivorio.dev315366.app300826.broadcast.NOW_PLAYING_TEXT_CHANGED";

    private static final String AUDIO_BROADCAST_POSITION_CHANGED = "com.mivorio.dev315366.app300826.broadcast.POSITION_CHANGED";

    private static final String AUDIO_BROADCAST_TRACK_CHANGED = "com.mivorio.dev315366.app300826.broadcast.TRACK_CHANGED";

    private static final String AUDIO_BROADCAST_ERROR = "com.mivorio.dev315366.app300826.broadcast.ERROR";

    /**
     * Playlist name; the builders prefix it with "Radio42052/" before building.
     */
    private static final String PLAYLIST_NAME = "radio_playlist_300826_315366_42052";

    /**
     * Name of the playlist file sent with every load, expand and save request to the playlist
     * manager.
     */
    private static final String PLAYLIST_FILENAME = "Radio42052_playlist.json";

    /**
     * Plain string prefix for the manager's action and broadcast names; the intents themselves
     * target the Radio42052_PlaylistManager class.
     */
    private static final String PLAYLIST_MANAGER_CLASS = "com.mivorio.dev315366.app300826.Radio42052.PlaylistManager";

    private static final String PLAYLIST_MANAGER_EXTRAS = "com.mivorio.dev315366.app300826.PlaylistManager";

    private static final String PLAYLIST_MANAGER_ACTION_EXPAND = PLAYLIST_MANAGER_CLASS + ".action.EXPAND";

    private static final String PLAYLIST_MANAGER_ACTION_LOAD = PLAYLIST_MANAGER_CLASS + ".action.LOAD";

    private static final String PLAYLIST_MANAGER_ACTION_SAVE = PLAYLIST_MANAGER_CLASS + ".action.SAVE";

    private static final String PLAYLIST_MANAGER_BROADCAST_EXPANDED = PLAYLIST_MANAGER_CLASS + ".broadcast.PLAYLIST_EXPANDED";

    private static final String PLAYLIST_MANAGER_BROADCAST_ERROR = PLAYLIST_MANAGER_CLASS + ".broadcast.ERROR";

    private static final String PLAYLIST_MANAGER_BROADCAST_LOADED = PLAYLIST_MANAGER_CLASS + ".broadcast.PLAYLIST_LOADED";

    private static final String PLAYLIST_MANAGER_BROADCAST_NOT_LOADED = PLAYLIST_MANAGER_CLASS + ".broadcast.PLAYLIST_NOT_LOADED";

    private static final String PLAYLIST_MANAGER_BROADCAST_SAVED = PLAYLIST_MANAGER_CLASS + ".broadcast.PLAYLIST_SAVED";

    /**
     * Extras for the manager: the file name, the resource ids of the four track arrays, the load
     * age limit and whether to save after expanding.
     */
    private static final String PLAYLIST_MANAGER_EXTRA_ASSET_FILENAME = PLAYLIST_MANAGER_EXTRAS + ".extra.FILENAME";

    private static final String PLAYLIST_MANAGER_EXTRA_DESCRIPTIONS_RES_ID = PLAYLIST_MANAGER_EXTRAS + ".extra.DESCRIPTIONS_RES_ID";

    private static final String PLAYLIST_MANAGER_EXTRA_FILES_RES_ID = PLAYLIST_MANAGER_EXTRAS + ".extra.FILES_RES_ID";

    private static final String PLAYLIST_MANAGER_EXTRA_LOAD_MAX_AGE = PLAYLIST_MANAGER_EXTRAS + ".extra.MAX_AGE_MILLISECS";

    private static final String PLAYLIST_MANAGER_EXTRA_SAVE_AFTER_EXPANDING = PLAYLIST_MANAGER_EXTRAS + ".extra.SAVE_AFTER_EXPANDING";

    private static final String PLAYLIST_MANAGER_EXTRA_TITLES_RES_ID = PLAYLIST_MANAGER_EXTRAS + ".extra.TITLES_RES_ID";

    private static final String PLAYLIST_MANAGER_EXTRA_TRACK_TYPES_RES_ID = PLAYLIST_MANAGER_EXTRAS + ".extra.TRACK_TYPES_RES_ID";

    /**
     * Prefix for the extras sent to SetRingtoneService and for the two result broadcasts the
     * ringtone receiver listens to.
     */
    private static final String RINGTONE_SETTER_CLASS = "com.mivorio.dev315366.app300826.SetRingtoneService";

    private static final String RINGTONE_SETTER_BROADCAST_ERROR = RINGTONE_SETTER_CLASS + ".ERROR";

    private static final String RINGTONE_SETTER_BROADCAST_SET = RINGTONE_SETTER_CLASS + ".RINGTONE_SET";

    private static final String RINGTONE_SETTER_EXTRA_AUDIO_FOLDER = RINGTONE_SETTER_CLASS + ".AUDIO_FOLDER";

    private static final String RINGTONE_SETTER_EXTRA_AUDIO_ITEM = RINGTONE_SETTER_CLASS + ".AUDIO_ITEM";

    private static final String RINGTONE_SETTER_EXTRA_RINGTONE_TYPE = RINGTONE_SETTER_CLASS + ".RINGTONE_TYPE";

    /**
     * Static, so one themer is shared by every instance of this activity; onCreate asks it to
     * resolve "list" when configuring the action bar.
     */
    private static ListThemer listThemer = new ListThemer();

    private static boolean trackInfoSupported = true;

    /**
     * Created and registered in onStart only while null, then unregistered and set back to null in
     * onStop.
     */
    private Radio42052AudioServiceReceiver audioServiceReceiver;

    private int rotation = -1;

    AudioCacheStore pendingLoad;

    /**
     * Refresh menu item found in onCreateOptionsMenu; null before the menu exists or when the
     * refresh item was removed, which makes showRefreshSpinner defer.
     */
    private MenuItem refreshItem;

    private ImageView backgroundImage;

    private ImageButton playButton;

    private ImageButton pauseButton;

    private ImageButton stopButton;

    /**
     * Looked up lazily by resetPosition and set to null in onStop so the next lookup finds the
     * current view.
     */
    SeekBar seekBar;

    private TextView trackTitleView;

    TextView timeCurrentView;

    private Radio42052PlaylistManagerReceiver playlistReceiver;

    private Radio42052SetRingtoneReceiver ringtoneReceiver;

    private Radio42052AudioCacheServiceReceiver cacheReceiver;

    /**
     * -1 means not yet resolved; onCreate fills it from ActionBarHelper only once, and it is
     * reused for the action bar and share fallback text.
     */
    int themeId = -1;

    /**
     * Refreshed from PodcastPreferences on each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * True from the moment bindService is called until onStop unbinds; it stops onStart from
     * binding twice and tells onStop that an unbind is owed.
     */
    private boolean bindRequested = false;

    /**
     * When true and a service is available, refreshListView may start the first track, then clears
     * the flag so this happens once.
     */
    boolean listNeedsRefresh;

    /**
     * Added to adapter positions to get playlist indexes in list clicks and both context menu
     * methods; at 0 the two coincide.
     */
    private int listOffset;

    /**
     * Holds the result of bindService for the cache service, so onStop unbinds only when binding
     * was accepted.
     */
    boolean cacheServiceBound;

    /**
     * Whether the track arrays need expanding by the playlist manager; saved in the instance state
     * and checked in onRestart and onStop.
     */
    private boolean playlistExpandable;

    /**
     * True between onRetainNonConfigurationInstance and the next onPause.
     */
    private boolean retainingConfig;

    /**
     * List scroll state held from onRestoreInstanceState until onResume applies it and clears it.
     */
    private Parcelable listState;

    /**
     * Set when a spinner was requested before the refresh item existed; onCreateOptionsMenu shows
     * the spinner and clears it.
     */
    private boolean refreshProgressPending;

    /**
     * Keeps the refresh item in the options menu; without it the item is removed and refreshItem
     * stays null.
     */
    private boolean needRefreshAction;

    /**
     * True while the track info display dialog is meant to be shown; saved and restored across
     * recreation.
     */
    boolean showingTrackInfo;

    boolean showTimeNext = false;

    /**
     * While false, onCreateOptionsMenu removes the share item instead of wiring a
     * ShareActionProvider.
     */
    private boolean shareMenuEnabled = false;

    /**
     * Handler bound to the thread that creates the activity, used to post track info results and
     * errors.
     */
    private final Handler uiHandler = new Handler();

    /**
     * Running track info lookup; cancelled in onDestroy and cleared by clearTrackInfoTask when it
     * ends.
     */
    TrackInfoTask trackInfoTask;

    /**
     * Content view of the track info display dialog, kept so onPrepareDialog and
     * onSaveInstanceState can reach its child views.
     */
    private View trackInfoView;

    /**
     * Vertical scroll of the track info description, saved in onSaveInstanceState and reset to 0
     * by resetTrackInfoScroll.
     */
    int trackInfoScrollY;

    /**
     * Track info texts shown by the display dialog; each empty or null value hides its section.
     */
    String trackInfoTitle;

    String trackInfoAlbum;

    String trackInfoArtist;

    String trackInfoYear;

    String trackInfoShoutcast;

    String trackInfoDescription;

    /**
     * Item whose info is being fetched; saved as "GettingTrackInfo" so a lookup in progress
     * survives recreation.
     */
    AudioItem trackInfoItem;

    /**
     * Playlist shown in the list; it may or may not be the playlist the audio service is playing.
     */
    Playlist playlist;

    /**
     * Last text given to setTrackTitle, saved in the instance state and put back in onCreate.
     */
    String statusText;

    /**
     * Bound cache service, or null while unbound; download, cancel, delete and progress actions
     * use it directly when present.
     */
    AudioCacheService audioCacheService;

    /**
     * Latest cache sync task; onStop cancels it.
     */
    private CacheRefreshTaskAlt cacheSyncTask;

    /**
     * Builds the share text for one item: the title, then the non-empty artist, album and year in
     * brackets, then the URI when the item asks for it. Example: title "Jazz", artist "Paris",
     * empty album, year "France" gives "Jazz (Paris, France)". With no title, the URI alone is
     * used. A non-empty result is wrapped in the listening_to string; otherwise the result is "".
     */
    private String getNowPlayingText(AudioItem station) {
        String playing = "";
        if (station != null) { // obtain name and location of the item if present.
            String name = station.getTitle();
            if ((name != null) && (name.length() > 0)) {
                String city = station.getArtist();
                String state = station.getAlbum();
                String country = station.getYear();
                boolean haveCity = (city != null) && (city.length() > 0);
                boolean haveState = (state != null) && (state.length() > 0);
                boolean haveCountry = (country != null) && (country.length() > 0);
                // Brackets appear only if at least one of the three parts is present; with none,
                // the title stands alone.
                if (haveCity || haveState || haveCountry) {
                    playing = name + " (";
                    // Each branch starts from the first part that is present, so commas only
                    // separate present parts and the text never begins with one.
                    if (haveCity) {
                        playing += city;
                        if (haveState) {
                            playing += ", " + state;
                        }
                        if (haveCountry) {
                            playing += ", " + country;
                        }
                    } else if (haveState) {
                        playing += state;
                        if (haveCountry) {
                            playing += ", " + country;
                        }
                    } else if (haveCountry) {
                        playing += country;
                    }
                    playing += ")";
                } else {
                    playing = name;
                }
                // The URI is appended after a space only for items that ask to share it.
                if (station.shouldShareUri()) {
                    if (playing.length() > 0) {
                        playing += " ";
                    }
                    playing += station.getUri();
                }
            } else {
                // Untitled items fall back to their URI, or to nothing when it is null or empty.
                String title = station.getUri();
                playing = (title != null) && (title.length() > 0)
                        ? station.getUri()
                        : "";
            }
        }
        // An empty result skips the string resource, so callers can test the length to pick a
        // fallback.
        return playing.length() > 0 ? getString(R.string.listening_to, playing) : "";
    }

    /**
     * Checks in order: external storage mounted, a playlist present, a valid index, a non-live
     * item, and a phone radio for the ringtone type; the first failure shows a toast and stops. If
     * all pass, SetRingtoneService gets the item, the playlist folder and the type, and reports
     * back by broadcasts the ringtone receiver listens to.
     */
    private void setRingtoneFromItem(int listPosition, int ringtoneType) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            Playlist playlist = this.playlist;
            if (playlist != null) {
                // An invalid position gives null here, which leads to the could-not-get-item toast
                // rather than an exception.
                AudioItem item = playlist.isValidIndex(listPosition) ? this.playlist.getItem(listPosition) : null;
                if (item != null) {
                    // Live streams cannot become a sound; the toast names the sound type through
                    // getRingtoneTypeLabel.
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this, getString(
                                        R.string.unable_to_set_live_stream,
                                        getRingtoneTypeLabel(ringtoneType)
                                ),
                                Toast.LENGTH_LONG).show();
                    } else if (!this.hasTelephony() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                        // Only the ringtone type needs telephony; notification and alarm sounds
                        // still go through without a phone radio.
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        // The item goes in as an extra, so AudioItem must be storable in an
                        // intent.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra(RINGTONE_SETTER_EXTRA_AUDIO_ITEM, item);
                        intent.putExtra(RINGTONE_SETTER_EXTRA_AUDIO_FOLDER, this.playlist.getFolder());
                        intent.putExtra(RINGTONE_SETTER_EXTRA_RINGTONE_TYPE, ringtoneType);
                        this.startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(
                            R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeLabel(ringtoneType)
                    ),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager to load the saved playlist file; maxAge is in milliseconds, 0 from onCreate
     * when track info was on screen or in progress, one day otherwise. The outcome arrives as a
     * LOADED, NOT_LOADED or ERROR broadcast.
     */
    private void startPlaylistLoad(long maxAge) {
        Intent intent = new Intent(PLAYLIST_MANAGER_ACTION_LOAD, null,
                this, Radio42052_PlaylistManager.class);
        intent.putExtra(PLAYLIST_MANAGER_EXTRA_ASSET_FILENAME, PLAYLIST_FILENAME);
        intent.putExtra(PLAYLIST_MANAGER_EXTRA_LOAD_MAX_AGE, maxAge);
        this.startService(intent);
    }

    /**
     * Installs a PlaylistAdapter on first use, otherwise points the existing one at the current
     * playlist, then restores the saved scroll position. The passed view is only tested for null;
     * the scroll uses getListView.
     */
    void refreshListView(ListView listView) {
        if (listView != null) {
            ListAdapter adapter = this.getListAdapter();
            if (adapter == null) { // create a PlaylistAdapter
                adapter = new PlaylistAdapter(
                        this,
                        this.playlist,
                        R.layout.audio_list_row_radio42052
                );
                this.setListAdapter(adapter);
            } else { // refresh the data
                // Assumes the installed adapter is the PlaylistAdapter created in the branch
                // above.
                PlaylistAdapter plAdapter = (PlaylistAdapter) adapter;
                if (plAdapter != null) {
                    plAdapter.setPlaylist(this.playlist);
                }
            }
            // Reads the values savePlaybackState wrote to the activity's own preferences; missing
            // keys give row 0 at offset 0.
            SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int offset = prefs.getInt("listTop", 0);
                ListView view = this.getListView();
                // Example: listIndex 12 and listTop -30 put row 12 at the top, scrolled up by 30
                // pixels.
                view.setSelectionFromTop(index, offset);
            }
            // Auto-start once after a refresh: play the first track if the service is stopped, or
            // paused on another playlist; a playing service is left alone.
            if (this.listNeedsRefresh && (this.playlist != null) && (this.audioService != null)) {
                boolean playingList = this.playlist.isSameAs(this.audioService.getPlaylist());
                if (this.audioService.isStopped()
                        || (this.audioService.isPaused() && !playingList)) {
                    this.playTrackAt(0);
                }
                // Cleared whether or not playback started, so the next refresh does not
                // auto-start.
                this.listNeedsRefresh = false;
            }
        }
    }

    /**
     * Sets the mode on both the shown playlist and the service's playlist, which may be different
     * objects, then stores the mode name for getPlaylistMode to read back. A null or empty toast
     * shows nothing, which the menu handlers rely on.
     */
    private void setPlaylistMode(PlaylistMode mode, String toast) {
        if (this.playlist != null) { // change playlist regardless of whether current
            this.playlist.setPlaylistMode(mode);
        }
        // The service may not be bound yet; then only the local playlist and the preference
        // change.
        Playlist current = null;
        if (this.audioService != null) {
            current = this.audioService.getPlaylist();
        }
        if (current != null) {
            current.setPlaylistMode(mode);
        }
        // The name is stored so PlaylistMode.valueOf can rebuild it later.
        SharedPreferences state = this.getSharedPreferences(
                PREFERENCE_FILE_NAME,
                Context.MODE_PRIVATE
        );
        if (state != null) {
            SharedPreferences.Editor editor = state.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so the value is in the file before this method
                // returns.
                editor.commit();
            }
        }
        if ((toast != null) && (toast.length() > 0)) {
            this.showToast(toast);
        }
    }

    /**
     * Same pattern as setPlaylistMode for repeat mode: the service and the shown playlist both
     * change, and the name is stored under REPEAT_MODE.
     */
    private void setRepeatMode(RepeatMode mode, String toast) {
        // Change service...
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }
        // ...and playlist regardless of whether it is the current list.
        if (this.playlist != null) {
            this.playlist.setRepeatMode(mode);
        }
        // The stored value is written here; getRepeatMode below returns OFF without reading it.
        SharedPreferences state = this.getSharedPreferences(
                PREFERENCE_FILE_NAME,
                Context.MODE_PRIVATE
        );
        if (state != null) {
            SharedPreferences.Editor editor = state.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if ((toast != null) && (toast.length() > 0)) {
            this.showToast(toast);
        }
    }

    /**
     * One Toast reused by showToast, created on first use.
     */
    private Toast toast = null;

    /**
     * Reuses one Toast, so quick taps on the shuffle or repeat boxes update the same toast's text
     * instead of creating a new toast each time. Null or empty text is ignored.
     */
    private void showToast(String text) {
        if ((text != null) && (text.length() > 0)) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(text);
                this.toast.show();
            }
        }
    }

    /**
     * Cleared in onStop; playTrackAt binds again when it is false.
     */
    boolean serviceBound = false;

    /**
     * Bound audio service, or null before binding completes and after onDestroy; almost every
     * control checks it before use.
     */
    AudioService audioService;

    /**
     * Connection objects built with this activity, so a bind result can be handed back to it; the
     * same instances are passed to bindService and unbindService.
     */
    private ServiceConnection playerConnection = new AudioServiceConnection2(this);

    private ServiceConnection audioCacheConnection = new CacheServiceConnection2(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The helper runs before super, which may finish the activity.
     */
    @Override
    public void onBackPressed() {
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Shows exactly one of play and pause. Playback only counts when the service is on this
     * playlist, so a service playing another list leaves the play button showing. Buttons are
     * looked up lazily and skipped if absent from the layout.
     */
    void updatePlayPauseVisibility(boolean playing) {
        playing = playing && isPlayingThisPlaylist(); // toggle only if playing this playlist.
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (playing) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (playing) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only with a bound cache service, a non-empty URI and an existing file at the path the
     * service gives for that URI; with the service unbound it returns false even if the file
     * exists.
     */
    static boolean isCached(Radio42052 radio, String uri) {
        return radio.audioCacheService != null && uri != null && uri.length() > 0
                && new File(radio.audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Sets the current index, hands this playlist to the service and sends the play action with
     * the index. The item is read from the adapter, so an adapter must be installed and its
     * positions must match playlist indexes.
     */
    private void playTrackAt(int position) {
        if (this.playlist != null) {
            // Updated before the service gets the playlist so the service sees the new current
            // index.
            this.playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem) this.getListAdapter().getItem(position);
        if ((item != null) && (this.audioService != null)) {
            // Passing the playlist first is needed because the play intent only carries an index
            // into it.
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refreshPlaylist();
            // Autoplay is turned off, so only this explicit play request starts playback.
            this.audioService.setAutoPlay(false);
            Intent intent = new Intent(
                    this.audioService.getPlayAction(),
                    null,
                    this,
                    this.audioService.getClass()
            );
            // The index is what the service uses to pick the track in the playlist it was just
            // given.
            intent.putExtra(EXTRA_TRACK_INDEX, position);
            this.startService(intent);
            // Clearing the view forces refreshPlaybackUi to look it up again and rewrite the
            // title, since it only sets the title when the view is null.
            this.trackTitleView = null;
            // If not yet bound, the same intent is reused to bind; bindRequested stops onStart
            // from binding again and lets onStop unbind.
            if (!this.serviceBound) {
                this.bindRequested = true;
                this.bindService(intent, this.playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                this.refreshPlaybackUi();
            }
        }
    }

    // Hands the given playlist to the service, keeping the service's current track where possible.
    static void syncServicePlaylist(Radio42052 radio, Playlist playlist) {
        // Nothing happens until the service is bound and a playlist is given.
        if ((radio.audioService != null) && (playlist != null)) {
            Playlist current = radio.audioService.getPlaylist();
            if (current != null) {
                // When the service already holds the activity's current playlist, the index search
                // below is skipped and only repeat mode and the handover happen.
                if (!current.equals(radio.playlist)) {
                    // A service playing some other playlist keeps it; the new playlist is not
                    // handed over.
                    if (!current.isSameAs(playlist)) {
                        return;
                    }
                    // The service's own index is kept if its item matches the item the service is
                    // actually playing.
                    int index = current.getCurrentIndex();
                    // On a mismatch or no index, the playing item is looked up in the new
                    // playlist, first as an item and then by URI. Example: the playing item was at
                    // 4 in the old copy and sits at 2 after a reload, so index becomes 2.
                    if ((index == -1)
                            || !AudioItem.isSame(current.getItem(index), radio.audioService.getCurrentItem())) {
                        AudioItem item = radio.audioService.getCurrentItem();
                        if (item != null) {
                            index = playlist.indexOf(item);
                            if (index == -1) {
                                index = playlist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index not found stays -1 and fails this check, leaving the new playlist's
                    // own current index.
                    if (playlist.isValidIndex(index)) {
                        playlist.setCurrentIndex(index);
                    }
                }
                // The service's repeat mode wins over the mode the new playlist was built with.
                playlist.setRepeatMode(radio.audioService.getRepeatMode());
            }
            // Reached both after the realignment and when the service had no playlist at all.
            radio.audioService.setPlaylist(playlist);
            radio.audioService.refreshPlaylist();
        }
    }

    /**
     * Looks the view up lazily and does nothing if the layout has no time view.
     */
    void setTimeText(String text) {
        TextView view = this.timeCurrentView;
        if (view == null) {
            this.timeCurrentView = (TextView) this.findViewById(R.id.time_current);
            view = this.timeCurrentView;
        }
        if (view != null) {
            this.timeCurrentView.setText(text);
        }
    }

    /**
     * Maps the three RingtoneManager types to their label strings; any other value throws
     * IllegalArgumentException, so callers must pass one of those three.
     */
    private String getRingtoneTypeLabel(int ringtoneType) {
        int resource = 0;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE: {
                resource = R.string.ringtone;
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                resource = R.string.notification_sound;
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                resource = R.string.alarm_sound;
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
            }
        }
        return this.getString(resource);
    }

    /**
     * Also stores the text in statusText so onSaveInstanceState can save it and onCreate can
     * restore it.
     */
    void setTrackTitle(String title) {
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
    }

    /**
     * Timer whose runnable is given this activity; started and stopped through startBlinking and
     * stopBlinking.
     */
    PlaybackTimer blinkTimer = new PlaybackTimer(new BlinkRunnable(this));

    /**
     * Posted on the time view one second ahead by refreshPlaybackUi while the service is playing.
     */
    Runnable positionUpdater = new ProgressUpdater(
            this);

    /**
     * Builds a playlist shell without tracks and passes it to the manager through a static setter,
     * because the intent only carries the resource ids of the track arrays. The manager expands
     * the tracks and, with SAVE_AFTER_EXPANDING, saves the result; the refresh spinner shows until
     * its broadcast arrives.
     */
    final void expandPlaylist() {
        /* Start an intent service action to expand the list. */
        Intent intent = new Intent(PLAYLIST_MANAGER_ACTION_EXPAND,
                null, this.getApplicationContext(), Radio42052_PlaylistManager.class);
        // setTracks is not called here; the manager fills the tracks from the arrays named in the
        // extras.
        PlaylistBuilder builder = new PlaylistBuilder(this);
        Playlist playlist = builder
                .setName("Radio42052/" + PLAYLIST_NAME)
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(this.getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClass(this.getClass().getName()).build();
        if (playlist != null) {
            // This static handoff must happen before startService so the manager finds the
            // playlist when it handles the intent.
            Radio42052_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra(
                    PLAYLIST_MANAGER_EXTRA_FILES_RES_ID,
                    R.array.Radio42052_track_files
            );
            intent.putExtra(
                    PLAYLIST_MANAGER_EXTRA_TITLES_RES_ID,
                    R.array.Radio42052_track_titles
            );
            intent.putExtra(
                    PLAYLIST_MANAGER_EXTRA_DESCRIPTIONS_RES_ID,
                    R.array.Radio42052_track_descriptions
            );
            intent.putExtra(
                    PLAYLIST_MANAGER_EXTRA_TRACK_TYPES_RES_ID,
                    R.array.Radio42052_track_types
            );
            intent.putExtra(PLAYLIST_MANAGER_EXTRA_ASSET_FILENAME, PLAYLIST_FILENAME);
            intent.putExtra(PLAYLIST_MANAGER_EXTRA_SAVE_AFTER_EXPANDING, true);
            this.startService(intent);
            // Shown now or deferred until the options menu exists; see showRefreshSpinner.
            this.showRefreshSpinner();
        } else {
            // If the builder returns null, the old list is shown again and no request is made.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            ListView view = this.getListView();
            this.refreshListView(view);
        }
    }

    /**
     * Order of precedence: the stored preference, then the shown playlist, then the service, then
     * SEQUENTIAL. onCreate calls it before any playlist exists, so there only the preference, the
     * service or the default decide.
     */
    final PlaylistMode getPlaylistMode() {
        String savedMode = this.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        // valueOf throws IllegalArgumentException if the stored name is not a PlaylistMode
        // constant.
        PlaylistMode defaultMode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
        if (defaultMode == null) {
            if (this.playlist != null) {
                defaultMode = this.playlist.getPlaylistMode();
            } else if (this.audioService != null) {
                defaultMode = this.audioService.getPlaylistMode();
            } else {
                defaultMode = PlaylistMode.SEQUENTIAL; // default.
            }
        }
        return defaultMode;
    }

    /**
     * Stores the list scroll position and, when there is a playlist, its player state and current
     * index, in the activity's own preferences. Called from onPause and before a refresh so
     * refreshListView can put the list back where it was.
     */
    private void savePlaybackState() {
        // Records the first visible row plus its pixel offset; e.g. row 12 scrolled up 30 px gives
        // listIndex 12 and listTop -30.
        int index = this.getListView().getFirstVisiblePosition();
        View view = this.getListView().getChildAt(0);
        // With no child views the offset defaults to 0.
        int offset = view == null ? 0 : view.getTop();
        SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", offset);
                if (this.playlist != null) {
                    editor.putString("playerState", this.playlist.getPlayerState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * False when either the service or the playlist is missing; otherwise defers to
     * Playlist.isSameAs against the service's playlist.
     */
    final boolean isPlayingThisPlaylist() {
        return (this.audioService != null) &&
                (this.playlist != null) &&
                this.playlist.isSameAs(this.audioService.getPlaylist());
    }

    /**
     * Does nothing unless both the timer and the time view exist; after stopping, the time view is
     * forced visible.
     */
    static void stopBlinking(Radio42052 radio) {
        if ((radio.blinkTimer != null) && (radio.timeCurrentView != null)) {
            radio.blinkTimer.stop();
            radio.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Defaults to true when no TelephonyManager is returned; only PHONE_TYPE_NONE reports a device
     * without a phone radio.
     */
    private boolean hasTelephony() {
        boolean phoneExists = true;
        TelephonyManager tm = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        if (tm != null) {
            phoneExists = (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        }
        return phoneExists;
    }

    /**
     * Action switches read by both onCreateContextMenu and onContextItemSelected: ringtone,
     * notification and alarm are off and share is on.
     */
    private boolean ringtoneAllowed = false;

    private boolean notificationAllowed = false;

    private boolean alarmAllowed = false;

    private boolean shareAllowed = true;

    /**
     * Prefers the service's now-playing text, skipping the no_track placeholder, and appends the
     * playing item's URI when it asks to be shared. Without a current service track it uses the
     * playlist's current item through getNowPlayingText. If both give nothing, the text names the
     * screen title from ActionBarHelper.
     */
    private Intent createShareIntent() {
        String speaking = "";
        // This branch does not check which playlist the service is playing.
        if ((this.audioService != null) && this.audioService.hasCurrentTrack()) {
            String song = this.audioService.getNowPlayingText();
            if ((song != null) && (song.length() > 0)
                    && !song.equals(this.getString(R.string.no_track))) {
                speaking = this.getString(R.string.listening_to, song);
            }
            // The URI is appended even when the song text was empty or skipped.
            AudioItem station = this.audioService.getCurrentItem();
            if ((station != null) && station.shouldShareUri()) {
                if (speaking.length() > 0) {
                    speaking += " ";
                }
                speaking += station.getUri();
            }
        } else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1)) {
            // getNowPlayingText already wraps the text in listening_to, so it is not wrapped again
            // here.
            speaking = this.getNowPlayingText(this.playlist.getCurrentItem());
        }
        String text = speaking;
        if (text.length() == 0) { // fall back when there is no track text
            text = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeId));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * If the options menu is not built yet there is no item to change, so the request is stored
     * and onCreateOptionsMenu replays it.
     */
    private void showRefreshSpinner() {
        if (this.refreshItem != null) {
            this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.refreshProgressPending = false;
        } else {
            // Stored in the instance state too, so a spinner requested before a rotation reappears
            // afterwards.
            this.refreshProgressPending = true;
        }
    }

    /**
     * Zeroes the seek bar, looking it up lazily, and sets the time text to 0:00.
     */
    static void resetPosition(Radio42052 radio) {
        if (radio.seekBar == null) {
            radio.seekBar = (SeekBar) radio.findViewById(R.id.seekbar);
        }
        if (radio.seekBar != null) {
            radio.seekBar.setProgress(0);
        }
        radio.setTimeText(TIME_ZERO);
    }

    /**
     * The pending flag is cleared even when there is no item, so a stale request does not show a
     * spinner later.
     */
    final void hideRefreshSpinner() {
        if (this.refreshItem != null) {
            this.refreshItem.setActionView(null);
        }
        this.refreshProgressPending = false;
    }

    /**
     * Updates the title, time and play/pause buttons only when the service is bound and playing
     * this playlist; otherwise the controls are left as they are.
     */
    final void refreshPlaybackUi() {
        AudioService service = this.audioService;
        if ((service != null) && isPlayingThisPlaylist()) {
            if (service.hasCurrentTrack()) {
                // The title is rewritten only when the view reference was cleared, as playTrackAt
                // and onStop do.
                if (this.trackTitleView == null) {
                    this.setTrackTitle(service.getNowPlayingText());
                }
                // -1 from the service means no known position and shows 0:00.
                int seconds = service.getPosition();
                if (seconds != -1) {
                    this.setTimeText(TimeFormatter.format(seconds));
                } else {
                    this.setTimeText(TIME_ZERO);
                }
                // Starts the per-second position updates only while playing and only if the time
                // view exists.
                if (service.isPlaying() && this.timeCurrentView != null) {
                    this.timeCurrentView.postDelayed(this.positionUpdater, 1000);
                }
            } else {
                this.setTimeText(TIME_ZERO);
            }
            // Play/pause visibility is updated even when there is no current track.
            boolean playing = service.isPlaying();
            this.updatePlayPauseVisibility(playing);
        }
    }

    /**
     * Hands the playlist to the manager by the static setter, then asks it to write the playlist
     * file; the SAVED or ERROR broadcast reports the result.
     */
    final void savePlaylist() {
        Intent intent = new Intent(PLAYLIST_MANAGER_ACTION_SAVE,
                null, this, Radio42052_PlaylistManager.class);
        intent.putExtra(PLAYLIST_MANAGER_EXTRA_ASSET_FILENAME, PLAYLIST_FILENAME);
        // Must precede startService so the manager saves this playlist and not an earlier one.
        Radio42052_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    /**
     * Does nothing if the timer is missing.
     */
    static void startBlinking(Radio42052 radio) {
        if (radio.blinkTimer != null) {
            radio.blinkTimer.start();
        }
    }

    // Matches the cache's states with the playlist and the player.
    void refreshCacheState() {
        // Each call makes a fresh task and replaces the field, so onStop cancels only the latest
        // one.
        this.cacheSyncTask = new CacheRefreshTaskAlt();
        // The activity is set before execute so the task can reach it when it runs.
        this.cacheSyncTask.mActivity = this;
        this.cacheSyncTask.execute();
    }

    // Forgets the track info task that ended and its item.
    static void clearTrackInfoTask(Radio42052 radio) {
        radio.trackInfoTask = null;
        radio.trackInfoItem = null;
    }

    // Opens the next track info dialog at its top.
    static void resetTrackInfoScroll(Radio42052 radio) {
        radio.trackInfoScrollY = 0;
    }

    // Returns the repeat mode a loaded playlist starts with; it is always off.
    static RepeatMode getRepeatMode() {
        return RepeatMode.OFF;
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.play: {
                    if (this.audioService != null) {
                        // Play first hands this playlist to the service so the index below refers
                        // to it.
                        this.audioService.setPlaylist(this.playlist);
                        this.audioService.refreshPlaylist();
                        Intent intent = new Intent(
                                this.audioService.getPlayAction(),
                                null,
                                this,
                                this.audioService.getClass()
                        );
                        // With no playlist the service is asked for index 0.
                        int index = this.playlist != null ? this.playlist.getCurrentIndex() : 0;
                        intent.putExtra(EXTRA_TRACK_INDEX, index);
                        intent.putExtra(EXTRA_PLAYER_TYPE, PLAYER_TYPE_INTERNAL);
                        this.startService(intent);
                    }
                    break;
                }
                case R.id.pause: {
                    if (this.audioService != null) {
                        Intent intent = new Intent(
                                this.audioService.getPauseAction(),
                                null,
                                this,
                                this.audioService.getClass()
                        );
                        this.startService(intent);
                    }
                    break;
                }
                case R.id.stop: {
                    if (this.audioService != null) {
                        Intent intent = new Intent(
                                this.audioService.getStopAction(),
                                null,
                                this,
                                this.audioService.getClass()
                        );
                        this.startService(intent);
                    }
                    break;
                }
                case R.id.prev: {
                    // When the service plays this playlist, previous and next go to the service;
                    // otherwise only the list's current row moves and the rows are redrawn.
                    if (this.isPlayingThisPlaylist()) {
                        Intent intent = new Intent(
                                this.audioService.getPreviousAction(),
                                null,
                                this,
                                this.audioService.getClass()
                        );
                        this.startService(intent);
                    } else { // only move the selection in the list
                        // Works with no service bound, as long as a playlist exists.
                        if (this.playlist != null) {
                            this.playlist.moveToPrevious();
                            BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                }
                case R.id.next: {
                    if (this.isPlayingThisPlaylist()) {
                        Intent intent = new Intent(
                                this.audioService.getNextAction(),
                                null,
                                this,
                                this.audioService.getClass()
                        );
                        this.startService(intent);
                    } else { // only move the selection in the list
                        if (this.playlist != null) {
                            // MANUAL tells the playlist the move came from the user, not from a
                            // track ending.
                            this.playlist.moveToNext(AdvanceReason.MANUAL);
                            BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                }
                case R.id.indicator_shuffle_box: { // toggle shuffle mode.
                    // Any mode other than SEQUENTIAL, shuffle included, switches to SEQUENTIAL.
                    PlaylistMode mode = this.getPlaylistMode();
                    if (mode == PlaylistMode.SEQUENTIAL) {
                        this.setPlaylistMode(
                                PlaylistMode.SHUFFLE,
                                "Shuffle is on."
                        );
                    } else {
                        this.setPlaylistMode(
                                PlaylistMode.SEQUENTIAL,
                                "Shuffle is off."
                        );
                    }
                    break;
                }
                case R.id.indicator_repeat_box: { // cycle repeat mode
                    // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, reading the current
                    // mode from the shown playlist, or OFF without one.
                    RepeatMode mode = this.playlist != null ? this.playlist.getRepeatMode() : RepeatMode.OFF;
                    switch (mode) {
                        case OFF: { // change to one track
                            this.setRepeatMode(
                                    RepeatMode.ONE_TRACK,
                                    this.getString(R.string.repeating_current_song)
                            );
                            break;
                        }
                        case ONE_TRACK: { // change to all songs
                            this.setRepeatMode(
                                    RepeatMode.ALL_TRACKS,
                                    this.getString(R.string.repeating_all_songs)
                            );
                            break;
                        }
                        case ALL_TRACKS: { // change to off
                            this.setRepeatMode(
                                    RepeatMode.OFF,
                                    this.getString(R.string.repeat_is_off)
                            );
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * The item id is the adapter position stored when the menu was built; listOffset is added back
     * to get the playlist index. Known groups report the event as consumed even when their action
     * does nothing; unknown groups and id -1 go to the base class.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int id = item.getItemId();
        boolean consumed = false;
        if (id != -1) {
            // Example: with listOffset 0, a menu opened on row 3 acts on playlist index 3.
            int position = this.listOffset + id;
            switch (item.getGroupId()) {
                case CONTEXT_GROUP_ID_RINGTONE: { // set ringtone
                    // Each sound and share action re-checks its switch, so a menu item cannot act
                    // when its switch is off.
                    if (this.ringtoneAllowed) {
                        this.setRingtoneFromItem(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                }
                case CONTEXT_GROUP_ID_NOTIFICATION: { // set notification sound
                    if (this.notificationAllowed) {
                        this.setRingtoneFromItem(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }
                case CONTEXT_GROUP_ID_ALARM: { // set alarm sound
                    if (this.alarmAllowed) {
                        this.setRingtoneFromItem(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }
                case CONTEXT_GROUP_ID_SHARE: { // share info on track
                    if (this.shareAllowed) {
                        // Builds a send intent for the chosen row, not for what is playing;
                        // createShareIntent covers the playing track.
                        Intent intent = null;
                        Playlist playlist = this.playlist;
                        if (playlist != null) {
                            AudioItem station = playlist.getItem(position);
                            if (station != null) {
                                // Empty text means the row had neither title nor URI, so the
                                // screen title is shared instead.
                                String text = this.getNowPlayingText(station);
                                if (text.length() == 0) { // fall back when there is no track text
                                    text = this.getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this, this.themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                String message = this.getString(
                                        R.string.error_could_not_get_selected_item
                                );
                                Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
                                toast.show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                    .show();
                        }
                        if (intent != null) {
                            this.startActivity(intent);
                        }
                    }
                    break;
                }
                case CONTEXT_GROUP_ID_TRACK_INFO: { // show track info
                    Playlist playlist = this.playlist;
                    if (playlist != null) {
                        AudioItem station = playlist.getItem(position);
                        if (station != null) {
                            station.getType().isLiveStream();
                            // The item is stored first, because onPrepareDialog reads it to start
                            // the lookup when the progress dialog is shown.
                            this.trackInfoItem = station;
                            this.showDialog(DIALOG_ID_TRACK_INFO_PROGRESS);
                        }
                    }
                    break;
                }
                case CONTEXT_GROUP_ID_DOWNLOAD: { // download now.
                    Playlist playlist = this.playlist;
                    if (playlist != null) {
                        AudioItem station = playlist.getItem(position);
                        // Downloads are only for downloadable items that are not live streams;
                        // other rows are ignored silently.
                        if ((station != null) && station.isDownloadable() && !station.getType().isLiveStream()) { // not stream.
                            if (this.audioCacheService != null) {
                                // With the service bound it is called directly; otherwise it is
                                // started by intent with the URI and the autoplay flag.
                                this.audioCacheService.download(
                                        station.getUri(),
                                        false,
                                        true
                                );
                            } else {
                                Intent intent = new Intent(
                                        ACTION_DOWNLOAD,
                                        null,
                                        this.getApplicationContext(),
                                        AudioCacheService.class
                                );
                                intent.putExtra(EXTRA_TRACK_URI, station.getUri());
                                intent.putExtra(EXTRA_AUTOPLAY, true);
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                }
                case CONTEXT_GROUP_ID_DOWNLOAD_LATER: { // download later.
                    Playlist playlist = this.playlist;
                    if (playlist != null) {
                        AudioItem station = playlist.getItem(position);
                        if ((station != null) && station.isDownloadable() && !station.getType().isLiveStream()) { // not stream.
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(
                                        station.getUri(),
                                        false,
                                        false
                                );
                            } else {
                                Intent intent = new Intent(
                                        ACTION_DOWNLOAD,
                                        null,
                                        this.getApplicationContext(),
                                        AudioCacheService.class
                                );
                                intent.putExtra(EXTRA_TRACK_URI, station.getUri());
                                // Download later differs from download now only in the autoplay
                                // flag and the last argument to download.
                                intent.putExtra(EXTRA_AUTOPLAY, false);
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                }
                case CONTEXT_GROUP_ID_CANCEL_DOWNLOAD: { // cancel download.
                    Playlist playlist = this.playlist;
                    // Cancelling needs the bound service; there is no intent path for it.
                    if ((playlist != null) && (this.audioCacheService != null)) {
                        AudioItem station = playlist.getItem(position);
                        if (station != null) {
                            this.audioCacheService.cancelDownload(station.getUri());
                        }
                    }
                    break;
                }
                case CONTEXT_GROUP_ID_RESUME: { // change track and play.
                    // Resume and play next both play the chosen row from its start through
                    // playTrackAt.
                    this.playTrackAt(position);
                    break;
                }
                case CONTEXT_GROUP_ID_PLAY_NEXT: { // change track and play.
                    this.playTrackAt(position);
                    break;
                }
                case CONTEXT_GROUP_ID_PAUSE: { // pause if this is the current track
                    AudioService service = this.audioService;
                    if ((service != null) && (this.playlist != null)) {
                        // Pause and stop act only when the chosen row is the current index of the
                        // playlist the service is playing; any other row is ignored.
                        boolean isCurrent = this.playlist.isSameAs(service.getPlaylist()) && this.playlist.isCurrentIndex(
                                position
                        );
                        if (isCurrent) {
                            // The service refreshes its playlist and autoplay is turned off before
                            // the pause or stop intent goes out.
                            service.refreshPlaylist();
                            service.setAutoPlay(false);
                            Intent intent = new Intent(
                                    service.getPauseAction(),
                                    null,
                                    this,
                                    service.getClass()
                            );
                            this.startService(intent);
                        }
                    }
                    break;
                }
                case CONTEXT_GROUP_ID_STOP: { // stop if this is the current track
                    AudioService service = this.audioService;
                    if ((service != null) && (this.playlist != null)) {
                        boolean isCurrent = this.playlist.isSameAs(service.getPlaylist()) && this.playlist.isCurrentIndex(
                                position
                        );
                        if (isCurrent) {
                            service.refreshPlaylist();
                            service.setAutoPlay(false);
                            Intent intent = new Intent(
                                    service.getStopAction(),
                                    null,
                                    this,
                                    service.getClass()
                            );
                            this.startService(intent);
                        }
                    }
                    break;
                }
                case CONTEXT_GROUP_ID_CLEAR_HISTORY: { // reset the saved playback position
                    AudioService service = this.audioService;
                    boolean needsUpdate = false;
                    if ((service != null) && (this.playlist != null)) {
                        // For the current track the service position is reset as well as the
                        // stored progress; for any other row only the cache service's stored
                        // progress is zeroed.
                        boolean isCurrent = this.playlist.isSameAs(service.getPlaylist())
                                && this.playlist.isCurrentIndex(position);
                        if (isCurrent) {
                            service.refreshPlaylist();
                            service.setAutoPlay(false);
                            // Resetting the service position alone sets needsUpdate, even when no
                            // cache service is bound.
                            service.resetPosition();
                            needsUpdate = true;
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress(
                                        this.playlist.getUri(position),
                                        0
                                );
                            }
                        } else if (this.audioCacheService != null) { // clear persistent store entry
                            // Without a bound cache service nothing is cleared for a row that is
                            // not current.
                            this.audioCacheService.setProgress(this.playlist.getUri(position), 0);
                            needsUpdate = true;
                        }
                        // Rows are redrawn so any progress they show reflects the reset.
                        if (needsUpdate) { // refresh the list display
                            BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                case CONTEXT_GROUP_ID_DELETE_FROM_CACHE: { // delete downloaded file.
                    Playlist playlist = this.playlist;
                    if (playlist != null) {
                        AudioItem station = playlist.getItem(position);
                        if (station != null) {
                            // Deleting works either through the bound service or by starting it
                            // with ACTION_DELETE and the URI.
                            if (this.audioCacheService != null) {
                                this.audioCacheService.deleteCachedFile(station.getUri());
                            } else { // start service
                                Intent intent = new Intent(
                                        ACTION_DELETE,
                                        null,
                                        this.getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(EXTRA_TRACK_URI, station.getUri());
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                }
                default: {
                    return super.onContextItemSelected(item);
                }
            }
            consumed = true;
        } else {
            consumed = super.onContextItemSelected(item);
        }
        return consumed;
    }

    /**
     * Builds the controls and theme, restores saved state, then gets a playlist: from the manager
     * when the tracks need expanding, or built directly from the resource arrays. If the manager
     * is already loading or expanding, for example after a rotation, no second request is sent.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);
        // The controls stub is filled with the radio control layout; if inflation gives no view
        // the stub is hidden.
        ViewStub stub = (ViewStub) this.findViewById(R.id.music_controls);
        if (stub != null) { // Inflate baseline view then retheme
            stub.setLayoutResource(R.layout.radio_controls);
            // NO_ID keeps the inflated layout's own id instead of giving it the stub's id.
            stub.setInflatedId(View.NO_ID);
            View parent = stub.inflate();
            if (parent != null) {
                TextView title = (TextView) parent.findViewById(R.id.track_title);
                if (title != null) {
                    try {
                        // The title colour is parsed at run time; a parse failure keeps the
                        // layout's colour.
                        title.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException ex) {
                        // keep the default color
                    }
                }
            } else { // hide controls.
                stub.setVisibility(View.GONE);
            }
        }
        // Each control button found in the layout gets this activity as its click listener.
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        if (this.stopButton == null) {
            this.stopButton = (ImageButton) this.findViewById(R.id.stop);
        }
        if (this.stopButton != null) {
            this.stopButton.setOnClickListener(this);
        }
        // Resolved once; a theme id already set is kept.
        if (this.themeId == -1) {
            this.themeId = ActionBarHelper.getThemeId(this);
        }
        ActionBar ab = this.getSupportActionBar();
        if (ab != null) {
            // The themer's "list" value is passed to ActionBarHelper.configure before the theme is
            // applied.
            ActionBarHelper.configure(ab, false, listThemer.resolve(this, "list"));
            ActionBarHelper.applyTheme(this, ab, this.themeId);
        }
        ListView view = this.getListView();
        // Long presses on list rows open the context menu built in onCreateContextMenu.
        this.registerForContextMenu(view);
        this.backgroundImage = (ImageView) this.findViewById(R.id.background_image);
        if (this.backgroundImage != null) {
            ImageLoader.setBitmapFromResource(
                    backgroundImage,
                    this.getResources(),
                    R.drawable.radio42052_background_image
            );
        }
        View frosty = this.findViewById(R.id.background_frosting);
        if (frosty != null) {
            // ARGB colour: alpha 0x7f, about half opaque, over a dark grey, laid on top of the
            // background image.
            frosty.setBackgroundColor(0x7f333333);
        }
        // Check whether we got any state bundle info of interest.
        boolean showingInfo = false;
        if (savedInstanceState != null) {
            // showingInfo records whether a track info lookup was in progress, separate from
            // whether the display dialog was showing.
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            showingInfo = this.trackInfoItem != null;
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            // The saved title is put back on screen at once; with no saved title the view keeps
            // its layout text.
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.refreshProgressPending = savedInstanceState.getBoolean(
                    "StartProgressWhenActionReady"
            );
            this.needRefreshAction = savedInstanceState.getBoolean(
                    "NeedRefreshAction"
            );
            this.playlistExpandable = savedInstanceState.getBoolean(
                    "PlaylistIsExpandable"
            );
        }
        // Cleared so a restored activity does not auto-start playback.
        this.listNeedsRefresh = false;
        // Only when the manager is idle is a new load started or the playlist built here.
        if (!Radio42052_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Radio42052_track_types,
                    R.array.Radio42052_track_files
            );
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                // Max age 0 when track info was showing or being fetched, one day otherwise.
                long ageInMillisecs = (this.showingTrackInfo || showingInfo) ?
                        0 : ONE_DAY_MILLIS;
                startPlaylistLoad(ageInMillisecs);
            } else { // attempt to build playlist directly
                // Arrays that need no expanding are turned into the playlist here and shown at
                // once.
                PlaylistBuilder builder = new PlaylistBuilder(this);
                this.playlist = builder
                        .setName("Radio42052/" + PLAYLIST_NAME)
                        .setTracks(
                                this,
                                R.array.Radio42052_track_files,
                                R.array.Radio42052_track_titles,
                                R.array.Radio42052_track_descriptions,
                                R.array.Radio42052_track_types
                        )
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(this.getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwnerClass(this.getClass().getName()).build();
                this.refreshListView(view);
            }
        } else { // Playlist manager is already running.
            // On a fresh start, with the manager already busy, the expandable flag is computed;
            // after recreation the saved value is kept.
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(
                        this,
                        R.array.Radio42052_track_types,
                        R.array.Radio42052_track_files
                );
                this.needRefreshAction = this.playlistExpandable;
            }
            // While the manager is expanding, the spinner is shown, or deferred until the menu
            // exists.
            if (Radio42052_PlaylistManager.isExpanding(this)) {
                this.showRefreshSpinner();
            }
        }
        // Hardware volume keys on this screen change the music stream.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityLifecycleHelper.onCreate(this);
        LaunchHelper.onCreate(this);
        // Records the display rotation at creation.
        WindowManager wmgr = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wmgr.getDefaultDisplay();
        if (display != null) {
            this.rotation = display.getRotation();
        }
    }

    /**
     * Adds the track info item and the enabled sound and share items for a valid row only. The
     * items store the adapter position as their id, and onContextItemSelected adds listOffset back
     * to it.
     */
    @Override
    public void onCreateContextMenu(
            ContextMenu menu,
            View v,
            ContextMenu.ContextMenuInfo menuInfo
    ) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Used for the validity check and item lookup; the menu items themselves carry
        // info.position.
        int position = info.position + this.listOffset;
        Playlist playlist = this.playlist;
        if ((playlist != null) && playlist.isValidIndex(position)) { // only if valid item
            AudioItem station = playlist.getItem(position);
            if (station != null) {
                menu.setHeaderTitle(station.getTitle());
                String label = this.getString(R.string.audio_context_menu_track_info);
                // Track info is offered only for rows with an item; the header falls back to a
                // generic title otherwise.
                menu.add(CONTEXT_GROUP_ID_TRACK_INFO, info.position, ContextMenu.NONE, label);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone item also needs a phone radio, matching the check in
            // setRingtoneFromItem.
            if (this.ringtoneAllowed && this.hasTelephony()) {
                String label = this.getString(R.string.audio_context_menu_ringtone);
                menu.add(CONTEXT_GROUP_ID_RINGTONE, info.position, ContextMenu.NONE, label);
            }
            if (this.notificationAllowed) {
                String label = this.getString(R.string.audio_context_menu_notification_sound);
                menu.add(CONTEXT_GROUP_ID_NOTIFICATION, info.position, ContextMenu.NONE, label);
            }
            if (this.alarmAllowed) {
                String label = this.getString(R.string.audio_context_menu_alarm_sound);
                menu.add(CONTEXT_GROUP_ID_ALARM, info.position, ContextMenu.NONE, label);
            }
            if (this.shareAllowed) {
                String label = this.getString(R.string.audio_context_menu_share);
                menu.add(CONTEXT_GROUP_ID_SHARE, info.position, ContextMenu.NONE, label);
            }
        }
    }

    /**
     * Managed dialogs are created once per id and kept; their content is filled in onPrepareDialog
     * each time they are shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_ID_LOADING_MESSAGE: {
                dialog = DialogFactory.create(this);
                break;
            }
            case DIALOG_ID_TRACK_INFO_PROGRESS: { // track info execution progress
                // Indeterminate progress while the track info task runs; cancelling it goes to
                // StopTaskCancelListenerAlt with this activity.
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(
                        new StopTaskCancelListenerAlt(this));
                break;
            }
            case DIALOG_ID_TRACK_INFO_DISPLAY: { // display existing track info
                // The inflated view is kept in a field so onPrepareDialog and onSaveInstanceState
                // can reach its child views.
                this.trackInfoView = LayoutInflater.from(this).inflate(
                        R.layout.audio_track_info,
                        null
                );
                // The OK button and cancel both go to listeners built with this activity.
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(this.trackInfoView)
                        .setPositiveButton(
                                android.R.string.ok,
                                new DismissClickListenerAlt(
                                        Radio42052.this))
                        .setOnCancelListener(new DismissResetListenerAlt(
                                this
                        ))
                        .create();
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }
        return dialog;
    }

    /**
     * Inflates the screen's menu, then the default one. Share and refresh are kept or removed by
     * their flags, and a spinner requested before the menu existed is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // The provider gets the share intent once, built from the state at menu creation.
        if (this.shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ActionProvider ap = item.getActionProvider();
                ShareActionProvider sap = (ShareActionProvider) ap;
                sap.setShareHistoryFileName(SHARE_HISTORY_FILE_NAME);
                sap.setShareIntent(this.createShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }
        // The default menu is inflated second, so its items come after this screen's.
        inflater.inflate(R.menu.default_options_menu, menu);
        // refreshItem is only set here; while the refresh action is not needed it stays null and
        // showRefreshSpinner just records the request.
        if (this.needRefreshAction) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if (this.refreshProgressPending) {
                this.showRefreshSpinner();
            }
        } else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Stops any track info lookup, drops the service reference and releases the background
     * drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);

        super.onDestroy();
        AudioService service = this.audioService;
        // cancel(true) allows the running task to be interrupted.
        if (this.trackInfoTask != null) {
            this.trackInfoTask.cancel(true);
            this.trackInfoTask = null;
        }
        this.trackInfoItem = null;
        // Only the reference is cleared here; unbinding happens in onStop.
        this.audioService = null;
        // Clearing both drawables lets the background bitmap be freed with the activity.
        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    /**
     * Plays the tapped row through playTrackAt; a negative index after adding listOffset is
     * ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int clickedPosition = this.listOffset + position;
        if (clickedPosition >= 0) {
            this.playTrackAt(clickedPosition);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handles the screen's own items, then offers anything not consumed to ActionBarHelper and
     * finally the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        switch (item.getItemId()) {
            case R.id.stop: { // same as the stop button
                if (this.audioService != null) {
                    Intent intent = new Intent(
                            this.audioService.getStopAction(),
                            null,
                            this,
                            this.audioService.getClass()
                    );
                    this.startService(intent);
                }
                // Stop is reported as consumed even without a bound service.
                consumed = true;
                break;
            }
            case R.id.refresh: { // Kick off a refresh of the playlist.
                // The scroll position is saved first so refreshListView can restore it after the
                // expanded list arrives.
                this.savePlaybackState();
                this.expandPlaylist();
                consumed = true;
                break;
            }
            case R.id.share: { // share what is playing
                Intent intent = this.createShareIntent();
                this.startActivity(intent);
                consumed = true;
                break;
            }
            // The shuffle items leave consumed false, so after the mode change the item is also
            // offered to ActionBarHelper and possibly the base class.
            case R.id.shuffle_mode_on: {
                this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            }
            case R.id.shuffle_mode_off: {
                this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            }
            case R.id.repeat_mode_off: {
                // Repeat items act and count as consumed only when a playlist exists.
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    consumed = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    consumed = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    consumed = true;
                }
                break;
            }
            case R.id.goto_current_track: {
                if (this.playlist != null) {
                    AudioService service = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                consumed = true;
                break;
            }
        }
        // Let the helper and the base class handle other items.
        if (!consumed && !ActionBarHelper.handleOptionsItem(this, item)) {
            consumed = super.onOptionsItemSelected(item);
        } else {
            // Reached when the item was consumed above or the helper handled it.
            consumed = true;
        }
        return consumed;
    }

    /**
     * Saves the scroll position on every pause and resets the retaining flag.
     */
    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);

        super.onPause();
        // Runs after super.onPause, while the list view still exists.
        this.savePlaybackState();
        // Configuration is not being retained.
        this.retainingConfig = false;
    }

    /**
     * For the display dialog, fills in the stored track info texts; for the progress dialog,
     * starts the lookup that matches the item's kind.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // The display dialog is only filled while showingTrackInfo is true and its view exists.
        if (id == DIALOG_ID_TRACK_INFO_DISPLAY) { // fill in the track info views.
            if (this.showingTrackInfo && (this.trackInfoView != null)) {
                TextView titleView = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    // An empty or missing title shows the track_has_no_title text instead of a
                    // blank.
                    if ((this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0)) {
                        titleView.setText(this.trackInfoTitle);
                    } else {
                        titleView.setText(this.getString(R.string.track_has_no_title));
                    }
                }
                // Set up artist headings, lines, and information
                View heading = this.trackInfoView.findViewById(R.id.artist_heading);
                View line = this.trackInfoView.findViewById(R.id.artist_line);
                TextView infoView = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                // The artist, album, year, Shoutcast and description sections follow one rule: a
                // non-empty value shows heading, line and text; otherwise all three are hidden.
                if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (infoView != null) {
                        infoView.setText(this.trackInfoArtist);
                        infoView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (infoView != null) {
                        infoView.setVisibility(View.GONE);
                    }
                }
                // Set up album headings, lines, and information
                heading = this.trackInfoView.findViewById(R.id.album_heading);
                line = this.trackInfoView.findViewById(R.id.album_line);
                infoView = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (infoView != null) {
                        infoView.setText(this.trackInfoAlbum);
                        infoView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (infoView != null) {
                        infoView.setVisibility(View.GONE);
                    }
                }
                // Set up year headings, lines, and information
                heading = this.trackInfoView.findViewById(R.id.year_heading);
                line = this.trackInfoView.findViewById(R.id.year_line);
                infoView = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (infoView != null) {
                        infoView.setText(this.trackInfoYear);
                        infoView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (infoView != null) {
                        infoView.setVisibility(View.GONE);
                    }
                }
                // Set up Shoutcast heading, lines, and information
                heading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                line = this.trackInfoView.findViewById(R.id.shoutcast_line);
                infoView = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (infoView != null) {
                        infoView.setText(this.trackInfoShoutcast);
                        infoView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (infoView != null) {
                        infoView.setVisibility(View.GONE);
                    }
                }
                // Set up description/comment headings, lines, information, and scrolling.
                heading = this.trackInfoView.findViewById(R.id.description_heading);
                line = this.trackInfoView.findViewById(R.id.description_line);
                infoView = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0)) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (infoView != null) {
                        infoView.setText(this.trackInfoDescription);
                        infoView.setVisibility(View.VISIBLE);
                        // Only the description section restores the scroll position.
                        ScrollView view = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (view != null) {
                            Runnable action = new ScrollToPositionRunnable42052(
                                    Radio42052.this,
                                    view
                            );
                            // Posted rather than run at once, so it runs after the dialog's views
                            // are laid out.
                            view.post(action);
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (infoView != null) {
                        infoView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_ID_TRACK_INFO_PROGRESS) { // start track info retrieval
            // Picks one of three lookups: live streams use RemoteTrackInfoFetcher with a
            // MetadataCallback, asset items read the asset file, and other items use
            // RemoteTrackInfoTask.
            AudioItem item = this.trackInfoItem;
            if (item != null) {
                if (item.getType().isLiveStream()) {
                    trackInfoItem = item;
                    MetadataCallback callback = new MetadataCallback(this, item);
                    RemoteTrackInfoFetcher task = new RemoteTrackInfoFetcher(callback);
                    this.trackInfoTask = task;
                    task.execute(item.getUri());
                } else if (item.isAsset()) {
                    // Asset tracks are read through a file descriptor into the app's assets.
                    trackInfoItem = item;
                    TrackInfoCallbackAlt callback = new TrackInfoCallbackAlt(this, item);
                    AssetTrackInfoFetcher task = new AssetTrackInfoFetcher(callback);
                    this.trackInfoTask = task;
                    try {
                        String filename = item.getUri();
                        // The playlist folder, if non-empty, prefixes the asset name; e.g. folder
                        // "audio" and URI "a.mp3" open "audio/a.mp3".
                        String root = this.playlist != null ? this.playlist.getFolder() : null;
                        if ((root != null) && (!"".equals(root))) {
                            filename = root + "/" + filename;
                        }
                        // openFd throws IOException if the asset is missing, or stored compressed
                        // so it cannot be opened as a descriptor.
                        AssetFileDescriptor descriptor = this.getAssets().openFd(filename);
                        task.execute(descriptor);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // On failure the task and item are cleared and the result is posted to the
                        // handler instead of running a task.
                        this.trackInfoTask = null;
                        trackInfoItem = null;
                        if (this.uiHandler != null) {
                            Runnable action = new TrackInfoUpdaterAlt(
                                    this,
                                    item
                            );
                            this.uiHandler.post(action);
                        }
                    }
                } else {
                    // Items that are neither live streams nor assets are looked up remotely by
                    // URI.
                    trackInfoItem = item;
                    TrackInfoCallbackAlt callback = new TrackInfoCallbackAlt(this, item);
                    RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
                    this.trackInfoTask = task;
                    task.execute(item.getUri());
                }
            } else { // nothing to look up - report it on the UI thread
                if (this.uiHandler != null) {
                    Runnable action = new TrackInfoErrorToastAlt(this);
                    this.uiHandler.post(action);
                }
            }
        }
    }

    /**
     * No changes here; the menu is set up once in onCreateOptionsMenu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * On returning to the activity, an expandable playlist is brought up to date according to the
     * manager's last recorded status.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            // EXPANDED starts a new expansion; SAVED reloads the file if it is at most a day old;
            // any other status does nothing.
            PlaylistStatus status = Radio42052_PlaylistManager.loadStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                startPlaylistLoad(ONE_DAY_MILLIS);
            }
        }
    }

    /**
     * The list state is only stored here; onResume applies it to the list view.
     */
    @Override
    protected void onRestoreInstanceState(Bundle in) {
        super.onRestoreInstanceState(in);
        this.listState = in.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applied once and cleared, so later resumes keep the user's scrolling.
        if (this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }

    /**
     * Marks that the activity is being recreated for a configuration change; onPause clears the
     * mark.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Configuration is being retained.
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list state plus everything onCreate reads back: track info texts, lookup item,
     * dialog state, refresh flags and status text.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The state is also kept in the field, not only in the bundle.
        this.listState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        // Only a lookup still in progress is saved; onCreate treats its presence as info still
        // being fetched.
        if (this.trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", this.trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        // The description scroll is taken from the live view only while the dialog is showing;
        // otherwise no scroll value is saved.
        if (this.showingTrackInfo && (this.trackInfoView != null)) {
            View view = this.trackInfoView.findViewById(R.id.scrollview);
            if (view != null) {
                this.trackInfoScrollY = view.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        // Saved under the name StartProgressWhenActionReady so a deferred spinner survives
        // recreation.
        outState.putBoolean("StartProgressWhenActionReady", this.refreshProgressPending);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Binds the services, registers the receivers, then refreshes the controls; every registration
     * here is undone in onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBar ab = this.getSupportActionBar();
        ActionBarHelper.updateActionBar(ab, this.themeId);
        // The default play mode is read from the preferences on each start.
        this.playerType = PodcastPreferences.getDefaultPlayMode(this);
        // Binds only once per start; playTrackAt may already have asked to bind.
        if (!this.serviceBound && !this.bindRequested) {
            this.bindRequested = true;
            int flags = Context.BIND_AUTO_CREATE;
            Intent intent = new Intent(ACTION_START, null, this, AudioService.class);
            intent.putExtra(EXTRA_PLAYER_TYPE, PLAYER_TYPE_INTERNAL);
            // BIND_AUTO_CREATE creates the service if it is not running; the connection object
            // receives the binding.
            this.bindService(intent, this.playerConnection, flags);
        }
        // Each receiver is registered only while its field is null, and onStop nulls the field
        // after unregistering, so registrations never pile up.
        if (this.audioServiceReceiver == null) { // wait until start to set up receivers.
            IntentFilter filter = new IntentFilter(AUDIO_BROADCAST_STATE_CHANGED);
            filter.addAction(AUDIO_BROADCAST_NOW_PLAYING_TEXT_CHANGED);
            filter.addAction(AUDIO_BROADCAST_POSITION_CHANGED);
            filter.addAction(AUDIO_BROADCAST_TRACK_CHANGED);
            filter.addAction(AUDIO_BROADCAST_ERROR);
            // CATEGORY_DEFAULT is added so broadcasts carrying that category still match this
            // filter.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new Radio42052AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, filter);
            }
        }
        // Ringtone results: one action for a sound set and one for an error.
        if (this.ringtoneReceiver == null) {
            String category = null;
            IntentFilter filter = new IntentFilter(RINGTONE_SETTER_BROADCAST_SET);
            category = RINGTONE_SETTER_BROADCAST_ERROR;
            filter.addAction(category);
            category = Intent.CATEGORY_DEFAULT;
            filter.addCategory(category);
            // The receiver is built with this activity so it can report results on this screen.
            this.ringtoneReceiver = new Radio42052SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                this.registerReceiver(this.ringtoneReceiver, filter);
            }
        }
        // Playlist manager results: loaded, not loaded, saved, expanded and error.
        if (this.playlistReceiver == null) {
            String category = null;
            IntentFilter filter = new IntentFilter(PLAYLIST_MANAGER_BROADCAST_LOADED);
            category = PLAYLIST_MANAGER_BROADCAST_NOT_LOADED;
            filter.addAction(category);
            category = PLAYLIST_MANAGER_BROADCAST_SAVED;
            filter.addAction(category);
            category = PLAYLIST_MANAGER_BROADCAST_EXPANDED;
            filter.addAction(category);
            category = PLAYLIST_MANAGER_BROADCAST_ERROR;
            filter.addAction(category);
            category = Intent.CATEGORY_DEFAULT;
            filter.addCategory(category);
            this.playlistReceiver = new Radio42052PlaylistManagerReceiver(this);
            if (this.playlistReceiver != null) {
                this.registerReceiver(this.playlistReceiver, filter);
            }
        }
        // bindService returns false if the service cannot be bound, and then onStop will not
        // unbind.
        if (!this.cacheServiceBound) { // connect to the audio cache service and its receiver
            this.cacheServiceBound = this.bindService(new Intent(this, AudioCacheService.class),
                    this.audioCacheConnection, Context.BIND_AUTO_CREATE);
        }
        if (this.cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app300826.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev315366.app300826.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev315366.app300826.AudioCache.broadcast.DELETED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.cacheReceiver = new Radio42052AudioCacheServiceReceiver();
            // This receiver gets the activity through a field, not its constructor.
            this.cacheReceiver.radio = this;
            this.registerReceiver(this.cacheReceiver, filter);
        }
        // Brings the controls up to date with whatever the service is doing.
        this.refreshPlaybackUi();
    }

    /**
     * Undoes onStart: saves an expandable playlist, cancels the cache sync, unbinds both services
     * and unregisters all four receivers.
     */
    @Override
    protected void onStop() {
        super.onStop();
        // Skips the save while the manager is already saving or expanding, so two writes of the
        // playlist file do not overlap.
        if (this.playlistExpandable && !Radio42052_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }
        // Cancelled with interruption and forgotten, as the activity is leaving the screen.
        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }
        // Unbinds only when a bind was requested, since unbinding a connection that was never
        // bound throws.
        if (this.bindRequested) { // release the service connection
            this.unbindService(this.playerConnection);
            this.serviceBound = false;
            this.bindRequested = false;
        }
        // Each receiver field is nulled after unregistering so the next onStart registers it
        // again.
        if (this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistReceiver != null) {
            this.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }
        if (this.cacheServiceBound) { // disconnect from the audio cache service and its receiver
            this.unbindService(this.audioCacheConnection);
            this.cacheServiceBound = false;
        }
        if (this.cacheReceiver != null) {
            this.unregisterReceiver(this.cacheReceiver);
            this.cacheReceiver = null;
        }
        // View references are dropped so the lazy lookups find fresh views after a restart.
        this.trackTitleView = null;
        this.seekBar = null;
        // Removes the spinner from the item and clears the pending flag.
        this.hideRefreshSpinner();
        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        final AudioService svc = this.audioService;
    }
}
