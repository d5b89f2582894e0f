/*
 * Serves playlist LOAD, EXPAND and SAVE actions as an IntentService, so requests run in arrival
 * order on a single worker thread and end in broadcasts that name the file, playlist id or status.
 * A loaded or expanded playlist is kept in the static currentPlaylist, which EXPAND builds on and
 * SAVE writes out. Each step writes its PlaylistStatus to a field and to this class's own
 * SharedPreferences file, which the static readStatus-based helpers query without a service
 * instance. CANCEL bypasses the queue in onStartCommand, flipping flags that the worker checks
 * once each load or build returns.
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

public class Audio69585_PlaylistManager extends IntentService 
{
	/**
	 * Written on the main thread by a CANCEL and read by the worker; it is never cleared for the
	 * life of this instance.
	 */
	private volatile boolean cancelled;
	/**
	 * Current load or save task, shared across threads so a cancel or onDestroy can set its state.
	 */
	private volatile PlaylistFile playlistFile;
	/**
	 * Current expansion builder, reachable from onStartCommand so cancel() can hit a build in
	 * progress; it keeps its value after the build.
	 */
	private volatile PlaylistBuilder expander;
	
	/**
	 * Latest status, mirrored to SharedPreferences; its name() fills the STATUS extra of the error
	 * and not-loaded broadcasts.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Shared by every caller of the static accessors and kept after this instance is destroyed.
	 */
	private static Playlist currentPlaylist;
	
	static Playlist getCurrentPlaylist()
	{
		return currentPlaylist;
	}

	public Audio69585_PlaylistManager() 
	{ 
		super("Audio69585_PlaylistManager"); 
	}
	
	/**
	 * Produces a playlist only for a file that loads without failure and is fresh enough;
	 * otherwise null, with the reason left in the status. Example: maxAgeMillis 3600000 and a file
	 * written 1800000 ms ago gives age below the limit, so the playlist is parsed and status is
	 * FRESH.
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
			// A cancelled load returns null with the status still LOADING; the caller's cancel check
			// decides what is reported.
			if (playlistFile.isCancelled()) return p;
			if (playlistFile.isFailed()) { updateStatus(PlaylistStatus.ERROR_LOADING); return p; }
			
			// Compared with a clock reading taken before the load, so time spent reading does not
			// add to the age.
			long ageMillis = nowMillis - playlistFile.timestamp;
			// Passing zero or a negative maxAgeMillis accepts a file of any age; a negative age
			// only counts as stale when the check is on.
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
			// Kept apart from other I/O errors so a missing file reports NOT_FOUND.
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
	 * Gives UNKNOWN when nothing has been written yet, and reads only this class's preferences
	 * file, so its status is kept apart from any other manager's. valueOf throws
	 * IllegalArgumentException if the stored text is not a constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context)
	{
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sp = context.getSharedPreferences("com.garvario.aghanisaudi2016.Audio69585.PlaylistManager", Context.MODE_PRIVATE);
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
	 * Rejects a null playlist or a null or empty name up front with ERROR_SAVING; otherwise saves
	 * and announces PLAYLIST_SAVED, or ERROR_SAVING on IOException.
	 */
	private void savePlaylist(Playlist playlist, String fname)
	{
		if (playlist == null || fname == null || "".equals(fname)) { updateStatus(PlaylistStatus.ERROR_SAVING); broadcastError(fname, null); return; }
		
		updateStatus(PlaylistStatus.SAVING);
		
		// Held in the field so onDestroy sees it, and with status SAVING it is spared from
		// cancellation there.
		playlistFile = new PlaylistFile(playlist);
		if (playlistFile == null) return;
		
		try
		{
			playlistFile.save(this, fname);
			
			updateStatus(PlaylistStatus.SAVED);
			
			Intent intent = new Intent();
			intent.setAction("com.garvario.aghanisaudi2016.Audio69585.PlaylistManager.broadcast.PLAYLIST_SAVED"); 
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
	 * Updates memory before storage, and commit blocks until written, so other components reading
	 * the preferences see the state before any broadcast that follows.
	 */
	private void updateStatus(PlaylistStatus status)
	{
		this.status = status;
		SharedPreferences sp = getSharedPreferences("com.garvario.aghanisaudi2016.Audio69585.PlaylistManager", Context.MODE_PRIVATE);
		if (sp != null)
		{
			SharedPreferences.Editor e = sp.edit();
			if (e != null) { e.putString("STATUS", status.name()); e.commit(); }
		}
	}
	
	/**
	 * Reports the status field as it stands, so callers must call updateStatus first to send the
	 * right reason.
	 */
	private void broadcastError(String fname, String playlistId)
	{
		// post a broadcast that there was an error
		Intent intent = new Intent();
		intent.setAction("com.garvario.aghanisaudi2016.Audio69585.PlaylistManager.broadcast.ERROR"); 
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
	
	static boolean isLoading(ContextWrapper context)
	{
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * True during an expansion as well, mirroring isLoading.
	 */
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
    	// Only an unfinished non-save task is flagged cancelled; a save is allowed to complete.
    	if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) 
    	{
    		playlistFile.state = TaskState.CANCELLED;
    	}
    	
        // Stops an unfinished expansion when the service goes away.
        if (expander != null && (expander.isPending() || expander.isRunning())) expander.cancel();
        
        super.onDestroy(); 
    }

    /**
     * Runs queued intents serially on the worker thread and picks the branch by action; a null
     * intent or other action is ignored.
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
    	Playlist playlist = null;
    	
    	if (intent != null)
    	{
          final String action = intent.getAction();
          if ("com.garvario.aghanisaudi2016.Audio69585.PlaylistManager.action.LOAD".equals(action))
          {
        	  // load the playlist from the named file
        	  updateStatus(PlaylistStatus.LOADING);
        	  
        	  String fname = intent.getStringExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME");
        	  // The default limit is 86400000 ms when the caller gives none.
        	  long maxAgeMillis = intent.getLongExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
        	  // A missing or empty name never reaches loadPlaylist; it fails at once with
        	  // ERROR_LOADING.
        	  if (fname == null || "".equals(fname)) { updateStatus(PlaylistStatus.ERROR_LOADING); broadcastError(fname, null); return; }
        	  
        	  playlist = loadPlaylist(fname, maxAgeMillis);
        	  
        	  // A cancel during the load, on the file task or on a builder, turns the result into
        	  // CANCELLED_LOADING even when a playlist was read.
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
        			  readyIntent.setAction("com.garvario.aghanisaudi2016.Audio69585.PlaylistManager.broadcast.PLAYLIST_LOADED"); 
        			  readyIntent.addCategory(Intent.CATEGORY_DEFAULT);
        		      
        			  // Set before the broadcast, so receivers can fetch the loaded playlist with
        			  // getCurrentPlaylist.
        			  currentPlaylist = playlist;
        			  
        			  readyIntent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME", fname);
        		      sendBroadcast(readyIntent);
        		  }
        	  }
        	  else
        	  {
        		  // post a broadcast that the playlist cannot be loaded
        		  Intent readyIntent = new Intent();
        		  readyIntent.setAction("com.garvario.aghanisaudi2016.Audio69585.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"); 
        		  readyIntent.addCategory(Intent.CATEGORY_DEFAULT);
      		      // Tells receivers why the load produced nothing, using the status loadPlaylist
      		      // left.
      		      readyIntent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.STATUS", status.name());
      		      readyIntent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME", fname);
      		      sendBroadcast(readyIntent);
        	  }
          }
          else if ("com.garvario.aghanisaudi2016.Audio69585.PlaylistManager.action.EXPAND".equals(action))
          {
        	  // expand the current playlist with the track arrays from the resources
        	  updateStatus(PlaylistStatus.EXPANDING);
        	  
        	  // Local copy, so the expansion uses one playlist even if setCurrentPlaylist is
        	  // called meanwhile.
        	  Playlist source = currentPlaylist;
        	  if (source != null)
        	  {
        		  String playlistId = source.getId();
        	  
        		  // Each id must refer to a string-array resource; left at the default 0,
        		  // getStringArray throws Resources.NotFoundException.
        		  int filesResId = intent.getIntExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILES_RES_ID", 0);
        		  int titlesResId = intent.getIntExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.TITLES_RES_ID", 0);
        		  int descriptionsResId = intent.getIntExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
        		  int trackTypesResId = intent.getIntExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
        	  
        		  String fname = intent.getStringExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME");
        	  
        		  boolean save = false;
        		  // A null name still reads the save flag, and the later save then fails with
        		  // ERROR_SAVING; an empty name skips saving.
        		  if (!("".equals(fname))) save = intent.getBooleanExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
        	
        		  // A cancel already received before the arrays are read ends the expansion here
        		  // with CANCELLED_EXPANDING.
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
		        		  
		        			  // Copies the source's description and tracks into a builder with the
		        			  // same id and name, then appends the four resource arrays.
		        			  playlist = expander.setDescription(source.getDescription()).setTracks(source.getTracks()).addTracks(files, titles, descriptions, trackTypes).build();
        				  }
        			  }
        		  }
        	  
        		  // A cancel arriving during build is seen here through the builder's own flag.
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
		    			  readyIntent.setAction("com.garvario.aghanisaudi2016.Audio69585.PlaylistManager.broadcast.PLAYLIST_EXPANDED"); 
				      	  readyIntent.addCategory(Intent.CATEGORY_DEFAULT);
		  		      
		    			  // The expanded playlist replaces the shared one before receivers are
		    			  // told.
		    			  currentPlaylist = playlist;
		    			  readyIntent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
		  		 		  sendBroadcast(readyIntent);
        			  }
        	      
        			  // Saving happens only after EXPANDED is broadcast, giving its own broadcast
        			  // afterwards.
        			  if (save) savePlaylist(playlist, fname);
        		  }
        		  else
        		  {
        			  updateStatus(PlaylistStatus.ERROR_EXPANDING); broadcastError(null, playlistId);
        		  }
        	  }
        	  else
        	  {
        		  // No playlist to expand, so the error carries neither name nor id.
        		  updateStatus(PlaylistStatus.ERROR_EXPANDING); broadcastError(null, null);
        	  }
          }
          else if ("com.garvario.aghanisaudi2016.Audio69585.PlaylistManager.action.SAVE".equals(action))
          {
        	  // save the current playlist to the named file
        	  updateStatus(PlaylistStatus.SAVING);
        	  // With no current playlist or no name, savePlaylist answers with ERROR_SAVING.
        	  savePlaylist(currentPlaylist, intent.getStringExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME"));
          }
          else if ("com.garvario.aghanisaudi2016.Audio69585.PlaylistManager.action.CANCEL".equals(action))
          {
        	  // do nothing (onStartCommand handles cancel commands)
          }
    	}
    }
    
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		// Handled on the main thread ahead of the queue, so a cancel reaches work the worker is
		// already doing.
		if (intent != null && "com.garvario.aghanisaudi2016.Audio69585.PlaylistManager.action.CANCEL".equals(intent.getAction())) 
		{
			cancelled = true;
			if (playlistFile != null) playlistFile.state = TaskState.CANCELLED;
			if (expander != null) expander.cancel();
			// The CANCEL intent still goes to super and is queued; the worker then ignores it.
			stopSelf();
		}
		
	    return super.onStartCommand(intent, flags, startId);
	}   
}
