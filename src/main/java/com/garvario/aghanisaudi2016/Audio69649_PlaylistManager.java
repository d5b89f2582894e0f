/*
 * An IntentService that loads, expands and saves a playlist on its worker thread, driven by LOAD,
 * EXPAND, SAVE and CANCEL action intents. LOAD reads a file through PlaylistStorage and keeps a
 * fresh result in the static currentPlaylist. EXPAND rebuilds that playlist through
 * PlaylistBuilder with tracks from string-array resources and can save it afterwards, while SAVE
 * writes currentPlaylist to a file. Each step stores a PlaylistStatus both in a field and in this
 * class's private SharedPreferences, which the static readStatus and
 * isLoading/isSaving/isExpanding helpers read from any ContextWrapper. Outcomes are sent as
 * broadcasts with a filename, playlist id or status name, and EXPAND and SAVE need a playlist set
 * first by LOAD or setCurrentPlaylist.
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

public class Audio69649_PlaylistManager extends IntentService
{
	// The current playlist is kept in a static field of the service;
	// the service's status is also stored in SharedPreferences under "STATUS"
	  private  static Playlist            currentPlaylist;
	  /**
	   * Storage task of the latest load or save; volatile because the main thread marks it
	   * cancelled in onStartCommand and onDestroy while the worker thread uses it in
	   * onHandleIntent.
	   */
	  private volatile PlaylistStorage    fileStore;
	  /**
	   * Builder of the latest expand, held in a field so the main thread can cancel it during
	   * build; it stays set after the expand is done.
	   */
	  private volatile PlaylistBuilder    expander;
	  /**
	   * Set by a CANCEL intent and never reset in this class, so every later LOAD or EXPAND on
	   * this instance ends as cancelled.
	   */
	  private volatile boolean            cancelled;
	  /**
	   * Holds the last value given to setStatus; onDestroy checks it to spare a running save, and
	   * error broadcasts carry its name.
	   */
	  private volatile PlaylistStatus     status = PlaylistStatus.UNKNOWN;

	  /**
	   * IntentService uses the given name for its worker thread.
	   */
	  public Audio69649_PlaylistManager()
	  { super("Audio69649_PlaylistManager");
	  }

	  /**
	   * The field is static, so one playlist is shared by all instances and callers; it stays null
	   * until a LOAD succeeds or setCurrentPlaylist runs.
	   */
	  static Playlist getCurrentPlaylist()
	  {
		return currentPlaylist;
	  }

	  /**
	   * Returns null unless the file loads without cancel or failure and is within maxAgeMillis.
	   * The outcome is recorded as FRESH, STALE, NOT_FOUND or ERROR_LOADING. A cancelled load
	   * without an exception leaves the status unchanged.
	   */
	  private Playlist loadPlaylist(String filename, long maxAgeMillis)
	  { Playlist playlist = null;
	    try
	    { fileStore  = new PlaylistStorage();
	      if (fileStore!=null)
	      { long now = System.currentTimeMillis(); 
	        // A FileNotFoundException from here records NOT_FOUND and other IOExceptions record
	        // ERROR_LOADING; the narrower catch has to come first since it subclasses IOException.
	        fileStore.load(this, filename);
	        if ((!fileStore.isCancelled()) && (!fileStore.hasFailed()))
	        { long age = now - fileStore.timestamp;
	          if((maxAgeMillis > 0) && ((age<0) || (age > maxAgeMillis)))
	            setStatus(PlaylistStatus.STALE);
	          else
	          { playlist = fileStore.getPlaylist(this);
	            setStatus(PlaylistStatus.FRESH);
	          }
	        }
	        else if (fileStore.hasFailed())
	          setStatus(PlaylistStatus.ERROR_LOADING);
	      }
	    }
	    catch (FileNotFoundException e)
	    { setStatus(PlaylistStatus.NOT_FOUND);
	    }
	    catch (IOException e)
	    { e.printStackTrace();
	      setStatus(PlaylistStatus.ERROR_LOADING);
	    }
	    // Null after a stale, cancelled, failed or thrown load; the status field tells the caller
	    // which.
	    return playlist;
	  }

	  /**
	   * Reads this class's own preference file, so the status can be checked from any context; it
	   * gives UNKNOWN until a status is written, and the stored text has to be a PlaylistStatus
	   * constant name for valueOf.
	   */
	  static PlaylistStatus readStatus(ContextWrapper contextWrapper)
	  { PlaylistStatus status = PlaylistStatus.UNKNOWN;
	    SharedPreferences sp = contextWrapper.getSharedPreferences("com.garvario.aghanisaudi2016.Audio69649.PlaylistManager", Context.MODE_PRIVATE);
	    if ((sp!=null) && (sp.contains("STATUS")))
	      status = PlaylistStatus.valueOf(sp.getString("STATUS",PlaylistStatus.UNKNOWN.name()));
	    return status;
	  }

	  /**
	   * Lets other code supply the playlist that a later EXPAND or SAVE uses, without going
	   * through LOAD.
	   */
	  static void setCurrentPlaylist(Playlist playlist)
	  {
	    currentPlaylist = playlist;
	  }

	  /**
	   * Requires a non-null playlist and a non-empty filename; otherwise, or on an IOException
	   * during the write, control reaches ERROR_SAVING and an error broadcast.
	   */
	  private void savePlaylist(Playlist playlist, String filename)
	  {
	    if ((playlist!=null) && (filename!=null) && (!"".equals(filename)))
	    {
	      // Repeated here because EXPAND calls this directly, and onDestroy needs SAVING to avoid
	      // cancelling the write.
	      setStatus(PlaylistStatus.SAVING);
	      fileStore = new PlaylistStorage(playlist);
	      if (fileStore==null)
	        return;
	      try
	      {
	        fileStore.save(this, filename);
	        setStatus(PlaylistStatus.SAVED);
	        Intent broadcast = new Intent();
	        broadcast.setAction("com.garvario.aghanisaudi2016.Audio69649.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	        broadcast.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME", filename);
	        sendBroadcast(broadcast);
	        // Returning early keeps the success path away from the error tail.
	        return;
	      }
	      catch (IOException e)
	      { e.printStackTrace();
	      }
	    }
	    // The filename may be null here, and then the error broadcast leaves it out.
	    setStatus(PlaylistStatus.ERROR_SAVING);
	    broadcastError(filename, null);
	  }

	  /**
	   * commit is synchronous, so readStatus in another component sees the value once this
	   * returns.
	   */
	  private void setStatus(PlaylistStatus newStatus)
	  { status = newStatus;
	    SharedPreferences sp  = getSharedPreferences("com.garvario.aghanisaudi2016.Audio69649.PlaylistManager", Context.MODE_PRIVATE);
	    if (sp!=null)
	    { SharedPreferences.Editor spe = sp.edit();
	      if (spe!=null)
	      { spe.putString("STATUS", newStatus.name());
	        spe.commit();
	      }
	    }
	  }

	  /**
	   * Sends the current status field, so callers record the failure first; filename and playlist
	   * id are added only when not null.
	   */
	  private void broadcastError(String filename, String playlistId)
	  { Intent broadcast = new Intent();
	    broadcast.setAction("com.garvario.aghanisaudi2016.Audio69649.PlaylistManager.broadcast.ERROR");
	    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	    broadcast.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.STATUS", status.name());
	    if (filename!=null)
	      broadcast.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME", filename);
	    if (playlistId!=null)
	      broadcast.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.PLAYLIST_ID", playlistId);
	    sendBroadcast(broadcast);
	  }

	  static boolean isExpanding(ContextWrapper context)
	  { return (readStatus(context) == PlaylistStatus.EXPANDING);
	  }

	  static boolean isLoading(ContextWrapper context)
	  { PlaylistStatus status = readStatus(context);
	    // EXPANDING counts as loading here and as saving in isSaving, so all three helpers are
	    // true while an expand runs.
	    return ((status == PlaylistStatus.LOADING)||(status == PlaylistStatus.EXPANDING));
	  }

	  static boolean isSaving(ContextWrapper context)
	  { PlaylistStatus status = readStatus(context);
	    return ((status == PlaylistStatus.SAVING)||(status == PlaylistStatus.EXPANDING));
	  }

	  @Override
	  public void onCreate()
	  {
	    super.onCreate();
	  }

	  /**
	   * The storage task is cancelled by setting its state field, and the builder is cancelled
	   * even while a save is running.
	   */
	  @Override
	  public void onDestroy()
	  { // cancel unfinished work, unless a save is in progress
	    if ((status != PlaylistStatus.SAVING) && (fileStore!=null) && (fileStore.isPending() || fileStore.isRunning()))
	      fileStore.state = TaskState.CANCELLED;
	    if ((expander!=null) && (expander.isPending() || expander.isRunning()))
	      expander.cancel();
	    super.onDestroy();
	  }

	  /**
	   * Runs on a single worker thread, one intent at a time in arrival order, so a SAVE sent
	   * after a LOAD finds the loaded playlist.
	   */
	  @Override
	  protected void onHandleIntent(Intent intent)
	  { if (intent != null)
	    { final String action = intent.getAction();
	      if ("com.garvario.aghanisaudi2016.Audio69649.PlaylistManager.action.LOAD".equals(action))
	      { setStatus(PlaylistStatus.LOADING);
	        String filename = intent.getStringExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME");
	        // The default 24*60*60*1000 equals 86,400,000 ms, one day, within int range; a value
	        // of zero or less disables the age check.
	        long maxAge = intent.getLongExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.MAX_AGE_MILLISECS", 24*60*60*1000);
	        if ((filename!=null) && (!"".equals(filename)))
	        { Playlist playlist = loadPlaylist(filename, maxAge);
	          // Any of the cancel flag, a cancelled storage task, or a cancelled builder from an
	          // earlier expand discards the load and replaces FRESH or STALE with
	          // CANCELLED_LOADING.
	          if ((cancelled) || ((fileStore!=null) && (fileStore.isCancelled())) || ((expander!=null) && (expander.isCancelled())))
	          { setStatus(PlaylistStatus.CANCELLED_LOADING);
	            broadcastError(filename, null);
	          }
	          else if (playlist!=null)
	          { if (playlist!=null)
	            { Intent broadcast = new Intent();
	              broadcast.setAction("com.garvario.aghanisaudi2016.Audio69649.PlaylistManager.broadcast.PLAYLIST_LOADED");
	              broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	              // keep the loaded playlist in the service
	              Audio69649_PlaylistManager.currentPlaylist = playlist;
	              broadcast.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME", filename);
	              sendBroadcast(broadcast);
	            }
	          }
	          else
	          { Intent broadcast = new Intent();
	            broadcast.setAction("com.garvario.aghanisaudi2016.Audio69649.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	            broadcast.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.STATUS", status.name());
	            broadcast.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME", filename);
	            sendBroadcast(broadcast);
	          }
	        }
	        else
	        { setStatus(PlaylistStatus.ERROR_LOADING);
	          broadcastError(filename, null);
	        }
	      }
	      else if ("com.garvario.aghanisaudi2016.Audio69649.PlaylistManager.action.EXPAND".equals(action))
	      { setStatus(PlaylistStatus.EXPANDING);
	        Playlist playlist = Audio69649_PlaylistManager.currentPlaylist;
	        if (playlist!=null)
	        { String playlistId = playlist.getId();
	          // All four string-array resource ids must be supplied by the caller, and 0, the
	          // default, names no resource.
	          int filesResId = intent.getIntExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILES_RES_ID", 0);
	          int titlesResId = intent.getIntExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.TITLES_RES_ID", 0);
	          int descriptionsResId = intent.getIntExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
	          int trackTypesResId = intent.getIntExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
	          String filename = intent.getStringExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME");
	          // An absent filename is null and passes the empty-string test, so with the flag set
	          // the later save is attempted and records ERROR_SAVING.
	          boolean saveAfterExpanding = ((!"".equals(filename)) && (intent.getBooleanExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false)));
	          Playlist expandedPlaylist;
	          // The flag is checked before building, and this return skips every later broadcast.
	          if (cancelled)
	          { setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	            broadcastError(null, playlist.getId());
	            expandedPlaylist = null;
	            return;
	          }
	          else if (playlist != null)
	          { Resources res = getResources();
	            if (res!=null)
	            { expander = new PlaylistBuilder(playlist.getId(), playlist.getTitle());
	              if (expander!=null)
	              { String[] files = res.getStringArray(filesResId);
	                String[] titles = res.getStringArray(titlesResId);
	                String[] descriptions = res.getStringArray(descriptionsResId);
	                String[] trackTypes = res.getStringArray(trackTypesResId);
	                // The constructor takes id and title, the setters copy description, artwork,
	                // category and tags from the current playlist, and the four arrays provide the
	                // tracks.
	                expandedPlaylist = expander.setDescription(playlist.getDescription())
	                                           .setArtwork(playlist.getArtwork())
	                                           .setCategory(playlist.getCategory())
	                                           .setTags(playlist.getTags())
	                                           .addTracks(files, titles, descriptions, trackTypes)
	                                           .build();
	              }
	              else
	                expandedPlaylist = null;
	            }
	            else
	              expandedPlaylist = null;
	          }
	          else
	            expandedPlaylist = null;
	          // A cancel during build takes precedence over a finished playlist.
	          if ((expander!=null) && (expander.isCancelled()))
	          { setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	            broadcastError(null, playlistId);
	          }
	          else if (expandedPlaylist!=null)
	          { setStatus(PlaylistStatus.EXPANDED);
	            if (expandedPlaylist!=null)
	            { Intent broadcast = new Intent();
	              broadcast.setAction("com.garvario.aghanisaudi2016.Audio69649.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	              broadcast.addCategory(Intent.CATEGORY_DEFAULT);
	              // keep the expanded playlist in the service
	              Audio69649_PlaylistManager.currentPlaylist = expandedPlaylist;
	              broadcast.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
	              sendBroadcast(broadcast);
	            }
	            if (saveAfterExpanding)
	            { savePlaylist(expandedPlaylist, filename);
	            }
	          }
	          else
	          { setStatus(PlaylistStatus.ERROR_EXPANDING);
	            broadcastError(null, playlistId);
	          }
	        }
	        else
	        { setStatus(PlaylistStatus.ERROR_EXPANDING);
	          broadcastError(null, null);
	        }
	      }
	      else if ("com.garvario.aghanisaudi2016.Audio69649.PlaylistManager.action.SAVE".equals(action))
	      { setStatus(PlaylistStatus.SAVING);
	        savePlaylist(Audio69649_PlaylistManager.currentPlaylist, intent.getStringExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME"));
	      }
	      else if ("com.garvario.aghanisaudi2016.Audio69649.PlaylistManager.action.CANCEL".equals(action))
	      { // cancelling is handled in onStartCommand
	      }
	    }
	  }

	  /**
	   * Called on the main thread for each start request before the intent is queued, so a CANCEL
	   * can reach work already running on the worker. The intent still goes to super and is
	   * queued, where onHandleIntent ignores it.
	   */
	  @Override
	  public int onStartCommand(Intent intent, int flags, int startId)
	  { if ((intent != null) && ("com.garvario.aghanisaudi2016.Audio69649.PlaylistManager.action.CANCEL".equals(intent.getAction())))
	    { cancelled = true;
	      if (fileStore!=null)
	        fileStore.state = TaskState.CANCELLED;
	      if (expander!=null)
	        expander.cancel();
	      stopSelf();
	    }
	    return super.onStartCommand(intent, flags, startId);
	  }
	}
