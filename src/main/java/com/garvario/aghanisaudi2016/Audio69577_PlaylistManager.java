/*
 * Handles playlist load, expand and save requests one at a time on the IntentService worker
 * thread, choosing the work by intent action and reporting each outcome as a broadcast whose
 * extras carry a file name, playlist id or status. A LOAD parses a file through PlaylistFile into
 * the static currentPlaylist. An EXPAND appends tracks from four string-array resources to that
 * playlist and can chain a save. A SAVE writes currentPlaylist out. Status changes are kept both
 * in a field and in a private SharedPreferences file, so the static is* helpers can query progress
 * from any context, while CANCEL is handled in onStartCommand by setting flags the worker checks
 * after each long step.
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

public class Audio69577_PlaylistManager extends IntentService 
{
	/**
	 * Set by a CANCEL in onStartCommand and read on the worker thread; volatile so the write is
	 * visible without locking. Nothing resets it, so it stays true for the rest of this service
	 * instance.
	 */
	private volatile boolean cancelled;
	/**
	 * The file task of the current load or save, held in a field so onStartCommand and onDestroy
	 * can mark it cancelled from another thread.
	 */
	private volatile PlaylistFile playlistFile;
	/**
	 * Builder of the current expansion, held so a cancel can reach it while build() runs; it stays
	 * set after the expansion ends.
	 */
	private volatile PlaylistBuilder expander;
	
	/**
	 * In-memory copy of the last status written by updateStatus; broadcasts copy it into their
	 * STATUS extra and onDestroy reads it to spare a running save.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Static, so the loaded or expanded playlist outlives this service instance and is shared with
	 * getCurrentPlaylist and setCurrentPlaylist callers; EXPAND and SAVE both work on it.
	 */
	private static Playlist currentPlaylist;
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	public Audio69577_PlaylistManager() 
	{ 
		super("Audio69577_PlaylistManager"); 
	}
	
	/**
	 * Returns the parsed playlist only when the file loads without failure and is within
	 * maxAgeMillis; other paths return null after setting a status that says why. A maxAgeMillis
	 * of zero or less turns the age check off. Example: with 86400000 and a file stamped 90000000
	 * ms ago, the age exceeds the limit, status becomes STALE and null is returned.
	 */
	private Playlist loadPlaylist(String fname, long maxAgeMillis)
	{
		Playlist p = null;
		playlistFile = new PlaylistFile();
		if (playlistFile == null) return p;
		
		try
		{
			// if the playlist file is more than maxAgeMillis, don't use it.
			long nowMillis = System.currentTimeMillis();
			
			playlistFile.load(this, fname);
			// A cancelled load returns null without setting any status, so the status stays
			// LOADING unless the caller sees the cancel flag.
			if (playlistFile.isCancelled()) return p;
			if (playlistFile.isFailed()) { updateStatus(PlaylistStatus.ERROR_LOADING); return p; }
			
			// A timestamp later than now gives a negative age, which the next test also treats as
			// stale.
			long ageMillis = nowMillis - playlistFile.timestamp;
			if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis))
			{
				updateStatus(PlaylistStatus.STALE); 
			}
			else
			{
				p = playlistFile.getPlaylist(this);
				updateStatus(PlaylistStatus.FRESH);
			}
		}
		catch (FileNotFoundException e)
		{
			// A missing file gets its own status so PLAYLIST_NOT_LOADED receivers can tell
			// NOT_FOUND from ERROR_LOADING.
			updateStatus(PlaylistStatus.NOT_FOUND);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			updateStatus(PlaylistStatus.ERROR_LOADING);
		}
		
	    return p;
	}
	
	/**
	 * Reads the persisted status, so it works from any context even while no service instance
	 * exists; with nothing stored it returns UNKNOWN. A stored string that names no PlaylistStatus
	 * constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = context.getSharedPreferences("com.garvario.aghanisaudi2016.Audio69577.PlaylistManager", Context.MODE_PRIVATE);
		if (sp != null && sp.contains("STATUS")) 
		{
			status = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}
	
	static void setCurrentPlaylist(Playlist playlist)
	{
		currentPlaylist = playlist;
	}
	
	/**
	 * Writes the playlist through PlaylistFile, then sets SAVED and broadcasts PLAYLIST_SAVED with
	 * the file name; a null playlist, a null or empty name, or an IOException ends in ERROR_SAVING
	 * and an ERROR broadcast instead.
	 */
	private void savePlaylist(Playlist playlist, String fname)
	{
		if (playlist == null || fname == null || "".equals(fname)) { updateStatus(PlaylistStatus.ERROR_SAVING); broadcastError(fname, null); return; }
		
		updateStatus(PlaylistStatus.SAVING);
		
		// Storing the task in the field lets onDestroy see it; since the status is now SAVING,
		// onDestroy leaves it running.
		playlistFile = new PlaylistFile(playlist);
		if (playlistFile == null) return;
		
		try
		{
			playlistFile.save(this, fname);
			
			updateStatus(PlaylistStatus.SAVED);
			
			Intent intent = new Intent();
			intent.setAction("com.garvario.aghanisaudi2016.Audio69577.PlaylistManager.broadcast.PLAYLIST_SAVED"); 
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME", fname);
            sendBroadcast(intent);
		}
		catch (IOException e)
		{
			e.printStackTrace();
	        updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fname, null);
		}
	}
	
	/**
	 * Sets the field first and then commits; commit writes synchronously, so readStatus elsewhere
	 * already sees the value when the next broadcast goes out. Callers update before calling
	 * broadcastError because that method copies this field into its STATUS extra.
	 */
	private void updateStatus(PlaylistStatus status)
	{
		this.status = status;
		SharedPreferences sp = getSharedPreferences("com.garvario.aghanisaudi2016.Audio69577.PlaylistManager", Context.MODE_PRIVATE);
		if (sp != null)
		{
			SharedPreferences.Editor e = sp.edit();
			if (e != null) { e.putString("STATUS", status.name()); e.commit(); }
		}
	}
	
	/**
	 * Includes the file name and playlist id extras only when they are non-null.
	 */
	private void broadcastError(String fname, String playlistId)
	{
		// post a broadcast that there was an error
		Intent intent = new Intent();
		intent.setAction("com.garvario.aghanisaudi2016.Audio69577.PlaylistManager.broadcast.ERROR"); 
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.STATUS", status.name());
        if (fname != null) intent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME", fname);
        if (playlistId != null) intent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(intent);
	}

	static boolean isExpanding(ContextWrapper context)
	{
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * EXPANDING counts here and in isSaving, so both checks stay true while an expansion runs.
	 */
	static boolean isLoading(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSaving(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
    @Override
    public void onCreate() { super.onCreate(); }

    @Override
    public void onDestroy() 
    {
    	// A save in progress is left to finish; any other pending or running file task is marked
    	// cancelled.
    	if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) 
    	{
    		playlistFile.state = TaskState.CANCELLED;
    	}
    	
        if (expander != null && (expander.isPending() || expander.isRunning())) expander.cancel();
        
        super.onDestroy(); 
    }

    /**
     * Runs on the worker thread, one queued intent at a time; a null intent or an unmatched action
     * does nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
    	Playlist playlist = null;
    	
    	if (intent != null)
    	{
          final String action = intent.getAction();
          if ("com.garvario.aghanisaudi2016.Audio69577.PlaylistManager.action.LOAD".equals(action))
          {
        	  // load the playlist from the named file
        	  updateStatus(PlaylistStatus.LOADING);
        	  
        	  String fname = intent.getStringExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME");
        	  // Without the extra, files older than 86400000 ms (24 hours) are treated as stale.
        	  long maxAgeMillis = intent.getLongExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        	  if (fname == null || "".equals(fname)) { updateStatus(PlaylistStatus.ERROR_LOADING); broadcastError(fname, null); return; }
        	  
        	  playlist = loadPlaylist(fname, maxAgeMillis);
        	  
        	  // Checked after loadPlaylist returns because a CANCEL can arrive on the main thread
        	  // during the load; a cancel wins and any loaded playlist is dropped.
        	  if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled()))
        	  {
        		  updateStatus(PlaylistStatus.CANCELLED_LOADING); broadcastError(fname, null); return;
        	  }
        	  
        	  if (playlist != null)
        	  {
        		  if (playlist != null)
        		  {
        			  // post a broadcast that the playlist is loaded and ready
        			  Intent readyIntent = new Intent();
        			  readyIntent.setAction("com.garvario.aghanisaudi2016.Audio69577.PlaylistManager.broadcast.PLAYLIST_LOADED"); 
        			  readyIntent.addCategory(Intent.CATEGORY_DEFAULT);
        		      
        			  // Stored before the broadcast so a receiver calling getCurrentPlaylist gets
        			  // the new playlist.
        			  currentPlaylist = playlist;
        			  
        			  readyIntent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME", fname);
        		      sendBroadcast(readyIntent);
        		  }
        	  }
        	  else
        	  {
        		  // post a broadcast that the playlist cannot be loaded
        		  Intent readyIntent = new Intent();
        		  readyIntent.setAction("com.garvario.aghanisaudi2016.Audio69577.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"); 
        		  readyIntent.addCategory(Intent.CATEGORY_DEFAULT);
      		      // Carries the status loadPlaylist set, such as NOT_FOUND, STALE or
      		      // ERROR_LOADING, telling receivers why nothing loaded.
      		      readyIntent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.STATUS", status.name());
      		      readyIntent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME", fname);
      		      sendBroadcast(readyIntent);
        	  }
          }
          else if ("com.garvario.aghanisaudi2016.Audio69577.PlaylistManager.action.EXPAND".equals(action))
          {
        	  // expand the current playlist with the track arrays from the resources
        	  updateStatus(PlaylistStatus.EXPANDING);
        	  
        	  // Snapshot of the shared playlist, so a setCurrentPlaylist during expansion does not
        	  // change what is built on.
        	  Playlist source = currentPlaylist;
        	  if (source != null)
        	  {
        		  // Captured up front so the error broadcasts below can still name the playlist.
        		  String playlistId = source.getId();
        	  
        		  // Callers must supply all four ids as string-array resources; the default of 0
        		  // names none, and getStringArray throws Resources.NotFoundException for it.
        		  int filesResId = intent.getIntExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILES_RES_ID", 0);
        		  int titlesResId = intent.getIntExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.TITLES_RES_ID", 0);
        		  int descriptionsResId = intent.getIntExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
        		  int trackTypesResId = intent.getIntExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
        	  
        		  String fname = intent.getStringExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME");
        	  
        		  boolean save = false;
        		  // Only an empty name rules out saving here; a missing name still reads the flag,
        		  // and savePlaylist then reports ERROR_SAVING.
        		  if (!("".equals(fname))) save = intent.getBooleanExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
        	
        		  if (cancelled)
        		  {
        			  updateStatus(PlaylistStatus.CANCELLED_EXPANDING); broadcastError(null, source.getId()); playlist = null; return;
        		  }
        		  else if (source != null)
        		  {
        			  Resources r = getResources();
        			  if (r != null)
        			  {
        				  expander = new PlaylistBuilder(source.getId(), source.getName());
        				  if (expander != null)
        				  {
		        			  String[] files = r.getStringArray(filesResId);
		        			  String[] titles = r.getStringArray(titlesResId);
		        			  String[] descriptions = r.getStringArray(descriptionsResId);
		        			  String[] trackTypes = r.getStringArray(trackTypesResId);
		        		  
		        			  // The result keeps the source's id, name, description and tracks,
		        			  // with the resource entries appended after them.
		        			  playlist = expander.setDescription(source.getDescription()).setTracks(source.getTracks()).addTracks(files, titles, descriptions, trackTypes).build();
        				  }
        			  }
        		  }
        	  
        		  // Checked after build because a CANCEL from onStartCommand may call cancel() on
        		  // this builder while it runs.
        		  if (expander != null && expander.isCancelled())
        		  {
        			  updateStatus(PlaylistStatus.CANCELLED_EXPANDING); broadcastError(null, playlistId);
        		  }
        		  else if (playlist != null)
        		  {
        			  updateStatus(PlaylistStatus.EXPANDED);
        	      
        			  if (playlist != null)
        			  {
  	        			  // post a broadcast indicating the playlist is expanded and ready
		    			  Intent readyIntent = new Intent();
		    			  readyIntent.setAction("com.garvario.aghanisaudi2016.Audio69577.PlaylistManager.broadcast.PLAYLIST_EXPANDED"); 
				      	  readyIntent.addCategory(Intent.CATEGORY_DEFAULT);
		  		      
		    			  // Replaces the shared playlist before broadcasting so receivers read the
		    			  // expanded version.
		    			  currentPlaylist = playlist;
		    			  readyIntent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
		  		 		  sendBroadcast(readyIntent);
        			  }
        	      
        			  // The save runs after the EXPANDED broadcast, so its SAVED or ERROR
        			  // broadcast follows that one.
        			  if (save) savePlaylist(playlist, fname);
        		  }
        		  else
        		  {
        			  updateStatus(PlaylistStatus.ERROR_EXPANDING); broadcastError(null, playlistId);
        		  }
        	  }
        	  else
        	  {
        		  updateStatus(PlaylistStatus.ERROR_EXPANDING); broadcastError(null, null);
        	  }
          }
          else if ("com.garvario.aghanisaudi2016.Audio69577.PlaylistManager.action.SAVE".equals(action))
          {
        	  // save the current playlist to the named file
        	  updateStatus(PlaylistStatus.SAVING);
        	  // currentPlaylist is null until something loads or sets it; savePlaylist then
        	  // reports ERROR_SAVING.
        	  savePlaylist(currentPlaylist, intent.getStringExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME"));
          }
          else if ("com.garvario.aghanisaudi2016.Audio69577.PlaylistManager.action.CANCEL".equals(action))
          {
        	  // do nothing (onStartCommand handles cancel commands)
          }
    	}
    }
    
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		// Runs on the main thread before the intent is queued, so a cancel takes effect while the
		// worker is still busy rather than waiting behind it.
		if (intent != null && "com.garvario.aghanisaudi2016.Audio69577.PlaylistManager.action.CANCEL".equals(intent.getAction())) 
		{
			cancelled = true;
			if (playlistFile != null) playlistFile.state = TaskState.CANCELLED;
			if (expander != null) expander.cancel();
			// The CANCEL intent still goes to super and is queued; onHandleIntent ignores it.
			stopSelf();
		}
		
	    return super.onStartCommand(intent, flags, startId);
	}   
}
