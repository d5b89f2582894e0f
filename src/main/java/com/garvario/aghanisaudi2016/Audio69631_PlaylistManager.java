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
 * IntentService that loads, expands and saves one shared Playlist on a worker thread. It reports
 * each step by broadcast and keeps a status that other components can read through readStatus.
 */
public class Audio69631_PlaylistManager extends IntentService {

	/**
	 * Returns a reference to the current Playlist being managed by the
	 * PlaylistManager. If there is no Playlist available or if it cannot be
	 * obtained, null is returned.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Loads the Playlist stored in the file whose name is filename and returns
	 * a reference to it.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeInMilliSecs) {
	
		Playlist playlist = null;

		playlistFile = new PlaylistFile();
		if (playlistFile == null) {
			return playlist;
		}

		try {

			// The time is taken before the read, so a slow read does not add to the measured age
			// of the file.
			long nowMillis = System.currentTimeMillis();

			playlistFile.load(this, filename);
			
			if (!playlistFile.isCancelled() && !playlistFile.isFailed()) {
			
				// Example: with the default limit of 86400000 ms (24 h), a file modified 25 h ago
				// is STALE. A file dated in the future gives a negative age and is also STALE.
				long ageOfFile = nowMillis - playlistFile.timestamp;
				// If a positive maximum age is given and the age of the
				// last modification is suspiciously negative or greater
				// than that maximum, then report playlist as stale.
				// POST: age of last modification is inside
				// acceptable range

				if ((maxAgeInMilliSecs > 0) &&
						(ageOfFile < 0 || ageOfFile > maxAgeInMilliSecs)) {
					setStatus(PlaylistStatus.STALE);
				}
				else {
					playlist = playlistFile.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
			}
			else if (playlistFile.isFailed()) {
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
				
		} catch (FileNotFoundException e) {
		
			setStatus(PlaylistStatus.NOT_FOUND);
		
		} catch (IOException e) {
			
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_LOADING);
		
		}
		
		return playlist;
	}

	/**
	 * Reads the status that setStatus persisted, so any component holding a Context can query it
	 * without binding. Returns UNKNOWN if nothing has been stored yet.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {

		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		
		// This preferences name must match the one in setStatus, or readers will never see the
		// written status.
		SharedPreferences prefs = context.getSharedPreferences
				("com.garvario.aghanisaudi2016.Audio69631.PlaylistManager",
				Context.MODE_PRIVATE);

		if ((prefs != null) && prefs.contains("STATUS")) {
		
			// valueOf throws IllegalArgumentException if the stored text is not a PlaylistStatus
			// constant name.
			status = PlaylistStatus
					.valueOf(prefs.getString("STATUS", status.name()));
			
		}
			
		return status;
	}

	/**
	 * Sets the current Playlist being managed by the PlaylistManager to be newPlaylist.
	 */
	static void setCurrentPlaylist(Playlist newPlaylist) {
		currentPlaylist = newPlaylist;
	}

	/**
	 * Any failure ends in ERROR_SAVING plus an ERROR broadcast. This covers a null playlist, a
	 * null or empty filename, and an IOException.
	 */
	private void savePlaylist(Playlist playlistToWrite, String filename) {

		boolean success = false;

		if (playlistToWrite != null &&
				filename != null && !"".equals(filename)) {

			setStatus(PlaylistStatus.SAVING);

			playlistFile = new PlaylistFile(playlistToWrite);
			if (playlistFile == null) {
				return;
			}

			try {

				// success is set only after the write returns without throwing, so the failure
				// branch below still runs on IOException.
				playlistFile.save(this, filename);
				success = true;
				setStatus(PlaylistStatus.SAVED);

				Intent broadcast_intent = new Intent();

				broadcast_intent.setAction("com.garvario.aghanisaudi2016.Audio69631.PlaylistManager.broadcast.PLAYLIST_SAVED");
				broadcast_intent.addCategory(Intent.CATEGORY_DEFAULT);

				broadcast_intent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME", filename);
				sendBroadcast(broadcast_intent);

			} catch (IOException e) {
				e.printStackTrace();
			}

		} // End if

		if (!success) {

			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * Updates the status and stores it in a field of this class. Also, the
	 * status is stored in the appropriate SharedPreferences namespace.
	 */
	private void setStatus(PlaylistStatus newVal) {
		// commit writes synchronously, so readStatus in another component sees the new value as
		// soon as this returns.
		status = newVal;
		SharedPreferences prefs = getSharedPreferences
				("com.garvario.aghanisaudi2016.Audio69631.PlaylistManager",
						Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", newVal.name());
				editor.commit();
			}
		}
	}
	
    /**
     * Sends the current status field as an extra. Callers must therefore call setStatus before
     * this, or the broadcast carries the previous status.
     */
    private void broadcastError (String filename, String playlistId) {
    	
	    Intent broadcast_intent = new Intent();

	    broadcast_intent.setAction(
	    		"com.garvario.aghanisaudi2016.Audio69631.PlaylistManager.broadcast.ERROR");
	    broadcast_intent.addCategory(Intent.CATEGORY_DEFAULT);
	
	    // Add the returned status info to the extras bundle
	    broadcast_intent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.STATUS", status.name());
	
	    // Null filename or id extras are left out instead of being sent as null.
	    if (filename != null) {
	    	broadcast_intent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME", filename);
	    }
	    
	    if (playlistId != null) {
	        broadcast_intent.putExtra
	        ("com.garvario.aghanisaudi2016.PlaylistManager.extra.PLAYLIST_ID", playlistId);
	    }
	    
	    // Broadcasts the Intent
	    sendBroadcast(broadcast_intent);

	}
	
	/**
	 * Determines whether a PlaylistManager which has been passed as a Context 
	 * is currently in the process of expanding a Playlist.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return
				readStatus(context) == PlaylistStatus.EXPANDING;
	}

	/**
	 * Determines whether a PlaylistManager which has been passed as a Context 
	 * is currently in the process of loading or expanding a Playlist.
	 */
	static boolean isLoading(ContextWrapper context) {
		// EXPANDING counts as both loading and saving, because an expansion may also save its
		// result.
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING ||
				status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Determines whether a PlaylistManager which has been passed as a Context 
	 * is currently in the process of saving or expanding a Playlist.
	 */
	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING ||
				status == PlaylistStatus.EXPANDING);
	}

	/**
	 * Sets up a PlaylistManager IntentService.
	 */
	public Audio69631_PlaylistManager() {
		super("Audio69631_PlaylistManager");

	}

	/* (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */

	@Override
	public void onCreate() {
		super.onCreate();

	}

	/* (non-Javadoc)
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {

		// Cancels any loading of a playlist that is underway,
		// unless a playlist is being saved.
		
		if (status != PlaylistStatus.SAVING) {
		
			// While SAVING, the file task is left alone so a write in progress is not cut short by
			// the service stopping.
			if (playlistFile != null &&
					(playlistFile.isPending() || playlistFile.isRunning())) {
			
				playlistFile.state = TaskState.CANCELLED;
			}
		}
		
		if (expander != null &&
				(expander.isPending() || expander.isRunning())) {
		
			expander.cancel();
		}

		super.onDestroy();
	}
	
	/**
	 * Called during startup of the PlaylistService. Determines what type of
	 * command (loading, expanding or saving a Playlist) was received, then
	 * calls the appropriate method.
	 * @param intent
	 */

	@Override
	protected void onHandleIntent(Intent intent) {

		String action;

		boolean savePlaylistAfterExpanding = false;

		if (intent != null) {

			action = intent.getAction();

			// Handles one queued command at a time on the worker thread. Every branch ends with
			// exactly one broadcast, PLAYLIST_LOADED, PLAYLIST_NOT_LOADED, PLAYLIST_EXPANDED or
			// ERROR, except a successful expand that then saves.
			if ("com.garvario.aghanisaudi2016.Audio69631.PlaylistManager.action.LOAD".equals(action)) {
			
				setStatus(PlaylistStatus.LOADING);
				
				String filename = intent.getStringExtra
						("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME");
				
				// The default limit of 86400000 ms is 24 hours. Pass 0 or less to accept a file of
				// any age.
				long maxAgeInMilliSecs = intent.getLongExtra
						("com.garvario.aghanisaudi2016.PlaylistManager.extra.MAX_AGE_MILLISECS",
								86400000L);

				if ((filename != null) && !"".equals(filename))  {
				
					Playlist loadedPlaylist = 
							loadPlaylist(filename, maxAgeInMilliSecs);
					// Cancellation can arrive from onStartCommand on the main thread while
					// loadPlaylist runs, so all three cancel markers are checked after it returns.
					if (!cancelled &&
							(playlistFile == null || !playlistFile.isCancelled()) &&
							(expander == null || !expander.isCancelled())) {
					
						if (loadedPlaylist != null) {
							
							if (loadedPlaylist != null) {
				
			    				Intent playlistLoadedIntent = new Intent();
			    				playlistLoadedIntent.setAction
			    						("com.garvario.aghanisaudi2016.Audio69631.PlaylistManager.broadcast.PLAYLIST_LOADED");
			    				playlistLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
			    				// Sets the currentPlaylist variable to point to the 
			    				// Playlist that was loaded
			    				setCurrentPlaylist(loadedPlaylist);
			    				playlistLoadedIntent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME", filename);
			    				sendBroadcast(playlistLoadedIntent);
							}
							
						}
						else {
							
		    				Intent playlistNotLoadedIntent = new Intent();
		    				playlistNotLoadedIntent.setAction
		    						("com.garvario.aghanisaudi2016.Audio69631.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		    				playlistNotLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);

		    				// status here is the reason set inside loadPlaylist, such as
		    				// NOT_FOUND, STALE or ERROR_LOADING.
		    				playlistNotLoadedIntent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.STATUS", status.name());
		    				playlistNotLoadedIntent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME", filename);
		    				
		    				sendBroadcast(playlistNotLoadedIntent);

						}
					
					}
					else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				}
				else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			}

			else if ("com.garvario.aghanisaudi2016.Audio69631.PlaylistManager.action.EXPAND".equals(action)) {
				
				setStatus(PlaylistStatus.EXPANDING);

				// Expansion always starts from the Playlist loaded or expanded earlier. Without
				// one, it fails with ERROR_EXPANDING and no ids.
				Playlist sourcePlaylist = currentPlaylist;

				if (sourcePlaylist != null) {

					String currentPlaylistId = sourcePlaylist.getId();
					
					// All four resource ids must be supplied. The default 0 is not a valid
					// resource id, and getStringArray throws Resources.NotFoundException for it.
					int filesResId = intent.getIntExtra
												("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILES_RES_ID", 0);
					int titlesResId = intent.getIntExtra
												("com.garvario.aghanisaudi2016.PlaylistManager.extra.TITLES_RES_ID", 0);
					int descriptionsResId = intent.getIntExtra
												("com.garvario.aghanisaudi2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					int trackTypesResId = intent.getIntExtra
											("com.garvario.aghanisaudi2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

			    	    String expandedPlaylistFileName = intent.getStringExtra
			    	    		("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME");
			    	    // An empty filename disables saving after expansion. A missing (null)
			    	    // filename still reads the flag and then ends in ERROR_SAVING inside
			    	    // savePlaylist.
			    	    if (!"".equals(expandedPlaylistFileName)) {
			    	    	savePlaylistAfterExpanding = intent.getBooleanExtra
			    	    			("com.garvario.aghanisaudi2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
			    	    }
			    	    
			    	    Playlist newPlaylist = null;
					
					if (cancelled) {
					
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						broadcastError(null, sourcePlaylist.getId());
						return;

					}
					else {

			    	    if (sourcePlaylist != null) {

		    			    Resources resources = getResources();
					    	if (resources != null) {

					    		expander = new PlaylistBuilder
					    				(sourcePlaylist.getId(), sourcePlaylist.getName());
					    		if (expander != null) {
					    		
						    		String filenames[] = resources.getStringArray(filesResId);
						    		String titles[] = resources.getStringArray(titlesResId);
						    		String descriptions[] = resources.getStringArray(descriptionsResId);
						    		String trackTypes[] = resources.getStringArray(trackTypesResId);

						    		newPlaylist = expander
					    				    .setDescription(sourcePlaylist.getDescription())
					    				    .addTracks(filenames, titles, descriptions, trackTypes)
					    				    .build();
						    	}
						    
					    	}
				    	    
			    	    }

					}
		    	    
					// Checked after expansion because cancel() may be called from the main thread
					// while expand() is running.
					if (expander != null && expander.isCancelled()) {
						
					    // Not necessary to call expander.cancel(), since
						// its CANCELLED flag is already set

						setStatus(PlaylistStatus.CANCELLED_EXPANDING);

						broadcastError(null, currentPlaylistId);
						
					}
					else if (newPlaylist != null) {

						setStatus(PlaylistStatus.EXPANDED);

				    	if (newPlaylist != null) {
			
				    		Intent playlistExpandedIntent = new Intent();
				    		playlistExpandedIntent.setAction
				    				("com.garvario.aghanisaudi2016.Audio69631.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
				    		playlistExpandedIntent.addCategory(Intent.CATEGORY_DEFAULT);

				    		// Sets the currentPlaylist variable to point to the 
				    		// Playlist that was expanded
				    	
				    		setCurrentPlaylist(newPlaylist);
				    		playlistExpandedIntent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.PLAYLIST_ID", 
					    		newPlaylist.getId());
				    		sendBroadcast(playlistExpandedIntent);
				    	}
			    	    
			    	    // Saving follows the EXPANDED broadcast, so listeners get
			    	    // PLAYLIST_EXPANDED first and then PLAYLIST_SAVED or ERROR.
			    	    if (savePlaylistAfterExpanding) {
			    	    	savePlaylist(newPlaylist, expandedPlaylistFileName);
			    	    }
					
					}
					else {
					
						setStatus(PlaylistStatus.ERROR_EXPANDING);

						broadcastError(null, currentPlaylistId);
					
					}
				
				} // End if
				else {
					
					setStatus(PlaylistStatus.ERROR_EXPANDING);

					broadcastError(null, null);
				
				}
			}

			else if ("com.garvario.aghanisaudi2016.Audio69631.PlaylistManager.action.SAVE".equals(action)) {
				
				setStatus(PlaylistStatus.SAVING);

				String savedPlaylistFileName = intent.getStringExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME");

			    Playlist playlistToWrite = null;

				playlistToWrite = getCurrentPlaylist();

				savePlaylist(playlistToWrite, savedPlaylistFileName);

			}

			else if ("com.garvario.aghanisaudi2016.Audio69631.PlaylistManager.action.CANCEL".equals(action)) {

			}
			
		}
		
	}

	/**
	 * Call back for handling the request to cancel the service.
	 */
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Runs on the main thread before the intent is queued. CANCEL must act here, because
		// onHandleIntent would only see it after the current command has finished.
		String action;
		
		if (intent != null) {
			
			action = intent.getAction();
			
			if ("com.garvario.aghanisaudi2016.Audio69631.PlaylistManager.action.CANCEL".equals(action)) {
				
				cancelled = true;
				
				// Cancels any possibly in-progress playlist file load task.
				if (playlistFile != null) {
				
					// Only marks the file task; the task itself must notice the flag. The
					// cancelled field also stops later queued commands from finishing normally.
					playlistFile.state = TaskState.CANCELLED;
				}
				
				// Cancels any possibly in-progress playlist expander task.
				if (expander != null) {
				
					expander.cancel();
				} // if (expander != null)
				
				// Stops the PlaylistService.
				stopSelf();
				
			} // if (...ACTION_CANCEL...)
			
		}
		
		// The intent is still passed on, so IntentService also queues CANCEL for onHandleIntent.
		return super.onStartCommand(intent, flags, startId);

	} // onStartCommand()

    // Stores the current Playlist being managed by the PlaylistManager
	// IntentService.
    private static Playlist currentPlaylist = null;

    /**
     * These fields are volatile because the main thread (onStartCommand, onDestroy) and the worker
     * thread (onHandleIntent) both read and write them.
     */
    private volatile PlaylistFile playlistFile;
    
    private volatile PlaylistBuilder expander;

    // Set when a request is made to cancel the intent service
    private volatile boolean cancelled;
    
    // Keeps track of the status of the PlaylistService.
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


}
