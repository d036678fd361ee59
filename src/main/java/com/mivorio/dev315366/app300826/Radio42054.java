/*
 * Shows a radio playlist with play, pause, stop, previous, next, shuffle and repeat controls, and
 * drives playback by sending intents to AudioService. onStart binds AudioService and
 * AudioCacheService and registers four broadcast receivers, and onStop unbinds and unregisters
 * them, so the two methods must stay paired. The playlist is either built at once from resource
 * arrays or loaded and expanded by Radio42054_PlaylistManager, which gets the playlist through a
 * static setter and answers through broadcasts. List rows become playlist indices by adding
 * listOffset. Track info flows from dialog 3, which starts a fetch, into fields that dialog 2
 * displays.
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

/**
 * Implements a list of audio tracks.
 */
public class Radio42054 extends SherlockListActivity implements
        View.OnClickListener {

    private static boolean enabledFlag = true;

    /**
     * Shared by every instance of this activity; onCreate resolves it with the "list" key to pick
     * the action bar configuration.
     */
    private static ListThemer themer = new ListThemer();

    /** Receives and handles notifications from the playlist manager. */
    private Radio42054PlaylistManagerReceiver playlistReceiver;

    /** Cancelled when the activity stops. */
    private CacheStateSyncTask cacheSyncTask;

    /** Content view of the track info dialog. */
    private View trackInfoView;

    /** Stored track info dialog scroll position after activity restart. */
    int trackInfoScrollY;

    /** Text fields shown in the track info dialog. */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;

    /** Item whose track info is being fetched. */
    AudioItem pendingTrackInfoItem;

    /** Async load of track info for pendingTrackInfoItem. */
    TrackInfoTask trackInfoTask;

    /** True if the playlist is built from expandable resources. */
    private boolean playlistExpandable;

    /** When true, first track is played once the list is updated. */
    boolean pendingListRefresh;

    /** True if configuration is being retained across a restart. */
    private boolean configRetained;

    /** Properties for playlist display saved and restored between launches. */
    private Parcelable listState;

    /** Options menu item for manually refreshing the playlist. */
    private MenuItem refreshMenuItem;

    /** True if the progress spinner should be shown once the refresh menu item is ready. */
    private boolean progressPending;

    /** True if the "Refresh" action is shown in the options menu. */
    private boolean needRefreshAction;

    /** True if dialog is up and displaying information about a track. */
    boolean showingTrackInfo;

    /** Offset added to list positions. */
    private int listOffset;

    /** Current playlist shown in the list. */
    Playlist playlist;

    AudioCacheStore loadTask;

    /** Displays track seek position. */
    SeekBar seekBar;

    /** TextView displaying current position of track being played. */
    TextView timeCurrentView;

    /** Text at top of track display screen. */
    private TextView trackTitleView;

    /** ImageView displaying background image. */
    private ImageView backgroundImage;

    /**
     * Looked up lazily and cached; onCreate wires the three buttons to onClick, and
     * updatePlayPauseButtons shows exactly one of play and pause.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;

    /** Most recently set title value. */
    String statusText;

    /** Service playing audio files. */
    AudioService audioService;

    /** Receives state, text, position, track and error broadcasts from the audio service. */
    private Radio42054AudioServiceReceiver audioReceiver;

    /**
     * Holds what bindService returned, so onStop only unbinds the cache connection when the bind
     * was accepted, and onStart binds only while it is false.
     */
    boolean cacheServiceBound;

    /**
     * Null while no cache service is known; download and delete actions then fall back to starting
     * AudioCacheService with an intent, while cancel, rewind progress and isCachedLocally simply
     * skip the cache.
     */
    AudioCacheService audioCacheService;

    /** Receives results of setting a ringtone, notification sound or alarm sound. */
    private Radio42054SetRingtoneReceiver ringtoneReceiver;

    /** Receives the audio cache's broadcasts. */
    private Radio42054AudioCacheServiceReceiver cacheReceiver;

    /**
     * -1 marks "not resolved yet"; onCreate asks ActionBarHelper for the theme only in that case,
     * and the value is later passed to updateActionBar and getTitle.
     */
    int themeId = -1;

    /**
     * Overwritten in every onStart with the default play mode from PodcastPreferences, so STREAM
     * only holds before the first start.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * Created on first use by showToast and then reused, so a new shuffle or repeat message
     * replaces the text of one toast instead of creating a new toast each time.
     */
    private Toast toast = null;

    /** True while bound to the audio service. */
    boolean serviceConnected = false;

    /** True if binding has been requested. */
    private boolean bindRequested = false;

    /** Context menu options for setting the selected track as a sound. */
    private boolean ringtoneEnabled = false;
    /**
     * Like ringtoneEnabled, these start false; onCreateContextMenu then adds no entry for them and
     * onContextItemSelected ignores their groups.
     */
    private boolean notificationSoundEnabled = false;
    private boolean alarmSoundEnabled = false;

    /** True if the share option is shown in the context menu. */
    private boolean shareEnabled = true;

    /** True if the share action provider is shown in the options menu. */
    private boolean shareProviderEnabled = false;

    boolean showTimeNext = false;

    /**
     * Created on the thread that builds the activity; onPrepareDialog posts track info results and
     * errors through it so they run after dialog preparation returns.
     */
    private final Handler handler = new Handler();

    /** Display rotation at creation time. */
    private int lastRotation = -1;

    /** Connection between this and AudioService. */
    private ServiceConnection playerConnection = new Radio42054ServiceConnection(this);

    /** Connection between this and AudioCacheService. */
    private ServiceConnection audioCacheConnection = new Radio42054CacheConnection(this);

    /**
     * Started and stopped only through startBlinking and stopBlinking, which both require
     * timeCurrentView to have been found first.
     */
    PlaybackTimer blinkTimer = new PlaybackTimer(new Radio42054StatusBlinker(this));

    /** Periodically updates the current position display. */
    Runnable timeUpdateRunnable = new Radio42054ProgressUpdater(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Lets the helper see the back press before the default handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Dispatches the control buttons by view id; null views and unknown ids are ignored, and play,
     * pause and stop do nothing without a bound service.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    // Hands this playlist to the service before the play intent so the service
                    // plays this list; the track index is the playlist's current index, or 0 with
                    // no playlist, and the player type is the same value onStart sends when
                    // binding.
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev315366.app300826.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev315366.app300826.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }

            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }

            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }

            } else if (id == R.id.prev) {
                // Lets the service skip back if it plays this playlist, otherwise only moves the selection.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToPrevious();

                    // The adapter redraws so the newly selected row shows; without an adapter only
                    // the playlist selection moves.
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                } else {
                    // With no playlist nothing can move, so an error toast is shown instead.
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }

            } else if (id == R.id.next) {
                // Lets the service skip ahead if it plays this playlist, otherwise only moves the selection.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.moveToNext(AdvanceReason.MANUAL);

                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }

            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as shuffled here, so the button switches
                // between exactly these two modes and persists the choice through setPlaylistMode.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }

            } else if (id == R.id.indicator_repeat_box) {
                // Switches between off, "repeat current item", "repeat all items", and back to "off" states.
                RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;

                // With no playlist the cycle starts from OFF, so the first tap turns on ONE_TRACK;
                // each step also stores the mode and shows its toast through setRepeatMode.
                switch (repeatMode) {
                    case OFF: {
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }

    /**
     * The item id carries the list row that onCreateContextMenu stored and the group id selects
     * the action; handled groups return true, while id -1 and unknown groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Getting list item that user selected context menu option for.
        int listIndex = item.getItemId();
        if (listIndex == -1) return super.onContextItemSelected(item);

        // Converts the list row into a playlist index the same way onListItemClick does; for
        // example, with listOffset 2 a long press on row 3 acts on playlist item 5.
        listIndex = listOffset + listIndex;

        switch (item.getGroupId()) {
            // Each sound action rechecks its enable flag, so a group arriving while the flag is
            // off changes nothing; setAsRingtone does the storage, stream and telephony checks.
            case 1: {
                // Set as ringtone.
                if (ringtoneEnabled)
                    setAsRingtone(listIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            }
            case 2: {
                // Set as notification sound.
                if (notificationSoundEnabled)
                    setAsRingtone(listIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            }
            case 3: {
                // Set as alarm sound.
                if (alarmSoundEnabled)
                    setAsRingtone(listIndex, RingtoneManager.TYPE_ALARM);
                break;
            }
            case 4: {
                // Share.
                if (shareEnabled) {
                    // Stays null on every error path, so only a fully built share intent is
                    // started.
                    Intent intent = null;

                    if (playlist != null) {
                        AudioItem currentItem = playlist.getItem(listIndex);

                        if (currentItem != null) {
                            // buildTrackText returns an empty string for an item with neither
                            // title nor URI; the fallback then names the app title in the same
                            // listening_to format.
                            String shareText = buildTrackText(currentItem);

                            if (shareText.length() == 0)
                                shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));

                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, shareText);

                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (intent != null) startActivity(intent);
                }

                break;
            }
            case 6: {
                // Track info.
                if (playlist != null) {
                    AudioItem currentItem = playlist.getItem(listIndex);

                    if (currentItem != null) {
                        currentItem.getType().isLiveStream();
                        // Must be set before showDialog(3), because preparing that dialog reads
                        // this field to choose how the track info is fetched.
                        pendingTrackInfoItem = currentItem;
                        showDialog(3);
                    }
                }

                break;
            }
            // Live streams and items that aren't downloadable are skipped. With a bound cache
            // service the download starts directly; otherwise a DOWNLOAD intent starts the service
            // with the URI, and its AUTOPLAY extra matches the last download argument, true here.
            case 11: {
                // Downloads track and plays it afterwards.
                if (playlist != null) {
                    AudioItem currentItem = playlist.getItem(listIndex);

                    if (currentItem != null && currentItem.isDownloadable() && !currentItem.getType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(currentItem.getUri(), false, true);

                        } else {
                            Intent intent = new Intent("com.mivorio.dev315366.app300826.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

                            intent.putExtra("com.mivorio.dev315366.app300826.extra.FROM_URI", currentItem.getUri());
                            intent.putExtra("com.mivorio.dev315366.app300826.extra.AUTOPLAY", true);

                            startService(intent);
                        }
                    }
                }

                break;
            }
            // Same as the download-and-play action, except that AUTOPLAY and the last download
            // argument are false, so the file is only fetched.
            case 12: {
                // Queues track for download without playing.
                if (playlist != null) {
                    AudioItem currentItem = playlist.getItem(listIndex);

                    if (currentItem != null && currentItem.isDownloadable() && !currentItem.getType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(currentItem.getUri(), false, false);

                        } else {
                            Intent intent = new Intent("com.mivorio.dev315366.app300826.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);

                            intent.putExtra("com.mivorio.dev315366.app300826.extra.FROM_URI", currentItem.getUri());
                            intent.putExtra("com.mivorio.dev315366.app300826.extra.AUTOPLAY", false);

                            startService(intent);
                        }
                    }
                }

                break;
            }
            case 13: {
                // Cancels downloading of the track.
                if (playlist != null && audioCacheService != null) {
                    AudioItem currentItem = playlist.getItem(listIndex);

                    if (currentItem != null)
                        audioCacheService.cancelDownload(currentItem.getUri());
                }

                break;
            }
            // Groups 14 and 15 both start the selected track through playTrack.
            case 14: {
                playTrack(listIndex);
                break;
            }
            case 15: {
                playTrack(listIndex);
                break;
            }
            case 16: {
                // Pauses the track if it is the one being played.
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex)) {
                    audioService.refreshPlaylist();
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }

                break;
            }
            case 17: {
                // Stops the track if it is the one being played.
                if (audioService != null && playlist != null
                        && playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex)) {
                    audioService.refreshPlaylist();
                    audioService.setAutoPlay(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }

                break;
            }
            case 18: {
                // Rewinds track.
                if (audioService != null && playlist != null) {
                    boolean needRefresh;
                    // The playing track is rewound in the service and in the cache; any other
                    // track only has its stored cache progress set to 0, and without a cache
                    // service nothing changes and the list is not redrawn.
                    boolean isCurrentSong = playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex);

                    if (isCurrentSong) {
                        audioService.refreshPlaylist();
                        audioService.setAutoPlay(false);
                        audioService.resetPosition();
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(listIndex), 0);
                        }

                        needRefresh = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(listIndex), 0);

                        needRefresh = true;
                    } else {
                        needRefresh = false;
                    }

                    if (needRefresh) {
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) adapter.notifyDataSetChanged();
                    }
                }

                break;
            }
            case 19: {
                // Deletes the cached file of the selected track.
                if (playlist != null) {
                    AudioItem currentItem = playlist.getItem(listIndex);

                    if (currentItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCachedFile(currentItem.getUri());

                        } else {
                            Intent intent = new Intent("com.mivorio.dev315366.app300826.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);

                            intent.putExtra("com.mivorio.dev315366.app300826.extra.FROM_URI", currentItem.getUri());

                            startService(intent);
                        }
                    }
                }

                break;
            }
            default: {
                return super.onContextItemSelected(item);
            }
        }

        return true;
    }

    /**
     * Builds the screen, restores track info and title state from the bundle, then either asks the
     * playlist manager for a stored playlist, builds the fixed playlist, or waits for a manager
     * already at work. Services and receivers are attached later, in onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // Inflating controls stub.
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);

        // The stub gets the controls layout at run time; setInflatedId(NO_ID) keeps the inflated
        // root's own id instead of replacing it.
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            controlsStub.setInflatedId(View.NO_ID);
            View controlsView = controlsStub.inflate();

            if (controlsView != null) {
                TextView titleText = (TextView) controlsView.findViewById(R.id.track_title);
                // A parse failure is swallowed, leaving the layout's own text colour.
                if (titleText != null)
                    try {
                        titleText.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException ex) {
                    }

            } else
                controlsStub.setVisibility(View.GONE);
        }

        // Each button is looked up only if not cached and wired only if found, so a layout lacking
        // one of them still works.
        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) playButton.setOnClickListener(this);

        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) pauseButton.setOnClickListener(this);

        if (stopButton == null) stopButton = (ImageButton) findViewById(R.id.stop);
        if (stopButton != null) stopButton.setOnClickListener(this);

        if (themeId == -1) themeId = ActionBarHelper.getThemeId(this);

        // Setting theme.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, themer.resolve(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView list = getListView();
        registerForContextMenu(list);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null)
            ImageLoader.setBitmapFromResource(backgroundImage, getResources(), R.drawable.radio42054_background_image);

        View frost = findViewById(R.id.background_frosting);
        // ARGB overlay colour with alpha 0x7F, about half transparent, laid over the background
        // image.
        if (frost != null) frost.setBackgroundColor(0x7F333333);

        boolean gettingTrackInfo;
        // Track info counts as in progress when a fetch item was saved or the info dialog was
        // open; this decides the maximum load age below.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            gettingTrackInfo = pendingTrackInfoItem != null ? true : showingTrackInfo;

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) setTrackTitle(statusText);

            // These flags come from the bundle because the playlist branch below only recomputes
            // them when the manager is idle or on a fresh start.
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            gettingTrackInfo = false;
        }

        pendingListRefresh = false;

        // When the manager is idle, an expandable playlist is requested from it with a maximum age
        // of 86400000 ms (24 hours), or 0 when track info was in progress; otherwise the fixed
        // playlist is built from the four resource arrays and shown at once.
        if (!Radio42054_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio42054_track_types, R.array.Radio42054_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;

                boolean checkTime = !showingTrackInfo && !gettingTrackInfo;
                loadPlaylistIfStale(checkTime ? 86400000L : 0L);
            } else {
                // Using fixed list of audio files.
                playlist =
                        new PlaylistBuilder(this)
                                .setName("Radio42054/radio_playlist_300826_315366_42054")
                                .setTracks(this, R.array.Radio42054_track_files, R.array.Radio42054_track_titles, R.array.Radio42054_track_descriptions, R.array.Radio42054_track_types)
                                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                                .setPlaylistMode(getPlaylistMode())
                                .setRepeatMode(RepeatMode.OFF)
                                .setOwnerClass(getClass().getName())
                                .build();

                updateList(list);
            }
        } else {
            // While the manager is busy, a fresh start recomputes the expandable flags, whereas a
            // restart keeps those from the bundle; an ongoing expansion requests the spinner,
            // which showRefreshProgress defers until the menu exists.
            if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Radio42054_track_types, R.array.Radio42054_track_files);
            }

            if (Radio42054_PlaylistManager.isExpanding(this)) showRefreshProgress();
        }

        // Makes the volume keys change the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityLifecycleHelper.onCreate(this);
        LaunchHelper.onCreate(this);

        // Records the display rotation at creation time in lastRotation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        if (display != null) lastRotation = display.getRotation();
    }

    /**
     * Builds the long-press menu for one playlist row; each entry's item id is the raw list row,
     * and onContextItemSelected adds listOffset back. Nothing is added for an invalid index, and
     * the ringtone entry also needs a phone radio.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem selectedItem = playlist.getItem(index);

            // The header uses the track title when the item exists, and only then is the track
            // info entry offered.
            if (selectedItem != null) {
                menu.setHeaderTitle(selectedItem.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else
                menu.setHeaderTitle(R.string.audio_context_menu_title);

            if (ringtoneEnabled && hasTelephony())
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);

            if (notificationSoundEnabled)
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);

            if (alarmSoundEnabled)
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);

            if (shareEnabled)
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Android's managed dialogs create each id once and call onPrepareDialog before every showing,
     * so content that changes per track is filled there, not here; dialog 2 keeps its view in
     * trackInfoView for that reason.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case 0: {
                dialog = DialogFactory.create(this);
                break;
            }
            case 2: {
                // Track info.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog =
                        new AlertDialog.Builder(this)
                                .setTitle(R.string.track_info_dialog_title)
                                .setView(trackInfoView)
                                .setPositiveButton(android.R.string.ok, new DismissFlagClickListener(this))
                                .setOnCancelListener(new DismissFlagResetListener(this))
                                .create();
                break;
            }
            case 3: {
                // Progress while getting track info.
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new TaskCancelListener(this));
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Inflates two menus into one; the share and refresh items are removed when their flags are
     * off.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.radio_list_options_menu, menu);

        // The share intent is built once here, so it describes what was playing when the menu was
        // created.
        if (shareProviderEnabled) {
            MenuItem item = menu.findItem(R.id.share);

            if (item != null) {
                ShareActionProvider shareProvider = (ShareActionProvider) item.getActionProvider();
                shareProvider.setShareHistoryFileName("share_history.xml");
                shareProvider.setShareIntent(buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        menuInflater.inflate(R.menu.default_options_menu, menu);

        // The item is stored before showRefreshProgress runs, so a spinner requested before the
        // menu existed, recorded in progressPending, is applied now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (progressPending) showRefreshProgress();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running track info fetch and drops the service and image references, clearing the
     * drawables from the background view.
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);

        super.onDestroy();

        AudioService currentService = audioService;
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        pendingTrackInfoItem = null;

        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);

            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // Row positions are shifted by listOffset into playlist indices; a negative result is
        // ignored.
        int trackPosition = listOffset + position;
        if (trackPosition >= 0) playTrack(trackPosition);

        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Items handled here return true and stop further dispatch; items left false, including the
     * shuffle items after changing the mode, are also passed to ActionBarHelper and then to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean selectSuccess;

        switch (item.getItemId()) {
            case R.id.stop: {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }

                selectSuccess = true;

                break;
            }
            case R.id.refresh: {
                // The scroll position is stored first so updateList can restore it once the
                // expanded playlist is shown.
                saveListPosition();

                expandPlaylist();

                selectSuccess = true;

                break;
            }
            case R.id.share: {
                startActivity(buildShareIntent());

                selectSuccess = true;

                break;
            }
            case R.id.shuffle_mode_on: {
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                selectSuccess = false;
                break;
            }
            case R.id.shuffle_mode_off: {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                selectSuccess = false;
                break;
            }
            case R.id.repeat_mode_off: {
                // Repeat changes need a playlist; without one the item is not consumed and goes on
                // to the helpers.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);

                    selectSuccess = true;
                    break;
                }

                selectSuccess = false;
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);

                    selectSuccess = true;
                    break;
                }

                selectSuccess = false;
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);

                    selectSuccess = true;
                    break;
                }

                selectSuccess = false;
                break;
            }

            case R.id.goto_current_track: {
                if (playlist != null) {
                    AudioService currentService = audioService;
                }

                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

                selectSuccess = true;
                break;
            }

            default: {
                selectSuccess = false;
                break;
            }
        }

        return selectSuccess || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Persists the list scroll position and playlist state on every pause and clears
     * configRetained, which onRetainNonConfigurationInstance sets again during a configuration
     * change.
     */
    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);

        super.onPause();

        saveListPosition();

        configRetained = false;
    }

    /**
     * For dialog 2 it writes the fetched fields into the view; for dialog 3 it starts the fetch
     * task whose listener receives those fields.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                // Filling in track info, hiding rows without a value.
                TextView view = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (view != null) {
                    if (trackInfoTitle == null || trackInfoTitle.length() == 0) {
                        view.setText(getString(R.string.track_has_no_title));
                    } else {
                        view.setText(trackInfoTitle);
                    }
                }

                View headingView = trackInfoView.findViewById(R.id.artist_heading);
                View lineView = trackInfoView.findViewById(R.id.artist_line);
                view = (TextView) trackInfoView.findViewById(R.id.artist_text);

                if (trackInfoArtist == null || trackInfoArtist.length() == 0) {
                    if (headingView != null) headingView.setVisibility(View.GONE);
                    if (lineView != null) lineView.setVisibility(View.GONE);
                    if (view != null) view.setVisibility(View.GONE);
                } else {
                    if (headingView != null) headingView.setVisibility(View.VISIBLE);
                    if (lineView != null) lineView.setVisibility(View.VISIBLE);
                    if (view != null) {
                        view.setText(trackInfoArtist);
                        view.setVisibility(View.VISIBLE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                view = (TextView) trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum == null || trackInfoAlbum.length() == 0) {
                    if (headingView != null) headingView.setVisibility(View.GONE);
                    if (lineView != null) lineView.setVisibility(View.GONE);
                    if (view != null) view.setVisibility(View.GONE);
                } else {
                    if (headingView != null) headingView.setVisibility(View.VISIBLE);
                    if (lineView != null) lineView.setVisibility(View.VISIBLE);
                    if (view != null) {
                        view.setText(trackInfoAlbum);
                        view.setVisibility(View.VISIBLE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                view = (TextView) trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear == null || trackInfoYear.length() == 0) {
                    if (headingView != null) headingView.setVisibility(View.GONE);
                    if (lineView != null) lineView.setVisibility(View.GONE);
                    if (view != null) view.setVisibility(View.GONE);
                } else {
                    if (headingView != null) headingView.setVisibility(View.VISIBLE);
                    if (lineView != null) lineView.setVisibility(View.VISIBLE);
                    if (view != null) {
                        view.setText(trackInfoYear);
                        view.setVisibility(View.VISIBLE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                view = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast == null || trackInfoShoutcast.length() == 0) {
                    if (headingView != null) headingView.setVisibility(View.GONE);
                    if (lineView != null) lineView.setVisibility(View.GONE);
                    if (view != null) view.setVisibility(View.GONE);
                } else {
                    if (headingView != null) headingView.setVisibility(View.VISIBLE);
                    if (lineView != null) lineView.setVisibility(View.VISIBLE);
                    if (view != null) {
                        view.setText(trackInfoShoutcast);
                        view.setVisibility(View.VISIBLE);
                    }
                }

                headingView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                view = (TextView) trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription == null || trackInfoDescription.length() == 0) {
                    if (headingView != null) headingView.setVisibility(View.GONE);
                    if (lineView != null) lineView.setVisibility(View.GONE);
                    if (view != null) view.setVisibility(View.GONE);
                } else {
                    if (headingView != null) headingView.setVisibility(View.VISIBLE);
                    if (lineView != null) lineView.setVisibility(View.VISIBLE);
                    if (view != null) {
                        view.setText(trackInfoDescription);
                        view.setVisibility(View.VISIBLE);

                        // The scroll restore is posted so it runs after the dialog lays out its
                        // content, and it is scheduled only when a description is shown.
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollToPositionRunnable3(this, scrollView));
                        }
                    }
                }
            }

        } else if (id == 3) {
            // Chooses a fetcher by item: live streams use RemoteTrackInfoFetcher with a metadata
            // listener, asset files an AssetTrackInfoFetcher on an opened file descriptor,
            // anything else a RemoteTrackInfoTask. The task is kept in trackInfoTask so onDestroy
            // can cancel it.
            AudioItem audioItem = pendingTrackInfoItem;

            if (audioItem != null) {
                if (audioItem.getType().isLiveStream()) {
                    // Fetching metadata of the stream.
                    pendingTrackInfoItem = audioItem;

                    Radio42054MetadataListener fileListener = new Radio42054MetadataListener(this, audioItem);
                    RemoteTrackInfoFetcher task = new RemoteTrackInfoFetcher(fileListener);

                    trackInfoTask = task;
                    task.execute(new String[]{audioItem.getUri()});
                } else {
                    pendingTrackInfoItem = audioItem;

                    Radio42054TrackInfoListener fileListener = new Radio42054TrackInfoListener(this, audioItem);

                    if (audioItem.isAsset()) {
                        // Reading the file from the assets.
                        AssetTrackInfoFetcher loader = new AssetTrackInfoFetcher(fileListener);
                        trackInfoTask = loader;

                        try {
                            String fileName = audioItem.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // Builds the asset path from the playlist folder; for example folder
                            // "radio" and URI "a.mp3" give "radio/a.mp3", while a null or empty
                            // folder leaves "a.mp3".
                            String path = folder != null && !"".equals(folder) ? folder + "/" + fileName : fileName;

                            loader.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});

                        } catch (IOException ex) {
                            // When the asset can't be opened, the fetch state is cleared and
                            // TrackInfoApplier is posted for the item instead of running a fetch.
                            ex.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackInfoItem = null;

                            if (handler != null) {
                                handler.post(new TrackInfoApplier(this, audioItem));
                            }
                        }
                    } else {
                        RemoteTrackInfoTask task = new RemoteTrackInfoTask(fileListener);

                        trackInfoTask = task;
                        task.execute(new String[]{audioItem.getUri()});
                    }
                }

            } else if (handler != null) {
                // No item selected.
                handler.post(new TrackInfoErrorToast2(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists are refreshed on restart: an EXPANDED status starts a new
     * expansion, a SAVED status requests the stored playlist with a 24-hour maximum age, and any
     * other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus state = Radio42054_PlaylistManager.readStatus(this);

            if (state == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (state == PlaylistStatus.SAVED) {
                loadPlaylistIfStale(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onStart and before onResume; the list state is only kept here, then applied
        // and cleared in onResume.
        super.onRestoreInstanceState(savedInstanceState);

        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that a configuration change is retaining the instance; onPause clears the flag
        // again.
        configRetained = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle instanceData) {
        // Writes the keys that onCreate and onRestoreInstanceState read back; the dialog scroll
        // offset is taken from the view only while the info dialog shows, otherwise no scroll key
        // is written and onCreate falls back to 0.
        super.onSaveInstanceState(instanceData);

        listState = getListView().onSaveInstanceState();
        instanceData.putParcelable("listState", listState);

        if (pendingTrackInfoItem != null) {
            instanceData.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        instanceData.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);

            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                instanceData.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        instanceData.putString("TrackInfoTitle", trackInfoTitle);
        instanceData.putString("TrackInfoAlbum", trackInfoAlbum);
        instanceData.putString("TrackInfoArtist", trackInfoArtist);
        instanceData.putString("TrackInfoYear", trackInfoYear);
        instanceData.putString("TrackInfoShoutcast", trackInfoShoutcast);
        instanceData.putString("TrackInfoDescription", trackInfoDescription);

        instanceData.putBoolean("StartProgressWhenActionReady", progressPending);
        instanceData.putBoolean("NeedRefreshAction", needRefreshAction);
        instanceData.putBoolean("PlaylistIsExpandable", playlistExpandable);
        instanceData.putString("StatusText", statusText);
    }

    /**
     * Attaches services and receivers, each only while absent; onStop releases and clears each
     * one, so a start after a stop attaches them again and no receiver is registered twice.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getDefaultPlayMode(this);

        // bindRequested blocks a second bind until onStop unbinds; the bind intent carries the
        // same player type value the play button sends.
        if (!serviceConnected && !bindRequested) {
            bindRequested = true;

            Intent intent = new Intent("com.mivorio.dev315366.app300826.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app300826.extra.PLAYER_TYPE", 3);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app300826.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app300826.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app300826.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app300826.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app300826.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new Radio42054AudioServiceReceiver(this);
            if (audioReceiver != null)
                registerReceiver(audioReceiver, filter);
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app300826.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app300826.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Radio42054SetRingtoneReceiver(this);

            if (ringtoneReceiver != null)
                registerReceiver(ringtoneReceiver, filter);
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app300826.Radio42054.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app300826.Radio42054.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app300826.Radio42054.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app300826.Radio42054.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app300826.Radio42054.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Radio42054PlaylistManagerReceiver(this);
            if (playlistReceiver != null)
                registerReceiver(playlistReceiver, filter);
        }

        // Connecting to the audio cache service and its receiver.
        if (!cacheServiceBound) {
            // The result is kept, so a refused bind is tried again at the next start and is never
            // unbound.
            cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), audioCacheConnection, BIND_AUTO_CREATE);
        }

        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app300826.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev315366.app300826.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev315366.app300826.AudioCache.broadcast.DELETED");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            // This receiver gets its activity through a field rather than its constructor.
            cacheReceiver = new Radio42054AudioCacheServiceReceiver();
            cacheReceiver.radio = this;
            registerReceiver(cacheReceiver, filter);
        }

        // Refreshes title, time and buttons in case the service is already connected.
        updateNowPlaying();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding, then
     * releases the cache sync task, both service bindings and all four receivers.
     */
    @Override
    protected void onStop() {
        super.onStop();

        // Saving expandable playlist to storage.
        if (playlistExpandable && !Radio42054_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        if (bindRequested) {
            unbindService(playerConnection);
            serviceConnected = false;
            bindRequested = false;
        }

        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Disconnecting from the audio cache service and its receiver.
        if (cacheServiceBound) {
            unbindService(audioCacheConnection);
            cacheServiceBound = false;
        }

        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        // Cached views are forgotten so the next use looks them up again; updateNowPlaying only
        // writes the title when trackTitleView is null.
        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();

        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    /** Asks the playlist manager to load the stored playlist if it is not older than the given age. */
    private void loadPlaylistIfStale(long maxStaleTimeMsec) {
        // The stored playlist file name and the maximum age in milliseconds travel as extras;
        // results arrive as the playlist manager broadcasts registered in onStart.
        Intent intent = new Intent("com.mivorio.dev315366.app300826.Radio42054.PlaylistManager.action.LOAD", null, this, Radio42054_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME", "Radio42054_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.MAX_AGE_MILLISECS", maxStaleTimeMsec);

        startService(intent);
    }

    /**
     * Shows the current playlist in the list, restores the saved list position and plays the first track if requested.
     */
    void updateList(ListView list) {
        // The first call creates the adapter; later calls only swap the playlist into the existing
        // one.
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio42054));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }

            // Restores the row and pixel offset written by saveListPosition, so a list left with
            // row 5 first and its top 12 pixels above the edge comes back the same; with nothing
            // saved both are 0 and the list starts at the top.
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

            if (prefs != null) {
                int position = prefs.getInt("listIndex", 0);
                int offset = prefs.getInt("listTop", 0);

                getListView().setSelectionFromTop(position, offset);
            }

            // Plays the first track after a requested refresh when the service is stopped, or
            // paused on another playlist; since && binds tighter than ||, a service paused on this
            // playlist is left alone. The flag stays set while the playlist or service is missing.
            if (pendingListRefresh && playlist != null && audioService != null) {
                boolean sameList = playlist.isSameAs(audioService.getPlaylist());

                if (audioService.isStopped() || audioService.isPaused() && !sameList) playTrack(0);
                pendingListRefresh = false;
            }
        }
    }

    /** Updates shuffle mode. */
    private void setPlaylistMode(PlaylistMode newMode, String shuffleText) {
        // The mode goes to this playlist, to the service's playlist and, by enum name under
        // PLAYLIST_MODE, into the shared preferences that getPlaylistMode reads first; a null or
        // empty text, as the menu items pass, skips the toast.
        if (playlist != null)
            playlist.setPlaylistMode(newMode);

        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) servicePlaylist.setPlaylistMode(newMode);

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app300826.AudioActivity", Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString("PLAYLIST_MODE", newMode.name());
                editor.commit();
            }
        }

        if (shuffleText != null && shuffleText.length() > 0) showToast(shuffleText);
    }

    /** Updates repeat mode. */
    private void setRepeatMode(RepeatMode newMode, String repeatText) {
        // The service is updated before this playlist, and the mode is stored by enum name under
        // REPEAT_MODE in the same preferences file; a null or empty text skips the toast.
        if (audioService != null)
            audioService.setRepeatMode(newMode);

        if (playlist != null)
            playlist.setRepeatMode(newMode);

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev315366.app300826.AudioActivity", Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString("REPEAT_MODE", newMode.name());
                editor.commit();
            }
        }

        if (repeatText != null && repeatText.length() > 0) showToast(repeatText);
    }

    /** Displays message in a reused toast. */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /** Returns true if the cached file for the given URI exists. */
    boolean isCachedLocally(String uri) {
        // True only with a cache service, a non-empty URI and an existing file at the path the
        // service gives for that URI.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /** Hands the given playlist to the service, keeping the track the service is currently on. */
    void updateServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();

            if (servicePlaylist != null) {
                // When the service holds a different list object that is the same playlist, the
                // track it is on carries over into newPlaylist; an unrelated playlist stays with
                // the service and newPlaylist is not handed over.
                if (!servicePlaylist.equals(playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }

                    int index = servicePlaylist.getCurrentIndex();

                    // The service index is trusted only if its item still matches the service's
                    // current item; otherwise newPlaylist is searched by item, then by URI.
                    // Example: service at index 2 playing X while index 2 now holds Y, and X sits
                    // at 4 in newPlaylist, so 4 becomes current.
                    if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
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

                // Whenever the service already has a playlist, its repeat mode carries over to the
                // new one.
                newPlaylist.setRepeatMode(audioService.getRepeatMode());
            }

            // Also reached when the service has no playlist, in which case newPlaylist is handed
            // over unchanged.
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /** Shows progress spinner in place of refresh symbol, or remembers to do so once it is available. */
    private void showRefreshProgress() {
        // Without a menu item yet, progressPending records the request; onCreateOptionsMenu
        // applies it, and the flag is saved across restarts.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;

        } else {
            progressPending = true;

        }
    }

    /** Hides progress spinner. */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);

        progressPending = false;
    }

    /**
     * Starts playing the given track through the <code>AudioService</code> if available.
     */
    private void playTrack(int trackPosition) {
        // The selection moves even with no service bound; the list adapter must already be set, as
        // updateList does, because its item at the position is checked before playing.
        if (playlist != null)
            playlist.setCurrentIndex(trackPosition);

        if ((AudioItem) getListAdapter().getItem(trackPosition) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setAutoPlay(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app300826.extra.TRACK_INDEX", trackPosition);

            startService(intent);

            // Clearing the cached title view makes updateNowPlaying write the service's now
            // playing text again.
            trackTitleView = null;

            // Without a connection the play intent is also used to bind; otherwise the display is
            // updated at once.
            if (!serviceConnected) {
                bindRequested = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateNowPlaying();
            }
        }
    }

    /** Sets the current position text. */
    void setTimeText(String value) {
        // Looked up once and cached; unlike the title view and seek bar, onStop does not clear it.
        if (timeCurrentView == null)
            timeCurrentView = (TextView) findViewById(R.id.time_current);

        if (timeCurrentView != null) {
            timeCurrentView.setText(value);
        }
    }

    /** Updates title text view and remembers the title. */
    void setTrackTitle(String title) {
        // statusText is saved with the instance state, so onCreate can put the title back after a
        // restart.
        statusText = title;
        if (trackTitleView == null) trackTitleView = (TextView) findViewById(R.id.track_title);

        if (trackTitleView != null) trackTitleView.setText(title);
    }

    /** Returns name of sound setting that will be changed, such as "alarm sound." */
    private String getRingtoneTypeName(int ringtoneType) {
        // Any type other than the three RingtoneManager constants throws IllegalArgumentException.
        String typeName;

        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE: {
                typeName = getString(R.string.ringtone);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                typeName = getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                typeName = getString(R.string.alarm_sound);
                break;
            }
            default: {
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
            }
        }

        return typeName;
    }

    /** Asks the ringtone service to set the track as ringtone, notification sound or alarm sound.
     * @param trackIndex position of the track within the playlist.
     * @param ringtoneType one of RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, or RingtoneManager.TYPE_ALARM. */
    private void setAsRingtone(int trackIndex, int ringtoneType) {
        // Checks in order: mounted external storage, a playlist, a valid index, a non-stream item,
        // and a phone radio when a ringtone is asked for; each failure shows its own toast.
        // Otherwise SetRingtoneService gets the item, playlist folder and type, and
        // ringtoneReceiver listens for its RINGTONE_SET and ERROR actions.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item;
                if (playlist.isValidIndex(trackIndex)) {
                    item = playlist.getItem(trackIndex);
                } else {
                    item = null;
                }

                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();

                    } else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();

                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app300826.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev315366.app300826.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.mivorio.dev315366.app300826.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

                        startService(intent);
                    }

                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();

        }
    }

    /** Returns true if the device has a phone radio, or if that can't be told. */
    private boolean hasTelephony() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // A missing telephony manager counts as having a phone radio, so the ringtone option stays
        // available.
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /** Builds the share intent describing what is playing. */
    private Intent buildShareIntent() {
        // Prefers the service's current track: listening_to with the now playing text unless it is
        // empty or the no_track text, plus the item's URI when it may be shared. Without a service
        // track the selected item goes through buildTrackText, and an empty result falls back to
        // the app title.
        String shareText = "";

        if (audioService != null && audioService.hasCurrentTrack()) {
            String name = audioService.getNowPlayingText();

            if (name != null && name.length() > 0 && !name.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, name);
            }

            AudioItem currentItem = audioService.getCurrentItem();

            if (currentItem != null && currentItem.shouldShareUri()) {
                if (shareText.length() > 0) shareText += " ";
                shareText += currentItem.getUri();
            }

        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            // Same, but for the selected track when the service isn't playing.
            shareText = buildTrackText(playlist.getCurrentItem());
        }

        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);

        return sendIntent;
    }

    /**
     * Returns message describing a track. Message format is "[title] ([artist], [album], [year])".
     */
    private String buildTrackText(AudioItem item) {
        // Example: title "Song", artist "A", no album and year "1999" give "Song (A, 1999)", then
        // the URI is appended when shouldShareUri allows, and the whole is wrapped in
        // listening_to. An empty title yields the URI alone, without that check; a null item, or
        // empty title and URI, yields "".
        String shareText;

        if (item != null) {
            shareText = item.getTitle();

            if (shareText != null && shareText.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();

                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                if (hasArtist || hasAlbum || hasYear) {
                    String text = shareText + " (";
                    if (hasArtist) {
                        text += artist;
                        if (hasAlbum) text += ", " + album;
                        if (hasYear) text += ", " + year;
                    } else if (hasAlbum) {
                        text += album;
                        if (hasYear) text += ", " + year;
                    } else if (hasYear) {
                        text += year;
                    }

                    shareText = text + ")";
                }

                if (item.shouldShareUri()) {
                    if (shareText.length() > 0) shareText += " ";
                    shareText += item.getUri();
                }

            } else {
                // Falling back to the URI.
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) shareText = item.getUri();
                else shareText = "";
            }
        } else {
            shareText = "";
        }

        return shareText.length() > 0 ? getString(R.string.listening_to, shareText) : "";
    }

    /** Saves current position in list and the playlist state. */
    private void saveListPosition() {
        // Stores the first visible row and its top offset, negative when the row is partly
        // scrolled off, for updateList to restore; playerState and currentTrack are added only
        // when a playlist exists.
        int index = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int top = view == null ? 0 : view.getTop();

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor prefsEdit = prefs.edit();

            if (prefsEdit != null) {
                prefsEdit.putInt("listIndex", index);
                prefsEdit.putInt("listTop", top);

                if (playlist != null) {
                    prefsEdit.putString("playerState", playlist.getPlayerState().name());
                    prefsEdit.putInt("currentTrack", playlist.getCurrentIndex());
                }

                prefsEdit.commit();
            }
        }
    }

    /** Fires off a service intent to expand resource-backed playlist entries and refresh list. */
    final void expandPlaylist() {
        // The playlist is built without tracks and passed to the manager through its static setter
        // before the intent starts; the intent carries the four resource array ids, the file name
        // and a request to save after expanding, and then the refresh spinner is shown.
        Intent intent = new Intent("com.mivorio.dev315366.app300826.Radio42054.PlaylistManager.action.EXPAND", null, getApplicationContext(), Radio42054_PlaylistManager.class);

        Playlist playList = new PlaylistBuilder(this)
                .setName("Radio42054/radio_playlist_300826_315366_42054")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClass(getClass().getName())
                .build();

        if (playList != null) {
            Radio42054_PlaylistManager.setCurrentPlaylist(playList);

            intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILES_RES_ID", R.array.Radio42054_track_files);
            intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio42054_track_titles);
            intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio42054_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio42054_track_types);
            intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME", "Radio42054_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            showRefreshProgress();

        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /** Asks the playlist manager to save the current playlist. */
    final void savePlaylist() {
        // The playlist travels through the manager's static setter, which is called before
        // startService; the intent only names the file.
        Intent intent = new Intent("com.mivorio.dev315366.app300826.Radio42054.PlaylistManager.action.SAVE", null, this, Radio42054_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME", "Radio42054_playlist.json");
        Radio42054_PlaylistManager.setCurrentPlaylist(playlist);

        startService(intent);
    }

    /** Returns the playlist mode; sequential by default. */
    final PlaylistMode getPlaylistMode() {
        // The saved name is converted with valueOf, which throws IllegalArgumentException for a
        // name that isn't a PlaylistMode constant; only when nothing is saved does the playlist's
        // mode, then the service's, apply.
        String savedMode = getSharedPreferences("com.mivorio.dev315366.app300826.AudioActivity", Context.MODE_PRIVATE).getString("PLAYLIST_MODE", null);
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

    /** Returns true if the service is playing this activity's playlist. */
    final boolean isPlayingPlaylist() {
        // Uses isSameAs, the same test updateServicePlaylist applies when deciding whether two
        // lists match.
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    /** Starts the playback timer and shows the current position. */
    void startBlinking() {
        // Does nothing until setTimeText has found timeCurrentView; both this and stopBlinking
        // leave the time visible.
        if (blinkTimer != null && timeCurrentView != null) {
            blinkTimer.start();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /** Stops the playback timer. */
    void stopBlinking() {
        if (blinkTimer != null && timeCurrentView != null) {
            blinkTimer.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /** Moves the seek bar and the position text back to the start. */
    void resetPosition() {
        // The seek bar is looked up again after onStop cleared it.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setTimeText("0:00");
    }

    /** Matches the cache's states with the playlist and the player. */
    void refreshCacheState() {
        // Each call starts a new task and keeps only the latest in cacheSyncTask, which onStop
        // cancels; the task reaches this activity through its radio field.
        cacheSyncTask = new CacheStateSyncTask();
        cacheSyncTask.radio = this;
        cacheSyncTask.execute();
    }

    /** Forgets the track info task that ended and its item. */
    void clearTrackInfoTask() {
        // Leaves the fetched text fields in place for the info dialog.
        trackInfoTask = null;
        pendingTrackInfoItem = null;
    }

    /** Opens the next track info dialog at its top. */
    void resetTrackInfoScroll() {
        trackInfoScrollY = 0;
    }

    /** Returns the repeat mode a loaded playlist starts with; it is always off. */
    static RepeatMode getRepeatMode() {
        return RepeatMode.OFF;
    }

    /**
     * Acts only while the service plays this playlist. The title comes from the service only when
     * no title view is cached; position -1 shows "0:00", otherwise TimeFormatter formats it. While
     * playing, timeUpdateRunnable is posted to the time view after one second, and the buttons
     * follow the playing state.
     */
    final void updateNowPlaying() {
        if (audioService != null && isPlayingPlaylist()) {
            if (audioService.hasCurrentTrack()) {
                if (trackTitleView == null) setTrackTitle(audioService.getNowPlayingText());

                int position = audioService.getPosition();

                if (position != -1)
                    setTimeText(TimeFormatter.format(position));
                else
                    setTimeText("0:00");

                // Resuming position updates while something is playing.
                if (audioService.isPlaying() && timeCurrentView != null)
                    timeCurrentView.postDelayed(timeUpdateRunnable, 1000L);
            } else {
                setTimeText("0:00");
            }

            updatePlayPauseButtons(audioService.isPlaying());
        }
    }

    /** Shows the pause button while this playlist is playing, otherwise the play button. */
    void updatePlayPauseButtons(boolean playing) {
        // Both conditions are needed, so while the service plays another playlist this screen
        // still offers play.
        boolean showPause = playing && isPlayingPlaylist();

        if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);

        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);

        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
}
