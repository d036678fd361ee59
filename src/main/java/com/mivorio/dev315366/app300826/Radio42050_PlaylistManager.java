/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a broadcast. Load reads a stored playlist and accepts it only while
 * it is younger than a maximum age. Expand builds a full playlist from string-array resources
 * named in the intent. Save writes the current playlist to a file. Results pass through the static
 * currentPlaylist field, which receivers read after PLAYLIST_LOADED or PLAYLIST_EXPANDED. Every
 * status is also persisted to shared preferences for the static query helpers.
 */
package com.mivorio.dev315366.app300826;

import android.app.Application;
import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio42050_PlaylistManager extends IntentService {
	/**
	 * Holds the last status given to setStatus; it is volatile because onDestroy on the main
	 * thread reads what the worker wrote.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN; 
	private static final String PREF_PLAYLIST_MANAGER = "com.mivorio.dev315366.app300826.Radio42050.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";
	/**
	 * Set by a CANCEL intent and never reset, so afterwards every load and expand handled by this
	 * service instance reports cancellation.
	 */
	private volatile boolean cancelled;
	/**
	 * These fields keep the builder and store currently in use, so that CANCEL and onDestroy on
	 * the main thread can mark them cancelled.
	 */
	private volatile PlaylistBuilder expander;
	private volatile PlaylistStore store;
	/**
	 * Written by the worker after a successful load or expand and by setCurrentPlaylist; expand
	 * also reads it as its input.
	 */
	private static Playlist currentPlaylist;
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns the stored playlist only when the load succeeded and the playlist is fresh;
	 * otherwise it returns null with status STALE, ERROR_LOADING or NOT_FOUND. For example,
	 * maxAgeMillis 86400000 with a file saved 90000000 ms ago gives an age above the maximum, so
	 * the result is STALE and null. A non-positive maximum disables the age check, and a timestamp
	 * in the future counts as stale.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
		Playlist playlist = null;
		PlaylistStore store = new PlaylistStore();
		if (store != null) {
			this.store = store;
			try {
				// now is taken before the load starts, so the time spent loading does not add to
				// the computed age.
				final long now = System.currentTimeMillis();
				store.load(this, filename);
				if (!store.isCancelled() && !store.hasFailed()) {
					final long savedMillis = store.timestamp;
					final long ageMillis = now - savedMillis;
					if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = store.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnf) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException ex) {
				ex.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}		
		return playlist;
	}

	/**
	 * A null playlist, a null or empty filename, or a failed write all fall through to
	 * ERROR_SAVING and an error broadcast; only success returns early, after broadcasting
	 * PLAYLIST_SAVED.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			final PlaylistStore newStore = new PlaylistStore(playlist);
			if (newStore != null) {
				this.store = newStore;
				try {
					newStore.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent saveBcastIntent = new Intent();
					saveBcastIntent.setAction("com.mivorio.dev315366.app300826.Radio42050.PlaylistManager.broadcast.PLAYLIST_SAVED");
					saveBcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					saveBcastIntent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(saveBcastIntent);					
					return;
				} catch (IOException ex) {
					ex.printStackTrace();
				}		
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}


	/**
	 * Each change is committed synchronously, so readStatus in another component sees it as soon
	 * as this returns.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		status = newStatus;
		SharedPreferences playlistManagerPrefs = getSharedPreferences(PREF_PLAYLIST_MANAGER, Application.MODE_PRIVATE);
		if (playlistManagerPrefs != null) {
			SharedPreferences.Editor prefEditor = playlistManagerPrefs.edit();
			if (prefEditor != null) {
				prefEditor.putString(PREF_STATUS, status.name());
				prefEditor.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when nothing has been stored; valueOf throws if the stored string is not a
	 * PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences playlistManagerPrefs = context.getSharedPreferences(PREF_PLAYLIST_MANAGER, Application.MODE_PRIVATE);
		if (playlistManagerPrefs != null && playlistManagerPrefs.contains(PREF_STATUS)) {
			status = PlaylistStatus.valueOf(playlistManagerPrefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	/**
	 * These helpers read the persisted status, so they report the last status written even after
	 * the service has stopped.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.EXPANDING);
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	public Radio42050_PlaylistManager() {
		super("Radio42050_PlaylistManager");
    }

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A save that is in progress is never interrupted here; other running or pending store
		// work is marked cancelled, and a running or pending builder is cancelled.
		if (status != PlaylistStatus.SAVING && store != null && (store.isRunning() || store.isPending())) {
			store.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// CANCEL is handled on the main thread before the intent is queued, so it reaches work
			// that is already running on the worker; the intent is still queued and onHandleIntent
			// then ignores it.
			if ("com.mivorio.dev315366.app300826.Radio42050.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (store != null) {
					store.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
    }

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			
			final String action = intent.getAction();
			
			if ("com.mivorio.dev315366.app300826.Radio42050.PlaylistManager.action.LOAD".equals(action)) {
				// LOADING is stored before the filename check, so even a request with no filename
				// passes through LOADING before ERROR_LOADING.
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME");
				// Without a MAX_AGE extra, a stored playlist older than one day (86400000 ms) is
				// treated as stale.
				final long defaultMaxAge = 86400000;	// One Day
				final long maxAge = intent.getLongExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.MAX_AGE_MILLISECS", defaultMaxAge);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					Playlist playlist = loadPlaylist(filename, maxAge);
					/* Cancelled on request, or the store or the expander was cancelled.
					 */
					if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (playlist != null) {
						if (playlist != null) {
							Intent loadedBcastIntent = new Intent();
							loadedBcastIntent.setAction("com.mivorio.dev315366.app300826.Radio42050.PlaylistManager.broadcast.PLAYLIST_LOADED");
							loadedBcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist is set before the broadcast is sent, so receivers
							// that call getCurrentPlaylist find the new playlist.
							currentPlaylist = playlist;
							loadedBcastIntent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(loadedBcastIntent);
						}
					} else {
						Intent notLoadedBcastIntent = new Intent();
						notLoadedBcastIntent.setAction("com.mivorio.dev315366.app300826.Radio42050.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
						notLoadedBcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// STATUS carries the reason nothing was loaded: STALE, NOT_FOUND or
						// ERROR_LOADING as set by loadPlaylist.
						notLoadedBcastIntent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.STATUS", status.name());
						notLoadedBcastIntent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME", filename);
						sendBroadcast(notLoadedBcastIntent);
					}
				}
			} else if ("com.mivorio.dev315366.app300826.Radio42050.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion starts from currentPlaylist; with no current playlist it ends in
				// ERROR_EXPANDING with neither a filename nor an id.
				final Playlist playlist = currentPlaylist;
				Playlist expandedPlaylist = null;
				String expandedPlaylistId = null;
				if (playlist != null) {
					String playlistId = playlist.getId();
					expandedPlaylistId = playlistId;
					// A missing resource id extra defaults to 0, and getStringArray(0) throws
					// Resources.NotFoundException.
					final int files_res_id = intent.getIntExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titles_res_id = intent.getIntExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descs_res_id = intent.getIntExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int track_types_res_id = intent.getIntExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					boolean save = false;
					String filename = intent.getStringExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME");
					// A null filename also passes this check, so saving then depends only on the
					// flag; only an empty filename turns saving off.
					if (!"".equals(filename)) {
						save = intent.getBooleanExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					}
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					} else if (playlist != null) {
						Resources res = getResources();
						if (res != null) {
							// The builder is stored in the field so that CANCEL or onDestroy can
							// stop it while it is building.
							expander = new PlaylistBuilder(playlist.getId(), playlist.getName());
							if (expander != null) {
								String[] files = res.getStringArray(files_res_id);
								String[] titles = res.getStringArray(titles_res_id);
								String[] descs = res.getStringArray(descs_res_id);
								String[] track_types = res.getStringArray(track_types_res_id);							
								// Metadata is copied from the current playlist, and the tracks
								// come from four parallel string arrays.
								expandedPlaylist = expander
								.setDescription(playlist.getDescription())
								.setRepeatMode(playlist.getRepeatMode())
								.setPlaylistMode(playlist.getPlaylistMode())
								.setImageUrl(playlist.getImageUrl())
								.addTracks(files, titles, descs, track_types)
								.build();
							}			
						}
					}
					// A builder that was cancelled during the build wins over any playlist it
					// returned.
					if(expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						expandedPlaylistId = playlistId;
						broadcastError(null, expandedPlaylistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);					
						if (expandedPlaylist != null) {
							Intent expandedBcastIntent = new Intent();
							expandedBcastIntent.setAction("com.mivorio.dev315366.app300826.Radio42050.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							expandedBcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// currentPlaylist is replaced before the broadcast so that receivers
							// read the expanded playlist.
							currentPlaylist = expandedPlaylist;
							expandedBcastIntent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
							sendBroadcast(expandedBcastIntent);
						}
						// Saving runs after the broadcast, so listeners see PLAYLIST_EXPANDED
						// before PLAYLIST_SAVED or a save error.
						if (save) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						expandedPlaylistId = playlistId;
						broadcastError(null, expandedPlaylistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if("com.mivorio.dev315366.app300826.Radio42050.PlaylistManager.action.SAVE".equals(action)) {
				// savePlaylist sets SAVING again itself; a null currentPlaylist or filename ends
				// in ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME"));
			} else if ("com.mivorio.dev315366.app300826.Radio42050.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancelling is handled in onStartCommand
			}
		}
		
	}
	
	/**
	 * The status is read when the intent is built, so callers must set the specific error status
	 * first; the filename and playlist id are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent errorBcastIntent = new Intent();
		errorBcastIntent.setAction("com.mivorio.dev315366.app300826.Radio42050.PlaylistManager.broadcast.ERROR");
		errorBcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		errorBcastIntent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			errorBcastIntent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			errorBcastIntent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(errorBcastIntent);
	}

}
