/*
 * Shows one audio playlist as a list with play, pause, previous, next, seek, shuffle and repeat
 * controls, and drives playback through a bound AudioService. The playlist is either built at once
 * from the Audio69585_track_* resource arrays or, when Playlist.isExpandable says so, loaded,
 * expanded and saved as Audio69585_playlist.json by the Audio69585_PlaylistManager service, whose
 * results return as broadcasts to the Audio69585$ receiver classes. Those receivers read and write
 * the package-private fields here, such as playlist, audioService, seekBar and statusText,
 * directly or through the static accessors. onStart binds the service and registers the receivers,
 * onStop saves, unbinds and unregisters them, and shuffle and repeat choices persist in the
 * AudioActivity shared preferences.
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

public class Audio69585 extends SherlockListActivity implements View.OnClickListener {
	private static boolean startupFlag = true;

	/**
	 * Shared by all instances; onCreate asks it whether the action bar home button should act as
	 * up.
	 */
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();

	/**
	 * Ids passed to showDialog and dispatched by onCreateDialog and onPrepareDialog;
	 * DIALOG_GETTING_TRACK_INFO is the spinner shown while onPrepareDialog starts a metadata task,
	 * DIALOG_TRACK_INFO the dialog that displays the trackInfo* fields.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GETTING_TRACK_INFO = 3;

	/**
	 * Non-null exactly while registered: onStart creates and registers it only when null and
	 * onStop unregisters and clears it, so repeated onStart calls never register it twice; the
	 * other two receiver fields follow the same rule.
	 */
	private Audio69585$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * Cancelled with interruption and cleared in onStop when set.
	 */
	private android.os.AsyncTask<?,?,?> backgroundTask;
	/**
	 * Content view of the track-info dialog, inflated in onCreateDialog; onPrepareDialog fills it
	 * and onSaveInstanceState reads its scroll offset.
	 */
	private View trackInfoView;
	/**
	 * Vertical scroll of the track-info dialog, saved as TrackInfoScrollY and restored in
	 * onCreate.
	 */
	int trackInfoScrollY;
	/**
	 * Track-info texts kept across recreation under the TrackInfo* bundle keys; in onPrepareDialog
	 * a null or empty value hides that row.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose metadata is being fetched; saved as GettingTrackInfo when non-null, and onCreate
	 * treats a restored value as track-info state worth keeping.
	 */
	AudioItem trackInfoItem;
	/**
	 * Running metadata task started in onPrepareDialog; onDestroy cancels it.
	 */
	InfoTask infoTask;
	/**
	 * True when the resource playlist must go through the playlist manager; then onCreate loads
	 * it, onRestart reloads or re-expands it and onStop saves it.
	 */
	private boolean playlistExpandable;
	/**
	 * When true and the service is present, the next updateList may start track 0 and then clears
	 * it; onCreate starts it as false.
	 */
	boolean syncPending;
	private boolean retainingInstance;
	/**
	 * List scroll state read in onRestoreInstanceState and applied once in onResume.
	 */
	private Parcelable listState;
	/**
	 * Refresh action from the options menu; null before the menu exists or when
	 * onCreateOptionsMenu removed it.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Set when showRefreshProgress ran before refreshMenuItem existed; onCreateOptionsMenu shows
	 * the spinner then, and the flag survives recreation as StartProgressWhenActionReady.
	 */
	private boolean progressPending;
	/**
	 * Whether onCreateOptionsMenu keeps the refresh item; set for expandable playlists.
	 */
	private boolean needRefreshAction;
	/**
	 * Restored from ShowingTrackInfo; onPrepareDialog fills the track-info view only while it is
	 * true.
	 */
	boolean showingTrackInfo;
	/**
	 * Added to list row positions to get playlist indices; it is never assigned in this class, so
	 * rows and indices match one to one.
	 */
	private int positionOffset;
	/**
	 * Playlist shown in the list; the playlist receiver replaces it after loading or expanding,
	 * and it may be null until then.
	 */
	Playlist playlist;
	BlinkIndicatorRunnable blinkIndicatorRunnable;
	/**
	 * Looked up again by refreshSeekBar and cleared in onStop, so receivers skip seek updates
	 * while the activity is stopped.
	 */
	SeekBar seekBar;
	/**
	 * Found lazily by setCurrentTime; stopBlinking does nothing while it is still null.
	 */
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImageView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Last text given to setTrackTitle, saved as StatusText; receivers compare it with the
	 * no_track string to decide whether to blank the title.
	 */
	String statusText;
	/**
	 * Player service that receives every playback command; onDestroy clears it.
	 */
	AudioService audioService;
	private Audio69585$AudioServiceReceiver audioServiceReceiver;
	boolean cacheServiceBound;
	/**
	 * When null, context-menu download and delete commands are sent to AudioCacheService as
	 * intents instead.
	 */
	AudioCacheService audioCacheService;
	private Audio69585$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * -1 until onCreate reads the theme index from ActionBarHelper.
	 */
	int themeId = -1;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * One toast reused by showStatus, so quick mode changes replace its text instead of queueing
	 * new toasts.
	 */
	private Toast statusToast = null;
	/**
	 * serviceBindRequested stops onStart and playTrack from calling bindService again while a bind
	 * is outstanding; onStop clears both flags only when serviceBound is set.
	 */
	boolean serviceBound = false;
	private boolean serviceBindRequested = false;
	/**
	 * Gate the context-menu entries and their handlers; all start true and are not reassigned in
	 * this class.
	 */
	private boolean ringtoneOptionEnabled = true;
	private boolean notificationOptionEnabled = true;
	private boolean alarmOptionEnabled = true;
	private boolean sharingEnabled = true;
	private boolean shareMenuEnabled = true;
	boolean blinkOn = false;
	/**
	 * Created with the activity, so posts run on the thread that built it; used for the track-info
	 * failure and error runnables.
	 */
	private final Handler handler = new Handler();
	/**
	 * Display rotation captured in onCreate.
	 */
	private int displayRotation = -1;
	/**
	 * Passed to bindService in onStart and playTrack and to unbindService in onStop.
	 */
	private ServiceConnection playerConnection = new PlayerServiceConnection(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection2(this);
	ProgressTicker progressTicker = new ProgressTicker(new BlinkIndicatorRunnable(this));
	/**
	 * Posted on the seek bar one second after refreshSeekBar sees the service playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable2(this);

	/**
	 * Formats a track as its title plus a parenthesised artist, album and year list and, when
	 * isUriShown, its URI, then wraps it in the listening_to string. Example: title Song, no
	 * artist, album Best, year 1999 gives Song (Best, 1999); with no title the URI alone is used.
	 * A null track, or one with neither title nor URI, yields listening_to with an empty label,
	 * not an empty string.
	 */
	private String buildTrackLabel(AudioItem track) {
		String label = "";
		if (track != null) {
			String name = track.getTitle();
			if ((name != null) && (name.length() > 0)) {
				label = name;
				String artist = track.getArtist();
				String album = track.getAlbum();
				String year = track.getYear();
				boolean hasArtist = ((artist != null) && (artist.length() > 0));
				boolean hasAlbum = ((album != null) && (album.length() > 0));
				boolean hasYear = ((year != null) && (year.length() > 0));
				// Parentheses appear only when at least one of the three parts is non-empty, each
				// later part preceded by a comma.
				if ((hasArtist) || (hasAlbum) || (hasYear)) {
					label += " (";
					if (hasArtist) {
						label += artist;
						if (hasAlbum) {
							label += ", " + album;
						}
						if (hasYear) {
							label += ", " + year;
						}
					} else if (hasAlbum) {
						label += album;
						if (hasYear) {
							label += ", " + year;
						}
					} else if (hasYear) {
						label += year;
					}
					label += ")";
				}
				// The URI is appended after a space only in the titled branch; the untitled branch
				// already uses it as the whole label.
				if (track.isUriShown()) {
					if (label.length() > 0) {
						label += " ";
					}
					label += track.getUri();
				}
			} else {
				String filename = track.getUri();
				if ((filename != null) && (filename.length() > 0)) {
					label = track.getUri();
				}
			}
		}
		return getString(R.string.listening_to,label);
	}

	/**
	 * Checks, in order, mounted external storage, a playlist, a valid index, a non-live source
	 * and, for ringtones only, telephony; the first failure shows a long toast and stops.
	 * Otherwise SetRingtoneService gets the item, the playlist folder and the type, and its
	 * RINGTONE_SET or ERROR action goes to SetRingtoneReceiver.
	 */
	private void setAsRingtone(int trackIndex, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem track = null;
				if (playlist.isValidIndex(trackIndex)) {
					track = playlist.getItem(trackIndex);
				}
				if (track != null) {
					if (track.getSourceType().isLiveStream()) {
						Toast
							.makeText(this,getString(R.string.unable_to_set_live_stream,ringtoneTypeName(ringtoneType)),Toast.LENGTH_LONG)
							.show();
					} else {
						// A plain ringtone needs a phone radio; notification and alarm sounds are
						// set without one.
						if ((!hasTelephony()) && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
							Toast
								.makeText(this,R.string.unable_to_set_ringtone_on_wifi,Toast.LENGTH_LONG)
								.show();
						} else {
							Intent setRingtoneIntent = new Intent(this,SetRingtoneService.class);
							setRingtoneIntent.putExtra("com.garvario.aghanisaudi2016.SetRingtoneService.AUDIO_ITEM",track);
							setRingtoneIntent.putExtra("com.garvario.aghanisaudi2016.SetRingtoneService.AUDIO_FOLDER",playlist.getFolder());
							setRingtoneIntent.putExtra("com.garvario.aghanisaudi2016.SetRingtoneService.RINGTONE_TYPE",ringtoneType);
							startService(setRingtoneIntent);
						}
					}
				} else {
					Toast
						.makeText(this,R.string.error_could_not_get_selected_item,Toast.LENGTH_LONG)
						.show();
				}
			} else {
				Toast
					.makeText(this,R.string.error_no_playlist,Toast.LENGTH_LONG)
					.show();
			}
		} else {
			Toast
				.makeText(this,getString(R.string.unable_to_set_no_external_storage,ringtoneTypeName(ringtoneType)),
							Toast.LENGTH_LONG)
				.show();
		}
	}
	
	/**
	 * Asks the playlist manager to load Audio69585_playlist.json with the given max age in
	 * milliseconds; the reply arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter
	 * makes the receiver call expandPlaylist.
	 */
	private void loadPlaylist(long maxAge) {
		Intent loadIntent = new Intent("com.garvario.aghanisaudi2016.Audio69585.PlaylistManager.action.LOAD",null,this,
										Audio69585_PlaylistManager.class);
		loadIntent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME","Audio69585_playlist.json");
		loadIntent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.MAX_AGE_MILLISECS",maxAge);
		startService(loadIntent);
	}
	
	/**
	 * Binds playlist to the list, creating the adapter on the first call and swapping its playlist
	 * afterwards, then restores the scroll saved by savePosition. A null list makes it do nothing,
	 * including the pending-sync check.
	 */
	private void updateList(ListView list) {
		if (list != null) {
        	if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this,playlist,R.layout.audio_list_row_audio69585));
        	} else {
        		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        		if (adapter != null) {
        			adapter.setPlaylist(playlist);
        		}
        	}
            // listIndex and listTop default to 0, so with nothing saved the list opens at the top.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
            	int listIndex = prefs.getInt("listIndex",0);
            	int listTop = prefs.getInt("listTop",0);
            	getListView().setSelectionFromTop(listIndex,listTop);
            }
        	if ((syncPending) && (playlist != null) && (audioService != null)) {
        		boolean samePlaylist = (playlist.isSamePlaylist(audioService.getPlaylist()));
        		if (((audioService.shouldAutoPlay()) || ((audioService.shouldAutoPlayNew()) && (!samePlaylist)))) {
        			// Restart from the first track when the service is preparing, or paused on another playlist.
        			playTrack(0);
        		}
        		// Cleared whether or not playback started, so a pending sync triggers auto-play at
        		// most once.
        		syncPending = false;
        	}
		}
	}
	
	/**
	 * Any order other than SHUFFLE shows the off icon.
	 */
	private void updateShuffleIndicator(PlayOrder mode) {
        ImageView modeIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (modeIndicator != null) {
            switch (mode) {
                case SEQUENTIAL:
                	modeIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                	break;
                case SHUFFLE:
                	modeIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                	break;
                default:
                	modeIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                	break;
            }
        }
	}

	/**
	 * Applies the order to the local playlist, then to the service's playlist, persists it as
	 * PLAYLIST_MODE for getPlaylistMode, and shows statusText as a toast only when non-empty; the
	 * options menu passes null, so it changes mode silently.
	 */
	private void setShuffleMode(PlayOrder newValue, String statusText) {
    	if (playlist != null) {
    		playlist.setPlayOrder(newValue);
    		if (newValue == PlayOrder.SHUFFLE) {
    			playlist.shuffle();
    		}
    	}
    	Playlist serviceList = null;
    	if (audioService != null) {
    		serviceList = audioService.getPlaylist();
    	}
    	if (serviceList != null) {
        	serviceList.setPlayOrder(newValue);
        	if (newValue == PlayOrder.SHUFFLE) {
        		// If there's no local playlist defined, always shuffle the service playlist.
        		boolean shuffleService = true;
        		if (playlist != null) {
        			// Otherwise shuffle the service playlist only if it doesn't cover the local one.
        			shuffleService = !serviceList.hasSameOrder(playlist);
        		}
        		if (shuffleService) {
        			serviceList.shuffle();
        		}
        	}
    	}
    	updateShuffleIndicator(newValue);
    	SharedPreferences settings = getSharedPreferences("com.garvario.aghanisaudi2016.AudioActivity",MODE_PRIVATE);
    	if (settings != null) {
        	SharedPreferences.Editor editor = settings.edit();
        	if (editor != null) {
        		editor.putString("PLAYLIST_MODE",newValue.name());
        		// commit writes synchronously, so a getPlaylistMode call right after already sees
        		// the new value.
        		editor.commit();
        	}
    	}
		if ((statusText != null) && (statusText.length() > 0)) {
			showStatus(statusText);
		}
	}

	private void updateRepeatIndicator(RepeatMode mode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (mode) {
                case OFF:
                	repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                	break;
                case ONE_TRACK:
                	repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                	break;
                case ALL_TRACKS:
                	repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                	break;
                default:
                	repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                	break;
            }
        }
	}

	/**
	 * Unlike shuffle, the service gets the mode through its own setter rather than through its
	 * playlist; the value is persisted as REPEAT_MODE for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode newValue, String statusText) {
    	if (audioService != null) {
    		audioService.setRepeatMode(newValue);
    	}
    	if (playlist != null) {
    		playlist.setRepeatMode(newValue);
    	}
    	updateRepeatIndicator(newValue);
    	SharedPreferences settings = getSharedPreferences("com.garvario.aghanisaudi2016.AudioActivity",MODE_PRIVATE);
    	if (settings != null) {
        	SharedPreferences.Editor editor = settings.edit();
        	if (editor != null) {
        		editor.putString("REPEAT_MODE",newValue.name());
        		editor.commit();
        	}
    	}
		if ((statusText != null) && (statusText.length() > 0)) {
			showStatus(statusText);
		}
	}

	private void showStatus(String statusText) {
		if ((statusText != null) && (statusText.length() > 0)) {
			if (statusToast == null) {
		        statusToast = Toast.makeText(this,"",Toast.LENGTH_SHORT);
			}
			if (statusToast != null) {
	    		statusToast.setText(statusText);
	    		statusToast.show();
			}
		}
	}

	/**
	 * Shows the pause button only when playOrPause is true and the service is on this playlist,
	 * otherwise the play button. Example: a true argument while the service holds another playlist
	 * still shows play. Buttons are looked up on first use and a missing button is skipped.
	 */
	private void updatePlayPauseButtons(boolean playOrPause) {
        boolean serviceActive = (playOrPause) && (isServicePlayingPlaylist());
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (serviceActive) {
            	playButton.setVisibility(View.GONE);
            } else {
            	playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (serviceActive) {
            	pauseButton.setVisibility(View.VISIBLE);
            } else {
            	pauseButton.setVisibility(View.GONE);
            }
        }
	}

	private void setTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
	}

	/**
	 * Marks trackIndex as current, hands the whole playlist to the service with auto-play off, and
	 * starts the service's play action with that index. It needs the list adapter to be set, and
	 * does nothing without a service or when the adapter returns no item.
	 */
	private void playTrack(int trackIndex) {
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}
		AudioItem track = (AudioItem) getListAdapter().getItem(trackIndex);
		if (track != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playlistChanged();
				audioService.setAutoPlay(false);
    			Intent playIntent = new Intent(audioService.getPlayAction(),null,this,audioService.getClass());
    			playIntent.putExtra("com.garvario.aghanisaudi2016.extra.TRACK_INDEX",trackIndex);
    			startService(playIntent);
            	// Clearing the cached title view makes the next refreshSeekBar reload the title
            	// from the service's now-playing text.
            	trackTitleView = null;
    			// Binds if not yet bound; when already bound the seek bar is refreshed at once.
    			if (!serviceBound) {
    				serviceBindRequested = true;
    				bindService(playIntent,playerConnection,Context.BIND_AUTO_CREATE);
    			} else {
    				refreshSeekBar();
    			}
			}
		}
	}
	
	private void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
	}

	/**
	 * Maps one of the three RingtoneManager types to its display string; any other type throws
	 * IllegalArgumentException, so callers must pass only those three.
	 */
	private String ringtoneTypeName(int type) {
		String name;
		switch (type) {
			case RingtoneManager.TYPE_RINGTONE:
				name = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				name = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				name = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return name;
	}
	
	/**
	 * Stores the title in statusText even when the title view is missing, so it still reaches the
	 * saved state and the receivers' comparisons.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
    		trackTitleView.setText(title);
        }
	}
	
	/**
	 * Publishes a playlist built without tracks, carrying this id and the saved modes, as the
	 * manager's current playlist, then asks the manager to fill it from the four resource arrays
	 * and save it to Audio69585_playlist.json. The reply arrives as PLAYLIST_EXPANDED, or as ERROR
	 * with ERROR_EXPANDING, and the receiver hides the spinner started here in both cases.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent("com.garvario.aghanisaudi2016.Audio69585.PlaylistManager.action.EXPAND",null,
										getApplicationContext(),Audio69585_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this)
			.setId("Audio69585/playlist_491394_499528_69585")
			.setExpandMode(ExpandMode.AUTOMATIC)
			.setPlayOrder(getPlaylistMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();
		if (newPlaylist != null) {
			Audio69585_PlaylistManager.setCurrentPlaylist(newPlaylist);
			expandIntent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILES_RES_ID",R.array.Audio69585_track_files);
			expandIntent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.TITLES_RES_ID",R.array.Audio69585_track_titles);
			expandIntent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
									R.array.Audio69585_track_descriptions);
			expandIntent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.TRACK_TYPES_RES_ID",
									R.array.Audio69585_track_types);
			expandIntent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME","Audio69585_playlist.json");
			expandIntent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING",true);
			startService(expandIntent);
			showRefreshProgress();
    	} else {
        	Toast.makeText(this,R.string.unable_to_expand_playlist,Toast.LENGTH_LONG).show();
        	updateList(getListView());
		}
	}

	/**
	 * The stored REPEAT_MODE wins, defaulting to OFF when absent; valueOf returns a constant or
	 * throws for an unknown name, so the playlist, service and OFF fallbacks are reached only if
	 * getSharedPreferences returns null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode result = null;
    	SharedPreferences settings = getSharedPreferences("com.garvario.aghanisaudi2016.AudioActivity",MODE_PRIVATE);
    	if (settings != null) {
    		result = RepeatMode.valueOf(settings.getString("REPEAT_MODE",RepeatMode.OFF.name()));
    	}
    	if (result == null) {
    		if (playlist != null) {
    			result = playlist.getRepeatMode();
    		} else if (audioService != null) {
        		result = audioService.getRepeatMode();
        	} else {
        		result = RepeatMode.OFF;
        	}
    	}
		return result;
	}

	/**
	 * Same lookup as getRepeatMode for PLAYLIST_MODE, with SEQUENTIAL as the default and the final
	 * fallback.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder result = null;
    	SharedPreferences settings = getSharedPreferences("com.garvario.aghanisaudi2016.AudioActivity",MODE_PRIVATE);
    	if (settings != null) {
    		result = PlayOrder.valueOf(settings.getString("PLAYLIST_MODE",PlayOrder.SEQUENTIAL.name()));
    	}
    	if (result == null) {
    		if (playlist != null) {
    			result = playlist.getPlayOrder();
    		} else if (audioService != null) {
        		result = audioService.getPlayOrder();
        	} else {
        		result = PlayOrder.SEQUENTIAL;
        	}
    	}
		return result;
	}

	/**
	 * Stores the first visible row and its pixel offset from the top so updateList can restore the
	 * scroll; a list scrolled so row 4 shows with 20 pixels cut off saves listIndex 4 and listTop
	 * -20. Also records the playlist state and current index when a playlist exists.
	 */
	private void savePosition() {
		int curIndex = getListView().getFirstVisiblePosition();
		View view = getListView().getChildAt(0);
		int top = ((view == null) ? 0 : view.getTop());
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
        	SharedPreferences.Editor editor = prefs.edit();
        	if (editor != null) {
            	editor.putInt("listIndex",curIndex);
            	editor.putInt("listTop",top);
        		if (playlist != null) {
	    			editor.putString("playerState",playlist.getState().name());
    				editor.putInt("currentTrack",playlist.getCurrentIndex());
            	}
            	editor.commit();
        	}
        }
	}

	/**
	 * True when the service holds the same playlist as the local one, whether or not it is
	 * actually playing; false if either side is missing.
	 */
	final boolean isServicePlayingPlaylist() {
		boolean result = ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())));
		return result;
	}
	
	/**
	 * Only PHONE_TYPE_NONE counts as no telephony; a null TelephonyManager is treated as having
	 * telephony.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return ((telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
	}
	
	/**
	 * Picks share text in order: the service's now-playing text when it has a track and the text
	 * is not no_track, plus the item URI if shown; else the label of the local current item; else
	 * listening_to with the app display name. The result is a text/plain ACTION_SEND intent.
	 */
	private Intent createShareIntent() {
		String statusText = "";
		if ((audioService != null) && (audioService.hasCurrentTrack())) {
			String trackName = audioService.getNowPlayingText();
			if ((trackName != null) && (trackName.length() > 0) && (!trackName.equals(getString(R.string.no_track)))) {
				statusText = getString(R.string.listening_to,trackName);
			}
			AudioItem current = audioService.getCurrentItem();
			if ((current != null) && (current.isUriShown())) {
				if (statusText.length() > 0) {
					statusText += " ";
				}
				statusText += current.getUri();
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			statusText = buildTrackLabel(playlist.getCurrentItem());
		}
		if (statusText.length() == 0) {
			statusText = getString(R.string.listening_to,ActionBarHelper.getDisplayName(this, themeId));
		}
	    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
	    shareIntent.setType("text/plain");
	    shareIntent.putExtra(Intent.EXTRA_TEXT,statusText);
	    return shareIntent;
	}

	/**
	 * Replaces the refresh icon with a spinner; before the menu exists it only sets
	 * progressPending for onCreateOptionsMenu to act on.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
    		progressPending = false;
		} else {
			progressPending = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Rebinds the seek bar to the service: it is enabled only while the service is on this
	 * playlist, its max is the track duration, and the time labels show position and duration,
	 * with 0:00 for a -1 value. The progress updater is posted only while playing, and the change
	 * listener and play/pause buttons are refreshed on each call.
	 */
	final void refreshSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
        	if ((audioService != null) && (isServicePlayingPlaylist())) {
        		seekBar.setEnabled(true);
        		if (audioService.hasCurrentTrack()) {
        			seekBar.setMax(audioService.getDuration());
        			// Reloads the title only when the view cache was cleared, as playTrack and
        			// onStop do.
        			if (trackTitleView == null) {
        				setTrackTitle(audioService.getNowPlayingText());
        			}
	        		int pos = audioService.getPosition();
	        		if (pos != -1) {
	    				seekBar.setProgress(pos);
	    		        setCurrentTime(TimeFormatter.format(pos));
	        		} else {
	        			seekBar.setProgress(0);
	        			setCurrentTime("0:00");
	        		}
	        		int duration = audioService.getDuration();
	        		if (duration != -1) {
	    		        setTotalTime(TimeFormatter.format(duration));
	        		} else {
	        			setTotalTime("0:00");
	        		}
	        		if (audioService.isPlaying()) {
	                    // Use an update interval that will produce ~1Hz progress bar ticks.
	        			seekBar.postDelayed(progressUpdater,1000L);
	        		}
        		} else {
        			seekBar.setProgress(0);
        		}
    	        seekBar.setOnSeekBarChangeListener(new SeekBarListener4(this));
				updatePlayPauseButtons(audioService.isPlaying());
        	} else {
        		seekBar.setEnabled(false);
        	}
        }
	}

	/**
	 * The manager takes the playlist from its static current-playlist slot, so the slot is set
	 * before SAVE is sent.
	 */
	final void savePlaylist() {
		Intent saveIntent = new Intent("com.garvario.aghanisaudi2016.Audio69585.PlaylistManager.action.SAVE",null,this,
										Audio69585_PlaylistManager.class);
		saveIntent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME","Audio69585_playlist.json");
		Audio69585_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}

	// Accessors used by the receivers and helper classes.

	static String formatTime(int time) {
		return TimeFormatter.format(time);
	}

	static void refreshList(Audio69585 activity, ListView list) {
		activity.updateList(list);
	}

	static boolean isStateLoggingEnabled() {
		return true;
	}

	/**
	 * True only with a cache service, a non-empty URI and an existing file at the path the cache
	 * service gives for that URI.
	 */
	static boolean isCached(Audio69585 activity, String uri) {
		return ((activity.audioCacheService != null) && (uri != null) && (uri.length() > 0) &&
				(new File(activity.audioCacheService.getFilePath(uri)).exists()));
	}

	/**
	 * Hands newList to the service while carrying over the service's current track and playback
	 * state. If the service's list neither equals activity.playlist nor is the same playlist as
	 * newList, it returns without touching the service; with no service playlist, newList is
	 * handed over as is.
	 */
	static void syncServicePlaylist(Audio69585 activity, Playlist newList) {
		if ((activity.audioService != null) && (newList != null)) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				if (!servicePlaylist.equals(activity.playlist)) {
					if (!servicePlaylist.isSamePlaylist(newList)) {
						return;
					}
					// Find the service's current track in the new playlist.
					int rootTrackIndex = servicePlaylist.getCurrentIndex();
					// The service's own index is kept when its item there still matches the
					// service's current item; otherwise that item is searched in newList first as
					// an object, then by URI. Example: index 5 holding a different track than the
					// playing one, which sits at 7 in newList, gives 7; not found gives -1 and
					// newList keeps its own index.
					if ((rootTrackIndex == -1) || (!AudioItem.isSameTrack(servicePlaylist.getItem(rootTrackIndex),
																		 activity.audioService.getCurrentItem()))) {
						AudioItem rootTrack = activity.audioService.getCurrentItem();
						if (rootTrack != null) {
							rootTrackIndex = newList.indexOf(rootTrack);
							if (rootTrackIndex == -1) {
								rootTrackIndex = newList.indexOfUri(rootTrack.getUri());
							}
						} else {
							rootTrackIndex = -1;
						}
					}
					if (newList.isValidIndex(rootTrackIndex)) {
						newList.setCurrentIndex(rootTrackIndex);
					}
				}
				// State is copied even when the lists are equal, so newList reports the same
				// playback state as the service.
				newList.setState(activity.audioService.getState());
			}
			activity.audioService.setPlaylist(newList);
			activity.audioService.playlistChanged();
		}
	}

	static void setPlayPauseButtons(Audio69585 activity, boolean playOrPause) {
		activity.updatePlayPauseButtons(playOrPause);
	}

	static boolean isPositionLoggingEnabled() {
		return false;
	}

	static boolean isTextLoggingEnabled() {
		return true;
	}

	/**
	 * Clears the field and returns the cleared value; the following clear and reset helpers work
	 * the same way.
	 */
	static AudioItem clearTrackInfoItem(Audio69585 activity) {
		activity.trackInfoItem = null;
		return null;
	}

	static boolean isCacheLoggingEnabled() {
		return false;
	}

	static int resetTrackInfoScroll(Audio69585 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}

	static InfoTask clearInfoTask(Audio69585 activity) {
		activity.infoTask = null;
		return null;
	}

	static void showCurrentTime(Audio69585 activity, String time) {
		activity.setCurrentTime(time);
	}

	/**
	 * Needs both the ticker and the time view; before the view has been looked up, the ticker is
	 * left untouched. When it runs, the time text is made visible again.
	 */
	static void stopBlinking(Audio69585 activity) {
		if ((activity.progressTicker != null) && (activity.currentTimeView != null)) {
			activity.progressTicker.stopBlinking();
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	static void resetSeekBar(Audio69585 activity) {
		if (activity.seekBar == null) {
	        activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		}
    	if (activity.seekBar != null) {
    		activity.seekBar.setProgress(0);
    	}
		activity.setCurrentTime("0:00");
	}

	static void startBlinking(Audio69585 activity) {
		if (activity.progressTicker != null) {
			activity.progressTicker.startBlinking();
		}
	}

	/**
	 * Both icons follow the saved preferences, not the playlist's own modes.
	 */
	static void updateModeIndicators(Audio69585 activity) {
		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	static void playFirstTrack(Audio69585 activity) {
		activity.playTrack(0);
	}

	static boolean clearSyncPending(Audio69585 activity) {
		activity.syncPending = false;
		return false;
	}

	static BlinkIndicatorRunnable clearBlinkIndicator(Audio69585 activity) {
		activity.blinkIndicatorRunnable = null;
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
	}

	@Override
	public void onBackPressed() {
		// ActivityTracker is told before super finishes the activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Dispatches the control buttons; play, pause and stop go to the service as started intents,
	 * while previous and next only move the local selection when the service is not on this
	 * playlist.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			Intent intent;
			switch (v.getId()) {
				case R.id.play:
					// The service gets the local playlist again before playing, starting at its
					// current index, or 0 without a playlist.
					if (audioService != null) {
						audioService.setPlaylist(playlist);
						audioService.playlistChanged();
						intent = new Intent(audioService.getPlayAction(),null,this,audioService.getClass());
						intent.putExtra("com.garvario.aghanisaudi2016.extra.TRACK_INDEX",((playlist != null) ? playlist.getCurrentIndex() : 0));
						intent.putExtra("com.garvario.aghanisaudi2016.extra.PLAYER_TYPE",0);
						startService(intent);
						Analytics.trackEvent("Audio","Play","Audio69585");
					}
					break;
				case R.id.pause:
					if (audioService != null) {
						intent = new Intent(audioService.getPauseAction(),null,this,audioService.getClass());
						startService(intent);
					}
					break;
				case R.id.stop:
					if (audioService != null) {
						intent = new Intent(audioService.getStopAction(),null,this,audioService.getClass());
						startService(intent);
					}
					break;
				case R.id.prev:
					if (isServicePlayingPlaylist()) {
						intent = new Intent(audioService.getPreviousAction(),null,this,audioService.getClass());
						startService(intent);
					} else if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this,R.string.error_no_playlist,Toast.LENGTH_LONG).show();
					}
					break;
				case R.id.next:
					if (isServicePlayingPlaylist()) {
						intent = new Intent(audioService.getNextAction(),null,this,audioService.getClass());
						startService(intent);
					} else if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this,R.string.error_no_playlist,Toast.LENGTH_LONG).show();
		            }
					break;
				case R.id.indicator_shuffle_box:
					// Any order other than SEQUENTIAL toggles back to SEQUENTIAL.
					if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
						setShuffleMode(PlayOrder.SHUFFLE,getString(R.string.audio_shuffle_is_on));
					} else {
						setShuffleMode(PlayOrder.SEQUENTIAL,getString(R.string.audio_shuffle_is_off));
					}
					break;
				case R.id.indicator_repeat_box:
					RepeatMode current = getRepeatMode();
					// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each
					// step.
					switch (current) {
						case OFF:
							setRepeatMode(RepeatMode.ONE_TRACK,getString(R.string.repeating_current_song));
							break;
						case ONE_TRACK:
							setRepeatMode(RepeatMode.ALL_TRACKS,getString(R.string.repeating_all_songs));
							break;
						case ALL_TRACKS:
							setRepeatMode(RepeatMode.OFF,getString(R.string.repeat_is_off));
							break;
						default:
							break;
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Item ids hold list rows, mapped to playlist indices through positionOffset, and an id of -1
	 * goes straight to super. onCreateContextMenu adds groups 1 to 4 and 6; the other groups are
	 * handled here as well.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = true;
		int position = item.getItemId();
		if (position != -1) {
			position += positionOffset;
			// Group ids match the ones used in onCreateContextMenu.
			switch(item.getGroupId()) {
				// Groups 1 to 3 set the row as ringtone, notification or alarm sound through
				// setAsRingtone, which runs its own storage, index and source checks.
				case 1:
					if (ringtoneOptionEnabled) {
						setAsRingtone(position,RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationOptionEnabled) {
						setAsRingtone(position,RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmOptionEnabled) {
						setAsRingtone(position,RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					// Shares a label for the pressed row rather than the playing track;
					// startActivity is called only when an intent was built.
					if (sharingEnabled) {
						Intent sendIntent = null;
						if (playlist != null) {
							AudioItem track = playlist.getItem(position);
							if (track != null) {
								String statusText = buildTrackLabel(track);
								if (statusText.length() == 0) {
									statusText = getString(R.string.listening_to,ActionBarHelper.getDisplayName(this, themeId));
								}
								sendIntent = new Intent(android.content.Intent.ACTION_SEND);
								sendIntent.setType("text/plain");
								sendIntent.putExtra(android.content.Intent.EXTRA_TEXT,statusText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (sendIntent != null) {
							startActivity(sendIntent);
						}
					}
					break;
				case 6:
					// Only stores the item; onPrepareDialog for DIALOG_GETTING_TRACK_INFO starts
					// the fetch.
					if (playlist != null) {
						AudioItem newItem = playlist.getItem(position);
						if (newItem != null) {
							newItem.getSourceType().isLiveStream();
							trackInfoItem = newItem;
							showDialog(DIALOG_GETTING_TRACK_INFO);
						}
					}
					break;
				// Groups 11 and 12 download only downloadable, non-live items and differ just in
				// the last download argument and the AUTOPLAY extra, true for 11 and false for 12.
				case 11:
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(position);
						if ((trackItem != null) && (trackItem.isDownloadable()) && (!trackItem.getSourceType().isLiveStream())) {
							if (audioCacheService != null) {
								audioCacheService.download(trackItem.getUri(),false,true);
							} else {
								// If service was unexpectedly null, hit it up directly.
								Intent intent = new Intent("com.garvario.aghanisaudi2016.AudioCache.action.DOWNLOAD",null,
															getApplicationContext(),AudioCacheService.class);
								intent.putExtra("com.garvario.aghanisaudi2016.extra.FROM_URI",trackItem.getUri());
								intent.putExtra("com.garvario.aghanisaudi2016.extra.AUTOPLAY",true);
								startService(intent);
							}
							Analytics.trackEvent("Audio","Play","Audio69585");
						}
					}
					break;
				case 12:
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(position);
						if ((trackItem != null) && (trackItem.isDownloadable()) && (!trackItem.getSourceType().isLiveStream())) {
							if (audioCacheService != null) {
								audioCacheService.download(trackItem.getUri(),false,false);
							} else {
								// If service was unexpectedly null, hit it up directly.
								Intent intent = new Intent("com.garvario.aghanisaudi2016.AudioCache.action.DOWNLOAD",null,
															getApplicationContext(),AudioCacheService.class);
								intent.putExtra("com.garvario.aghanisaudi2016.extra.FROM_URI",trackItem.getUri());
								intent.putExtra("com.garvario.aghanisaudi2016.extra.AUTOPLAY",false);
								startService(intent);
							}
						}
					}
					break;
				// Cancelling needs the bound cache service; there is no intent path for it.
				case 13:
					if (playlist != null) {
						if (audioCacheService != null) {
							AudioItem trackItem = playlist.getItem(position);
							if (trackItem != null) {
								audioCacheService.cancelDownload(trackItem.getUri());
							}
						}
					}
					break;
				// Groups 14 and 15 both play the row and record the same analytics event.
				case 14:
					playTrack(position);
					Analytics.trackEvent("Audio","Play","Audio69585");
					break;
				case 15:
					playTrack(position);
					Analytics.trackEvent("Audio","Play","Audio69585");
					break;
				// Pause and stop act only when the service is on this playlist and the row is its
				// current track; otherwise nothing happens.
				case 16:
					if ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) &&
						(playlist.isCurrentIndex(position))) {
						audioService.playlistChanged();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(),null,this,audioService.getClass()));
					}
					break;
				case 17:
					if ((audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) &&
						(playlist.isCurrentIndex(position))) {
						audioService.playlistChanged();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(),null,this,audioService.getClass()));
					}
					break;
				// For the service's current track, playback seeks to 0 and the cached size is
				// reset; for any other row only the cached size is reset, which needs the cache
				// service. The list is redrawn only if something changed.
				case 18:
					if ((audioService != null) && (playlist != null)) {
						boolean freshened = false;
						if ((playlist.isSamePlaylist(audioService.getPlaylist())) && (playlist.isCurrentIndex(position))) {
							audioService.playlistChanged();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setSize(playlist.getUriAt(position),0);
							}
							freshened = true;
						} else if (audioCacheService != null) {
							audioCacheService.setSize(playlist.getUriAt(position),0);
							freshened = true;
						}
						if (freshened) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				// Deletes the cached copy through the bound cache service, or through a DELETE
				// intent when it is null.
				case 19:
					if (playlist != null) {
						AudioItem trackItem = playlist.getItem(position);
						if (trackItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteCached(trackItem.getUri());
							} else {
								// If service was unexpectedly null, hit it up directly.
								Intent intent = new Intent("com.garvario.aghanisaudi2016.AudioCache.action.DELETE",null,
															getApplicationContext(),AudioCacheService.class);
								intent.putExtra("com.garvario.aghanisaudi2016.extra.FROM_URI",trackItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				default:
					result = super.onContextItemSelected(item);
	        }
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

    /**
     * Inflates the controls, wires the buttons, applies the theme, restores the saved fields, then
     * chooses how the playlist is obtained.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
        
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
        	// setInflatedId(-1), View.NO_ID, keeps the inflated layout's own id, so the control
        	// ids looked up below come from music_controls.
        	stub.setLayoutResource(R.layout.music_controls);
        	stub.setInflatedId(-1);
        	View inflated = stub.inflate();
        	if (inflated == null) {
        		stub.setVisibility(View.GONE);
        	} else {
        		TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
        		if (trackTitle != null) {
        			try {
						trackTitle.setTextColor(android.graphics.Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Just go with whatever color they've got.
					}
        		}
        	}
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
        	playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
        	pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
        	prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
        	nextButton.setOnClickListener(this);
        }

        View shuffleIndicator = findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicator != null) {
        	shuffleIndicator.setOnClickListener(this);
        }

        View repeatIndicator = findViewById(R.id.indicator_repeat_box);
        if (repeatIndicator != null) {
        	repeatIndicator.setOnClickListener(this);
        }

        Analytics.initAnalytics(this);
        
        // themeId starts at -1, so the theme index is read here on creation.
        if (themeId == -1) {
        	themeId = ActionBarHelper.getThemeIndex(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
    		ActionBarHelper.configureActionBar(actionBar,false,homeAsUpHelper.shouldUseHomeAsUp(this, "classic"));
    		ActionBarHelper.applyTheme(this,actionBar,themeId);
    	}

        ListView list = getListView();
        registerForContextMenu(list);

    	backgroundImageView = (ImageView) findViewById(R.id.background_image);
    	if (backgroundImageView != null) {
    		backgroundImageView.setImageResource(R.drawable.audio69585_background_image);
    	}

        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(0x7F333333);
        }
        
        // useSavedState marks that track-info state was restored; it selects the shorter load max
        // age below.
        boolean useSavedState = false;
        if (savedInstanceState != null) {
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
        	useSavedState = ((showingTrackInfo) || (trackInfoItem != null));
        	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
        	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
        	trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
        	trackInfoYear = savedInstanceState.getString("TrackInfoYear");
        	trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
        	trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
        	trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY",0);
       		statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
        	progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
        	needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
        	playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
    
        syncPending = false;
        // While the manager is already loading, no new load is started here.
        boolean isLoading = Audio69585_PlaylistManager.isLoading(this);
        if (isLoading) {
        	// Expandability is recomputed only on a fresh start; after recreation the saved
        	// PlaylistIsExpandable and NeedRefreshAction values stand.
        	if (savedInstanceState == null) {
        		playlistExpandable = Playlist.isExpandable(this,R.array.Audio69585_track_types,R.array.Audio69585_track_files);
        		needRefreshAction = playlistExpandable;
        	}
        	// Show refresh progress while the manager is expanding the playlist.
        	if (Audio69585_PlaylistManager.isExpanding(this)) {
		        showRefreshProgress();
        	}
        } else {
        	playlistExpandable = Playlist.isExpandable(this,R.array.Audio69585_track_types,R.array.Audio69585_track_files);
    		if (playlistExpandable) {
        		needRefreshAction = true;
        		// Max age is 86400000 ms, 24 hours, on a normal start and 0 when track-info state
        		// was restored.
        		loadPlaylist(((!showingTrackInfo) && (!useSavedState)) ? 86400000L : 0L);
    		} else {
    			// A non-expandable playlist is built from the four resource arrays at once and
    			// shown without the manager.
    			playlist = new PlaylistBuilder(this)
    				.setId("Audio69585/playlist_491394_499528_69585")
    				.setTracks(this,R.array.Audio69585_track_files,R.array.Audio69585_track_titles,
    								   R.array.Audio69585_track_descriptions,R.array.Audio69585_track_types)
    				.setExpandMode(ExpandMode.AUTOMATIC)
    				.setPlayOrder(getPlaylistMode())
    				.setRepeatMode(getRepeatMode())
    				.setOwner(getClass().getName())
    				.build();
		        updateList(list);
    		}
        }
        
		// Volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityTracker.onCreate(this);
		
		AppInitializer.initialize(this);
		
		Display windowDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (windowDisplay != null) {
			displayRotation = windowDisplay.getRotation();
		}
    }

  	/**
  	 * Builds the menu only for a valid playlist row; each entry's item id is the raw row position,
  	 * to which onContextItemSelected adds positionOffset. The track-info entry appears only when
  	 * the row has an item, and the ringtone entry only on devices with telephony.
  	 */
  	@Override
	public void onCreateContextMenu(ContextMenu menu,View v,ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu,v,menuInfo);
	    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    int offset = info.position + positionOffset;
	    if ((playlist != null) && (playlist.isValidIndex(offset))) {
		    AudioItem track = playlist.getItem(offset);
		    if (track != null) {
		    	menu.setHeaderTitle(track.getTitle());
		    	menu.add(6,info.position,0,R.string.audio_context_menu_track_info);
		    } else {
		        menu.setHeaderTitle(R.string.audio_context_menu_title);
		    }
    		if ((ringtoneOptionEnabled) && (hasTelephony())) {
	    		menu.add(1,info.position,0,R.string.audio_context_menu_ringtone);
    		}
    		if (notificationOptionEnabled) {
	    		menu.add(2,info.position,0,R.string.audio_context_menu_notification_sound);
    		}
    		if (alarmOptionEnabled) {
	    		menu.add(3,info.position,0,R.string.audio_context_menu_alarm_sound);
    		}
		    if (sharingEnabled) {
	    	    menu.add(4,info.position,0,R.string.audio_context_menu_share);
		    }
	    }
	}
  	
  	@Override
  	protected Dialog onCreateDialog(int id) {
  		Dialog dialog;
  		switch (id) {
  			case DIALOG_ABOUT:
  				dialog = AboutDialogs.createAboutDialog(this);
  				break;
  			case DIALOG_TRACK_INFO:
  	  			LayoutInflater inflater = LayoutInflater.from(this);
  	  			// The inflated view is kept in trackInfoView so onPrepareDialog can fill it each
  	  			// time the dialog is shown.
  	  			trackInfoView = inflater.inflate(R.layout.audio_track_info,null);
  				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok,new PlayerDialogOkListener(this))
						.setOnCancelListener(new PlayerDialogCancelListener(this))
						.create();
				break;
  			case DIALOG_GETTING_TRACK_INFO:
  				ProgressDialog progressDialog = new ProgressDialog(this);
  				dialog = progressDialog;
  				progressDialog.setMessage(getString(R.string.getting_track_info));
  				progressDialog.setIndeterminate(true);
  				progressDialog.setOnCancelListener(new CancelTaskListener(this));
  				break;
  			default:
  		  		dialog = super.onCreateDialog(id);
  				break;
  		}
  		return dialog;
  	}

	/**
	 * The share provider gets an intent built from the state at menu creation. The refresh item
	 * stays only when needRefreshAction is set, and a spinner requested earlier through
	 * progressPending is shown now that the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        
		if (shareMenuEnabled) {
	        MenuItem shareItem = menu.findItem(R.id.share);
	        if (shareItem != null) {
	        	ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
	        	if (shareActionProvider != null) {
	        		shareActionProvider.setShareHistoryFileName("share_history.xml");
	        		shareActionProvider.setShareIntent(createShareIntent());
	        	}
	        }
		} else {
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.inflateMenuExtras(inflater, menu);
		
        if (needRefreshAction) {
        	refreshMenuItem = menu.findItem(R.id.refresh);
    		if (progressPending) {
        		showRefreshProgress();
    		}
        } else {
        	refreshMenuItem = null;
        	menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any metadata task, drops the service and the tracked item, and clears the background
	 * image drawables and view reference.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService service = audioService;
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
    	if (backgroundImageView != null) {
	        backgroundImageView.setImageDrawable(null);
	        backgroundImageView.setBackgroundDrawable(null);
	        backgroundImageView = null;
    	}
	}
	
	/**
	 * Rows map to playlist indices through positionOffset, and negative indices are ignored.
	 */
	@Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
		int trackIndex = position + positionOffset;
		if (trackIndex >= 0) {
			playTrack(trackIndex);
			Analytics.trackEvent("Audio","Play","Audio69585");
		}
        super.onListItemClick(list, view, position, id);
    }

	/**
	 * Shuffle items return false, so the final expression also passes them to ActionBarHelper and
	 * super; repeat items count as handled only with a playlist.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
			case R.id.stop:
				Intent intent;
				if (audioService != null) {
					intent = new Intent(audioService.getStopAction(),null,this,audioService.getClass());
					startService(intent);
				}
				result = true;
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(PlayOrder.SHUFFLE,null);
				result = false;
				break;
			case R.id.shuffle_mode_off:
				setShuffleMode(PlayOrder.SEQUENTIAL,null);
				result = false;
				break;
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF,null);
					result = true;
				} else {
					result = false;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK,null);
					result = true;
				} else {
					result = false;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS,null);
					result = true;
				} else {
					result = false;
				}
				break;
			case R.id.refresh:
				// The scroll position is saved before expanding so updateList can restore it once
				// the new list arrives.
				savePosition();
				expandPlaylist();
	        	Analytics.trackEvent("Audio","Refresh","Audio69585");
	        	Analytics.trackEventWithLabel("Audio","Refresh",null);
				result = true;
				break;
			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService service = audioService;
				}
				Toast
					.makeText(this,R.string.no_current_track,Toast.LENGTH_LONG)
					.show();
				result = true;
				break;
			case R.id.share:
				startActivity(createShareIntent());
				result = true;
				break;
			default:
				result = false;
				break;
		}
		// Short-circuits: ActionBarHelper and super are asked only when the switch did not handle
		// the item.
		return ((result) || (ActionBarHelper.handleMenuItem(this,item))) || (super.onOptionsItemSelected(item));
	}

	/**
	 * Saves scroll and playlist position each time the activity leaves the foreground.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		savePosition();
		retainingInstance = false;
	}
	
	/**
	 * For DIALOG_TRACK_INFO it fills the view from the trackInfo* fields, for
	 * DIALOG_GETTING_TRACK_INFO it starts the metadata task for trackInfoItem, and for
	 * DIALOG_ABOUT it refreshes the analytics notice.
	 */
	@Override
	protected void onPrepareDialog(int id,Dialog dialog) {
		super.onPrepareDialog(id,dialog);
		if (id == DIALOG_TRACK_INFO) {
			if ((showingTrackInfo) && (trackInfoView != null)) {
    			TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
    			if (titleText != null) {
    				// An empty title falls back to track_has_no_title; the artist, album, year,
    				// shoutcast and description rows are each shown only when their text is
    				// non-empty, with heading, line and text switched together.
    				if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
    					titleText.setText(trackInfoTitle);
    				} else {
       					titleText.setText(getString(R.string.track_has_no_title));
    				}
    			}
    			View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
    			View artistLine = trackInfoView.findViewById(R.id.artist_line);
    			TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
    			if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
        			if (artistHeading != null) {
        				artistHeading.setVisibility(View.VISIBLE);
        			}
        			if (artistLine != null) {
        				artistLine.setVisibility(View.VISIBLE);
        			}
        			if (artistText != null) {
        				artistText.setText(trackInfoArtist);
        				artistText.setVisibility(View.VISIBLE);
        			}
    			} else {
        			if (artistHeading != null) {
        				artistHeading.setVisibility(View.GONE);
        			}
        			if (artistLine != null) {
        				artistLine.setVisibility(View.GONE);
        			}
        			if (artistText != null) {
        				artistText.setVisibility(View.GONE);
        			}
    			}
    			View albumHeading = trackInfoView.findViewById(R.id.album_heading);
    			View albumLine = trackInfoView.findViewById(R.id.album_line);
    			TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
    			if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
        			if (albumHeading != null) {
        				albumHeading.setVisibility(View.VISIBLE);
        			}
        			if (albumLine != null) {
        				albumLine.setVisibility(View.VISIBLE);
        			}
        			if (albumText != null) {
        				albumText.setText(trackInfoAlbum);
        				albumText.setVisibility(View.VISIBLE);
        			}
    			} else {
        			if (albumHeading != null) {
        				albumHeading.setVisibility(View.GONE);
        			}
        			if (albumLine != null) {
        				albumLine.setVisibility(View.GONE);
        			}
        			if (albumText != null) {
        				albumText.setVisibility(View.GONE);
        			}
    			}
    			View yearHeading = trackInfoView.findViewById(R.id.year_heading);
    			View yearLine = trackInfoView.findViewById(R.id.year_line);
    			TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
    			if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
        			if (yearHeading != null) {
        				yearHeading.setVisibility(View.VISIBLE);
        			}
        			if (yearLine != null) {
        				yearLine.setVisibility(View.VISIBLE);
        			}
        			if (yearText != null) {
        				yearText.setText(trackInfoYear);
        				yearText.setVisibility(View.VISIBLE);
        			}
    			} else {
        			if (yearHeading != null) {
        				yearHeading.setVisibility(View.GONE);
        			}
        			if (yearLine != null) {
        				yearLine.setVisibility(View.GONE);
        			}
        			if (yearText != null) {
        				yearText.setVisibility(View.GONE);
        			}
    			}
    			View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
    			View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
    			TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
    			if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
        			if (shoutcastHeading != null) {
        				shoutcastHeading.setVisibility(View.VISIBLE);
        			}
        			if (shoutcastLine != null) {
        				shoutcastLine.setVisibility(View.VISIBLE);
        			}
        			if (shoutcastText != null) {
        				shoutcastText.setText(trackInfoShoutcast);
        				shoutcastText.setVisibility(View.VISIBLE);
        			}
    			} else {
        			if (shoutcastHeading != null) {
        				shoutcastHeading.setVisibility(View.GONE);
        			}
        			if (shoutcastLine != null) {
        				shoutcastLine.setVisibility(View.GONE);
        			}
        			if (shoutcastText != null) {
        				shoutcastText.setVisibility(View.GONE);
        			}
    			}
    			View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
    			View descriptionLine = trackInfoView.findViewById(R.id.description_line);
    			TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
    			if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
        			if (descriptionHeading != null) {
        				descriptionHeading.setVisibility(View.VISIBLE);
        			}
        			if (descriptionLine != null) {
        				descriptionLine.setVisibility(View.VISIBLE);
        			}
        			if (descriptionText != null) {
        				descriptionText.setText(trackInfoDescription);
        				descriptionText.setVisibility(View.VISIBLE);
        				ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                		if (scrollView != null) {
							// The saved scroll is restored in a posted runnable rather than now,
							// so it runs after this preparation returns.
							scrollView.post(new ScrollToPositionRunnable2(this,scrollView));
                		}
        			}
    			} else {
        			if (descriptionHeading != null) {
        				descriptionHeading.setVisibility(View.GONE);
        			}
        			if (descriptionLine != null) {
        				descriptionLine.setVisibility(View.GONE);
        			}
        			if (descriptionText != null) {
        				descriptionText.setVisibility(View.GONE);
        			}
    			}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			AudioItem newItem = trackInfoItem;
			if (newItem != null) {
				// Live streams use RemoteTrackInfoTask on the URI, assets use MediaMetadataTask on
				// an asset file descriptor, and other items use UrlInfoTask; each is stored in
				// infoTask so onDestroy can cancel it.
				if (newItem.getSourceType().isLiveStream()) {
	    			trackInfoItem = newItem;
	    			StreamMetadataCallback callback = new StreamMetadataCallback(this,newItem);
	    			RemoteTrackInfoTask streamInfoTask = new RemoteTrackInfoTask(callback);
	    			infoTask = streamInfoTask;
	    			streamInfoTask.execute(new String[]{newItem.getUri()});
				} else {
	    			trackInfoItem = newItem;
        			TrackMetadataListener listener = new TrackMetadataListener(this,newItem);
        			if (newItem.isAsset()) {
        				MediaMetadataTask localInfoTask = new MediaMetadataTask(listener);
        				infoTask = localInfoTask;
        				try {
        					String filename = newItem.getUri();
        					String folder = ((playlist != null) ? playlist.getFolder() : null);
    						// The playlist folder is prefixed to asset names, so folder sounds and
    						// URI a.mp3 give sounds/a.mp3.
    						if ((folder != null) && (!"".equals(folder))) {
    							filename = folder + "/" + filename;
    						}
    		                localInfoTask.execute(getAssets().openFd(filename));
        				} catch (IOException e) {
        					e.printStackTrace();
    		    			infoTask = null;
    		    			trackInfoItem = null;
    						if (handler != null) {
    							handler.post(new TrackInfoFailureRunnable(this,newItem));
    						}
        				}
        			} else {
        				UrlInfoTask remoteInfoTask = new UrlInfoTask(listener);
        				infoTask = remoteInfoTask;
        				remoteInfoTask.execute(new String[]{newItem.getUri()});
        			}
				}
			} else {
				// A missing item posts an error toast and records the failure in analytics.
				if (handler != null) {
					handler.post(new ShowTrackInfoErrorToast(this));
				}
				Analytics.trackEventWithLabel("Audio","Show Track Info","Error (AudioItem null)");
			}
		} else if (id == DIALOG_ABOUT) {
			AboutDialogs.updateAnalyticsNotice(dialog);
	    }
	}

	/**
	 * Checks the shuffle and repeat submenu entries that match the saved preferences; an unlisted
	 * repeat mode checks off.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem modeItem = menu.findItem(R.id.shuffle_mode);
		if (modeItem != null) {
			SubMenu modeMenu = modeItem.getSubMenu();
			if (modeMenu != null) {
		        MenuItem item = modeMenu.findItem((getPlaylistMode() == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off :
		        															R.id.shuffle_mode_on);
		        if (item != null) {
		        	item.setChecked(true);
		        }
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu repeatMenu = repeatItem.getSubMenu();
			if (repeatMenu != null) {
				RepeatMode mode = getRepeatMode();
		        MenuItem item;
				switch (mode) {
					case OFF:
						item = repeatMenu.findItem(R.id.repeat_mode_off);
						break;
					case ONE_TRACK:
						item = repeatMenu.findItem(R.id.repeat_mode_single);
						break;
					case ALL_TRACKS:
						item = repeatMenu.findItem(R.id.repeat_mode_all);
						break;
					default:
						item = repeatMenu.findItem(R.id.repeat_mode_off);
						break;
				}
		        if (item != null) {
		        	item.setChecked(true);
		        }
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only for manager-backed playlists: status EXPANDED re-expands and SAVED reloads with a
	 * 24-hour max age, and other statuses do nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
        if (playlistExpandable) {
        	ActivityTracker.onRestart();
			PlaylistStatus aStatus = Audio69585_PlaylistManager.readStatus(this);
			if (aStatus == PlaylistStatus.EXPANDED) {
		        expandPlaylist();
            } else if (aStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Stored here and applied in onResume, which then clears it so it is used once.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Each key written here is read back in onCreate or onRestoreInstanceState; the scroll offset
	 * is saved only while the track-info dialog is showing with its view.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
        	outState.putParcelable("GettingTrackInfo",trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo",showingTrackInfo);
        if ((showingTrackInfo) && (trackInfoView != null)) {
        	View scrollView = trackInfoView.findViewById(R.id.scrollview);
        	if (scrollView != null) {
        		trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY",trackInfoScrollY);
        	}
        }
        outState.putString("TrackInfoTitle",trackInfoTitle);
		outState.putString("TrackInfoAlbum",trackInfoAlbum);
		outState.putString("TrackInfoArtist",trackInfoArtist);
		outState.putString("TrackInfoYear",trackInfoYear);
		outState.putString("TrackInfoShoutcast",trackInfoShoutcast);
		outState.putString("TrackInfoDescription",trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady",progressPending);
		outState.putBoolean("NeedRefreshAction",needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable",playlistExpandable);
		outState.putString("StatusText",statusText);
	}

	/**
	 * Binds the service once, asking it to start with player type 0, registers the three
	 * receivers, then refreshes the seek bar, which stays disabled until the service is on this
	 * playlist.
	 */
	@Override
  	protected void onStart() {
  		super.onStart();
		ActivityTracker.onStart(this);

		ActionBarHelper.updateActionBarTheme(getSupportActionBar(),themeId);
		
		playerType = PodcastPreferences.getPlayerType(this);
		if ((!serviceBound) && (!serviceBindRequested)) {
			serviceBindRequested = true;
			Intent startIntent = new Intent("com.garvario.aghanisaudi2016.audio.action.START",null,this,AudioService.class);
			startIntent.putExtra("com.garvario.aghanisaudi2016.extra.PLAYER_TYPE",0);
			bindService(startIntent,playerConnection,Context.BIND_AUTO_CREATE);
		}
   		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.garvario.aghanisaudi2016.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.garvario.aghanisaudi2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.garvario.aghanisaudi2016.broadcast.POSITION_CHANGED");
	    	intentFilter.addAction("com.garvario.aghanisaudi2016.broadcast.TRACK_CHANGED");
	    	intentFilter.addAction("com.garvario.aghanisaudi2016.broadcast.ERROR");
	    	intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio69585$AudioServiceReceiver(this);
	    	if (audioServiceReceiver != null) {
	    		registerReceiver(audioServiceReceiver,intentFilter);
	    	}
		}
   		if (setRingtoneReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.garvario.aghanisaudi2016.SetRingtoneService.RINGTONE_SET");
	    	intentFilter.addAction("com.garvario.aghanisaudi2016.SetRingtoneService.ERROR");
	    	intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	    	setRingtoneReceiver = new Audio69585$SetRingtoneReceiver(this);
	    	if (setRingtoneReceiver != null) {
	    		registerReceiver(setRingtoneReceiver,intentFilter);
	    	}
		}
		if (playlistManagerReceiver == null) {
	        IntentFilter intentFilter = new IntentFilter("com.garvario.aghanisaudi2016.Audio69585.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        intentFilter.addAction("com.garvario.aghanisaudi2016.Audio69585.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        intentFilter.addAction("com.garvario.aghanisaudi2016.Audio69585.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        intentFilter.addAction("com.garvario.aghanisaudi2016.Audio69585.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        intentFilter.addAction("com.garvario.aghanisaudi2016.Audio69585.PlaylistManager.broadcast.ERROR");
	        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	        playlistManagerReceiver = new Audio69585$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver,intentFilter);
			}
		}
		refreshSeekBar();
		Analytics.startSession(this,"Audio");
  	}

  	/**
  	 * Saves a manager-backed playlist unless a save is already running, cancels the background
  	 * task, unbinds, unregisters the receivers, and clears the cached title view and seek bar so
  	 * later updates skip them. The next onStart registers the receivers and binds again.
  	 */
  	@Override
  	protected void onStop() {
  		super.onStop();
		if ((playlistExpandable) && (!Audio69585_PlaylistManager.isSaving(this))) {
			savePlaylist();
		}
		if (backgroundTask != null) {
			backgroundTask.cancel(true);
			backgroundTask = null;
		}
  		if (serviceBound) {
  			unbindService(playerConnection);
  			serviceBound = false;
  			serviceBindRequested = false;
  		}
  		if (audioServiceReceiver != null) {
  			unregisterReceiver(audioServiceReceiver);
  			audioServiceReceiver = null;
  		}
  		if (setRingtoneReceiver != null) {
  	    	unregisterReceiver(setRingtoneReceiver);
  	    	setRingtoneReceiver = null;
  		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
  		trackTitleView = null;
  		seekBar = null;
  		hideRefreshProgress();
		ActivityTracker.onStop(this);
		Analytics.endSession(this);
  	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}
}
