/*
 * IntentService that loads, expands and saves playlists on its worker thread and reports each
 * outcome by broadcast. LOAD reads a stored playlist through PlaylistStore and rejects it when it
 * is older than a maximum age. EXPAND builds a full playlist with PlaylistBuilder from the
 * playlist held in the static currentPlaylist plus four string-array resources. SAVE writes
 * currentPlaylist. Successful results are passed by setting currentPlaylist before broadcasting,
 * and every step persists a PlaylistStatus in private SharedPreferences that the static getters
 * read. CANCEL is handled in onStartCommand on the main thread, so it can flag work already
 * running on the worker thread.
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

public class Radio42047_PlaylistManager extends IntentService {
	/**
	 * Static, so receivers in the same process can read the result in onReceive; it is always set
	 * before the LOADED or EXPANDED broadcast is sent.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Volatile because the worker thread assigns it while onStartCommand and onDestroy read it on
	 * the main thread.
	 */
	private volatile PlaylistStore storage;
	private volatile PlaylistBuilder expander;
	private volatile boolean cancelled;
	/**
	 * In-memory copy of the last status, used for broadcast extras; setStatus also persists it.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	public Radio42047_PlaylistManager() {
		super("Radio42047_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns UNKNOWN when no status has been written yet. setStatus writes only enum names, so
	 * valueOf matches them.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences status_data = context
				.getSharedPreferences("com.mivorio.dev315366.app300826.Radio42047.PlaylistManager", Context.MODE_PRIVATE);
		if (status_data != null && status_data.contains("STATUS")) {
			status = PlaylistStatus.valueOf(status_data.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	/**
	 * Like the two predicates below, this reads the persisted status again on each call, so it
	 * reflects the latest setStatus from any instance.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isExpanding(ContextWrapper context) {
		return (getStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Radio42047_PlaylistManager.currentPlaylist = currentPlaylist;
	}
	
	/**
	 * Runs on the single worker thread, one queued intent at a time, in arrival order.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev315366.app300826.Radio42047.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				Playlist playlist = null;
				String filename = intent.getStringExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME");
				// The default maximum age of 86400000 ms is 24 hours.
				long maxAge = intent.getLongExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
				if (filename != null && !"".equals(filename)) {
					playlist = loadPlaylist(filename, maxAge);
				
					if (!cancelled && (storage == null || !storage.isCancelled()) && (expander == null || !expander.isCancelled()) ) {
						if (playlist != null) {
							if (playlist != null) {
								Intent broadcastIntent = new Intent();
								broadcastIntent.setAction("com.mivorio.dev315366.app300826.Radio42047.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								Radio42047_PlaylistManager.currentPlaylist = playlist;
								broadcastIntent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME", filename);
								sendBroadcast(broadcastIntent);
							}
						} else {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev315366.app300826.Radio42047.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Carries whatever status loadPlaylist set last, for example STALE or
							// NOT_FOUND, so receivers can tell why nothing was loaded.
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
            } else if ("com.mivorio.dev315366.app300826.Radio42047.PlaylistManager.action.EXPAND".equals(action)) {
    			setStatus(PlaylistStatus.EXPANDING);

    			Playlist playlist = null;
    			// Expansion starts from the static playlist; without one it ends with
    			// ERROR_EXPANDING and an error broadcast that has no ids.
    			Playlist shell = currentPlaylist;
            	if (shell != null) {
                	String playlistId = shell.getId();
                	
					// The caller must supply all four ids; a missing one stays 0, which
					// getStringArray rejects with Resources.NotFoundException.
					int filesId = intent.getIntExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesId = intent.getIntExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsId = intent.getIntExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesId = intent.getIntExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					
					String filename = intent.getStringExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME");
					// An empty filename turns saving off. A null filename passes this check, but
					// savePlaylist then rejects it and reports ERROR_SAVING.
					boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

	            	if (cancelled) {
	            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	            		broadcastError(null, shell.getId());
	            		return;
	            	} else if (shell != null) {
	                	Resources resources = getResources();
	    				if (resources != null) {
			    			// Stored in the field so that a CANCEL or onDestroy can cancel it
			    			// while it is building.
			    			expander = new PlaylistBuilder(shell.getId(), shell.getName());
			    			if (expander != null) {
			    				String[] filesArray = resources.getStringArray(filesId);
			    				String[] titlesArray = resources.getStringArray(titlesId);
			    				String[] descriptionsArray = resources.getStringArray(descriptionsId);
			    				String[] trackTypesArray = resources.getStringArray(trackTypesId);
			    				
			        			playlist = expander
			        				.setDescription(shell.getDescription())
			        				.setRepeatMode(shell.getRepeatMode())
			        				.setPlaylistMode(shell.getPlaylistMode())
			        				.setImageUrl(shell.getImageUrl())
			        				.addTracks(filesArray, titlesArray, descriptionsArray, trackTypesArray)
			        				.build();
			    			}
	    				}
	            	}

		            // Cancellation during the build wins over a playlist that was built anyway.
		            if (expander != null && expander.isCancelled()) {
		            	// user cancelled
		            	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
		            	broadcastError(null, playlistId);
		            } else if (playlist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev315366.app300826.Radio42047.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							Radio42047_PlaylistManager.currentPlaylist = playlist;
							broadcastIntent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(broadcastIntent);
						}
						
						// Saving happens after the EXPANDED broadcast, so the status moves on to
						// SAVING and then SAVED or ERROR_SAVING after receivers have been told.
						if (saveAfterExpanding) {
							savePlaylist(playlist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
            	} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
            	}
			} else if ("com.mivorio.dev315366.app300826.Radio42047.PlaylistManager.action.SAVE".equals(action)) {
    			setStatus(PlaylistStatus.SAVING);
    			String filename = intent.getStringExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME");
    			savePlaylist(Radio42047_PlaylistManager.currentPlaylist, filename);
			} else if ("com.mivorio.dev315366.app300826.Radio42047.PlaylistManager.action.CANCEL".equals(action)) {
			}
		}
	}
    
	/**
	 * On success it sets SAVED, broadcasts PLAYLIST_SAVED and returns. A null playlist, a null or
	 * empty filename, or an IOException falls through to ERROR_SAVING and an error broadcast with
	 * the filename.
	 */
	private void savePlaylist(Playlist savePlaylist, String filename) {
		if (savePlaylist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			storage = new PlaylistStore(savePlaylist);
			if (storage == null) return;
			try {
				storage.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				Intent broadcastIntent = new Intent();
				broadcastIntent.setAction("com.mivorio.dev315366.app300826.Radio42047.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				broadcastIntent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(broadcastIntent);
				
				return; // success
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}
	
	/**
	 * Returns a playlist only for a successful, fresh load, otherwise null with the status telling
	 * why. Age is now minus the stored timestamp. With maxAge 86400000 and a timestamp 25 hours
	 * old, age is 90000000, which is over the limit, so the status is STALE and nothing is
	 * returned. A negative age, from a timestamp in the future, is also stale. A maxAge of zero or
	 * less turns the age check off.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		storage = new PlaylistStore();
		if (storage != null) {
			try {
				// Taken before the load, so the time spent loading does not count toward the age.
				long now = System.currentTimeMillis();
				
				storage.load(this, filename);
				if (storage.isCancelled() || storage.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					return null;
				}
				long age = now - storage.timestamp;
				if (maxAge > 0 && (age < 0 || age > maxAge)) {
					setStatus(PlaylistStatus.STALE);
				} else {
					playlist = storage.toPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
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
	 * commit writes synchronously, so the static getters already see the new status when the
	 * broadcast that follows is received.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences status_data = getSharedPreferences("com.mivorio.dev315366.app300826.Radio42047.PlaylistManager", Context.MODE_PRIVATE);
		if (status_data != null) {
			SharedPreferences.Editor editor = status_data.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * The extras carry the current status name; filename and playlist id are added only when they
	 * are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev315366.app300826.Radio42047.PlaylistManager.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			broadcastIntent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra("com.mivorio.dev315366.app300826.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(broadcastIntent);
	}
	
	/**
	 * Called on the main thread before the intent is queued, so CANCEL takes effect at once on the
	 * running store and builder. It sets the cancelled flag, the store's state and the builder's
	 * cancel, which the worker thread checks after loading or building.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev315366.app300826.Radio42047.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (storage != null) {
					storage.state = TaskState.CANCELLED;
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
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A store that is running or pending is cancelled unless a save is in progress, so a save
		// can finish. The builder is cancelled either way.
		if (status != PlaylistStatus.SAVING) { 
			if (storage != null && (storage.isRunning() || storage.isPending())) {
				storage.state = TaskState.CANCELLED;
			}
		}
		if (expander != null && (expander.isRunning() || expander.isPending() )){
			expander.cancel();
		}
		super.onDestroy();
	}
}
