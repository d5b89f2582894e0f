package com.garvario.aghanisaudi2016;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * IntentService that loads, expands and saves a Playlist on its worker thread, one intent at a
 * time, and reports each result by broadcast. Its status is kept under its own preference file
 * name, separate from any other manager.
 */
public class Audio69762_PlaylistManager extends IntentService {


	/**
	 * Static, so it outlives this service instance; it is null until a load or expand succeeds, or
	 * until a caller sets it.
	 */
	private static Playlist     currentPlaylist;
	private volatile PlaylistFile       storage;
	private volatile PlaylistBuilder    expander;
	/**
	 * Written on the main thread and read on the worker thread, which is why it is volatile. It is
	 * never cleared, so after a cancel every later intent handled by this instance counts as
	 * cancelled.
	 */
	private volatile boolean            cancelled;


	private volatile PlaylistStatus status;


	public Audio69762_PlaylistManager() {
		super("Audio69762_PlaylistManager");

		// No work has been requested yet
		this.status    = PlaylistStatus.UNKNOWN;

	} // End of constructor


	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	} // End getCurrentPlaylist method


	/**
	 * Returns null on every failure path; status gives the reason. A cancelled load that raises no
	 * exception leaves status at LOADING.
	 */
	private Playlist     loadPlaylist(final String playlistFilename,
	                                  final long   maxAgeMilliSecs)
	{
		Playlist playlist       = null;
		long     playlistAge    = 0L;

		storage = new PlaylistFile();
		if (storage == null) {
			return playlist;
		}

		try {
			// The time is taken before reading, so the time spent reading does not count toward
			// the file's age.
			long currentTimeMillis = System.currentTimeMillis();
			storage.load(this, playlistFilename);

			// The load may have been cancelled or may have failed meanwhile;
			// no Playlist is created then.
			if (storage.isCancelled() || storage.isFailed()) {
				if (storage.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
				return playlist;
			}

			// A negative age, meaning a saved time in the future, is rejected as well. For
			// example, with a max of 86400000 ms, a file that is 90000000 ms old is STALE.
			playlistAge = currentTimeMillis - storage.timestamp;
			// A max age of zero or less disables the age check.
			if (maxAgeMilliSecs > 0L) {
				if (playlistAge < 0L || playlistAge > maxAgeMilliSecs) {
					// The file was read but is too old to be used
					setStatus(PlaylistStatus.STALE);
					return playlist;
				}
			}

			playlist = storage.getPlaylist(this);

            // The file was loaded and is not too old
            setStatus(PlaylistStatus.FRESH);
		}
		catch (FileNotFoundException e) {
			// The caller can find out about this by seeing that status is
			// PlaylistStatus.NOT_FOUND
			setStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException e) {
			// Caller can find out about this by reading status and seeing
			// that it's PlaylistStatus.ERROR_LOADING
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		}


		return playlist;

	} // End loadPlaylist method


	/**
	 * Static, so no instance is needed; it returns UNKNOWN until setStatus has stored a value.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {

		final String PREF_FILE_NAME = "com.garvario.aghanisaudi2016.Audio69762.PlaylistManager";

		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(
			PREF_FILE_NAME,
			MODE_PRIVATE
		);
		if ( prefs != null && prefs.contains("STATUS") ) {
			String statusString = prefs.getString(
				"STATUS", PlaylistStatus.UNKNOWN.name()
			);

			// valueOf throws IllegalArgumentException if the stored name matches no constant.
			status = PlaylistStatus.valueOf(statusString);
		}

		return status;

	} // End readStatus method


	static void setCurrentPlaylist(Playlist newPlaylist) {
		currentPlaylist = newPlaylist;
	} // End setCurrentPlaylist method


	/**
	 * On success it sets SAVED and broadcasts PLAYLIST_SAVED. Bad input or an IOException ends in
	 * ERROR_SAVING plus an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String playlistFilename)
	{
		if (playlist != null && playlistFilename != null &&
			!"".equals(playlistFilename))
		{
			setStatus(PlaylistStatus.SAVING);

			storage = new PlaylistFile(playlist);
			if (storage == null) { return; }

			try {
				// This will throw an IOException if there is a problem.
				storage.save(this, playlistFilename);

				setStatus(PlaylistStatus.SAVED);

				// Tell listeners which file the playlist was saved to
				Intent intent = new Intent();
				intent.setAction(
						"com.garvario.aghanisaudi2016.Audio69762"
								+ ".PlaylistManager"
								+ ".broadcast.PLAYLIST"
								+ "_SAVED"
				);
				intent.addCategory(Intent.CATEGORY_DEFAULT);

				intent.putExtra(
						"com.garvario.aghanisaudi2016"
								+ ".PlaylistManager"
								+ ".extra.FILENAME",
						playlistFilename
				);

				sendBroadcast(intent);

				return;
			}
			catch (IOException e) {
				// Caller can find out about this by reading status and seeing
				// that it's PlaylistStatus.ERROR_SAVING
				e.printStackTrace();
			}

		} // If the playlist & filename aren't bad

		// Bad input or the save failed
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(playlistFilename, null);

	} // End savePlaylist method


	private void setStatus(PlaylistStatus newStatus) {

		final String PREF_FILE_NAME = "com.garvario.aghanisaudi2016.Audio69762.PlaylistManager";

		status = newStatus;

		// Persist the status so that it can be read without this instance
		SharedPreferences prefs = getSharedPreferences(
			PREF_FILE_NAME,
			MODE_PRIVATE
		);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("STATUS", newStatus.name());
				// commit writes synchronously, so readers see the new status before the broadcast
				// that follows.
				prefsEditor.commit();
			}
		} // If we obtained a reference to the SharedPreferences file

	} // End setStatus method


	/**
	 * The STATUS extra comes from the status field, so call setStatus first.
	 */
	private void broadcastError(String playlistFilename, String playlistID) {

		Intent intent = new Intent();
		intent.setAction(
			"com.garvario.aghanisaudi2016.Audio69762"
			+ ".PlaylistManager"
			+ ".broadcast.ERROR"
		);
		intent.addCategory(Intent.CATEGORY_DEFAULT);

		intent.putExtra(
			"com.garvario.aghanisaudi2016"
			+ ".PlaylistManager"
			+ ".extra.STATUS",
			status.name()
		);

		if (playlistFilename != null) {
			intent.putExtra(
					"com.garvario.aghanisaudi2016" +
							".PlaylistManager" +
							".extra.FILENAME",
					playlistFilename
			);
		}

		if (playlistID != null) {
			intent.putExtra(
					"com.garvario.aghanisaudi2016" +
							".PlaylistManager" +
							".extra.PLAYLIST_ID",
					playlistID
			);
		}

		sendBroadcast(intent);

	} // End broadcastError method


	static boolean isExpanding(ContextWrapper context) {
		return ( readStatus(context) ==
								PlaylistStatus.EXPANDING );
	} // End isExpanding method


	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return ( status == PlaylistStatus.LOADING ||
				 status == PlaylistStatus.EXPANDING );
	} // End isLoadingOrExpanding method


	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return ( status == PlaylistStatus.SAVING ||
				 status == PlaylistStatus.EXPANDING );
	} // End isSavingOrExpanding method


	@Override
	public void onCreate() {
		super.onCreate();
	} // End onCreate method


	/**
	 * The SAVING check covers only the storage task; the expander is cancelled regardless of
	 * status.
	 */
	@Override
	public void onDestroy() {
		// A save in progress is left to finish; other running work is cancelled
		if (status != PlaylistStatus.SAVING) {
			if (storage != null) {
				if (storage.isRunning() || storage.isPending()) {
					storage.state = TaskState.CANCELLED;
				}
			}
		}

        if (expander != null) {
			if (expander.isRunning() || expander.isPending()) {
				expander.cancel();
			}
		}

		super.onDestroy();

	} // End onDestroy method


	@Override
	protected void onHandleIntent(Intent intent) {
		if ( intent == null ) { return; }

		String action = intent.getAction();


		if ( "com.garvario.aghanisaudi2016.Audio69762.PlaylistManager.action.LOAD".equals(action) ) {
			setStatus(PlaylistStatus.LOADING);

			String playlistFilename = intent.getStringExtra(
				"com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME"
			);

			// Defaults to one day
			long maxAgeMilliSecs = intent.getLongExtra(
				"com.garvario.aghanisaudi2016.PlaylistManager.extra.MAX_AGE_MILLISECS",
				86400000L
			);

			if (playlistFilename == null || "".equals(playlistFilename)) {
				setStatus(PlaylistStatus.ERROR_LOADING);
				broadcastError(playlistFilename, null);

				return;
			}


            Playlist tempPlaylist   = null;

			tempPlaylist = loadPlaylist(playlistFilename, maxAgeMilliSecs);

			// If we were cancelled while working, report that instead
			if (cancelled || (storage != null && storage.isCancelled()) ||
					(expander != null && expander.isCancelled()) )
			{
				setStatus(PlaylistStatus.CANCELLED_LOADING);
				broadcastError(playlistFilename, null);

				return;
			}


			if (tempPlaylist != null) {
				if ( tempPlaylist != null ) {
					currentPlaylist         = tempPlaylist;


					Intent broadcast = new Intent();
					broadcast.setAction(
							"com.garvario.aghanisaudi2016.Audio69762"
									+ ".PlaylistManager"
									+ ".broadcast.PLAYLIST"
									+ "_LOADED"
					);

					broadcast.addCategory(Intent.CATEGORY_DEFAULT);

					// The Playlist itself is handed over through the static
					// current Playlist, not through an extra.
					broadcast.putExtra(
							"com.garvario.aghanisaudi2016" +
									".PlaylistManager" +
									".extra.FILENAME",
							playlistFilename
					);
					sendBroadcast(broadcast);
				}
			}
			else {
				// This branch covers STALE, NOT_FOUND and ERROR_LOADING, told apart by the STATUS
				// extra.
				Intent broadcast = new Intent();
				broadcast.setAction(
						"com.garvario.aghanisaudi2016.Audio69762"
								+ ".PlaylistManager"
								+ ".broadcast.PLAYLIST"
								+ "_NOT_LOADED"
				);

				broadcast.addCategory(Intent.CATEGORY_DEFAULT);

				// The status tells the receiver why nothing was loaded
				broadcast.putExtra(
						"com.garvario.aghanisaudi2016" +
								".PlaylistManager" +
								".extra.STATUS",
						status.name()
				);
				broadcast.putExtra(
						"com.garvario.aghanisaudi2016" +
								".PlaylistManager" +
								".extra.FILENAME",
						playlistFilename
				);
				sendBroadcast(broadcast);
			}


			return;
		}
		else if ("com.garvario.aghanisaudi2016.Audio69762.PlaylistManager.action.EXPAND".equals(action)) {
			setStatus(PlaylistStatus.EXPANDING);
			// Builds a new Playlist from the current one plus the tracks
			// listed in the given string-array resources.

			Playlist defaultPlaylist        = currentPlaylist;
			Playlist expandedPlaylist       = null;
			String   sessionID              = null;
			int      tracksResID            = 0;
			int      titlesResID            = 0;
			int      descriptionsResID      = 0;
			int      trackTypesResID        = 0;
			String   playlistFilename       = null;
			boolean  saveBeforeFinished     = false;


			if (defaultPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, null);
				return;
			}

			sessionID = defaultPlaylist.getId();


			// A missing resource ID defaults to 0, and getStringArray throws
			// Resources.NotFoundException for it.
			tracksResID       = intent.getIntExtra(
				"com.garvario.aghanisaudi2016.PlaylistManager.extra.FILES_RES_ID", 0
			);
			titlesResID       = intent.getIntExtra(
				"com.garvario.aghanisaudi2016.PlaylistManager.extra.TITLES_RES_ID", 0
			);
			descriptionsResID = intent.getIntExtra(
				"com.garvario.aghanisaudi2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID",0
			);
			trackTypesResID   = intent.getIntExtra(
				"com.garvario.aghanisaudi2016.PlaylistManager.extra.TRACK_TYPES_RES_ID",0
			);

			playlistFilename = intent.getStringExtra(
				"com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME"
			);

			// A null filename passes this check, and savePlaylist later reports ERROR_SAVING for
			// it.
			if (!"".equals(playlistFilename) && intent.getBooleanExtra(
				"com.garvario.aghanisaudi2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
				false
			)) {
				saveBeforeFinished = true;
			}


			// Check to be sure that we weren't asked to halt.
			if (cancelled) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, defaultPlaylist.getId());
				return;
			}
			else if (defaultPlaylist != null) {
				Resources resources = getResources();
				if ( resources != null ) {
					expander = new PlaylistBuilder(
							defaultPlaylist.getId(),
							defaultPlaylist.getName()
					);

					if (expander != null) {
						String[] tracksList = resources.getStringArray(
							tracksResID
						);
						String[] titlesList = resources.getStringArray(
							titlesResID
						);
						String[] desclList  = resources.getStringArray(
							descriptionsResID
						);
						String[] trackTypes = resources.getStringArray(
							trackTypesResID
						);


						// The current Playlist's ID, name and content are kept, and the resource
						// tracks are appended after them.
						expandedPlaylist = expander.setDescription(
							defaultPlaylist.getDescription()
						).setTracks(
							defaultPlaylist.getTracks()
						).addTracks(
							tracksList, titlesList, desclList, trackTypes
						).build();
					}
				} // If the resources are available
			} // If the current playlist is also available...


			if (expander != null && expander.isCancelled()) {
				setStatus(PlaylistStatus.CANCELLED_EXPANDING);
				broadcastError(null, sessionID);
			}
			else if (expandedPlaylist == null) {
				setStatus(PlaylistStatus.ERROR_EXPANDING);
				broadcastError(null, sessionID);
			}
			else {
				setStatus(PlaylistStatus.EXPANDED);

				if (expandedPlaylist != null) {
					Intent broadcast = new Intent();
					broadcast.setAction(
							"com.garvario.aghanisaudi2016.Audio69762"
									+ ".PlaylistManager"
									+
									".broadcast.PLAYLIST_EXPANDED"
					);
					broadcast.addCategory(Intent.CATEGORY_DEFAULT);

					// The expanded Playlist becomes the current one; only its
					// ID goes into the broadcast.
					currentPlaylist = expandedPlaylist;
					broadcast.putExtra(
							"com.garvario.aghanisaudi2016" +
									".PlaylistManager" +
									".extra.PLAYLIST_ID",
							expandedPlaylist.getId()
					);

					sendBroadcast(broadcast);
				}


				if (saveBeforeFinished) {
					savePlaylist(expandedPlaylist, playlistFilename);
				}
			}


			return;
		}
		else if ( "com.garvario.aghanisaudi2016.Audio69762.PlaylistManager.action.SAVE".equals(action) ) {
			setStatus(PlaylistStatus.SAVING);

			String playlistFilename =
				intent.getStringExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME");

			savePlaylist(currentPlaylist, playlistFilename);

			return;
		}
		else if ( "com.garvario.aghanisaudi2016.Audio69762.PlaylistManager.action.CANCEL".equals(action) ) {
			// Cancelling is handled in onStartCommand
		}

	} // End onHandleIntent method


	/**
	 * Runs on the main thread, so a cancel takes effect while the worker thread is still busy.
	 */
	@Override
	public int onStartCommand(
		Intent intent, int flags, int startId
	)
	{
		if (intent != null) {
			String action = intent.getAction();

			// Cancel right away instead of waiting for onHandleIntent
			if ( "com.garvario.aghanisaudi2016.Audio69762.PlaylistManager.action.CANCEL".equals(action) ) {
				cancelled = true;

				if (storage != null) {
					storage.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}

				// stopSelf stops the service once queued work ends; the CANCEL intent itself does
				// nothing in onHandleIntent.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	} // End onStartCommand method


} // End Audio69762_PlaylistManager class
