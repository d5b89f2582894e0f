/*
 * Runs playlist jobs one at a time on the IntentService worker thread. ACTION_LOAD reads a stored
 * playlist, checks its age and keeps it in a static slot. ACTION_EXPAND rebuilds that kept
 * playlist with tracks from four string-array resources and can then save it. ACTION_SAVE writes
 * the kept playlist to a file. Each step records its PlaylistStatus both in a volatile field and
 * in private SharedPreferences, and reports the result by broadcast. ACTION_CANCEL is handled on
 * the calling thread in onStartCommand, so it can flag and stop work that is already running.
 */
package com.garvario.aghanisaudi2016;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio69644_PlaylistManager extends IntentService {

	/**
	 * Request actions are namespaced with this class's segment, so intents meant for it do not
	 * match another manager's actions.
	 */
	public static final String ACTION_LOAD =
		"com.garvario.aghanisaudi2016.Audio69644.PlaylistManager.action.LOAD";

	public static final String ACTION_CANCEL =
		"com.garvario.aghanisaudi2016.Audio69644.PlaylistManager.action.CANCEL";

	public static final String ACTION_EXPAND =
		"com.garvario.aghanisaudi2016.Audio69644.PlaylistManager.action.EXPAND";

	public static final String ACTION_SAVE =
		"com.garvario.aghanisaudi2016.Audio69644.PlaylistManager.action.SAVE";

	/**
	 * Result broadcasts all carry Intent.CATEGORY_DEFAULT; receivers filter on these action
	 * strings.
	 */
	public static final String BROADCAST_ACTION_PLAYLIST_LOADED =
		"com.garvario.aghanisaudi2016.Audio69644.PlaylistManager.broadcast.PLAYLIST_LOADED";

	public static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED =
		"com.garvario.aghanisaudi2016.Audio69644.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	public static final String BROADCAST_ACTION_PLAYLIST_EXPANDED =
		"com.garvario.aghanisaudi2016.Audio69644.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

	public static final String BROADCAST_ACTION_PLAYLIST_SAVED =
		"com.garvario.aghanisaudi2016.Audio69644.PlaylistManager.broadcast.PLAYLIST_SAVED";

	public static final String BROADCAST_ACTION_ERROR =
		"com.garvario.aghanisaudi2016.Audio69644.PlaylistManager.broadcast.ERROR";

	/**
	 * Extra keys carry no class-specific segment, so the same key names can be read from any
	 * manager's intents.
	 */
	public static final String EXTRA_FILENAME =
		"com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME";

	public static final String EXTRA_MAX_AGE_MILLISECS =
		"com.garvario.aghanisaudi2016.PlaylistManager.extra.MAX_AGE_MILLISECS";

	public static final String EXTRA_FILES_RES_ID =
		"com.garvario.aghanisaudi2016.PlaylistManager.extra.FILES_RES_ID";

	public static final String EXTRA_TITLES_RES_ID =
		"com.garvario.aghanisaudi2016.PlaylistManager.extra.TITLES_RES_ID";

	public static final String EXTRA_DESCRIPTIONS_RES_ID =
		"com.garvario.aghanisaudi2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	public static final String EXTRA_TRACK_TYPES_RES_ID =
		"com.garvario.aghanisaudi2016.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	public static final String EXTRA_SAVE_AFTER_EXPANDING =
		"com.garvario.aghanisaudi2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	public static final String EXTRA_STATUS =
		"com.garvario.aghanisaudi2016.PlaylistManager.extra.STATUS";

	public static final String EXTRA_PLAYLIST_ID =
		"com.garvario.aghanisaudi2016.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * Prefs file holding only the PREF_STATUS entry, written by setStatus and read by the static
	 * status helpers.
	 */
	public static final String SHARED_PREFS_NAME =
		"com.garvario.aghanisaudi2016.Audio69644.PlaylistManager";

	public static final String PREF_STATUS = 
		"STATUS";

	/**
	 * Static, so a playlist loaded by one intent stays available to later EXPAND and SAVE intents
	 * and to getLoadedPlaylist, even after this service instance is destroyed, as long as the
	 * process lives.
	 */
	private static Playlist loadedPlaylist;                               // last loaded or expanded playlist

	/**
	 * Read by broadcastError and the NOT_LOADED broadcast, so it must be set before either is
	 * sent.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;      // status of last task
	/**
	 * Written on the main thread by onStartCommand and read on the worker thread, hence volatile.
	 */
	private volatile boolean cancelled;                                   // set when a cancel request arrives
	/**
	 * Replaced by each load and save call; onStartCommand and onDestroy reach the running task
	 * through it to cancel it.
	 */
	private volatile PlaylistFile store;                                  // storage object reference
	private volatile PlaylistBuilder expander;                            // playlist builder reference

	static Playlist getLoadedPlaylist() {

		return loadedPlaylist;
	}

	static void setLoadedPlaylist(final Playlist playlist) {

		loadedPlaylist = playlist;
	}

	/**
	 * Lets other components learn the last recorded status without binding to the service; returns
	 * UNKNOWN when no status has been written yet.
	 */
	static PlaylistStatus readStatus(final ContextWrapper context) {

		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);

		if(prefs != null && prefs.contains(PREF_STATUS)) {

			// The stored text is always an enum name written by setStatus, so valueOf maps it back
			// to the same constant.
			status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	/**
	 * SAVING and EXPANDING both count because an expand can be followed by a save of the same
	 * playlist.
	 */
	static boolean isSavingOrExpanding(final ContextWrapper context) {
		PlaylistStatus file_status = readStatus(context);
		return (file_status == PlaylistStatus.SAVING || file_status == PlaylistStatus.EXPANDING) ? true : false;
	}

	static boolean isExpanding(final ContextWrapper context) {
		PlaylistStatus file_status = readStatus(context);
		return file_status == PlaylistStatus.EXPANDING ? true : false;
	}

	static boolean isLoadingOrExpanding(final ContextWrapper context) {
		PlaylistStatus file_status = readStatus(context);
		return (file_status == PlaylistStatus.LOADING || file_status == PlaylistStatus.EXPANDING) ? true : false;
	}

	public Audio69644_PlaylistManager() {

		super("Audio69644_PlaylistManager");
	}

	@Override
	public void onCreate() {

		super.onCreate();
	}

	@Override
	public void onDestroy() {

		// While saving, the storage task is left running so a half-written file is not abandoned;
		// the builder is cancelled in every case.
		if(status != PlaylistStatus.SAVING) {

			if(store != null
			&& (store.isPending() || store.isRunning())) store.state = TaskState.CANCELLED; // cancel storage task
		}
		if(expander != null && (expander.isPending() || expander.isRunning())) expander.cancel();      // cancel playlist builder task

		super.onDestroy();
	}

	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {

		if(intent != null) {                                                                // has intent

			// Handled here rather than in onHandleIntent because the worker thread is busy with
			// the current job; only this main-thread path can reach it mid-run.
			if(ACTION_CANCEL.equals(intent.getAction())) {                                    // cancel task

				cancelled = true;
				if(store != null) store.state = TaskState.CANCELLED;                          // cancel storage task
				if(expander != null) expander.cancel();                                       // cancel playlist builder task
				stopSelf();                                                                       // stop service
			}
		}

		// The cancel intent is also queued, but no branch in onHandleIntent matches ACTION_CANCEL,
		// so it does nothing there.
		return super.onStartCommand(intent, flags, startId);                              // process next intent
	}

	@Override
	protected void onHandleIntent(final Intent intent) {

		if(intent != null) {                                                                          // has intent

			final String ACTION = intent.getAction();

			if(ACTION_LOAD.equals(ACTION)) {                                                            // load

				setStatus(PlaylistStatus.LOADING);                                                        // set status

				final String filename = intent.getStringExtra(EXTRA_FILENAME);                                // get filename
				// Age limit in milliseconds; 86400000 is 24 × 60 × 60 × 1000, one day. A value of
				// zero or less turns the age check off in loadPlaylist.
				final long max_age = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);                // get maximum age, one day by default

				if(filename != null && !"".equals(filename)) {                                              // has filename

					// On return the status already says FRESH, STALE, NOT_FOUND or ERROR_LOADING,
					// unless the read was cancelled.
					final Playlist playlist = loadPlaylist(filename, max_age);                                // load playlist

					// Any cancel signal wins over a result: the service flag, a cancelled store,
					// or a cancelled builder left in the field by an earlier expand.
					if(!cancelled && (store == null || !store.isCancelled()) && (expander == null || !expander.isCancelled())) {    // completed loading task

						if(playlist != null) {                                                             // has loaded playlist

							if(playlist != null) {                                                         // loaded playlist

								final Intent loaded = new Intent();                                             // intent
								loaded.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);                             // action
								loaded.addCategory(Intent.CATEGORY_DEFAULT);                                    // category
								Audio69644_PlaylistManager.loadedPlaylist = playlist;                              // store loaded playlist
								loaded.putExtra(EXTRA_FILENAME, filename);                                      // filename
								sendBroadcast(loaded);                                                          // send broadcast
							}
						} else {                                                                           // did not load playlist

							// Sent for a stale, missing or unreadable file; the status extra tells
							// receivers which one, e.g. STALE when the file was older than
							// max_age.
							final Intent not_loaded = new Intent();                                             // intent
							not_loaded.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);                         // action
							not_loaded.addCategory(Intent.CATEGORY_DEFAULT);                                    // category
							not_loaded.putExtra(EXTRA_STATUS, status.name());                                   // status
							not_loaded.putExtra(EXTRA_FILENAME, filename);                                      // filename
							sendBroadcast(not_loaded);                                                          // send broadcast
						}
					} else {                                                                               // cancelled loading task

						// Set here because loadPlaylist leaves the status untouched when the read
						// is cancelled; broadcastError then reports CANCELLED_LOADING.
						setStatus(PlaylistStatus.CANCELLED_LOADING);                                            // set status
						broadcastError(filename, null);
					}
				} else {                                                                                   // no filename

					setStatus(PlaylistStatus.ERROR_LOADING);                                                    // set status
					broadcastError(filename, null);
				}
			} else if(ACTION_EXPAND.equals(ACTION)) {                                                   // expand

				// Recorded before any work so isExpanding and isLoadingOrExpanding report true for
				// the whole rebuild.
				setStatus(PlaylistStatus.EXPANDING);                                                      // set status

				// Copied to a local so a later change to the static slot cannot swap the playlist
				// mid-build.
				final Playlist playlist = loadedPlaylist;                                                 // last loaded playlist
				Playlist expanded = null;                                                                 // expanded playlist

				if(playlist != null) {                                                                    // has playlist

					final String PLAYLIST_ID = playlist.getId();                   // playlist ID

					// Missing extras default to 0, which is not a valid resource ID, so callers
					// must supply all four array IDs for getStringArray to succeed.
					int files_res_id = intent.getIntExtra(EXTRA_FILES_RES_ID,             0);      // get file names array resource ID
					int titles_res_id = intent.getIntExtra(EXTRA_TITLES_RES_ID,            0);      // get track titles array resource ID
					int descriptions_res_id = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID,        0); // get track descriptions array resource ID
					int tracktypes_res_id = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID,      0);      // get track types array resource ID
					final String filename = intent.getStringExtra(EXTRA_FILENAME);               // get filename

					// Only an empty string turns saving off; a missing filename (null) still
					// counts as set here, and savePlaylist then rejects it and records
					// ERROR_SAVING.
					final boolean save_after = !"".equals(filename);                             // should save after expanding?
					final boolean extra = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false); // get save after expanding flag
					final boolean save_after_expanding = save_after && extra;                    // flag

					// Checked once before building; a cancel arriving later is seen through
					// expander.isCancelled below.
					if(cancelled) {                                                                              // cancelled

						setStatus(PlaylistStatus.CANCELLED_EXPANDING);                                                    // set status
						broadcastError(null, playlist.getId());
						return;
					} else if(playlist != null) {                                                                  // has existing playlist

						final Resources resources = getResources();    // app resources

						if(resources != null) {                                                                    // has resources

							// Stored in the field before building so onStartCommand and onDestroy
							// can cancel it while addTracks and build run.
							expander = new PlaylistBuilder(playlist.getId(), playlist.getName());        // create playlist builder object

							if(expander != null) {                                                                 // got playlist builder object

								String[] files = resources.getStringArray(files_res_id);                              // get file names
								String[] titles = resources.getStringArray(titles_res_id);                              // get track titles
								String[] desc = resources.getStringArray(descriptions_res_id);                          // get track descriptions
								String[] tracktypes = resources.getStringArray(tracktypes_res_id);                        // get track types
								// Only id, name and description are taken from the old playlist;
								// its tracks are replaced by the ones built from the four arrays.
								expanded = expander.setDescription(playlist.getDescription())                       // set playlist description
										.addTracks(files, titles, desc, tracktypes)                                // add tracks
										.build();                                                                  // create playlist
							}
						}
					}

					// A cancelled build is reported as cancelled even when build returned a
					// playlist, so a partial result is never kept.
					if(expander != null && expander.isCancelled()) {     // cancelled creating playlist

						setStatus(PlaylistStatus.CANCELLED_EXPANDING);                                              // set status
						broadcastError(null, PLAYLIST_ID);
					} else if(expanded != null) {                                                // expanded playlist

						// Status becomes EXPANDED before the optional save; if a save follows, it
						// moves on to SAVING and then SAVED or ERROR_SAVING.
						setStatus(PlaylistStatus.EXPANDED);                                                // set status

						if(expanded != null) {                                                    // send broadcast

							final Intent expanded_intent = new Intent();                                       // intent
							expanded_intent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);                     // action
							expanded_intent.addCategory(Intent.CATEGORY_DEFAULT);                               // category
							// The expanded playlist replaces the loaded one, so a later
							// ACTION_SAVE writes the expanded version.
							Audio69644_PlaylistManager.loadedPlaylist = expanded;                                  // store expanded playlist
							expanded_intent.putExtra(EXTRA_PLAYLIST_ID, expanded.getId());    // playlist ID
							sendBroadcast(expanded_intent);                                                     // send broadcast
						}

						// Runs after the EXPANDED broadcast, so receivers see the expansion first
						// and the save result in a separate broadcast.
						if(save_after_expanding) {                                                // should save after expanding?

							savePlaylist(expanded, filename);                                                 // save expanded playlist
						}
					} else {                                                                // could not expand

						// Reached when resources or the builder were unavailable, or build
						// returned null.
						setStatus(PlaylistStatus.ERROR_EXPANDING);                                             // set status
						broadcastError(null, PLAYLIST_ID);
					}
				}
				else {                                                                                  // no playlist

					// No error broadcast carries a playlist ID here because nothing was loaded to
					// expand.
					setStatus(PlaylistStatus.ERROR_EXPANDING);                                                     // set status
					broadcastError(null, null);
				}
			} else if(ACTION_SAVE.equals(ACTION)) {                                                     // save

				// If loadedPlaylist is null or the filename is missing or empty, savePlaylist
				// records ERROR_SAVING and sends an error broadcast with that filename.
				setStatus(PlaylistStatus.SAVING);                                                         // set status
				savePlaylist(loadedPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			}
		}
	}

	/**
	 * Reads a stored playlist and returns it only if it is fresh. Every outcome leaves a status:
	 * FRESH, STALE, NOT_FOUND or ERROR_LOADING. Cancelled reads return null without changing it.
	 */
	private Playlist loadPlaylist(final String filename, final long max_age) {

		Playlist playlist = null;                                                                        // retrieved or loaded playlist
		// A fresh storage object per load, kept in the field so a cancel can reach it while load
		// runs.
		store = new PlaylistFile();                                                                // create object

		if(store != null) {                                                                                   // got storage object

			try {                                                                                      // try to retrieve stored playlist

				// Taken before the read, so the time spent reading does not count toward the
				// file's age.
				final long now = System.currentTimeMillis();                                                      // datetime now, in milliseconds
				store.load(this, filename);                                                          // retrieve stored playlist

				if(!store.isCancelled() && !store.isFailed()) {                                      // completed retrieving stored playlist

					// Age relative to the stored timestamp; e.g. a timestamp 3600000 ms before now
					// gives an age of one hour.
					final long age = now - store.timestamp;                                                   // milliseconds since created stored playlist

					// A negative age means the timestamp lies in the future; it is treated as
					// stale rather than fresh. With the default limit, an age of 90000000 ms
					// exceeds 86400000 and gives STALE.
					if(max_age > 0 && (age < 0 || age > max_age)) {                                                    // stored playlist is too old

						setStatus(PlaylistStatus.STALE);                                                              // set status
					} else {                                                                                           // stored playlist is fresh enough

						// FRESH is recorded even if getPlaylist yields null; the caller then sends
						// NOT_LOADED with status FRESH.
						playlist = store.getPlaylist(this);                                            // create Playlist from retrieved data
						setStatus(PlaylistStatus.FRESH);                                                              // set status
					}
				} else if(!store.isCancelled()) {                                                              // failed retrieving stored playlist

					setStatus(PlaylistStatus.ERROR_LOADING);                                                      // set status
				}
			} catch (FileNotFoundException e) {                                                             // no stored data

				// A missing file is its own status, separate from ERROR_LOADING, so receivers can
				// tell "never saved" from "unreadable".
				setStatus(PlaylistStatus.NOT_FOUND);                                                                 // set status
			} catch (IOException e) {                                                                       // error

				e.printStackTrace();                                                                                 // log error
				setStatus(PlaylistStatus.ERROR_LOADING);                                                               // set status
			}
		}

		return playlist;                                                                                 // return playlist
	}

	/**
	 * Writes the given playlist and broadcasts PLAYLIST_SAVED; every failure, including a null
	 * playlist or a null or empty filename, ends in ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {

		if(playlist != null && filename != null && !"".equals(filename)) {                              // has playlist and filename

			// Set again here because the expand path calls this directly, and SAVING is what keeps
			// onDestroy from cancelling the write.
			setStatus(PlaylistStatus.SAVING);                                                                     // set status

			// Replaces any store left by a load, so later cancels target this write.
			store = new PlaylistFile(playlist);                                                             // create storage object

			if(store == null) return;                                                                             // no storage object

			try {                                                                                      // try to save playlist

				// An IOException skips the SAVED status and broadcast and falls through to the
				// error path below.
				store.save(this, filename);                                                              // save playlist
				setStatus(PlaylistStatus.SAVED);                                                                  // set status

				final Intent broadcast = new Intent();                                                                // intent
				broadcast.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);                                                 // action
				broadcast.addCategory(Intent.CATEGORY_DEFAULT);                                                       // category
				broadcast.putExtra(EXTRA_FILENAME, filename);                                                         // filename of saved playlist
				sendBroadcast(broadcast);                                                                             // send broadcast
				return;
			} catch (IOException e) {                                                                            // error

				e.printStackTrace();                                                                                 // log error
			}
		}

		// Shared end for the invalid-input and IOException cases; the successful path returns
		// before reaching it.
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	private void setStatus(final PlaylistStatus status) {

		// Updated first so broadcastError, called right after, reports this status.
		this.status = status;                                                                           // set status

		SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
		if(prefs != null) {

			SharedPreferences.Editor editor = prefs.edit();
			if(editor != null) {

				editor.putString(PREF_STATUS, status.name());
				// commit writes synchronously, so once setStatus returns, readStatus from any
				// component sees the new value.
				editor.commit();
			}
		}
	}

	private void broadcastError(final String filename, final String playlist_id) {

		final Intent error = new Intent();                                       // intent
		error.setAction(BROADCAST_ACTION_ERROR);                                 // action
		error.addCategory(Intent.CATEGORY_DEFAULT);                              // category
		// Reads the field, so callers always call setStatus first; e.g. a save failure reports
		// ERROR_SAVING.
		error.putExtra(EXTRA_STATUS, status.name());                             // status
		if(filename != null) error.putExtra(EXTRA_FILENAME, filename);           // filename
		if(playlist_id != null) error.putExtra(EXTRA_PLAYLIST_ID, playlist_id);  // playlist ID
		sendBroadcast(error);                                                    // send broadcast
	}
}
