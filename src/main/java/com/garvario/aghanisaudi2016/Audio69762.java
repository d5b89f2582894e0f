/*
 * List activity that shows a playlist built from string-array resources and plays it through a
 * bound AudioService. When the track resources need expanding, onCreate asks
 * Audio69762_PlaylistManager to load or expand the playlist, and the result arrives later through
 * the playlist manager receiver; otherwise it builds the playlist directly. onStart binds the
 * service and registers three receivers, and onStop saves an expandable playlist, unbinds and
 * unregisters, so broadcasts update the screen only while it is started. Shuffle and repeat
 * choices are stored in shared preferences and applied to both the local playlist and the
 * service's copy. Context menu groups dispatch to playback, cache, ringtone, share and track-info
 * actions.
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

public class Audio69762 extends SherlockListActivity implements View.OnClickListener {
 	
	private static boolean mIsOnLaunchPad = true;
	/**
	 * Static, so every instance shares it; onCreate asks it whether the action bar should use
	 * home-as-up.
	 */
	private static HomeAsUpHelper mHomeAsUpHelper = new HomeAsUpHelper();
	
 	android.os.AsyncTask<?,?,?> mTask;
	/**
	 * True when the track resources need expansion by the playlist manager; it decides whether
	 * onCreate loads a saved playlist, whether onRestart reloads and whether onStop saves, and it
	 * survives recreation through the instance state.
	 */
	private boolean mPlaylistExpandable;
	
	/**
	 * When true, the next updateListAdapter call that finds both a playlist and a service may
	 * start track 0 and then clears the flag.
	 */
	boolean mPendingSync;
	
	/**
	 * -1 means not yet resolved; onCreate looks up the theme index only in that case.
	 */
	int mThemeId = -1;
 
  	/**
  	 * Refreshed from preferences on each onStart.
  	 */
  	private PlayerType mPlayerType = PlayerType.STREAM;

  	boolean mStop;
  	boolean mPlaybackRequested = false;

  	private Toast mToast = null;
  	
 	/**
 	 * mIsBound is cleared on unbind in onStop; mBindRequested stops a second bindService while one
 	 * is already pending, and both are reset together in onStop.
 	 */
 	boolean mIsBound = false;
 	private boolean mBindRequested = false;
 	
	private TextView mTrackTitle;							// displays name of current playing track
	private TextView mTotalTime;							// displays track duration
	/**
	 * Package-visible so the receiver can move it; onStop drops it and updateSeekBar looks it up
	 * again.
	 */
	SeekBar mSeekBar;										// displays progress of current track
	TextView mCurrentTime;									// displays current track position
	private ImageView mBackgroundImage;
	private ImageButton mPlayButton;
	private ImageButton mPauseButton;
	/**
	 * Makes the elapsed time blink while playback is paused; showCurrentTime stops the blinking.
	 */
	ProgressTicker mPositionUpdater = new ProgressTicker(new VisibilityToggleRunnable(this));
	/**
	 * Posted one second after updateSeekBar when the service is playing.
	 */
	Runnable mSeekRunnable = new ProgressUpdateRunnable3(this);
	/**
	 * Last text passed to setTrackTitle, even when the view was missing; compared with the "no
	 * track" string by the receivers and saved across recreation.
	 */
	String mStatusText;
	
	// RECEIVERS

	// receives broadcast messages from the AudioService
	private Audio69762$AudioServiceReceiver mAudioServiceReceiver;
	// receives broadcast messages from the SetRingtoneService
	private Audio69762$SetRingtoneReceiver mSetRingtoneReceiver;
	// receives broadcast messages from the PlaylistManager
	private Audio69762$PlaylistManagerReceiver mPlaylistManagerReceiver;
	
	// number of first item in list (>0 if the user scrolled down the list)
	private int mListIndex;
	
	/**
	 * List view state from the instance state, applied once in onResume and then cleared.
	 */
	private Parcelable mListState;			
	
	// submenu item options
	private boolean mEnableRingtone = true;
	private boolean mEnableNotificationSound = true;
	private boolean mEnableAlarmSound = true;
	private boolean mEnableShare = true;
	/**
	 * Decides whether the share action stays in the options menu.
	 */
	private boolean mEnableShareMenuItem = true;
		
	// action bar and menu
	private MenuItem mRefreshMenuItem;	
	/**
	 * Keeps the refresh item in the options menu; set for expandable playlists and saved across
	 * recreation.
	 */
	private boolean mNeedRefreshAction;
	
	/**
	 * Set while the activity is retained for a configuration change.
	 */
	private boolean mConfigRetained;
		
	// handler
	private final Handler mHandler = new Handler();

	/**
	 * Track whose details the info dialog is fetching; saved in the instance state so the fetch
	 * can start again after recreation.
	 */
	AudioItem mPendingTrackItem;
	private View mTrackInfoView;
	/**
	 * mShowingTrackInfo and the strings below feed dialog 2 and are carried across recreation
	 * through the instance state bundle.
	 */
	boolean mShowingTrackInfo;
	String mTrackInfoTitle;
	String mTrackInfoArtist;
	String mTrackInfoAlbum;
	String mTrackInfoYear;
	String mTrackInfoShoutcast;
	String mTrackInfoDescription;
	/**
	 * Scroll offset of the description view, captured in onSaveInstanceState only while the info
	 * dialog shows.
	 */
	int mTrackInfoScrollY;
	/**
	 * Running metadata task for the info dialog; cancelled in onDestroy.
	 */
	InfoTask mInfoTask;
	
	/**
	 * Used for every bindService and unbindService call on AudioService.
	 */
	private ServiceConnection mConnection = new AudioServiceConnection2(this);
	
	private ServiceConnection mCacheConnection = new CacheServiceConnection6(this);
	
	// playlist info
	Playlist mPlaylist;
	
	/**
	 * Cancelled and dropped in onStop.
	 */
	private PlaylistCacheSyncTaskAlt mTrackInfoTask;
	
	// playlist service
	AudioService mAudioService; 
	/**
	 * Checked for null before each use; when it is null, the cache actions start the cache service
	 * with an intent instead.
	 */
	AudioCacheService mAudioCacheService; 

	/**
	 * Builds the share text for an item: the title, then any of artist, album and the getYear
	 * value in parentheses joined by ", ", then the URI when the item shows it. Without a title
	 * only the URI is used, and a null item gives an empty description; the result is always
	 * wrapped in the listening_to resource. Example: title "Song", artist "A", no album, year
	 * "2000" gives "Song (A, 2000)".
	 */
	private String describeItem(AudioItem item) {
		String itemDescription;
		if (item != null) {
			itemDescription = item.getTitle();
			if (itemDescription != null && itemDescription.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String genre = item.getYear();
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasGenre = (genre != null && genre.length() > 0);
				// The parentheses appear only when at least one of the three values is non-empty.
				if (hasArtist || hasAlbum || hasGenre) {
					itemDescription += " (";
					if (hasArtist) {
						itemDescription += artist;
						if (hasAlbum) {
							itemDescription += ", " + album;
						}
						if (hasGenre) {
							itemDescription += ", " + genre;
						}
					} else if (hasAlbum) {
						itemDescription += album;
						if (hasGenre) {
							itemDescription += ", " + genre;
						}
					} else {
						if (hasGenre) {
							itemDescription += genre;
						}
					}
					itemDescription += ")";
				}
				if (item.isUriShown()) {
					if (itemDescription.length() > 0) {
						itemDescription += " ";
					}
					itemDescription += item.getUri();
				}
			} else {
				// no title; fall back on the URL
				String url = item.getUri();
				if (url != null && url.length() > 0) {
					itemDescription = item.getUri();
				} else {
					itemDescription = "";
				}
			}
		} else {
			// no AudioItem
			itemDescription = "";
		}
		
		return getString(R.string.listening_to, itemDescription);
	}
	
	/**
	 * Hands a playlist track to SetRingtoneService as a ringtone, notification or alarm sound,
	 * whose result comes back as a broadcast to SetRingtoneReceiver. External storage must be
	 * mounted, live streams are refused, and only the ringtone type needs a phone; each refusal
	 * shows a long toast instead.
	 */
	private void setRingtone(int index, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		boolean readyForRingtone = Environment.MEDIA_MOUNTED.equals(state);
		if (readyForRingtone) {
			if (mPlaylist != null) {
				// An out-of-range index becomes a null item, so a stale menu position shows the
				// error toast instead of throwing.
				AudioItem item = (mPlaylist.isValidIndex(index) ? mPlaylist.getItem(index) : null);
				if (item != null) {
					boolean isLiveStream = item.getSourceType().isLiveStream();
					if (isLiveStream) {
						// disallow
						String message = getString(R.string.unable_to_set_live_stream,
								getRingtoneTypeLabel(ringtoneType));
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					} else if (hasTelephony() || (ringtoneType != RingtoneManager.TYPE_RINGTONE)) {
						Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
						ringtoneIntent.putExtra(
								"com.garvario.aghanisaudi2016.SetRingtoneService.AUDIO_ITEM",
								item);
						ringtoneIntent.putExtra(
								"com.garvario.aghanisaudi2016.SetRingtoneService.AUDIO_FOLDER",
								mPlaylist.getFolder());
						ringtoneIntent.putExtra(
								"com.garvario.aghanisaudi2016.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
						startService(ringtoneIntent);
					} else {
						// ringtone not available (device has no phone)
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();
					}
				} else {
					// error
					Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				// no playlist
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			// external storage not available
			String message = getString(R.string.unable_to_set_no_external_storage, 
					getRingtoneTypeLabel(ringtoneType));
			Toast.makeText(this, message, 
					Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the playlist manager to load the saved Audio69762_playlist.json, passing maxAge in
	 * milliseconds. The answer comes back as PLAYLIST_LOADED, which installs the playlist, or
	 * PLAYLIST_NOT_LOADED, which starts expandPlaylist.
	 */
	private void loadPlaylist(long maxAge) {
		Intent playlistMgrIntent = new Intent("com.garvario.aghanisaudi2016.Audio69762.PlaylistManager.action.LOAD", null,
				this, Audio69762_PlaylistManager.class);
		playlistMgrIntent.putExtra(
				"com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME", 
				"Audio69762_playlist.json");
		playlistMgrIntent.putExtra(
				"com.garvario.aghanisaudi2016.PlaylistManager.extra.MAX_AGE_MILLISECS", 
				maxAge);
		startService(playlistMgrIntent);
	}
	
	/**
	 * Creates the PlaylistAdapter on first use and afterwards only swaps its playlist. It then
	 * restores the scroll position that saveListState wrote, and handles a pending auto-play. A
	 * null list view skips all of this, including the pending sync.
	 */
	void updateListAdapter(ListView listView) {
		
		if (listView != null) {
			if (getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this, mPlaylist, R.layout.audio_list_row_audio69762);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter(); 
				if (listAdapter != null) listAdapter.setPlaylist(mPlaylist);
			}
			
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				// Both keys default to 0, so a first run scrolls to the top.
				int listIndex = preferences.getInt("listIndex", 0); 
				int listTop = preferences.getInt("listTop", 0); 
				// restore previous position
				getListView().setSelectionFromTop(listIndex, listTop);
		    }
			
			if (mPendingSync) {
				if (mPlaylist != null && mAudioService != null) {
	 				// compare is 1 when the service already holds this playlist; auto-play-new
	 				// starts track 0 only when it holds a different one, while shouldAutoPlay
	 				// starts it in either case.
	 				int compare = mPlaylist.isSamePlaylist(mAudioService.getPlaylist()) ? 1 : 0;
					if (mAudioService.shouldAutoPlay() || (mAudioService.shouldAutoPlayNew() && compare == 0)) {
						playTrack(0);
					}
					// Cleared only when both playlist and service exist, so a call made before the
					// service connects leaves the flag set for the next call.
					mPendingSync = false;
				}
			}
		}
	}
	
    /**
     * Every order except SHUFFLE shows the "off" drawable; the method does nothing when the
     * indicator view is missing.
     */
    void updateShuffleIndicator(PlayOrder playOrder) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (playOrder) {
				case SEQUENTIAL:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
				case SHUFFLE:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;
				default:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;
			}
		}
    }

    /**
     * Applies a play order to the local playlist, shuffling it for SHUFFLE, and then to the
     * service's playlist even when that playlist is not the active one. The order is written to
     * the shared preferences file that getPlaylistMode reads. A toast appears only for a non-empty
     * message, so the menu options, which pass null, change the mode silently.
     */
    private void setPlaylistMode(PlayOrder playOrder, String message) {
    	
		// update playlist
		if (mPlaylist != null) {
			mPlaylist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) mPlaylist.shuffle();
		}
		
		// apply to player (it doesn't need to be active)
		Playlist playlistToSync = (mAudioService != null ? mAudioService.getPlaylist() : null);
		if (playlistToSync != null) {
			playlistToSync.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				// unless we're switching a playlist that's already shuffled, shuffle the track order
				boolean isSame = (mPlaylist != null) ? playlistToSync.hasSameOrder(mPlaylist) : false;
				if (!isSame) {
					playlistToSync.shuffle();
				}
			}
		}
		
		// update indicator
		updateShuffleIndicator(playOrder);

		// write state to preferences
		SharedPreferences prefs = getSharedPreferences(
				"com.garvario.aghanisaudi2016.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("PLAYLIST_MODE", playOrder.name());
				// getPlaylistMode reads this key back, for example on the next tap of the shuffle
				// indicator.
				prefsEditor.commit();
			}
		}		

		// display toast
		if (message != null && message.length() > 0) {
			showToast(message);
		}
		
    }

    /**
     * Unknown modes fall back to the "off" drawable; the method does nothing when the indicator
     * view is missing.
     */
    void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (repeatMode) {
			case OFF:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
    	
    }

    /**
     * Applies a repeat mode to the service and the local playlist, updates the indicator and
     * stores the mode under REPEAT_MODE for getRepeatMode; a toast appears only for a non-empty
     * message.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
		
    	// apply to player
    	if (mAudioService != null) mAudioService.setRepeatMode(repeatMode);
    	
		// update playlist
		if (mPlaylist != null) mPlaylist.setRepeatMode(repeatMode);
		
		// update indicator
		updateRepeatIndicator(repeatMode);

		// write state to preferences
		SharedPreferences prefs = getSharedPreferences(
				"com.garvario.aghanisaudi2016.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("REPEAT_MODE", repeatMode.name());
				prefsEditor.commit();
			}
		}		

		// display toast
		if (message != null && message.length() > 0) {
			showToast(message);
		}
		
    }

	/**
	 * Reuses a single Toast, so quick repeated taps replace its text instead of queueing one toast
	 * per tap.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) { 
			if (mToast == null) {
				mToast = Toast.makeText(Audio69762.this, "", Toast.LENGTH_SHORT);
			}
			if (mToast != null) { 
				mToast.setText(message);
				mToast.show();
			}
		}
	}
	
	/**
	 * Shows exactly one of the play and pause buttons: pause only when isPlaying is true and this
	 * activity's playlist is the one the service holds. Both buttons are looked up on first use.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {

		// the pause button only shows while this activity's playlist is the one playing
		boolean playlistIsActive = isPlaying && isPlaylistActive();

		if (mPlayButton == null) {
			mPlayButton = (ImageButton) findViewById(R.id.play);	
		}
		if (mPlayButton != null) {
			if (playlistIsActive) {
				mPlayButton.setVisibility(View.GONE);
			} else {
				mPlayButton.setVisibility(View.VISIBLE);
			}
		}

		if (mPauseButton == null) {
			mPauseButton = (ImageButton) findViewById(R.id.pause);	
		}
		if (mPauseButton != null) {
			if (playlistIsActive) {
				mPauseButton.setVisibility(View.VISIBLE);
			} else {
				mPauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * True only when the cache service is bound, the URL is non-empty and a file exists at the
	 * path the cache service gives for it.
	 */
	boolean isTrackCached(String url) {
		return mAudioCacheService != null && url != null && url.length() > 0
				&& new File(mAudioCacheService.getFilePath(url)).exists();
	}
	
	/**
	 * Hands a playlist to the service while keeping the service's place in it. If the service
	 * holds a playlist that differs from mPlaylist and is not the same playlist as the argument,
	 * the method returns and the service keeps its own. For a new copy of the same playlist, the
	 * current index is carried over and the service's state is copied in before the handover.
	 * Example: the service plays index 3 of an old copy and its current item matches that entry,
	 * so the new copy's index becomes 3.
	 */
	void syncPlaylistWithService(Playlist playlist) {
		if (mAudioService != null && playlist != null) {
			Playlist servicePlaylist = mAudioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				if (!servicePlaylist.equals(mPlaylist)) {
					if (!servicePlaylist.isSamePlaylist(playlist)) {
						return;
					}
					// carry the service's current track over to the new playlist
					int index = servicePlaylist.getCurrentIndex();
					// -1 means the service playlist has no current index; a mismatch means its
					// index no longer points at the track the service is playing.
					if (index == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(index),
							mAudioService.getCurrentItem())) {
						AudioItem currentItem = mAudioService.getCurrentItem();
						if (currentItem != null) {
							index = playlist.indexOf(currentItem);
							// When no equal item is found, matching by URI is tried next.
							if (index == -1) {
								index = playlist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				// Copied so the list rows show the service's playback state.
				playlist.setState(mAudioService.getState());
			}
			// Reached also when the service holds no playlist at all, so the argument becomes its
			// playlist directly.
			mAudioService.setPlaylist(playlist);
			mAudioService.playlistChanged();
		}
	}
	
	/**
	 * Stops the blinking and forces the view visible, because stopping mid-blink could leave the
	 * time hidden.
	 */
	void showCurrentTime() {
		if (mPositionUpdater != null && mCurrentTime != null) {
			mPositionUpdater.stopBlinking();
			mCurrentTime.setVisibility(View.VISIBLE);
		}
	}
	
	void blinkCurrentTime() {
		if (mPositionUpdater != null) {
			mPositionUpdater.startBlinking();
		}
	}
	
	void resetSeekBar() {
		if (mSeekBar == null) {
			mSeekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (mSeekBar != null) {
			mSeekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}
	
	/**
	 * Plays the track at index from this activity's playlist; the adapter must already be set,
	 * since the item is read from it. The service receives the playlist, is reset through
	 * playlistChanged and gets a play intent carrying the index. It is then bound if not bound
	 * yet; otherwise the seek bar is refreshed at once.
	 */
	void playTrack(int index) {
		int singleTrackIndex = index; 
		if (mPlaylist != null) mPlaylist.setCurrentIndex(index);
		AudioItem item =  (AudioItem) this.getListAdapter().getItem(index);
		if (item != null) {
	 		if (mAudioService != null) {
 	 			mAudioService.setPlaylist(mPlaylist);
	 			// reset the player before playing another track
	 			mAudioService.playlistChanged();
	 			mAudioService.setAutoPlay(false);
	 			Intent intent = new Intent(mAudioService.getPlayAction(), null, this,
	 					mAudioService.getClass());
				intent.putExtra("com.garvario.aghanisaudi2016.extra.TRACK_INDEX", singleTrackIndex);
	 			startService(intent);
	 			// Dropping the cached view makes the next updateSeekBar look it up again and
	 			// refill the title from the service.
	 			mTrackTitle = null;
				if (!mIsBound) {
					mBindRequested = true;
					bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
				} 
				else {
					updateSeekBar();
				}
			}
		}

	}
	
	private void setTotalTime(String timeCode) {
		if (mTotalTime == null) {
			mTotalTime = (TextView)findViewById(R.id.time_total);
		}
		if (mTotalTime != null) {
			mTotalTime.setText(timeCode);
		}
	}
	
	/**
	 * Accepts only the three RingtoneManager types; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeLabel(int ringtoneType) {
		String label;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			label = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			label = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			label = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return label;
	}
	
	void setCurrentTime(String timeCode) {
		if (mCurrentTime == null) {
			mCurrentTime = (TextView)findViewById(R.id.time_current);
		}
		if (mCurrentTime != null) {
			mCurrentTime.setText(timeCode);
		}
	}
	
	/**
	 * mStatusText is stored even when the view is missing, so the receivers can compare against it
	 * and the text survives recreation.
	 */
	final void setTrackTitle(String title) {
		mStatusText = title;
		if (mTrackTitle == null) {
			mTrackTitle = (TextView)findViewById(R.id.track_title);
		}
		if (mTrackTitle != null) {
			mTrackTitle.setText(title);
		}
	}
	
	/**
	 * Builds a playlist with this screen's fixed id and the current shuffle and repeat modes,
	 * publishes it through the manager's static current playlist, and sends an EXPAND request with
	 * the four track resource arrays. The manager answers with PLAYLIST_EXPANDED or an ERROR
	 * status, and either reply hides the spinner. If the build returns null, a toast appears and
	 * the list is refreshed from the existing mPlaylist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.garvario.aghanisaudi2016.Audio69762.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio69762_PlaylistManager.class);
		Playlist newList = new PlaylistBuilder(this)
				.setId("Audio69762/playlist_491394_499528_69762")
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
		if (newList != null) {
			Audio69762_PlaylistManager.setCurrentPlaylist(newList);
			intent.putExtra(
					"com.garvario.aghanisaudi2016.PlaylistManager.extra.FILES_RES_ID", 
					R.array.Audio69762_track_files);
			intent.putExtra(
					"com.garvario.aghanisaudi2016.PlaylistManager.extra.TITLES_RES_ID", 
					R.array.Audio69762_track_titles);
			intent.putExtra(
					"com.garvario.aghanisaudi2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
					R.array.Audio69762_track_descriptions);
			intent.putExtra(
					"com.garvario.aghanisaudi2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
					R.array.Audio69762_track_types);
			intent.putExtra(
					"com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME", 
					"Audio69762_playlist.json");
			intent.putExtra(
					"com.garvario.aghanisaudi2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
					true);
			startService(intent);
			// The spinner is deferred through mNeedProgress when the refresh item does not exist
			// yet.
			showExpandProgress();
		} else {
	        // error expanding playlist
	        Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
	        updateListAdapter(getListView());
		}
	}
	
	/**
	 * The stored preference wins and defaults to OFF when absent; RepeatMode.valueOf throws if the
	 * stored text is not a RepeatMode name. The playlist and service values are consulted only
	 * when no preferences object is returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences(
				"com.garvario.aghanisaudi2016.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			// restore from last run by this activity
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			// restore last provided playlist's selected mode
			if (mPlaylist != null) {
				repeatMode = mPlaylist.getRepeatMode();
			} else {
				if (mAudioService != null) { 
					repeatMode = mAudioService.getRepeatMode();
				} else {
					repeatMode = RepeatMode.OFF;
				}
			}
		}
		return repeatMode;
	}
	
	/**
	 * Same lookup as getRepeatMode for the PLAYLIST_MODE key, defaulting to SEQUENTIAL.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playOrder = null;
		SharedPreferences prefs = getSharedPreferences(
				"com.garvario.aghanisaudi2016.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			// restore from last run by this activity
			playOrder = PlayOrder.valueOf(
					prefs.getString("PLAYLIST_MODE",
							PlayOrder.SEQUENTIAL.name()));
		}
		if (playOrder == null) {
			// restore last provided playlist's selected mode
			if (mPlaylist != null) {
				playOrder = mPlaylist.getPlayOrder();
			} else {
				if (mAudioService != null) {
					playOrder = mAudioService.getPlayOrder();
				} else {
					playOrder = PlayOrder.SEQUENTIAL;
				}
			}
		}
		return playOrder;
	}

	/**
	 * Records the first visible row and the pixel offset of its top for updateListAdapter.
	 * Example: row 5 at the top, scrolled 20 pixels out of view, saves listIndex 5 and listTop
	 * -20, which setSelectionFromTop restores.
	 */
	private void saveListState() {
		int index = getListView().getFirstVisiblePosition();

		View view = getListView().getChildAt(0);
		int top = (view == null) ? 0 : view.getTop();

		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				// save last position
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				// save last playlist state
				if (mPlaylist != null) {
					editor.putString("playerState", mPlaylist.getState().name());
					editor.putInt("currentTrack", mPlaylist.getCurrentIndex());
				}
				// save
				editor.commit();
			}
		}
	}
	
	/**
	 * False whenever the service is unbound or there is no playlist.
	 */
	final boolean isPlaylistActive() {
		return (mAudioService != null && mPlaylist != null &&
				mPlaylist.isSamePlaylist(mAudioService.getPlaylist()));
	}

	/**
	 * A missing TelephonyManager counts as having a phone, so the ringtone option stays available.
	 */
	private boolean hasTelephony() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}	
	
	/**
	 * Share text comes first from the service's now-playing text (ignoring the "no track" text)
	 * plus the URI when shown, then from the description of the playlist's current item, and
	 * finally from "listening to" with the theme's display name.
	 */
	private Intent createShareIntent() {
		String message = "";
		if (mAudioService != null && mAudioService.hasCurrentTrack()) {
			String title = mAudioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				message = getString(R.string.listening_to, title);
			}
			AudioItem item = mAudioService.getCurrentItem();
			if (item != null) {
				boolean hasPlaybackText = item.isUriShown();
				if (hasPlaybackText) {
					if (message.length() > 0) message += " ";
					message += item.getUri();
				}
			}
		} else {
			if (mPlaylist != null && mPlaylist.getCurrentIndex() != -1) {
				message = describeItem(mPlaylist.getCurrentItem());
			}
		}
		
		if (message.length() == 0) {
			String themeName = ActionBarHelper.getDisplayName(this, mThemeId);
			message = getString(R.string.listening_to, themeName);
		}
    	
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
    	intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
    	return intent;
	}
	
	private boolean mNeedProgress;
	
	/**
	 * Puts the spinner on the refresh item when it exists; otherwise mNeedProgress asks
	 * onCreateOptionsMenu to do it once the menu is built, and the flag survives recreation.
	 */
	private void showExpandProgress() {
		if (mRefreshMenuItem != null) {
			mRefreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			mNeedProgress = false;
		} else {
			mNeedProgress = true;
		}
	}

	final void hideExpandProgress() {
		if (mRefreshMenuItem != null) mRefreshMenuItem.setActionView(null);
		mNeedProgress = false;
	}
	
    /**
     * Looks the seek bar up on every call. It is enabled only while this playlist is active; with
     * a current track it takes its maximum from the duration and shows position and total time,
     * using 0:00 when either is -1. A refresh is posted after 1000 ms while playing. The change
     * listener and the play/pause buttons are set on every active call.
     */
    final void updateSeekBar() {
		mSeekBar = (SeekBar) findViewById(R.id.seekbar);
		if (mSeekBar != null) {
			if (mAudioService != null && isPlaylistActive()) {
				mSeekBar.setEnabled(true);
				boolean audioServiceIsReady = mAudioService.hasCurrentTrack();
				if (audioServiceIsReady) { 
					mSeekBar.setMax(mAudioService.getDuration());
					// The title is refilled only when its view was dropped, as playTrack and
					// onStop do.
					if (mTrackTitle == null) {
						setTrackTitle(mAudioService.getNowPlayingText());
					}
					int position = mAudioService.getPosition();
					if (position != -1) {
						mSeekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						mSeekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					int duration = mAudioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}
					if (mAudioService.isPlaying()) {
						mSeekBar.postDelayed(mSeekRunnable, 1000);
					}
				} else {
					mSeekBar.setProgress(0);
				}
				mSeekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
				updatePlayPauseButtons(mAudioService.isPlaying());
			} else {
				mSeekBar.setEnabled(false);
			}
		}
	
    }
    
    /**
     * Publishes mPlaylist as the manager's current playlist before sending SAVE, so the manager
     * writes this object to Audio69762_playlist.json.
     */
    final void savePlaylist() {
		Intent intent = new Intent("com.garvario.aghanisaudi2016.Audio69762.PlaylistManager.action.SAVE", null,
				this, Audio69762_PlaylistManager.class);
		intent.putExtra(
				"com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME", 
				"Audio69762_playlist.json");
		Audio69762_PlaylistManager.setCurrentPlaylist(mPlaylist);
		startService(intent);
    }
    
	// ACTIVITY LIFECYCLE
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Dispatches the control buttons: play hands the playlist to the service and starts it at the
	 * playlist's current index (0 without a playlist). Pause and stop go straight to the service.
	 * Previous and next go to the service only while this playlist is active; otherwise they move
	 * the local playlist's cursor and redraw the rows. The repeat indicator cycles OFF, ONE_TRACK,
	 * ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (mAudioService != null) {
					mAudioService.setPlaylist(mPlaylist);
					// reset the player before playing
					mAudioService.playlistChanged();
					Intent intent = new Intent(mAudioService.getPlayAction(), null, this,
							mAudioService.getClass());
					int startAtIndex = (mPlaylist != null ? mPlaylist.getCurrentIndex() : 0);
					intent.putExtra("com.garvario.aghanisaudi2016.extra.TRACK_INDEX", startAtIndex);
					intent.putExtra("com.garvario.aghanisaudi2016.extra.PLAYER_TYPE", 0);
					startService(intent);
		            Analytics.trackEvent("Audio", "Play", "Audio69762");
				}
			} else if (id == R.id.pause) {
				if (mAudioService != null) {
					Intent intent = new Intent(mAudioService.getPauseAction(), null, this,
							mAudioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (mAudioService != null) {
					Intent intent = new Intent(mAudioService.getStopAction(), null, this,
							mAudioService.getClass());
					startService(intent);		
				}
			} else if (id == R.id.prev) {
				if (isPlaylistActive()) {
					Intent intent = new Intent(mAudioService.getPreviousAction(), null, this,
							mAudioService.getClass());
					startService(intent);		
				} else if (mPlaylist != null) {
		    		// service isn't playing this playlist; rewind the playlist itself
					mPlaylist.previous();
					// update playlist view
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) listAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlaylistActive()) {
					Intent intent = new Intent(mAudioService.getNextAction(), null, this,
							mAudioService.getClass());
					startService(intent);
				} else if (mPlaylist != null) {
		    		// service isn't playing this playlist; advance the playlist itself
					mPlaylist.next(AdvanceReason.MANUAL);
					// update playlist view
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) listAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				PlayOrder playOrder = getPlaylistMode();
				if (playOrder == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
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
	}

	/**
	 * Handles the context menu: the item id carries the row position from onCreateContextMenu, and
	 * the group id picks the action. Each recognised group counts as handled even when its action
	 * is disabled or has nothing to act on; other groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean finished = false;
		int position = item.getItemId();
		if (position != -1) {
			// onCreateContextMenu stored the bare row position, so mListIndex is added back to
			// reach the playlist index.
			position += mListIndex;
			switch (item.getGroupId()) {
			case 1:		// ringtone
				// The enable flags are checked again here as well as when the menu is built.
				if (mEnableRingtone) {
					setRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				finished = true;
				break;
			case 2:		// notification sound
				if (mEnableNotificationSound) {
					setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				finished = true;
				break;
			case 3:		// alarm sound
				if (mEnableAlarmSound) {
					setRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				finished = true;
				break;
			case 4:		// share track
				if (mEnableShare) {
					Intent intent = null;
					if (mPlaylist != null) {
						AudioItem item1 = mPlaylist.getItem(position);
						if (item1 != null) {
							String message = describeItem(item1);
							if (message.length() == 0) {
								String themeName = ActionBarHelper.getDisplayName(this, mThemeId);
								message = getString(R.string.listening_to, themeName);
							}
				            intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
					    	intent.putExtra(android.content.Intent.EXTRA_TEXT, message);
						} else {
							Toast.makeText(this, 
									       R.string.error_could_not_get_selected_item, 
									       Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) startActivity(intent);
				}
				finished = true;
				break;
			case 14:	// play track
	            playTrack(position);
	            Analytics.trackEvent("Audio", "Play", "Audio69762");
	            finished = true;
	            break;
			case 15:	// start track
	            playTrack(position);
	            Analytics.trackEvent("Audio", "Play", "Audio69762");
	            finished = true;
	            break;
	        case 16:	// pause track
				// Pause acts only on the row that is the current track of the playlist the service
				// holds; any other row is ignored.
				boolean isCurrent = (mAudioService != null && mPlaylist != null && 
							(mPlaylist.isSamePlaylist(mAudioService.getPlaylist())) &&
							mPlaylist.isCurrentIndex(position));
				if (isCurrent) {
					mAudioService.playlistChanged();
					mAudioService.setAutoPlay(false);
					Intent intent = new Intent(mAudioService.getPauseAction(), null, this,
							mAudioService.getClass());
					startService(intent);
				}
				finished = true;
	            break;
	        case 17:	// stop track
				isCurrent = (mAudioService != null && mPlaylist != null && 
						(mPlaylist.isSamePlaylist(mAudioService.getPlaylist())) &&
						mPlaylist.isCurrentIndex(position));
				if (isCurrent) {
					mAudioService.playlistChanged();
					mAudioService.setAutoPlay(false);
					Intent intent = new Intent(mAudioService.getStopAction(), null, this,
							mAudioService.getClass());
					startService(intent);		
				}
				finished = true;
	            break;
	        case 18:	// reset track
				// For the current track the service also seeks to 0; for any other row only the
				// cached size is reset, which needs the cache service.
				if (mAudioService != null && mPlaylist != null) {
					boolean wasReset = false;
					isCurrent = 
							(mPlaylist.isSamePlaylist(mAudioService.getPlaylist())) &&
								mPlaylist.isCurrentIndex(position);
					if (isCurrent) {
						mAudioService.playlistChanged();
						mAudioService.setAutoPlay(false);
						mAudioService.seekTo(0);
						if (mAudioCacheService != null) {
							mAudioCacheService.setSize(mPlaylist.getUriAt(position), 0);
						}
						wasReset = true;
					} else {
						if (mAudioCacheService != null) {
							mAudioCacheService.setSize(mPlaylist.getUriAt(position), 0);
							wasReset = true;
						}						
					}
					if (wasReset) {
						// update playlist view
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) listAdapter.notifyDataSetChanged();
					}
				}
				finished = true;
	            break;
			case 11:	// stream track
				if (mPlaylist != null) {
		            AudioItem item1 = mPlaylist.getItem(position);
		            // Live streams and items that are not downloadable are skipped without a
		            // message.
		            if (item1 != null && item1.isDownloadable() && !item1.getSourceType().isLiveStream()) {
		            	if (mAudioCacheService != null) {
		            		// The last argument matches the AUTOPLAY extra of the fallback intent:
		            		// true here, false for a plain download.
		            		mAudioCacheService.download(item1.getUri(), false, true);
		            	} else {
				    		// start service                
				    		Intent intent = new Intent("com.garvario.aghanisaudi2016.AudioCache.action.DOWNLOAD", null, 
				    				getApplicationContext(), AudioCacheService.class);
				    		intent.putExtra("com.garvario.aghanisaudi2016.extra.FROM_URI", item1.getUri());
				    		intent.putExtra("com.garvario.aghanisaudi2016.extra.AUTOPLAY", true);
				    		startService(intent);		            		
		            	}
		                Analytics.trackEvent("Audio", "Play", "Audio69762");
				    }
				}
				finished = true;
				break;
			case 12:	// download track
				if (mPlaylist != null) {
		            AudioItem item1 = mPlaylist.getItem(position);
		            if (item1 != null && item1.isDownloadable() && !item1.getSourceType().isLiveStream()) {
		            	if (mAudioCacheService != null) {
		            		mAudioCacheService.download(item1.getUri(), false, false);
		            	} else {
				    		// start service                
				    		Intent intent = new Intent("com.garvario.aghanisaudi2016.AudioCache.action.DOWNLOAD", null, 
				    				getApplicationContext(), AudioCacheService.class);
				    		intent.putExtra("com.garvario.aghanisaudi2016.extra.FROM_URI", item1.getUri());
				    		intent.putExtra("com.garvario.aghanisaudi2016.extra.AUTOPLAY", false);
				    		startService(intent);		            		
		            	}
				    }
				}
				finished = true;
				break;
			case 13:	// stop download
				if (mPlaylist != null && mAudioCacheService != null) {
		            AudioItem item1 = mPlaylist.getItem(position);
		            if (item1 != null) {
		            	mAudioCacheService.cancelDownload(item1.getUri());
		            }
				}
				finished = true;
				break;
	        case 19:	// delete cached track
				if (mPlaylist != null) {
		            AudioItem item1 = mPlaylist.getItem(position);
		            if (item1 != null) {
		            	if (mAudioCacheService != null) {
		            		mAudioCacheService.deleteCached(item1.getUri());
		            	} else {
				    		// start service
				    		Intent intent = new Intent("com.garvario.aghanisaudi2016.AudioCache.action.DELETE", null, 
				    				getApplicationContext(), AudioCacheService.class);
				    		intent.putExtra("com.garvario.aghanisaudi2016.extra.FROM_URI", item1.getUri());
				    		startService(intent);		            		
		            	}
				    }
				}
				finished = true;
				break;
			case 6:		// track info
				if (mPlaylist != null) {
		            AudioItem item1 = mPlaylist.getItem(position);
		            if (item1 != null) {
		            	item1.getSourceType().isLiveStream();
		            	mPendingTrackItem = item1;
						// Dialog 3 is the progress dialog; onPrepareDialog starts the fetch for
						// mPendingTrackItem.
						showDialog(3);
		            }				
				}
				finished = true;
				break;
			}
		}
		return finished ? true : super.onContextItemSelected(item);
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.audio_list);
		
		// inflate playlist controls (play/stop/etc)
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated layout's own id.
			stub.setInflatedId(View.NO_ID);
			View subView = stub.inflate();
			if (subView != null) {
				TextView trackTitle = (TextView) subView.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// parseColor throws IllegalArgumentException for a malformed string, which
						// the catch below swallows.
						int argb = Color.parseColor("#bebebe");
						trackTitle.setTextColor(argb);
					} catch (IllegalArgumentException illegal) { };
				}
			} else {
				stub.setVisibility(View.GONE);
			}
		}
		
		// setup playlist controls
		if (mPlayButton == null) {
			mPlayButton = (ImageButton) findViewById(R.id.play);	
		}
		if (mPlayButton != null) {
			mPlayButton.setOnClickListener(this);
		}
		
		if (mPauseButton == null) {
			mPauseButton = (ImageButton) findViewById(R.id.pause);	
		}
		if (mPauseButton != null) {
			mPauseButton.setOnClickListener(this);
		}

		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);	
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		
		// setup playlist indicators
		View tmpView = (View) findViewById(R.id.indicator_shuffle_box);
		if (tmpView != null) tmpView.setOnClickListener(this);

		tmpView = (View) findViewById(R.id.indicator_repeat_box);
		if (tmpView != null) tmpView.setOnClickListener(this);
	
		// auto-report start	
		Analytics.initAnalytics(this);
		
		// theme ID
		if (mThemeId == -1) {
			mThemeId = ActionBarHelper.getThemeIndex(this);
		}
		
		// action bar
	    ActionBar actionBar = getSupportActionBar();
	    if (actionBar != null) {		
		    ActionBarHelper.configureActionBar(actionBar, false,
		    		mHomeAsUpHelper.shouldUseHomeAsUp(this, "classic"));
		    ActionBarHelper.applyTheme(this, actionBar, mThemeId);
	    }

		// context menu
		ListView listView = getListView();
		registerForContextMenu(listView);
		
		// background
		mBackgroundImage = (ImageView) findViewById(R.id.background_image);
		if (mBackgroundImage != null) {
			mBackgroundImage.setImageResource(R.drawable.audio69762_background_image);
		}

		// frosting
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// ARGB value with alpha 0x7F, about half opaque.
			int color = 0x7F333333;
			frosting.setBackgroundColor(color);
		}
		
		boolean pendingTrackInfo = false;
		if (savedInstanceState != null) {
			mShowingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			mPendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
			if (mPendingTrackItem != null) pendingTrackInfo = true;
			mTrackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			mTrackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			mTrackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			mTrackInfoYear = savedInstanceState.getString("TrackInfoYear");
			mTrackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			mTrackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			mTrackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			mStatusText = savedInstanceState.getString("StatusText");
			if (mStatusText != null) setTrackTitle(mStatusText);
			mNeedProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			mNeedRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			mPlaylistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		// get the playlist
		mPendingSync = false;
		// While the manager is neither loading nor expanding, this activity starts the work
		// itself.
		if (!Audio69762_PlaylistManager.isLoadingOrExpanding(this)) {
			mPlaylistExpandable = Playlist.isExpandable(this,
					R.array.Audio69762_track_types, R.array.Audio69762_track_files);
			if (mPlaylistExpandable) {
				// restored playlist needs expansion
				mNeedRefreshAction = true;
				// 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; 0 is passed when the track info
				// dialog was showing or a fetch was pending.
				long maxAge = ((mShowingTrackInfo || pendingTrackInfo)? 0 : 24 * 60 * 60 * 1000);
				loadPlaylist(maxAge);
			} else {
				// create the list
				mPlaylist = new PlaylistBuilder(this)
				.setId("Audio69762/playlist_491394_499528_69762")
				.setTracks(this, 
						R.array.Audio69762_track_files,
						R.array.Audio69762_track_titles,
						R.array.Audio69762_track_descriptions,
						R.array.Audio69762_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC)
						.setPlayOrder(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();
				// update player playlist and adapter
				updateListAdapter(listView);
			}
		} else {
			// we're either loading or expanding the playlist
			if (savedInstanceState == null) {
				// Chained assignment sets both flags from the same check, on a fresh start only; a
				// recreated activity keeps the values restored from the bundle.
				mPlaylistExpandable =
						mNeedRefreshAction = Playlist.isExpandable(this,
								R.array.Audio69762_track_types, R.array.Audio69762_track_files);
			}
			// Restores the spinner for an expansion that is already running.
			if (Audio69762_PlaylistManager.isExpanding(this)) {
				showExpandProgress();
			}
		}
		
		// use the volume controls for this app and all its activities
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);

		AppInitializer.initialize(this);

		// get the device's current window orientation
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			mLastRotation = display.getRotation();
		}
		
	}

	// last known display rotation
	private int mLastRotation = -1; 
	
	/**
	 * Builds the per-row menu only for valid playlist indices; the item id is the bare row
	 * position, which onContextItemSelected offsets by mListIndex. The ringtone entry appears only
	 * on devices with telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
    	int index = info.position + mListIndex;
		if (mPlaylist != null && mPlaylist.isValidIndex(index)) {
			AudioItem item = mPlaylist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (mEnableRingtone && hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (mEnableNotificationSound) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (mEnableAlarmSound) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (mEnableShare) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * Dialog ids: 0 about, 2 track info, 3 progress while fetching. Dialog 2 keeps its view in
	 * mTrackInfoView so onPrepareDialog can fill it.
	 */
	@Override
    protected Dialog onCreateDialog(int id) {

    	Dialog dialog = null;
    	
    	switch (id) {
	    	case 2:		// track info
	    		LayoutInflater inflator = LayoutInflater.from(this);
				mTrackInfoView = inflator.inflate(R.layout.audio_track_info, null);
	    		dialog = new AlertDialog.Builder(Audio69762.this).setTitle(
	    				R.string.track_info_dialog_title).setView(
	    				mTrackInfoView).setPositiveButton(
	    				android.R.string.ok,
	    				new DialogClickListener4(Audio69762.this)).setOnCancelListener(
	    				new DialogCancelListener4(Audio69762.this)).create();
	    		break;
	    	case 3:		// getting track info
	    		ProgressDialog progressDialog = new ProgressDialog(this);
	    		dialog = progressDialog;
	    		progressDialog.setMessage(getString(R.string.getting_track_info)); 
	    		progressDialog.setIndeterminate(true);
	    		progressDialog.setOnCancelListener(new TrackInfoCancelListener2(this));
	    		break;
	    	case 0:		// about
	    		dialog = AboutDialogs.createAboutDialog(this);
	    		break;
	    	default:
	    		dialog = super.onCreateDialog(id);
    	}
    	
    	return dialog;
    }

	/**
	 * The share provider gets a share intent built now, so its text reflects the state at menu
	 * creation. The refresh item is kept only when mNeedRefreshAction is set, and a spinner
	 * deferred by showExpandProgress is applied once that item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);	
		if (mEnableShareMenuItem) {
			// Locate MenuItem with ShareActionProvider
			MenuItem item = menu.findItem(R.id.share);	
			if (item != null) {		 
				// Fetch and store ShareActionProvider
				ShareActionProvider mShareActionProvider = (ShareActionProvider) item.getActionProvider();
				if (mShareActionProvider != null) {
			        mShareActionProvider.setShareHistoryFileName("share_history.xml");
			        mShareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.inflateMenuExtras(inflater, menu);
		if (mNeedRefreshAction) {
			mRefreshMenuItem = menu.findItem(R.id.refresh);
			if (mNeedProgress) showExpandProgress();
		} else {
			mRefreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	
	/**
	 * Cancels the info task and drops the service reference and the background image drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService audioService = mAudioService;
		if (mInfoTask != null) {
			mInfoTask.cancel(true);
			mInfoTask = null;
		}
		mPendingTrackItem = null;
		mAudioService = null;
		if (mBackgroundImage != null) {
			mBackgroundImage.setImageDrawable(null);
			mBackgroundImage.setBackgroundDrawable(null);
			mBackgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + mListIndex;
		if (index >= 0) {
			playTrack(index);
            Analytics.trackEvent("Audio", "Play", "Audio69762");
		}
		super.onListItemClick(l, v, position, id);
	}	

	/**
	 * The shuffle options do not mark the item finished, so after changing the mode the item is
	 * still passed to ActionBarHelper and the superclass. The repeat options count as handled only
	 * when a playlist exists.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean finished = false;
		switch (item.getItemId()) {
		
			case R.id.stop: {
				if (mAudioService != null) {
					Intent intent = new Intent(mAudioService.getStopAction(), null, this,
							mAudioService.getClass());
					startService(intent);		
	    		}
	            finished = true;
	    		break;
	    	}
	    	case R.id.refresh: {
				// The scroll position is saved first so updateListAdapter can restore it when the
				// expanded list arrives.
				saveListState();
				expandPlaylist();
	            Analytics.trackEvent("Audio", "Refresh", "Audio69762");
	            Analytics.trackEventWithLabel("Audio", "Refresh", null);
	    		finished = true;
	    		break;
	    	}
	    	case R.id.share: {
	    		Intent intent = createShareIntent();
	        	startActivity(intent);
	    		finished = true;
	    		break;
	    	}
			// playlist mode options
			case R.id.shuffle_mode_on: {
				setPlaylistMode(PlayOrder.SHUFFLE, null);
				break;
			}
			case R.id.shuffle_mode_off: {
				setPlaylistMode(PlayOrder.SEQUENTIAL, null);
				break;
			}		
			case R.id.repeat_mode_off: {
				if (mPlaylist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					finished = true;
				}
				break;
			}		
			case R.id.repeat_mode_single: {
				if (mPlaylist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					finished = true;
				}
				break;
			}		
			case R.id.repeat_mode_all: {
				if (mPlaylist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					finished = true;
				}
				break;
			}		
			case R.id.goto_current_track:  {
				if (mPlaylist != null) {
					AudioService audioService = mAudioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				finished = true;
				break;
			}
			
			default:
				break;
		}
		// ActionBarHelper is tried before the superclass, and the superclass is not called once
		// the helper handles the item.
		return finished ? true : ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		
		// The list position is written on every pause, so it is current whenever updateListAdapter
		// reads it.
		saveListState();
		
		mConfigRetained = false;
	}

	/**
	 * For dialog 2, fills the info view: the title falls back to a "no title" string, and each
	 * optional field shows its heading, line and text only when non-empty. For dialog 3, starts
	 * the fetch that fits the item: remote metadata for live streams, a media metadata task for
	 * bundled assets and a URL task otherwise. For dialog 0, updates the analytics notice.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (mShowingTrackInfo && mTrackInfoView != null) {
				TextView textView = (TextView)mTrackInfoView.findViewById(R.id.title_text);
				if (textView != null ) {
					if (mTrackInfoTitle != null && mTrackInfoTitle.length() > 0) {
						textView.setText(mTrackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				View heading;
				View line;
				TextView text;
				heading = mTrackInfoView.findViewById(R.id.artist_heading);
				line = mTrackInfoView.findViewById(R.id.artist_line);
				text = (TextView)mTrackInfoView.findViewById(R.id.artist_text);
				if (mTrackInfoArtist != null && mTrackInfoArtist.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (text != null) { 
						text.setText(mTrackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (text != null) text.setVisibility(View.GONE);
				}
				heading = mTrackInfoView.findViewById(R.id.album_heading);
				line = mTrackInfoView.findViewById(R.id.album_line);
				text = (TextView)mTrackInfoView.findViewById(R.id.album_text);
				if (mTrackInfoAlbum != null && mTrackInfoAlbum.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (text != null) { 
						text.setText(mTrackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (text != null) text.setVisibility(View.GONE);
				}
				heading = mTrackInfoView.findViewById(R.id.year_heading);
				line = mTrackInfoView.findViewById(R.id.year_line);
				text = (TextView)mTrackInfoView.findViewById(R.id.year_text);
				if (mTrackInfoYear != null && mTrackInfoYear.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (text != null) { 
						text.setText(mTrackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (text != null) text.setVisibility(View.GONE);
				}
				heading = mTrackInfoView.findViewById(R.id.shoutcast_heading);
				line = mTrackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView)mTrackInfoView.findViewById(R.id.shoutcast_text);
				if (mTrackInfoShoutcast != null && mTrackInfoShoutcast.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (text != null) { 
						text.setText(mTrackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (text != null) text.setVisibility(View.GONE);
				}
				heading = mTrackInfoView.findViewById(R.id.description_heading);
				line = mTrackInfoView.findViewById(R.id.description_line);
				text = (TextView)mTrackInfoView.findViewById(R.id.description_text);
				if (mTrackInfoDescription != null && mTrackInfoDescription.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (text != null) {
						text.setText(mTrackInfoDescription);
						text.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) mTrackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the scroll runs after the dialog has been laid out.
							scrollView.post(new ScrollToPosition(this, scrollView));
						}
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (text != null) text.setVisibility(View.GONE);
				}
			}
		} else if (id == 3) {
			if (mPendingTrackItem != null) {
				AudioItem item = mPendingTrackItem;
				if (item.getSourceType().isLiveStream()) {
					mPendingTrackItem = item;
					StreamMetadataCallback2 listener = new StreamMetadataCallback2(this, item);
					RemoteTrackInfoTask task = new RemoteTrackInfoTask(listener);
					mInfoTask = task;
					task.execute(item.getUri());
				} else {
					mPendingTrackItem = item;
					MetadataInfoCallback listener = new MetadataInfoCallback(this, item);
					if (item.isAsset()) {
						MediaMetadataTask task = new MediaMetadataTask(listener);
						mInfoTask = task;
						try {
							String trackUrl = item.getUri();
							String folder = (mPlaylist != null ? mPlaylist.getFolder() : null);
							// Example: folder "audio" and uri "t1.mp3" open "audio/t1.mp3".
							if (folder != null && !"".equals(folder)) {
								trackUrl = folder + "/" + trackUrl;
							}
							task.execute(getAssets().openFd(trackUrl));
						} catch (IOException e) {
							e.printStackTrace();
							mInfoTask = null;
							mPendingTrackItem = null;
							if (mHandler != null) {
								// Posted so the error handling runs after onPrepareDialog has
								// returned.
								mHandler.post(new TrackInfoErrorTask2(this, item));
							}
						}
					} else {
						UrlInfoTask task = new UrlInfoTask(listener);
						mInfoTask = task;
						task.execute(item.getUri());
					}
				}
			} else {
				if (mHandler != null) {
					mHandler.post(new UnableToGetTrackInfoRunnable2(this));
				}
				Analytics.trackEventWithLabel("Audio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == 0) {
			AboutDialogs.updateAnalyticsNotice(dialog);
		}
	}

	/**
	 * Checks the shuffle and repeat options from the stored preferences each time the menu is
	 * prepared.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		// restore check marks to saved values
		MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				PlayOrder playOrder = getPlaylistMode();
				menuItem = subMenu.findItem(
						(playOrder == PlayOrder.SEQUENTIAL) ?
								R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (menuItem != null) menuItem.setChecked(true);
			}
		}
		
		menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				RepeatMode repeatMode = getRepeatMode(); 
				int itemId;
				switch (repeatMode) {
				case OFF:
					itemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					itemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					itemId = R.id.repeat_mode_all;
					break;
				default:
					itemId = R.id.repeat_mode_off;
					break;
				}
				menuItem = subMenu.findItem(itemId);
				if (menuItem != null) menuItem.setChecked(true);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists, rereads the manager's saved status: EXPANDED starts a new
	 * expansion, SAVED reloads the json with a one-day maximum age (86,400,000 ms), and any other
	 * status changes nothing.
	 */
	@Override
	protected void onRestart() {

		super.onRestart();
		if (mPlaylistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus playlistStatus = Audio69762_PlaylistManager.readStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		mListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {

		super.onResume();

		// set list state
		if (mListState != null) {
			getListView().onRestoreInstanceState(mListState);
			mListState = null;
		}

		ActivityTracker.onResume(this);

	}

	/**
	 * Marks the activity as retained for a configuration change.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		mConfigRetained = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * The keys written here are the ones onCreate and onRestoreInstanceState read back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// save temporary state
		mListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", mListState);

		if (mPendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", mPendingTrackItem);
		}
		outState.putBoolean("ShowingTrackInfo", mShowingTrackInfo);
		if (mShowingTrackInfo && mTrackInfoView != null) {
			View scrollView = (View) mTrackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				mTrackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", mTrackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", mTrackInfoTitle);
		outState.putString("TrackInfoAlbum", mTrackInfoAlbum);
		outState.putString("TrackInfoArtist", mTrackInfoArtist);
		outState.putString("TrackInfoYear", mTrackInfoYear);
		outState.putString("TrackInfoShoutcast", mTrackInfoShoutcast);
		outState.putString("TrackInfoDescription", mTrackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", mNeedProgress);
		outState.putBoolean("NeedRefreshAction", mNeedRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", mPlaylistExpandable);
		outState.putString("StatusText", mStatusText);
	}

	/**
	 * Binds to AudioService with the START action unless bound or already binding, and registers
	 * each receiver only when it is null; onStop unregisters them and sets them to null, keeping
	 * the registrations paired. It ends by refreshing the seek bar.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		
		// set action bar theme
	    ActionBarHelper.updateActionBarTheme(getSupportActionBar(), mThemeId);
	    
		mPlayerType = PodcastPreferences.getPlayerType(this);
		if (!mIsBound && !mBindRequested) {
			mBindRequested = true;
			Intent intent = new Intent("com.garvario.aghanisaudi2016.audio.action.START", null,
					this, AudioService.class);
			intent.putExtra("com.garvario.aghanisaudi2016.extra.PLAYER_TYPE", 0);
			bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		}
		
		// register receivers
		if (mAudioServiceReceiver == null) {
			// audio service
			IntentFilter filter = new IntentFilter("com.garvario.aghanisaudi2016.broadcast.STATE_CHANGED");
			filter.addAction("com.garvario.aghanisaudi2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.garvario.aghanisaudi2016.broadcast.POSITION_CHANGED");
			filter.addAction("com.garvario.aghanisaudi2016.broadcast.TRACK_CHANGED");
			filter.addAction("com.garvario.aghanisaudi2016.broadcast.ERROR");
    		filter.addCategory(Intent.CATEGORY_DEFAULT);
    		mAudioServiceReceiver = new Audio69762$AudioServiceReceiver(this);
    		if (mAudioServiceReceiver != null) {
    			registerReceiver(mAudioServiceReceiver, filter);
    		}
		}
		if (mSetRingtoneReceiver == null) {
			// set ringtone service
			IntentFilter filter = new IntentFilter("com.garvario.aghanisaudi2016.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.garvario.aghanisaudi2016.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			mSetRingtoneReceiver = new Audio69762$SetRingtoneReceiver(this);
			if (mSetRingtoneReceiver != null) {
				registerReceiver(mSetRingtoneReceiver, filter);
			}
		}
		if (mPlaylistManagerReceiver == null) {
			// playlist manager service
			IntentFilter filter = new IntentFilter("com.garvario.aghanisaudi2016.Audio69762.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.garvario.aghanisaudi2016.Audio69762.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.garvario.aghanisaudi2016.Audio69762.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.garvario.aghanisaudi2016.Audio69762.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.garvario.aghanisaudi2016.Audio69762.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			mPlaylistManagerReceiver = new Audio69762$PlaylistManagerReceiver(this);
			if (mPlaylistManagerReceiver != null) {
				registerReceiver(mPlaylistManagerReceiver, filter);
			}
		}
		updateSeekBar();
		
		//
		// auto-report
		//
		
		Analytics.startSession(this, "Audio");
	}

	@Override
	protected void onStop() {
		
		super.onStop();

		// save any changes to the playlist
		if (mPlaylistExpandable && !Audio69762_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (mTrackInfoTask != null) {
			mTrackInfoTask.cancel(true);
			mTrackInfoTask = null;
		}

		// Resetting mBindRequested lets the next onStart bind again.
		if (mIsBound) {
			unbindService(mConnection);
			mIsBound = false;
			mBindRequested = false;
		}

		// unregister receivers
		if (mAudioServiceReceiver != null) {
			// audio service
			unregisterReceiver(mAudioServiceReceiver);
			mAudioServiceReceiver = null;
		}
		if (mSetRingtoneReceiver != null) {
			// set ringtone service
			unregisterReceiver(mSetRingtoneReceiver);
			mSetRingtoneReceiver = null;
		}
		if (mPlaylistManagerReceiver != null) {
			// playlist manager service
			unregisterReceiver(mPlaylistManagerReceiver);
			mPlaylistManagerReceiver = null;
		}
		
		// deregister views with receivers
		mTrackTitle = null;
		mSeekBar = null;

		hideExpandProgress();
		
		ActivityTracker.onStop(this);
		Analytics.endSession(this);
		
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService audioService = mAudioService;
	}
}
