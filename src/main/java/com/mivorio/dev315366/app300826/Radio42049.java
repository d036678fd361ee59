/*
 * Shows a radio playlist as a list screen and controls playback by sending action intents to
 * AudioService rather than playing audio itself. onStart binds AudioService and AudioCacheService
 * and registers four broadcast receivers, and onStop reverses each step, so the two must stay
 * paired. The track list comes either straight from the Radio42049 resource arrays or, when
 * expandable, from the Radio42049_PlaylistManager service, which receives the playlist through a
 * static setter before each intent. Row context menus act on single tracks. For track info,
 * progress dialog 3 starts a fetch task and dialog 2 shows the fetched fields. List position and
 * modes persist in preferences.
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

public class Radio42049 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Theme id for the action bar, where -1 means not yet resolved. onCreate fills it from
     * ActionBarHelper.getThemeId only while it still holds -1.
     */
    int themeStyle = -1;
    /**
     * Static, so one ListThemer is shared by every instance of this activity. onCreate asks it to
     * resolve the "list" entry for the action bar setup.
     */
    private static ListThemer themeManager = new ListThemer();
    /**
     * Overwritten in every onStart from PodcastPreferences.getDefaultPlayMode, so the initializer
     * only matters before the first start.
     */
    private PlayerType sourceType = PlayerType.STREAM;
    /**
     * One Toast reused by showToast, so repeated mode changes replace the text on screen instead
     * of queueing a new toast for each tap.
     */
    private Toast toast = null;
    private static boolean debugFlag = true;
    /**
     * serviceConnected and bindRequested decide whether onStart and playTrack bind AudioService
     * and whether onStop must unbind. bindRequested is set before each bindService call, and
     * onStop clears it together with serviceConnected.
     */
    boolean serviceConnected = false;
    private boolean bindRequested = false;
    /**
     * These flags gate both the entries built in onCreateContextMenu and the matching actions in
     * onContextItemSelected, so a menu group only acts when its flag is on at both moments.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * When false, onCreateOptionsMenu removes the share item instead of setting up its action
     * provider.
     */
    private boolean shareMenuEnabled = false;
    boolean showTimeNext = false;
    /**
     * Added to a list row position to get the playlist index in onListItemClick,
     * onCreateContextMenu and onContextItemSelected.
     */
    private int listOffset;
    /**
     * The playlist this screen shows. It can be a different object from the one AudioService
     * plays, which is why isPlayingCurrentPlaylist compares the two with isSameAs.
     */
    Playlist playlist;
    /**
     * The content view of dialog 2, kept so onPrepareDialog can fill its fields and
     * onSaveInstanceState can read its scroll offset.
     */
    private View trackInfoView;
    private CacheSyncTaskOne cacheSyncTask;
    /**
     * Whether the track list comes through the playlist manager service. It is decided in
     * onCreate, saved in the instance state, and checked in onRestart and onStop before reloading
     * or saving.
     */
    private boolean playlistExpandable;
    private boolean retainingConfig;
    /**
     * The refresh action item. It is null before onCreateOptionsMenu has run or when that item was
     * removed, and showRefreshProgress and hideRefreshProgress attach the spinner to it and detach
     * it again.
     */
    private MenuItem refreshMenuItem;
    /**
     * Created with the activity, so it posts to the looper of the thread that built the activity.
     * onPrepareDialog uses it to run its fallback and error runnables after preparation returns.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Rotation of the default display as read in onCreate. It stays -1 when no display is
     * returned.
     */
    private int displayRotation = -1;
    SeekBar seekBar;
    TextView timeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    PlaylistTask mediaTask;
    /**
     * Every call on it in this class is guarded by a null check, because it is null until assigned
     * and onDestroy clears it again.
     */
    AudioService audioService;
    /**
     * Holds the result of bindService in onStart, so onStop unbinds the cache service only when
     * that bind was accepted.
     */
    boolean cacheServiceConnected;
    AudioCacheService audioCacheService;
    private ServiceConnection audioServiceConnection = new AudioServiceConnection(this);
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection(this);
    private ImageView backgroundImage;
    /**
     * Drives a BlinkVisibilityRunnable for this activity. startProgressBlink starts it, and
     * stopProgressBlink stops it and forces the time view back to visible.
     */
    PlaybackTimer blinkTimer = new PlaybackTimer(new BlinkVisibilityRunnable(this));
    /**
     * Carries the list view's scroll state from onRestoreInstanceState to onResume, which applies
     * it once and then clears it.
     */
    private Parcelable listState;
    private Radio42049AudioServiceReceiver audioReceiver;
    private Radio42049SetRingtoneReceiver ringtoneReceiver;
    private Radio42049PlaylistManagerReceiver playlistReceiver;
    private Radio42049AudioCacheServiceReceiver cacheReceiver;
    /**
     * updatePlaybackUi posts this on the time view one second ahead while the service is playing.
     */
    Runnable progressRunnable = new PlaybackProgressRunnable(this);
    /**
     * Fields of the last track info result. onPrepareDialog shows each one in dialog 2 only when
     * it is non-empty, and they survive recreation through the instance state bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of dialog 2's scroll view. onSaveInstanceState captures it and
     * resetTrackInfoScroll sets it back to 0.
     */
    int trackInfoScrollY;
    /**
     * The item whose info dialog 3 is fetching. It is saved as a parcelable so a recreated
     * activity knows a fetch was in progress.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * The running fetch task. onDestroy cancels it, and an asset that fails to open clears it.
     */
    TrackInfoTask trackInfoLoader;
    /**
     * When true, updateList may start track 0 once both the playlist and the service are present.
     * It is cleared after that check.
     */
    boolean pendingAutoPlay;
    /**
     * Set when the refresh spinner was requested before the menu item existed, so
     * onCreateOptionsMenu can show the spinner once the item is created.
     */
    private boolean progressWhenReady;
    /**
     * Whether the refresh item stays in the options menu. onCreate sets it for expandable
     * playlists.
     */
    private boolean needRefreshAction;
    /**
     * Last text given to setTrackTitle. It is saved with the instance state and written back into
     * the title view after recreation.
     */
    String statusText;
    /**
     * True while dialog 2 shows a result. onPrepareDialog fills the dialog only when it is set,
     * and onCreate treats it like a pending fetch when choosing the playlist load age.
     */
    boolean showingTrackInfo;

    /**
     * Builds the "listening to" line for one item: the title with any artist, album and year
     * joined by ", " in parentheses, then the uri when the item asks for it to be shared. For
     * title "Song", artist "A", no album and year "1999", the text is "Song (A, 1999)" before
     * R.string.listening_to wraps it. Without a title it falls back to the bare uri. A null item,
     * or no title and no uri, gives "" rather than a wrapped string, and callers test that to pick
     * their own fallback.
     */
    private String describeTrack(AudioItem item) {
        String text;
        if (item != null) {
            text = item.getTitle();
            if (text != null && text.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // Parentheses are added only when at least one of the three parts is present. Each
                // branch below starts with the first present part, so no leading comma appears.
                if (hasArtist || hasAlbum || hasYear) {
                    String details = text + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasAlbum) {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasYear) {
                        details = details + year;
                    }
                    text = details + ")";
                }
                // This sits inside the title branch only, because an item without a title already
                // shows its uri and must not get it twice.
                if (item.shouldShareUri()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + item.getUri();
                }
            } else {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    text = item.getUri();
                } else {
                    text = "";
                }
            }
        } else {
            text = "";
        }
        return text.length() > 0 ? getString(R.string.listening_to, text) : "";
    }

    /**
     * Asks the playlist manager service to rebuild the playlist from the track resource arrays and
     * save it to Radio42049_playlist.json afterwards, and shows the refresh spinner meanwhile. The
     * new playlist is built without tracks and handed over through the static setCurrentPlaylist
     * before startService, so the service finds it when the intent arrives. If the builder returns
     * null, a toast reports the failure and the list is redrawn from the current playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app300826.Radio42049.PlaylistManager.action.EXPAND", null,
                this.getApplicationContext(), Radio42049_PlaylistManager.class);
        // The rebuilt playlist starts with repeat OFF. Its playlist mode comes from
        // getPlaylistMode, so a saved shuffle setting carries over.
        Playlist expanded = (new PlaylistBuilder(this)).setName("Radio42049/radio_playlist_300826_315366_42049")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
                .setOwnerClass(this.getClass().getName()).build();
        if (expanded != null) {
            Radio42049_PlaylistManager.setCurrentPlaylist(expanded);
            intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio42049_track_files);
            intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio42049_track_titles);
            intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio42049_track_descriptions);
            intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio42049_track_types);
            intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME", "Radio42049_playlist.json");
            intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            this.showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.updateList(this.getListView());
        }
    }

    /**
     * Picks the mode in this order: the PLAYLIST_MODE preference written by setPlaylistMode, then
     * the local playlist, then the service's playlist, then SEQUENTIAL. A stored name that matches
     * no PlaylistMode constant makes valueOf throw IllegalArgumentException, and nothing here
     * catches it.
     */
    final PlaylistMode getPlaylistMode() {
        String savedMode = this.getSharedPreferences("com.mivorio.dev315366.app300826.AudioActivity", Context.MODE_PRIVATE).getString("PLAYLIST_MODE", null);
        PlaylistMode mode = savedMode != null ? PlaylistMode.valueOf(savedMode) : null;
        if (mode == null) {
            if (this.playlist != null) {
                mode = this.playlist.getPlaylistMode();
            } else if (this.audioService != null) {
                mode = this.audioService.getPlaylistMode();
            } else {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Chooses the share text from three sources in turn. With a service track it uses the
     * service's now-playing text plus the uri; failing that, describeTrack on the local playlist's
     * current item; failing that, "listening to" with the action bar title. Now-playing text equal
     * to R.string.no_track is ignored, so that placeholder is never shared as a title.
     */
    private Intent buildShareIntent() {
        String text = "";
        if (this.audioService != null && this.audioService.hasCurrentTrack()) {
            String title = this.audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(this.getString(R.string.no_track))) {
                text = this.getString(R.string.listening_to, title);
            }
            AudioItem current = this.audioService.getCurrentItem();
            // When the now-playing text was empty or the placeholder, the result is the bare uri
            // without the "listening to" wrapper.
            if (current != null && current.shouldShareUri()) {
                if (text.length() > 0) {
                    text = text + " ";
                }
                text = text + current.getUri();
            }
        } else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            text = this.describeTrack(this.playlist.getCurrentItem());
        }
        // An empty result from either source falls back to the activity's action bar title, so the
        // share text is never empty.
        String shareText = text.length() == 0
                ? this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeStyle)) : text;
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", shareText);
        return intent;
    }

    /**
     * Maps the three RingtoneManager types to user-facing names for toasts. Any other value
     * throws, but setTrackAsSound is only reached from onContextItemSelected with TYPE_RINGTONE,
     * TYPE_NOTIFICATION or TYPE_ALARM.
     */
    private String getSoundTypeName(int type) {
        String name;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = this.getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = this.getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = this.getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /**
     * "phone" is the telephony service name. When no TelephonyManager is returned the answer is
     * true, so the ringtone option is offered rather than hidden; only a reported PHONE_TYPE_NONE
     * counts as no radio.
     */
    private boolean hasCellularRadio() {
        TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService("phone");
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * True when the service's playlist is the same list as this screen's by Playlist.isSameAs.
     * Prev, next, the pause button and updatePlaybackUi rely on it to decide whether the service's
     * state belongs to this screen.
     */
    final boolean isPlayingCurrentPlaylist() {
        return this.audioService != null && this.playlist != null
                && this.playlist.isSameAs(this.audioService.getPlaylist());
    }

    /**
     * Checks, in order, that external storage is mounted, that a playlist exists, that the index
     * is valid, that the track is not a live stream, and that a ringtone is not being set on a
     * device without a phone radio. Each failing check shows its own toast. Only when all pass
     * does it start SetRingtoneService with the item, the playlist folder and the RingtoneManager
     * type. The receiver registered in onStart listens for that service's RINGTONE_SET and ERROR
     * broadcasts.
     */
    private void setTrackAsSound(int index, int type) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (this.playlist != null) {
                AudioItem item;
                if (this.playlist.isValidIndex(index)) {
                    item = this.playlist.getItem(index);
                } else {
                    item = null;
                }
                if (item != null) {
                    if (item.getType().isLiveStream()) {
                        Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream,
                                this.getSoundTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (!this.hasCellularRadio() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.mivorio.dev315366.app300826.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.mivorio.dev315366.app300826.SetRingtoneService.AUDIO_FOLDER",
                                this.playlist.getFolder());
                        intent.putExtra("com.mivorio.dev315366.app300826.SetRingtoneService.RINGTONE_TYPE", type);
                        this.startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage,
                    this.getSoundTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends a LOAD request for Radio42049_playlist.json, with the given maximum age in
     * milliseconds, to the playlist manager service. playlistReceiver listens for the manager's
     * LOADED, NOT_LOADED and ERROR broadcasts. Callers here pass 86400000, one day, or 0.
     */
    private void requestPlaylistLoad(long maxAgeMillis) {
        Intent intent = new Intent("com.mivorio.dev315366.app300826.Radio42049.PlaylistManager.action.LOAD", null, this,
                Radio42049_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME", "Radio42049_playlist.json");
        intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(intent);
    }

    /**
     * Binds the list to this.playlist, creating the adapter on first use and swapping the playlist
     * into it afterwards, then scrolls back to the position savePlaybackState stored. The listView
     * argument is only tested for null; the scroll restore itself goes through getListView.
     */
    void updateList(ListView listView) {
        if (listView != null) {
            if (this.getListAdapter() == null) {
                this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio42049));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) this.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }
            // getPreferences is this activity's own preference file. It is separate from the
            // shared AudioActivity file that holds the playlist and repeat modes.
            SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
            if (preferences != null) {
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(index, top);
            }
            if (this.pendingAutoPlay && this.playlist != null && this.audioService != null) {
                boolean samePlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
                // && binds tighter than ||, so track 0 starts when the service is stopped, or when
                // it is paused on a different playlist. A pause on this same playlist is left
                // alone.
                if (this.audioService.isStopped() || this.audioService.isPaused() && !samePlaylist) {
                    this.playTrack(0);
                }
                // Cleared whether or not playback started, so the automatic start is tried at most
                // once per request.
                this.pendingAutoPlay = false;
            }
        }
    }

    /**
     * Applies the mode to both the local playlist and the service's playlist, which may be the
     * same object. It then stores the mode's name under PLAYLIST_MODE so later getPlaylistMode
     * calls return it. commit writes synchronously on the calling thread. The toast is skipped for
     * a null or empty message, which the options menu passes.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (this.playlist != null) {
            this.playlist.setPlaylistMode(mode);
        }
        Playlist servicePlaylist;
        if (this.audioService != null) {
            servicePlaylist = this.audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
        }
        SharedPreferences preferences = this.getSharedPreferences("com.mivorio.dev315366.app300826.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * Follows the setPlaylistMode pattern for repeat mode: the service, then the local playlist,
     * then the REPEAT_MODE preference, then an optional toast. Unlike setPlaylistMode, it calls
     * the service's own setRepeatMode rather than going through the service's playlist.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }
        if (this.playlist != null) {
            this.playlist.setRepeatMode(mode);
        }
        SharedPreferences preferences = this.getSharedPreferences("com.mivorio.dev315366.app300826.AudioActivity", Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    private void showToast(String message) {
        // Null or empty messages are dropped before any Toast is created.
        if (message != null && message.length() > 0) {
            if (this.toast == null) {
                this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (this.toast != null) {
                this.toast.setText(message);
                this.toast.show();
            }
        }
    }

    /**
     * Shows pause instead of play only when the service is playing this screen's playlist. While
     * another playlist plays, play stays visible, and a tap on it hands this list to the service.
     * Both button views are looked up lazily and cached in fields.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean showPause = playing && this.isPlayingCurrentPlaylist();
        if (this.playButton == null) {
            this.playButton = (ImageButton) this.findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (showPause) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) this.findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (showPause) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // True when the cache service holds a downloaded file for the given uri.
    boolean isCached(String uri) {
        // The path is resolved through the cache service, so the answer is false whenever that
        // service is not bound, as well as for a null or empty uri.
        return this.audioCacheService != null && uri != null && uri.length() > 0
                && new File(this.audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Makes index current in the local playlist, then, if the adapter has an item there, hands
     * that playlist to the service, turns auto play off and starts the service's play action with
     * TRACK_INDEX. If AudioService is not bound yet, it is bound here and bindRequested is set so
     * onStop unbinds it. Otherwise the playback UI is refreshed at once.
     */
    private void playTrack(int index) {
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(index);
        }
        if ((AudioItem) this.getListAdapter().getItem(index) != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.refreshPlaylist();
            this.audioService.setAutoPlay(false);
            Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            intent.putExtra("com.mivorio.dev315366.app300826.extra.TRACK_INDEX", index);
            this.startService(intent);
            // Clearing the cached title view makes the next updatePlaybackUi look it up again and
            // write the service's now-playing text into it, because that method sets the title
            // only when this field is null.
            this.trackTitleView = null;
            if (!this.serviceConnected) {
                this.bindRequested = true;
                this.bindService(intent, this.audioServiceConnection, BIND_AUTO_CREATE);
            } else {
                this.updatePlaybackUi();
            }
        }
    }

    // Hands the given playlist to the service, keeping the service's current track selected.
    void updateServicePlaylist(Playlist newPlaylist) {
        if (this.audioService != null && newPlaylist != null) {
            Playlist current = this.audioService.getPlaylist();
            if (current != null) {
                // When the service already plays this screen's own playlist object, no index needs
                // matching, and only the repeat mode is copied below.
                if (!current.equals(this.playlist)) {
                    // A service playlist that is neither this screen's object nor the same list as
                    // newPlaylist is left untouched, and the service keeps it.
                    if (!current.isSameAs(newPlaylist)) {
                        return;
                    }
                    int index = current.getCurrentIndex();
                    // The service playlist's current index is trusted only when it points at the
                    // item the service is playing. Otherwise that item is looked up in
                    // newPlaylist, first by equality and then by uri. For example, if the service
                    // plays item X, its index is -1, and X sits at position 6 in newPlaylist, then
                    // 6 becomes newPlaylist's current index.
                    if (index == -1 || !AudioItem.isSame(current.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem item = this.audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1, or one outside newPlaylist, leaves newPlaylist's current
                    // index as it was.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // newPlaylist takes the service's repeat mode, so handing it over does not change
                // repeat behaviour in the middle of playback.
                newPlaylist.setRepeatMode(this.audioService.getRepeatMode());
            }
            // When the service had no playlist at all, it simply receives newPlaylist here without
            // any index matching.
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.refreshPlaylist();
        }
    }

    void setCurrentTime(String time) {
        // The time view is found lazily and cached. Nothing happens when the layout has no
        // time_current view.
        if (this.timeView == null) {
            this.timeView = (TextView) this.findViewById(R.id.time_current);
        }
        if (this.timeView != null) {
            this.timeView.setText(time);
        }
    }

    void setTrackTitle(String title) {
        // statusText is updated even when no title view exists, so onSaveInstanceState still keeps
        // the latest text.
        this.statusText = title;
        if (this.trackTitleView == null) {
            this.trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }
        if (this.trackTitleView != null) {
            this.trackTitleView.setText(title);
        }
    }

    /**
     * Stores the first visible row and the pixel offset of its top edge; updateList feeds both to
     * setSelectionFromTop so the list reopens at the same scroll position. A list with no children
     * stores offset 0. With a playlist it also stores the player state name and the current index.
     */
    private void savePlaybackState() {
        int firstVisiblePosition = this.getListView().getFirstVisiblePosition();
        View firstChild = this.getListView().getChildAt(0);
        int top = firstChild == null ? 0 : firstChild.getTop();
        SharedPreferences preferences = this.getPreferences(Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", top);
                if (this.playlist != null) {
                    editor.putString("playerState", this.playlist.getPlayerState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    void stopProgressBlink() {
        // The time view is set visible explicitly because stopping leaves it in whatever blink
        // phase it had reached. Without a time view, the timer is not stopped at all.
        if (this.blinkTimer != null && this.timeView != null) {
            this.blinkTimer.stop();
            this.timeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the refresh icon with an indeterminate progress view. Before onCreateOptionsMenu
     * has created the item, it only sets progressWhenReady, and onCreateOptionsMenu calls it again
     * once the item exists.
     */
    private void showRefreshProgress() {
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.progressWhenReady = false;
        } else {
            this.progressWhenReady = true;
        }
    }

    void resetProgress() {
        // The seek bar is looked up lazily, as onStop drops the cached one. Setting progress to 0
        // and the time to 0:00 together keeps the bar and the label in step.
        if (this.seekBar == null) {
            this.seekBar = (SeekBar) this.findViewById(R.id.seekbar);
        }
        if (this.seekBar != null) {
            this.seekBar.setProgress(0);
        }
        this.setCurrentTime("0:00");
    }

    final void hideRefreshProgress() {
        // progressWhenReady is cleared as well, so a later menu creation does not bring the
        // spinner back.
        if (this.refreshMenuItem != null) {
            this.refreshMenuItem.setActionView(null);
        }
        this.progressWhenReady = false;
    }

    /**
     * Refreshes the title, time and buttons from the service, but only while the service plays
     * this screen's playlist; otherwise the controls are left as they are. A position of -1 is
     * shown as 0:00, and a service without a current track also shows 0:00. While playing,
     * progressRunnable is posted on the time view one second later, and nothing is posted when no
     * time view has been found yet.
     */
    final void updatePlaybackUi() {
        if (this.audioService != null && this.isPlayingCurrentPlaylist()) {
            if (this.audioService.hasCurrentTrack()) {
                if (this.trackTitleView == null) {
                    this.setTrackTitle(this.audioService.getNowPlayingText());
                }
                int position = this.audioService.getPosition();
                if (position != -1) {
                    this.setCurrentTime(TimeFormatter.format(position));
                } else {
                    this.setCurrentTime("0:00");
                }
                if (this.audioService.isPlaying() && this.timeView != null) {
                    this.timeView.postDelayed(this.progressRunnable, 1000L);
                }
            } else {
                this.setCurrentTime("0:00");
            }
            this.updatePlayPauseButtons(this.audioService.isPlaying());
        }
    }

    /**
     * The static setCurrentPlaylist call must come before startService, so the manager finds this
     * playlist when it handles the SAVE intent for Radio42049_playlist.json.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev315366.app300826.Radio42049.PlaylistManager.action.SAVE", null, this,
                Radio42049_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME", "Radio42049_playlist.json");
        Radio42049_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(intent);
    }

    void startProgressBlink() {
        if (this.blinkTimer != null) {
            this.blinkTimer.start();
        }
    }

    // Matches the cache's states with the playlist and the player.
    void refreshCacheState() {
        // Each call creates a new task and overwrites cacheSyncTask, so onStop can cancel only the
        // most recent one. The radio back-reference is set before execute so the task has the
        // activity when it runs.
        this.cacheSyncTask = new CacheSyncTaskOne();
        this.cacheSyncTask.radio = this;
        this.cacheSyncTask.execute();
    }

    // Forgets the track info task that ended and its item.
    void clearTrackInfoTask() {
        this.trackInfoLoader = null;
        this.pendingTrackInfoItem = null;
    }

    // Opens the next track info dialog at its top.
    void resetTrackInfoScroll() {
        this.trackInfoScrollY = 0;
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
        // ActivityLifecycleHelper is notified before the default handling, which may finish the
        // activity.
        ActivityLifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the playback control buttons. Play hands the local playlist to the service and
     * starts its play action at the playlist's current index, or 0 without a playlist; pause and
     * stop send the matching service actions. Prev and next go to the service only when it plays
     * this playlist. Otherwise they only move the local selection and redraw the rows, and without
     * a playlist they show an error toast.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.refreshPlaylist();
                    Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    intent.putExtra("com.mivorio.dev315366.app300826.extra.TRACK_INDEX",
                            this.playlist != null ? this.playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev315366.app300826.extra.PLAYER_TYPE", 3);
                    this.startService(intent);
                }
            } else if (id == R.id.pause) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (this.isPlayingCurrentPlaylist()) {
                    this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (this.isPlayingCurrentPlaylist()) {
                    this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
                } else if (this.playlist != null) {
                    this.playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL counts as shuffled, so this toggle turns it back
                // to SEQUENTIAL.
                if (this.getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    this.setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                } else {
                    this.setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF. Without a
                // playlist the current mode counts as OFF, so the tap selects ONE_TRACK and still
                // updates the service and the preference.
                RepeatMode repeatMode = this.playlist != null ? this.playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeatMode) {
                    case OFF:
                        this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * The group id picks the action and the item id is the row position, as set in
     * onCreateContextMenu; adding listOffset gives the playlist index. An item id of -1 and
     * unknown groups go to the default handling. Each known group reports the item as handled,
     * even when a guard skipped its action.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        boolean handled;
        if (itemId != -1) {
            int index = this.listOffset + itemId;
            switch (menuItem.getGroupId()) {
                case 1:
                    if (this.ringtoneEnabled) {
                        this.setTrackAsSound(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (this.notificationEnabled) {
                        this.setTrackAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (this.alarmEnabled) {
                        this.setTrackAsSound(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                // Shares the chosen row's description, or the "listening to" line with the action
                // bar title when describeTrack returns "". A missing playlist or item shows an
                // error toast and starts nothing.
                case 4:
                    if (this.shareEnabled) {
                        Intent shareIntent;
                        if (this.playlist != null) {
                            AudioItem item = this.playlist.getItem(index);
                            if (item != null) {
                                String description = this.describeTrack(item);
                                String text = description.length() == 0
                                        ? this.getString(R.string.listening_to,
                                        ActionBarHelper.getTitle(this, this.themeStyle)) : description;
                                shareIntent = new Intent("android.intent.action.SEND");
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra("android.intent.extra.TEXT", text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                shareIntent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            shareIntent = null;
                        }
                        if (shareIntent != null) {
                            this.startActivity(shareIntent);
                        }
                    }
                    break;
                // Remembers the row's item and opens dialog 3. onPrepareDialog then starts the
                // fetch for pendingTrackInfoItem.
                case 6:
                    if (this.playlist != null) {
                        AudioItem item = this.playlist.getItem(index);
                        if (item != null) {
                            item.getType().isLiveStream();
                            this.pendingTrackInfoItem = item;
                            this.showDialog(3);
                        }
                    }
                    break;
                // Groups 11 and 12 differ only in the autoplay flag. Items that are not
                // downloadable, or are live streams, are skipped without a message. With the cache
                // service bound it is called directly; otherwise a DOWNLOAD intent starts it with
                // the uri and the flag.
                case 11:
                    if (this.playlist != null) {
                        AudioItem item = this.playlist.getItem(index);
                        if (item != null && item.isDownloadable() && !item.getType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(item.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app300826.AudioCache.action.DOWNLOAD",
                                        null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app300826.extra.FROM_URI", item.getUri());
                                intent.putExtra("com.mivorio.dev315366.app300826.extra.AUTOPLAY", true);
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (this.playlist != null) {
                        AudioItem item = this.playlist.getItem(index);
                        if (item != null && item.isDownloadable() && !item.getType().isLiveStream()) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(item.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app300826.AudioCache.action.DOWNLOAD",
                                        null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app300826.extra.FROM_URI", item.getUri());
                                intent.putExtra("com.mivorio.dev315366.app300826.extra.AUTOPLAY", false);
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service. Without it the request is dropped.
                case 13:
                    if (this.playlist != null && this.audioCacheService != null) {
                        AudioItem item = this.playlist.getItem(index);
                        if (item != null) {
                            this.audioCacheService.cancelDownload(item.getUri());
                        }
                    }
                    break;
                case 14:
                    this.playTrack(index);
                    break;
                case 15:
                    this.playTrack(index);
                    break;
                // Pause and stop act only on the row the service is currently playing from this
                // same playlist. Any other row does nothing.
                case 16:
                    if (this.audioService != null && this.playlist != null
                            && this.playlist.isSameAs(this.audioService.getPlaylist())
                            && this.playlist.isCurrentIndex(index)) {
                        this.audioService.refreshPlaylist();
                        this.audioService.setAutoPlay(false);
                        this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                case 17:
                    if (this.audioService != null && this.playlist != null
                            && this.playlist.isSameAs(this.audioService.getPlaylist())
                            && this.playlist.isCurrentIndex(index)) {
                        this.audioService.refreshPlaylist();
                        this.audioService.setAutoPlay(false);
                        this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                    }
                    break;
                // Rewinding resets the service position only for the row the service is playing.
                // For any row, the cache service's stored progress for that uri is set to 0 when
                // the service is bound. The rows are redrawn only when some progress was actually
                // reset.
                case 18:
                    if (this.audioService != null && this.playlist != null) {
                        boolean progressReset;
                        if (this.playlist.isSameAs(this.audioService.getPlaylist())
                                && this.playlist.isCurrentIndex(index)) {
                            this.audioService.refreshPlaylist();
                            this.audioService.setAutoPlay(false);
                            this.audioService.resetPosition();
                            if (this.audioCacheService != null) {
                                this.audioCacheService.setProgress(this.playlist.getUri(index), 0);
                            }
                            progressReset = true;
                        } else if (this.audioCacheService != null) {
                            this.audioCacheService.setProgress(this.playlist.getUri(index), 0);
                            progressReset = true;
                        } else {
                            progressReset = false;
                        }
                        if (progressReset) {
                            BaseAdapter adapter = (BaseAdapter) this.getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // The cached file is deleted through the bound cache service, or through a DELETE
                // intent with the uri when that service is not bound.
                case 19:
                    if (this.playlist != null) {
                        AudioItem item = this.playlist.getItem(index);
                        if (item != null) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.deleteCachedFile(item.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev315366.app300826.AudioCache.action.DELETE", null,
                                        this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev315366.app300826.extra.FROM_URI", item.getUri());
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(menuItem);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(menuItem);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);
        // The controls stub is replaced with the radio_controls layout. setInflatedId(View.NO_ID)
        // lets the inflated view keep the id from that layout instead of taking one from the stub.
        ViewStub controlsStub = (ViewStub) this.findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.radio_controls);
            controlsStub.setInflatedId(View.NO_ID);
            View controls = controlsStub.inflate();
            if (controls == null) {
                controlsStub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) controls.findViewById(R.id.track_title);
                if (titleView != null) {
                    // If ColorParser rejects the colour string, the title keeps the colour from
                    // its layout.
                    try {
                        titleView.setTextColor(ColorParser.parse("#bebebe"));
                    } catch (IllegalArgumentException ignored) {
                    }
                }
            }
        }

        // The three buttons route their clicks to onClick on this activity. The lookups fill the
        // same cached fields that updatePlayPauseButtons reuses.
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

        // The theme id must be resolved before the action bar is themed just below.
        if (this.themeStyle == -1) {
            this.themeStyle = ActionBarHelper.getThemeId(this);
        }
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.configure(actionBar, false, themeManager.resolve(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, this.themeStyle);
        }

        ListView listView = this.getListView();
        // Long presses on rows now reach onCreateContextMenu.
        this.registerForContextMenu(listView);
        this.backgroundImage = (ImageView) this.findViewById(R.id.background_image);
        if (this.backgroundImage != null) {
            ImageLoader.setBitmapFromResource(this.backgroundImage, this.getResources(), R.drawable.radio42049_background_image);
        }
        View frosting = this.findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(2134061875);
        }

        boolean trackInfoPending;
        // On recreation, the track info state, status text, spinner flag and expandable flags come
        // back from the bundle before the playlist code below reads them.
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A fetch that was running and a dialog that was showing both count as track info
            // pending.
            trackInfoPending = this.pendingTrackInfoItem != null || this.showingTrackInfo;
            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if (this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }
            this.progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            trackInfoPending = false;
        }

        this.pendingAutoPlay = false;
        // When the manager is not already loading or expanding, the list source is decided now. An
        // expandable playlist is requested from the manager, with max age 0 while track info was
        // showing or pending and 86400000 otherwise. A fixed playlist is built from the four
        // resource arrays and shown at once.
        if (!Radio42049_PlaylistManager.isLoadingOrExpanding(this)) {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio42049_track_types,
                    R.array.Radio42049_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                this.requestPlaylistLoad(!this.showingTrackInfo && !trackInfoPending ? 86400000L : 0L);
            } else {
                this.playlist = (new PlaylistBuilder(this)).setName("Radio42049/radio_playlist_300826_315366_42049")
                        .setTracks(this, R.array.Radio42049_track_files, R.array.Radio42049_track_titles,
                                R.array.Radio42049_track_descriptions, R.array.Radio42049_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF)
                        .setOwnerClass(this.getClass().getName()).build();
                this.updateList(listView);
            }
        } else {
            // While the manager is busy, no request is sent. A fresh start recomputes both flags,
            // while recreation keeps the restored values, and a running expansion brings the
            // spinner back.
            if (savedInstanceState == null) {
                this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this,
                        R.array.Radio42049_track_types, R.array.Radio42049_track_files);
            }
            if (Radio42049_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        }

        // The hardware volume keys then adjust the audio stream with id 3 while this activity is
        // in front.
        this.setVolumeControlStream(3);
        ActivityLifecycleHelper.onCreate(this);
        LaunchHelper.onCreate(this);
        Display display = ((WindowManager) this.getSystemService("window")).getDefaultDisplay();
        if (display != null) {
            this.displayRotation = display.getRotation();
        }
    }

    /**
     * Items use the row position as their id and the action code as their group, as read back by
     * onContextItemSelected. Rows whose index lies outside the playlist get no entries. The track
     * info entry appears only for rows with an item, and the ringtone entry also needs a phone
     * radio.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = this.listOffset + info.position;
        if (this.playlist != null && this.playlist.isValidIndex(index)) {
            AudioItem item = this.playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (this.ringtoneEnabled && this.hasCellularRadio()) {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (this.notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (this.alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (this.shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 2 keeps its inflated view in trackInfoView for onPrepareDialog and
     * onSaveInstanceState, and its OK button and cancel each go to a listener built with this
     * activity. Dialog 3 is an indeterminate progress dialog with a cancel listener built with
     * this activity; the fetch itself starts in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                return DialogFactory.create(this);
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                return (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title)
                        .setView(this.trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogOkResetListener2(this))
                        .setOnCancelListener(new DismissResetListener2(this)).create();
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskDialogListener2(this));
                return progressDialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * Inflates the radio menu and then the default menu into the same menu. The share provider
     * gets its intent from buildShareIntent at creation time. The refresh item is kept and
     * remembered only when needRefreshAction is set, and a spinner requested earlier is shown now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (this.shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");
                provider.setShareIntent(this.buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        if (this.needRefreshAction) {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.progressWhenReady) {
                this.showRefreshProgress();
            }
        } else {
            this.refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the track info task with interruption allowed and drops the references to it, its
     * item and the service. The background image's drawables are cleared so the view no longer
     * holds the bitmap loaded in onCreate.
     */
    @Override
    protected void onDestroy() {
        ActivityLifecycleHelper.onDestroy(this);
        super.onDestroy();
        AudioService service = this.audioService;
        if (this.trackInfoLoader != null) {
            this.trackInfoLoader.cancel(true);
            this.trackInfoLoader = null;
        }

        this.pendingTrackInfoItem = null;
        this.audioService = null;
        if (this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    /**
     * A negative index is ignored. Otherwise tapping a row plays that track.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int index = this.listOffset + position;
        if (index >= 0) {
            this.playTrack(index);
        }
        super.onListItemClick(listView, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case R.id.stop:
                if (this.audioService != null) {
                    this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                handled = true;
                break;
            case R.id.refresh:
                // The list position is stored first, so updateList can put the list back in place
                // when the rebuilt playlist arrives.
                this.savePlaybackState();
                this.expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                this.startActivity(this.buildShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                this.setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                this.setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            // Without a playlist the repeat items change nothing and count as not handled.
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                    break;
                }
                handled = false;
                break;
            case R.id.goto_current_track:
                if (this.playlist != null) {
                    AudioService service = this.audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                handled = false;
                break;
        }
        // Items the switch marks as not handled, including the shuffle items after their change,
        // go on to ActionBarHelper.handleOptionsItem and then to the default handling.
        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * The list position is saved on every pause. retainingConfig is reset here; only
     * onRetainNonConfigurationInstance sets it.
     */
    @Override
    protected void onPause() {
        ActivityLifecycleHelper.onPause(this);
        super.onPause();
        this.savePlaybackState();
        this.retainingConfig = false;
    }

    /**
     * Fills a dialog just before it is shown: dialog 2 from the stored track info fields, dialog 3
     * by starting the fetch.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Dialog 2 is filled only while showingTrackInfo is set. The title falls back to
            // R.string.track_has_no_title. Artist, album, year, shoutcast and description each
            // show their heading, divider line and text when the value is non-empty, and hide all
            // three otherwise.
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleText = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (titleText != null) {
                    if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        titleText.setText(this.trackInfoTitle);
                    } else {
                        titleText.setText(this.getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(this.trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }

                View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumText != null) {
                        albumText.setText(this.trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                }

                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearText != null) {
                        yearText.setText(this.trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setText(this.trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(this.trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        // The scroll is posted instead of done at once, because a ScrollView has
                        // no laid-out content to scroll within before the dialog's layout pass.
                        ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollToPositionRunnable2(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Live streams go to RemoteTrackInfoFetcher with a MetadataResultHandler. Other items
            // use a TrackInfoResultHandler2, with an asset reader for assets and a remote task by
            // uri for the rest. The running task is stored in trackInfoLoader so onDestroy can
            // cancel it. With no pending item, an error runnable is posted instead.
            AudioItem item = this.pendingTrackInfoItem;
            if (item != null) {
                if (item.getType().isLiveStream()) {
                    this.pendingTrackInfoItem = item;
                    RemoteTrackInfoFetcher metadataTask = new RemoteTrackInfoFetcher(new MetadataResultHandler(this, item));
                    this.trackInfoLoader = metadataTask;
                    metadataTask.execute(new String[]{item.getUri()});
                } else {
                    this.pendingTrackInfoItem = item;
                    TrackInfoResultHandler2 resultHandler = new TrackInfoResultHandler2(this, item);
                    if (item.isAsset()) {
                        AssetTrackInfoFetcher assetTask = new AssetTrackInfoFetcher(resultHandler);
                        this.trackInfoLoader = assetTask;
                        try {
                            String uri = item.getUri();
                            String folder = this.playlist != null ? this.playlist.getFolder() : null;
                            // The asset path joins a non-empty playlist folder and the uri. Folder
                            // "music" and uri "a.mp3" give "music/a.mp3", while a null or empty
                            // folder gives "a.mp3".
                            String assetPath = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                            assetTask.execute(new AssetFileDescriptor[]{this.getAssets().openFd(assetPath)});
                        } catch (IOException e) {
                            // When the asset cannot be opened, the task state is cleared and
                            // TrackInfoFallbackTask2 is posted with the item, so it runs after
                            // this method returns.
                            e.printStackTrace();
                            this.trackInfoLoader = null;
                            this.pendingTrackInfoItem = null;
                            if (this.uiHandler != null) {
                                this.uiHandler.post(new TrackInfoFallbackTask2(this, item));
                            }
                        }
                    } else {
                        RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(resultHandler);
                        this.trackInfoLoader = remoteTask;
                        remoteTask.execute(new String[]{item.getUri()});
                    }
                }
            } else if (this.uiHandler != null) {
                this.uiHandler.post(new UnableToGetTrackInfoToast2(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable playlists are refreshed here. A manager status of EXPANDED triggers a new
     * expansion, SAVED triggers a load with a one-day max age, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            ActivityLifecycleHelper.onRestart();
            PlaylistStatus status = Radio42049_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                this.requestPlaylistLoad(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Only kept here; onResume applies it to the list view.
        this.listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared after use, so later resumes do not jump back to this old scroll position.
        if (this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }
        ActivityLifecycleHelper.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being kept across a configuration change. onPause resets the
        // flag.
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll state, the pending fetch item when there is one, and dialog 2's scroll
     * offset only while that dialog is shown. It also saves the track info strings, the spinner
     * and refresh flags, the expandable flag and the status text, all of which onCreate reads
     * back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.listState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        if (this.pendingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingTrackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if (this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.progressWhenReady);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    /**
     * Binds AudioService with a START action unless it is already connected or a bind was
     * requested. It then registers receivers for service state, ringtone results, playlist manager
     * results and cache events. Each receiver is registered only while its field is null, and
     * onStop unregisters and clears each one, so start and stop cycles never register one twice.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityLifecycleHelper.onStart(this);
        ActionBarHelper.updateActionBar(this.getSupportActionBar(), this.themeStyle);
        this.sourceType = PodcastPreferences.getDefaultPlayMode(this);
        if (!this.serviceConnected && !this.bindRequested) {
            this.bindRequested = true;
            Intent intent = new Intent("com.mivorio.dev315366.app300826.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev315366.app300826.extra.PLAYER_TYPE", 3);
            this.bindService(intent, this.audioServiceConnection, BIND_AUTO_CREATE);
        }

        if (this.audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app300826.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev315366.app300826.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev315366.app300826.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev315366.app300826.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev315366.app300826.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioReceiver = new Radio42049AudioServiceReceiver(this);
            if (this.audioReceiver != null) {
                this.registerReceiver(this.audioReceiver, filter);
            }
        }

        if (this.ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app300826.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev315366.app300826.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new Radio42049SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
                this.registerReceiver(this.ringtoneReceiver, filter);
            }
        }

        if (this.playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app300826.Radio42049.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev315366.app300826.Radio42049.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev315366.app300826.Radio42049.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev315366.app300826.Radio42049.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev315366.app300826.Radio42049.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.playlistReceiver = new Radio42049PlaylistManagerReceiver(this);
            if (this.playlistReceiver != null) {
                this.registerReceiver(this.playlistReceiver, filter);
            }
        }

        // bindService returns false when the bind is refused. The flag then stays false, so onStop
        // does not unbind.
        if (!this.cacheServiceConnected) {
            this.cacheServiceConnected = this.bindService(new Intent(this, AudioCacheService.class),
                    this.cacheServiceConnection, BIND_AUTO_CREATE);
        }

        if (this.cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev315366.app300826.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev315366.app300826.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev315366.app300826.AudioCache.broadcast.DELETED");
            filter.addCategory("android.intent.category.DEFAULT");
            this.cacheReceiver = new Radio42049AudioCacheServiceReceiver();
            this.cacheReceiver.radio = this;
            this.registerReceiver(this.cacheReceiver, filter);
        }

        // This has no effect while audioService is still null.
        this.updatePlaybackUi();
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding. It then
     * cancels the cache sync task, unbinds both services and unregisters all four receivers,
     * reversing onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this.playlistExpandable && !Radio42049_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }

        if (this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }

        if (this.bindRequested) {
            this.unbindService(this.audioServiceConnection);
            this.serviceConnected = false;
            this.bindRequested = false;
        }

        if (this.audioReceiver != null) {
            this.unregisterReceiver(this.audioReceiver);
            this.audioReceiver = null;
        }

        if (this.ringtoneReceiver != null) {
            this.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }

        if (this.playlistReceiver != null) {
            this.unregisterReceiver(this.playlistReceiver);
            this.playlistReceiver = null;
        }

        if (this.cacheServiceConnected) {
            this.unbindService(this.cacheServiceConnection);
            this.cacheServiceConnected = false;
        }

        if (this.cacheReceiver != null) {
            this.unregisterReceiver(this.cacheReceiver);
            this.cacheReceiver = null;
        }

        // The cached title view and seek bar are dropped so the next start looks them up again,
        // and the refresh spinner is removed.
        this.trackTitleView = null;
        this.seekBar = null;
        this.hideRefreshProgress();
        ActivityLifecycleHelper.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = this.audioService;
    }
}
