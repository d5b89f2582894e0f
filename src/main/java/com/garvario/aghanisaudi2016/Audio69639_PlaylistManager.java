package com.garvario.aghanisaudi2016;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that runs LOAD, EXPAND and SAVE one at a time on its worker thread, while CANCEL
 * is handled at once in onStartCommand. Each step's status is mirrored into SharedPreferences so
 * that static helpers can report progress without a service instance. Action, broadcast and
 * preference names carry this class's own prefix, but the extra keys are plain, so the same extra
 * names are read by every manager that shares them.
 */
public class Audio69639_PlaylistManager extends IntentService
{
	// actions
	public static final String ACTION_EXPAND =
			"com.garvario.aghanisaudi2016.Audio69639.PlaylistManager.action.EXPAND";
	public static final String ACTION_LOAD =
			"com.garvario.aghanisaudi2016.Audio69639.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE =
			"com.garvario.aghanisaudi2016.Audio69639.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL =
			"com.garvario.aghanisaudi2016.Audio69639.PlaylistManager.action.CANCEL";
	
	// broadcasts
	public static final String BROADCAST_PLAYLIST_LOADED =
			"com.garvario.aghanisaudi2016.Audio69639.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED =
			"com.garvario.aghanisaudi2016.Audio69639.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_PLAYLIST_EXPANDED =
			"com.garvario.aghanisaudi2016.Audio69639.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED =
			"com.garvario.aghanisaudi2016.Audio69639.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR =
			"com.garvario.aghanisaudi2016.Audio69639.PlaylistManager.broadcast.ERROR";

	// broadcast extras
	public static final String EXTRA_FILENAME =
			"com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_FILES_RES_ID =
			"com.garvario.aghanisaudi2016.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS =
			"com.garvario.aghanisaudi2016.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_PLAYLIST_ID =
			"com.garvario.aghanisaudi2016.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_STATUS = 
			"com.garvario.aghanisaudi2016.PlaylistManager.extra.STATUS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING =
			"com.garvario.aghanisaudi2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	public static final String EXTRA_TITLES_RES_ID =
			"com.garvario.aghanisaudi2016.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID =
			"com.garvario.aghanisaudi2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID =
			"com.garvario.aghanisaudi2016.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	// preferences
	private static final String PREFS_FILE_NAME =
			"com.garvario.aghanisaudi2016.Audio69639.PlaylistManager";
	private static final String PREF_STATUS = "STATUS";
	
	// for indicating to clients what the background tasks are up to
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	// currently held Playlist
	private static Playlist currentPlaylist;

	// for load or save operations
	private volatile PlaylistFile playlistStore;
	
	// for expand operations
	private volatile PlaylistExpander playlistExpander;
	
	// for cancel operation
	private volatile boolean cancelRequested;
	
	/**
	 * Exposes the currently held Playlist
	 * 
	 * @return Returns the current Playlist instance
	 */
	static Playlist getCurrentPlaylist()
	{
		// Returns null until a LOAD or EXPAND succeeds or setCurrentPlaylist is called.
		return currentPlaylist;
	}

	/**
	 * Public constructor - no-arg
	 */
	public Audio69639_PlaylistManager()
	{
		super("Audio69639_PlaylistManager");
	}

	/**
	 * Loads (ostensibly, persisted) playlist from device storage
	 * Returns null on failure or NOT FOUND or access problems
	 * Doesn't return stale (old) objects unless the age check is waived
	 * 
	 * @param filename		filename of Playlist to read in
	 * @param askedMaxAge	maximum age (relative to now) of Playlist file in msecs
	 *                      just read in; if < 1, this requirement is waived
	 */
	private Playlist loadPlaylist(String filename, long askedMaxAge)
	{
		Playlist playlist = null;
		
		// make new (empty) file store object
		playlistStore = new PlaylistFile();
		
		if (playlistStore != null)
		{
			try 
			{
				// time now;
				// read stored Playlist object in;
				// check that file hasn't been cancelled or got errors;
				// if read was successful, check age of Playlist object and
				//     accept only as long as asked for;
				// if all was successful, set status to (vaguely positive) FRESH
				long now = System.currentTimeMillis();
				// If loading stops through cancellation without throwing, status stays LOADING
				// and null is returned; onHandleIntent then detects it by checking isCancelled.
				// An internal error without throwing sets ERROR_LOADING and returns null.
				playlistStore.load(this, filename);
				// The age check runs after load() because the stored timestamp only exists once
				// the file has been read. Example: now=1,000,000 and timestamp=900,000 give an age
				// of 100,000 ms, which is accepted under the one-day default of 86,400,000.
				if (!(playlistStore.isCancelled() || playlistStore.hasError()))
				{
					// calculate Playlist file's age in milliseconds
					long msSinceEpoch = now - playlistStore.timestamp;

					// if age check is requested, check it and set status as appropriate
					if (askedMaxAge <= 0 || ((msSinceEpoch >= 0) && (msSinceEpoch <= askedMaxAge)))
					{
						// if file wasn't cancelled or got errors, read object
						playlist = playlistStore.getPlaylist(this);
						// A negative age (timestamp later than now) fails the check and counts as
						// STALE unless askedMaxAge <= 0 waives it.
						setStatus(PlaylistStatus.FRESH);
					}
					else
						setStatus(PlaylistStatus.STALE);
				}
				else if (!playlistStore.isCancelled())
					setStatus(PlaylistStatus.ERROR_LOADING);
			}
			catch (FileNotFoundException exception)
			{
				setStatus(PlaylistStatus.NOT_FOUND);
			}
			catch (IOException exception)
			{
				exception.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}
	
	/**
	 * Retrieves enumerated task status from SharedPreferences
	 * 
	 * @param contextWrapper		an existing API object with access to preferences
	 * 
	 * @return	PlaylistStatus			enumerated task status
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper)
	{
		// set-up
		PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
		// Status is read from preferences rather than the instance field, so callers without a
		// reference to the running service still see the latest step.
		SharedPreferences playlistPreferences = contextWrapper.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
		
		// digest preferences, if any
		if (playlistPreferences != null)
		{
			// The stored string must be the name of a PlaylistStatus constant, because valueOf
			// throws for any other text.
			if (playlistPreferences.contains(PREF_STATUS))
				playlistStatus = PlaylistStatus.valueOf(playlistPreferences.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}

		return playlistStatus;
	}
	
	/**
	 * Sets the currently held Playlist
	 * 
	 * @param playlist 		new Playlist instance to hold as current
	 */
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}
	
	/**
	 * Saves playlist state object to device storage
	 * 
	 * @param playlist		Playlist instance holding in-memory objects to be persisted
	 * @param filename		filename of Playlist to write out
	 */
	private void savePlaylist(Playlist playlist, String filename)
	{
		// A null or empty filename, or a missing playlist, skips the write and falls through to
		// ERROR_SAVING.
		if ((playlist != null) && (filename != null) && !("".equals(filename)))
		{
			setStatus(PlaylistStatus.SAVING);
			
			// make new file store object holding the playlist
			playlistStore = new PlaylistFile(playlist);
			
			if (playlistStore != null)
			{
				try 
				{
					// save playlist to internal storage;
					// broadcast completion
					playlistStore.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					Intent intent = new Intent();
					intent.setAction(BROADCAST_PLAYLIST_SAVED);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(intent);
					return;
				}
				
				catch (IOException exception)
				{
					// there's been some IO error
					exception.printStackTrace();
				}
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		this.broadcastError(filename, null);
	}
	
	/**
	 * Writes enumerated task status to SharedPreferences
	 * 
	 * @param playlistStatus		enumerated task status
	 */
	private void setStatus(PlaylistStatus playlistStatus)
	{
		this.status = playlistStatus;
		SharedPreferences prefs = getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null)
			{
				editor.putString(PREF_STATUS, playlistStatus.name());
				// commit() writes synchronously, so the next getStatus call from any component
				// sees this value.
				editor.commit();
			}
		}
	}

	/**
	 * Broadcasts error message, optionally with EXTRA_FILENAME and/or EXTRA_PLAYLIST_ID
	 * to include matching extra vals
	 * 
	 * @param filename		filename associated with the erroring task, if any
	 * @param playlistIDd	Playlist ID associated with the erroring task, if any
	 */
	private void broadcastError(String filename, String playlistIDd)
	{
		// we will insert at least the current status; ...
		Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		// This sends the instance field, so callers must call setStatus before broadcastError or
		// the broadcast carries the previous status.
		intent.putExtra(EXTRA_STATUS, status.name());

		// ... maybe also filename; ...
		if (filename != null)
			intent.putExtra(EXTRA_FILENAME, filename);
		
		// ... and maybe its Playlist ID, too
		if (playlistIDd != null)
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistIDd);
		
		// broadcast error
		sendBroadcast(intent);
	}
	
	/**
	 * Determines whether expand step is running in background
	 * 
	 * @param contextWrapper		an existing API object with access to preferences
	 * 
	 * @return	boolean			whether expand step is running
	 */
	static boolean isExpanding(ContextWrapper contextWrapper)
	{
		return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	/**
	 * Determines whether load or expand step is running in background
	 * 
	 * @param contextWrapper		an existing API object with access to preferences
	 * 
	 * @return	boolean			whether load or expand step is running
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = getStatus(contextWrapper);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	/**
	 * Determines whether save or expand step is running in background
	 * 
	 * @param contextWrapper		an existing API object with access to preferences
	 * 
	 * @return	boolean			whether save or expand step is running
	 */
	static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
	{
		PlaylistStatus status = getStatus(contextWrapper);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
	}

	@Override
	public void onDestroy()
	{
		// cancel an unfinished load task if alive;
		// note: we *do not* cancel it while it is *saving* data
		if ((this.status != PlaylistStatus.SAVING) && (this.playlistStore != null) && 
				(this.playlistStore.isPending() || this.playlistStore.isRunning()))
		{
			// Cancelling here is skipped while the status is SAVING, so a write in progress is not
			// cut off and left as a partial file.
			this.playlistStore.state = TaskState.CANCELLED;
		}
		
		// ditto for expander task
		if ((this.playlistExpander != null) && (this.playlistExpander.isPending() || this.playlistExpander.isRunning()))
		{
			this.playlistExpander.cancel();
		}
		
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		// if nothing was passed in, we can't do anything
		if (intent != null)
		{
			// get action we're supposed to take
			final String action = intent.getAction();
			
			// carry out action
			if (ACTION_LOAD.equals(action))
			{
				// set status (and record in preferences)...
				setStatus(PlaylistStatus.LOADING);
				
				// get specified filename, if any;
				// also get caller's maximum age, if any;
				// maximum age is by default 1 day
				String filename = intent.getStringExtra(Audio69639_PlaylistManager.EXTRA_FILENAME);
				// 86,400,000 ms = 24 * 60 * 60 * 1000, which is one day. A caller can pass 0 or a
				// negative value to accept a file of any age.
				long maxLoadedPlaylistAge = intent.getLongExtra(Audio69639_PlaylistManager.EXTRA_MAX_AGE_MILLISECS,
						86400000L);
				
				// if filename was specified, attempt to load; ...
				if ((filename != null) && !("".equals(filename)))
				{
					Playlist playlist = loadPlaylist(filename, maxLoadedPlaylistAge);

					// before proceeding, check to see whether we've been put to sleep
					if (cancelRequested || ((this.playlistStore != null) && this.playlistStore.isCancelled()) ||
							((this.playlistExpander != null) && this.playlistExpander.isCancelled()))
					{
						// put to sleep in middle of loading playlists from file store
						this.setStatus(PlaylistStatus.CANCELLED_LOADING);
						this.broadcastError(filename, null);
					}
					else if (playlist != null)
					{
						if (playlist != null)
						{
							// broadcast availability of new Playlist and status of operation
							Intent localIntent = new Intent();
							localIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The static field is set before the broadcast goes out, so receivers
							// can call getCurrentPlaylist as soon as they get it.
							Audio69639_PlaylistManager.currentPlaylist = playlist;
							localIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(localIntent);
						}
					}
					else
					{
						// broadcast failure to obtain new Playlist
						Intent localIntent = new Intent();
						localIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						localIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The status lets receivers tell STALE, NOT_FOUND and ERROR_LOADING apart,
						// since all of them end with a null playlist.
						localIntent.putExtra(EXTRA_STATUS, this.status.name());
						localIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(localIntent);
					}
				}
				else
				{
					// ... otherwise handle as error condition
					this.setStatus(PlaylistStatus.ERROR_LOADING);
					this.broadcastError(filename, null);
				}
			}
			else if (ACTION_EXPAND.equals(action))
			{
				// set status (and record in preferences)...
				setStatus(PlaylistStatus.EXPANDING);

				// get incoming parameters on current Playlist
				Playlist playlist = Audio69639_PlaylistManager.currentPlaylist;
				if (playlist != null)
				{
					// The id is captured up front because playlist may be set to null below, and
					// error broadcasts still need it.
					String receivedPlaylistID = playlist.getId();
					// Each resource id must name a string-array resource. The default of 0 names
					// none, and getStringArray throws Resources.NotFoundException for it.
					int filesResID = intent.getIntExtra(Audio69639_PlaylistManager.EXTRA_FILES_RES_ID, 0);
					int titlesResID = intent.getIntExtra(Audio69639_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
					int descriptionsResID = intent.getIntExtra(Audio69639_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
					int trackTypesResID = intent.getIntExtra(Audio69639_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
					boolean shouldSaveAfter = false;
					String filename = intent.getStringExtra(Audio69639_PlaylistManager.EXTRA_FILENAME);
					// A missing filename (null) still passes this test, so the save flag is read;
					// savePlaylist then rejects the null name and reports ERROR_SAVING.
					if (!"".equals(filename))
						shouldSaveAfter = intent.getBooleanExtra(Audio69639_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false);

					// check to see whether we've been put to sleep
					// before we do the work of expanding the Playlist
					if (cancelRequested)
					{
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, playlist.getId());
						playlist = null;
						return;
					}
					else
					{
						// do expansion from incoming Playlist prototype;
						Resources resources = getResources();
						if (resources != null)
						{
							// assemble info necessary to recalculate URLs, track titles, etc.
							playlistExpander = new PlaylistExpander(playlist.getId(), playlist.getName());
							if (playlistExpander != null)
							{
								String[] trackURLs = resources.getStringArray(filesResID);
								String[] trackTitles = resources.getStringArray(titlesResID);
								String[] trackDescriptions = resources.getStringArray(descriptionsResID);
								String[] trackTypesStr = resources.getStringArray(trackTypesResID);
								playlist = playlistExpander.withCurrentTrack(playlist.getCurrentTrack()).withPlaybackPosition(playlist.getPlaybackPosition()).withRepeatMode(playlist.getRepeatMode()).
										withShuffleMode(playlist.getShuffleMode()).withTracks(trackURLs, trackTitles, trackDescriptions, trackTypesStr).build();
							}
							else
								playlist = null;
						}
						else
							playlist = null;
					}
					// The expander may have been cancelled from onStartCommand while build() ran.
					// That takes precedence over a playlist that was produced anyway.
					if ((this.playlistExpander != null) && this.playlistExpander.isCancelled())
					{
						// put to sleep in middle of expanding the playlist
						this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						this.broadcastError(null, receivedPlaylistID);
					}
					else if (playlist != null)
					{
						// broadcast availability of new, expanded Playlist and status of operation
						setStatus(PlaylistStatus.EXPANDED);
						if (playlist != null)
						{
							Intent localIntent = new Intent();
							localIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							localIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// As with loading, the new playlist is published before the broadcast
							// so receivers can fetch it.
							Audio69639_PlaylistManager.currentPlaylist = playlist;
							localIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(localIntent);
						}
						
						// handle auto-store-after-expansion case
						if (shouldSaveAfter)
						{
							// Saving happens only after the EXPANDED broadcast, so a later save
							// failure arrives as a separate ERROR broadcast.
							savePlaylist(playlist, filename);
						}
					}
					else
					{
						this.setStatus(PlaylistStatus.ERROR_EXPANDING);
						this.broadcastError(null, receivedPlaylistID);
					}
				}
				else
				{
					// no Playlist to expand
					this.setStatus(PlaylistStatus.ERROR_EXPANDING);
					this.broadcastError(null, null);
				}
			}
			else if (ACTION_SAVE.equals(action))
			{
				// set status (and record in preferences)...
				setStatus(PlaylistStatus.SAVING);

				// use the currently held Playlist;
				// get specified filename, if any
				final Playlist playlist = Audio69639_PlaylistManager.currentPlaylist;
				// Status was already set to SAVING above, so isSavingOrExpanding is true before
				// savePlaylist runs its own checks.
				final String filename = intent.getStringExtra(Audio69639_PlaylistManager.EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			}
		}
	}

	/**
	 * Over-ridden to catch cancellation intents into long-running tasks.
	 *
	 * @param intent	incoming intent
	 * @param flags		start flags
	 * @param startId	system start identifier
	 */
	@Override
	public int onStartCommand(final Intent intent, int flags, int startId)
	{
		// get action we're supposed to take
		if (intent != null)
		{
			final String action = intent.getAction();
			if (ACTION_CANCEL.equals(action))
			{
				// Once set, this stays true for the life of this instance, so any LOAD or EXPAND
				// it handles later reports itself as cancelled.
				this.cancelRequested = true;
				if (this.playlistStore != null)
				{
					// put to sleep one unfinished load/save task if alive
					this.playlistStore.state = TaskState.CANCELLED;
				}
				if (this.playlistExpander != null)
				{
					// put to sleep one unfinished expander task if alive
					this.playlistExpander.cancel();
				}
				stopSelf();
			}
       }
	
       // This runs on the main thread, ahead of the worker queue, so a CANCEL can reach a task
       // that is already running. The intent is still passed on and queued, but onHandleIntent has
       // no CANCEL branch and ignores it.
       return super.onStartCommand(intent, flags, startId);
	}
}
