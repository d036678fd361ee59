/*
 * Presents a fixed radio playlist as a list with transport controls, and plays it through a bound
 * AudioService, with downloads and cached copies handled through AudioCacheService. The playlist
 * either comes straight from resource arrays or, when those arrays mark it as expandable, from
 * Radio42050_PlaylistManager. That manager loads, expands and saves the playlist in the background
 * and reports back by broadcast. onStart binds both services and registers four receivers, and
 * onStop undoes each one, so the two methods must stay paired. Shuffle and repeat choices are
 * stored in shared preferences and pushed into both this activity's playlist and the one the
 * service holds, while track details are fetched asynchronously behind a progress dialog and shown
 * in a second dialog.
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
 * Every control click arrives in onClick and is dispatched on the view id, while list rows and
 * their context menu go through the ListActivity callbacks.
 */
public class Radio42050 extends SherlockListActivity
    implements View.OnClickListener {
    private static boolean debugMode = true;
    /**
     * Shared by all instances of this activity; onCreate asks it for the "list" resource that is
     * handed to the action bar setup.
     */
    private static ListThemer themeHelper = new ListThemer();
    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog;
     * onPrepareDialog tests the get-track-info id as the literal 3, so the two must stay equal.
     */
    private static final int DIALOG_MENU_ID = 0;
    protected static final int DIALOG_TRACK_INFO_ID = 2;
    protected static final int DIALOG_GET_TRACK_INFO_ID = 3;
    /**
     * Set by refreshCacheState and cancelled and cleared in onStop, so only the most recently
     * started sync is cancelled there.
     */
    private CacheSyncTaskTwo cacheSyncTask;
    /**
     * Posted one second ahead by updateNowPlaying whenever the service is playing, to refresh the
     * elapsed time.
     */
    Runnable progressTicker = new ProgressRunnableOne(this);
    /**
     * Control view ids; onClick compares the clicked view's id against these, and
     * onOptionsItemSelected also treats the stop id as a menu item id.
     */
    private static final int REPEAT_BUTTON_RESOURCE = R.id.indicator_repeat_box;
    private static final int SHUFFLE_BUTTON_RESOURCE = R.id.indicator_shuffle_box;
    private static final int PLAY_BUTTON_RESOURCE = R.id.play;
    private static final int PAUSE_BUTTON_RESOURCE = R.id.pause;
    private static final int STOP_BUTTON_RESOURCE = R.id.stop;
    private static final int PREV_BUTTON_RESOURCE = R.id.prev;
    private static final int NEXT_BUTTON_RESOURCE = R.id.next;
    protected static final int TRACK_TITLE_RESOURCE = R.id.track_title;
    protected static final int TIME_CURRENT_RESOURCE = R.id.time_current;
    PlaylistAdapter mAdapter;
    /**
     * Holds the return value of bindService for the cache service; onStop unbinds only when this
     * is true and then clears it, so onStart binds again exactly once per start.
     */
    boolean audioCacheEnabled;
    /**
     * Display rotation captured at the end of onCreate; it stays -1 when no default display is
     * returned.
     */
    private int displayRotation = -1;
    /**
     * Created with the activity on the UI thread; it carries the runnables that open the info
     * dialog or the error dialog after a failed or missing fetch.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Started by startBlinking and stopped by stopBlinking, which also leaves the time view
     * visible.
     */
    PlaybackTimer blinkTimer = new PlaybackTimer(new BlinkRunnableOne(this));
    /**
     * Replaced in every onStart with the default play mode from PodcastPreferences.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * The playlist this screen lists; it is null until built in onCreate or delivered by the
     * playlist manager, so every user of it checks for null.
     */
    Playlist playlist;
    /**
     * The bound service instance, set through audioServiceConnection and cleared in onDestroy; it
     * is null before the bind completes.
     */
    AudioService audioService;
    /**
     * -1 means not yet resolved; onCreate then reads the id from ActionBarHelper once.
     */
    int themeId = -1;
    /**
     * serviceBound reflects a completed connection and bindRequested shows that bindService was
     * called; onStart binds only when neither is set, playTrack binds whenever serviceBound is
     * false, and onStop unbinds when bindRequested is set and then resets both.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * List scroll state read in onRestoreInstanceState and applied then cleared in onResume, once
     * the list exists again.
     */
    private Parcelable savedListState;
    /**
     * The refresh action, held only while the options menu includes it; it is null otherwise,
     * which makes showRefreshSpinner defer its work.
     */
    private MenuItem refreshMenuItem;
    /**
     * Whether the refresh action stays in the options menu; it is set when the playlist is
     * expandable and carried across recreation in the bundle.
     */
    private boolean refreshNeeded;
    /**
     * True when the resource arrays describe a playlist that the manager must expand; it decides
     * whether onStop saves and onRestart reloads or expands.
     */
    private boolean playlistExpandable;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of wiring a
     * ShareActionProvider to it.
     */
    private boolean shareEnabled = false;
    /**
     * Records a spinner request made before the menu existed; onCreateOptionsMenu shows the
     * spinner once it finds the refresh item.
     */
    private boolean progressWhenReady;
    /**
     * The last text given to setTrackTitle; it is saved in the bundle and shown again by onCreate.
     */
    String statusText;
    private TextView trackTitleView;
    TextView currentTimeView;
    SeekBar seekBar;
    private ImageButton playButton, pauseButton, stopButton;
    private ImageView backgroundImage;
    private ServiceConnection audioServiceConnection = new PlaybackConnectionOne(this);
    private ServiceConnection audioCacheConnection = new CacheConnectionOne(this);
    /**
     * Added to a list row position to get the playlist index in every row handler.
     */
    private int listOffset;
    /**
     * Content view of the track info dialog, inflated in onCreateDialog and filled in
     * onPrepareDialog.
     */
    private View trackInfoView;
    /**
     * True while the info dialog is open; together with trackInfoItem it decides in onCreate
     * whether the playlist load uses a maximum age of 0.
     */
    boolean showingTrackInfo;
    /**
     * Scroll offset of the info dialog, taken from its scroll view on save and restored from the
     * bundle.
     */
    int trackInfoScrollY;
    /**
     * Track details shown by the info dialog; each section is hidden when its string is null or
     * empty.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist,
    trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    /**
     * The item whose details are being fetched; while it is set it is saved in the bundle, so a
     * recreated activity knows a fetch was under way.
     */
    AudioItem trackInfoItem;
    /**
     * The running fetch task, cancelled and cleared in onDestroy.
     */
    TrackInfoTask trackInfoTask;
    boolean showTimeNext = false;
    /**
     * A request to play track 0 once the playlist and the service are both ready; refreshList
     * consumes it and onCreate clears it.
     */
    boolean pendingAutoPlay;
    /**
     * These flags gate the ringtone, notification, alarm and share entries both when the context
     * menu is built and again when an entry is picked; only sharing starts enabled.
     */
    private boolean notificationSoundAllowed = false;
    private boolean alarmSoundAllowed = false;
    private boolean ringtoneAllowed = false;
    private boolean shareAllowed = true;
    /**
     * Set when the system retains state for a configuration change and reset in each onPause.
     */
    private boolean retainingConfiguration;
    /**
     * Receivers registered in onStart and unregistered and nulled in onStop; the null checks keep
     * onStart from registering any of them twice.
     */
    private Radio42050AudioServiceReceiver audioServiceReceiver;
    private Radio42050SetRingtoneReceiver ringtoneReceiver;
    private Radio42050PlaylistManagerReceiver playlistManagerReceiver;
    private Radio42050AudioCacheServiceReceiver cacheReceiver;
    /**
     * The bound cache service; when it is null, download and delete requests go out as intents to
     * AudioCacheService instead.
     */
    AudioCacheService audioCacheService;
    /**
     * The single toast that showToast reuses.
     */
    private Toast toast = null;

    /**
     * Builds the share text for one item: the title, then the non-empty ones of artist, album and
     * year in parentheses, then the URI when the item asks for it to be shared. For title "Song",
     * artist "Band", no album and year "1999" the text is "Song (Band, 1999)". The result is
     * wrapped in the listening_to string, and a null item or one with neither title nor URI gives
     * "".
     */
    private String formatTrackLabel(AudioItem audioitem) {
        boolean flag = false;
        String s = "";
        if (audioitem != null){
            String s1;
            String s2;
            String s3;
            boolean flag2;
            boolean flag3;
            boolean flag4;
            s = audioitem.getTitle();
            if (s != null && s.length() > 0){
                s1 = audioitem.getArtist();
                s2 = audioitem.getAlbum();
                s3 = audioitem.getYear();
                if (s1 != null && s1.length() > 0)
                    flag2 = true;
                else
                    flag2 = false;
                if (s2 != null && s2.length() > 0)
                    flag3 = true;
                else
                    flag3 = false;
                if (s3 != null && s3.length() > 0)
                    flag4 = true;
                else
                    flag4 = false;
                // The first present part opens the parentheses and each later one is joined with
                // ", "; if only album and year exist the parentheses hold "album, year".
                if (flag2 || flag3 || flag4){
                    s += " (";
                    if (flag2){
                        s += s1;
                        if (flag3)
                            s += ", " + s2;
                        if (flag4)
                            s += ", " + s3;
                    }
                    else
                    if (flag3){
                        s += s2;
                        if (flag4)
                            s += ", " + s3;
                    }
                    else
                    if (flag4)
                        s += s3;
                    s += ")";
                }
                // This branch is reached only when there is a title, so the URI follows the
                // parenthesised details after one space.
                if (audioitem.shouldShareUri()){
                    if (s.length() > 0)
                        s += " ";
                    s += audioitem.getUri();
                }
            }
            else {
                // Without a title the URI stands in for the whole label, and shouldShareUri is not
                // consulted on this path.
                s2 = audioitem.getUri();
                if (s2 != null && s2.length() > 0)
                    flag = true;
                if (flag)
                    s = audioitem.getUri();
                else
                    s = "";
            }
        }
        // An empty label stays empty, so callers can fall back to the app title instead of sharing
        // a bare "listening to".
        return s.length() > 0 ? getString(R.string.listening_to, s) : "";
    }

    /**
     * i is a playlist index and j one of the RingtoneManager types. The checks run in order:
     * external storage mounted, playlist present, index valid, item not a live stream, and for
     * TYPE_RINGTONE a device with telephony. Only when all of them pass is SetRingtoneService
     * started, and each failure shows its own long toast.
     */
    private void setAsRingtone(int i, int j){
        // "mounted" is the value of Environment.MEDIA_MOUNTED; without mounted external storage
        // the request is refused before the playlist is consulted.
        if ("mounted".equals(Environment.getExternalStorageState())){
            AudioItem audioitem = null;
            if (playlist != null){
                if (playlist.isValidIndex(i))
                    audioitem = playlist.getItem(i);
                if (audioitem != null){
                    // A live stream is refused, and the message names the requested type through
                    // getTypeLabel.
                    if (audioitem.getType().isLiveStream()){
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] {
                            getTypeLabel(j)
                        }), Toast.LENGTH_LONG).show();
                    }
                    else if (hasTelephony() || j != RingtoneManager.TYPE_RINGTONE){
                        // The service receives the item, its playlist folder and the type; its
                        // outcome comes back as the RINGTONE_SET or ERROR broadcast that
                        // ringtoneReceiver listens for.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app300826.SetRingtoneService.AUDIO_ITEM", audioitem);
                        intent.putExtra("com.mivorio.dev315366.app300826.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev315366.app300826.SetRingtoneService.RINGTONE_TYPE", j);
                        startService(intent);
                    }
                    else {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }

            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }

        }
        else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[] {
                getTypeLabel(j)
            }), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved JSON playlist, passing l as the maximum
     * age in milliseconds. Nothing is returned here; the result is broadcast as PLAYLIST_LOADED,
     * PLAYLIST_NOT_LOADED or ERROR to playlistManagerReceiver.
     */
    private void loadPlaylist(long l){
        Intent intent = new Intent("com.mivorio.dev315366.app300826.Radio42050.PlaylistManager.action.LOAD", null, this, Radio42050_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME", "Radio42050_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.MAX_AGE_MILLISECS", l);
        startService(intent);
    }

    /**
     * Shows the current playlist in the list. The first call installs a PlaylistAdapter and later
     * calls give the existing adapter the new playlist. The method then restores the scroll
     * position written by savePlaybackState and starts track 0 if auto-play was requested. A null
     * ListView makes the call do nothing.
     */
    void refreshList(ListView listview){
        Integer i, j;
        SharedPreferences sharedpreferences;
        if (listview != null){
            if (getListAdapter() == null)
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio42050));
            else {
                PlaylistAdapter playlistadapter = (PlaylistAdapter)getListAdapter();
                if (playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            // getPreferences opens this activity's own preference file, which is separate from the
            // named file that holds the playlist and repeat modes.
            sharedpreferences = getPreferences(Context.MODE_PRIVATE);
            if (sharedpreferences != null){
                i = Integer.valueOf(sharedpreferences.getInt("listIndex", 0));
                j = Integer.valueOf(sharedpreferences.getInt("listTop", 0));
                // Puts row listIndex at listTop pixels from the top of the list; with nothing
                // saved both default to 0, the start of the list.
                getListView().setSelectionFromTop(i.intValue(), j.intValue());
            }
            if (pendingAutoPlay && playlist != null && audioService != null){
                boolean flag = playlist.isSameAs(audioService.getPlaylist());
                // Because && binds tighter than ||, playback starts when the service is stopped,
                // or when it is paused on a different playlist; a service paused on this same
                // playlist is left alone.
                if (audioService.isStopped() || audioService.isPaused() && !flag)
                    playTrack(0);
                // The request is cleared whether or not playback started, so auto-play happens at
                // most once per request.
                pendingAutoPlay = false;
            }
        }
    }

    /**
     * Applies the mode to this activity's playlist and to the service's playlist, which may be a
     * different object, then stores its name under PLAYLIST_MODE, where getPlaylistMode reads it
     * first. A null or empty s skips the toast, which the menu handlers rely on.
     */
    private void setPlaylistMode(PlaylistMode playlistmode, String s) {
        Playlist playlist1;
        SharedPreferences sharedpreferences;
        if (playlist != null)
            playlist.setPlaylistMode(playlistmode);
        if (audioService != null)
            playlist1 = audioService.getPlaylist();
        else
            playlist1 = null;
        if (playlist1 != null)
            playlist1.setPlaylistMode(playlistmode);
        sharedpreferences = getSharedPreferences("com.mivorio.dev315366.app300826.AudioActivity", Context.MODE_PRIVATE);
        if (sharedpreferences != null){
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null){
                editor.putString("PLAYLIST_MODE", playlistmode.name());
                editor.commit();
            }
        }
        if (s != null && s.length() > 0)
            showToast(s);
    }

    /**
     * Follows the same pattern for the repeat mode: the service, then this playlist, then
     * REPEAT_MODE in preferences, then an optional toast.
     */
    private void setRepeatMode(RepeatMode repeatmode, String s) {
        SharedPreferences sharedpreferences;
        if (audioService != null)
            audioService.setRepeatMode(repeatmode);
        if (playlist != null)
            playlist.setRepeatMode(repeatmode);
        sharedpreferences = getSharedPreferences("com.mivorio.dev315366.app300826.AudioActivity", Context.MODE_PRIVATE);
        if (sharedpreferences != null){
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null){
                editor.putString("REPEAT_MODE", repeatmode.name());
                editor.commit();
            }
        }
        if (s != null && s.length() > 0)
            showToast(s);
    }

    /**
     * Reuses one Toast, so rapid changes rewrite a single message instead of creating a new toast
     * each time; null or empty text shows nothing.
     */
    private void showToast(String s){
        if (s != null && s.length() > 0){
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null){
                toast.setText(s);
                toast.show();
            }
        }
    }

    /**
     * flag says whether the service is playing. Pause is shown only when it is playing and holds
     * this screen's playlist, and play is shown otherwise, so when both views exist exactly one of
     * them is visible. Missing views are looked up lazily and cached in the fields.
     */
    void updatePlayPauseButtons(boolean flag){
        boolean flag1;
        if (flag && isPlayingPlaylist())
            flag1 = true;
        else
            flag1 = false;
        if (playButton == null)
            playButton = (ImageButton)findViewById(PLAY_BUTTON_RESOURCE);
        if (playButton != null){
            if (flag1)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        }
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(PAUSE_BUTTON_RESOURCE);
        if (pauseButton != null){
            if (flag1)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
        }
    }

    // True when the cached copy of the given track exists on disk.
    final boolean isCached(String s){
        // The path comes from the bound cache service, so the answer is false whenever that
        // service is not bound, even if the file exists.
        return audioCacheService != null && s != null && s.length() > 0
                && new File(audioCacheService.getFilePath(s)).exists();
    }

    /**
     * Selects index i, gives the service this playlist with auto-play off, and starts the service
     * with a play intent carrying TRACK_INDEX. If the service is not yet bound, the same intent is
     * used to bind; otherwise the now-playing display is updated at once.
     */
    private void playTrack(int i){
        boolean flag;
        flag = true;
        if (playlist != null)
            playlist.setCurrentIndex(i);
        // The adapter's item is checked here rather than the playlist's, so refreshList must
        // already have installed the adapter.
        if ((AudioItem)getListAdapter().getItem(i) != null && audioService != null){
            Intent intent;
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);
            intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app300826.extra.TRACK_INDEX", i);
            startService(intent);
            // Clearing the cached title view makes updateNowPlaying look the view up again and
            // write the new track's text, because it sets the title only while this field is null.
            trackTitleView = null;
            if (!serviceBound){
                bindRequested = flag;
                bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
            }
            else {
                updateNowPlaying();
            }
        }
    }

    // Hands the given playlist to the service, keeping the service's current track selected.
    final void applyServicePlaylist(Playlist playlist1){
        // When the service holds this exact playlist object, playlist1 is installed without index
        // matching. A service playlist that is not isSameAs playlist1 ends the call with the
        // service unchanged. For a matching one, the index stays if it still points at the
        // service's current item; otherwise indexOf and then indexOfUri search playlist1. For
        // example, an item found at 4 makes 4 current, while a miss leaves playlist1's index as it
        // was.
        if (audioService != null && playlist1 != null){
            Playlist playlist2 = audioService.getPlaylist();
            if (playlist2 != null){
                if (!playlist2.equals(playlist)){
                    if (!playlist2.isSameAs(playlist1))
                        return;
                    int i = playlist2.getCurrentIndex();
                    if (i == -1 || !AudioItem.isSame(playlist2.getItem(i), audioService.getCurrentItem())){
                        AudioItem audioitem = audioService.getCurrentItem();
                        if (audioitem != null){
                            i = playlist1.indexOf(audioitem);
                            if (i == -1)
                                i = playlist1.indexOfUri(audioitem.getUri());
                        }
                        else {
                            i = -1;
                        }
                    }
                    if (playlist1.isValidIndex(i))
                        playlist1.setCurrentIndex(i);
                }
                // The service's repeat mode overrides whatever playlist1 carried, so handing over
                // a reloaded playlist keeps the repeat setting.
                playlist1.setRepeatMode(audioService.getRepeatMode());
            }
            // With no playlist in the service, playlist1 is installed directly without any index
            // matching.
            audioService.setPlaylist(playlist1);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Looks the time view up lazily; onStop does not clear this field, so the lookup normally
     * happens once per activity.
     */
    void setCurrentTime(String s){
        if (currentTimeView == null)
            currentTimeView = (TextView)findViewById(TIME_CURRENT_RESOURCE);
        if (currentTimeView != null)
            currentTimeView.setText(s);
    }

    /**
     * Maps a RingtoneManager type to its display name. Any other value throws
     * IllegalArgumentException with a message such as "Invalid type: 5", so callers pass only the
     * three constants.
     */
    private String getTypeLabel(int i){
        String s;
        switch (i){
            case RingtoneManager.TYPE_RINGTONE:
                s = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                s = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                s = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException((new StringBuilder("Invalid type: ")).append(i).toString());
        }
        return s;
    }

    /**
     * The text is stored in statusText first, so it is saved with the instance state even when the
     * view cannot be found.
     */
    void setTrackTitle(String s){
        statusText = s;
        if (trackTitleView == null)
            trackTitleView = (TextView)findViewById(TRACK_TITLE_RESOURCE);
        if (trackTitleView != null)
            trackTitleView.setText(s);
    }

    /**
     * Starts a background expansion. It builds a playlist that carries a name and modes but no
     * tracks, places it in the manager's static slot, and sends EXPAND with the ids of the four
     * track resource arrays and the file to save to afterwards. The refresh spinner runs until the
     * manager's broadcast arrives. If the build returns null, a toast explains and the current
     * list is redrawn.
     */
    final void expandPlaylist(){
        Intent intent = new Intent("com.mivorio.dev315366.app300826.Radio42050.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio42050_PlaylistManager.class);
        Playlist playlist1 = (new PlaylistBuilder(this)).setName("Radio42050/radio_playlist_300826_315366_42050").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
        if (playlist1 != null){
            // The manager reads the playlist from this static slot, so it must be set before
            // startService.
            Radio42050_PlaylistManager.setCurrentPlaylist(playlist1);
            intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILES_RES_ID", R.array.Radio42050_track_files);
            intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio42050_track_titles);
            intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio42050_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio42050_track_types);
            intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME", "Radio42050_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshSpinner();
        }
        else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Resolves the mode in this order: the name saved by setPlaylistMode, then the activity
     * playlist's mode, then the service's, then SEQUENTIAL. A saved name that matches no constant
     * makes valueOf throw IllegalArgumentException.
     */
    final PlaylistMode getPlaylistMode(){
        Object obj;
        String savedMode = getSharedPreferences("com.mivorio.dev315366.app300826.AudioActivity", Context.MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        obj = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
        if (obj == null){
            if (playlist != null)
                obj = playlist.getPlaylistMode();
            else
            if (audioService != null)
                obj = audioService.getPlaylistMode();
            else
                obj = PlaylistMode.SEQUENTIAL;
        }
        return ((PlaylistMode) (obj));
    }

    /**
     * Records the first visible row and its top offset so that refreshList can put the list back
     * with setSelectionFromTop; for example, row 7 scrolled 30 pixels up is saved as listIndex 7
     * and listTop -30. With no rows on screen the offset is 0. The player state and current track
     * are added only when a playlist exists.
     */
    private void savePlaybackState(){
        int i = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int j;
        SharedPreferences sharedpreferences;
        if (view == null)
            j = 0;
        else
            j = view.getTop();
        sharedpreferences = getPreferences(Context.MODE_PRIVATE);
        if (sharedpreferences != null){
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            if (editor != null){
                editor.putInt("listIndex", i);
                editor.putInt("listTop", j);
                if (playlist != null){
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when the service holds a playlist that isSameAs this screen's. The controls use it
     * to choose between commanding the service and moving the local selection.
     */
    final boolean isPlayingPlaylist(){
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    final void stopBlinking(){
        // Both the timer and the time view must exist; after the timer stops, the time view is
        // forced visible.
        if (blinkTimer != null && currentTimeView != null){
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * "phone" is the telephony service name. When no manager is returned the device is treated as
     * having telephony, and only PHONE_TYPE_NONE counts as none.
     */
    private boolean hasTelephony(){
        TelephonyManager telephonymanager;
        telephonymanager = (TelephonyManager)getSystemService("phone");
        return telephonymanager == null || telephonymanager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Builds a plain-text SEND intent. When the service has a current track, its now-playing text
     * is used unless it equals the no_track string, followed by the item's URI when the item
     * allows that. Otherwise the playlist's current item is labelled with formatTrackLabel. If
     * both yield nothing, the text names the app title from ActionBarHelper.
     */
    private Intent createShareIntent() {
        String s = "";
        if (audioService != null && audioService.hasCurrentTrack()){
            String s1 = audioService.getNowPlayingText();
            if (s1 != null && s1.length() > 0 && !s1.equals(getString(R.string.no_track)))
                s = getString(R.string.listening_to, s1);
            AudioItem audioitem = audioService.getCurrentItem();
            if (audioitem != null && audioitem.shouldShareUri()){
                if (s.length() > 0)
                    s += " ";
                s += audioitem.getUri();
            }
        }
        else
        if (playlist != null && playlist.getCurrentIndex() != -1)
            s = formatTrackLabel(playlist.getCurrentItem());
        if (s.length() == 0)
            s = getString(R.string.listening_to, new Object[] {
                ActionBarHelper.getTitle(this, themeId)
            });

        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", s);
        return intent;
    }

    /**
     * Before the options menu is built there is no refresh item, so the request is only remembered
     * and onCreateOptionsMenu replays it.
     */
    private void showRefreshSpinner(){
        if (refreshMenuItem != null){
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        }
        else {
            progressWhenReady = true;
        }
    }

    /**
     * Puts the seek bar at 0 and the time at "0:00"; the seek bar is looked up again because
     * onStop clears the cached reference.
     */
    final void resetProgress(){
        if (seekBar == null)
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null)
            seekBar.setProgress(0);
        setCurrentTime("0:00");
    }

    /**
     * Also clears a pending spinner request, so a later rebuild of the menu does not show the
     * spinner.
     */
    final void hideRefreshSpinner(){
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        progressWhenReady = false;
    }

    // Matches the cache's states with the playlist and the player.
    final void refreshCacheState(){
        cacheSyncTask = new CacheSyncTaskTwo();
        // The task reaches this activity through its radio field; each call replaces the field,
        // and onStop cancels only the task it still holds.
        cacheSyncTask.radio = this;
        cacheSyncTask.execute();
    }

    // Forgets the track info task that ended and its item.
    final void clearTrackInfoTask(){
        // Called once a fetch finishes; a non-null trackInfoItem would otherwise be saved in the
        // bundle as if the fetch were still running.
        trackInfoTask = null;
        trackInfoItem = null;
    }

    // Opens the next track info dialog at its top.
    final void resetTrackInfoScroll(){
        trackInfoScrollY = 0;
    }

    // The repeat mode a loaded playlist starts with; it is always off.
    static RepeatMode getRepeatMode(){
        return RepeatMode.OFF;
    }

    /**
     * Does nothing unless the service holds this playlist. With a current track it sets the title
     * if the view is not cached, shows the position (a position of -1 shows "0:00") and schedules
     * progressTicker while playing. With no track it shows "0:00". The play and pause buttons are
     * updated in both cases.
     */
    final void updateNowPlaying(){
        if (audioService != null && isPlayingPlaylist()){
            if (audioService.hasCurrentTrack()){
                if (trackTitleView == null)
                    setTrackTitle(audioService.getNowPlayingText());
                int i = audioService.getPosition();
                String s;
                if (i == -1)
                    s = "0:00";
                else
                    s = TimeFormatter.format(i);
                setCurrentTime(s);
                // postDelayed needs the time view, so ticking starts only after setCurrentTime has
                // found that view.
                if (audioService.isPlaying() && currentTimeView != null)
                    currentTimeView.postDelayed(progressTicker, 1000L);
            }
            else
                setCurrentTime("0:00");
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The manager reads the playlist from its static slot, so the slot is filled before the SAVE
     * request; the outcome arrives as PLAYLIST_SAVED or ERROR.
     */
    final void savePlaylist(){
        Intent intent = new Intent("com.mivorio.dev315366.app300826.Radio42050.PlaylistManager.action.SAVE", null, this, Radio42050_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME", "Radio42050_playlist.json");
        Radio42050_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    final void startBlinking(){
        if (blinkTimer != null)
            blinkTimer.start();
    }

    protected void onActivityResult(int i, int j, Intent intent){
        super.onActivityResult(i, j, intent);
    }

    public void onBackPressed(){
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    public void onClick(View view){
        if (view == null)
            return;
        int i = view.getId();
        // Play resumes from the playlist's current index, or 0 without a playlist, and hands the
        // playlist to the service first so the service plays what this screen shows.
        if (i == PLAY_BUTTON_RESOURCE){
            if (audioService != null){
                int j;
                if (playlist != null)
                    j = playlist.getCurrentIndex();
                else
                    j = 0;
                audioService.setPlaylist(playlist);
                audioService.refreshPlaylist();
                Intent intent3 = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent3.putExtra("com.mivorio.dev315366.app300826.extra.TRACK_INDEX", j);
                intent3.putExtra("com.mivorio.dev315366.app300826.extra.PLAYER_TYPE", 3);
                startService(intent3);
            }
        }
        else
        if (i == PAUSE_BUTTON_RESOURCE){
            if (audioService != null){
                // Pause and stop go straight to the service as action intents and do nothing
                // before the service is bound.
                Intent intent2 = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent2);
            }
        }
        else
        if (i == STOP_BUTTON_RESOURCE){
            if (audioService != null){
                Intent intent1 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent1);
            }
        }
        else
        if (i == PREV_BUTTON_RESOURCE){
            // When the service is playing this playlist, previous and next go to the service;
            // otherwise only the local selection moves and the adapter is told to redraw its
            // highlight.
            if (isPlayingPlaylist()){
                if (audioService != null){
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else
            if (playlist != null){
                playlist.moveToPrevious();
                BaseAdapter baseadapter = (BaseAdapter)getListAdapter();
                if (baseadapter != null)
                    baseadapter.notifyDataSetChanged();
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        if (i == NEXT_BUTTON_RESOURCE){
            if (isPlayingPlaylist()){
                if (audioService != null){
                    Intent intent4 = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent4);
                }
            }
            else
            if (playlist != null){
                playlist.moveToNext(AdvanceReason.MANUAL);
                BaseAdapter baseadapter1 = (BaseAdapter)getListAdapter();
                if (baseadapter1 != null)
                    baseadapter1.notifyDataSetChanged();
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        if (i == SHUFFLE_BUTTON_RESOURCE){
            // Shuffle toggles between two modes: SEQUENTIAL turns it on, and any other current
            // mode turns it off.
            if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
            } else {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
            }
        }
        else
        if (i == REPEAT_BUTTON_RESOURCE){
            // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, starting from OFF when
            // there is no playlist.
            RepeatMode repeatmode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
            switch (repeatmode){
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;

                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;

                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
            }
        }
    }

    /**
     * The item id is the row position and the group id is the action, as set in
     * onCreateContextMenu. An id of -1 or an unknown group goes to the superclass, and every
     * handled group returns true.
     */
    public boolean onContextItemSelected(android.view.MenuItem menuitem){
        int i = menuitem.getItemId();
        boolean flag;
        if (i != -1){
            // The row position plus listOffset gives the playlist index, matching the offset used
            // when the menu was built.
            int j = listOffset + i;
            flag = true;
            int k = menuitem.getGroupId();
            switch (k){
                case 1:
                    // The permission flags are checked again here, not only when the menu is
                    // built.
                    if (ringtoneAllowed)
                        setAsRingtone(j, RingtoneManager.TYPE_RINGTONE);
                    break;

                case 2:
                    if (notificationSoundAllowed)
                        setAsRingtone(j, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case 3:
                    if (alarmSoundAllowed)
                        setAsRingtone(j, RingtoneManager.TYPE_ALARM);
                    break;

                case 4:
                    // Sharing one row builds the same kind of SEND intent as createShareIntent,
                    // but it labels the chosen item instead of the current one.
                    if (shareAllowed){
                        String s;
                        Intent intent1;
                        Intent intent = null;
                        if (playlist != null){
                            AudioItem audioitem = playlist.getItem(j);
                            if (audioitem != null){
                                s = formatTrackLabel(audioitem);
                                if (s.length() == 0)
                                    s = getString(R.string.listening_to, new Object[] {
                                        ActionBarHelper.getTitle(this, themeId)
                                    });
                                intent1 = new Intent("android.intent.action.SEND");
                                intent1.setType("text/plain");
                                intent1.putExtra("android.intent.extra.TEXT", s);
                                intent = intent1;
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null)
                            startActivity(intent);
                    }
                    break;

                case 6:
                    if (playlist != null){
                        AudioItem audioitem1 = playlist.getItem(j);
                        if (audioitem1 != null){
                            audioitem1.getType().isLiveStream();
                            // The item is stored first; showing the progress dialog triggers
                            // onPrepareDialog, which starts the fetch for this item.
                            trackInfoItem = audioitem1;
                            showDialog(DIALOG_GET_TRACK_INFO_ID);
                        }
                    }
                    break;

                case 11:
                    if (playlist != null){
                        AudioItem audioitem2 = playlist.getItem(j);
                        // Downloads are allowed only for downloadable items that are not live
                        // streams. Group 11 asks for playback after the download and group 12 does
                        // not: the bound service gets this as its third argument, and the intent
                        // gets it as AUTOPLAY.
                        if (audioitem2 != null && audioitem2.isDownloadable() && !audioitem2.getType().isLiveStream()){
                            if (audioCacheService != null) {
                                audioCacheService.download(audioitem2.getUri(), false, true);

                            }
                            else {
                                Intent intent2 = new Intent("com.mivorio.dev315366.app300826.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent2.putExtra("com.mivorio.dev315366.app300826.extra.FROM_URI", audioitem2.getUri());
                                intent2.putExtra("com.mivorio.dev315366.app300826.extra.AUTOPLAY", true);
                                startService(intent2);
                            }
                        }
                    }
                    break;

                case 12:
                    if (playlist != null){
                        AudioItem audioitem3 = playlist.getItem(j);
                        if (audioitem3 != null && audioitem3.isDownloadable() && !audioitem3.getType().isLiveStream()){
                            if (audioCacheService != null) {
                                audioCacheService.download(audioitem3.getUri(), false, false);

                            }
                            else {
                                Intent intent3 = new Intent("com.mivorio.dev315366.app300826.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent3.putExtra("com.mivorio.dev315366.app300826.extra.FROM_URI", audioitem3.getUri());
                                intent3.putExtra("com.mivorio.dev315366.app300826.extra.AUTOPLAY", false);
                                startService(intent3);
                            }
                        }
                    }
                    break;

                case 13:
                    // Cancelling goes only through the bound service and needs a playlist item at
                    // the index.
                    if (playlist != null && audioCacheService != null){
                        AudioItem audioitem4 = playlist.getItem(j);
                        if (audioitem4 != null)
                            audioCacheService.cancelDownload(audioitem4.getUri());
                    }
                    break;

                case 14:
                    // Groups 14 and 15 both start the chosen row.
                    playTrack(j);
                    break;

                case 15:
                    playTrack(j);
                    break;

                case 16:
                    if (audioService != null && playlist != null){
                        boolean flag2;
                        // Pause here, and stop in group 17, act only when the row is the current
                        // track of the playlist the service holds; other rows are ignored.
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(j))
                            flag2 = flag;
                        else
                            flag2 = false;
                        if (flag2){
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            Intent intent4 = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent4);
                        }
                    }
                    break;

                case 17:
                    if (audioService != null && playlist != null){
                        boolean flag3;
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(j))
                            flag3 = flag;
                        else
                            flag3 = false;
                        if (flag3){
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            Intent intent5 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent5);
                        }
                    }
                    break;

                case 18:
                    if (audioService != null && playlist != null){
                        boolean flag4;
                        boolean flag5;
                        // Resetting the position rewinds the service only for its current row, but
                        // the cached progress is cleared for any row while the cache service is
                        // bound. The list is redrawn if either happened.
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(j))
                            flag4 = flag;
                        else
                            flag4 = false;
                        if (flag4){
                            audioService.refreshPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.resetPosition();
                            if (audioCacheService != null)
                                audioCacheService.setProgress(playlist.getUri(j), 0);
                            flag5 = true;
                        }
                        else
                        if (audioCacheService != null){
                            audioCacheService.setProgress(playlist.getUri(j), 0);
                            flag5 = true;
                        }
                        else {
                            flag5 = false;
                        }
                        if (flag5){
                            BaseAdapter baseadapter1 = (BaseAdapter)getListAdapter();
                            if (baseadapter1 != null)
                                baseadapter1.notifyDataSetChanged();
                        }
                    }
                    break;

                case 19:
                    if (playlist != null){
                        // Deleting a cached copy goes through the bound service or, without one,
                        // through a DELETE intent carrying the item's URI.
                        AudioItem audioitem5 = playlist.getItem(j);
                        if (audioitem5 != null){
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(audioitem5.getUri());

                            }
                            else {
                                Intent intent6 = new Intent("com.mivorio.dev315366.app300826.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent6.putExtra("com.mivorio.dev315366.app300826.extra.FROM_URI", audioitem5.getUri());
                                startService(intent6);
                            }
                        }
                    }
                    break;

                default:
                    return super.onContextItemSelected(menuitem);
            }

        }
        else {
            flag = super.onContextItemSelected(menuitem);
        }
        return flag;
    }

    protected void onCreate(Bundle bundle){
    	super.onCreate(bundle);
        setContentView(R.layout.audio_list);
        // The controls layout is swapped into the stub; NO_ID lets the inflated root keep the id
        // from its own layout.
        ViewStub viewstub = (ViewStub)findViewById(R.id.music_controls);
        if (viewstub != null){
            viewstub.setLayoutResource(R.layout.radio_controls);
            viewstub.setInflatedId(View.NO_ID);
            View view = viewstub.inflate();
            if (view == null)
                viewstub.setVisibility(View.GONE);
            else {
            	TextView trackTitle;
                trackTitle = (TextView)view.findViewById(TRACK_TITLE_RESOURCE);
                if (trackTitle != null)
                    try {
                        // If the color cannot be parsed and IllegalArgumentException is thrown,
                        // the title keeps the color from its layout.
                        trackTitle.setTextColor(ColorParser.parse("#bebebe"));
                    }

                    catch (IllegalArgumentException illegalargumentexception) {}
            }
        }
        // Only play, pause and stop get this activity as their click listener here.
        if (playButton == null)
            playButton = (ImageButton)findViewById(PLAY_BUTTON_RESOURCE);
        if (playButton != null)
            playButton.setOnClickListener(this);
        if (pauseButton == null)
            pauseButton = (ImageButton)findViewById(PAUSE_BUTTON_RESOURCE);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);
        if (stopButton == null)
            stopButton = (ImageButton)findViewById(STOP_BUTTON_RESOURCE);
        if (stopButton != null)
            stopButton.setOnClickListener(this);
        if (themeId == -1)
            themeId = ActionBarHelper.getThemeId(this);
        ActionBar actionbar;
        actionbar = getSupportActionBar();
        if (actionbar != null){
            ActionBarHelper.configure(actionbar, false, themeHelper.resolve(this, "list"));
            ActionBarHelper.applyTheme(this, actionbar, themeId);
        }
        ListView listview = getListView();
        // Long-pressing a row opens the context menu built in onCreateContextMenu.
        registerForContextMenu(listview);
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null)
            ImageLoader.setBitmapFromResource(backgroundImage, getResources(), R.drawable.radio42050_background_image);
        View view1 = findViewById(R.id.background_frosting);
        if (view1 != null){
            view1.setBackgroundColor(0x7f333333);
        }
        boolean flag4 = false;
        // A non-null bundle means the activity is being recreated; each key read here is written
        // in onSaveInstanceState.
        if (bundle != null){
            showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            // flag4 marks that a fetch was running or the info dialog was open when the state was
            // saved.
            if (trackInfoItem != null)
                flag4 = true;
            else
                flag4 = showingTrackInfo;
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);
            progressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        pendingAutoPlay = false;
        // While the manager is loading or expanding, no new request is sent; its broadcast will
        // deliver the playlist.
        if (!Radio42050_PlaylistManager.isLoadingOrExpanding(this)){
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio42050_track_types, R.array.Radio42050_track_files);
            if (playlistExpandable){
                refreshNeeded = true;
                long l;
                // A fresh start accepts a saved playlist up to 86400000 ms, or one day, old; when
                // track info was pending or open, the age passed is 0 instead.
                if (!showingTrackInfo && !flag4)
                    l = 86400000L;
                else
                    l = 0L;
                loadPlaylist(l);
            } else {
                // A playlist that is not expandable is built at once from the four resource arrays
                // and shown.
                PlaylistBuilder playlistbuilder = (new PlaylistBuilder(this)).setName("Radio42050/radio_playlist_300826_315366_42050");
                String s1 = getClass().getName();
                playlist = playlistbuilder.setTracks(this, R.array.Radio42050_track_files, R.array.Radio42050_track_titles, R.array.Radio42050_track_descriptions, R.array.Radio42050_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(s1).build();
                refreshList(listview);
            }
        }
        else {
            // Without a bundle the expandable flag is recomputed here; with a bundle it was
            // restored above.
            if (bundle == null)
                refreshNeeded = playlistExpandable = Playlist.isExpandable(this, R.array.Radio42050_track_types, R.array.Radio42050_track_files);
            if (Radio42050_PlaylistManager.isExpanding(this))
                showRefreshSpinner();
        }
        setVolumeControlStream(3);
        ActivityLifecycleHelper.onCreate(this);
        LaunchHelper.onCreate(this);
        // "window" is the window manager service name; the rotation is read from its default
        // display.
        Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
        if (display != null)
            displayRotation = display.getRotation();
    }

    /**
     * Menu item ids carry the row position, not the playlist index, and onContextItemSelected adds
     * listOffset again. Track info is offered only when the row's item exists, and the ringtone
     * entry only on telephony devices. Rows outside the playlist get no entries.
     */
    public void onCreateContextMenu(ContextMenu contextmenu, View view, ContextMenu.ContextMenuInfo contextmenuinfo){
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        android.widget.AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (android.widget.AdapterView.AdapterContextMenuInfo)contextmenuinfo;
        int i = adaptercontextmenuinfo.position + listOffset;
        if (playlist != null && playlist.isValidIndex(i)){
            AudioItem audioitem = playlist.getItem(i);
            if (audioitem != null){
                contextmenu.setHeaderTitle(audioitem.getTitle());
                contextmenu.add(6, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_track_info);
            }
            else {
                contextmenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneAllowed && hasTelephony())
                contextmenu.add(1, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_ringtone);
            if (notificationSoundAllowed)
                contextmenu.add(2, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_notification_sound);
            if (alarmSoundAllowed)
                contextmenu.add(3, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_alarm_sound);
            if (shareAllowed)
                contextmenu.add(4, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * The framework builds each managed dialog once per id and calls onPrepareDialog before every
     * showing; the info dialog's content view is kept in trackInfoView so that it can be refilled.
     */
    protected Dialog onCreateDialog(int i) {
        Dialog dialog;
        switch (i) {
            default:
                dialog = super.onCreateDialog(i);
                break;

            case DIALOG_MENU_ID:
                dialog = DialogFactory.create(this);
                break;

            case DIALOG_TRACK_INFO_ID:
                trackInfoView = LayoutInflater
                        .from(this)
                        .inflate(R.layout.audio_track_info,
                                null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new DialogClickHandler(this))
                        .setOnCancelListener(
                                new DialogCancelHandler(this)).create();
                break;

            case DIALOG_GET_TRACK_INFO_ID:
                // Cancelling this indeterminate progress dialog runs CancelTaskHandler.
                dialog = new ProgressDialog(this);
                ((ProgressDialog) dialog)
                        .setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog) dialog).setIndeterminate(true);
                ((ProgressDialog) dialog)
                        .setOnCancelListener(new CancelTaskHandler(this));
                break;
        }

        return dialog;
    }

    /**
     * Two menu resources are inflated into one menu: the radio options first, then the default
     * ones.
     */
    public boolean onCreateOptionsMenu(Menu menu){
        MenuInflater menuinflater;
        menuinflater = getSupportMenuInflater();
        menuinflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareEnabled){
            MenuItem menuitem = menu.findItem(R.id.share);
            if (menuitem != null){
                ShareActionProvider shareactionprovider = (ShareActionProvider)menuitem.getActionProvider();
                shareactionprovider.setShareHistoryFileName("share_history.xml");
                shareactionprovider.setShareIntent(createShareIntent());
            }
        }
        else {
            menu.removeItem(R.id.share);
        }
        menuinflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only when it is needed, and a spinner requested earlier is
        // shown now that the item exists.
        if (refreshNeeded){
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressWhenReady)
                showRefreshSpinner();
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running fetch, drops the service reference and releases the background image's
     * drawables.
     */
    protected void onDestroy(){
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService audioservice = audioService;
        if (trackInfoTask != null){
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        if (backgroundImage != null){
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Tapping a row plays that track; a negative index is ignored.
     */
    protected void onListItemClick(ListView listview, View view, int i, long l){
        int j = listOffset + i;
        if (j >= 0)
            playTrack(j);
        super.onListItemClick(listview, view, i, l);
    }

    /**
     * Items that set result are consumed here. The rest, including both shuffle items, go on to
     * ActionBarHelper and then to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem menuitem){
        int i;
        boolean result;
        result = false;
        i = menuitem.getItemId();
        if (i == STOP_BUTTON_RESOURCE){
            if (audioService != null){
                Intent intent6 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent6);
            }
            result = true;
        }
        else
        if (i == R.id.refresh){
            // The scroll position is saved before expanding, so the rebuilt list can return to it.
            savePlaybackState();
            expandPlaylist();
            result = true;
        }
        else
        if (i == R.id.share){
            startActivity(createShareIntent());
            result = true;
        }
        else
        if (i == R.id.shuffle_mode_on){
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
        }
        else
        if (i == R.id.shuffle_mode_off){
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        }
        else
        if (i == R.id.repeat_mode_off){
            if (playlist != null){
                // The repeat items need a playlist; without one they fall through to the other
                // handlers.
                setRepeatMode(RepeatMode.OFF, null);
                result = true;
            }
        }
        else
        if (i == R.id.repeat_mode_single){
            if (playlist != null){
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                result = true;
            }
        }
        else
        if (i == R.id.repeat_mode_all){
            if (playlist != null){
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                result = true;
            }
        }
        else if (i == R.id.goto_current_track) {
            if (playlist != null){
                AudioService audioservice = audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            result = true;
        }
        if (!result && (ActionBarHelper.handleOptionsItem(this, menuitem) || super.onOptionsItemSelected(menuitem)))
            result = true;
        return result;
    }

    protected void onPause(){
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        // Scroll position, player state and current track are saved each time the activity leaves
        // the foreground.
        savePlaybackState();
        retainingConfiguration = false;
    }

    protected void onPrepareDialog(int i, Dialog dialog){
        super.onPrepareDialog(i, dialog);
        if (i == DIALOG_TRACK_INFO_ID){
            // Each section below shows its heading, divider and text only when its string is
            // non-empty and hides all three otherwise; the title instead falls back to
            // track_has_no_title.
            if (showingTrackInfo && trackInfoView != null){
                TextView textview = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (textview != null)
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        textview.setText(trackInfoTitle);
                    else
                        textview.setText(getString(R.string.track_has_no_title));
                View view4 = trackInfoView.findViewById(R.id.artist_heading);
                View view5 = trackInfoView.findViewById(R.id.artist_line);
                TextView textview1 = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0){
                    if (view4 != null)
                        view4.setVisibility(View.VISIBLE);
                    if (view5 != null)
                        view5.setVisibility(View.VISIBLE);
                    if (textview1 != null){
                        textview1.setText(trackInfoArtist);
                        textview1.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (view4 != null)
                        view4.setVisibility(View.GONE);
                    if (view5 != null)
                        view5.setVisibility(View.GONE);
                    if (textview1 != null)
                        textview1.setVisibility(View.GONE);
                }
                View view6 = trackInfoView.findViewById(R.id.album_heading);
                View view7 = trackInfoView.findViewById(R.id.album_line);
                TextView textview2 = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0){
                    if (view6 != null)
                        view6.setVisibility(View.VISIBLE);
                    if (view7 != null)
                        view7.setVisibility(View.VISIBLE);
                    if (textview2 != null){
                        textview2.setText(trackInfoAlbum);
                        textview2.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (view6 != null)
                        view6.setVisibility(View.GONE);
                    if (view7 != null)
                        view7.setVisibility(View.GONE);
                    if (textview2 != null)
                        textview2.setVisibility(View.GONE);
                }
                View view8 = trackInfoView.findViewById(R.id.year_heading);
                View view9 = trackInfoView.findViewById(R.id.year_line);
                TextView textview3 = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0){
                    if (view8 != null)
                        view8.setVisibility(View.VISIBLE);
                    if (view9 != null)
                        view9.setVisibility(View.VISIBLE);
                    if (textview3 != null){
                        textview3.setText(trackInfoYear);
                        textview3.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (view8 != null)
                        view8.setVisibility(View.GONE);
                    if (view9 != null)
                        view9.setVisibility(View.GONE);
                    if (textview3 != null)
                        textview3.setVisibility(View.GONE);
                }
                View view10 = trackInfoView.findViewById(R.id.shoutcast_heading);
                View view11 = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView textview4 = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0){
                    if (view10 != null)
                        view10.setVisibility(View.VISIBLE);
                    if (view11 != null)
                        view11.setVisibility(View.VISIBLE);
                    if (textview4 != null){
                        textview4.setText(trackInfoShoutcast);
                        textview4.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    if (view10 != null)
                        view10.setVisibility(View.GONE);
                    if (view11 != null)
                        view11.setVisibility(View.GONE);
                    if (textview4 != null)
                        textview4.setVisibility(View.GONE);
                }
                View view12 = trackInfoView.findViewById(R.id.description_heading);
                View view13 = trackInfoView.findViewById(R.id.description_line);
                TextView textview5 = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0){
                    if (view12 != null)
                        view12.setVisibility(View.VISIBLE);
                    if (view13 != null)
                        view13.setVisibility(View.VISIBLE);
                    if (textview5 != null){
                        textview5.setText(trackInfoDescription);
                        textview5.setVisibility(View.VISIBLE);
                        ScrollView scrollview = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollview != null)
                            scrollview.post(new ScrollToRunnable(this, scrollview));
                    }
                }
                else {
                    if (view12 != null)
                        view12.setVisibility(View.GONE);
                    if (view13 != null)
                        view13.setVisibility(View.GONE);
                    if (textview5 != null)
                        textview5.setVisibility(View.GONE);
                }
            }
        } else
        if (i == 3){
            // Preparing the progress dialog starts the fetch for trackInfoItem and picks the
            // fetcher by source: live streams use RemoteTrackInfoFetcher, assets use
            // AssetTrackInfoFetcher on an opened file descriptor, and other items use
            // RemoteTrackInfoTask on the URI.
            AudioItem audioitem = trackInfoItem;
            if (audioitem != null){
                if (audioitem.getType().isLiveStream()){
                    trackInfoItem = audioitem;
                    MetadataCallbackOne metadatacallback = new MetadataCallbackOne(this, audioitem);
                    RemoteTrackInfoFetcher remotetrackinfofetcher = new RemoteTrackInfoFetcher(metadatacallback);
                    trackInfoTask = remotetrackinfofetcher;
                    remotetrackinfofetcher.execute(new String[] {
                        audioitem.getUri()
                    });
                }
                else {
                    trackInfoItem = audioitem;
                    PlaybackInfoCallback localcallback = new PlaybackInfoCallback(this, audioitem);
                    if (audioitem.isAsset()){
                        AssetTrackInfoFetcher assettrackinfofetcher = new AssetTrackInfoFetcher(localcallback);
                        trackInfoTask = assettrackinfofetcher;
                        try {
                            String s = audioitem.getUri();
                            String s1 = playlist != null ? playlist.getFolder() : null;
                            // The asset path is the playlist folder, then "/", then the URI; for
                            // example, folder "tracks" and URI "a.mp3" open "tracks/a.mp3", and an
                            // empty or missing folder opens the URI as it is.
                            String s2 = s1 != null && !"".equals(s1) ? s1 + "/" + s : s;
                            assettrackinfofetcher.execute(new AssetFileDescriptor[] {
                                getAssets().openFd(s2)
                            });
                        }
                        catch (IOException ioexception) {
                            ioexception.printStackTrace();
                            // When the asset cannot be opened, the fetch state is cleared and
                            // ShowInfoRunnable is posted with the item.
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (uiHandler != null)
                                uiHandler.post(new ShowInfoRunnable(this, audioitem));
                        }
                    }
                    else {
                        RemoteTrackInfoTask uritrackinfofetcher = new RemoteTrackInfoTask(localcallback);
                        trackInfoTask = uritrackinfofetcher;
                        uritrackinfofetcher.execute(new String[] {
                            audioitem.getUri()
                        });
                    }
                }
            }
            else {
                // With no item to fetch, InfoErrorRunnable is posted instead.
                if (uiHandler != null)
                    uiHandler.post(new InfoErrorRunnable(this));
            }
        }
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    protected void onRestart(){
        super.onRestart();
        // For expandable playlists the manager's last status decides: EXPANDED expands again,
        // SAVED reloads with a maximum age of 0x5265c00 ms, the same 86400000 used in onCreate,
        // and other statuses do nothing.
        if (playlistExpandable){
            PlaylistStatus plmanagerstatus;
            ActivityLifecycleHelper.onRestart();
            plmanagerstatus = Radio42050_PlaylistManager.readStatus(this);
            if (plmanagerstatus == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else
            if (plmanagerstatus == PlaylistStatus.SAVED)
                loadPlaylist(0x5265c00L);
        }
    }

    protected void onRestoreInstanceState(Bundle bundle){
        super.onRestoreInstanceState(bundle);
        // The list state is only kept here; onResume applies it once the list view is ready.
        savedListState = bundle.getParcelable("listState");
    }

    protected void onResume(){
        super.onResume();
        if (savedListState != null){
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }

    public Object onRetainNonConfigurationInstance()
    {
        // Marks that state is being retained for a configuration change; the next onPause clears
        // the mark.
        retainingConfiguration = true;
        return super.onRetainNonConfigurationInstance();
    }

    public void onSaveInstanceState(Bundle bundle)
    {
        // Every key written here is read back in onCreate, except listState, which
        // onRestoreInstanceState takes.
        super.onSaveInstanceState(bundle);
        savedListState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", savedListState);
        // GettingTrackInfo is written only while a fetch item is set, so its absence reads back as
        // null.
        if (trackInfoItem != null)
            bundle.putParcelable("GettingTrackInfo", trackInfoItem);
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null)
        {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if (view != null)
            {
                // The scroll offset is taken from the live dialog only while it is showing;
                // otherwise the key is absent and onCreate reads 0.
                trackInfoScrollY = view.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        bundle.putBoolean("NeedRefreshAction", refreshNeeded);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    protected void onStart()
    {
        boolean flag;
        Intent intent1;
        flag = true;
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getDefaultPlayMode(this);
        // Binding with the START action creates the service if needed; the connection object then
        // sets audioService and serviceBound.
        if (!serviceBound && !bindRequested)
        {
            bindRequested = flag;
            intent1 = new Intent("com.mivorio.dev315366.app300826.audio.action.START", null, this, com.mivorio.dev315366.app300826.AudioService.class);
            intent1.putExtra("com.mivorio.dev315366.app300826.extra.PLAYER_TYPE", 3);
            bindService(intent1, audioServiceConnection, BIND_AUTO_CREATE);
        }
        // Each receiver is registered for the broadcasts of one service: playback, ringtone
        // setting, playlist management and the audio cache.
        if (audioServiceReceiver == null)
        {
            IntentFilter intentfilter2 = new IntentFilter("com.mivorio.dev315366.app300826.broadcast.STATE_CHANGED");
            intentfilter2.addAction("com.mivorio.dev315366.app300826.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentfilter2.addAction("com.mivorio.dev315366.app300826.broadcast.POSITION_CHANGED");
            intentfilter2.addAction("com.mivorio.dev315366.app300826.broadcast.TRACK_CHANGED");
            intentfilter2.addAction("com.mivorio.dev315366.app300826.broadcast.ERROR");
            intentfilter2.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Radio42050AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, intentfilter2);
        }
        if (ringtoneReceiver == null)
        {
            IntentFilter intentfilter1 = new IntentFilter("com.mivorio.dev315366.app300826.SetRingtoneService.RINGTONE_SET");
            intentfilter1.addAction("com.mivorio.dev315366.app300826.SetRingtoneService.ERROR");
            intentfilter1.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new Radio42050SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, intentfilter1);
        }
        if (playlistManagerReceiver == null)
        {
            IntentFilter intentfilter = new IntentFilter("com.mivorio.dev315366.app300826.Radio42050.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentfilter.addAction("com.mivorio.dev315366.app300826.Radio42050.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentfilter.addAction("com.mivorio.dev315366.app300826.Radio42050.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentfilter.addAction("com.mivorio.dev315366.app300826.Radio42050.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentfilter.addAction("com.mivorio.dev315366.app300826.Radio42050.PlaylistManager.broadcast.ERROR");
            intentfilter.addCategory("android.intent.category.DEFAULT");
            playlistManagerReceiver = new Radio42050PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, intentfilter);
            }
        }
        // The return value of bindService is kept, so onStop unbinds only a bind that actually
        // started.
        if (!audioCacheEnabled)
            audioCacheEnabled = bindService(new Intent(this, AudioCacheService.class), audioCacheConnection, BIND_AUTO_CREATE);
        if (cacheReceiver == null)
        {
            IntentFilter intentfilter3 = new IntentFilter("com.mivorio.dev315366.app300826.AudioCache.broadcast.LOADED");
            intentfilter3.addAction("com.mivorio.dev315366.app300826.AudioCache.broadcast.DOWNLOADED");
            intentfilter3.addAction("com.mivorio.dev315366.app300826.AudioCache.broadcast.DELETED");
            intentfilter3.addCategory("android.intent.category.DEFAULT");
            cacheReceiver = new Radio42050AudioCacheServiceReceiver();
            cacheReceiver.radio = this;
            registerReceiver(cacheReceiver, intentfilter3);
        }
        // Refreshes the display at once; it does nothing until a service holding this playlist is
        // known.
        updateNowPlaying();
    }

    protected void onStop()
    {
        super.onStop();
        // An expandable playlist is saved on every stop unless the manager is already saving or
        // expanding.
        if (playlistExpandable && !Radio42050_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();
        if (cacheSyncTask != null)
        {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Unbinding only when a bind was requested keeps unbindService from being called without a
        // binding.
        if (bindRequested)
        {
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        if (audioCacheEnabled)
        {
            unbindService(audioCacheConnection);
            audioCacheEnabled = false;
        }
        if (cacheReceiver != null)
        {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        // The cached views are dropped and looked up again the next time they are used; the
        // spinner is hidden because the menu may be rebuilt.
        trackTitleView = null;
        seekBar = null;
        hideRefreshSpinner();
        ActivityLifecycleHelper.onStop(this);
    }

    protected void onUserLeaveHint() {
        AudioService audioservice = audioService;
    }

}
