/*
 * Drives a list screen for one fixed audio playlist. It builds or loads the playlist, shows it in
 * a list, and forwards play, pause, stop, skip, shuffle, repeat, ringtone, share, cache and
 * track-info requests to services, either through intents or by direct calls on the bound
 * AudioService and AudioCacheService. The playlist comes straight from string-array resources or,
 * when expandable, through Audio69619_PlaylistManager, whose result broadcasts
 * Audio69619$PlaylistManagerReceiver handles, while Audio69619$AudioServiceReceiver handles
 * playback broadcasts. Those receivers read and write this class's package-private fields
 * (playlist, seekBar, progressUpdater, statusText and others) and call back into it, so the fields
 * are state shared among them. onStart binds the player service and registers the receivers and
 * onStop undoes both, so broadcasts update the screen only while it is started.
 */
package com.garvario.aghanisaudi2016;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.AsyncTask;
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

public class Audio69619
	extends SherlockListActivity
	implements View.OnClickListener {

	// Context menu groups
	private final static int MENU_GROUP_RINGTONES = 1;
	/**
	 * Context-menu group ids: onContextItemSelected picks the action from the group, while the
	 * item id carries the list row the menu was opened on.
	 */
	private final static int MENU_GROUP_NOTIFICATION_TONES = 2;
	private final static int MENU_GROUP_ALARM_SOUNDS = 3;
	private final static int MENU_GROUP_SHARE = 4;
	private final static int MENU_GROUP_TRACKINFO = 6;
	private final static int MENU_GROUP_CACHING_AND_PLAY = 11;
	private final static int MENU_GROUP_CACHING = 12;
	private final static int MENU_GROUP_CANCEL_CACHING = 13;
	private final static int MENU_GROUP_PLAY_FROM_STREAMING = 14;
	private final static int MENU_GROUP_PLAY_FROM_CACHE = 15;
	private final static int MENU_GROUP_PAUSE = 16;
	private final static int MENU_GROUP_STOP = 17;
	private final static int MENU_GROUP_RESET_POSITION = 18;
	private final static int MENU_GROUP_DELETE_FROM_CACHE = 19;

	// Dialog Ids
	private final static int DIALOG_ABOUT = 0;
	/**
	 * Ids passed to showDialog; onCreateDialog builds each dialog and onPrepareDialog fills it
	 * before it is shown.
	 */
	private final static int DIALOG_TRACK_INFO = 2;
	private final static int DIALOG_GETTING_TRACK_INFO = 3;

	// Analytics names
	private final static String ACTIVITY_NAME = "Audio69619";
	private final static String CATEGORY_AUDIO = "Audio";

	// Playlist source
	private static final String PLAYLIST_URI =
		"Audio69619/playlist_491394_499528_69619";

	// Playlist filename
	private final static String PLAYLIST_FILENAME = "Audio69619_playlist.json";

	// Preferences
	private final static String PREFS_NAME =
		"com.garvario.aghanisaudi2016.AudioActivity";
	/**
	 * Keys inside the PREFS_NAME file; the values are enum names written with name() and read back
	 * with valueOf.
	 */
	private final static String PREFS_PLAYLIST_MODE = "PLAYLIST_MODE";
	private final static String PREFS_REPEAT_MODE = "REPEAT_MODE";

	// Preference keys
	private final static String PREFS_LIST_INDEX = "listIndex";
	/**
	 * Keys in the activity's own getPreferences store, separate from PREFS_NAME:
	 * savePlaybackPosition writes them, and updateListAdapter reads back the index and top.
	 */
	private final static String PREFS_LIST_TOP = "listTop";
	private final static String PREFS_PLAYER_STATE = "playerState";
	private final static String PREFS_CURRENT_TRACK = "currentTrack";

	// The inflated media controls get no id
	private final static int MEDIA_CONTROLS_ID = -1;

	// Text shown in the track title view
	String statusText;

	private final static int LAYOUT_RESOURCE_ID = R.layout.audio_list;

	/**
	 * Row layout handed to PlaylistAdapter when updateListAdapter creates it.
	 */
	private final static int ROW_LAYOUT_RESOURCE_ID =
		R.layout.audio_list_row_audio69619;

	// The theme index; looked up on first create when still -1.
	private int themeIndex = -1;

	// Audio service
	AudioService audioService;

	// Configuration
	private static HomeAsUpHelper themeResolver = new HomeAsUpHelper();

	// Playlist
	Playlist playlist;

	// Player type from the preferences
	private PlayerType playerType = PlayerType.STREAM;

	// Current time text view
	TextView currentTimeView;

	// Total time text view
	private TextView totalTimeView;

	// Track title text view
	private TextView trackTitleView;

	// Background image
	private ImageView backgroundImage;

	// Play and Pause buttons
	private ImageButton playButton;
	private ImageButton pauseButton;

	// Seek bar
	SeekBar seekBar;

	// Toast used to show brief messages
	private Toast toast = null;

	// Playlist expansion flag
	private boolean playlistExpandable;

	// Flag indicating if the service was bound
	boolean serviceBound = false;

	// Flag indicating if bind was requested
	private boolean bindRequested = false;

	// List position and top
	private Parcelable listState;

	// Context menu options
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

	static private boolean enabled = true;
	/**
	 * True while the track info dialog is shown. It is saved across recreation, and once restored
	 * it makes onCreate load the playlist with a max age of 0.
	 */
	boolean showingTrackInfo;
	boolean justProgressDialog = false;
	/**
	 * Item whose info is being fetched. The track-info menu sets it and onPrepareDialog reads it;
	 * it is saved under GettingTrackInfo, and cleared when the asset cannot be opened or the
	 * activity is destroyed.
	 */
	AudioItem pendingTrackInfoItem;
	/**
	 * Values shown in the track info dialog. onPrepareDialog hides a section whose value is null
	 * or empty, and all of them are saved and restored with the instance state.
	 */
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the track info dialog; it is saved only while the dialog shows and read
	 * back as 0 when absent.
	 */
	int scrollY;
	/**
	 * Inflated in onCreateDialog and searched by onPrepareDialog and onSaveInstanceState; null
	 * until the track info dialog is first created.
	 */
	private View trackInfoView;

	// Audio service receiver
	private Audio69619$AudioServiceReceiver audioServiceReceiver;

	// Set ringtone receiver
	private Audio69619$SetRingtoneReceiver setRingtoneReceiver;

	// Playlist manager receiver
	private Audio69619$PlaylistManagerReceiver playlistManagerReceiver;

	// Playlist manager cache load task
	private CacheRefreshTaskB loadTask;

	/**
	 * Created with no looper argument, so it posts to the thread that constructed the activity;
	 * track info failures are reported through it after the current call returns.
	 */
	private final Handler handler = new Handler();
	/**
	 * Display rotation captured in onCreate; it stays -1 when no display was found.
	 */
	private int rotation = -1;

	// Actionbar menu items
	private MenuItem refreshItem;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item. It is set for expandable
	 * playlists and saved as NeedRefreshAction.
	 */
	private boolean needsRefreshAction;

	// Indeterminate progress indicator
	private boolean progressPending;

	// Offset added to list positions
	private int pageOffset = 0;

	// Flag to indicate that the playlists still have to be synced
	boolean needsPlaylistSync;

	boolean serviceReady;

	// Player service connection
	private ServiceConnection playerConnection = new PlaybackServiceConnection2(this);

	// Cache service connection
	private ServiceConnection cacheConnection = new CacheServiceConnection3(this);

	// Progress updater
	ProgressTicker progressUpdater = new ProgressTicker(new BlinkRunnable2(this));

	// Progress update runnable
	Runnable progressRunnable = new ProgressUpdater(this);

	/**
	 * Set when the framework asks to retain an instance across a configuration change, and cleared
	 * again in onPause.
	 */
	private boolean retainingInstance;
	/**
	 * The track info task in flight, if any; onDestroy cancels it and drops the reference.
	 */
	InfoTask infoTask;

	AudioCacheService audioCacheService;
	AsyncTask<?, ?, ?> pendingLoad;

	/**
	 * Builds the share line for one item: the title, then the non-empty artist, album and year in
	 * parentheses, then the URI when the item asks for it. With no title, the URI alone is used.
	 * For title Intro, artist Band, year 1999 and no album, the text is "Intro (Band, 1999)". The
	 * result always goes through the listening_to format, even for a null item, where the argument
	 * is empty.
	 */
	private String buildListeningText(AudioItem audioItem) {
		String listeningTo = "";
		if (audioItem != null) {
			// Append the artist, album and year "info", if available
			String artist = audioItem.getArtist();
			String album = audioItem.getAlbum();
			String year = audioItem.getYear();
			listeningTo = audioItem.getTitle();
			if (listeningTo != null && listeningTo.length() > 0) {
				boolean hasInfo = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasInfo || hasAlbum || hasYear) {
					listeningTo += " (";
					if (hasInfo) {
						listeningTo += artist;
						if (hasAlbum)
							listeningTo += ", " + album;
						if (hasYear)
							listeningTo += ", " + year;
					} else if (hasAlbum) {
						listeningTo += album;
						if (hasYear)
							listeningTo += ", " + year;
					} else if (hasYear) {
						listeningTo += year;
					}
					listeningTo += ")";
				}

				// Append the URI when the item asks for it
				if (audioItem.isUriShown()) {
					if (listeningTo.length() > 0) {
						listeningTo += " ";
					}
					listeningTo += audioItem.getUri();
				}
			} else {
				String uri = audioItem.getUri();
				if (uri == null || uri.length() <= 0) {
					listeningTo = "";
				} else
					listeningTo = audioItem.getUri();
			}
		}
		listeningTo = getString(R.string.listening_to, listeningTo);
		return listeningTo;
	}

	/**
	 * Checks run in order: external storage is mounted, a playlist exists, the index is valid, the
	 * item is not a live stream, and a phone radio exists when the type is a ringtone. The first
	 * failed check shows a long toast and stops. Otherwise SetRingtoneService is started with the
	 * item, the playlist folder and the RingtoneManager type. ringtoneType must be one of the
	 * three types getRingtoneTypeName accepts, because the error paths call it.
	 */
	private void setRingtone(int position, int ringtoneType) {
		String dialogMessage;
		String status = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(status)) {
			AudioItem audioItem = null;
			if (playlist != null) {
				// An invalid index leaves audioItem null, which leads to the could-not-get-item
				// toast instead of an exception.
				if (playlist.isValidIndex(position)) {
					audioItem = playlist.getItem(position);
				}
				if (audioItem != null) {
					if (audioItem.getSourceType().isLiveStream()) {
						dialogMessage =
							getString(R.string.unable_to_set_live_stream,
								getRingtoneTypeName(ringtoneType));
						Toast.makeText(this, dialogMessage, Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this,
							R.string.unable_to_set_ringtone_on_wifi,
							Toast.LENGTH_LONG)
							.show();
					} else {
						// Start the SetRingtoneService.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.garvario.aghanisaudi2016.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.garvario.aghanisaudi2016.SetRingtoneService.AUDIO_FOLDER",
							playlist.getFolder());
						intent.putExtra("com.garvario.aghanisaudi2016.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this,
						R.string.error_could_not_get_selected_item,
						Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
					.show();
			}
		} else {
			String ringtone = getRingtoneTypeName(ringtoneType);
			dialogMessage = getString(R.string.unable_to_set_no_external_storage,
				ringtone);
			Toast.makeText(this, dialogMessage, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Sends a LOAD request to the playlist manager service with the JSON filename. maxAge goes out
	 * as the MAX_AGE_MILLISECS extra, and callers pass either 0 or 86400000, which is 24 hours in
	 * milliseconds.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent =
			new Intent("com.garvario.aghanisaudi2016.Audio69619.PlaylistManager.action.LOAD", null, this,
				Audio69619_PlaylistManager.class);
		intent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Creates the PlaylistAdapter on the first call and afterwards only swaps its playlist, then
	 * scrolls to the row and pixel offset that savePlaybackPosition stored. A pending sync is used
	 * up only when both a playlist and the service exist. Track 0 starts when the service wants
	 * auto-play, or when it wants auto-play for new lists and is not already on this one.
	 * Otherwise the flag is just cleared. A null listView does nothing.
	 */
	void updateListAdapter(final ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, ROW_LAYOUT_RESOURCE_ID));
			} else {
				PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
				}
			}

			// Restore position
			SharedPreferences prefs = getPreferences(Activity.MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt(PREFS_LIST_INDEX, 0);
				int top = prefs.getInt(PREFS_LIST_TOP, 0);
				getListView().setSelectionFromTop(index, top);
			}

			if (needsPlaylistSync && playlist != null && audioService != null) {
				boolean playlistsMatch = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.shouldAutoPlay()
					|| (audioService.shouldAutoPlayNew() && !playlistsMatch)) {
					playTrack(0);
				}
				needsPlaylistSync = false;
			}
		}
	}

	/**
	 * Any order other than SHUFFLE shows the off icon; playOrder must not be null, because a
	 * switch on a null enum throws.
	 */
	void updateShuffleIndicator(final PlayOrder playOrder) {
		ImageView imageView =
			(ImageView) findViewById(R.id.indicator_shuffle);
		if (imageView != null) {
			switch (playOrder) {
			case SEQUENTIAL:
				imageView
					.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				imageView
					.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				imageView
					.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
			}
		}
	}

	/**
	 * Applies the order to both the local playlist and the service's playlist, saves it, updates
	 * the icon and shows a toast. On SHUFFLE the local list is shuffled first. The service's list
	 * is shuffled only when hasSameOrder reports that it differs from the local one, or when there
	 * is no local list. A null or empty message skips the toast, which is how the menu items call
	 * it.
	 */
	private void setPlaylistMode(PlayOrder playMode, String toastMesage) {

		if (playlist != null) {
			playlist.setPlayOrder(playMode);
			if (playMode == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}

		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}

		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(playMode);
			if (playMode == PlayOrder.SHUFFLE) {
				if (playlist != null) {
					boolean playlistsMatch = servicePlaylist.hasSameOrder(playlist);
					if (!playlistsMatch) {
						servicePlaylist.shuffle();
					}
				} else {
					servicePlaylist.shuffle();
				}
			}
		}

		// Update indicator
		updateShuffleIndicator(playMode);

		// Save setting
		SharedPreferences prefs =
			this.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREFS_PLAYLIST_MODE, playMode.name());
				editor.commit();
			}
		}

		// Show the toast
		if (toastMesage != null && toastMesage.length() > 0) {
			showToast(toastMesage);
		}
	}

	/**
	 * Maps each RepeatMode to its icon and shows the off icon for anything else; like the shuffle
	 * indicator, it needs a non-null mode.
	 */
	void updateRepeatIndicator(final RepeatMode playMode) {
		ImageView imageView =
			(ImageView) findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			switch (playMode) {
			case OFF:
				imageView
					.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				imageView
					.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				imageView
					.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				imageView
					.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
			}
		}
	}

	/**
	 * Unlike the shuffle order, the repeat mode is given to the service itself instead of to its
	 * playlist, and then to the local playlist. It is saved by name so that getRepeatMode returns
	 * it afterwards.
	 */
	private void setRepeatMode(RepeatMode playMode, String toastMessage) {
		// Update the playlists
		if (audioService != null) {
			audioService.setRepeatMode(playMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(playMode);
		}

		// Update indicator
		updateRepeatIndicator(playMode);

		// Save setting
		SharedPreferences prefs =
			this.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREFS_REPEAT_MODE, playMode.name());
				editor.commit();
			}
		}

		// Show the toast
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}

	/**
	 * Reuses one Toast and updates its text, so quick repeated toggles go through a single toast
	 * object instead of creating one per message.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
			// Show the toast
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Exactly one of the two buttons is visible: pause only when playing is true and the service
	 * is on this playlist, and play otherwise. A service that is playing another playlist
	 * therefore still shows play here.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean playingPlaylist = playing && isPlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playingPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (playingPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// True when the cache service has a file for the given URI
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
			&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Marks index as current, then calls getItem on the list adapter with no null check, so the
	 * adapter must already exist. With a connected service, the service takes this playlist,
	 * auto-play is switched off, and a play intent carrying TRACK_INDEX starts the track; with no
	 * service, nothing starts. trackTitleView is cleared so that the next updateSeekBar finds it
	 * null and fetches the now-playing title again.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		AudioItem audioItem = (AudioItem) getListAdapter().getItem(index);
		if (audioItem != null) {
			// Start the playback service.
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playlistChanged();
				audioService.setAutoPlay(false);
				// Start playing the selected item
				Intent intent =
					new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
				intent.putExtra("com.garvario.aghanisaudi2016.extra.TRACK_INDEX", index);
				this.startService(intent);

				trackTitleView = null;

				// Bind to the service unless it is already bound.
				if (!serviceBound) {
					// The play intent doubles as the bind intent; when already bound, the seek bar
					// is refreshed right away instead.
					bindRequested = true;
					bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	/**
	 * Hands srcPlaylist to the service while keeping the playing position. If the service holds a
	 * playlist not equal to activity.playlist, src must be the same playlist or the method returns
	 * without handing it over. The index is taken from the service list when its current item
	 * still matches the playing item; otherwise src is searched by item and then by URI. Example:
	 * service index -1 and the playing URI at position 4 of src make src current at 4. When no
	 * match is found, src keeps its own index.
	 */
	static void applyPlaylist(Audio69619 activity, Playlist srcPlaylist) {
		if (activity.audioService != null && srcPlaylist != null) {
			Playlist targetPlaylist = activity.audioService.getPlaylist();
			if (targetPlaylist != null) {
				Playlist.prepareComparison();
				boolean currentPlaylistMatches = targetPlaylist.equals(activity.playlist);

				if (!currentPlaylistMatches) {
					// Only apply a playlist that belongs to this activity.
					if (!targetPlaylist.isSamePlaylist(srcPlaylist)) {
						return;
					}

					int targetIndex = targetPlaylist.getCurrentIndex();

					// Find the index of the playing item in the source playlist.
					int index = -1;
					AudioItem playingAudioItem = null;
					if (targetIndex == -1
						|| !AudioItem.isSameTrack(targetPlaylist.getItem(targetIndex),
							activity.audioService.getCurrentItem())) {
						// Look for the playing item, first as an item, then by URI.
						playingAudioItem = activity.audioService.getCurrentItem();
						if (playingAudioItem != null) {
							index = srcPlaylist.indexOf(playingAudioItem);
							if (index == -1) {
								index = srcPlaylist.indexOfUri(playingAudioItem.getUri());
							}
						}
					} else {
						index = targetIndex;
					}
					if (srcPlaylist.isValidIndex(index))
						srcPlaylist.setCurrentIndex(index);
				}

				// The service's playback state is copied whenever the service had a playlist,
				// including when that playlist already equalled activity.playlist.
				srcPlaylist.setState(activity.audioService.getState());
			}
			activity.audioService.setPlaylist(srcPlaylist);
			activity.audioService.playlistChanged();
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
	 * Only the three RingtoneManager types are accepted; any other value throws
	 * IllegalArgumentException.
	 */
	private String getRingtoneTypeName(int ringtoneType) {
		String ringtone;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			ringtone = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			ringtone = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			ringtone = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return ringtone;
	}

	void setCurrentTime(String time) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(time);
		}
	}

	/**
	 * statusText is updated even when the view is missing, because the receivers compare against
	 * it and onSaveInstanceState saves it.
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
	 * Builds an empty playlist with this screen's id, current modes and owner, publishes it as the
	 * manager's current playlist, and asks the manager to fill it from the track resource arrays
	 * and save it afterwards. The local variable shadows the field, so the activity's playlist
	 * stays as it is until the EXPANDED broadcast swaps it in. If building fails, the user is told
	 * and the existing playlist is shown again.
	 */
	final void expandPlaylist() {
		// Expand the playlist and save it
		Intent intent =
			new Intent("com.garvario.aghanisaudi2016.Audio69619.PlaylistManager.action.EXPAND", null, this.getApplicationContext(),
				Audio69619_PlaylistManager.class);
		Playlist playlist = new PlaylistBuilder(this).setId(PLAYLIST_URI)
			.setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(getPlaylistMode())
			.setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
		if (playlist != null) {
			Audio69619_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audio69619_track_files);
			intent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audio69619_track_titles);
			intent.putExtra(
				"com.garvario.aghanisaudi2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audio69619_track_descriptions);
			intent.putExtra(
				"com.garvario.aghanisaudi2016.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audio69619_track_types);
			intent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILENAME);
			intent.putExtra(
				"com.garvario.aghanisaudi2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);

			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
				Toast.LENGTH_LONG).show();

			// Show the existing playlist.
			updateListAdapter(getListView());
		}
	}

	/**
	 * Preferences come first: a missing key reads as OFF, and valueOf throws for a stored name
	 * that is not a RepeatMode. The playlist, service and OFF fallbacks run only if
	 * getSharedPreferences returned null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs =
			this.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		if (prefs != null) {
			String modeName =
				prefs.getString(PREFS_REPEAT_MODE, RepeatMode.OFF.name());
			repeatMode = RepeatMode.valueOf(modeName);
		}

		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Works like getRepeatMode, with SEQUENTIAL as the default and fallback.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playMode = null;
		SharedPreferences prefs =
			this.getSharedPreferences(PREFS_NAME, Activity.MODE_PRIVATE);
		if (prefs != null) {
			String modeName =
				prefs.getString(PREFS_PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name());
			playMode = PlayOrder.valueOf(modeName);
		}

		if (playMode == null) {
			if (playlist != null) {
				playMode = playlist.getPlayOrder();
			} else if (audioService != null) {
				playMode = audioService.getPlayOrder();
			} else {
				playMode = PlayOrder.SEQUENTIAL;
			}
		}
		return playMode;
	}

	/**
	 * Stores the first visible row and its top pixel offset, or 0 when the list has no children,
	 * so a row scrolled halfway up comes back at the same place. When a playlist exists, its
	 * player state and current index are stored as well.
	 */
	private void savePlaybackPosition() {
		// Save list position
		ListView listView = getListView();
		int index = listView.getFirstVisiblePosition();
		View rowView = listView.getChildAt(0);
		int top = rowView == null ? 0 : rowView.getTop();

		SharedPreferences prefs = getPreferences(Activity.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt(PREFS_LIST_INDEX, index);
				editor.putInt(PREFS_LIST_TOP, top);
				if (playlist != null) {
					editor.putString(PREFS_PLAYER_STATE, playlist.getState()
						.name());
					editor.putInt(PREFS_CURRENT_TRACK, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when the service is connected and its playlist is the same playlist shown here;
	 * most playback UI updates depend on it.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null
			&& playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * With no TelephonyManager the device is treated as able to ring; otherwise any phone type
	 * except NONE counts.
	 */
	private boolean hasTelephony() {
		TelephonyManager tm =
			(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null || tm.getPhoneType()
			!= TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Uses the service's now-playing text when the service has a track and that text is neither
	 * empty nor the no-track string, plus the item URI when asked for. Without a service track,
	 * the text comes from the playlist's current item. If nothing was found, the app's display
	 * name fills the listening_to format.
	 */
	private Intent createShareIntent() {
		// Add playing item(s) to the message
		String listeningTo = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			// Return the name of the current track if we can.
			String trackMetaTitle = audioService.getNowPlayingText();
			if (trackMetaTitle != null && trackMetaTitle.length() > 0
				&& !trackMetaTitle.equals(getString(R.string.no_track))) {
				listeningTo = getString(R.string.listening_to, trackMetaTitle);
			}

			// Append the URI when the playing item asks for it
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null) {
				boolean showsUri = audioItem.isUriShown();
				if (showsUri) {
					if (listeningTo.length() > 0) {
						listeningTo += " ";
					}
					listeningTo += audioItem.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem audioItem = playlist.getCurrentItem();
			listeningTo = buildListeningText(audioItem);
		}

		if (listeningTo.length() == 0) {
			listeningTo =
				getString(R.string.listening_to,
					ActionBarHelper.getDisplayName(this, themeIndex));
		}

		String sharingMessage = listeningTo;

		// Create the share intent
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, sharingMessage);
		return intent;
	}

	/**
	 * Before onCreateOptionsMenu has found the refresh item, the request is kept in
	 * progressPending and carried out there.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem
				.setActionView(R.layout.actionbar_indeterminate_progress);
			this.progressPending = false;
		} else {
			// Delay showing progress until the menu item exists
			progressPending = true;
		}
	}

	/**
	 * Also clears any pending request, so a later menu creation does not start a spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		progressPending = false;
	}

	/**
	 * Looks the bar up afresh on every call and enables it only while the service plays this
	 * playlist. With a loaded track, the max is the duration and the progress is the position,
	 * where -1 from the service shows 0 and "0:00". A playing track also schedules
	 * progressRunnable one second later. The listener is set again each time, and the buttons
	 * follow the service's playing flag. While another playlist plays, the bar is only disabled
	 * and keeps its values.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar != null) {
			boolean playingCurrentList = audioService != null
				&& isPlayingPlaylist();

			if (playingCurrentList) {
				seekBar.setEnabled(true);

				boolean trackLoaded = audioService.hasCurrentTrack();

				if (trackLoaded) {
					int duration = audioService.getDuration();
					seekBar.setMax(duration);

					if (trackTitleView == null) {
						String title = audioService.getNowPlayingText();
						setTrackTitle(title);
					}

					int currentPosition = audioService.getPosition();
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						setCurrentTime(TimeFormatter.format(currentPosition));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					duration = audioService.getDuration();
					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}

					// Start the progress updater if the track is playing.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}

				// Bind to seek event notifications
				seekBar.setOnSeekBarChangeListener(new VolumeSeekListener(this));

				// Update play/pause buttons
				boolean isPlaying = audioService.isPlaying();
				updatePlayPauseButtons(isPlaying);
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The playlist travels through the manager's static current-playlist slot, not the intent, and
	 * is set before startService.
	 */
	final void savePlaylist() {
		Intent intent =
			new Intent("com.garvario.aghanisaudi2016.Audio69619.PlaylistManager.action.SAVE", null, this, Audio69619_PlaylistManager.class);
		intent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME",
			PLAYLIST_FILENAME);
		Audio69619_PlaylistManager.setCurrentPlaylist(playlist);
		this.startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
		Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);

		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			// Play hands over this playlist and starts from its current index, or from 0 when
			// there is no playlist.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.playlistChanged();
					Intent playIntent =
						new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					int currentIndex = 0;
					if (playlist != null) {
						currentIndex = playlist.getCurrentIndex();
					}
					playIntent.putExtra("com.garvario.aghanisaudi2016.extra.TRACK_INDEX", currentIndex);
					playIntent.putExtra("com.garvario.aghanisaudi2016.extra.PLAYER_TYPE", 0);

					startService(playIntent);
					Analytics.trackEvent(CATEGORY_AUDIO, "Play",
						ACTIVITY_NAME);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent =
						new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(pauseIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent stopIntent =
						new Intent(audioService.getStopAction(),
							null, this, audioService.getClass());
					startService(stopIntent);
				}
			} else if (id == R.id.prev) {
				// When the service is on this playlist, the intent skips the track; otherwise only
				// the list's current index moves and nothing plays.
				if (isPlayingPlaylist()) {
					Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(prevIntent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent nextIntent =
						new Intent(
							audioService
								.getNextAction(), null,
							this, audioService
								.getClass());
					startService(nextIntent);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggle the playback mode
				PlayOrder playOrder = getPlaylistMode();
				// Any order other than SEQUENTIAL toggles back to SEQUENTIAL.
				if (playOrder == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE,
						getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL,
						getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Toggle the repeat mode
				RepeatMode repeatMode = getRepeatMode();
				// Repeat cycles through OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
						getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
						getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
						getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * The item id is the list row the menu was built for, and pageOffset is added to it here,
	 * once; with offset 0, a menu opened on row 3 acts on playlist item 3. An item id of -1, or an
	 * unknown group, goes to the superclass. Every known group counts as handled even when its
	 * action was skipped.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		if (item.getItemId() != -1) {
			// Get the context menu group and position
			int group = item.getGroupId();
			int position = item.getItemId();
			position += pageOffset;

			switch (group) {
			case MENU_GROUP_RINGTONES:
				if (ringtoneEnabled) {
					setRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case MENU_GROUP_NOTIFICATION_TONES:
				if (notificationEnabled) {
					setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case MENU_GROUP_ALARM_SOUNDS:
				if (alarmEnabled) {
					setRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;

			case MENU_GROUP_SHARE:
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String listeningTo =
								buildListeningText(audioItem);
							String sharingMessage = listeningTo;
							if (sharingMessage.length() == 0) {
								sharingMessage =
									getString(R.string.listening_to,
										ActionBarHelper.getDisplayName(this,
											themeIndex));
							}
							// Create the share intent
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT,
								sharingMessage);
						} else {
							Toast.makeText(this,
								R.string.error_could_not_get_selected_item,
								Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;

			case MENU_GROUP_TRACKINFO:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						boolean isStream = audioItem.getSourceType().isLiveStream();
						// Keep the AudioItem for the progress dialog
						pendingTrackInfoItem = audioItem;
						// onPrepareDialog reads pendingTrackInfoItem to start the fetch, so it has
						// to be set before showDialog.
						showDialog(DIALOG_GETTING_TRACK_INFO);
					}
				}
				break;

			case MENU_GROUP_CACHING_AND_PLAY:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isDownloadable()
						&& !audioItem.getSourceType().isLiveStream()) {
						// With a connected cache service the download is requested directly;
						// otherwise the service is started with a DOWNLOAD intent carrying the URI
						// and an auto-play flag, which is true in this group.
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false,
								true);
						} else {
							// Start the service with the download request
							Intent startServiceIntent =
								new Intent("com.garvario.aghanisaudi2016.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
							startServiceIntent.putExtra("com.garvario.aghanisaudi2016.extra.FROM_URI",
								audioItem.getUri());
							startServiceIntent.putExtra("com.garvario.aghanisaudi2016.extra.AUTOPLAY", true);
							startService(startServiceIntent);
						}
						Analytics
							.trackEvent(CATEGORY_AUDIO, "Play",
								ACTIVITY_NAME);
					}
				}
				break;

			case MENU_GROUP_CACHING:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isDownloadable()
						&& !audioItem.getSourceType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(audioItem.getUri(), false,
								false);
						} else {
							// Start the service with the download request
							Intent startServiceIntent =
								new Intent("com.garvario.aghanisaudi2016.AudioCache.action.DOWNLOAD", null,
									this.getApplicationContext(), AudioCacheService.class);
							startServiceIntent.putExtra("com.garvario.aghanisaudi2016.extra.FROM_URI",
								audioItem.getUri());
							startServiceIntent.putExtra("com.garvario.aghanisaudi2016.extra.AUTOPLAY", false);
							startService(startServiceIntent);
						}
					}
				}
				break;

			case MENU_GROUP_CANCEL_CACHING:
				if (playlist != null && audioCacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioCacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;

			case MENU_GROUP_PLAY_FROM_STREAMING:
				playTrack(position);
				Analytics.trackEvent(CATEGORY_AUDIO, "Play",
					ACTIVITY_NAME);
				break;

			case MENU_GROUP_PLAY_FROM_CACHE:
				playTrack(position);
				Analytics.trackEvent(CATEGORY_AUDIO, "Play",
					ACTIVITY_NAME);
				break;

			case MENU_GROUP_PAUSE:
				if (audioService != null && playlist != null
					&& playlist.isSamePlaylist(audioService.getPlaylist())
					&& playlist.isCurrentIndex(position)) {
					audioService.playlistChanged();
					audioService.setAutoPlay(false);
					Intent pauseIntent =
						new Intent(
							audioService
								.getPauseAction(),
							null, this,
							audioService
								.getClass());
					startService(pauseIntent);
				}
				break;

			case MENU_GROUP_STOP:
				if (audioService != null && playlist != null
					&& playlist.isSamePlaylist(audioService.getPlaylist())
					&& playlist.isCurrentIndex(position)) {
					audioService.playlistChanged();
					audioService.setAutoPlay(false);
					Intent stopIntent =
						new Intent(
							audioService
								.getStopAction(),
							null, this,
							audioService
								.getClass());
					startService(stopIntent);
				}
				break;

			case MENU_GROUP_RESET_POSITION:
				// For the track the service is playing, playback also seeks to 0; for any row, the
				// cached size is set to 0 when the cache service exists. The list is redrawn only
				// if one of these happened.
				if (audioService != null && playlist != null) {
					boolean changed;
					if (playlist.isSamePlaylist(audioService.getPlaylist())
						&& playlist.isCurrentIndex(position)) {
						audioService.playlistChanged();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);

						if (audioCacheService != null) {
							audioCacheService.setSize(
								playlist.getUriAt(position), 0);
						}
						changed = true;
					} else if (audioCacheService != null) {
						audioCacheService.setSize(
							playlist.getUriAt(position), 0);
						changed = true;
					} else {
						changed = false;
					}

					if (changed) {
						BaseAdapter adapter =
							(BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case MENU_GROUP_DELETE_FROM_CACHE:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteCached(audioItem
								.getUri());
						} else {
							// Start the service with the delete request
							Intent startServiceIntent =
								new Intent("com.garvario.aghanisaudi2016.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
							startServiceIntent.putExtra("com.garvario.aghanisaudi2016.extra.FROM_URI",
								audioItem.getUri());
							startService(startServiceIntent);
						}
					}
				}
				break;

			default:
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		this.setContentView(LAYOUT_RESOURCE_ID);

		ViewStub viewStub =
			(ViewStub) findViewById(R.id.music_controls);
		// The controls are inflated from a stub; if inflation yields no view, the stub is hidden.
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.music_controls);
			viewStub.setInflatedId(MEDIA_CONTROLS_ID);

			View layout = viewStub.inflate();

			if (layout == null) {
				viewStub.setVisibility(ViewStub.GONE);
			} else {
				TextView trackTitle =
					(TextView) layout
						.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						trackTitle.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the default color
					}
				}
			}
		}

		// The play, pause, prev and next buttons and the two indicator boxes all send their clicks
		// to onClick.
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

		View shuffleButton = findViewById(R.id.indicator_shuffle_box);
		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}

		View repeatButton = findViewById(R.id.indicator_repeat_box);
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}

		// Analytics
		Analytics.initAnalytics(this);

		// Get the theme index if nothing provided it yet.
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeIndex(this);
		}

		// Set up the ActionBar
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			boolean isClassic =
				themeResolver.shouldUseHomeAsUp(this, "classic");
			ActionBarHelper.configureActionBar(actionBar, false, isClassic);
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}

		// Get the list view
		ListView listView = getListView();

		// Long-pressing a row builds its menu in onCreateContextMenu.
		registerForContextMenu(listView);

		// Set the background image
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			final int imageId = R.drawable.audio69619_background_image;
			backgroundImage.setImageResource(imageId);
		}

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}

		// Restore saved info
		boolean asyncTaskNeedsUi = false;
		// Restores what onSaveInstanceState wrote. A pending or shown track info dialog sets
		// asyncTaskNeedsUi, so the playlist load below asks for a max age of 0.
		if (bundle != null) {
			showingTrackInfo =
				bundle.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem =
				bundle.getParcelable("GettingTrackInfo");
			asyncTaskNeedsUi = pendingTrackInfoItem != null || showingTrackInfo;

			trackInfoTitle = bundle.getString("TrackInfoTitle");
			trackInfoAlbum = bundle.getString("TrackInfoAlbum");
			trackInfoArtist = bundle.getString("TrackInfoArtist");
			trackInfoYear = bundle.getString("TrackInfoYear");
			trackInfoShoutcast =
				bundle.getString("TrackInfoShoutcast");
			trackInfoDescription =
				bundle.getString("TrackInfoDescription");
			scrollY = bundle.getInt("TrackInfoScrollY", 0);

			// Restore text view from "status text"
			this.statusText = bundle.getString("StatusText");
			if (this.statusText != null) {
				setTrackTitle(statusText);
			}

			progressPending =
				bundle.getBoolean("StartProgressWhenActionReady");
			needsRefreshAction =
				bundle.getBoolean("NeedRefreshAction");
			playlistExpandable =
				bundle.getBoolean("PlaylistIsExpandable");
		}
		// When the manager is idle, an expandable playlist is loaded through it, while a fixed one
		// is built from the resource arrays right away. When the manager is busy, nothing is
		// loaded here: a fresh start only works out whether a refresh action is needed, and an
		// expansion in progress shows the spinner.
		needsPlaylistSync = false;
		if (!Audio69619_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio69619_track_types, R.array.Audio69619_track_files);
			if (playlistExpandable) {
				needsRefreshAction = true;
				// 86400000 ms is 24 hours.
				loadPlaylist(showingTrackInfo || asyncTaskNeedsUi ? 0 : 86400000L);
			} else {
				playlist = new PlaylistBuilder(this).setId(PLAYLIST_URI).setTracks(this, R.array.Audio69619_track_files, R.array.Audio69619_track_titles,
					R.array.Audio69619_track_descriptions, R.array.Audio69619_track_types)
					.setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
					.setOwner(getClass().getName()).build();
				updateListAdapter(listView);
			}
		} else {
			// The playlist manager is already working on the playlist.
			if (bundle == null) {
				playlistExpandable =
					Playlist.isExpandable(this, R.array.Audio69619_track_types,
						R.array.Audio69619_track_files);
				needsRefreshAction = playlistExpandable;
			}
			if (Audio69619_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Let the volume keys control the media volume.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);

		AppInitializer.initialize(this);

		// Save the rotation
		Display display =
			((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}

	}

	/**
	 * Items carry the raw row as their id, without pageOffset, because onContextItemSelected adds
	 * it. An invalid position gives an empty menu, and a null item still gets the ringtone,
	 * notification, alarm and share entries but no track info entry. The ringtone entry needs
	 * telephony, the same check setRingtone makes.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info =
			(AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + pageOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			// Create the context menu header from the track title.
			AudioItem audioItem = playlist.getItem(position);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());

				menu.add(MENU_GROUP_TRACKINFO, info.position, 0,
					R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			boolean canRing = hasTelephony();

			// Show the Set Ringtone item
			if (ringtoneEnabled && canRing) {
				menu.add(MENU_GROUP_RINGTONES, info.position, 0,
					R.string.audio_context_menu_ringtone);
			}

			// Show the Set Notification Sound item
			if (notificationEnabled) {
				menu.add(MENU_GROUP_NOTIFICATION_TONES, info.position, 0,
					R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled) {
				menu.add(MENU_GROUP_ALARM_SOUNDS, info.position, 0,
					R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled) {
				menu.add(MENU_GROUP_SHARE, info.position, 0,
					R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Cancelling the progress dialog goes to CancelDownloadListener, and the track info layout is
	 * kept in trackInfoView for onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG_ABOUT: {
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		}
		case DIALOG_GETTING_TRACK_INFO: {
			dialog = new ProgressDialog(this);
			final ProgressDialog progressDialog = (ProgressDialog) dialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelDownloadListener(this));
			break;
		}
		case DIALOG_TRACK_INFO: {
			LayoutInflater factory = LayoutInflater.from(this);
			trackInfoView = factory.inflate(R.layout.audio_track_info, null);

			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok,
				new DialogDismissListener(this)).setOnCancelListener(new DialogCancelListener2(this)).create();
			break;
		}
		default: {
			dialog = super.onCreateDialog(id);
		}
		}
		return dialog;
	}

	/**
	 * The share intent is built once here, so it reflects the track playing when the menu was
	 * created. The refresh item is kept only when needsRefreshAction is set, and a spinner
	 * requested before the menu existed starts now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				// Attach the share history and set the sharing intent
				ShareActionProvider actionProvider = (ShareActionProvider)
					shareItem.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					Intent intent = createShareIntent();
					actionProvider.setShareIntent(intent);
				}
			}
		} else {
			// Remove the share item.
			menu.removeItem(R.id.share);
		}

		// Add items from the ActionBarHelper
		ActionBarHelper.inflateMenuExtras(inflater, menu);

		// An expandable playlist gets a Refresh action
		if (needsRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showRefreshProgress();
			}
		} else {
			// No refresh action
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();

		AudioService service = audioService;

		// Cancel any track info task
		if (infoTask != null) {
			// cancel(true) lets the running task be interrupted; the reference is then dropped.
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingTrackInfoItem = null;

		this.audioService = null;

		// The image view's drawables are cleared before the reference is dropped.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Positions that are negative after the offset are ignored, while the superclass still gets
	 * the original row.
	 */
	@Override
	protected void onListItemClick(ListView listView, View rowView, int originalPosition, long id) {
		// Add the list offset
		int position = originalPosition + pageOffset;

		// Play the selected track
		if (position >= 0) {
			playTrack(position);
			Analytics.trackEvent(CATEGORY_AUDIO, "Play",
				ACTIVITY_NAME);
		}

		super.onListItemClick(listView, rowView, originalPosition, id);
	}

	/**
	 * The two shuffle items leave handled false, so after changing the order they are also passed
	 * to ActionBarHelper and the superclass. The repeat items count as handled only when a
	 * playlist exists. Go to current track only shows the no-current-track toast.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.stop: {
			if (audioService != null) {
				Intent stopIntent =
					new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(stopIntent);
			}
			handled = true;
			break;
		}

		case R.id.refresh: {
			// Manually refresh the playlist
			savePlaybackPosition();
			expandPlaylist();
			Analytics.trackEvent(CATEGORY_AUDIO, "Refresh",
				ACTIVITY_NAME);
			Analytics.trackEventWithLabel(CATEGORY_AUDIO, "Refresh", null);
			handled = true;
			break;
		}

		case R.id.share: {
			Intent intent = createShareIntent();
			startActivity(intent);
			handled = true;
			break;
		}

		case R.id.shuffle_mode_on: {
			setPlaylistMode(PlayOrder.SHUFFLE, null);
			break;
		}

		case R.id.shuffle_mode_off: {
			setPlaylistMode(PlayOrder.SEQUENTIAL, null);
			break;
		}

		case R.id.repeat_mode_off: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		}

		case R.id.repeat_mode_single: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		}

		case R.id.repeat_mode_all: {
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		}

		case R.id.goto_current_track: {
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track,
				Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		}

		if (handled) {
			return true;
		}

		if (ActionBarHelper.handleMenuItem(this, item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();

		// Save list position
		savePlaybackPosition();

		retainingInstance = false;
	}

	/**
	 * For the track info dialog, each of artist, album, year, shoutcast and description is shown
	 * together with its heading and line only when non-empty, and otherwise all three are hidden;
	 * an empty title shows the no-title text. For the progress dialog, it starts the fetch task
	 * that fits the item.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					// Set the title
					TextView titleText =
						(TextView) trackInfoView
							.findViewById(R.id.title_text);
					if (titleText != null) {
						if (trackInfoTitle != null
							&& trackInfoTitle.length() > 0) {
							titleText.setText(trackInfoTitle);
						} else {
							titleText
								.setText(getString(R.string.track_has_no_title));
						}
					}

					// Set the artist
					View artistHeading =
						trackInfoView.findViewById(R.id.artist_heading);
					View artistLine =
						trackInfoView.findViewById(R.id.artist_line);
					TextView artistText =
						(TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null
						&& trackInfoArtist.length() > 0) {
						if (artistHeading != null)
							artistHeading.setVisibility(View.VISIBLE);
						if (artistLine != null)
							artistLine.setVisibility(View.VISIBLE);
						if (artistText != null) {
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeading != null)
							artistHeading.setVisibility(View.GONE);
						if (artistLine != null)
							artistLine.setVisibility(View.GONE);
						if (artistText != null)
							artistText.setVisibility(View.GONE);
					}

					// Set the album
					View albumHeading =
						trackInfoView.findViewById(R.id.album_heading);
					View albumLine =
						trackInfoView.findViewById(R.id.album_line);
					TextView albumText =
						(TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeading != null)
							albumHeading.setVisibility(View.VISIBLE);
						if (albumLine != null)
							albumLine.setVisibility(View.VISIBLE);
						if (albumText != null) {
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeading != null)
							albumHeading.setVisibility(View.GONE);
						if (albumLine != null)
							albumLine.setVisibility(View.GONE);
						if (albumText != null)
							albumText.setVisibility(View.GONE);
					}

					// Set the year
					View yearHeading =
						trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText =
						(TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeading != null)
							yearHeading.setVisibility(View.VISIBLE);
						if (yearLine != null)
							yearLine.setVisibility(View.VISIBLE);
						if (yearText != null) {
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeading != null)
							yearHeading.setVisibility(View.GONE);
						if (yearLine != null)
							yearLine.setVisibility(View.GONE);
						if (yearText != null)
							yearText.setVisibility(View.GONE);
					}

					// Set the shoutcast info
					View shoutcastHeading =
						trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine =
						trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText =
						(TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null
						&& trackInfoShoutcast.length() > 0) {
						if (shoutcastHeading != null)
							shoutcastHeading.setVisibility(View.VISIBLE);
						if (shoutcastLine != null)
							shoutcastLine.setVisibility(View.VISIBLE);
						if (shoutcastText != null) {
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeading != null)
							shoutcastHeading.setVisibility(View.GONE);
						if (shoutcastLine != null)
							shoutcastLine.setVisibility(View.GONE);
						if (shoutcastText != null)
							shoutcastText.setVisibility(View.GONE);
					}

					// Set the description and autoscroll.
					View descriptionHeading =
						trackInfoView
							.findViewById(R.id.description_heading);
					View descriptionLine =
						trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText =
						(TextView) trackInfoView
							.findViewById(R.id.description_text);
					if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
						if (descriptionHeading != null)
							descriptionHeading.setVisibility(View.VISIBLE);
						if (descriptionLine != null)
							descriptionLine.setVisibility(View.VISIBLE);
						if (descriptionText != null) {
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);

							// Scroll once the view has been laid out.
							final ScrollView scrollView = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// Posted so that the scroll happens after the description has been
								// laid out.
								scrollView.post(new ScrollRunnable3(this, scrollView));
							}
						}
					} else {
						if (descriptionHeading != null)
							descriptionHeading.setVisibility(View.GONE);
						if (descriptionLine != null)
							descriptionLine.setVisibility(View.GONE);
						if (descriptionText != null)
							descriptionText.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GETTING_TRACK_INFO) {
			AudioItem audioItem = pendingTrackInfoItem;
			if (audioItem != null) {
				boolean isStream = audioItem.getSourceType()
					.isLiveStream();
				// Live streams are queried remotely by URI; other items have their media metadata
				// read from the asset file when the item is an asset, and from the URI otherwise.
				if (isStream) {
					// Keep a reference to the item while the task runs.
					pendingTrackInfoItem = audioItem;

					// Create the callback
					TrackInfoCallback2 callback = new TrackInfoCallback2(this, audioItem);

					// Start the task
					RemoteTrackInfoTask remoteTrackInfoTask = new RemoteTrackInfoTask(callback);
					infoTask = remoteTrackInfoTask;
					remoteTrackInfoTask.execute(audioItem.getUri());
				} else {
					// Keep a reference to the item while the task runs.
					pendingTrackInfoItem = audioItem;

					// Create the callback
					MediaMetadataCallback callback = new MediaMetadataCallback(this, audioItem);

					if (audioItem.isAsset()) {
						// Read the metadata from the asset
						MediaMetadataTask mediaMetadataTask = new MediaMetadataTask(callback);
						infoTask = mediaMetadataTask;
						try {
							String uri = audioItem.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Assets sit under the playlist folder when one is set: folder audio
							// and uri a.mp3 open audio/a.mp3.
							if (folder != null && !"".equals(folder)) {
								uri =
									folder + "/" + uri;
							}
							AssetFileDescriptor afd = getAssets().openFd(uri);
							mediaMetadataTask.execute(afd);
						} catch (IOException e) {
							// When the asset cannot be opened the task is never run, so its state
							// is cleared here and the error runnable is posted.
							e.printStackTrace();

							// Drop the task and report the error
							infoTask = null;
							pendingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new ErrorInfoRunnable2(this, audioItem));
							}
						}
					} else {
						// Read the metadata from the URI
						UrlInfoTask urlInfoTask = new UrlInfoTask(callback);
						infoTask = urlInfoTask;
						urlInfoTask.execute(audioItem.getUri());
					}
				}
			} else {
				// Without an item there is nothing to fetch, so a toast runnable is posted and the
				// failure is recorded.
				if (handler != null) {
					handler.post(new ToastRunnable(this));
				}

				// Record the event
				Analytics.trackEventWithLabel("Audio",
					"Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == DIALOG_ABOUT) {
			AboutDialogs.updateAnalyticsNotice(dialog);
		}
	}

	/**
	 * Each time the menu opens, checks the submenu entries that match the stored shuffle and
	 * repeat modes; an unknown repeat mode checks off.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		{
			MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
			if (shuffleModeItem != null) {
				SubMenu shuffleModeSubMenu = shuffleModeItem.getSubMenu();
				if (shuffleModeSubMenu != null) {
					PlayOrder playOrder = getPlaylistMode();
					int itemId =
						(playOrder == PlayOrder.SEQUENTIAL) ? R.id.shuffle_mode_off
							: R.id.shuffle_mode_on;
					MenuItem modeItem = shuffleModeSubMenu.findItem(itemId);
					if (modeItem != null)
						modeItem.setChecked(true);
				}
			}
		}

		{
			MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
			if (repeatModeItem != null) {
				SubMenu repeatModeSubMenu = repeatModeItem.getSubMenu();
				if (repeatModeSubMenu != null) {
					RepeatMode mode = getRepeatMode();
					int itemId;
					switch (mode) {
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
					}
					MenuItem modeItem = repeatModeSubMenu.findItem(itemId);
					if (modeItem != null)
						modeItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Expand or load the playlist depending on the manager's status.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status =
				Audio69619_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				// Expand the playlist
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				// Load the saved playlist
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restore list position
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The list state from onRestoreInstanceState is applied once and then dropped.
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
	 * Writes the keys that onCreate reads back. The dialog scroll offset is written only while the
	 * track info dialog shows, and onCreate then reads it as 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save list position
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// Save pending track info item
		if (pendingTrackInfoItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}

		// Track info
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View sv = trackInfoView.findViewById(R.id.scrollview);
				if (sv != null) {
					scrollY = sv.getScrollY();
					outState.putInt("TrackInfoScrollY", scrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		// Indeterminate progress spinner and refresh item
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needsRefreshAction);

		// Playlist-related flags
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		// Track title text
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds the service once per start cycle, registers each of the three receivers only when it
	 * is not already registered, then refreshes the seek bar. bindRequested prevents a second bind
	 * while the first is pending, and onStop resets it only if the service became bound.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);

		// Apply the theme to the ActionBar
		ActionBarHelper.updateActionBarTheme(getSupportActionBar(), themeIndex);

		// Get the player type from the preferences
		playerType = PodcastPreferences.getPlayerType(this);

		// Bind to the audio service unless bound or already requested.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent startServiceIntent =
				new Intent("com.garvario.aghanisaudi2016.audio.action.START", null, this, AudioService.class);
			startServiceIntent.putExtra("com.garvario.aghanisaudi2016.extra.PLAYER_TYPE", 0);
			this.bindService(startServiceIntent, playerConnection,
				Context.BIND_AUTO_CREATE);
		}

		// Create AudioServiceReceiver and register for broadcasts
		if (audioServiceReceiver == null) {
			IntentFilter audioServiceFilter =
				new IntentFilter(
					"com.garvario.aghanisaudi2016.broadcast.STATE_CHANGED");
			audioServiceFilter.addAction("com.garvario.aghanisaudi2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioServiceFilter.addAction("com.garvario.aghanisaudi2016.broadcast.POSITION_CHANGED");
			audioServiceFilter.addAction("com.garvario.aghanisaudi2016.broadcast.TRACK_CHANGED");
			audioServiceFilter.addAction("com.garvario.aghanisaudi2016.broadcast.ERROR");
			audioServiceFilter
				.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio69619$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioServiceFilter);
			}
		}

		// Create a SetRingtoneReceiver and register for broadcasts
		if (setRingtoneReceiver == null) {
			IntentFilter setRingtoneFilter =
				new IntentFilter("com.garvario.aghanisaudi2016.SetRingtoneService.RINGTONE_SET");
			setRingtoneFilter.addAction("com.garvario.aghanisaudi2016.SetRingtoneService.ERROR");
			setRingtoneFilter
				.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio69619$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, setRingtoneFilter);
			}
		}

		// Create a PlaylistManagerReceiver and register it to listen for load,
		// not loaded, saved, expanded and error broadcasts.
		if (playlistManagerReceiver == null) {
			IntentFilter playlistReceiverFilter =
				new IntentFilter(
					"com.garvario.aghanisaudi2016.Audio69619.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistReceiverFilter
				.addAction("com.garvario.aghanisaudi2016.Audio69619.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistReceiverFilter
				.addAction("com.garvario.aghanisaudi2016.Audio69619.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistReceiverFilter
				.addAction("com.garvario.aghanisaudi2016.Audio69619.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistReceiverFilter.addAction("com.garvario.aghanisaudi2016.Audio69619.PlaylistManager.broadcast.ERROR");
			playlistReceiverFilter
				.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio69619$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, playlistReceiverFilter);
			}
		}

		// Update UI state
		updateSeekBar();

		Analytics.startSession(this, CATEGORY_AUDIO);
	}

	/**
	 * Undoes onStart. It saves an expandable playlist unless the manager is saving or expanding,
	 * cancels the load task, unbinds, and unregisters all three receivers. It then drops the
	 * cached title view and seek bar so that later lookups find the current views, and hides the
	 * spinner.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// Save the playlist unless the manager is busy with it
		if (playlistExpandable
			&& !Audio69619_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		if (serviceBound) {
			// Unbind when the Activity leaves the foreground.
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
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

		this.trackTitleView = null;
		this.seekBar = null;

		hideRefreshProgress();

		ActivityTracker.onStop(this);

		Analytics.endSession(this);
	}

	@Override protected void onUserLeaveHint () {
		final AudioService service = audioService;
	}

	static String formatTime(int time) {
		return TimeFormatter.format(time);
	}

	static void setCurrentTimeText(Audio69619 activity, String time) {
		activity.setCurrentTime(time);
	}

	// A constant log flag; callers throw the result away.
	static boolean refreshPlayerState() {
		return false;
	}

	// A constant flag, passed to the service's auto-play setter.
	static boolean getPlayOrderValue() {
		return false;
	}

	// Starts blinking the current time (the service was found paused).
	static void startBlinking(Audio69619 activity) {
		if (activity.progressUpdater != null) {
			activity.progressUpdater.startBlinking();
		}
	}

	// Refreshes the shuffle and repeat indicators.
	static void onConnectionReady(Audio69619 activity) {
		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	// Plays the first track (a playlist sync was pending).
	static void setupSyncFlags(Audio69619 activity) {
		activity.playTrack(0);
	}

	// Clears the pending sync flag.
	static void syncPlaylist(Audio69619 activity) {
		activity.needsPlaylistSync = false;
	}

	// Drops the cache load task (the cache service disconnected).
	static void clearCacheState(Audio69619 activity) {
		activity.pendingLoad = null;
	}

	// Drops the item whose track info was pending.
	static void resetTrackInfo(Audio69619 activity) {
		activity.pendingTrackInfoItem = null;
	}

	// Resets the saved scroll offset of the track info dialog.
	static void bindTrackInfo(Audio69619 activity) {
		activity.scrollY = 0;
	}

	// Drops the finished track info task.
	static void updateTrackInfoDialog(Audio69619 activity) {
		activity.infoTask = null;
	}
}
