/*
 * Runs playlist load, expand and save jobs on the IntentService worker thread, one queued intent
 * at a time, with the job chosen by the intent action. Each job records its progress through
 * setStatus, which stores the status name in private shared preferences so that the static
 * readStatus helpers can poll it from other components. Each job reports its outcome through
 * broadcasts that carry filename, status or playlist id extras. Loaded and expanded playlists go
 * into the static currentPlaylist, which EXPAND and SAVE then read, so a LOAD or a
 * setCurrentPlaylist call must come before them. A CANCEL intent is acted on in onStartCommand on
 * the main thread, which sets volatile fields that the worker checks after its steps.
 */
package com.garvario.aghanisaudi2016;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio69610_PlaylistManager extends IntentService
{
    /**
     * Shared by every instance and by other components through the getter and setter. It is
     * replaced only after a successful LOAD or EXPAND, or by setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public Audio69610_PlaylistManager()
    {
        super("Audio69610_PlaylistManager");
    }

    // static readStatus method - reads the last status stored in the shared preferences
    static PlaylistStatus readStatus(ContextWrapper context)
    {
        // UNKNOWN is returned when nothing has been stored yet, for example before any job has
        // run.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // The preferences name and the STATUS key must match the ones setStatus writes, or this
        // always reads UNKNOWN.
        SharedPreferences prefs = context.getSharedPreferences("com.garvario.aghanisaudi2016.Audio69610.PlaylistManager", MODE_PRIVATE);
        if ((prefs != null) && prefs.contains("STATUS"))
        {
            // valueOf throws IllegalArgumentException if the stored string is not the name of a
            // PlaylistStatus constant.
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    // isExpanding method - tells IF playlist expanding in background
    static boolean isExpanding(ContextWrapper context)
    {
        // True from the start of an EXPAND job until it sets EXPANDED, ERROR_EXPANDING or
        // CANCELLED_EXPANDING.
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }
    
    // isLoadingOrExpanding method - tells IF playlist loading or expanding in background
    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        // LOADING lasts from the start of LOAD until loadPlaylist stores its outcome, or until the
        // caller sets CANCELLED_LOADING or ERROR_LOADING.
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }
    
    // isSavingOrExpanding method - tells IF playlist saving or expanding in background
    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = readStatus(context);
        // SAVING is set by the SAVE action and again by savePlaylist, including a save that
        // follows an EXPAND, by which time EXPANDING has become EXPANDED.
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }
    
    // static set Current Playlist method
    static void setCurrentPlaylist(Playlist playlist)
    {
        // Lets another component supply the playlist that a later EXPAND or SAVE intent works on,
        // without a LOAD.
        currentPlaylist = playlist;
    }

    //============================================================================================================================================
    // Playlist Manager Service fields
    //------------------------------------------------------------------------------------------------------------------------------------------
    private volatile PlaylistBuilder expander;  
    /**
     * The last status set on this instance. broadcastError and the PLAYLIST_NOT_LOADED broadcast
     * copy its name, and onDestroy reads it. It is volatile because jobs write it on the worker
     * thread while lifecycle calls run on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set to true only by a CANCEL intent in onStartCommand, and never cleared here. LOAD checks
     * it after loading, and EXPAND checks it before building.
     */
    private volatile boolean cancelled;
    /**
     * The file task of the latest load or save. Each loadPlaylist and savePlaylist call replaces
     * it, and CANCEL or onDestroy can mark it CANCELLED from the main thread.
     */
    private volatile PlaylistFile playlistStore;
    
    @Override
    public void onCreate()
    {
        super.onCreate();
    }
    
    @Override
    public void onDestroy()
    {
    	// While the status is SAVING the store is left unmarked, so a save under way is not
    	// flagged as cancelled when the service is destroyed.
    	if (status != PlaylistStatus.SAVING)
    	{
    	    if ((playlistStore != null) && (playlistStore.isPending() || playlistStore.isRunning())) playlistStore.state = TaskState.CANCELLED;
    	}
    	// The builder of an unfinished EXPAND is cancelled whatever the status.
    	if ((expander != null) && (expander.isPending() || expander.isRunning())) expander.cancel();
	    super.onDestroy();
    }

    //============================================================================================================================================
    // These methods perform the actual work
    //--------------------------------------------------------------------------------------------------------------------------------------------
    private Playlist loadPlaylist(String filename, long maxPlaylistAgeMilliseconds)
    {
    	// Null is returned for every outcome except a fresh file that yields a playlist. The
    	// status field then tells the caller which case occurred.
    	Playlist playlist = null;
	    playlistStore = new PlaylistFile();
	    if (playlistStore != null)
	    {
	    	try
	    	{
                // The time is taken before the load so that the load's own duration is not counted
                // in the file's age.
                long now = System.currentTimeMillis();
	    		playlistStore.load(this, filename);
	    		// A cancelled load sets no status here. LOADING stays until the caller replaces it
	    		// with CANCELLED_LOADING.
	    		if (!(playlistStore.isCancelled() || playlistStore.isFailed()))
	    	    {
	                boolean loadPlaylist = false;
	                // Negative when timestamp lies in the future, for example after a clock
	                // change. Such a file is treated as stale below.
	                long playlistAge = now - playlistStore.timestamp;
	                // Example with the default max age of 86400000 ms: a file saved 3600000 ms ago
	                // has age 3600000 and is loaded, while one saved 90000000 ms ago becomes
	                // STALE. With a max age of 0 or less, any age is accepted.
	                if (maxPlaylistAgeMilliseconds > 0)
	                {
	                	if ((playlistAge >= 0) && (playlistAge <= maxPlaylistAgeMilliseconds))
	                		loadPlaylist = true;
	                	else
	                    	setStatus(PlaylistStatus.STALE);
	                }
	                else
	                	loadPlaylist = true;
	                // A stale file leaves playlist null, so the caller broadcasts
	                // PLAYLIST_NOT_LOADED carrying STALE.
	                if (loadPlaylist)
	                {
	                	playlist = playlistStore.getPlaylist(this);
	                	// FRESH is set even if getPlaylist returns null. The caller then sends
	                	// PLAYLIST_NOT_LOADED with status FRESH.
	                	setStatus(PlaylistStatus.FRESH);
	                }
	    	    }
	    		else if (playlistStore.isFailed())
	    			setStatus(PlaylistStatus.ERROR_LOADING);
	    	}
	    	catch (FileNotFoundException e)
	    	{
	    		// NOT_FOUND, like ERROR_LOADING, reaches receivers as PLAYLIST_NOT_LOADED with a
	    		// status extra rather than as an ERROR broadcast.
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
    	// A null playlist, a null filename or an empty filename skips the save and goes straight
    	// to ERROR_SAVING and an ERROR broadcast.
    	if ((playlist != null) && (filename != null) && (!"".equals(filename)))
    	{
    		// Setting SAVING here also stops onDestroy from marking this store cancelled.
    		setStatus(PlaylistStatus.SAVING);
    		playlistStore = new PlaylistFile(playlist);
		    if (playlistStore != null)
		    {
				try
				{
		                // On IOException, SAVED and the broadcast are skipped, and control leaves
		                // the try for the error steps below.
		                playlistStore.save(this, filename);
		    			setStatus(PlaylistStatus.SAVED);
				        Intent broadcastIntent = new Intent();
				        broadcastIntent.setAction("com.garvario.aghanisaudi2016.Audio69610.PlaylistManager.broadcast.PLAYLIST_SAVED");
		                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		    		    broadcastIntent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME", filename);
		    		    sendBroadcast(broadcastIntent);
		    		    // Without this return, a successful save would go on to report
		    		    // ERROR_SAVING.
		    		    return;
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
		    }
		    else return;
    	}
    	// broadcastError reads the status field, so ERROR_SAVING must be set before it is called.
    	setStatus(PlaylistStatus.ERROR_SAVING);
    	broadcastError(filename, null);
	}
    
    //============================================================================================================================================
    // Utility methods
    //--------------------------------------------------------------------------------------------------------------------------------------------
    private void setStatus(PlaylistStatus status)
    {
    	// The field is set first so that broadcastError, which reads it, sees the new value.
    	this.status = status;
        SharedPreferences prefs = getSharedPreferences("com.garvario.aghanisaudi2016.Audio69610.PlaylistManager", MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("STATUS", status.name());
                // commit writes synchronously, so readStatus in another component sees the new
                // status once this returns. The blocking write happens on the worker thread during
                // jobs.
                editor.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId)
    {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.garvario.aghanisaudi2016.Audio69610.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	    // The reason comes from the status field, so each caller sets the status before calling
	    // this.
	    broadcastIntent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.STATUS", status.name());
	    // Absent values are left out rather than put as null. LOAD and SAVE errors pass the
	    // filename, and EXPAND errors pass the playlist id.
	    if (filename != null) broadcastIntent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME", filename);
	    if (playlistId != null) broadcastIntent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.PLAYLIST_ID", playlistId);
	    sendBroadcast(broadcastIntent);
    }
    
    //============================================================================================================================================
    // This is the main method where PlaylistManager Service does its work!
    //--------------------------------------------------------------------------------------------------------------------------------------------
    @Override
    protected void onHandleIntent(Intent intent)
    {
    	if (intent != null)
    	{
            // An action that matches no branch falls through and does nothing.
            String action = intent.getAction();
            if ("com.garvario.aghanisaudi2016.Audio69610.PlaylistManager.action.LOAD".equals(action))
            {
            	//==========================================================================================================================
            	// LOAD playlist.
            	//--------------------------------------------------------------------------------------------------------------------------
            	setStatus(PlaylistStatus.LOADING);
            	String filename = intent.getStringExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME");
            	// 86400000 ms is 24 hours. A caller can pass 0 or a negative value to accept a
            	// file of any age.
            	long maxPlaylistAgeMilliseconds = intent.getLongExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
            	if ((filename != null) && (!"".equals(filename)))
            	{
	            	Playlist playlist = loadPlaylist(filename, maxPlaylistAgeMilliseconds);
		            // Cancellation takes priority over a loaded playlist. A CANCEL during the
		            // load, a cancelled file task, or a builder left cancelled by an earlier
		            // EXPAND on this instance each give CANCELLED_LOADING and discard the result.
		            if (cancelled || ((playlistStore != null) && playlistStore.isCancelled()) || ((expander != null) && expander.isCancelled()))
			        {
		            	setStatus(PlaylistStatus.CANCELLED_LOADING);
		            	broadcastError(filename, null);
			        }
		         	else if (playlist != null)
	            	{
		         		if (playlist != null)
		         		{
		         			Intent broadcastIntent = new Intent();
		         			broadcastIntent.setAction("com.garvario.aghanisaudi2016.Audio69610.PlaylistManager.broadcast.PLAYLIST_LOADED");
				            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
				            // The static playlist is set before the broadcast so that a receiver
				            // calling getCurrentPlaylist gets the new one.
				            currentPlaylist = playlist;
				            broadcastIntent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME", filename);
				            sendBroadcast(broadcastIntent);
				        }
	            	}
	            	else
	            	{
	            		Intent broadcastIntent = new Intent();
	            		broadcastIntent.setAction("com.garvario.aghanisaudi2016.Audio69610.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
		                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		    		    // The status holds the reason stored by loadPlaylist: STALE, NOT_FOUND,
		    		    // ERROR_LOADING, or FRESH when the file yielded no playlist.
		    		    broadcastIntent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.STATUS", status.name());
		    		    broadcastIntent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME", filename);
		    		    sendBroadcast(broadcastIntent);
	            	}
            	}
		     	else
		     	{
		     		// A null or empty filename is rejected before any file access.
		     		setStatus(PlaylistStatus.ERROR_LOADING);
		    	    broadcastError(filename, null);
		     	}
            }
            else if ("com.garvario.aghanisaudi2016.Audio69610.PlaylistManager.action.EXPAND".equals(action))
            {
            	//==========================================================================================================================
            	// EXPAND playlist (if not null).
            	//--------------------------------------------------------------------------------------------------------------------------
            	setStatus(PlaylistStatus.EXPANDING);
            	// Works on whatever playlist an earlier LOAD, EXPAND or setCurrentPlaylist left in
            	// the static field. With none, ERROR_EXPANDING is broadcast without an id.
            	Playlist playlist = currentPlaylist;
            	if (playlist != null)
				{
            		// The id is kept for the cancel and error broadcasts below.
            		String playlistId = playlist.getId();
		            // The four extras name string-array resources whose entries become the
		            // appended tracks.
		            int assetsResId = intent.getIntExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILES_RES_ID", 0);
		            int titlesResId = intent.getIntExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.TITLES_RES_ID", 0);
		            int descriptionsResId = intent.getIntExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
		            int trackTypesResId = intent.getIntExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
		            String filename = intent.getStringExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME");
		            boolean saveAfterExpanding = false;
		            // A missing filename is not equal to the empty string, so the save flag is
		            // still read. savePlaylist then rejects the null name and reports ERROR_SAVING
		            // after PLAYLIST_EXPANDED has been sent.
		            if (! "".equals(filename))
		            {
		            	saveAfterExpanding = intent.getBooleanExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
		            }
		            Playlist expandedPlaylist = null;
	            	// A CANCEL that arrived before this job began ends it here, before any
	            	// resources are read.
	            	if (cancelled)
		            {
	            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	            		broadcastError(null, playlist.getId());
	            		return;
		            }
	            	else if (playlist != null)
		            {
		            	Resources resources = getResources();
		            	if (resources != null)
		            	{
		            		// The builder is stored in the field so that onStartCommand and
		            		// onDestroy can cancel it while build runs.
		            		expander = new PlaylistBuilder(playlist.getId(), playlist.getName());
		            		if (expander != null)
		            		{
				            	String[] assets = resources.getStringArray(assetsResId);
				            	String[] titles = resources.getStringArray(titlesResId);
				            	String[] descriptions = resources.getStringArray(descriptionsResId);
				            	String[] trackTypes = resources.getStringArray(trackTypesResId);
				            	// The new playlist keeps the id, name, description and
				            	// existing tracks of the current one, and appends the
				            	// tracks from the four resource arrays.
				            	expandedPlaylist = expander.setDescription(playlist.getDescription())
				            	    				    .setTracks(playlist.getTracks())
				            						    .addTracks(assets, titles, descriptions, trackTypes)
				            						    .build();
		            		}
			            }
		            }
	            	// The builder's cancelled state wins over a built playlist, so a CANCEL during
	            	// build discards its result.
	            	if ((expander != null) && (expander.isCancelled()))
		            {
	            		setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	             		broadcastError(null, playlistId);
		            }
		         	else if (expandedPlaylist != null)
	            	{
		         		// EXPANDED is set before the broadcast and before any save, which then
		         		// moves the status on to SAVING and then SAVED or ERROR_SAVING.
		         		setStatus(PlaylistStatus.EXPANDED);
		         		if (expandedPlaylist != null)
		         		{
		         			Intent broadcastIntent = new Intent();
		         			broadcastIntent.setAction("com.garvario.aghanisaudi2016.Audio69610.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
				            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		    	            // The field is replaced before the broadcast so that receivers reading
		    	            // getCurrentPlaylist see the expanded playlist.
		    	            currentPlaylist = expandedPlaylist;
		    		        broadcastIntent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
				            sendBroadcast(broadcastIntent);
		         		}
			            if (saveAfterExpanding)
			            {
		            		// The save runs on this same worker thread, so the next queued intent
		            		// waits for it.
		            		savePlaylist(expandedPlaylist, filename);
			            }
	            	}
	            	else
	            	{
	            		// Reached when getResources returns null or build returns null.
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
            else if ("com.garvario.aghanisaudi2016.Audio69610.PlaylistManager.action.SAVE".equals(action))
            {
            	//==========================================================================================================================
            	// SAVE expanded playlist (if not null).
            	//--------------------------------------------------------------------------------------------------------------------------
            	setStatus(PlaylistStatus.SAVING);
	            // Saves whatever currentPlaylist holds, whether it came from a LOAD, an EXPAND or
	            // setCurrentPlaylist.
	            String filename = intent.getStringExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME");
	            // savePlaylist sends PLAYLIST_SAVED, or an ERROR broadcast with ERROR_SAVING when
	            // the playlist is null, the name is null or empty, or writing fails.
	            savePlaylist(currentPlaylist, filename);
            }
            else if ("com.garvario.aghanisaudi2016.Audio69610.PlaylistManager.action.CANCEL".equals(action))
            {
            	//==========================================================================================================================
            	// CANCEL, nothing to do here; it is handled in onStartCommand.
            	//--------------------------------------------------------------------------------------------------------------------------
            }
    	}
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
    	// Runs on the main thread as soon as the intent arrives, so CANCEL reaches a job that is
    	// already running instead of waiting behind it in the queue.
    	if ((intent != null) && "com.garvario.aghanisaudi2016.Audio69610.PlaylistManager.action.CANCEL".equals(intent.getAction()))
    	{
	    	cancelled = true;
	    	// The file task is marked CANCELLED directly, and LOAD checks isCancelled once load
	    	// returns.
	    	if (playlistStore != null) playlistStore.state = TaskState.CANCELLED;
	    	if (expander != null) expander.cancel();
	    	// stopSelf asks the framework to stop the service, which leads to onDestroy.
	    	stopSelf();
    	}
        // The CANCEL intent is still passed on and queued, and onHandleIntent gives it an empty
        // branch.
        return super.onStartCommand(intent, flags, startId);
    }
}
