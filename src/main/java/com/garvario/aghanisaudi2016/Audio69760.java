/*
 * Screen that lists a playlist's tracks with play, pause, previous, next, shuffle and repeat
 * controls, a seek bar and per-track context actions. It binds to AudioService in onStart and
 * unbinds in onStop, and in between three broadcast receivers feed service, playlist-manager and
 * ringtone events back into its fields and views. The playlist is either built at once from
 * resource arrays or loaded and expanded by the Audio69760_PlaylistManager service, whose result
 * returns through the playlist receiver. Shuffle and repeat modes are stored in the shared
 * preferences file for the audio activity and read back each time they are needed. Track
 * information uses two dialogs: id 3 shows progress and starts the fetch, and id 2 shows the
 * fields that were gathered.
 */
package com.garvario.aghanisaudi2016;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/** Application activity that provides an audio player and playlist editor. */
public class Audio69760 extends SherlockListActivity implements View.OnClickListener 
{	
    private static boolean defaultFlag = true;

    /**
     * Shared by all instances; onCreate asks it whether the action bar shows the home-as-up arrow.
     */
    private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();
    
    /**
     * Cancelled and cleared in onStop.
     */
    private CacheStatusRefreshTask trackLoadTask;

    // Persistent values.
	int themeId;
    /**
     * Overwritten in onStart from PodcastPreferences.
     */
    private PlayerType playerType;
    /**
     * The activity's own list; isSamePlaylist against the service's list decides whether controls
     * drive the service or only move this list's cursor.
     */
    Playlist playlist;
    /**
     * One toast is reused by showMessage, so a new message replaces the text on screen rather than
     * queuing behind the old one.
     */
    private Toast toast;
    /**
     * Last text given to setTrackTitle, kept even when the view is missing; saved across
     * recreation and compared with the no-track string by the service receiver.
     */
    String statusText;
    /**
     * Scroll offset of the track-info dialog, saved in onSaveInstanceState and read back in
     * onCreate.
     */
    int trackInfoScrollY;
    
	/**
	 * The view fields below are found lazily with findViewById; onStop clears trackTitleView and
	 * seekBar so the next use finds them again.
	 */
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    SeekBar seekBar;
    
    /**
     * Item whose info is being fetched; if it survives a restart, onCreate treats a fetch as in
     * progress and loads the playlist with a max age of 0.
     */
    AudioItem trackInfoItem;
    private View trackInfoView;
    /**
     * The track-info fields are shown by onPrepareDialog for dialog 2 and survive recreation
     * through the saved state.
     */
    String trackTitle;
    String trackAlbum;
    String trackArtist;
    String trackYear;
    String trackShoutcast;
    String trackDescription;
    /**
     * Current info fetch, cancelled in onDestroy.
     */
    InfoTask trackInfoTask;
    /**
     * Added to list positions in onListItemClick and the context menu to turn a list row into a
     * playlist index.
     */
    private int trackOffset;

    /**
     * Callers check this for null before use; onDestroy clears it.
     */
    AudioService audioService;
	boolean serviceBound;
	/**
	 * Set while a bind is in flight so onStart and playTrackAt don't call bindService twice;
	 * onStop resets it.
	 */
	private boolean serviceBinding;
	/**
	 * The four ringtone and share flags gate context-menu entries and their actions; the
	 * constructor sets all of them true.
	 */
	private boolean ringtoneEnabled;
	private boolean notificationEnabled;
	private boolean alarmEnabled;
	private boolean shareEnabled;
	private boolean shareButtonEnabled;
	private Audio69760$AudioServiceReceiver audioServiceReceiver;
	private Audio69760$SetRingtoneReceiver ringtoneReceiver;
	private Audio69760$PlaylistManagerReceiver playlistReceiver;
	AudioCache playlistLoader;
	boolean optionFlag;
	/**
	 * When null, the download, delete and cache-reset actions start the cache service with an
	 * intent or are skipped.
	 */
	AudioCacheService audioCacheService;
	boolean cacheServiceBound;
	
	/**
	 * Set in onCreate from Playlist.isExpandable; decides whether onRestart reloads and onStop
	 * saves the playlist file.
	 */
	private boolean playlistExpandable;
	/**
	 * Remembers a spinner request made before the refresh menu item existed, so
	 * onCreateOptionsMenu can show it then.
	 */
	private boolean progressPending;
	/**
	 * Whether onCreateOptionsMenu keeps the refresh item.
	 */
	private boolean needRefreshAction;
	private MenuItem refreshMenuItem;
    /**
     * List scroll state taken in onRestoreInstanceState and applied once in onResume.
     */
    private Parcelable listState;

    private ServiceConnection cacheServiceConnection;

	/**
	 * Created with the activity on the main thread; the track-info error runnables are posted
	 * here.
	 */
	private final Handler handler = new Handler();
	ProgressTicker progressTicker;
	/**
	 * Posted by refreshSeekBar one second later while the service is playing.
	 */
	Runnable progressUpdater;
	private ServiceConnection audioServiceConnection;
	/**
	 * Saved and restored with the instance; onPrepareDialog fills dialog 2 only when it is true.
	 */
	boolean showingTrackInfo;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean retainingInstance;
	/**
	 * When true, refreshListAdapter may auto-play track 0 once and then clears it; onCreate starts
	 * it at false.
	 */
	boolean pendingSync;
	/**
	 * Display rotation read at the end of onCreate, -1 until then.
	 */
	private int lastRotation;
	
	
	public Audio69760()
	{
		super();
		
		// A themeId of -1 means no theme has been chosen yet, and onCreate then reads it from
		// ActionBarHelper.
		themeId = -1;
		// Defaults; onStart replaces playerType.
		playerType = PlayerType.STREAM;
		playlist = null;
		toast = null;
		
		trackInfoItem = null;
		
		audioService = null;
		serviceBound = false;
		serviceBinding = false;
		
		ringtoneEnabled = true;
		notificationEnabled = true;
		alarmEnabled = true;
		shareEnabled = true;
		shareButtonEnabled = true;
		optionFlag = false;
		lastRotation = -1;
		
		// Each connection is built once per instance because unbindService must get the same
		// object that bindService was given.
		audioServiceConnection = new PlaybackServiceConnection22(this);
		cacheServiceConnection = new CacheServiceConnection22(this);

		// The ticker runs a VisibilityToggleRunnable22 to blink the time. startBlinking starts
		// the blinking and stopBlinking stops it.
		progressTicker = new ProgressTicker(new VisibilityToggleRunnable22(this));
		progressUpdater = new ProgressUpdateRunnable22(this);
	}


	/**
	 * Builds the share text for a media track.
	 * @param item The media track to describe.
	 */
    private String describeTrack(AudioItem item)
    {
        String text = "";

        if (item != null)
        {
        	String title = item.getTitle();

    		if ((title != null) && (title.length() > 0))
        	{
        		text = title;

        		String artist = item.getArtist();
        		String album = item.getAlbum();
        		// Holds the item's year.
        		String genre = item.getYear();
        		
        		boolean hasArtist = ((artist != null) && (artist.length() > 0));
        		boolean hasAlbum = ((album != null) && (album.length() > 0));
        		boolean hasGenre = ((genre != null) && (genre.length() > 0));
        		
        		// Example: title Song, artist A, no album, year 2010 gives Song (A, 2010); with
        		// only an album it gives Song (album).
        		if (hasArtist || hasAlbum || hasGenre)
        		{
        			text += " (";
        			
                    if (hasArtist)
                    {
                    	text += artist;
                    	
                        if (hasAlbum)
                        	text += ", " + album;
                        
                        if (hasGenre)
                        	text += ", " + genre;
                    }
                    else if (hasAlbum)
                    {
                    	text += album;
                    	
                        if (hasGenre)
                        	text += ", " + genre;
                    }
                    else if (hasGenre)
                    	text += genre;
                	
                	text += ")";
        		}
        		
        		// The URI is added only for titled items that ask for it, separated by a space.
        		if (item.isUriShown() == true)
        		{
        			if (text.length() > 0)
        				text += " ";

        			text += item.getUri();
        		}
        	}
        	else
        	{
        		// Untitled items use their URI alone, or nothing when that is empty too.
        		String url = item.getUri();
        		
        		if ((url != null) && (url.length() > 0))
        			text = item.getUri();
        	}
        }

        // The text is always wrapped in the listening_to string, even when it is empty.
        return getString(R.string.listening_to, text);
    }
    
    
	/**
	 * Checks in order: external storage mounted, a playlist, a valid index with an item, not a
	 * live stream, and a phone service for the ringtone type. Each failed check shows a long
	 * toast; otherwise SetRingtoneService gets the item, the playlist folder and the type.
	 * ringtoneTypeName throws for any type but ringtone, notification or alarm.
	 */
	private void setAsRingtone(int index, int type)
	{
		// Before doing anything else, verify whether external storage is usable.
	    String state = android.os.Environment.getExternalStorageState();

	    if (Environment.MEDIA_MOUNTED.equals(state))
	    {
    	    if (playlist != null)
            {
        		AudioItem item = null;
        		
    		    if (playlist.isValidIndex(index))
    		        item = playlist.getItem(index);
    		    
    		    if (item != null)
    		    {
    		    	SourceType info = item.getSourceType();
    		    	
    		    	if (info.isLiveStream() == true)
    		    	{
    		    		String typeName = ringtoneTypeName(type);
    		    		
            		    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, typeName), Toast.LENGTH_LONG).show();
    		    	}
    		    	else if ((hasPhoneService() == false) && (type == RingtoneManager.TYPE_RINGTONE))
            		    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
    		    	else
    		    	{
    		    		// Start a service to do the ringtone setting.
    					Intent i = new Intent(this, SetRingtoneService.class);
    					i.putExtra("com.garvario.aghanisaudi2016.SetRingtoneService.AUDIO_ITEM", item);
    					i.putExtra("com.garvario.aghanisaudi2016.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
    					i.putExtra("com.garvario.aghanisaudi2016.SetRingtoneService.RINGTONE_TYPE", type);
    					startService(i);
    		    	}
    		    }
            	else
            	{
            		Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            	}
            }
        	else
        	{
        		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        	}
	    }
	    else
	    {
	    	String typeName = ringtoneTypeName(type);
	    	
		    Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, typeName), Toast.LENGTH_LONG).show();
	    }
	}
	
	/**
	 * Loads a playlist from a file.
	 * @param age  The maximum allowable age in milliseconds for a playlist file to be considered valid.
	 */
	private void loadPlaylist(long age)
	{
		Intent i = null;
		
		i = new Intent("com.garvario.aghanisaudi2016.Audio69760.PlaylistManager.action.LOAD", null, this, Audio69760_PlaylistManager.class);
		i.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME", "Audio69760_playlist.json");
		// onCreate passes 0 while track info was pending, otherwise 86,400,000 ms (one day);
		// onRestart passes one day.
		i.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.MAX_AGE_MILLISECS", age);

        // Start the playlist service.
		startService(i);
	}

	
	/**
	 * The first call creates the PlaylistAdapter, and later calls swap in the current playlist.
	 * The list is then scrolled to the row and offset that savePlaybackPosition stored, with 0 and
	 * 0 when nothing was saved.
	 */
	void refreshListAdapter(ListView listView)
	{
    	if (listView != null)
    	{
    		if (getListAdapter() == null)
        		setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio69760));
    		else
    		{
    			PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
    			
    			if (adapter != null)
    			{
					adapter.setPlaylist(playlist);
    			}
    		}
		
    		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    		
    		if (prefs != null)
			{
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				
				getListView().setSelectionFromTop(index, top);
			}
    		
    		// Only acts when pendingSync is set and both lists exist. The first track starts when
    		// the service always auto-plays, or when it auto-plays new lists and this list isn't
    		// the one it holds.
    		if ((pendingSync == true) && (playlist != null) && (audioService != null))
    		{
    			boolean sameList = playlist.isSamePlaylist(audioService.getPlaylist());
    			
    			if ((audioService.shouldAutoPlay()) ||
    					((audioService.shouldAutoPlayNew()) && (sameList == false)))
            		playTrackAt(0);

    			pendingSync = false;
    		}
    	}
	}


	/** Returns true if the given URL has a cached file on disk. */
	boolean isCached(String url)
	{
		// The null and empty checks run before getFilePath, so that path is never built for
		// a null or empty URL.
		return (audioCacheService != null) && (url != null) && (url.length() > 0) &&
				new File(audioCacheService.getFilePath(url)).exists();
	}


	/**
	 * Reads of a fixed debug flag by the connection helpers. It is off, so the service's auto-play
	 * stays off.
	 */
	static boolean loadPlaybackMode()
	{
		return false;
	}


	/**
	 * Returns false in every case.
	 */
	static boolean updatePauseButton()
	{
		return false;
	}


	/**
	 * Hands a playlist to the service, carrying over the service's current track and
	 * player state when the service already holds a matching playlist.
	 */
	void syncServicePlaylist(Playlist newPlaylist)
	{
		if ((audioService != null) && (newPlaylist != null))
		{
			Playlist servicePlaylist = audioService.getPlaylist();
			
			if (servicePlaylist != null)
			{
				// Called before the equals check below.
				Playlist.prepareComparison();
				
				// The comparison is against the activity's current playlist field, not
				// newPlaylist; when they match, only the state is copied.
				if (servicePlaylist.equals(playlist) == false)
				{
					// A service list that is a different playlist is left in place and nothing is
					// handed over.
					if (servicePlaylist.isSamePlaylist(newPlaylist) == false)
						return;
					
					int index = servicePlaylist.getCurrentIndex();
					
					// The service's stored index is kept only when it still points at the item the
					// service is playing; otherwise that item is searched in the new list by
					// identity, then by URI.
					if ((index == -1) || (AudioItem.isSameTrack(servicePlaylist.getItem(index), audioService.getCurrentItem()) == false))
					{
						AudioItem item = audioService.getCurrentItem();
						
						if (item != null)
						{
							index = newPlaylist.indexOf(item);
							
							if (index == -1)
								index = newPlaylist.indexOfUri(item.getUri());
						}
						else
							index = -1;
					}
					
					// An index of -1 or out of range leaves newPlaylist's own current index as it
					// was.
					if (newPlaylist.isValidIndex(index) == true)
						newPlaylist.setCurrentIndex(index);
				}
				
				// Runs whenever the service has a list, including the matching case that skips the
				// index step.
				newPlaylist.setState(audioService.getState());
			}
			
			// The service's playlist is replaced even when no index was carried over. playlistChanged()
			// follows every setPlaylist call.
			audioService.setPlaylist(newPlaylist);
			audioService.playlistChanged();
		}
	}
	
	
	private void updateShuffleIcon(PlayOrder order)
	{
		ImageView iconView = (ImageView)findViewById(R.id.indicator_shuffle);
		
		if (iconView != null)
		{
			// Any order other than SHUFFLE shows the off icon.
			switch (order)
			{
			case SEQUENTIAL:
				iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	
	/**
	 * Applies the order to the activity's list, shuffling it for SHUFFLE, then to the service's
	 * list. Both lists use the same order afterwards, and the mode is saved in preferences. Menu
	 * callers pass a null message to skip the toast.
	 */
	private void setShuffleMode(PlayOrder order, String message)
	{
        if (playlist != null)
        {
            playlist.setPlayOrder(order);
            
            if (order == PlayOrder.SHUFFLE)
            	playlist.shuffle();
        }
        
        Playlist p = null;
        
        if (audioService != null)
        	p = audioService.getPlaylist();

        if (p != null)
		{
        	p.setPlayOrder(order);
        	
        	if (order == PlayOrder.SHUFFLE)
			{
        		if (playlist != null)
        		{
        			// The service's list is reshuffled only when its order differs from the
        			// activity's, so a shared list isn't shuffled twice.
        			if (p.hasSameOrder(playlist) == false)
        				p.shuffle();
        		}
				else
					p.shuffle();
			}
		}
        
		updateShuffleIcon(order);
		
		SharedPreferences prefs = getSharedPreferences("com.garvario.aghanisaudi2016.AudioActivity", MODE_PRIVATE);
		
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null)
			{
				editor.putString("PLAYLIST_MODE", order.name());
				// commit writes synchronously, so getShuffleMode reads the new value at once.
				editor.commit();
			}
		}
		
		if ((message != null) && (message.length() > 0))
			showMessage(message);
	}
	
	
	private void updateRepeatIcon(RepeatMode mode)
	{
		ImageView iconView = (ImageView)findViewById(R.id.indicator_repeat);
		
		if (iconView != null)
		{
			// Any mode not listed shows the off icon.
			switch (mode)
			{
			case OFF:
				iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
				
			case ALL_TRACKS:
				iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
				
			case ONE_TRACK:
				iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
				
			default:
				iconView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}


	/** Updates the shuffle and repeat indicators from the saved modes. */
	void updateModeIcons()
	{
		updateShuffleIcon(getShuffleMode());
		updateRepeatIcon(getRepeatMode());
	}
	
	
	/**
	 * Sends the mode to the service and the activity's list, then updates the icon and saves
	 * REPEAT_MODE for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode mode, String message)
	{
        if (audioService != null)
            audioService.setRepeatMode(mode);
        
        if (playlist != null)
            playlist.setRepeatMode(mode);

        updateRepeatIcon(mode);
		
		SharedPreferences prefs = getSharedPreferences("com.garvario.aghanisaudi2016.AudioActivity", MODE_PRIVATE);
		
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		if ((message != null) && (message.length() > 0))
			showMessage(message);
	}
	
	
	private void showMessage(String message)
	{
		if ((message != null) && (message.length() > 0))
		{
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			
			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}


	/**
	 * The pause button shows only while playing this activity's own playlist; otherwise the play
	 * button shows, so exactly one of the two is visible when both exist.
	 */
	void updatePlayPauseVisibility(boolean isPlaying)
	{
		boolean isPlayingPlaylist = isPlaying && isPlayingPlaylist();
		
		if (playButton == null)
			playButton = (ImageButton)findViewById(R.id.play);
		
		if (playButton != null)
		{
			if (isPlayingPlaylist)
		        playButton.setVisibility(View.GONE);
		    else
		        playButton.setVisibility(View.VISIBLE);
		}
		
		if (pauseButton == null)
		    pauseButton = (ImageButton)findViewById(R.id.pause);
		
		if (pauseButton != null)
		{
			if (isPlayingPlaylist)
		        pauseButton.setVisibility(View.VISIBLE);
			else
		        pauseButton.setVisibility(View.GONE);
		}
	}


	/**
	 * Sets the cursor, gives the service the whole playlist with auto-play off, and starts the
	 * service's play action for the index. Starting the service before binding keeps it running
	 * after the activity unbinds. A missing service or adapter item does nothing beyond moving the
	 * cursor.
	 */
	void playTrackAt(int position)
	{
	    if (playlist != null)
	    {
	        playlist.setCurrentIndex(position);
	    }
		
	    AudioItem item = (AudioItem)getListAdapter().getItem(position);

		if ((item != null) && (audioService != null))
		{
	        audioService.setPlaylist(playlist);
	        audioService.playlistChanged();
	        audioService.setAutoPlay(false);

			Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			i.putExtra("com.garvario.aghanisaudi2016.extra.TRACK_INDEX", position);
			
			startService(i);
			
			// Clearing this makes refreshSeekBar reset the title from the service's now-playing
			// text.
			trackTitleView = null;
			
			if (serviceBound == false)
			{
				serviceBinding = true;
				bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
			else
				refreshSeekBar();
		}
	}
	
	
	private void setTotalTimeText(String s)
	{
	    if (totalTimeView == null)
	    	totalTimeView = (TextView)findViewById(R.id.time_total);
	    
	    if (totalTimeView != null)
	    	totalTimeView.setText(s);
	}


    private String ringtoneTypeName(int type)
    {
		String typeName = "";

		switch (type)
		{
		// default comes first but still matches only values not listed below, and throws for them.
		default:
			throw new IllegalArgumentException("Invalid type: " + type);

		case RingtoneManager.TYPE_RINGTONE:
		    typeName = getString(R.string.ringtone);
		    break;
		    
		case RingtoneManager.TYPE_NOTIFICATION:
		    typeName = getString(R.string.notification_sound);
		    break;
		    
		case RingtoneManager.TYPE_ALARM:
		    typeName = getString(R.string.alarm_sound);
		    break;
		}

		return typeName;
    }


	void setCurrentTimeText(String s)
	{
	    if (currentTimeView == null)
	    	currentTimeView = (TextView)findViewById(R.id.time_current);
	    
	    if (currentTimeView != null)
	    	currentTimeView.setText(s);
	}


	/** Stops the blinking and shows the current time. */
	void stopBlinking()
	{
		// Does nothing until setCurrentTimeText has found the time view; the view is then made
		// visible in case the blink left it hidden.
		if ((progressTicker != null) && (currentTimeView != null))
		{
			progressTicker.stopBlinking();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}


	void startBlinking()
	{
		if (progressTicker != null)
			progressTicker.startBlinking();
	}


	/** Moves the seek bar and the current time back to zero. */
	void resetSeekBar()
	{
		if (seekBar == null)
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		
		if (seekBar != null)
			seekBar.setProgress(0);
		
		setCurrentTimeText("0:00");
	}


	final void setTrackTitle(String text)
	{
		// Stored before the view lookup so the text is saved across recreation even when no view
		// exists.
		this.statusText = text;

		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		
		if (trackTitleView != null)
			trackTitleView.setText(text);
	}


	/** Starts the playlist expansion service using the track arrays. */
	final void expandPlaylist()
	{
		Intent expand = new Intent("com.garvario.aghanisaudi2016.Audio69760.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio69760_PlaylistManager.class);
		String dateId = "Audio69760/playlist_491394_499528_69760";
		
        Playlist p = new PlaylistBuilder(this)
                .setId(dateId)
                .setExpandMode(ExpandMode.AUTOMATIC)
                .setPlayOrder(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();

        // Start the playlist service.
        if (p != null)
        {
            Audio69760_PlaylistManager.setCurrentPlaylist(p);
            
			expand.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILES_RES_ID", R.array.Audio69760_track_files);
			expand.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio69760_track_titles);
			expand.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio69760_track_descriptions);
			expand.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio69760_track_types);
			expand.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME", "Audio69760_playlist.json");
			expand.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			
            startService(expand);
            
            showRefreshIndicator();
        }
        else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
        }
	}

    
    final RepeatMode getRepeatMode()
    {
		RepeatMode repeat = null;

        SharedPreferences prefs = getSharedPreferences("com.garvario.aghanisaudi2016.AudioActivity", MODE_PRIVATE);
        
        // getString always returns the OFF default when the key is missing, so the fallbacks below
        // run only when prefs is null; an unknown stored name makes valueOf throw.
        if (prefs != null)
            repeat = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        
        if (repeat == null)
        {
            if (playlist != null)
                repeat = playlist.getRepeatMode();
            else if (audioService != null)
                repeat = audioService.getRepeatMode();
            else
                repeat = RepeatMode.OFF;
        }
		
        return repeat;
    }
    
    
    final PlayOrder getShuffleMode()
    {
		PlayOrder order = null;
		
		SharedPreferences prefs = getSharedPreferences("com.garvario.aghanisaudi2016.AudioActivity", MODE_PRIVATE);
		
		// As in getRepeatMode, SEQUENTIAL is the default for a missing key and an unknown stored
		// name throws.
		if (prefs != null)
			order = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		
		if (order == null)
		{
			if (playlist != null)
				order = playlist.getPlayOrder();
			else if (audioService != null)
			    order = audioService.getPlayOrder();
			else
				order = PlayOrder.SEQUENTIAL;
		}
		
		return order;
    }
    
    
    private void savePlaybackPosition()
    {
		// Example: with row 7 first on screen and scrolled up 12 pixels, listIndex is 7 and
		// listTop is -12, which refreshListAdapter passes to setSelectionFromTop.
		int top = 0, n = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		
		top = (v == null) ? 0 : v.getTop();
		
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		
		if (prefs != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			
			if (editor != null)
			{
				editor.putInt("listIndex", n);
				editor.putInt("listTop", top);
				
				if (playlist != null)
				{
			        // The playlist's state and index are saved with the scroll position.
			        editor.putString("playerState", playlist.getState().name());
			        editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				
				editor.commit();
			}
		}
    }
    
    
	final boolean isPlayingPlaylist()
	{
		boolean playing = false;
	    
		// False when either the service or the activity's playlist is missing.
		if (audioService != null)
			if (playlist != null)
				playing = playlist.isSamePlaylist(audioService.getPlaylist());
	    
		return playing;
	}

    
    /** Returns true if this device supports a phone service. */
    private boolean hasPhoneService()
    {
    	// Assumed true when no TelephonyManager is available.
    	boolean hasPhoneService = true;

    	TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    	
    	if (manager != null)
    	{
    		int phoneType = manager.getPhoneType();
    		
    		if (phoneType == TelephonyManager.PHONE_TYPE_NONE)
    			hasPhoneService = false;
    	}

    	return hasPhoneService;
    }
    
    
    
    private Intent createShareIntent()
    {
    	String text = "";
		
		// If the service is active and playing a track, share that track.
		if ((audioService != null) && (audioService.hasCurrentTrack() == true))
		{
			String title = audioService.getNowPlayingText();
		
	    	if ((title != null) && (title.length() > 0) && (title.equals(getString(R.string.no_track)) == false))
				text = getString(R.string.listening_to, title);
	    	
	    	AudioItem item = audioService.getCurrentItem();
	    	
	    	if ((item != null) && (item.isUriShown() == true))
	    	{
	        	if (text.length() > 0)
	        		text += " ";
	        	
	        	text += item.getUri();
	    	}
		}
		// Otherwise, share the current playlist, if there is one, and it has a current track.
		else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
		{
			text = describeTrack(playlist.getCurrentItem());
		}
		
		// Finally, if we don't have a title for either the current track or the current playlist,
		// share the name of the app.
		if (text.length() == 0)
			text = getString(R.string.listening_to, ActionBarHelper.getDisplayName(this, themeId));

    	Intent intent = new Intent(android.content.Intent.ACTION_SEND);
    	intent.setType("text/plain");
    	intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		
    	return intent;
    }
    
    
	private void showRefreshIndicator()
	{
		// Before the menu exists there is no item to change, so the request is kept in
		// progressPending for onCreateOptionsMenu.
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else
			progressPending = true;
	}


	final void hideRefreshIndicator()
	{
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		
		// Cleared so a stale request isn't replayed when the menu is rebuilt.
		progressPending = false;
	}

	
	/**
	 * Assigns the SeekBar for the current view, and initializes it to the current track position.
	 */
	final void refreshSeekBar()
	{
		// Looked up every time because onStop clears the field and the layout may have changed.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		
		if (seekBar != null)
		{
	    	if ((audioService != null) && (isPlayingPlaylist() == true))
	    	{
	    		seekBar.setEnabled(true);
	    		
				if (audioService.hasCurrentTrack() == true)
				{
					// The bar's range is the track duration, so progress and position share one
					// unit.
					seekBar.setMax(audioService.getDuration());
			        
			        if (trackTitleView == null)
			        	setTrackTitle(audioService.getNowPlayingText());
			        
			        int value = audioService.getPosition();
			        
					// -1 means the service has no position yet, and the bar and time then show
					// zero.
					if (value != -1)
					{
						seekBar.setProgress(value);
				        setCurrentTimeText(TimeFormatter.format(value));
					}
					else
					{
						seekBar.setProgress(0);
				        setCurrentTimeText("0:00");
					}

			        value = audioService.getDuration();
			        
			        if (value != -1)
				        setTotalTimeText(TimeFormatter.format(value));
			        else
			        	setTotalTimeText("0:00");
			        
			        // The update is scheduled only while playing; a paused track keeps its last
			        // position.
			        if (audioService.isPlaying())
			            seekBar.postDelayed(progressUpdater, 1000);
				}
		        else
		        {
					seekBar.setProgress(0);
		        }
		        
		    	// A new listener replaces the old one on each refresh.
		    	seekBar.setOnSeekBarChangeListener(new PlaybackSeekListener(this));
		    	updatePlayPauseVisibility(audioService.isPlaying());
	    	}
	    	else
	    	{
		    	// Disabled when there is no service or it holds another playlist, so dragging
		    	// can't seek someone else's track.
		    	seekBar.setEnabled(false);
	    	}
		}
	}
	
	
	/** Saves the current playlist to a file asynchronously. */
	final void savePlaylistToFile()
	{
		Intent i = new Intent("com.garvario.aghanisaudi2016.Audio69760.PlaylistManager.action.SAVE", null, this, Audio69760_PlaylistManager.class);
		
		i.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME", "Audio69760_playlist.json");
		// The manager receives the list through this static slot rather than the intent, so it
		// must be set before the service starts.
		Audio69760_PlaylistManager.setCurrentPlaylist(playlist);
		
        // Start the playlist service.
		startService(i);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	@Override
	public void onBackPressed()
	{
		ActivityTracker.onBackPressed(this);
		
		super.onBackPressed();
	}
	
	
	/** Called when any view is clicked. */
	@Override
    public void onClick(View v)
    {
    	if (v == null)
    		return;
    	
    	int id = v.getId();

        if (id == R.id.play)
        {
        	// Without a service the play button does nothing.
        	if (audioService != null)
			{
            	audioService.setPlaylist(playlist);
            	audioService.playlistChanged();
            	
    			Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
    			
    			// Resumes at the playlist's current index, or 0 with no playlist.
    			int position = playlist != null ? playlist.getCurrentIndex() : 0;
    			
	        	i.putExtra("com.garvario.aghanisaudi2016.extra.TRACK_INDEX", position);
				i.putExtra("com.garvario.aghanisaudi2016.extra.PLAYER_TYPE", 0);
    			startService(i);
    			
	        	Analytics.trackEvent("Audio", "Play", "Audio69760");
			}
        }
        else if (id == R.id.pause)
        {
            if (audioService != null)
            {
    			Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());

    			startService(i);
            }
        }
        else if (id == R.id.stop)
        {
            if (audioService != null)
            {
    			Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

    			startService(i);
            }
        }
        else if (id == R.id.prev)
        {
            // The service moves tracks only when it holds this playlist; otherwise only the
            // activity's cursor moves and the rows are redrawn, and nothing starts playing.
            if (isPlayingPlaylist())
            {
    			Intent i = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());

    			startService(i);
            }
            else if (playlist != null)
            {
                playlist.previous();
                
                BaseAdapter adapter = (BaseAdapter)getListAdapter();
                
                if (adapter != null)
                	adapter.notifyDataSetChanged();
            }
            else
            {
            	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.next)
        {
            if (isPlayingPlaylist())
            {
    			Intent i = new Intent(audioService.getNextAction(), null, this, audioService.getClass());

    			startService(i);
            }
            else if (playlist != null)
            {
                playlist.next(AdvanceReason.MANUAL);
                
                BaseAdapter adapter = (BaseAdapter)getListAdapter();
                
                if (adapter != null)
                	adapter.notifyDataSetChanged();
            }
            else
            {
            	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.indicator_shuffle_box)
        {
			// A tap toggles between sequential and shuffle.
			if (getShuffleMode() == PlayOrder.SEQUENTIAL)
				setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
			else
				setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
        else if (id == R.id.indicator_repeat_box)
        {
            RepeatMode mode = getRepeatMode();
            
            // Each tap cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
            switch (mode)
            {
            case OFF:
            	setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
            	break;
            	
            case ONE_TRACK:
				setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
				break;
            	
            case ALL_TRACKS:
            	setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
            	break;

            default:
            	break;
            }
        }
	}
	
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem aItem)
	{
		boolean handled = true;
		int position = aItem.getItemId();
		
		if (position != -1)
		{
			// Adjust the position to reflect the first entry being visible.
			position += trackOffset;
			
			switch (aItem.getGroupId())
			{
			default:
				handled = super.onContextItemSelected(aItem);
				break;
				
			case 14:
				playTrackAt(position);
				Analytics.trackEvent("Audio", "Play", "Audio69760");
				break;
				
			case 15:
				playTrackAt(position);
	        	Analytics.trackEvent("Audio", "Play", "Audio69760");
				break;
				
			case 16:
				// Pausing and stopping apply only when the service holds this playlist and the row
				// is its current track.
				if ((audioService != null) &&
		            	(playlist != null) &&
						(playlist.isSamePlaylist(audioService.getPlaylist()) && (playlist.isCurrentIndex(position) == true)))
				{
		            audioService.playlistChanged();
		            audioService.setAutoPlay(false);
					
        			Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
        			
        			startService(i);
				}
				break;
				
			case 17:
				if ((audioService != null) && (playlist != null) &&
						(playlist.isSamePlaylist(audioService.getPlaylist()) && (playlist.isCurrentIndex(position) == true)))
				{
		            audioService.playlistChanged();
		            audioService.setAutoPlay(false);
					
        			Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

        			startService(i);
				}
				break;
				
			case 18:
		        if ((audioService != null) && (playlist != null))
		        {
		        	boolean updateList = false;
		        	
			        // For the current track the service seeks to 0 and its cached size is reset;
			        // for other tracks only the cached size is reset, and only when the cache
			        // service is bound.
			        if ((playlist.isSamePlaylist(audioService.getPlaylist()) == true) && (playlist.isCurrentIndex(position) == true))
    		        {
		                audioService.playlistChanged();
		                audioService.setAutoPlay(false);
			            audioService.seekTo(0);
			            
			            if (audioCacheService != null)
			            	audioCacheService.setSize(playlist.getUriAt(position), 0);
			            
			            updateList = true;
    		        }
			        else
			        {
			        	if (audioCacheService != null)
			        	{
			        		audioCacheService.setSize(playlist.getUriAt(position), 0);
			        		updateList = true;
			        	}
			        }
			        
				    if (updateList == true)
			        {
			        	BaseAdapter adapter = (BaseAdapter)getListAdapter();
 		                
 		                if (adapter != null)
 		                	adapter.notifyDataSetChanged();
			        }
		        }
				break;
				
			case 1:
                if (ringtoneEnabled == true)
                	setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				break;
				
			case 2:
                if (notificationEnabled == true)
                	setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				break;
				
			case 3:
                if (alarmEnabled == true)
                	setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				break;
				
			case 4:
				if (shareEnabled == true)
				{
					Intent shareIntent = null;
					
					if (playlist != null)
					{
						AudioItem item = playlist.getItem(position);
						
						if (item != null)
						{
			    			String text = describeTrack(item);
			    			
			    			if (text.length() == 0)
			    				text = getString(R.string.listening_to, ActionBarHelper.getDisplayName(this, themeId));
			    			
			    		    shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			    			shareIntent.setType("text/plain");
			    			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
						}
						else
				    		Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
					}
					else
			    		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					
					if (shareIntent != null)
					{
						startActivity(shareIntent);
					}
				}
				break;
				
			case 6:
				if (playlist != null)
				{
					AudioItem item = playlist.getItem(position);
					
					if (item != null)
					{
			        	item.getSourceType().isLiveStream();
			        	
						// Dialog 3 reads this item in onPrepareDialog and starts the fetch.
						trackInfoItem = item;
						// Show the "getting track info" progress dialog.
						showDialog(3);
					}
				}
				break;
				
			case 11:
				if (playlist != null)
				{
					AudioItem item = playlist.getItem(position);
					
					// Live streams and items that can't be downloaded are skipped; group 11
					// downloads with auto-play on and group 12 with it off.
					if ((item != null) && (item.isDownloadable() == true) && (item.getSourceType().isLiveStream() == false))
					{
		        		if (audioCacheService != null)
		        		{
		    	            audioCacheService.download(item.getUri(), false, true);
		        		}
		        		else
		        		{
		        			// If we're not bound to the service, start it manually.
		        			Intent i = new Intent("com.garvario.aghanisaudi2016.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		        			i.putExtra("com.garvario.aghanisaudi2016.extra.FROM_URI", item.getUri());
		        			i.putExtra("com.garvario.aghanisaudi2016.extra.AUTOPLAY", true);
		        			
		        			startService(i);
		        		}
		        		
    		        	Analytics.trackEvent("Audio", "Play", "Audio69760");
					}
				}
				break;
				
			case 12:
                if (playlist != null)
                {
					AudioItem item = playlist.getItem(position);
					
					if ((item != null) && (item.isDownloadable() == true) && (item.getSourceType().isLiveStream() == false))
					{
		        		if (audioCacheService != null)
		        		{
		    	            audioCacheService.download(item.getUri(), false, false);
		        		}
		        		else
		        		{
		        			// If we're not bound to the service, start it manually.
		        			Intent i = new Intent("com.garvario.aghanisaudi2016.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
		        			i.putExtra("com.garvario.aghanisaudi2016.extra.FROM_URI", item.getUri());
		        			i.putExtra("com.garvario.aghanisaudi2016.extra.AUTOPLAY", false);
		        			
		        			startService(i);
		        		}
					}
                }
				break;
				
			case 13:
				// Cancelling needs the bound cache service; there is no intent fallback.
				if ((playlist != null) && (audioCacheService != null))
                {
					AudioItem item = playlist.getItem(position);

					if (item != null)
					{
						audioCacheService.cancelDownload(item.getUri());
					}
                }
				break;

			case 19:
				if (playlist != null)
                {
					AudioItem item = playlist.getItem(position);

					if (item != null)
					{
                		if (audioCacheService != null)
                		{
                			audioCacheService.deleteCached(item.getUri());
                		}
                		else
                		{
            				Intent i = new Intent("com.garvario.aghanisaudi2016.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
            				i.putExtra("com.garvario.aghanisaudi2016.extra.FROM_URI", item.getUri());
            				startService(i);
                		}
					}
                }
				break;
			}
		}
		else
		{
			handled = super.onContextItemSelected(aItem);
		}

		return handled;
	}
	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.audio_list);
	    
	    // A ViewStub can't be reused. Therefore, this lookup and inflate should only happen once.
	    ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
	    
	    if (stub != null)
	    {
		    stub.setLayoutResource(R.layout.music_controls);
	
		    // Keep the ids that the inflated layout defines.
		    stub.setInflatedId(View.NO_ID);
		    // The inflated controls replace the stub in the view tree, so later findViewById calls
		    // find play, pause and the time views.
		    View inflated = stub.inflate();
		    
		    if (inflated == null)
		    	stub.setVisibility(View.GONE);
		    else
		    {
			    TextView titleView = (TextView)inflated.findViewById(R.id.track_title);
			    
			    if (titleView != null)
			    {
		            try
		            {
		            	titleView.setTextColor(Color.parseColor("#bebebe"));
		            }
		            catch (IllegalArgumentException e)
		            {
		            }
			    }
		    }
	    }
	
	    if (playButton == null)
	        playButton = (ImageButton)findViewById(R.id.play);
	    
	    if (playButton != null)
	        playButton.setOnClickListener(this);
	    
	    if (pauseButton == null)
	        pauseButton = (ImageButton)findViewById(R.id.pause);
	    
	    if (pauseButton != null)
	        pauseButton.setOnClickListener(this);
	
	    ImageButton b = (ImageButton)findViewById(R.id.prev);
	    
	    if (b != null)
	    	b.setOnClickListener(this);
	    
	    b = (ImageButton)findViewById(R.id.next);
	    
	    if (b != null)
	        b.setOnClickListener(this);
	
	    View v = findViewById(R.id.indicator_shuffle_box);
	    
	    if (v != null)
	    	v.setOnClickListener(this);
	
	    v = findViewById(R.id.indicator_repeat_box);
	    
	    if (v != null)
	    	v.setOnClickListener(this);

		Analytics.initAnalytics(this);

	    // Verify the theme id to make sure the app stays in the same theme it started with.
        if (themeId == -1)
        	themeId = ActionBarHelper.getThemeIndex(this);
        
        ActionBar actionBar = getSupportActionBar();
        
        if (actionBar != null)
        {
        	ActionBarHelper.configureActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
        	ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

		ListView listView = getListView();

    	registerForContextMenu(listView);

		backgroundImage = (ImageView)findViewById(R.id.background_image);
		
		if (backgroundImage != null)
		{
			backgroundImage.setImageResource(R.drawable.audio69760_background_image);
		}
		
		View frosting = findViewById(R.id.background_frosting);
		
		if (frosting != null)
		{
			// ARGB color: alpha 0x7f, about half opacity, over grey 0x333333.
			frosting.setBackgroundColor(0x7f333333);
		}
		
		// True when a track-info fetch was under way at save time, which forces a fresh load
		// below.
		boolean isPaused = false;
		// Restore the track info state.
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
			
			if (trackInfoItem != null)
				isPaused = true;
			
			trackTitle = savedInstanceState.getString("TrackInfoTitle");
			trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackArtist = savedInstanceState.getString("TrackInfoArtist");
			trackYear = savedInstanceState.getString("TrackInfoYear");
			trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			
			if (statusText != null)
				setTrackTitle(statusText);
			
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
	        needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
	        playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		pendingSync = false;
		
		if (Audio69760_PlaylistManager.isLoadingOrExpanding(this) == false)
		{
	        playlistExpandable = Playlist.isExpandable(this, R.array.Audio69760_track_types, R.array.Audio69760_track_files);
		
	        if (playlistExpandable == true)
	        {
	            needRefreshAction = true;
	            // Example: a fresh start allows a saved file up to 1000*60*60*24 = 86,400,000 ms
	            // (one day) old; with track info pending the limit is 0.
	            loadPlaylist((showingTrackInfo || isPaused) ? 0 : 1000 * 60 * 60 * 24);
	        }
	        else
	        {
		        // Non-expandable lists are complete from the resource arrays, so no manager round
		        // trip is needed.
		        playlist = new PlaylistBuilder(this)
		                .setId("Audio69760/playlist_491394_499528_69760")
		                .setTracks(this, R.array.Audio69760_track_files, R.array.Audio69760_track_titles, R.array.Audio69760_track_descriptions, R.array.Audio69760_track_types)
		                .setExpandMode(ExpandMode.AUTOMATIC)
		                .setPlayOrder(getShuffleMode())
		                .setRepeatMode(getRepeatMode())
		                .setOwner(getClass().getName())
		                .build();

				refreshListAdapter(listView);
	        }
		}
        else    // Make sure this activity picks up where it left off, and sets any indicators appropriately.
        {
			// Saved state already carries both flags, so they are recomputed only on a fresh
			// start.
			if (savedInstanceState == null)
			{
		        playlistExpandable = Playlist.isExpandable(this, R.array.Audio69760_track_types, R.array.Audio69760_track_files);
				needRefreshAction = playlistExpandable;
			}

			if (Audio69760_PlaylistManager.isExpanding(this) == true)
				showRefreshIndicator();
        }
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);
		
		AppInitializer.initialize(this);
		
	    Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
	    
        if (display != null)
        	lastRotation = display.getRotation();
	}
	

	@Override
	public void onCreateContextMenu(ContextMenu aMenu, View aView, ContextMenu.ContextMenuInfo aMenuInfo)
	{
		super.onCreateContextMenu(aMenu, aView, aMenuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)aMenuInfo;
		int n = info.position + trackOffset;

		if (playlist != null)
		{
		    if (playlist.isValidIndex(n) == true)
		    {
		        AudioItem item = playlist.getItem(n);
				
		        if (item != null)
		        {
	                aMenu.setHeaderTitle(item.getTitle());
					aMenu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
		        }
		        else
		        {
		            aMenu.setHeaderTitle(R.string.audio_context_menu_title);
		        }
		        
		        // The ringtone entry also needs a phone service, checked when the menu opens.
		        if (ringtoneEnabled == true)
		        {
		        	// Check for a phone service before enabling the set ringtone option.
                    if (hasPhoneService() == true)
                        aMenu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);

		        }
		        
		        //  (GroupID, ItemID, Order, TitleRes)

		        if (notificationEnabled == true)
		            aMenu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
		        
		        if (alarmEnabled == true)
		            aMenu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);

		        if (shareEnabled == true)
		        	aMenu.add(4, info.position, 0, R.string.audio_context_menu_share);
		    }
		}
	}


    @Override
    protected Dialog onCreateDialog(int id)
    {
    	Dialog dialog = null;
    	
		switch (id)
		{
		default:
			dialog = super.onCreateDialog(id);
			break;
		
		case 0:    // About dialog
		    dialog = AboutDialogs.createAboutDialog(this);
	        break;
	        
		case 2:    // Track info dialog
	        LayoutInflater inflater = LayoutInflater.from(this);
			
	        // Kept in a field so onPrepareDialog can fill it and onSaveInstanceState can read its
	        // scroll position.
	        trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
		    
	        dialog = new AlertDialog.Builder(this)
	    			.setTitle(R.string.track_info_dialog_title)
	    	        .setView(trackInfoView)
	    			.setPositiveButton(android.R.string.ok, new InfoDialogClickListener(this))
		    		.setOnCancelListener(new InfoDialogCancelListener(this))
	    			.create();
	        break;
	        
		case 3:    // Waiting for track info
	        ProgressDialog pd = new ProgressDialog(this);
	        dialog = pd;
	    	pd.setMessage(getString(R.string.getting_track_info));
	    	pd.setIndeterminate(true);
	    	pd.setOnCancelListener(new TaskCancelListener2(this));
	    	break;
		}
		
		return dialog;
    }


    /** Called to create the options menu. */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
	    // Test this in case the action button is disabled.
	    if (shareButtonEnabled == true)
	    {
	    	MenuItem item = menu.findItem(R.id.share);
	      	
	    	if (item != null)
	    	{
		        ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
		        
		        if (shareActionProvider != null)
		        {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
		        }
	    	}
	    }
	    else
	    {
	    	menu.removeItem(R.id.share);
	    }

		ActionBarHelper.inflateMenuExtras(inflater, menu);
	    
        // If this app can expand the playlist, it can also refresh it.
	    if (needRefreshAction == true)
	    {
	    	refreshMenuItem = menu.findItem(R.id.refresh);
	    
	    	if (progressPending == true)
	    		showRefreshIndicator();
	    }
	    else
	    {
	    	refreshMenuItem = null;
	    	
	    	menu.removeItem(R.id.refresh);
	    }
			
		return super.onCreateOptionsMenu(menu);
	}
	
	
    /** Called when the app is about to be destroyed. */
	@Override
	protected void onDestroy()
	{
	    ActivityTracker.onDestroy(this);
    	
		super.onDestroy();
		
	    AudioService service = audioService;
	    
	    // Cancels any info fetch still running so it doesn't call back into the destroyed
	    // activity.
	    if (trackInfoTask != null)
	    {
	    	trackInfoTask.cancel(true);
	    	trackInfoTask = null;
	    }
	    
	    trackInfoItem = null;
	    audioService = null;
	    
	    if (backgroundImage != null)
	    {
			// Drops the background drawable so the image isn't held by a released view.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
	    	backgroundImage = null;
	    }
	}
	
	
    /**
     * Called when the user clicks on an item in the list.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) 
    {
    	// Row positions map to playlist indexes through trackOffset; negative results are ignored.
    	int index = position + trackOffset;

    	if (index >= 0)
    	{
            playTrackAt(index);
        	Analytics.trackEvent("Audio", "Play", "Audio69760");
    	}

    	super.onListItemClick(l, v, position, id);
    }
    
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
    	boolean handled = false;
    	
		// handled stays false for items this switch doesn't claim, which passes them to
		// ActionBarHelper and then the superclass.
		switch (item.getItemId())
		{
		default:
			break;
			
		case R.id.stop:
			if (audioService != null)
			{
    			Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

    			startService(i);
			}
			handled = true;
			break;

		case R.id.refresh:
	        // The scroll position is saved first so the rebuilt list returns to the same row.
	        savePlaybackPosition();
	        expandPlaylist();
        	Analytics.trackEvent("Audio", "Refresh", "Audio69760");
        	Analytics.trackEventWithLabel("Audio", "Refresh", null);
	        handled = true;
	        break;

	    case R.id.share:
	    	handled = true;
			startActivity(createShareIntent());
			break;
			
		// Falls through with handled set to false, so ActionBarHelper and the superclass also see this
		// item.
		case R.id.shuffle_mode_on:
            setShuffleMode(PlayOrder.SHUFFLE, null);
            break;
		
		case R.id.shuffle_mode_off:
            setShuffleMode(PlayOrder.SEQUENTIAL, null);
            break;
		
	    case R.id.repeat_mode_off:
            // The repeat items count as handled only when a playlist exists; otherwise they fall
            // through to the helpers.
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.OFF, null);
        	    handled = true;
            }
            break;
	    
	    case R.id.repeat_mode_single:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
        	    handled = true;
            }
            break;

	    case R.id.repeat_mode_all:
            if (playlist != null)
            {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
        	    handled = true;
            }
            break;

		case R.id.goto_current_track:
		    if (playlist != null)
            {
                AudioService service = audioService;
            }

            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            
            handled = true;
            break;
		}
		
        // If we didn't handle it, let the theme helper or the superclass try.
        if (!handled)
        {
            handled = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
        }
		
        return handled;
	}

	
    /** Called when the app goes into the background. */
    @Override
	protected void onPause()
	{
		ActivityTracker.onPause(this);
		
		super.onPause();
		
		// The scroll position is stored in onPause so it is in preferences before the activity can
		// be killed.
		savePlaybackPosition();

    	retainingInstance = false;
	}


	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		
		switch (id)
		{
		case 2:    // Track info dialog
			if ((showingTrackInfo == true) && (trackInfoView != null))
			{
				TextView textView = null;
				
				textView = (TextView)trackInfoView.findViewById(R.id.title_text);
				
				if (textView != null)
				{
					// A missing title shows the track_has_no_title text instead.
					if ((trackTitle != null) && (trackTitle.length() > 0))
						textView.setText(trackTitle);
					else
						textView.setText(getString(R.string.track_has_no_title));
				}

				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
				
				// Each optional section, artist, album, year, shoutcast and description, shows its
				// heading, divider and text only when its value is non-empty and hides all three
				// otherwise.
				if ((trackArtist != null) && (trackArtist.length() > 0))
				{
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					
					if (line != null)
						line.setVisibility(View.VISIBLE);
					
					if (textView != null)
					{
						textView.setText(trackArtist);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
						heading.setVisibility(View.GONE);
					
					if (line != null)
						line.setVisibility(View.GONE);
					
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView)trackInfoView.findViewById(R.id.album_text);
				
				if ((trackAlbum != null) && (trackAlbum.length() > 0))
				{
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					
					if (line != null)
						line.setVisibility(View.VISIBLE);
					
					if (textView != null)
					{
						textView.setText(trackAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
						heading.setVisibility(View.GONE);
					
					if (line != null)
						line.setVisibility(View.GONE);
					
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView)trackInfoView.findViewById(R.id.year_text);
				
				if ((trackYear != null) && (trackYear.length() > 0))
				{
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					
					if (line != null)
						line.setVisibility(View.VISIBLE);
					
					if (textView != null)
					{
						textView.setText(trackYear);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
						heading.setVisibility(View.GONE);
					
					if (line != null)
						line.setVisibility(View.GONE);
					
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				
				if ((trackShoutcast != null) && (trackShoutcast.length() > 0))
				{
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					
					if (line != null)
						line.setVisibility(View.VISIBLE);
					
					if (textView != null)
					{
						textView.setText(trackShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (heading != null)
						heading.setVisibility(View.GONE);
					
					if (line != null)
						line.setVisibility(View.GONE);
					
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
				
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView)trackInfoView.findViewById(R.id.description_text);
				
				if ((trackDescription != null) && (trackDescription.length() > 0))
				{
					if (heading != null)
						heading.setVisibility(View.VISIBLE);
					
					if (line != null)
						line.setVisibility(View.VISIBLE);
					
					if (textView != null)
					{
						textView.setText(trackDescription);
						textView.setVisibility(View.VISIBLE);
						
						ScrollView scroll = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						
						if (scroll != null)
						{
							// Posted rather than run directly, so it runs on a later turn of the
							// message loop once the view is set up.
							scroll.post(new ScrollRestoreRunnable(this, scroll));
						}
					}
				}
				else
				{
					if (heading != null)
						heading.setVisibility(View.GONE);
					
					if (line != null)
						line.setVisibility(View.GONE);
					
					if (textView != null)
						textView.setVisibility(View.GONE);
				}
			}
			
			break;
			
			
		case 3:    // Waiting for track info
			AudioItem item = trackInfoItem;
			
			if (item != null)
			{
		    	SourceType info = item.getSourceType();
		    	
		    	// Live streams are queried by URI with RemoteTrackInfoTask; other items use the
		    	// metadata callback.
		    	if (info.isLiveStream() == true)
		    	{
		    		trackInfoItem = item;
		    		StreamInfoCallback2 callback = new StreamInfoCallback2(this, item);
		    		RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(callback);
			        trackInfoTask = remoteTask;
		            remoteTask.execute(item.getUri());
		    	}
		    	else
		    	{
		    		trackInfoItem = item;
		    		MediaMetadataCallback3 listener = new MediaMetadataCallback3(this, item);
		    		
			        if (item.isAsset() == true)
			        {
			        	MediaMetadataTask metadataTask = new MediaMetadataTask(listener);
			            trackInfoTask = metadataTask;

	    				try 
	    				{
	    					String url = item.getUri();
	    					String folder = (playlist != null) ? playlist.getFolder() : null;
	    					
	    					// Example: folder music and URI a.mp3 open the asset music/a.mp3; an
	    					// empty or null folder uses the URI as is.
	    					if ((folder != null) && (("".equals(folder) == false)))
	    						url = folder + "/" + url;
	    					
	    					metadataTask.execute(getAssets().openFd(url));
	    				}
		            	catch (IOException e)
		            	{
		            		// The task never starts, so both fields are cleared and the error
		            		// runnable is posted to take its place.
		            		e.printStackTrace();
		            		trackInfoTask = null;
		            		trackInfoItem = null;
		            		
	                		// The task can't run, so run the post-execute code here.
		                	if (handler != null)
		                		handler.post(new TrackInfoErrorRunnable4(this, item));
		            	}
			        }
			        else
			        {
			        	UrlInfoTask urlTask = new UrlInfoTask(listener);
			            trackInfoTask = urlTask;
			            urlTask.execute(item.getUri());
			        }
		    	}
			}
			else
			{
		    	// If the AudioItem was null, post a message.
            	if (handler != null)
            		handler.post(new TrackInfoFailureRunnable3(this));
		    	
	        	Analytics.trackEventWithLabel("Audio", "Show Track Info", "Error (AudioItem null)");
			}
			break;
			

		case 0:    // About dialog
	        AboutDialogs.updateAnalyticsNotice(dialog);
	        break;

		default:
			break;
		}
	}
	
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
    	MenuItem shuffle = menu.findItem(R.id.shuffle_mode);
    	
    	if (shuffle != null)
    	{
            SubMenu sub = shuffle.getSubMenu();
            
            if (sub != null)
            {
                // Checks the submenu entry for the saved shuffle mode.
                MenuItem item = sub.findItem((getShuffleMode() == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                
                if (item != null)
                    item.setChecked(true);
            }
    	}
		
    	MenuItem repeat = menu.findItem(R.id.repeat_mode);
		
        if (repeat != null)
        {
            SubMenu sub = repeat.getSubMenu();
            
            if (sub != null)
            {
                MenuItem item;
                RepeatMode mode = getRepeatMode();
                int id = R.id.repeat_mode_off;
                
                // Modes not listed check the off entry.
                switch (mode)
                {
                case ALL_TRACKS:
                    id = R.id.repeat_mode_all;
                    break;
                    
                case ONE_TRACK:
                    id = R.id.repeat_mode_single;
                    break;
                    
                case OFF:
                    id = R.id.repeat_mode_off;
                    break;
                    
                default:
                    id = R.id.repeat_mode_off;
                    break;
                }
                
                item = sub.findItem(id);
                
                if (item != null)
                    item.setChecked(true);
            }
        }

		return super.onPrepareOptionsMenu(menu);
	}
	

	/** Called when the activity is restarted. */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        
        if (playlistExpandable == true)
        {
            ActivityTracker.onRestart();
        
            PlaylistStatus status = Audio69760_PlaylistManager.readStatus(this);
            
            if (status == PlaylistStatus.EXPANDED)
            	expandPlaylist();
            else if (status == PlaylistStatus.SAVED)
            	loadPlaylist(1000 * 60 * 60 * 24);
        }
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) 
    {
        super.onRestoreInstanceState(savedInstanceState);

        // Kept until onResume, which applies it once the list view has its adapter.
        listState = savedInstanceState.getParcelable("listState");
    }


	@Override
	protected void onResume()
	{
		super.onResume();

		if (listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
		
		ActivityTracker.onResume(this);
	}
	
	
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingInstance = true;
		
		return super.onRetainNonConfigurationInstance();
	}


	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);
		
		if (trackInfoItem != null)
		    savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		// The dialog's scroll position is read only while it is showing, since trackInfoView may
		// exist after it closes.
		if ((showingTrackInfo == true) && (trackInfoView != null))
		{
			View v = trackInfoView.findViewById(R.id.scrollview);
			
			if (v != null)
			{
				trackInfoScrollY = v.getScrollY();
				
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		
		savedInstanceState.putString("TrackInfoTitle", trackTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackArtist);
		savedInstanceState.putString("TrackInfoYear", trackYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressPending);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}
	
	
	@Override
	protected void onStart()
	{
		super.onStart();
		
		ActivityTracker.onStart(this);
		
        ActionBarHelper.updateActionBarTheme(getSupportActionBar(), themeId);

		playerType = PodcastPreferences.getPlayerType(this);

		if ((serviceBound == false) && (serviceBinding == false))
		{
			serviceBinding = true;
			
			// The service is bound without being started here; only play actions start it.
			Intent i = new Intent("com.garvario.aghanisaudi2016.audio.action.START", null, this, AudioService.class);
			i.putExtra("com.garvario.aghanisaudi2016.extra.PLAYER_TYPE", 0);
			bindService(i, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.garvario.aghanisaudi2016.broadcast.STATE_CHANGED");
			
	        filter.addAction("com.garvario.aghanisaudi2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
	        filter.addAction("com.garvario.aghanisaudi2016.broadcast.POSITION_CHANGED");
			filter.addAction("com.garvario.aghanisaudi2016.broadcast.TRACK_CHANGED");
			filter.addAction("com.garvario.aghanisaudi2016.broadcast.ERROR");
	        filter.addCategory(Intent.CATEGORY_DEFAULT);

	        audioServiceReceiver = new Audio69760$AudioServiceReceiver(this);
			
			if (audioServiceReceiver != null)
	        	registerReceiver(audioServiceReceiver, filter);
		}
		
		if (ringtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.garvario.aghanisaudi2016.SetRingtoneService.RINGTONE_SET");
			
			filter.addAction("com.garvario.aghanisaudi2016.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
	        ringtoneReceiver = new Audio69760$SetRingtoneReceiver(this);
	        
			if (ringtoneReceiver != null)
	        	registerReceiver(ringtoneReceiver, filter);
		}
		
		if (playlistReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.garvario.aghanisaudi2016.Audio69760.PlaylistManager.broadcast.PLAYLIST_LOADED");

			filter.addAction("com.garvario.aghanisaudi2016.Audio69760.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.garvario.aghanisaudi2016.Audio69760.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.garvario.aghanisaudi2016.Audio69760.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.garvario.aghanisaudi2016.Audio69760.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

	        playlistReceiver = new Audio69760$PlaylistManagerReceiver(this);
	        
			if (playlistReceiver != null)
	        	registerReceiver(playlistReceiver, filter);
		}

		refreshSeekBar();

        Analytics.startSession(this, "Audio");
	}
	
	
	@Override
	protected void onStop()
	{
		super.onStop();

		// At this point, the activity isn't visible, so tear down
		// any background work that it's started.

        if (playlistExpandable == true)
        {
			// Skipped while the manager is saving or expanding, so two writes of the same file
			// don't overlap.
			if (Audio69760_PlaylistManager.isSavingOrExpanding(this) == false)
				savePlaylistToFile();
        }
        
        if (trackLoadTask != null)
        {
        	trackLoadTask.cancel(true);
        	trackLoadTask = null;
        }

    	if (serviceBound == true)
		{
			unbindService(audioServiceConnection);
			// Both flags are reset so the next onStart binds again.
			serviceBound = false;
			serviceBinding = false;
		}
		
    	if (audioServiceReceiver != null)
        {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
        }
        
    	if (ringtoneReceiver != null)
        {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
        }
    	
        if (playlistReceiver != null)
        {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
        }

        // Cleared so the next start finds the views from the current layout.
        trackTitleView = null;
		seekBar = null;

		hideRefreshIndicator();

        ActivityTracker.onStop(this);
		
		Analytics.endSession(this);
 	}


	@Override
	protected void onUserLeaveHint()
	{
		AudioService service = audioService;
	}


}
