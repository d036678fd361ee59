/*
 * Background service that runs load, expand and save requests one at a time on its worker thread
 * and reports each outcome as a broadcast. The static current playlist carries data between steps:
 * a successful load or expansion sets it, expansion builds from it and save writes it. Every
 * status change is also stored in private shared preferences, so other components can poll it
 * through the static query methods. A cancel request is handled as it arrives rather than on the
 * worker thread. It flags cancellation, cancels any running file or builder task and stops the
 * service.
 */
package com.mivorio.dev315366.app300826;

import android.app.Activity;
import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 
 * An IntentService subclass that loads and expands audio playlists asynchronously based on events in the app or that need to be done upon app startup.
 * 
 */
public class Radio42054_PlaylistManager extends IntentService {

	// Playlist most recently loaded or expanded.
	private static Playlist currentPlaylist = null;

	/**
	 * Kept in a volatile field so that onDestroy and a cancel request, which run off the worker
	 * thread, can mark the current load or save as cancelled.
	 */
	private volatile PlaylistStore playlistFile = null;
	private volatile PlaylistBuilder playlistExpander = null;
	/**
	 * Set only by a cancel request and never cleared, so every later load or expand on this
	 * instance ends as cancelled.
	 */
	private volatile boolean cancelled = false;
	/**
	 * The last status set, mirrored to shared preferences by setStatus, checked by onDestroy and
	 * sent in error and not-loaded broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Returns the playlist from the latest successful load or expansion, or one given to
	 * setCurrentPlaylist, and null before either.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns the stored playlist only when it loaded and is fresh; otherwise it returns null and
	 * leaves the reason (ERROR_LOADING, STALE or NOT_FOUND) in status for the caller to forward.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		playlistFile = new PlaylistStore();
		if (playlistFile != null) {
			try {
				// Captured before the load, so the age is measured from the start of the request.
				long now = System.currentTimeMillis();
				playlistFile.load(this, filename);
				if (playlistFile.isCancelled()
						|| playlistFile.hasFailed()) {
					// Returning null will cause rebuilding.
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				else {
					long interval = now - playlistFile.timestamp;
					// For example, with a limit of 86400000 ms, a playlist stamped 90000000 ms ago
					// is stale; a limit of 0 accepts any age, and a timestamp in the future gives
					// a negative interval, which counts as stale whenever a limit is set.
					if (maxAgeMillisecs > 0         // Anything less than or equal to 0 is equivalent to no time limit.
							&&
							(interval < 0           // Problem with system clock! For safety, consider it a stale playlist
									|| 
									interval > maxAgeMillisecs)) {
						// Stale playlist
						setStatus(PlaylistStatus.STALE);
					}
					else {
						playlist = playlistFile.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}                         
		}  
		return playlist;
	}

	/**
	 * Reads the status last written by setStatus, giving UNKNOWN when none has been stored;
	 * valueOf throws if the stored text names no constant.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		// Read current status
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPreferences = context.getSharedPreferences("com.mivorio.dev315366.app300826.Radio42054.PlaylistManager", Activity.MODE_PRIVATE);
		if (sharedPreferences != null
				&& sharedPreferences.contains("STATUS")) {
			result = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	static void setCurrentPlaylist(Playlist p) {
		currentPlaylist = p;
	}

	/**
	 * A null playlist or a null or empty filename is rejected with ERROR_SAVING and an error
	 * broadcast; otherwise the playlist is written and PLAYLIST_SAVED is broadcast with the
	 * filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null
				||
				filename == null
				||
				"".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			// While the status is SAVING, onDestroy leaves the store alone, so a write in progress
			// is not cancelled by the service shutting down.
			setStatus(PlaylistStatus.SAVING);
			this.playlistFile = new PlaylistStore(playlist);
			if (playlistFile != null) {
				try {
					playlistFile.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent intent = new Intent();
					intent.setAction("com.mivorio.dev315366.app300826.Radio42054.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(intent);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * commit writes synchronously, so a readStatus call made right after this one sees the new
	 * value.
	 */
	private void setStatus(PlaylistStatus newStatus) {
		// Set current status
		status = newStatus;
		SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev315366.app300826.Radio42054.PlaylistManager", Activity.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * Sends the current status name as the error kind, so callers must set the status first,
	 * because the receiver switches on it.
	 */
	private void broadcastError(String filename,  String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev315366.app300826.Radio42054.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			intent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(intent);
	}

	/**
	 * These checks see only the last status written, and a finished task leaves a final value such
	 * as EXPANDED or SAVED, so they return false once work ends.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus current = readStatus(context);
		return (current == PlaylistStatus.LOADING
				||
				current == PlaylistStatus.EXPANDING);
	}

	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus current = readStatus(context);
		return (current == PlaylistStatus.SAVING
				||
				current == PlaylistStatus.EXPANDING);
	}

	/** 
	 * A constructor is required, and must call the super IntentService(String)
	 * constructor with a name for the worker thread.
	 */
	public Radio42054_PlaylistManager() {
		super("Radio42054_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Tell file IO to stop
		if (
				status != PlaylistStatus.SAVING
				&& 
				playlistFile != null
				&&
				(playlistFile.isRunning()
						||
						playlistFile.isPending())) {
			// Marking the store cancelled lets the load path report CANCELLED_LOADING through
			// isCancelled.
			playlistFile.state = TaskState.CANCELLED;
		}
		if (playlistExpander != null
				&&
				(playlistExpander.isRunning()
						||
						playlistExpander.isPending())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * The IntentService calls this method from the default worker thread with
	 * the intent that started the service. 
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		// Gets data from the incoming Intent
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev315366.app300826.Radio42054.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				// Try to load saved playlist
				String filename = intent.getStringExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME");
				// With no max-age extra, a saved playlist older than 86400000 ms is treated as
				// stale.
				long maxAgeMillisecs = intent.getLongExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				Playlist playlist = null;
				if (filename == null
						|| 
						"".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} 
				else {
					playlist = loadPlaylist(filename, maxAgeMillisecs);
					// Cancellation is checked after the load returns, so a cancelled load reports
					// CANCELLED_LOADING even if a playlist came back, and currentPlaylist stays
					// unchanged.
					if (cancelled == true
							||
							(playlistFile != null
									&&
									playlistFile.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);

					}
					else {
						// A cancelled expansion also cancels the load.
						if (playlistExpander != null
								&&
								playlistExpander.isCancelled()) {
							setStatus(PlaylistStatus.CANCELLED_LOADING);
							broadcastError(filename, null);
						}
						else {
							if (playlist != null) {
								// Playlist loaded. Great news!
								if (playlist != null) {
									Intent newIntent = new Intent();
									newIntent.setAction("com.mivorio.dev315366.app300826.Radio42054.PlaylistManager.broadcast.PLAYLIST_LOADED");
									newIntent.addCategory(Intent.CATEGORY_DEFAULT);
									// Set before the broadcast, because the receiver fetches the
									// playlist through getCurrentPlaylist rather than from the
									// intent.
									currentPlaylist = playlist;
									newIntent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME", filename);
									sendBroadcast(newIntent);
								}
							}
							else {
								// Send a broadcast message to Activity that the playlist needs to be re-built.
								Intent newIntent = new Intent();
								newIntent.setAction("com.mivorio.dev315366.app300826.Radio42054.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
								newIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// The status gives the reason (STALE, NOT_FOUND or ERROR_LOADING),
								// and the receiver reacts by requesting an expansion.
								newIntent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.STATUS", status.name());
								newIntent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(newIntent);                      
							}
						}
					}
				}                   
			} else if ("com.mivorio.dev315366.app300826.Radio42054.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion builds a new playlist that keeps this playlist's id, name,
				// description, modes and image, with tracks taken from the four string-array
				// resources named in the intent.
				Playlist playlist = currentPlaylist;
				if (playlist != null) {
					// Kept for error reporting.
					String playlistId = playlist.getId();
					Playlist builtPlaylist = null;
					int filesResId = intent.getIntExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					String filename = intent.getStringExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME");
					// A null filename passes this empty check, so with the flag set savePlaylist
					// later reports ERROR_SAVING for it.
					boolean saveAfterExpanding = (!"".equals(filename) 
							&&
							intent.getBooleanExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

					if (cancelled == true) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.getId());
						return;
					}
					else {
						Resources resources = getResources();
						if (resources != null) {
							playlistExpander = new PlaylistBuilder(playlist.getId(), playlist.getName());
							if (playlistExpander != null) {
								String[] filenames = resources.getStringArray(filesResId);
								String[] titles = resources.getStringArray(titlesResId);
								String[] descriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypeNames = resources.getStringArray(trackTypesResId);
								builtPlaylist = playlistExpander.setDescription(playlist.getDescription()).setRepeatMode(playlist.getRepeatMode()).setPlaylistMode(playlist.getPlaylistMode()).setImageUrl(playlist.getImageUrl()).addTracks(filenames, titles, descriptions, trackTypeNames).build();
							}
						}
					}
					// The builder's cancelled state is checked before its result, so a cancelled
					// build reports CANCELLED_EXPANDING even if it returned a playlist.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else {
						if (builtPlaylist == null) {
							setStatus(PlaylistStatus.ERROR_EXPANDING);
							broadcastError(null, playlistId);
						} else {
							// Playlist was expanded successfully!
							setStatus(PlaylistStatus.EXPANDED);
							if (builtPlaylist != null) {
								Intent newIntent = new Intent();
								newIntent.setAction("com.mivorio.dev315366.app300826.Radio42054.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								newIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Set before the broadcast, so the receiver's getCurrentPlaylist
								// returns the expanded playlist.
								currentPlaylist = builtPlaylist;
								newIntent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.PLAYLIST_ID", builtPlaylist.getId());
								sendBroadcast(newIntent);
							}
							// The save runs after the expanded broadcast, so the status moves on
							// from EXPANDED to SAVING and then SAVED or ERROR_SAVING.
							if (saveAfterExpanding) {
								savePlaylist(builtPlaylist, filename);
							}
						}
					}
				}
				else {
					// Without a current playlist there is nothing to expand, and the error carries
					// no playlist id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if ("com.mivorio.dev315366.app300826.Radio42054.PlaylistManager.action.SAVE".equals(action)) {
				// Save the current playlist
				String filename = null;
				setStatus(PlaylistStatus.SAVING);
				filename = intent.getStringExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME");
				// Saves whatever the last load or expansion left, and a null playlist ends as
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, filename);
			} 
			else if ("com.mivorio.dev315366.app300826.Radio42054.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand()
			}
		}
	}

	/**
	 * IntentService calls onStartCommand on the main thread as each intent arrives, while
	 * onHandleIntent would see CANCEL only after the running task finished, which is why
	 * cancellation is acted on here.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if ("com.mivorio.dev315366.app300826.Radio42054.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
				cancelled = true;
				if (playlistFile != null) {
					playlistFile.state = TaskState.CANCELLED;                              
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				// Stop this IntentService
				this.stopSelf();
			}
		}
		// The super call still queues the CANCEL intent for onHandleIntent, where it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}
}
