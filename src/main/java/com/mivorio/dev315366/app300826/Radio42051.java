/*
 * Shows a radio-style playlist in a list and drives a bound AudioService by sending it
 * start-service intents for play, pause, stop, previous and next. An AudioCacheService handles
 * downloads and cached files. A playlist that is not expandable is built straight from resource
 * arrays. An expandable one is loaded, expanded and saved through Radio42051_PlaylistManager
 * intents, and the results come back through broadcasts. onStart binds both services and registers
 * four receivers, and onStop undoes each of these, so the service fields are null-checked before
 * use. Track info is fetched by a task started in onPrepareDialog, and the dialog's fields survive
 * recreation through the saved instance state.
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

public class Radio42051
extends SherlockListActivity
implements View.OnClickListener {

    private static boolean enabled = true;

    /**
     * Shared by every instance and created once in the static block below; onCreate resolves it
     * with the "list" key to configure the action bar.
     */
    private static ListThemer listThemer;

    static{
        listThemer = new ListThemer();
    }

    /**
     * Ids for the showDialog API: onCreateDialog builds each dialog once, and onPrepareDialog
     * refreshes it before every showing.
     */
    private static final int DIALOG_LICENSE_ID = 0;
    private static final int DIALOG_INFO_ID = 2;
    private static final int DIALOG_GETTING_INFO_ID = 3;
    /**
     * Both onCreate and expandPlaylist pass this name to PlaylistBuilder, so a built playlist and
     * an expanded one carry the same name.
     */
    private static final String PLAYLIST_NAME = "Radio42051/radio_playlist_300826_315366_42051";
    /**
     * File name sent with the load, expand and save requests, so all three work on one stored
     * playlist.
     */
    private static final String PLAYLIST_FILENAME = "Radio42051_playlist.json";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day, used as the maximum cache age when loading;
     * onCreate passes 0 instead when track info has to be shown again.
     */
    private static final long MAX_CACHE_AGE_DEFAULT = 24L * 60L * 60L * 1000L;

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate; the two lists must
     * stay in step, or restored state comes back empty.
     */
    private static final String TAG_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String TAG_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String TAG_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TAG_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TAG_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TAG_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TAG_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TAG_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TAG_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String TAG_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String TAG_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";

    /**
     * The first two keys hold the list's scroll position in the activity's own preferences.
     * PREFS_NAME names a separate shared file that holds PLAYLIST_MODE and REPEAT_MODE.
     */
    private static final String PREFS_FIRST_ITEM = "listIndex";
    private static final String PREFS_LIST_OFFSET = "listTop";
    private static final String PREFS_NAME = "com.mivorio.dev315366.app300826.AudioActivity";
    private static final String PREFS_PLAYER_STATE = "playerState";
    private static final String PREFS_CURRENT_TRACK = "currentTrack";

    /**
     * Each receiver field is non-null only while it is registered: onStart creates and registers
     * it when null, and onStop unregisters it and sets it to null.
     */
    private Radio42051PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Holds the most recent task from refreshCacheState; onStop cancels only this one.
     */
    private CacheRefreshTask2 cacheSyncTask;
    /**
     * Inflated by onCreateDialog for the info dialog and kept, so onPrepareDialog can fill it and
     * onSaveInstanceState can read its scroll offset.
     */
    private View trackInfoView;
    /**
     * Vertical scroll offset of the info dialog's scroll view, saved across recreation;
     * resetTrackInfoScroll sets it to 0 so the next dialog opens at the top.
     */
    int trackInfoScrollY;
    /**
     * The last fetched track info strings; onPrepareDialog shows a section only when its string is
     * non-empty, and all of them are saved across recreation.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched. Context-menu group 6 sets it, onPrepareDialog starts the
     * fetch for it, and clearTrackInfoTask clears it. It is saved in the bundle, so a recreated
     * activity fetches again.
     */
    AudioItem pendingTrackInfoItem;
    TrackInfoTask trackInfoTask;
    /**
     * Decided by Playlist.isExpandable and saved across recreation; when true, onStop saves the
     * playlist and onRestart expands or reloads it.
     */
    private boolean playlistExpandable;
    /**
     * When set, the next refreshList that has both a playlist and a service starts track 0;
     * onCreate clears it.
     */
    boolean pendingAutoPlay;
    private boolean retainingConfig;
    /**
     * List view state stashed by onRestoreInstanceState; onResume applies it once and then clears
     * it.
     */
    private Parcelable savedListState;
    /**
     * Refresh action item, captured in onCreateOptionsMenu only while needRefreshAction holds;
     * otherwise null, so the progress calls fall back to the progressWhenReady flag.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records that a progress spinner was requested before the options menu existed;
     * onCreateOptionsMenu applies it and it is saved across recreation.
     */
    private boolean progressWhenReady;
    /**
     * Whether the options menu keeps its refresh item; it is set for expandable playlists, whose
     * refresh re-expands.
     */
    private boolean needRefreshAction;
    /**
     * Whether the info dialog is up; it is saved, and on restore it forces a load with cache age
     * 0.
     */
    boolean showingTrackInfo;
    /**
     * Offset added to list positions in the click and context-menu handlers to get a playlist
     * index.
     */
    private int listIndex;
    /**
     * The playlist shown in the list; onCreate builds it from resource arrays for a playlist that
     * is not expandable.
     */
    Playlist playlist;
    PlaylistTask pendingTask;
    /**
     * The seek bar and time views are looked up lazily and cached; onStop clears the seek bar so
     * it is looked up again after a restart.
     */
    SeekBar seekBar;
    TextView timeText;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    /**
     * Text last put in the track title; it is stored even when the view is missing, so
     * onSaveInstanceState can save it.
     */
    String statusText;
    AudioService audioService;
    private Radio42051AudioServiceReceiver audioServiceReceiver;
    boolean cacheBound;
    AudioCacheService audioCacheService;
    private Radio42051SetRingtoneReceiver setRingtoneReceiver;
    private Radio42051AudioCacheServiceReceiver cacheReceiver;

    /**
     * -1 means the theme is not yet resolved; onCreate resolves it only in that case.
     */
    int themeId;
    { themeId = -1; }
    /**
     * Refreshed from PodcastPreferences in each onStart.
     */
    private PlayerType playbackSource;
    { playbackSource = PlayerType.STREAM; }
    /**
     * One toast is reused so that quick messages replace each other instead of queueing.
     */
    private Toast statusToast;
    { statusToast = null; }
    /**
     * bindPending is set when bindService is called, and onStop unbinds only while it is set, then
     * clears both flags.
     */
    boolean serviceBound = false;
    private boolean bindPending = false;
    /**
     * Feature switches for the context menu: ringtone, notification and alarm entries are off,
     * share is on; with the share provider off, the share action item is removed from the menu.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = false;
    boolean showTimeNext = false;
    /**
     * Created while the activity is constructed, so its posts run on the thread that built the
     * activity.
     */
    private final Handler uiHandler;
    { uiHandler = new Handler(); }
    /**
     * -1 until onCreate reads the display's rotation.
     */
    private int displayRotation;
    { displayRotation = -1; }
    /**
     * Both connection objects are built with this activity, so the binding callbacks can reach its
     * fields.
     */
    private ServiceConnection audioServiceConnection = new PlaybackConnectionTwo(this);
    private ServiceConnection audioCacheConnection = new CacheConnectionTwo(this);
    /**
     * startBlinking and stopBlinking drive this timer; they act only once timeText has been looked
     * up.
     */
    PlaybackTimer blinkTimer = new PlaybackTimer(new BlinkRunnableTwo(this));
    /**
     * Posted one second ahead by updatePlaybackUi while the service is playing.
     */
    Runnable timeUpdater;
    { timeUpdater = new ProgressRunnableTwo(this); }

    /**
     * Builds the "listening to" share text for an item: its title, then artist, album and year in
     * parentheses, then optionally its URI. With no title it falls back to the URI alone, and for
     * a null item, or one with neither title nor URI, it returns an empty string.
     */
    private String describeItem(final AudioItem item){
        String selectedText = "";
        if(item != null){
            selectedText = item.getTitle();
            if((selectedText != null) && (selectedText.length() > 0)){
                // Bit mask of the non-empty fields: artist 1, album 2, year 4. For example, artist
                // plus year gives 5, so the text becomes "Title (Artist, Year)"; 0 adds no
                // parentheses at all.
                int sets = 0;
                String setName1 = item.getArtist();
                String setName2 = item.getAlbum();
                String setName3 = item.getYear();

                if((setName1 != null) && (setName1.length() > 0)){
                    sets += 1;
                }

                if((setName2 != null) && (setName2.length() > 0))
                    sets += 2;

                if((setName3 != null) && (setName3.length() > 0))
                    sets += 4;

                if(sets != 0){
                    selectedText += " (";
                    switch(sets){
                    case 1:
                        selectedText += setName1;
                        break;

                    case 2:
                        selectedText += setName2;
                        break;

                    case 3:
                        selectedText += setName1 + ", " + setName2;
                        break;

                    case 4:
                        selectedText += setName3;
                        break;

                    case 5:
                        selectedText += setName1 + ", " + setName3;
                        break;

                    case 6:
                        selectedText += setName2 + ", " + setName3;
                        break;

                    case 7:
                        selectedText += setName1 + ", " + setName2 + ", " + setName3;
                        break;
                    }
                    selectedText += ")";
                }

                // A URI is appended, after a space, only for items that ask for it.
                if(item.shouldShareUri()){
                    if(selectedText.length() > 0)
                        selectedText += " ";

                    selectedText += item.getUri();
                }

            }else{
                // No title: the URI alone is the text, and it is not appended a second time.
                String trackname = item.getUri();
                if((trackname != null) && (trackname.length() > 0))
                    selectedText = item.getUri();
                else
                    selectedText = "";
            }
        }

        // An empty text stays empty rather than being formatted, so callers can test for length 0
        // and choose their own fallback.
        String listeningPrefix = selectedText.length() > 0 ? getString(R.string.listening_to, selectedText) : "";
        return listeningPrefix;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The controls stub is inflated with the radio layout; NO_ID keeps the id given in that
        // layout, so the buttons are found by their own ids.
        ViewStub viewStub = (ViewStub)findViewById(R.id.music_controls);
        if(viewStub != null){
            viewStub.setLayoutResource(R.layout.radio_controls);
            viewStub.setInflatedId(View.NO_ID);
            View musicControlsView = viewStub.inflate();
            if(musicControlsView != null){
                TextView textView = (TextView)musicControlsView.findViewById(R.id.track_title);
                if(textView != null){
                    // ColorParser may reject the string; the layout's own color is kept in that
                    // case.
                    try{
                            textView.setTextColor(ColorParser.parse("#bebebe"));
                    }catch(IllegalArgumentException ex){
                    }
                }
            }else{
                // If inflation gave no view, the stub is hidden so it takes no space.
                viewStub.setVisibility(View.GONE);
            }
        }

        // Each button is looked up only when not already cached, and it routes its clicks to
        // onClick.
        if(playButton == null){
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if(playButton != null){
            playButton.setOnClickListener(this);
        }

        if(pauseButton == null){
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if(pauseButton != null){
            pauseButton.setOnClickListener(this);
        }

        if(stopButton == null){
            stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if(stopButton != null){
            stopButton.setOnClickListener(this);
        }

        if(themeId == -1){
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            ActionBarHelper.configure(actionBar, false, listThemer.resolve(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();

        // A long press on a row then calls onCreateContextMenu.
        registerForContextMenu(listView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if(backgroundImage != null){
            ImageLoader.setBitmapFromResource(backgroundImage, getResources(), R.drawable.radio42051_background_image);
        }

        View dullingLayer = findViewById(R.id.background_frosting);
        if(dullingLayer != null){
            // ARGB color: alpha 0x7F, about half opaque, over dark gray, to dim the background
            // image.
            dullingLayer.setBackgroundColor(0x7F333333);
        }

        // Becomes true when the restored state had the info dialog up or a fetch pending; the
        // playlist is then loaded with cache age 0 so the item can be found again.
        boolean needFetch = false;
        if(savedInstanceState != null){
            showingTrackInfo = savedInstanceState.getBoolean(TAG_SHOWING_TRACK_INFO);
            if(showingTrackInfo){
                needFetch = true;
            }
            pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable(TAG_GETTING_TRACK_INFO);
            if(pendingTrackInfoItem != null){
                needFetch = true;
            }
            trackInfoTitle = savedInstanceState.getString(TAG_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TAG_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TAG_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TAG_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TAG_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(TAG_TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TAG_TRACK_INFO_SCROLL_Y, 0);

            // Restores the title shown before recreation, before any service callback can update
            // it.
            statusText = savedInstanceState.getString("StatusText");
            if(statusText != null){
                setTrackTitle(statusText);
            }

            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");

            needRefreshAction = savedInstanceState.getBoolean(TAG_NEED_REFRESH_ACTION);

            playlistExpandable = savedInstanceState.getBoolean(TAG_PLAYLIST_EXPANDABLE);
        }

        pendingAutoPlay = false;
        // When the manager is not already loading or expanding, this instance picks the source. An
        // expandable playlist is requested from the manager, and the result arrives by broadcast.
        // Any other playlist is built from the resource arrays and shown at once. When the manager
        // is busy, no second request is sent.
        if(!Radio42051_PlaylistManager.isLoadingOrExpanding(this)){
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio42051_track_types, R.array.Radio42051_track_files);
            if(playlistExpandable){
                needRefreshAction = true;
                long maxAge = MAX_CACHE_AGE_DEFAULT;
                // For example, with the dialog restored, maxAge becomes 0 instead of 86,400,000,
                // forcing a fresh load.
                if(showingTrackInfo || needFetch){
                    maxAge = 0L;
                }
                loadPlaylist(maxAge);
            }else{
                playlist = new PlaylistBuilder(this)
                        .setName(PLAYLIST_NAME)
                        .setTracks(this, R.array.Radio42051_track_files, R.array.Radio42051_track_titles,
                                R.array.Radio42051_track_descriptions, R.array.Radio42051_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwnerClass(getClass().getName())
                        .build();
                refreshList(listView);
            }
        }else{
            if(savedInstanceState == null){
                // Need to initialize playlistExpandable if we came from a backstack reset.
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio42051_track_types, R.array.Radio42051_track_files);
                // Need to initialize needRefreshAction if we came from a backstack reset.
                needRefreshAction = playlistExpandable;
            }
            // Shows the spinner for an expansion already running; if the menu does not exist yet,
            // the flag defers it to onCreateOptionsMenu.
            if(Radio42051_PlaylistManager.isExpanding(this)){
                showRefreshProgress();
            }
        }

        // The hardware volume keys then change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate(this);
        LaunchHelper.onCreate(this);

        Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if(display != null){
            displayRotation = display.getRotation();
        }
    }

    /**
     * Sets the item at listIndex as a ringtone, notification or alarm sound by starting
     * SetRingtoneService with the item, the playlist folder and the type. Its outcome arrives
     * through the broadcasts registered in onStart. Each failed check shows a long toast: storage
     * not mounted, no playlist, no item, a live stream, or a ringtone on a device without phone
     * service.
     */
    private void setAsSound(final int listIndex, final int soundType){
        String force = "mounted";
        String stage = Environment.getExternalStorageState();
        // The literal matches the value of Environment.MEDIA_MOUNTED, so this requires mounted
        // external storage.
        if(force.equals(stage)){
            if(playlist != null){
                AudioItem item = null;
                if(playlist.isValidIndex(listIndex)){
                    item = playlist.getItem(listIndex);
                }
                if(item != null){
                    if(item.getType().isLiveStream()){
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)),
                                Toast.LENGTH_LONG).show();
                    }else if(hasPhoneService() || soundType != RingtoneManager.TYPE_RINGTONE){
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app300826.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev315366.app300826.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev315366.app300826.SetRingtoneService.RINGTONE_TYPE", soundType);
                        startService(intent);
                    }else{
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
                                .show();
                    }
                }else{
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }else{
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }else{
            // getSoundTypeName throws for types other than the three RingtoneManager types, so
            // callers pass only those.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the stored playlist file, reusing a cached copy no older
     * than maxCacheAge milliseconds; the answer comes back on the PlaylistManager broadcasts
     * registered in onStart.
     */
    private void loadPlaylist(final long maxCacheAge){
        Intent intent = new Intent("com.mivorio.dev315366.app300826.Radio42051.PlaylistManager.action.LOAD", null, this,
                Radio42051_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.MAX_AGE_MILLISECS", maxCacheAge);
        startService(intent);
    }

    /**
     * Creates the adapter the first time and later swaps the playlist into the existing one. It
     * restores the scroll position that savePlayerState stored, then starts track 0 when an
     * autoplay is pending.
     */
    void refreshList(final ListView listView){
        if(listView != null){
            if(getListAdapter() == null){
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio42051));
            }else{
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if(adapter != null){
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if(prefs != null){
                int firstItem = prefs.getInt(PREFS_FIRST_ITEM, 0);
                int listOffset = prefs.getInt(PREFS_LIST_OFFSET, 0);
                // Uses the first visible item and its pixel offset saved by savePlayerState; both
                // default to 0, the top of the list.
                getListView().setSelectionFromTop(firstItem, listOffset);
            }
            if(pendingAutoPlay && (playlist != null) && (audioService != null)){
                boolean trackIsInList = playlist.isSameAs(audioService.getPlaylist());
                // && binds tighter than ||: play when the service is stopped, or when it is paused
                // on a different playlist. A pause on this playlist is left alone.
                if(audioService.isStopped() || audioService.isPaused() && !trackIsInList){
                    playTrack(0);
                }
                // Cleared only when playlist and service were both present, so a call made earlier
                // without them leaves the request pending.
                pendingAutoPlay = false;
            }
        }
    }

    /**
     * Applies the mode to the local playlist and to the service's playlist, which may be a
     * different object, and persists it so getPlaylistMode returns it later. commit writes
     * synchronously. Menu callers pass null text, so no toast appears.
     */
    private void setPlaylistMode(final PlaylistMode mode, final String toastText){
        if(playlist != null){
            playlist.setPlaylistMode(mode);
        }
        Playlist audioList =
                (audioService == null) ? null : audioService.getPlaylist();
        if(audioList != null){
            audioList.setPlaylistMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if(prefs != null){
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null){
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if((toastText != null) && (toastText.length() > 0)){
            showToast(toastText);
        }
    }

    /**
     * Applies the repeat mode to the service and the local playlist and persists its name; a toast
     * appears only for non-empty text.
     */
    private void setRepeatMode(final RepeatMode mode, final String toastText){
        if(audioService != null){
            audioService.setRepeatMode(mode);
        }
        if(playlist != null){
            playlist.setRepeatMode(mode);
        }
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if(prefs != null){
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null){
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if((toastText != null) && (toastText.length() > 0)){
            showToast(toastText);
        }
    }

    /**
     * Reuses a single toast, so a message replaces the one on screen instead of waiting behind it.
     */
    private void showToast(final String toastText){
        if((toastText != null) && (toastText.length() > 0)){
            if(statusToast == null){
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if(statusToast != null){
                statusToast.setText(toastText);
                statusToast.show();
            }
        }
    }

    /**
     * Play and pause are shown as opposites. Pause appears only when the service is playing this
     * playlist; if the service plays another playlist, play stays visible.
     */
    void updatePlayPauseButtons(boolean playing){
        boolean isPlayingThisPlaylist = playing && isPlayingThisPlaylist();
        if(playButton == null){
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if(playButton != null){
            if(isPlayingThisPlaylist){
                playButton.setVisibility(View.GONE);
            }else{
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if(pauseButton == null){
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if(pauseButton != null){
            if(isPlayingThisPlaylist){
                pauseButton.setVisibility(View.VISIBLE);
            }else{
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * path the cache service maps that URI to.
     */
    boolean isFileCached(String uri){
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Marks listIndex as current and reads the item from the adapter, so refreshList must have set
     * the adapter first. It hands the playlist to the service with autoplay off and sends a play
     * intent carrying the index. It then binds if not yet bound, or refreshes the playback UI
     * right away.
     */
    private void playTrack(final int listIndex){
        if(playlist != null){
            playlist.setCurrentIndex(listIndex);
        }
        AudioItem audioItem = (AudioItem)getListAdapter().getItem(listIndex);
        if((audioItem != null) && (audioService != null)){
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);
            Intent startIntent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            startIntent.putExtra("com.mivorio.dev315366.app300826.extra.TRACK_INDEX", listIndex);
            startService(startIntent);
            // Clearing the cached title view makes updatePlaybackUi fetch the now-playing text
            // again, since it sets the title only while this is null.
            trackTitleView = null;
            if(!serviceBound){
                bindPending = true;
                bindService(startIntent, audioServiceConnection,
                        BIND_AUTO_CREATE);
            }else{
                updatePlaybackUi();
            }
        }
    }

    /**
     * Hands the given playlist to the audio service, keeping the service's
     * current track selected when it belongs to the same playlist.
     */
    void syncServicePlaylist(Playlist newPlaylist){
        // Does nothing until the service and the new playlist both exist; with no service
        // playlist, the new one is handed over unchanged.
        if(audioService != null && newPlaylist != null){
            Playlist current = audioService.getPlaylist();
            if(current != null){
                // When the service already holds this activity's playlist object, index matching
                // is skipped and only the repeat mode is carried over.
                if(!current.equals(playlist)){
                    // A different playlist is playing: return without touching the service.
                    if(!current.isSameAs(newPlaylist)){
                        return;
                    }
                    int index = current.getCurrentIndex();
                    // The stored index is kept only if it points at the item the service is
                    // playing; otherwise the playing item is searched for in the new playlist.
                    if(index == -1 || !AudioItem.isSame(current.getItem(index), audioService.getCurrentItem())){
                        AudioItem item = audioService.getCurrentItem();
                        if(item != null){
                            index = newPlaylist.indexOf(item);
                            if(index == -1){
                                // Falls back to a URI match when no equal item object is found,
                                // for example after the playlist was rebuilt from its file.
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        }else{
                            index = -1;
                        }
                    }
                    // An index of -1 leaves the new playlist's own current index as it is.
                    if(newPlaylist.isValidIndex(index)){
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // Copying the service's repeat mode keeps the handover from resetting what the
                // user chose.
                newPlaylist.setRepeatMode(audioService.getRepeatMode());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    void setCurrentTimeText(String currentTime){
        if(timeText == null){
            timeText = (TextView)findViewById(R.id.time_current);
        }
        if(timeText != null){
            timeText.setText(currentTime);
        }
    }

    /**
     * Maps a RingtoneManager type to its display name and throws IllegalArgumentException for any
     * other value.
     */
    private String getSoundTypeName(final int soundType){
        String name;
        switch(soundType){
        case RingtoneManager.TYPE_RINGTONE:
            name =  getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            name = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            name = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + soundType);
        }
        return name;
    }

    /**
     * Stores the text before touching the view, so it is kept for saving even when the title view
     * cannot be found.
     */
    void setTrackTitle(String statusText){
        this.statusText = statusText;
        if(trackTitleView == null){
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if(trackTitleView != null){
            trackTitleView.setText(statusText);
        }
    }

    /**
     * Builds an empty playlist with the same name and modes and parks it with the manager through
     * setLoadedPlaylist. It then asks the manager to expand it from the four resource arrays and
     * save it afterwards, and shows the spinner until the expanded broadcast arrives. The
     * application context keeps the intent from holding this activity.
     */
    final void expandPlaylist(){
        Intent intent = new Intent("com.mivorio.dev315366.app300826.Radio42051.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Radio42051_PlaylistManager.class);
        Playlist playlist2 = new PlaylistBuilder(this)
                .setName(PLAYLIST_NAME)
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClass(getClass().getName())
                .build();
        if(playlist2 != null){
            Radio42051_PlaylistManager.setLoadedPlaylist(playlist2);
            intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio42051_track_files);
            intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio42051_track_titles);
            intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio42051_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio42051_track_types);
            intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        }else{
            // Without a new playlist, the list is refreshed with the current one so it is not left
            // stale.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    /**
     * Picks the mode in order: the saved preference, then the local playlist, then the service,
     * then SEQUENTIAL. The stored string always comes from mode.name() in setPlaylistMode, so
     * valueOf turns it back into the same constant.
     */
    final PlaylistMode getPlaylistMode(){
        String savedMode = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        PlaylistMode playlistMode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
        if(playlistMode == null){
            if(playlist != null){
                playlistMode = playlist.getPlaylistMode();
            }else if(audioService != null){
                playlistMode = audioService.getPlaylistMode();
            }else{
                playlistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Stores the first visible position and its top pixel offset, which refreshList restores with
     * setSelectionFromTop. For example, item 12 scrolled 30 px above the top is saved as 12 and
     * -30. The playlist's player state and current index are stored alongside.
     */
    private void savePlayerState(){
        int listPosition = getListView().getFirstVisiblePosition();
        View firstElement = getListView().getChildAt(0);
        int topPos = (firstElement == null) ? 0 : firstElement.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if(prefs != null){
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null){
                editor.putInt(PREFS_FIRST_ITEM, listPosition);
                editor.putInt(PREFS_LIST_OFFSET, topPos);
                if(playlist != null){
                    editor.putString(PREFS_PLAYER_STATE, playlist.getPlayerState().name());
                    editor.putInt(PREFS_CURRENT_TRACK, playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when the service is bound and its playlist isSameAs this one, not merely when
     * anything is playing.
     */
    final boolean isPlayingThisPlaylist(){
        return this.audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /**
     * Acts only once timeText has been looked up, and leaves the time visible when blinking
     * starts.
     */
    void startBlinking(){
        if(blinkTimer != null && timeText != null){
            blinkTimer.start();
            timeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Assumes phone service when no TelephonyManager is available; only PHONE_TYPE_NONE, a device
     * without a phone radio, returns false.
     */
    private boolean hasPhoneService(){
        boolean hasService = true;
        TelephonyManager telMan =
                (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        if(telMan != null){
            if(telMan.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE){
                hasService = false;
            }
        }
        return hasService;
    }

    /**
     * Chooses the share text in order: the service's now-playing text, unless it equals the "no
     * track" string, plus the item's URI when it asks for it. Next comes the local playlist's
     * current item, and last the activity title, so the text is never empty.
     */
    private Intent createShareIntent(){
        String sharePrefix = "";
        if(this.audioService != null && audioService.hasCurrentTrack()){
            String trackName = audioService.getNowPlayingText();
            if((trackName != null) && (trackName.length() > 0) && !trackName.equals(getString(R.string.no_track))){
                sharePrefix = getString(R.string.listening_to, trackName);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if(audioItem != null && audioItem.shouldShareUri()){
                if(sharePrefix.length() > 0){
                    sharePrefix += " ";
                }
                sharePrefix += audioItem.getUri();
            }
        }else if(playlist != null && playlist.getCurrentIndex() != -1){
            sharePrefix = describeItem(playlist.getCurrentItem());
        }
        if(sharePrefix.length() == 0){
            sharePrefix =
                    getString(R.string.listening_to,
                            ActionBarHelper.getTitle(this, themeId));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, sharePrefix);
        return intent;
    }

    /**
     * Replaces the refresh item with an indeterminate progress view; before the menu exists it
     * only sets the deferral flag.
     */
    private void showRefreshProgress(){
        if(refreshMenuItem != null){
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWhenReady = false;
        }else{
            progressWhenReady = true;
        }
    }

    /**
     * Resets the seek bar and sets the time to 0:00; the seek bar is looked up again if onStop
     * cleared it.
     */
    void resetProgress(){
        if(seekBar == null){
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if(seekBar != null){
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * Clears the deferral flag too, so a menu created later shows no spinner.
     */
    final void hideRefreshProgress(){
        if(refreshMenuItem != null){
            refreshMenuItem.setActionView(null);
        }
        progressWhenReady = false;
    }

    /**
     * Acts only while the service plays this playlist. It sets the title only when the title view
     * is not cached, and shows the position or 0:00 when the position is -1. It schedules
     * timeUpdater once when playing, then matches the play and pause buttons.
     */
    final void updatePlaybackUi(){
        if(this.audioService != null && isPlayingThisPlaylist()){
            if(audioService.hasCurrentTrack()){
                if(trackTitleView == null){
                    setTrackTitle(audioService.getNowPlayingText());
                }
                int position = audioService.getPosition();
                if(position != -1){
                    setCurrentTimeText(TimeFormatter.format(position));
                }else{
                    setCurrentTimeText("0:00");
                }
                if(audioService.isPlaying() && timeText != null){
                    timeText.postDelayed(timeUpdater, 1000L);
                }
            }else{
                setCurrentTimeText("0:00");
            }
            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * The playlist must be parked with the manager before the SAVE intent is sent, because the
     * intent carries only the file name.
     */
    final void savePlaylist(){
        Intent intent = new Intent("com.mivorio.dev315366.app300826.Radio42051.PlaylistManager.action.SAVE", null, this,
                Radio42051_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        Radio42051_PlaylistManager.setLoadedPlaylist(playlist);
        startService(intent);
    }

    /**
     * Stops the timer but leaves the time visible, so it does not stay hidden mid-blink.
     */
    void stopBlinking(){
        if(blinkTimer != null && timeText != null){
            blinkTimer.stop();
            timeText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Matches the cache's states with the playlist and the player.
     */
    void refreshCacheState(){
        // A new task is created on each call and replaces the reference; its activity is set
        // before execute, so the task has it when it runs.
        cacheSyncTask = new CacheRefreshTask2();
        cacheSyncTask.mActivity = this;
        cacheSyncTask.execute();
    }

    /**
     * Forgets the track info task that ended and its item.
     */
    static void clearTrackInfoTask(Radio42051 radio){
        radio.trackInfoTask = null;
        radio.pendingTrackInfoItem = null;
    }

    /**
     * Opens the next track info dialog at its top.
     */
    static void resetTrackInfoScroll(Radio42051 radio){
        radio.trackInfoScrollY = 0;
    }

    /**
     * Returns the repeat mode a loaded playlist starts with; it is always off.
     */
    final RepeatMode getRepeatMode(){
        return RepeatMode.OFF;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed(){
        // The helper is told before super, whose default ends the activity.
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(final View widget){
        if(widget != null){
            int itemId = widget.getId();
            switch(itemId){
            // Play hands this playlist to the service and starts the playlist's current index, or
            // 0 when there is no playlist, with the same PLAYER_TYPE extra used when binding in
            // onStart.
            case R.id.play:
                if(this.audioService != null){
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent intent =
                            new Intent(this.audioService.getPlayAction(), null, this,
                                    this.audioService.getClass());
                    int index = 0;
                    if(playlist != null){
                        index = playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.mivorio.dev315366.app300826.extra.TRACK_INDEX", index);
                    intent.putExtra("com.mivorio.dev315366.app300826.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
                break;
            case R.id.pause:
                if(this.audioService != null){
                    Intent intent =
                            new Intent(this.audioService.getPauseAction(), null, this,
                                    this.audioService.getClass());
                    startService(intent);
                }
                break;
            case R.id.stop:
                if(this.audioService != null){
                    Intent intent =
                            new Intent(this.audioService.getStopAction(), null, this,
                                    this.audioService.getClass());
                    startService(intent);
                }
                break;
            // While the service plays this playlist, the service moves to the previous track.
            // Otherwise only the local cursor moves and the list is redrawn, and no playback
            // starts.
            case R.id.prev:
                if(this.isPlayingThisPlaylist()){
                    Intent intent =
                            new Intent(audioService.getPreviousAction(), null, this,
                                    audioService.getClass());
                    startService(intent);
                }else if(playlist != null){
                    playlist.moveToPrevious();
                    BaseAdapter audioListAdapter = (BaseAdapter)getListAdapter();
                    if(audioListAdapter != null){
                        audioListAdapter.notifyDataSetChanged();
                    }
                }else{
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            // Same split as previous: the service advances when it plays this playlist, otherwise
            // only the local cursor moves, marked as a manual advance.
            case R.id.next:
                if(this.isPlayingThisPlaylist()){
                    Intent intent =
                            new Intent(audioService.getNextAction(), null, this,
                                    audioService.getClass());
                    startService(intent);
                }else if(playlist != null){
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter audioListAdapter = (BaseAdapter)getListAdapter();
                    if(audioListAdapter != null){
                        audioListAdapter.notifyDataSetChanged();
                    }
                }else{
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.indicator_shuffle_box:
                // Only SEQUENTIAL switches to SHUFFLE; any other mode switches back to SEQUENTIAL.
                if(getPlaylistMode() == PlaylistMode.SEQUENTIAL){
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                }else{
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
                break;
            case R.id.indicator_repeat_box:
                // Cycles OFF, ONE_TRACK, ALL_TRACKS, OFF; with no playlist the mode counts as OFF,
                // so the first tap chooses repeat-one.
                RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch(repeatMode){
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
                break;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The item id holds the row position, set by onCreateContextMenu, and the group picks the
        // action; adding the listIndex offset turns the row into a playlist index. An id of -1
        // goes to super.
        int menuPosition = item.getItemId();
        if(menuPosition != -1){
            int group    = item.getGroupId();
            int listIndex = menuPosition + this.listIndex;
            switch(group){
            case 1:
                // The feature flags are checked again here, so an entry that is switched off does
                // nothing even if selected.
                if(ringtoneEnabled)
                    setAsSound(listIndex, RingtoneManager.TYPE_RINGTONE);
                break;

            case 2:
                if(notificationEnabled)
                    setAsSound(listIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;

            case 3:
                if(alarmEnabled)
                    setAsSound(listIndex, RingtoneManager.TYPE_ALARM);
                break;

            case 4:
                // Builds share text for the pressed row with describeItem, falling back to the
                // activity title when that gives nothing.
                if(shareEnabled){
                    Intent shareIntent = null;
                    if(playlist != null){
                        AudioItem part = playlist.getItem(listIndex);
                        if(part != null){
                            String sharePrefix = describeItem(part);
                            if(sharePrefix.length() == 0){
                                sharePrefix = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
                            }
                            shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(Intent.EXTRA_TEXT, sharePrefix);
                        }else{
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }else{
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if(shareIntent != null){
                        startActivity(shareIntent);
                    }
                }
                break;

            // Stores the item and opens the progress dialog; onPrepareDialog for that dialog
            // starts the actual fetch.
            case 6:
                if(playlist != null){
                    AudioItem part = playlist.getItem(listIndex);
                    if(part != null){
                        part.getType().isLiveStream();
                        pendingTrackInfoItem = part;
                        showDialog(DIALOG_GETTING_INFO_ID);
                    }
                }
                break;

            // Downloads a downloadable, non-live item: directly when the cache service is bound,
            // else through a DOWNLOAD intent. The third download argument takes the same true or
            // false as the intent's AUTOPLAY extra, and here both are true.
            case 11:
            {
                if(playlist != null){
                    AudioItem partItem = playlist.getItem(listIndex);
                    if(partItem != null && partItem.isDownloadable() && !partItem.getType().isLiveStream()){
                        if(audioCacheService != null) {
                            audioCacheService.download(partItem.getUri(), false, true);
                        } else {
                            Intent intent = new Intent("com.mivorio.dev315366.app300826.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app300826.extra.FROM_URI", partItem.getUri());
                            intent.putExtra("com.mivorio.dev315366.app300826.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;
            }

            // Same as group 11, but with AUTOPLAY false for both the direct call and the intent.
            case 12:
            {
                if(playlist != null){
                    AudioItem partItem = playlist.getItem(listIndex);
                    if(partItem != null && partItem.isDownloadable() && !partItem.getType().isLiveStream()){
                        if(audioCacheService != null){
                            audioCacheService.download(partItem.getUri(), false, false);
                        } else {
                            Intent intent = new Intent("com.mivorio.dev315366.app300826.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app300826.extra.FROM_URI", partItem.getUri());
                            intent.putExtra("com.mivorio.dev315366.app300826.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            }

            case 13:
            {
                // Cancelling needs the bound cache service; with it unbound, nothing happens.
                if((playlist != null) && (audioCacheService != null)){
                    AudioItem partItem = playlist.getItem(listIndex);
                    if(partItem != null){
                        audioCacheService.cancelDownload(partItem.getUri());
                    }
                }
                break;
            }

            // Groups 14 and 15 both start the chosen row through playTrack.
            case 14:
                playTrack(listIndex);
                break;

            case 15:
                playTrack(listIndex);
                break;

            // Pauses only when the row is the service's current track in this playlist, with
            // autoplay turned off first.
            case 16:
                if(audioService != null){
                    boolean isCurrentTrack = false;
                    if(playlist != null) {
                        isCurrentTrack = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex);
                    }
                    if(isCurrentTrack){
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        Intent intent =
                                new Intent(audioService.getPauseAction(), null, this,
                                        audioService.getClass());
                        startService(intent);
                    }
                }
                break;

            case 17:
                if(audioService != null){
                    boolean isCurrentTrack = false;
                    if(playlist != null) {
                        isCurrentTrack = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex);
                    }
                    if(isCurrentTrack){
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        Intent intent =
                                new Intent(audioService.getStopAction(), null, this,
                                        audioService.getClass());
                        startService(intent);
                    }
                }
                break;

            // For the current track, this resets the service's position and the cached progress.
            // For any other track it resets only the cached progress, which needs the bound cache
            // service. The list is redrawn only when something was reset.
            case 18:
                if(audioService != null && playlist != null){
                    boolean needRefresh = false;
                    boolean isCurrentTrack = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex);
                    if(isCurrentTrack){
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        audioService.resetPosition();
                        if(audioCacheService != null){
                            audioCacheService.setProgress(playlist.getUri(listIndex), 0);
                        }
                        needRefresh = true;
                    }else if(audioCacheService != null){
                        audioCacheService.setProgress(playlist.getUri(listIndex), 0);
                        needRefresh = true;
                    }
                    if(needRefresh){
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if(adapter != null){
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            // Deletes the cached file directly when bound, otherwise through a DELETE intent to
            // the cache service.
            case 19:
                if(playlist != null){
                    AudioItem partItem = playlist.getItem(listIndex);
                    if(partItem != null){
                        if(audioCacheService != null) {
                            audioCacheService.deleteCachedFile(partItem.getUri());
                        } else {
                            Intent intent = new Intent("com.mivorio.dev315366.app300826.AudioCache.action.DELETE", null, getApplicationContext(),
                                    AudioCacheService.class);
                            intent.putExtra("com.mivorio.dev315366.app300826.extra.FROM_URI", partItem.getUri());
                            startService(intent);
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
            }
            // Every listed group counts as handled, even when its feature flag stopped the action.
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The cast holds because the context menu is registered only on the list view.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // Entries carry info.position, not the playlist index, so onContextItemSelected adds the
        // same offset again.
        int listIndex = info.position + this.listIndex;
        if((playlist != null) && playlist.isValidIndex(listIndex)){
            AudioItem partItem = playlist.getItem(listIndex);
            if(partItem != null) {
                menu.setHeaderTitle(partItem.getTitle());
                // Track info is offered only when the row has an item; the ringtone entry also
                // needs phone service.
                menu.add(6, info.position, Menu.NONE, R.string.audio_context_menu_track_info);
            }else{
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if(ringtoneEnabled && hasPhoneService())
                menu.add(1, info.position, Menu.NONE, R.string.audio_context_menu_ringtone);
            if(notificationEnabled)
                menu.add(2, info.position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            if(alarmEnabled)
                menu.add(3, info.position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            if(shareEnabled)
                menu.add(4, info.position, Menu.NONE, R.string.audio_context_menu_share);
        }
    }

    @Override
    protected Dialog onCreateDialog(final int id){
        // The framework builds each id once and reuses the dialog, so per-show content goes in
        // onPrepareDialog.
        Dialog dialog = null;
        switch (id) {
        case DIALOG_LICENSE_ID: {
                dialog = DialogFactory.create(this);
                break;
            }

        case DIALOG_INFO_ID: {
                // Kept in a field because onPrepareDialog and onSaveInstanceState both read this
                // view later.
                trackInfoView =
                        LayoutInflater.from(this)
                                .inflate(R.layout.audio_track_info, null);

                dialog =
                        new AlertDialog.Builder(this)
                            .setTitle(R.string.track_info_dialog_title)
                            .setView(trackInfoView)
                            .setPositiveButton(android.R.string.ok, new DismissClickListener(this))
                            .setOnCancelListener(new DismissResetListener3(this))
                            .create();
                break;
            }

        case DIALOG_GETTING_INFO_ID: {
                // Indeterminate because the fetch reports no progress; cancelling it goes to
                // StopTaskCancelListener.
                ProgressDialog progressDialog =
                        new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new StopTaskCancelListener(this));
                break;
            }

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // With the provider on, the share intent is computed now, so it reflects the track playing
        // when the menu was built; otherwise the share item is removed.
        if(shareProviderEnabled){
            MenuItem share = menu.findItem(R.id.share);
            if(share != null){
                ShareActionProvider shareActionProvider =
                        (ShareActionProvider)share.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                shareActionProvider.setShareIntent(createShareIntent());
            }
        }else{
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept and captured only when needed, and a spinner requested earlier
        // is applied now that the item exists.
        if(needRefreshAction){
            refreshMenuItem = menu.findItem(R.id.refresh);
            if(progressWhenReady){
                showRefreshProgress();
            }
        }else{
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()  {
        // The helper is notified first, and then any running fetch is cancelled, with interrupt
        // allowed, before the references are dropped.
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService audioService = this.audioService;

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackInfoItem = null;
        this.audioService = null;

        // Clearing both drawables lets the large background bitmap be released with the activity.
        if(backgroundImage != null){
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id){
        // The row position plus the offset gives the playlist index; a negative index is ignored.
        int menuPosition = position + this.listIndex;
        if(menuPosition >= 0){
            playTrack(menuPosition);
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        boolean handled;
        // The shuffle items return false after acting, so ActionBarHelper and super also see them.
        // A repeat item is handled only when a playlist exists, and unhandled items fall through
        // in order to ActionBarHelper and then super.
        switch(item.getItemId()){
        case R.id.stop:
            if(this.audioService != null){
                startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
            }
            handled = true;
            break;
        case R.id.refresh:
            // The scroll position is saved first, so refreshList can restore it when the expanded
            // playlist arrives.
            savePlayerState();
            expandPlaylist();
            handled = true;
            break;
        case R.id.share:
            startActivity(createShareIntent());
            handled = true;
            break;
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            handled = false;
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            handled = false;
            break;
        case R.id.repeat_mode_off:
            if(playlist != null){
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }else{
                handled = false;
            }
            break;
        case R.id.repeat_mode_single:
            if(playlist != null){
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }else{
                handled = false;
            }
            break;
        case R.id.repeat_mode_all:
            if(playlist != null){
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }else{
                handled = false;
            }
            break;
        case R.id.goto_current_track:
            if(playlist != null){
                AudioService service = this.audioService;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        default:
            handled = false;
            break;
        }
        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause(){
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        // Saving on each pause keeps the stored scroll position current for the next refreshList.
        savePlayerState();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog){
        super.onPrepareDialog(id, dialog);
        // Before each showing of the info dialog, the title falls back to a placeholder, and every
        // other section shows its heading, rule line and text only for a non-empty value.
        if(id == DIALOG_INFO_ID){
            if(showingTrackInfo && trackInfoView != null){
                TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
                if(titleText != null){
                    if(trackInfoTitle != null && trackInfoTitle.length() > 0){
                        titleText.setText(trackInfoTitle);
                    }else{
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if(trackInfoArtist != null && trackInfoArtist.length() > 0){
                    if(artistHeading != null){
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if(artistLine != null){
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if(artistText != null){
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }else{
                    if(artistHeading != null){
                        artistHeading.setVisibility(View.GONE);
                    }
                    if(artistLine != null){
                        artistLine.setVisibility(View.GONE);
                    }
                    if(artistText != null){
                        artistText.setVisibility(View.GONE);
                    }
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
                if(trackInfoAlbum != null && trackInfoAlbum.length() > 0){
                    if(albumHeading != null){
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if(albumLine != null){
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if(albumText != null){
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }else{
                    if(albumHeading != null){
                        albumHeading.setVisibility(View.GONE);
                    }
                    if(albumLine != null){
                        albumLine.setVisibility(View.GONE);
                    }
                    if(albumText != null){
                        albumText.setVisibility(View.GONE);
                    }
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
                if(trackInfoYear != null && trackInfoYear.length() > 0){
                    if(yearHeading != null){
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if(yearLine != null){
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if(yearText != null){
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }else{
                    if(yearHeading != null){
                        yearHeading.setVisibility(View.GONE);
                    }
                    if(yearLine != null){
                        yearLine.setVisibility(View.GONE);
                    }
                    if(yearText != null){
                        yearText.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0){
                    if(shoutcastHeading != null){
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if(shoutcastLine != null){
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if(shoutcastText != null){
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }else{
                    if(shoutcastHeading != null){
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if(shoutcastLine != null){
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if(shoutcastText != null){
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
                if(trackInfoDescription != null && trackInfoDescription.length() > 0){
                    if(descriptionHeading != null){
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if(descriptionLine != null){
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if(descriptionText != null){
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if(scrollView != null){
                            // Posted so the saved offset is applied after the new text has been
                            // laid out; set directly, the scroll would be clamped to the old
                            // height.
                            scrollView.post(new ScrollToPositionRunnable42051(this, scrollView));
                        }
                    }
                }else{
                    if(descriptionHeading != null){
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if(descriptionLine != null){
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if(descriptionText != null){
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        }else if(id == DIALOG_GETTING_INFO_ID){
            // Starts a fetch for the pending item: a live stream uses RemoteTrackInfoFetcher, an
            // asset is opened from the app's assets, and any other item uses RemoteTrackInfoTask.
            // With no pending item, an error toast is posted.
            AudioItem item = pendingTrackInfoItem;
            if(item != null){
                if(item.getType().isLiveStream()){
                    pendingTrackInfoItem = item;
                    RemoteTrackInfoFetcher task = new RemoteTrackInfoFetcher(new MetadataCallbackTwo(this, item));
                    trackInfoTask = task;
                    task.execute(new String[]{item.getUri()});
                }else{
                    pendingTrackInfoItem = item;
                    TrackInfoCallback callback = new TrackInfoCallback(this, item);
                    if(item.isAsset()){
                        AssetTrackInfoFetcher task = new AssetTrackInfoFetcher(callback);
                        trackInfoTask = task;
                        try{
                            String fileName = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // Joins folder and file name; for example, folder "audio" and file
                            // "a.mp3" give "audio/a.mp3", while a null or empty folder uses the
                            // file name alone.
                            String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;
                            task.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                        }catch(IOException ex){
                            ex.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;
                            if(uiHandler != null){
                                uiHandler.post(new TrackInfoUpdater(this, item));
                            }
                        }
                    }else{
                        RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
                        trackInfoTask = task;
                        task.execute(new String[]{item.getUri()});
                    }
                }
            }else if(uiHandler != null){
                // Posted rather than run at once, so it happens after the dialog preparation ends.
                uiHandler.post(new TrackInfoErrorToast(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart(){
        super.onRestart();
        // Only expandable playlists are refreshed on restart: an EXPANDED status is expanded
        // again, SAVED is reloaded with the one-day cache age, and any other status does nothing.
        if(playlistExpandable){
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Radio42051_PlaylistManager.readStatus(this);
            if(status == PlaylistStatus.EXPANDED){
                expandPlaylist();
            }else if(status == PlaylistStatus.SAVED){
                loadPlaylist(MAX_CACHE_AGE_DEFAULT);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);
        // Stashed here and applied in onResume, which runs after this.
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume(){
        super.onResume();
        if(savedListState != null){
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance(){
        // Marks that the activity is going away for a configuration change; onPause clears the
        // mark.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        // The list state is also kept in the field, so onResume would reapply it.
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);
        if(pendingTrackInfoItem != null){
            outState.putParcelable(TAG_GETTING_TRACK_INFO, pendingTrackInfoItem);
        }
        outState.putBoolean(TAG_SHOWING_TRACK_INFO, showingTrackInfo);
        // The scroll offset is read from the live view only while the dialog is showing; otherwise
        // the field keeps its last value but is not saved.
        if(showingTrackInfo && trackInfoView != null){
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if(scrollView != null){
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt(TAG_TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }
        outState.putString(TAG_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(TAG_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(TAG_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(TAG_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(TAG_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(TAG_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        outState.putBoolean(TAG_NEED_REFRESH_ACTION, needRefreshAction);
        outState.putBoolean(TAG_PLAYLIST_EXPANDABLE, playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart(){
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
        playbackSource = PodcastPreferences.getDefaultPlayMode(this);
        // Both flags guard the bind, so repeated onStart calls do not bind twice before the first
        // connection completes.
        if(!serviceBound && !bindPending){
            bindPending = true;
            Intent intent = new Intent("com.mivorio.dev315366.app300826.audio.action.START", null, this,
                    AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app300826.extra.PLAYER_TYPE", 3);
            bindService(intent, audioServiceConnection, BIND_AUTO_CREATE);
        }
        if(audioServiceReceiver == null){
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app300826.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app300826.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app300826.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app300826.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app300826.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Radio42051AudioServiceReceiver(this);
            if(audioServiceReceiver != null){
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if(setRingtoneReceiver == null){
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app300826.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app300826.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Radio42051SetRingtoneReceiver(this);
            if(setRingtoneReceiver != null){
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if(playlistManagerReceiver == null){
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app300826.Radio42051.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app300826.Radio42051.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app300826.Radio42051.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app300826.Radio42051.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app300826.Radio42051.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Radio42051PlaylistManagerReceiver(this);
            if(playlistManagerReceiver != null){
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        if(!cacheBound){
            // cacheBound takes bindService's result, so a failed bind is not unbound in onStop.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), audioCacheConnection, BIND_AUTO_CREATE);
        }
        if(cacheReceiver == null){
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app300826.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev315366.app300826.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev315366.app300826.AudioCache.broadcast.DELETED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            // The activity is set on the receiver before it is registered, so the first broadcast
            // already has it.
            cacheReceiver = new Radio42051AudioCacheServiceReceiver();
            cacheReceiver.radio = this;
            registerReceiver(cacheReceiver, filter);
        }
        // Refreshes the controls from the service when it is already bound, since its state may
        // have changed while the activity was stopped.
        updatePlaybackUi();
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Skipped while the manager is saving or expanding, because an expansion started by
        // expandPlaylist asks to save afterwards.
        if(playlistExpandable && !Radio42051_PlaylistManager.isSavingOrExpanding(this)){
            savePlaylist();
        }
        if(cacheSyncTask != null){
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Unbinding is keyed on bindPending, and both binding flags are cleared together.
        if(bindPending){
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindPending = false;
        }
        if(audioServiceReceiver != null){
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if(setRingtoneReceiver != null){
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if(playlistManagerReceiver != null){
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        if(cacheBound){
            unbindService(audioCacheConnection);
            cacheBound = false;
        }
        if(cacheReceiver != null){
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        // Cached views are dropped, so the next updatePlaybackUi looks them up again and resets
        // the title.
        trackTitleView = null;
        seekBar = null;
        // Removes any spinner; a later onCreateOptionsMenu will not restore it, because the
        // deferral flag is cleared too.
        hideRefreshProgress();
        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint(){
        AudioService audioService = this.audioService;
    }
}
