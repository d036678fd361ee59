/*
 * Runs playlist LOAD, EXPAND and SAVE requests one at a time on the IntentService worker thread.
 * CANCEL is acted on in onStartCommand on the main thread, so it can mark a running store or
 * builder cancelled during a job. Results leave as broadcasts, while the playlist itself is handed
 * over through the static currentPlaylist, which receivers read with getCurrentPlaylist. Each step
 * records a PlaylistStatus both in a field and in shared preferences, so the static is…/readStatus
 * helpers can query progress from any context. EXPAND needs currentPlaylist set beforehand, by a
 * load or by setCurrentPlaylist, because it builds the full playlist from that summary.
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

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Radio42053_PlaylistManager extends IntentService
{

	public static final String ACTION_BASE_NAME = "com.mivorio.dev315366.app300826.Radio42053.PlaylistManager.action";
	private static final String BROADCAST_BASE_NAME = "com.mivorio.dev315366.app300826.Radio42053.PlaylistManager.broadcast";

	public static final String ACTION_LOAD = ACTION_BASE_NAME + ".LOAD";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev315366.app300826.PlaylistManager.extra.MAX_AGE_MILLISECS";

	public static final String ACTION_EXPAND = ACTION_BASE_NAME + ".EXPAND";
	public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev315366.app300826.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev315366.app300826.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev315366.app300826.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev315366.app300826.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev315366.app300826.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev315366.app300826.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	public static final String ACTION_SAVE = ACTION_BASE_NAME + ".SAVE";
	public static final String EXTRA_FILENAME = "com.mivorio.dev315366.app300826.PlaylistManager.extra.FILENAME";

	public static final String ACTION_CANCEL = ACTION_BASE_NAME + ".CANCEL";

	public static final String PLAYLIST_LOADED_BROADCAST_ACTION = BROADCAST_BASE_NAME + ".PLAYLIST_LOADED";
	public static final String PLAYLIST_NOT_LOADED_BROADCAST_ACTION = BROADCAST_BASE_NAME + ".PLAYLIST_NOT_LOADED";

	public static final String PLAYLIST_EXPANDED_BROADCAST_ACTION = BROADCAST_BASE_NAME + ".PLAYLIST_EXPANDED";

	public static final String PLAYLIST_SAVED_BROADCAST_ACTION = BROADCAST_BASE_NAME + ".PLAYLIST_SAVED";
	
	public static final String ERROR_BROADCAST_ACTION = BROADCAST_BASE_NAME + ".ERROR";
	public static final String EXTRA_STATUS = "com.mivorio.dev315366.app300826.PlaylistManager.extra.STATUS";
	
	/**
	 * Once CANCEL sets this, nothing in this class clears it for the life of the instance. Every
	 * later LOAD ends as CANCELLED_LOADING, and every EXPAND with a current playlist ends as
	 * CANCELLED_EXPANDING.
	 */
	private volatile boolean cancelled;

	/**
	 * These are written on the worker thread and read by onStartCommand and onDestroy on the main
	 * thread, which is why they are volatile.
	 */
	private volatile PlaylistStore store;
	private volatile PlaylistBuilder expander;
	
	public static final String SHARED_PREFS_BASE_NAME = "com.mivorio.dev315366.app300826.Radio42053.PlaylistManager";
	private static final String STATUS_KEY = "STATUS";
	
	/**
	 * This holds the last value given to setStatus; broadcast STATUS extras carry its name().
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	private static Playlist currentPlaylist;
	
	public Radio42053_PlaylistManager()
	{
		super("Radio42053_PlaylistManager");
	}

	/**
	 * Returns UNKNOWN when no status has been stored. Stored values come only from setStatus using
	 * name(), so valueOf can parse them back.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_BASE_NAME, Context.MODE_PRIVATE);
		if (prefs != null)
		{
			if (prefs.contains(STATUS_KEY))
			{
				String strStatus = prefs.getString(STATUS_KEY, PlaylistStatus.UNKNOWN.name());
				status = PlaylistStatus.valueOf(strStatus);
			}
		}
		return status;
	}
	
	/**
	 * These helpers each re-read shared preferences, so they see a status committed by the
	 * service's worker thread without needing a reference to the service.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}	
	
	static boolean isExpanding(ContextWrapper context)
	{
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}

	@Override
	public void onCreate()
	{
		// Nothing to do at the moment
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		// A save in progress is deliberately left running when the service is destroyed, so the
		// file is not cut short. A load store is marked cancelled, and the builder is cancelled in
		// every state.
		if (status != PlaylistStatus.SAVING && store != null && (store.isPending() || store.isRunning()))
		{
			store.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning()))
		{
			expander.cancel();
		}
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (intent != null)
		{
			String action = intent.getAction();
			// Cancel flags are set here on the main thread because onHandleIntent is busy with the
			// running job. The intent still goes to super.onStartCommand, which queues it for the
			// empty CANCEL branch below.
			if (ACTION_CANCEL.equals(action))
			{
				cancelled = true;
				if (store != null)
				{
					store.state = TaskState.CANCELLED;
				}
				if (expander != null)
				{
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * This method is invoked on the worker thread with a request to process.
	 * Only one Intent is processed at a time, but the processing happens on a
	 * worker thread that runs independently from other application logic. So,
	 * if this code takes a long time, it will hold up other requests to the
	 * same IntentService, but it will not hold up anything else. When all
	 * requests have been handled, the IntentService stops itself, so you should
	 * not call {@link #stopSelf}.
	 * 
	 * @param intent The value passed to {@link android.content.Context#startService(Intent)}.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action))
			{
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// The default maximum age is 24 * 60 * 60 * 1000 = 86,400,000 ms, which is one
				// day.
				final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, (24 * 60 * 60 * 1000));
				// A missing or empty filename fails at once with ERROR_LOADING, without creating a
				// store.
				if (filename == null || "".equals(filename))
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else
				{
					Playlist playlist = loadPlaylist(filename, maxAgeMillis);
					// Cancellation is checked after the load and wins over its result: the status
					// loadPlaylist set is overwritten with CANCELLED_LOADING even if a playlist
					// was read.
					if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled()))
					{
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else
					{
						if (playlist != null)
						{
							broadcastPlaylistLoaded(filename, playlist);
						}
						else
						{
							// A null playlist covers the STALE, NOT_FOUND and ERROR_LOADING
							// outcomes; the STATUS extra tells receivers which one it was.
							broadcastPlaylistNotLoaded(filename);
						}
					}
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				setStatus(PlaylistStatus.EXPANDING);
				Playlist playlistSummary = currentPlaylist;
				if (playlistSummary != null)
				{
					String playlistId = playlistSummary.getId();
					int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes the empty-string test, so with the flag set,
					// saveAfterExpanding is true. savePlaylist then rejects it and ends with
					// ERROR_SAVING after the EXPANDED broadcast.
					boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

					Playlist playlist = null;
					// Cancellation before building returns without creating a builder.
					if (cancelled)
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistSummary.getId());
						return;
					}
					else
					{
						Resources resources = getResources();
						if (resources != null)
						{
							expander = new PlaylistBuilder(playlistSummary.getId(), playlistSummary.getName());
							if (expander != null)
							{
								// Missing resource-id extras default to 0, and
								// Resources.getStringArray throws NotFoundException for that id.
								String[] trackFilenames = resources.getStringArray(filesResId);
								String[] trackTitles = resources.getStringArray(titlesResId);
								String[] trackDescriptions = resources.getStringArray(descriptionsResId);
								String[] trackTypes = resources.getStringArray(trackTypesResId);

								// The new playlist copies description, image URL, repeat mode and
								// playlist mode from the summary, and its tracks come from the
								// four string arrays.
								playlist = expander.setDescription(playlistSummary.getDescription()).setImageUrl(playlistSummary.getImageUrl()).setRepeatMode(playlistSummary.getRepeatMode())
										.setPlaylistMode(playlistSummary.getPlaylistMode()).addTracks(trackFilenames, trackTitles, trackDescriptions, trackTypes).build();
							}
						}
					}
					
					// A cancelled builder is reported as cancelled even when build() returned a
					// playlist.
					if (expander != null && expander.isCancelled())
					{
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					}
					else if (playlist != null)
					{
						setStatus(PlaylistStatus.EXPANDED);
						// The broadcast goes out before the save, so receivers may already use the
						// playlist while the status moves on to SAVING and then SAVED or
						// ERROR_SAVING.
						broadcastPlaylistExpanded(filename, playlist);
						if (saveAfterExpanding)
						{
							savePlaylist(playlist, filename);
						}
					}
					else
					{
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				}
				else
				{
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				setStatus(PlaylistStatus.SAVING);
				// SAVE writes whatever currentPlaylist holds, and a null playlist makes
				// savePlaylist report ERROR_SAVING.
				Playlist playlist = currentPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			}
			else if (ACTION_CANCEL.equals(action))
			{
				// Cancelling is handled in onStartCommand
			}
		}
	}

	private void broadcastPlaylistLoaded(String filename, Playlist playlist)
	{
		if (playlist != null)
		{
			Intent intent = new Intent();
			intent.setAction(PLAYLIST_LOADED_BROADCAST_ACTION);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// currentPlaylist is set before sendBroadcast, so a receiver calling
			// getCurrentPlaylist gets this playlist.
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_FILENAME, filename);
			sendBroadcast(intent);
		}
	}
	
	private void broadcastPlaylistNotLoaded(String filename)
	{
		Intent intent = new Intent();
		intent.setAction(PLAYLIST_NOT_LOADED_BROADCAST_ACTION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		intent.putExtra(EXTRA_FILENAME, filename);
		sendBroadcast(intent);
	}
	
	private void broadcastPlaylistExpanded(String filename, Playlist playlist)
	{
		if (playlist != null)
		{
			Intent intent = new Intent();
			intent.setAction(PLAYLIST_EXPANDED_BROADCAST_ACTION);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			// Make playlist available to be retrieved by player
			currentPlaylist = playlist;
			intent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
			sendBroadcast(intent);
		}
	}
	
	/**
	 * Every error broadcast carries the status name; the filename and playlist id are added only
	 * when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		Intent intent = new Intent();
		intent.setAction(ERROR_BROADCAST_ACTION);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null)
		{
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null)
		{
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(intent);
	}
	
	private Playlist loadPlaylist(final String filename, final long maxAgeMillis)
	{
		Playlist playlist = null;
		store = new PlaylistStore();
		if (store != null)
		{
			try
			{
				// now is taken before the load, and age is now minus the stored timestamp. With
				// the default maximum of 86,400,000 ms, a file written 90,000,000 ms earlier is
				// STALE, and so is one whose timestamp lies after now (negative age). A maximum of
				// 0 or less turns off the age check.
				long now = System.currentTimeMillis();
				store.load(this, filename);
				if (store.isCancelled() || store.hasFailed())
				{
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				else
				{
					long ageMillis = (now - store.timestamp);
					if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis))
					{
						setStatus(PlaylistStatus.STALE);
					}
					else
					{
						playlist = store.toPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				}
			}
			catch (FileNotFoundException e)
			{
				// FileNotFoundException is caught before IOException, its superclass, so a missing
				// file is reported as NOT_FOUND and not as ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}
	
	private void savePlaylist(Playlist playlist, String filename)
	{
		if (playlist == null || filename == null || "".equals(filename))
		{
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else
		{
			setStatus(PlaylistStatus.SAVING);
			// Replacing store with the saving store means onDestroy finds it while status is
			// SAVING and does not cancel it.
			store = new PlaylistStore(playlist);
			if (store != null)
			{
				try
				{
					store.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					
					Intent intent = new Intent();
					intent.setAction(PLAYLIST_SAVED_BROADCAST_ACTION);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(intent);
				}
				catch (IOException e)
				{
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}
	
	/**
	 * commit() writes synchronously on the calling thread, so the new status is in shared
	 * preferences before the following broadcast is sent.
	 */
	private void setStatus(PlaylistStatus status)
	{
		this.status = status;
		SharedPreferences prefs = this.getSharedPreferences(Radio42053_PlaylistManager.SHARED_PREFS_BASE_NAME, Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(Radio42053_PlaylistManager.STATUS_KEY, status.name());
				editor.commit();
			}
		}
	}

	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}
}
