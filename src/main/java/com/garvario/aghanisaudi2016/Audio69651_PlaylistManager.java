/*
 * Runs playlist load, expand and save requests one at a time on an IntentService worker thread,
 * reports each outcome as a broadcast, and records a PlaylistStatus both in a field and in private
 * SharedPreferences. LOAD reads a PlaylistFile, rejects it when it is older than a maximum age,
 * and publishes the result through the static currentPlaylist. EXPAND and SAVE both start from
 * that static playlist, so a successful LOAD (or a setCurrentPlaylist call) must come first.
 * EXPAND builds a new playlist from the stored one plus string-array resources, and can save it
 * straight afterwards. CANCEL is handled in onStartCommand on the calling thread: it flags the
 * PlaylistFile and PlaylistBuilder in use and stops the service, while other components read
 * progress through the static status helpers.
 */
package com.garvario.aghanisaudi2016;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Extends IntentService, so onHandleIntent runs on one worker thread and queued intents are
 * handled one by one in arrival order.
 */
public class Audio69651_PlaylistManager extends IntentService
{
    /**
     * Request actions carry the Audio69651 prefix, while the extra keys below use a shared prefix
     * without it; the fields are private, so callers must use these exact strings.
     */
    private static final String ACTION_LOAD = "com.garvario.aghanisaudi2016.Audio69651.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.garvario.aghanisaudi2016.Audio69651.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.garvario.aghanisaudi2016.Audio69651.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.garvario.aghanisaudi2016.Audio69651.PlaylistManager.action.CANCEL";

    /**
     * Result actions sent with sendBroadcast; each has category DEFAULT and, depending on the
     * outcome, a filename, playlist id or status name extra.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.garvario.aghanisaudi2016.Audio69651.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.garvario.aghanisaudi2016.Audio69651.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.garvario.aghanisaudi2016.Audio69651.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.garvario.aghanisaudi2016.Audio69651.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR = "com.garvario.aghanisaudi2016.Audio69651.PlaylistManager.broadcast.ERROR";

    private static final String EXTRA_FILENAME = "com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.garvario.aghanisaudi2016.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.garvario.aghanisaudi2016.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.garvario.aghanisaudi2016.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.garvario.aghanisaudi2016.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.garvario.aghanisaudi2016.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.garvario.aghanisaudi2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.garvario.aghanisaudi2016.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.garvario.aghanisaudi2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Set only by a CANCEL in onStartCommand on the main thread and read by the worker in
     * onHandleIntent; volatile makes the write visible across those threads.
     */
    private volatile boolean cancelled;
    /**
     * Latest PlaylistFile created by loadPlaylist or savePlaylist, kept in a field so
     * onStartCommand and onDestroy can mark it CANCELLED while the worker is still using it.
     */
    private volatile PlaylistFile cache;
    /**
     * Builder from the most recent EXPAND; it stays set afterwards, so its cancelled state is also
     * checked after a later LOAD.
     */
    private volatile PlaylistBuilder expander;
    /**
     * Static, so it outlives this service instance and is shared with every caller of
     * getCurrentPlaylist; it is written from the worker thread.
     */
    private static Playlist currentPlaylist;

    /**
     * In-memory copy of the last status given to setStatus; broadcastError and the NOT_LOADED
     * broadcast send its name, and onDestroy uses it to leave a running save alone.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    public Audio69651_PlaylistManager() 
	{
        super("Audio69651_PlaylistManager");
    }

    static void setCurrentPlaylist(Playlist playlist) 
    {
		currentPlaylist = playlist;
	}

    /**
     * Reads the persisted status without a running service, returning UNKNOWN when the preferences
     * or the STATUS key are absent; PlaylistStatus.valueOf throws IllegalArgumentException if the
     * stored text names no constant.
     */
    static PlaylistStatus loadStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = context.getSharedPreferences("com.garvario.aghanisaudi2016.Audio69651.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains("STATUS"))
        {
            status = PlaylistStatus.valueOf(preferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Also true while EXPANDING, so callers treat an expansion as a load in progress.
     */
    static boolean isLoading(ContextWrapper context)
    {
        PlaylistStatus status = loadStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Counts EXPANDING as saving too, since an EXPAND request can end with a savePlaylist call.
     */
    static boolean isSaving(ContextWrapper context)
    {
        PlaylistStatus status = loadStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context)
    {
        return (loadStatus(context) == PlaylistStatus.EXPANDING);
    }

    /**
     * Keeps the field and the preference in step; commit writes synchronously, so a loadStatus
     * call made after this returns sees the new value.
     */
    private void setStatus(PlaylistStatus status) 
    {
    	this.status = status;

        // Also save the status to shared preferences.
        SharedPreferences preferences = getSharedPreferences("com.garvario.aghanisaudi2016.Audio69651.PlaylistManager", Context.MODE_PRIVATE);
        if (preferences != null)
        {
            Editor preferencesEditor = preferences.edit();
            if (preferencesEditor != null)
            {
                preferencesEditor.putString("STATUS", status.name());
                preferencesEditor.commit();
            }
        }
    }
    
    @Override
    public void onCreate() 
    {
    	super.onCreate();
    }
    
    @Override
    public void onDestroy() 
    {
    	// A save in progress is left to finish, because the PlaylistFile is only marked cancelled
    	// when status is not SAVING; the builder is cancelled whenever it is still pending or
    	// running.
    	if (status != PlaylistStatus.SAVING)
	    {
	        if (cache != null && (cache.isPending() || cache.isRunning()))
	        {
	            cache.state = TaskState.CANCELLED;
	        }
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
        // Stop the service if the Cancel action was used.
        if (intent != null)
        {
            String action = intent.getAction();
            // onStartCommand runs on the main thread before the intent is queued, so CANCEL takes
            // effect at once instead of waiting behind the request the worker is busy with.
            if (ACTION_CANCEL.equals(action))
            {
                cancelled = true;
                if (cache != null)
                {
                    cache.state = TaskState.CANCELLED;
                }
                if (expander != null)
                {
                    expander.cancel();
                }
                // After stopping, the intent is still passed to super.onStartCommand below, which
                // queues it like any other; onHandleIntent does nothing for it.
                stopSelf();
            }
        }
        
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) 
    {
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action))
            {
                // LOADING is recorded before the filename is checked, so isLoading reports true
                // while the file is read.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // An absent extra means one day, 86,400,000 ms; a value of 0 or less turns off the
                // age check in loadPlaylist.
                final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, TimeUnit.DAYS.toMillis(1));
                // A null or empty filename fails at once with ERROR_LOADING; when it is null the
                // error broadcast carries no filename extra.
                if (filename == null || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
                else
                {
                    Playlist playlist = loadPlaylist(filename, maxAgeMilliSecs);
                    // Cancellation is checked after the load returns and wins over its result, so
                    // even a loaded playlist is dropped with CANCELLED_LOADING; the expander test
                    // also catches a builder left cancelled by an earlier EXPAND.
                    if (cancelled || (cache != null && cache.isCancelled()) || (expander != null && expander.isCancelled()))
                    {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (playlist != null)
                    {
                        // Status stays FRESH as set by loadPlaylist; the playlist is stored
                        // statically before the broadcast goes out, so receivers can fetch it with
                        // getCurrentPlaylist.
                        if (playlist != null)
                        {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            setCurrentPlaylist(playlist);
                            loadedIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(loadedIntent);
                        }
                    }
                    else
                    {
                        // The status extra gives the reason set in loadPlaylist: STALE, NOT_FOUND
                        // or ERROR_LOADING, or FRESH if getPlaylist itself returned null.
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(notLoadedIntent);
                    }
                }
            }
            else if (ACTION_EXPAND.equals(action))
            {
                // Works on the static playlist from an earlier LOAD or EXPAND; with none stored it
                // ends in ERROR_EXPANDING with no id extra.
                setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = null;
                Playlist storedPlaylist = getCurrentPlaylist();
                if (storedPlaylist != null)
                {
                    String playlistId = storedPlaylist.getId();

                    String filename = null;
                    // A missing resource id extra reads as 0, which names no resource, so the
                    // matching getStringArray call below throws Resources.NotFoundException.
                    int getFilesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int getTitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int getDescriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int getTrackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    boolean saving = false;
                    // A CANCEL that arrived before this request started stops it here, before any
                    // builder is created.
                    if (cancelled)
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, storedPlaylist.getId());
                        return;
                    }
                    else if (storedPlaylist != null)
                    {
                        Resources resources = this.getResources();
                        if (resources != null)
                        {
                            // Kept in the field, not a local, so a CANCEL or onDestroy can reach
                            // it while build runs.
                            expander = new PlaylistBuilder(storedPlaylist.getId(), storedPlaylist.getName());
                            if (expander != null)
                            {
                                // The four arrays are handed together to addTracks after the
                                // stored tracks and description have been copied into the builder,
                                // so the new tracks follow the existing ones in the chain.
                                String[] getFiles = resources.getStringArray(getFilesResId);
                                String[] getTitles = resources.getStringArray(getTitlesResId);
                                String[] getDescriptions = resources.getStringArray(getDescriptionsResId);
                                String[] getTrackTypes = resources.getStringArray(getTrackTypesResId);

                                // Expand playlist.
                                playlist = expander.setTracks(storedPlaylist.getTracks())
                                        .setDescription(storedPlaylist.getDescription())
                                        .addTracks(getFiles, getTitles, getDescriptions, getTrackTypes)
                                        .build();

							    if (playlist != null)
							    {
								    // Save the expanded playlist?
								    filename = intent.getStringExtra(EXTRA_FILENAME);
								    // A null filename also passes this check, so saving can be
								    // true with no name; savePlaylist then reports ERROR_SAVING.
								    if (!"".equals(filename))
								    {
								        saving = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
								    }
								}
                            }
                        }
                    }
                    // A builder cancelled during build takes precedence over any playlist it
                    // returned.
                    if (expander != null && expander.isCancelled())
                    {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (playlist != null)
                    {
                        // EXPANDED is recorded and broadcast before any save, so listeners learn
                        // of the expansion even if the following save fails.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null)
                        {
                            Intent expandedIntent = new Intent();
							expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
							setCurrentPlaylist(playlist);
							expandedIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(expandedIntent);
                        }
                        if (saving)
                        {
                            // savePlaylist moves the status on to SAVING and then SAVED or
                            // ERROR_SAVING, replacing EXPANDED.
                            savePlaylist(playlist, filename);
                        }
                    }
                    else
                    {
                        // Reached when build returned null; the stored playlist's id tells
                        // receivers which expansion failed.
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
                // Saves whatever the static playlist holds; a null playlist or a missing filename
                // ends in ERROR_SAVING inside savePlaylist.
                setStatus(PlaylistStatus.SAVING);

                Playlist storedPlaylist = getCurrentPlaylist();
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(storedPlaylist, filename);
            }
            else if (ACTION_CANCEL.equals(action))
            {
                // Cancelling is handled in onStartCommand.
            }
        }
    }

	/**
	 * Returns the cached playlist only when it loaded without failure and is fresh, otherwise
	 * null, leaving the reason in status. With the one-day default, a read at 100,000,000 of a
	 * file stamped 20,000,000 gives age 80,000,000, under 86,400,000, so FRESH; a stamp of
	 * 10,000,000 gives 90,000,000 and STALE.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs)
	{
		Playlist playlist = null;

        // Create a playlist cache, and load from it.
        cache = new PlaylistFile();
        if (cache != null)
        {
            try
            {
                // Load the cache file.
                long time = System.currentTimeMillis();
                // The clock is read before load, so the time the load takes does not count toward
                // the age.
                cache.load(this, filename);

                // Set the playlist based on status.
                if (cache.isCancelled() || cache.isFailed())
                {
                    // Playlist is not set.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
                else
                {
                    // Playlist exists, get it if it's not stale.
                    long age = time - cache.timestamp;
                    // A timestamp later than now (negative age) is also stale; with
                    // maxAgeMilliSecs at 0 or below, any age is accepted.
                    if (maxAgeMilliSecs > 0 && (age < 0 || age > maxAgeMilliSecs))
                    {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else
                    {
                        // Get the playlist.
                        playlist = cache.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            }
            catch (FileNotFoundException e)
            {
                // A missing file is reported as NOT_FOUND rather than ERROR_LOADING; this catch
                // must stay before the IOException one, its superclass.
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

    /**
     * Writes the playlist through a new PlaylistFile and reports SAVED with a broadcast, or
     * ERROR_SAVING with an error broadcast when the playlist or filename is missing or the write
     * throws.
     */
    private void savePlaylist(Playlist playlist, String filename)
    {
        boolean saved = false;
        if (playlist != null && filename != null && !"".equals(filename))
        {
            // Set again here because EXPAND calls this directly while its status is EXPANDED.
            setStatus(PlaylistStatus.SAVING);
            // Create a cache for the current playlist and save it.
            cache = new PlaylistFile(playlist);
            if (cache != null)
            {
                try
                {
                    // Save the cache file.
                    cache.save(this, filename);
                    // saved turns true only after save returns without throwing, so an IOException
                    // falls through to the error branch below.
                    saved = true;
                    setStatus(PlaylistStatus.SAVED);
                    // No error, so send a broadcast.
                    Intent savedIntent = new Intent();
                    savedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    savedIntent.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(savedIntent);
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        if (!saved)
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

	/**
	 * Reads the status field, so callers set the failure status first; filename and playlist id
	 * extras are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId)
	{
		// Send the error status in a broadcast.
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
        {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null)
        {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
		sendBroadcast(broadcastIntent);
	}	
}
