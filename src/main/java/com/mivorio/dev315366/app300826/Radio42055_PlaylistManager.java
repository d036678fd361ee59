/*
 * IntentService that loads, expands and saves a playlist on its worker thread and reports each
 * outcome by broadcast. The current playlist lives in a static field shared with receivers, which
 * read it through getLoadedPlaylist. The field is written before each PLAYLIST_LOADED or
 * PLAYLIST_EXPANDED broadcast is sent. Progress is committed to a private SharedPreferences file
 * under STATUS, so other components can query it through the static helpers without binding. A
 * CANCEL intent is caught in onStartCommand on the main thread, because the worker handles intents
 * one at a time and would reach it only after the current job.
 */
package com.mivorio.dev315366.app300826;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio42055_PlaylistManager extends IntentService {
	public Radio42055_PlaylistManager() {
		super("Radio42055_PlaylistManager");
		// The status starts as UNKNOWN only in memory; the persisted value stays as it was until
		// setStatus runs.
		status = PlaylistStatus.UNKNOWN;
	}

	/**
	 * Returns null until a load or expansion has stored a playlist. The value is shared by every
	 * instance in the process.
	 */
	static Playlist getLoadedPlaylist() {
		return loadedPlaylist;
	}
	
	/**
	 * Each call creates a new store and keeps it in the field, so onStartCommand and onDestroy can
	 * mark it cancelled. The current time is taken before loading. The age check runs only when
	 * maxAgeInMillis is greater than zero; a negative difference (a saved time in the future) also
	 * counts as stale. Example: with a 24-hour limit, a file saved 25 hours ago gives diff
	 * 90000000 > 86400000, so the status is STALE and null is returned.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeInMillis) {
		playlistStore = new PlaylistStore();
		if (playlistStore != null) {
			try {
				long currentTimestamp = System.currentTimeMillis();
				playlistStore.load(this, filename);
				if (playlistStore.isCancelled() || playlistStore.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					return null;
				} else {
					long diff = currentTimestamp - playlistStore.timestamp;
					if (maxAgeInMillis > 0L && (diff < 0L || diff > maxAgeInMillis)) {
						setStatus(PlaylistStatus.STALE);
						return null;
					} else {
						Playlist loadedPlaylist = playlistStore.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						return loadedPlaylist;
					}
				}
			}

			catch (FileNotFoundException exception) {
				setStatus(PlaylistStatus.NOT_FOUND);
				return null;
			} catch (IOException exception) {
				exception.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return null;
	}

	/**
	 * Reads the same preferences file that setStatus writes, from any ContextWrapper such as an
	 * Activity. A missing key gives UNKNOWN. A stored name that is not a constant makes valueOf
	 * throw.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus ret = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences("com.mivorio.dev315366.app300826.Radio42055.PlaylistManager", Context.MODE_PRIVATE);
		String status;
		if (sharedPreferences != null) {
			if (sharedPreferences.contains("STATUS")) {
				status = sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name());
				return PlaylistStatus.valueOf(status);
			}
		}
		return ret;
	}

	/**
	 * Replaces the shared playlist without sending any broadcast.
	 */
	static void setLoadedPlaylist(Playlist loadedPlaylist) {
		Radio42055_PlaylistManager.loadedPlaylist = loadedPlaylist;
	}

	/**
	 * A null playlist, a null or empty filename, or an IOException all end in ERROR_SAVING and an
	 * ERROR broadcast carrying the filename, which may be null. On success the early return skips
	 * that error path.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			playlistStore = new PlaylistStore(playlist);
			if (playlistStore != null) {
				try {
					playlistStore.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction("com.mivorio.dev315366.app300826.Radio42055.PlaylistManager.broadcast.PLAYLIST_SAVED");
					broadcastIntent.addCategory("android.intent.category.DEFAULT");
					broadcastIntent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(broadcastIntent);
					return;
				} catch (IOException exception) {
					exception.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * commit writes synchronously, so the persisted status is updated before the caller goes on to
	 * broadcast or do further work.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences sharedPreferences = getSharedPreferences("com.mivorio.dev315366.app300826.Radio42055.PlaylistManager", Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	/**
	 * The STATUS extra is the current field value, so callers call setStatus first. FILENAME and
	 * PLAYLIST_ID are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev315366.app300826.Radio42055.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory("android.intent.category.DEFAULT");
		broadcastIntent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcastIntent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME", filename);
		}

		if (playlistId != null) {
			broadcastIntent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}

		sendBroadcast(broadcastIntent);
	}

	static boolean isExpanding(ContextWrapper contextWrapper) {
		boolean isExpanding = false;
		if (getStatus(contextWrapper) == PlaylistStatus.EXPANDING) {
			isExpanding = true;
		}
		return isExpanding;
	}

	/**
	 * Reads the persisted status, so the result reflects the last setStatus call from any
	 * instance.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		boolean isLoadingOrExpanding = false;
		PlaylistStatus status = getStatus(contextWrapper);
		if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING) {
			isLoadingOrExpanding = true;
		}
		return isLoadingOrExpanding;
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		boolean isSavingOrExpanding = false;
		PlaylistStatus status = getStatus(contextWrapper);
		if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING) {
			isSavingOrExpanding = true;
		}
		return isSavingOrExpanding;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * The store is not marked cancelled while the status is SAVING, so a save in progress is left
	 * to finish. A pending or running expander is always cancelled.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
			playlistStore.state = TaskState.CANCELLED;
		}

		if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
			playlistExpander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Runs on the worker thread and handles one queued intent at a time.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		String action;
		if (intent != null) {
			action = intent.getAction();

			if ("com.mivorio.dev315366.app300826.Radio42055.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				String filename = intent.getStringExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME");
				// The default maximum age is 86400000 ms, which is 24 × 60 × 60 × 1000, one day.
				long maxAgeInMillis = intent.getLongExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

				// A missing or empty filename sets ERROR_LOADING and sends an ERROR broadcast.
				if (filename != null && !"".equals(filename)) {

					Playlist loadedPlaylist = loadPlaylist(filename, maxAgeInMillis);
					// Cancellation is checked after the load. A set flag, a cancelled store or a
					// cancelled expander each discard the result and report CANCELLED_LOADING.
					if (!cancelled && (playlistStore == null || !playlistStore.isCancelled())
							&& (playlistExpander == null || !playlistExpander.isCancelled())) {

						if (loadedPlaylist != null) {
							if (loadedPlaylist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction("com.mivorio.dev315366.app300826.Radio42055.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcastIntent.addCategory("android.intent.category.DEFAULT");

								// The static field is set before sendBroadcast, so a receiver can
								// read the playlist as soon as it gets the broadcast.
								Radio42055_PlaylistManager.loadedPlaylist = loadedPlaylist;
								broadcastIntent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME", filename);

								sendBroadcast(broadcastIntent);
							}

						} else {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev315366.app300826.Radio42055.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory("android.intent.category.DEFAULT");
							// The status here is the one left by loadPlaylist, such as STALE,
							// NOT_FOUND or ERROR_LOADING, so receivers can tell why nothing was
							// loaded.
							broadcastIntent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.STATUS", status.name());
							broadcastIntent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(broadcastIntent);
						}

					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}

				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}

			} else if ("com.mivorio.dev315366.app300826.Radio42055.PlaylistManager.action.EXPAND".equals(action)) {
				String expandedFilename;
				// Expansion works from the playlist already held in the static field; if there is
				// none, ERROR_EXPANDING is broadcast with no ids.
				setStatus(PlaylistStatus.EXPANDING);

				Playlist loadedPlaylist = getLoadedPlaylist();
				Playlist expandedPlaylist = null;
				if (loadedPlaylist != null) {
					String playlistId = loadedPlaylist.getId();
					// Callers must pass all four array ids. The default 0 names no resource, so
					// getStringArray would throw Resources.NotFoundException.
					int filesResId = intent.getIntExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int typesResId = intent.getIntExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					expandedFilename = intent.getStringExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME");
					// An empty filename forces saving off. A null filename still reads the extra,
					// and savePlaylist then rejects it with ERROR_SAVING.
					boolean saveAfterExpanding = "".equals(expandedFilename) ? false : intent.getBooleanExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

					// A cancel that arrived before building ends the job with CANCELLED_EXPANDING.
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, loadedPlaylist.getId());
						return;

					} else if (loadedPlaylist != null){
						Resources resources = getResources();
						if (resources != null) {
							// The builder is kept in the field so a cancel can reach it. It copies
							// id, name, description, modes and image url from the loaded playlist
							// and adds tracks from the four parallel arrays.
							playlistExpander = new PlaylistBuilder(loadedPlaylist.getId(), loadedPlaylist.getName());
							if (playlistExpander != null) {
								String files[] = resources.getStringArray(filesResId);
								String titles[] = resources.getStringArray(titlesResId);
								String descriptions[] = resources.getStringArray(descriptionsResId);
								String types[] = resources.getStringArray(typesResId);
								expandedPlaylist = playlistExpander
												.setDescription(loadedPlaylist.getDescription())
												.setRepeatMode(loadedPlaylist.getRepeatMode())
												.setPlaylistMode(loadedPlaylist.getPlaylistMode())
												.setImageUrl(loadedPlaylist.getImageUrl())
												.addTracks(files, titles, descriptions, types)
												.build();
							}
						}
					}

					// A cancelled builder wins over any result it may have returned.
					if (playlistExpander != null && playlistExpander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
						
					} else if (expandedPlaylist != null) {


						if (expandedPlaylist != null) {
							setStatus(PlaylistStatus.EXPANDED);
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev315366.app300826.Radio42055.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory("android.intent.category.DEFAULT");

							// The expanded playlist replaces the shared one before the broadcast,
							// so receivers read the expanded version.
							Radio42055_PlaylistManager.loadedPlaylist = expandedPlaylist;
							broadcastIntent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());

							sendBroadcast(broadcastIntent);
						}

						// Saving follows the EXPANDED broadcast, so the status moves from EXPANDED
						// to SAVING and then to SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, expandedFilename);
						}
					}
					else {
						// The builder returned nothing without being cancelled.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev315366.app300826.Radio42055.PlaylistManager.action.SAVE".equals(action)) {
				Playlist playlist;

				// Saves whatever playlist is currently shared, which may be null, under the given
				// filename.
				setStatus(PlaylistStatus.SAVING);
				playlist = getLoadedPlaylist();
				String expandedFilename = intent.getStringExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, expandedFilename);

			} else if ("com.mivorio.dev315366.app300826.Radio42055.PlaylistManager.action.CANCEL".equals(action)) {
				// cancelling is handled in onStartCommand
			}
		}
	}

	/**
	 * Runs on the main thread before the intent is queued. The volatile flag makes the worker see
	 * the cancel; it stays set for the rest of this service instance. The intent is still passed
	 * to super, so it is queued, and onHandleIntent later ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if ("com.mivorio.dev315366.app300826.Radio42055.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (playlistStore != null) {
					playlistStore.state = TaskState.CANCELLED;
				}
				if (playlistExpander != null) {
					playlistExpander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Volatile because both the main thread (onDestroy) and the worker read and write it.
	 */
	private volatile PlaylistStatus status;
	
	private volatile boolean cancelled;
	/**
	 * Holds the last loaded or expanded playlist for every instance and for the receivers, until
	 * it is replaced.
	 */
	private static Playlist loadedPlaylist;
	/**
	 * Volatile so a main-thread cancel sees the store object the worker created.
	 */
	private volatile PlaylistStore playlistStore;
	private volatile PlaylistBuilder playlistExpander;

}
