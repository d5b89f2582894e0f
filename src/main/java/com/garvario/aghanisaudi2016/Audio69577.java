/*
 * Shows a list of audio tracks, plays them through a bound playback service, and handles per-track
 * context actions such as setting a ringtone, notification or alarm sound, sharing, showing track
 * info and managing cached downloads. The playlist is built directly from resource arrays, or,
 * when it is expandable, by a playlist-manager service that loads, expands and saves it in the
 * background and answers by broadcast; the receiver then takes the manager's static current
 * playlist and hands it to the player. Playback commands go out as service intents, and the
 * service's state, position and now-playing text come back as broadcasts that drive the seek bar,
 * time labels and play/pause buttons. onStart binds the service and registers three receivers, and
 * onStop saves the playlist, unbinds and unregisters them, so the two must stay paired. Shuffle
 * and repeat choices are stored in shared preferences and reapplied to every playlist the activity
 * takes on.
 */
package com.garvario.aghanisaudi2016;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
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
import android.widget.ListAdapter;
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

public class Audio69577 extends SherlockListActivity implements View.OnClickListener {

	// ===========================================================
	// Constants
	// ===========================================================

	private static final String PREFS_NAME = "com.garvario.aghanisaudi2016.AudioActivity";

	/**
	 * Preference keys under PREFS_NAME. Each holds an enum constant's name(), which getShuffleMode
	 * and getRepeatMode read back with valueOf, so renaming an enum constant orphans the stored
	 * value and makes valueOf throw.
	 */
	private final static String PLAYLIST_MODE = "PLAYLIST_MODE";
	private final static String REPEAT_MODE = "REPEAT_MODE";
	
	/**
	 * File the playlist manager loads from and saves to; the LOAD, EXPAND and SAVE intents all
	 * pass it, so they share one file.
	 */
	private static final String PLAYLIST_FILENAME = "Audio69577_playlist.json";
	/**
	 * Playlist id given to every playlist built here, in onCreate and in expandPlaylist, so
	 * playlists built at different times can be matched as the same playlist.
	 */
	private static final String PLAYLIST_NAME = "Audio69577/playlist_491394_499528_69577";

	// ===========================================================
	// Static fields
	// ===========================================================

	private static boolean enabledFlag = true;
	/**
	 * Shared by all instances; onCreate asks it whether the action bar's home button should act as
	 * "up".
	 */
	private static HomeAsUpHelper themeFactory = new HomeAsUpHelper();

	// ===========================================================
	// Fields
	// ===========================================================

	private int screenRotation = -1;
	private boolean retainingConfig;
	/**
	 * Connection callbacks for the playback and cache services; binding in onStart and playTrack
	 * uses audioConnection, and onStop unbinds it only when serviceBound is set.
	 */
	private ServiceConnection audioConnection = new AlternatePlaybackServiceConnection(this);
	private ServiceConnection cacheConnection = new AlternateCacheServiceConnection(this);
	/**
	 * The receiver starts this ticker when playback pauses and stops it, making the current-time
	 * view visible again, in the other states.
	 */
	ProgressTicker progressTicker = new ProgressTicker(new AlternateBlinkRunnable(this));
	/**
	 * Posted on the seek bar one second after refreshControls finds the service playing.
	 */
	Runnable progressRunnable = new AlternateProgressUpdateRunnable(this);
	private CacheRefreshTask2 pendingTask;
	private MenuItem refreshMenuItem;
	/**
	 * Records a request for the refresh spinner made while no refresh menu item existed yet;
	 * onCreateOptionsMenu applies it once the item is found, and it survives rotation through the
	 * saved state.
	 */
	private boolean progressWhenReady;
	/**
	 * True when the playlist can be expanded, which keeps the refresh item in the options menu;
	 * false removes it.
	 */
	private boolean refreshNeeded;

	/**
	 * Set from the resource arrays in onCreate; it gates saving in onStop and the reload or
	 * re-expand in onRestart.
	 */
	private boolean playlistExpandable;

	private View trackInfoView;
	/**
	 * True while the track-info dialog (id 2) is shown; it decides whether the dialog's scroll
	 * offset is saved and makes onCreate request the playlist with a zero max age.
	 */
	boolean showingTrackInfo;
	/**
	 * Track whose info is being fetched; kept across rotation under "GettingTrackInfo" and read by
	 * onPrepareDialog for dialog 3.
	 */
	AudioItem trackInfoItem;
	/**
	 * Running info task, cancelled in onDestroy and cleared through clearInfoTask.
	 */
	InfoTask trackInfoTask;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Vertical scroll of the info dialog, saved in onSaveInstanceState and reset through
	 * resetTrackInfoScroll.
	 */
	int trackInfoScrollY;

	private Audio69577.PlaylistManagerReceiver playlistReceiver;

	int theme = -1;
	private Toast toast = null;

	/**
	 * serviceBound is true while the playback service is bound; bindRequested stops onStart and
	 * playTrack from binding twice before the connection reports back. onStop clears both after
	 * unbinding.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;

	/**
	 * Added to every adapter position before it is used as a playlist index, in the click,
	 * context-menu and context-item handlers alike.
	 */
	private int positionOffset;
	/**
	 * Playlist shown in the list; replaced when the playlist manager broadcasts a loaded or
	 * expanded playlist, and handed to the service when the user plays.
	 */
	Playlist playlist;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * When set, refreshList starts track 0 if the service asks for auto-play; refreshList clears
	 * it after one check.
	 */
	boolean autoPlayPending;

	/**
	 * These flags control both which context-menu items are added and whether their selections are
	 * carried out.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;

	AudioCache playlistLoader;

	/**
	 * When false, onCreateOptionsMenu removes the share item instead of giving it a share intent.
	 */
	private boolean showShareAction = true;
	private Audio69577.AudioServiceReceiver audioServiceReceiver;
	private Audio69577.SetRingtoneReceiver setRingtoneReceiver;

	/**
	 * Playback service, checked for null before most uses; onDestroy drops the reference.
	 */
	AudioService audioService;
	boolean cacheServiceBound;
	/**
	 * Cache service used by isCached and by the download, cancel, reset and delete context
	 * actions; when it is null, downloads and deletes fall back to service intents.
	 */
	AudioCacheService cacheService;

	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	SeekBar seekBar;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * Last text put in the title view; saved and restored across rotation and compared with the
	 * "no track" string when playback stops.
	 */
	String statusText;
	boolean debugFlag = false;

	/**
	 * Posts the track-info error runnables so they run after the current dialog callback returns.
	 */
	private final Handler handler = new Handler();
	/**
	 * List scroll state saved in onSaveInstanceState and applied once in onResume, then cleared so
	 * later resumes keep the user's scroll.
	 */
	private Parcelable listState;

	// ===========================================================
	// Methods
	// ===========================================================

	private String buildNowPlayingText(AudioItem audioItem) {
		// Builds "Title (artist, album, year)" and adds the URI when the item allows it, then
		// wraps it in the listening_to string. For example, title "Song", artist "ArtistA", no
		// album and year "Y" give "Song (ArtistA, Y)". A null item formats an empty string.
		String text = "";
		if (audioItem != null) {
			text = audioItem.getTitle();
			// With no title the URI is used on its own, and neither the details nor a second copy
			// of the URI is added.
			if (text == null || text.length() <= 0) {
				String uri = audioItem.getUri();
				if (uri != null && uri.length() > 0) {
					text = audioItem.getUri();
				} else {
					text = "";
				}
			} else {
				String artist = audioItem.getArtist();
				String album = audioItem.getAlbum();
				String genre = audioItem.getYear();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasGenre = genre != null && genre.length() > 0;
				// Only the fields that are present go inside the parentheses, each joined by ", ",
				// so no empty or leading separators appear; with none of them present no
				// parentheses are added.
				if (hasArtist || hasAlbum || hasGenre) {
					text += " (";
					if (hasArtist) {
						text += artist;
						if (hasAlbum) {
							text += ", " + album;
						}
						if (hasGenre) {
							text += ", " + genre;
						}
					} else if (hasAlbum) {
						text += album;
						if (hasGenre) {
							text += ", " + genre;
						}
					} else if (hasGenre) {
						text += genre;
					}
					text += ")";
				}
				// The URI is added after the details with a single space, for example "Song
				// (ArtistA) file.mp3".
				if (audioItem.isUriShown()) {
					if (text.length() > 0) {
						text += " ";
					}
					text += audioItem.getUri();
				}
			}
		}
		// The result always goes through the listening_to format string, even when text is empty.
		return getString(R.string.listening_to, text);
	}

	/**
	 * Checks each precondition in turn and shows a toast for the first one that fails: external
	 * storage must be mounted, a playlist must exist, the index must be valid, and the track must
	 * not be a live stream. A ringtone also requires a phone device. Only then does it hand the
	 * item, the playlist folder and the type to SetRingtoneService; the outcome comes back as a
	 * broadcast to SetRingtoneReceiver.
	 */
	private void setRingtone(int position, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		
		// getTypeLabel throws for anything but the three RingtoneManager types, so callers must
		// pass one of those.
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			Toast.makeText(this, 
					getString(R.string.unable_to_set_no_external_storage, 
					getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
		} else {
			if (this.playlist != null) {
				AudioItem audioItem = null;
				if (playlist.isValidIndex(position)) {
					audioItem = playlist.getItem(position);
				}
				if (audioItem != null) {
					// A live stream has no fixed file to copy, so it is rejected before the
					// service is started.
					if (audioItem.getSourceType().isLiveStream()) {
						Toast.makeText(this, 
								getString(R.string.unable_to_set_live_stream, 
								getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
					} else if (!isPhoneDevice() && ringtoneType == RingtoneManager.TYPE_RINGTONE){
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						// The extras carry the item, the playlist's folder and the type; the
						// folder lets the service find the item's file.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.garvario.aghanisaudi2016.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.garvario.aghanisaudi2016.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.garvario.aghanisaudi2016.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Asks the playlist manager to load the saved playlist file, passing the maximum age in
	 * milliseconds. The reply comes back as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to
	 * PlaylistManagerReceiver, and the second one triggers an expand.
	 */
	private void loadPlaylist(long maxAgeMilliSecs) {
		Intent intent = new Intent("com.garvario.aghanisaudi2016.Audio69577.PlaylistManager.action.LOAD", null, this, Audio69577_PlaylistManager.class);
		intent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
		startService(intent);
	}

	/**
	 * Puts the current playlist into the list, creating the adapter the first time and swapping
	 * the playlist into it after that. It then restores the scroll position written by
	 * savePosition and, if requested, may auto-start track 0.
	 */
	private void refreshList(ListView listView) {
		if (listView == null) {
			return;
		}
		// Only one adapter is ever created, so the row layout is fixed at first use and later
		// calls only change its data.
		if (getListAdapter() == null) {
			setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio69577));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		// Values come from savePosition; for example listIndex 5 and listTop -20 put row 5 at the
		// top, scrolled 20 pixels up. With nothing saved yet both are 0, the head of the list.
		SharedPreferences preferences = getPreferences(0);
		if (preferences != null) {
			int idx = preferences.getInt("listIndex", 0);
			int top = preferences.getInt("listTop", 0);
			ListView listView2 = getListView();
			listView2.setSelectionFromTop(idx, top);
		}
		// Auto-play runs when the service always wants it, or when it wants it only for a new
		// playlist and this one differs from the service's. The flag is cleared either way, so it
		// fires at most once.
		if (autoPlayPending && playlist != null && audioService != null) {
			boolean samePlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
			if (audioService.shouldAutoPlay() || (audioService.shouldAutoPlayNew() && !samePlaylist)) {
				playTrack(0);
			}
			autoPlayPending = false;
		}
	}

	/**
	 * Switches the shuffle icon between its on and off images; any order other than SHUFFLE shows
	 * the off image.
	 */
	void updateShuffleIndicator(PlayOrder playOrder) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (playOrder) {
				case SHUFFLE:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;

				case SEQUENTIAL:
				default:
					indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
			}
		}
	}

	/**
	 * Applies the order to the activity's playlist and to the service's, updates the icon, stores
	 * the choice and shows an optional toast. The order of steps matters: the activity's list is
	 * shuffled first, so the service's list can be compared against it.
	 */
	private void setShuffleMode(PlayOrder playOrder, String toastMsg) {
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist currentPlaylist = null;
		if (audioService != null) {
			currentPlaylist = audioService.getPlaylist();
		}
		// The service's list is reshuffled only when there is no activity playlist or hasSameOrder
		// reports a different order; if the two lists are one object, this avoids shuffling it
		// twice.
		if (currentPlaylist != null) {
			currentPlaylist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				if (playlist == null || !currentPlaylist.hasSameOrder(playlist)) {
					currentPlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(playOrder);
		
		// The mode is stored by enum name under PLAYLIST_MODE so getShuffleMode can read it back
		// on the next start.
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PLAYLIST_MODE, playOrder.name());
				editor.commit();
			}
		}
		
		if (toastMsg != null && toastMsg.length() > 0) {
			showToast(toastMsg);
		}
	}

	/**
	 * Maps each repeat mode to its icon; unknown values show the "off" image.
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
	 * Sets the mode on both the service and the playlist, updates the icon and stores the mode's
	 * name under REPEAT_MODE, so the choice survives restarts and reaches playlists adopted later.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMsg) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(REPEAT_MODE, repeatMode.name());
				editor.commit();
			}
		}
		
		if (toastMsg != null && toastMsg.length() > 0) {
			showToast(toastMsg);
		}
	}

	/**
	 * Reuses one Toast object, so rapid toggles replace the message on screen instead of stacking
	 * toasts; empty or null messages are ignored.
	 */
	private void showToast(String toastMsg) {
		if (toastMsg != null && toastMsg.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(toastMsg);
				toast.show();
			}
		}
	}

	/**
	 * Exactly one of play and pause is shown: pause only while playing and the service is playing
	 * this activity's playlist, play in every other case, including when another playlist is
	 * playing.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean show;
		
		show = playing && isPlayingThisPlaylist();
		
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (show) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (show) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the cache service is bound, the URI is non-empty and a file exists at the
	 * path the cache service gives for it.
	 */
	boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}
	
	/**
	 * Makes position the playlist's current index, gives the whole playlist to the service with
	 * auto-play off, and starts the service's play action for that index. If the service is not
	 * bound yet, it binds, so the connection callback can pick up the controls; otherwise it
	 * refreshes them now. Nothing is sent when the adapter has no item at that position or the
	 * service is missing.
	 */
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		ListAdapter adapter = getListAdapter();
		AudioItem audioItem = (AudioItem) adapter.getItem(position);
		if (audioItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playlistChanged();
			audioService.setAutoPlay(false);

			// The play action and service class come from the service instance itself, so the
			// intent targets whatever service class is bound.
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.garvario.aghanisaudi2016.extra.TRACK_INDEX", position);
			startService(intent);
			trackTitleView = null; // forces the title to be refreshed from the service

			// Binding here starts the controls once the service is connected; bindRequested stops
			// onStart from binding a second time.
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshControls();
			}
		}
	}

	/**
	 * Gives the service a newly loaded or expanded playlist while keeping the service pointed at
	 * the track it is already on. If the service holds a different playlist that is not the same
	 * playlist either, it is left alone.
	 */
	private void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {
				// prepareComparison runs before equals.
				Playlist.prepareComparison();
				if (!currentPlaylist.equals(playlist)) {
					// A different playlist means the user is listening to something else, so the
					// service keeps its own playlist and nothing is changed.
					if (!currentPlaylist.isSamePlaylist(newPlaylist)) {
						return;
					}
					// make sure current index is pointing to same track
					int currentIndex = currentPlaylist.getCurrentIndex();
					// The service playlist's index is trusted only if it points at the service's
					// current item; otherwise the item is found in the new list by identity and
					// then by URI. For example, a track at index 3 that moved to 5 after expanding
					// is found again at 5.
					if (currentIndex == -1 || !AudioItem.isSameTrack(currentPlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentIndex = newPlaylist.indexOf(currentItem);
							if (currentIndex == -1) {
								currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}
					// An index of -1, or one outside the new list, leaves the new playlist's own
					// current index unchanged.
					if (newPlaylist.isValidIndex(currentIndex)) {
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}
				// Copies the playback state so the new list reports the same playing or paused
				// status as the service.
				newPlaylist.setState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.playlistChanged();
		}
	}

	/**
	 * Looks up the total-time view lazily and keeps it for later calls; the call is skipped if the
	 * layout has no such view.
	 */
	private void setTotalTime(String text) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(text);
		}
	}

	/**
	 * Gives the localized name used in the ringtone toasts; any other type throws
	 * IllegalArgumentException.
	 */
	private String getTypeLabel(int ringtoneType) {
		String typeLabel;
		switch (ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				typeLabel = getString(R.string.ringtone);	
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				typeLabel = getString(R.string.notification_sound);	
				break;
			case RingtoneManager.TYPE_ALARM:
				typeLabel = getString(R.string.alarm_sound);	
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeLabel;
	}

	/**
	 * Like setTotalTime, caches the current-time view after the first lookup.
	 */
	void setCurrentTime(String text) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	/**
	 * Saves the text in statusText before touching the view, so the text is kept for the saved
	 * instance state even when the view is missing.
	 */
	final void setTrackTitle(String text) {
		this.statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * Starts a background expansion of the playlist from the resource arrays and shows the refresh
	 * spinner. The result arrives as PLAYLIST_EXPANDED or ERROR to PlaylistManagerReceiver, which
	 * hides the spinner.
	 */
	final void expandPlaylist() {

		Intent expandIntent = new Intent("com.garvario.aghanisaudi2016.Audio69577.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio69577_PlaylistManager.class);

		// Builds an empty playlist with this id, the stored modes and this class as owner; the
		// manager fills in its tracks.
		Playlist p = new PlaylistBuilder(this)
		.setId(PLAYLIST_NAME)
		.setExpandMode(ExpandMode.AUTOMATIC)
		.setPlayOrder(getShuffleMode())
		.setRepeatMode(getRepeatMode())
		.setOwner(getClass().getName())
		.build();
		if (p != null) {
			// The playlist goes to the manager through a static field before the intent is sent,
			// so the service finds it when it handles EXPAND.
			Audio69577_PlaylistManager.setCurrentPlaylist(p);
			expandIntent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILES_RES_ID", R.array.Audio69577_track_files);
			expandIntent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio69577_track_titles);
			expandIntent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio69577_track_descriptions);
			expandIntent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio69577_track_types);

			expandIntent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			expandIntent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(expandIntent);

			// If the menu item does not exist yet, this only sets progressWhenReady and the
			// spinner appears when the menu is created.
			showRefreshProgress();
		} else {
			// When no playlist could be built, the list is redrawn with whatever playlist it
			// already holds.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Reads the stored repeat mode, defaulting to OFF. valueOf returns a constant or throws, so
	 * the fallbacks to the playlist, the service and then OFF run only when the preferences object
	 * is null.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
		if (prefs != null) {
			// A stored name that no longer matches a RepeatMode constant makes valueOf throw here.
			repeatMode = RepeatMode.valueOf(prefs.getString(REPEAT_MODE, RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if(audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}
	
	/**
	 * Same lookup as getRepeatMode for the play order, defaulting to SEQUENTIAL when nothing is
	 * stored.
	 */
	final PlayOrder getShuffleMode() {
		PlayOrder shuffleMode = null;
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
		if (prefs != null) {
			shuffleMode = PlayOrder.valueOf(prefs.getString(PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
		}
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getPlayOrder();
			} else if(audioService != null) {
				shuffleMode = audioService.getPlayOrder();
			} else {
				shuffleMode = PlayOrder.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}
	
	/**
	 * Writes the list's scroll position, and the playlist's state and current index, to this
	 * activity's private preferences; refreshList reads listIndex and listTop back.
	 */
	private void savePosition() {
		int firstVisibleIndex = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// top is the first visible row's offset from the list's top edge, usually zero or
		// negative, and it is 0 when the list has no children.
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(0);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", firstVisibleIndex);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when both sides exist and the service's playlist is the same playlist as this
	 * activity's; most controls and all service broadcasts are gated on it.
	 */
	final boolean isPlayingThisPlaylist() {
		return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
	}

	/**
	 * Treats the device as a phone unless telephony reports PHONE_TYPE_NONE; a missing
	 * TelephonyManager also counts as a phone.
	 */
	private boolean isPhoneDevice() {
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Picks the share text in order: the service's now-playing text, unless it is the "no track"
	 * placeholder, plus the URI if shown; otherwise the playlist's current item; otherwise
	 * "listening to" with the app's display name. The result is a plain-text ACTION_SEND intent.
	 */
	private Intent createShareIntent() {
		String shareText = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			// if the service has a track, text refers to current track
			String trackTitle = audioService.getNowPlayingText();
			// Comparing with the no_track string keeps the placeholder from being shared as if it
			// were a title.
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, trackTitle);
			}
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.isUriShown()) {
				if (shareText.length() > 0) {
					shareText += " ";
				}
				shareText += currentItem.getUri();
			}
		} else {
			// otherwise, show text according to current playlist position
			int idx = (playlist != null) ? playlist.getCurrentIndex() : -1;
			// -1 means no current track, so the fallback text is used.
			if (idx != -1) {
				shareText = buildNowPlayingText(playlist.getCurrentItem());
			}
		}
		// Guarantees the shared text is never empty.
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ActionBarHelper.getDisplayName(this, this.theme));
		}
		android.content.Intent shareIntent = new android.content.Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}

	/**
	 * Puts an indeterminate progress view on the refresh item, or, if the menu is not built yet,
	 * records the request in progressWhenReady.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		} else {
			progressWhenReady = true;
		}
	}

	/**
	 * Clears the spinner and any pending request, so a later menu creation does not bring it back.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressWhenReady = false;
	}

	/**
	 * Syncs the seek bar and time labels with the service. Controls are enabled only while this
	 * playlist is the one playing, and the seek bar is looked up again on each call because onStop
	 * drops it.
	 */
	final void refreshControls() {

		// seekBar is re-fetched every time because onStop sets it to null.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled(true);

				if (audioService.hasCurrentTrack()) {

					// correct seekbar if needed
					seekBar.setMax(audioService.getDuration());
					// trackTitleView is null right after playTrack or onStop, which is when the
					// title must be re-read from the service.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int pos = audioService.getPosition();
					// A position of -1 means the service does not know it yet, so the bar and the
					// label show zero.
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
						// The progress runnable is posted only while playing, so a paused track
						// does not keep scheduling updates.
						seekBar.postDelayed(progressRunnable, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on each refresh, replacing the previous one.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener2(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Gives the current playlist to the manager through its static field and then asks it to save
	 * to PLAYLIST_FILENAME; the static field must be set before the intent is handled.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.garvario.aghanisaudi2016.Audio69577.PlaylistManager.action.SAVE", null, this, Audio69577_PlaylistManager.class);
		intent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Audio69577_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	// Accessors used by the helper classes.

	static String formatTime(int time) {
		return TimeFormatter.format(time);
	}

	/**
	 * The static helpers here let the listener and task classes change this activity's track-info
	 * fields.
	 */
	static void clearInfoTask(Audio69577 activity) {
		activity.trackInfoTask = null;
	}

	static void resetTrackInfoScroll(Audio69577 activity) {
		activity.trackInfoScrollY = 0;
	}

	static void clearTrackInfoItem(Audio69577 activity) {
		activity.trackInfoItem = null;
	}

	// ===========================================================
	// Methods From SuperClass/Interfaces
	// ===========================================================

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The tracker is told before the default back handling finishes the activity.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		// Handles the transport buttons and the shuffle and repeat indicators. Play, pause and
		// stop go to the service; previous and next go to the service only when it is playing this
		// playlist, and otherwise move the local playlist cursor and redraw the list.
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The service gets this playlist before the play intent, so tapping play
					// switches the service to the list on screen.
					audioService.setPlaylist(playlist);
					audioService.playlistChanged();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// With no playlist the index sent is 0.
					intent.putExtra("com.garvario.aghanisaudi2016.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.garvario.aghanisaudi2016.extra.PLAYER_TYPE", 0);
					startService(intent);
					Analytics.trackEvent("Audio", "Play", "Audio69577");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// When another playlist is playing, previous and next only move the highlighted
				// track here without touching playback.
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingThisPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// The indicator flips between SEQUENTIAL and SHUFFLE, showing the matching toast.
				PlayOrder shuffleMode = getShuffleMode();
				if (shuffleMode == PlayOrder.SEQUENTIAL) {
					setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				// Each tap moves one step through the cycle OFF, ONE_TRACK, ALL_TRACKS and back to
				// OFF.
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
						// do nothing
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item id holds the adapter position of the long-pressed row, and the group id holds
		// the action. An id of -1, or an unknown group, goes to the superclass.
		boolean handled = true;
		int position = item.getItemId();
		if (position != -1) {
			// Shifted by positionOffset the same way as in onCreateContextMenu, so both refer to
			// the same playlist index.
			int listPosition = position + positionOffset;
			// the group id tells which action was chosen: 1 ringtone, 2 notification, 3 alarm, 4 share, 6 track info
			switch (item.getGroupId()) {

				// The enabled flags are checked again here, so a disabled action does nothing even
				// if its item appears.
				case 1:
					if (ringtoneEnabled) setRingtone(listPosition, RingtoneManager.TYPE_RINGTONE);
					break;

				case 2:
					if (notificationEnabled) setRingtone(listPosition, RingtoneManager.TYPE_NOTIFICATION);
					break;

				case 3:
					if (alarmEnabled) setRingtone(listPosition, RingtoneManager.TYPE_ALARM);
					break;

				case 4:
					if (shareEnabled) {
						Intent intent = null;
						if (playlist != null) {
							AudioItem audioItem = playlist.getItem(listPosition);
							if (audioItem != null) {
								String shareText = buildNowPlayingText(audioItem);
								if (shareText.length() == 0) {
									shareText = getString(R.string.listening_to, ActionBarHelper.getDisplayName(this, this.theme));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, shareText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;

				// Stores the item and shows dialog 3; onPrepareDialog then starts the matching
				// info task for it.
				case 6:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(listPosition);
						if (audioItem != null) {
							audioItem.getSourceType().isLiveStream();
							trackInfoItem = audioItem;
							showDialog(3);
						}
					}
					break;

				// Groups 11 and 12 download a cached copy of a downloadable, non-live track, with
				// auto-play on for 11 and off for 12. They call the bound cache service directly,
				// or send a DOWNLOAD intent when it is not bound.
				case 11:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(listPosition);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSourceType().isLiveStream()) {
							String fromUri = audioItem.getUri();
							if (cacheService != null) {
								cacheService.download(fromUri, false, true);
							} else {
								Intent intent = new Intent("com.garvario.aghanisaudi2016.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.garvario.aghanisaudi2016.extra.FROM_URI", fromUri);
								intent.putExtra("com.garvario.aghanisaudi2016.extra.AUTOPLAY", true);
								startService(intent);
							}
							Analytics.trackEvent("Audio", "Play", "Audio69577");
						}
					}
					break;

				case 12:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(listPosition);
						if (audioItem != null && audioItem.isDownloadable() && !audioItem.getSourceType().isLiveStream()) {
							String fromUri = audioItem.getUri();
							if (cacheService != null) {
								cacheService.download(fromUri, false, false);
							} else {
								Intent intent = new Intent("com.garvario.aghanisaudi2016.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.garvario.aghanisaudi2016.extra.FROM_URI", fromUri);
								intent.putExtra("com.garvario.aghanisaudi2016.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
					break;

				// Cancelling needs the bound cache service; without it the action does nothing.
				case 13:
					if (playlist != null && cacheService != null) {
						AudioItem audioItem = playlist.getItem(listPosition);
						if (audioItem != null) {
							String fromUri = audioItem.getUri();
							cacheService.cancelDownload(fromUri);
						}
					}
					break;

				// Groups 14 and 15 both play the chosen track and log the same event.
				case 14:

					playTrack(listPosition);
					Analytics.trackEvent("Audio", "Play", "Audio69577");

					break;

				case 15:

					playTrack(listPosition);
					Analytics.trackEvent("Audio", "Play", "Audio69577");

					break;

				// Groups 16 and 17 pause or stop only when the chosen row is the current track of
				// the playlist the service is playing; other rows are ignored.
				case 16:
					if (audioService != null && playlist != null) {
						if (playlist.isSamePlaylist(audioService.getPlaylist())) {
							if (playlist.isCurrentIndex(listPosition)) {
								
								audioService.playlistChanged();
								audioService.setAutoPlay(false);
								
								Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
								startService(intent);
							}
						}
					}
					break;

				case 17:
					if (audioService != null && playlist != null) {
						if (playlist.isSamePlaylist(audioService.getPlaylist())) {
							if (playlist.isCurrentIndex(listPosition)) {
								
								audioService.playlistChanged();
								audioService.setAutoPlay(false);
								
								Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
								startService(intent);
							}
						}
					}
					break;

				// For the current track of the playing list, seeks to zero and resets the cached
				// size; for any other row only the cached size is reset. The list is redrawn
				// either way so the row reflects the change.
				case 18:
					if (audioService != null && playlist != null) {
						if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(listPosition)) {

							audioService.playlistChanged();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (cacheService != null) {
								cacheService.setSize(playlist.getUriAt(listPosition), 0);
							}
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						} else if (cacheService != null) {
							cacheService.setSize(playlist.getUriAt(listPosition), 0);
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;

				// Deletes the cached copy through the bound service, or by a DELETE intent when it
				// is not bound.
				case 19:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(listPosition);
						if (audioItem != null) {
							String fromUri = audioItem.getUri();
							if (cacheService != null) {
								cacheService.deleteCached(fromUri);
							} else {
								Intent intent = new Intent("com.garvario.aghanisaudi2016.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.garvario.aghanisaudi2016.extra.FROM_URI", fromUri);
								startService(intent);
							}
						}
					}
					break;

				default:

					handled = super.onContextItemSelected(item);
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle bundle) {
		// Builds the screen, wires the click listeners, applies the theme, restores the track-info
		// state and then gets a playlist. A non-expandable playlist is built at once from the
		// resource arrays; an expandable one is requested from the playlist manager, unless the
		// manager is already loading it.
		super.onCreate(bundle);
		setContentView(R.layout.audio_list);

		// The control bar comes from a ViewStub; if inflation gives nothing the stub is hidden and
		// later lookups of the control views return null.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(View.NO_ID);
			// Parsing the fixed color string can throw IllegalArgumentException, which is caught
			// and ignored, leaving the default color.
			View v = stub.inflate();
			if (v == null) {
				// if failed to inflate, hide the stub object
				stub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) v.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						titleView.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// do nothing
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

		View button = findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}

		button = findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}

		View indicator = findViewById(R.id.indicator_shuffle_box);
		if (indicator != null) {
			indicator.setOnClickListener(this);
		}

		indicator = findViewById(R.id.indicator_repeat_box);
		if (indicator != null) {
			indicator.setOnClickListener(this);
		}

		Analytics.initAnalytics(this);

		// The theme index is read once and kept in the field for the share text and onStart.
		if (theme == -1) {
			theme = ActionBarHelper.getThemeIndex(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {

			ActionBarHelper.configureActionBar(actionBar, false, themeFactory.shouldUseHomeAsUp(this, "classic"));
			// apply the user's theme
			ActionBarHelper.applyTheme(this, actionBar, theme);
		}
		ListView listView = getListView();
		// Long presses on list rows open the menu built by onCreateContextMenu.
		registerForContextMenu(listView);

		// fancy background
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			backgroundImage.setImageResource(R.drawable.audio69577_background_image);
		}
		View frostingView = findViewById(R.id.background_frosting);
		if (frostingView != null) {
			frostingView.setBackgroundColor(0x7F333333);
		}

		boolean restoreText = false;
		// These keys must match those written in onSaveInstanceState; restoreText is true when the
		// info dialog was open or info was being fetched.
		if (bundle != null) {
			showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
			trackInfoItem =  bundle.getParcelable("GettingTrackInfo");
			restoreText = trackInfoItem != null || showingTrackInfo;
			trackInfoTitle = bundle.getString("TrackInfoTitle");
			trackInfoAlbum = bundle.getString("TrackInfoAlbum");
			trackInfoArtist = bundle.getString("TrackInfoArtist");
			trackInfoYear = bundle.getString("TrackInfoYear");
			trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
			trackInfoDescription = bundle.getString("TrackInfoDescription");
			trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
			statusText = bundle.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressWhenReady = bundle.getBoolean("StartProgressWhenActionReady");
			refreshNeeded = bundle.getBoolean("NeedRefreshAction");
			playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
		}

		// Cleared before any playlist work, so only later code can turn auto-play on.
		autoPlayPending = false;
		
		// When the manager is already loading, a broadcast will deliver the playlist, so no second
		// request is sent.
		if (!Audio69577_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio69577_track_types, R.array.Audio69577_track_files);
			if (playlistExpandable) {
				refreshNeeded = true;

				// A zero max age is requested when track-info state is being restored; otherwise
				// 86400000 ms, which is one day.
				long maxAgeMilliSecs = (showingTrackInfo || restoreText) ? 0L : 86400000L;

				loadPlaylist(maxAgeMilliSecs);
			} else {
				// build from string array of urls, titles and descriptions:
				playlist = new PlaylistBuilder(this)
				.setId(PLAYLIST_NAME)
				.setTracks(this, R.array.Audio69577_track_files,
						R.array.Audio69577_track_titles,
						R.array.Audio69577_track_descriptions,
						R.array.Audio69577_track_types)
				.setExpandMode(ExpandMode.AUTOMATIC)		
				.setPlayOrder(getShuffleMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(this.getClass().getName())
				.build();
				refreshList(listView);
			}
		} else {
			// After a rotation the expandability and refresh flags are already restored from the
			// bundle, so they are recomputed only on a fresh start.
			if (bundle == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio69577_track_types, R.array.Audio69577_track_files);
				refreshNeeded = playlistExpandable;
			}
			if (Audio69577_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		
		// Makes the hardware volume keys control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);

		AppInitializer.initialize(this);

		// The display rotation is recorded once at creation.
		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null) {
			screenRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		// Builds the long-press menu for one row. The header shows the track's title, and every
		// item uses the raw adapter position as its id, which onContextItemSelected offsets again.
		// Nothing is added when the index is not valid.
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int listPosition = adapterInfo.position + positionOffset;

		// set menu title according to track title
		if (playlist != null && playlist.isValidIndex(listPosition)) {
			AudioItem audioItem = playlist.getItem(listPosition);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				// Group 6 (track info) is offered only when the item exists; the other actions
				// depend on their flags.
				menu.add(6, adapterInfo.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone item also requires a phone device, matching the check in setRingtone.
			if (ringtoneEnabled && isPhoneDevice()) {
				menu.add(1, adapterInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, adapterInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, adapterInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, adapterInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog ids: 0 is the about dialog, 2 shows the fetched track info, and 3 is the progress
		// dialog shown while info is fetched; other ids go to the superclass.
		Dialog dialog;
		LayoutInflater inflater;
		ProgressDialog dlg;

		switch (id) {
			case 0:
				dialog = AboutDialogs.createAboutDialog(this);
				break;
			// The inflated view is kept in trackInfoView so onPrepareDialog and
			// onSaveInstanceState can fill and read it.
			case 2:
				inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new TrackInfoDialogOkListener(this))
				.setOnCancelListener(new TrackInfoDialogCancelListener(this))
				.create();
				break;
			// Cancelling this dialog is handled by TrackInfoCancelListener; the fetch itself
			// starts in onPrepareDialog.
			case 3:
				dialog = dlg = new ProgressDialog(this);
				dlg.setMessage(getString(R.string.getting_track_info));
				dlg.setIndeterminate(true);
				dlg.setOnCancelListener(new TrackInfoCancelListener(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the menu, gives the share item an intent built now, and keeps the refresh item
		// only when a refresh is possible.
		MenuInflater inflater = getSupportMenuInflater();
		int menuId = R.menu.audio_list_options_menu;
		inflater.inflate(menuId, menu);
		if (showShareAction) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				// The share intent is built once here, so its text reflects the track at the time
				// the menu is created.
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.inflateMenuExtras(inflater, menu);
		// The refresh item is stored so showRefreshProgress can attach the spinner; a spinner
		// requested before the menu existed is applied now.
		if (refreshNeeded) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// Cancels any running info task with interruption and drops the service, item and image
		// references.
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		
		AudioService service = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A tap plays that row; the check skips negative positions after the offset is added.
		int listPosition = position + positionOffset;
		if (listPosition >= 0) {
			playTrack(listPosition);
			Analytics.trackEvent("Audio", "Play", "Audio69577");
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handles the activity's own menu items first; anything left unhandled goes to
		// ActionBarHelper and then to the superclass.
		boolean handled = false;

		switch (item.getItemId()) {
			
			case R.id.stop:
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;

			// The scroll position is saved before expanding, so refreshList can restore it when
			// the expanded playlist arrives.
			case R.id.refresh:
				savePosition();
				expandPlaylist();
				Analytics.trackEvent("Audio", "Refresh", "Audio69577");
				Analytics.trackEventWithLabel("Audio", "Refresh", null);

				handled = true;
				break;

			case R.id.goto_current_track:
				if (playlist != null) {
					AudioService service = this.audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

				handled = true;
				break;

			case R.id.share:
				startActivity(createShareIntent());
				handled = true;
				break;
				
			// The shuffle items leave handled false, so after the mode is set the item also goes
			// to ActionBarHelper and the superclass.
			case R.id.shuffle_mode_on:
				setShuffleMode(PlayOrder.SHUFFLE, null);
				break;
				
			case R.id.shuffle_mode_off:
				setShuffleMode(PlayOrder.SEQUENTIAL, null);
				break;
				
			// Repeat items count as handled only when a playlist exists; without one they fall
			// through.
			case R.id.repeat_mode_off:
				if (playlist != null) {
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
				
			case R.id.repeat_mode_single:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
				
			case R.id.repeat_mode_all:
				if (playlist != null) {
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
				
			default:
				// do nothing
		}

		if (!handled) {
			if (!ActionBarHelper.handleMenuItem(this, item)) {

				handled = super.onOptionsItemSelected(item);
			} else {
				handled = true;
			}
		}
		return handled;
	}

	@Override
	protected void onPause() {
		// The scroll position and playlist state are saved each time the activity leaves the
		// foreground.
		ActivityTracker.onPause(this);
		super.onPause();
		savePosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Fills dialog 2 from the stored info fields, or, for dialog 3, starts a background fetch
		// chosen by track type. Preparing dialog 0 updates its analytics notice.
		super.onPrepareDialog(id, dialog);

		// Each optional field shows or hides its heading, divider and text together, so an empty
		// artist, album, year, stream field or description leaves no empty row. An empty title is
		// replaced by the "no title" string.
		if (id == 2) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (tv != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							tv.setText(trackInfoTitle);
						} else {
							tv.setText(getString(R.string.track_has_no_title));
						}
					}

					View headingView = trackInfoView.findViewById(R.id.artist_heading);
					View lineView = trackInfoView.findViewById(R.id.artist_line);
					tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoArtist);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}

					headingView = trackInfoView.findViewById(R.id.album_heading);
					lineView = trackInfoView.findViewById(R.id.album_line);
					tv = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoAlbum);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}

					headingView = trackInfoView.findViewById(R.id.year_heading);
					lineView = trackInfoView.findViewById(R.id.year_line);
					tv = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoYear);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}

					headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
					lineView = trackInfoView.findViewById(R.id.shoutcast_line);
					tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoShoutcast);
							tv.setVisibility(View.VISIBLE);
						}
					} else {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}

					headingView = trackInfoView.findViewById(R.id.description_heading);
					lineView = trackInfoView.findViewById(R.id.description_line);
					tv = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (headingView != null) {
							headingView.setVisibility(View.VISIBLE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.VISIBLE);
						}
						if (tv != null) {
							tv.setText(trackInfoDescription);
							tv.setVisibility(View.VISIBLE);
							// The saved scroll offset is applied in a posted runnable, after the
							// text has been laid out.
							ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								scrollView.post(new ScrollRunnable2(this, scrollView));
							}
						}
					} else {
						if (headingView != null) {
							headingView.setVisibility(View.GONE);
						}
						if (lineView != null) {
							lineView.setVisibility(View.GONE);
						}
						if (tv != null) {
							tv.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == 3) {
			// Info is fetched in one of three ways: a live stream's URI goes to
			// RemoteTrackInfoTask, a bundled asset's file descriptor goes to MediaMetadataTask,
			// and any other URI goes to UrlInfoTask. Each stores itself in trackInfoTask so
			// onDestroy can cancel it.
			final AudioItem item = trackInfoItem;
			if (item != null) {

				if (item.getSourceType().isLiveStream()) {

					this.trackInfoItem = item;
					AlternateTrackInfoStreamListener streamListener = new AlternateTrackInfoStreamListener(this, item);
					RemoteTrackInfoTask task = new RemoteTrackInfoTask(streamListener);
					trackInfoTask = task;
					task.execute(new String[] { item.getUri() });

				} else {

					this.trackInfoItem = item;
					TrackInfoCallback callback = new TrackInfoCallback(this, item);
					// Assets are opened from the playlist folder when one is set; for example
					// folder "audio" and URI "a.mp3" open "audio/a.mp3".
					if (item.isAsset()) {
						MediaMetadataTask task = new MediaMetadataTask(callback);
						trackInfoTask = task;
						try {
							String uri = item.getUri();
							String folder = (playlist != null) ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								uri = folder + "/" + uri;
							}
							AssetFileDescriptor fd = getAssets().openFd(uri);
							task.execute(new AssetFileDescriptor[] { fd });
						} catch (IOException e) {
							e.printStackTrace();
							// When the asset cannot be opened, the task and item are cleared and
							// the error is posted to run after this callback.
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoErrorTask(this, item));
							}
						}
					} else {
						UrlInfoTask task = new UrlInfoTask(callback);
						trackInfoTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			} else {
				// Without an item there is nothing to fetch, so an error runnable is posted and
				// the event is logged.
				if (handler != null) {
					handler.post(new ShowTrackInfoErrorRunnable(this));
				}
				Analytics.trackEventWithLabel("Audio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == 0) {
			AboutDialogs.updateAnalyticsNotice(dialog);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Checks the submenu entries that match the stored shuffle and repeat modes each time the
		// menu opens.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				PlayOrder shuffleMode = getShuffleMode();
				int id = shuffleMode == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem subMenuItem = subMenu.findItem(id);
				if (subMenuItem != null) {
					subMenuItem.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				// OFF is the default, so an unmatched mode still checks the "off" entry.
				int id = R.id.repeat_mode_off;
				switch (repeatMode) {
					case OFF:
						id = R.id.repeat_mode_off;
						break;
						
					case ONE_TRACK:
						id = R.id.repeat_mode_single;
						break;
						
					case ALL_TRACKS:
						id = R.id.repeat_mode_all;
						break;
						
					default:
						// do nothing
				}
				MenuItem subMenuItem = subMenu.findItem(id);
				if (subMenuItem != null) {
					subMenuItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// For an expandable playlist the manager's last status decides the next step: EXPANDED
		// re-runs the expansion, and SAVED reloads the file with a one-day max age.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Audio69577_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		// The state is applied in onResume, after the list has its adapter.
		listState = bundle.getParcelable("listState");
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
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		// Saves the list scroll state and everything onCreate restores. The dialog's scroll offset
		// is read from its scroll view only while the dialog is showing; otherwise the last stored
		// value is kept in the field but not written.
		super.onSaveInstanceState(bundle);
		listState = getListView().onSaveInstanceState();
		bundle.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			bundle.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					trackInfoScrollY = scrollView.getScrollY();
					bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		bundle.putString("TrackInfoTitle", trackInfoTitle);
		bundle.putString("TrackInfoAlbum", trackInfoAlbum);
		bundle.putString("TrackInfoArtist", trackInfoArtist);
		bundle.putString("TrackInfoYear", trackInfoYear);
		bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
		bundle.putString("TrackInfoDescription", trackInfoDescription);
		bundle.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		bundle.putBoolean("NeedRefreshAction", refreshNeeded);
		bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
		bundle.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		// Binds the playback service once, registers the service, ringtone and playlist receivers,
		// and syncs the controls; onStop undoes each of these.
		super.onStart();

		ActivityTracker.onStart(this);
		ActionBarHelper.updateActionBarTheme(getSupportActionBar(), this.theme);

		// The player type is re-read on every start.
		playerType = PodcastPreferences.getPlayerType(this);

		// Binds with a START action only when no bind is active or pending.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent intent = new Intent("com.garvario.aghanisaudi2016.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.garvario.aghanisaudi2016.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only while its field is null; onStop unregisters it and sets
		// the field back to null, keeping registrations balanced.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.garvario.aghanisaudi2016.broadcast.STATE_CHANGED");
			filter.addAction("com.garvario.aghanisaudi2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.garvario.aghanisaudi2016.broadcast.POSITION_CHANGED");
			filter.addAction("com.garvario.aghanisaudi2016.broadcast.TRACK_CHANGED");
			filter.addAction("com.garvario.aghanisaudi2016.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio69577.AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.garvario.aghanisaudi2016.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.garvario.aghanisaudi2016.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio69577.SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.garvario.aghanisaudi2016.Audio69577.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.garvario.aghanisaudi2016.Audio69577.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.garvario.aghanisaudi2016.Audio69577.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.garvario.aghanisaudi2016.Audio69577.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.garvario.aghanisaudi2016.Audio69577.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio69577.PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}

		// Syncs the controls right away with whatever the service reports.
		refreshControls();

		Analytics.startSession(this, "Audio");
	}

	@Override
	protected void onStop() {
		// Saves an expandable playlist unless a save is already running, cancels any pending task,
		// unbinds, and unregisters every receiver registered in onStart. The cached views are
		// dropped, so refreshControls and the lazy setters look them up again.
		super.onStop();
		if (playlistExpandable && !Audio69577_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (pendingTask != null) {
			pendingTask.cancel(true);
			pendingTask = null;
		}
		if (serviceBound) {
			unbindService(audioConnection);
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
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// clear references to avoid leaks
		trackTitleView = null;
		// Dropping the seek bar makes refreshControls find it again after a restart.
		seekBar = null;
		hideRefreshProgress();

		ActivityTracker.onStop(this);

		Analytics.endSession(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

	public class AudioCacheServiceReceiver extends BroadcastReceiver {

		Audio69577 activity;

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	}

	/**
	 * Reacts to the playback service's broadcasts, but only while the service is playing this
	 * activity's playlist, so updates for another playlist never touch these controls.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {

		final Audio69577 activity;

		public AudioServiceReceiver(Audio69577 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// This check covers every action, including errors, so a foreign playlist's error
			// message is not shown here.
			if (activity.isPlayingThisPlaylist()) {
				if ("com.garvario.aghanisaudi2016.broadcast.STATE_CHANGED".equals(action)) {
					String stateValue = intent.getStringExtra("com.garvario.aghanisaudi2016.extra.STATE");
					intent.getIntExtra("com.garvario.aghanisaudi2016.extra.PLAYER_TYPE", 0);
					// valueOf throws if STATE is missing or names no PlaybackState, so the service
					// must always send a valid name.
					switch (PlaybackState.valueOf(stateValue)) {
						// Preparing shows the pause button, resets the position to zero and
						// refreshes the title from the service.
						case Preparing:
							if (activity.audioService != null) {
								activity.setTrackTitle(activity.audioService.getNowPlayingText());
							}
							activity.updatePlayPauseButtons(true);
							if (activity.progressTicker != null) {
								if (activity.timeCurrentView != null) {
									activity.progressTicker.stopBlinking();
									activity.timeCurrentView.setVisibility(View.VISIBLE);
								}
							}
							if (activity.seekBar != null) {
								activity.seekBar.setProgress(0);
							}
							activity.setCurrentTime("0:00");
							break;

						case Playing:
							activity.refreshControls();
							activity.updatePlayPauseButtons(true);
							if (activity.progressTicker != null) {
								if (activity.timeCurrentView != null) {
									activity.progressTicker.stopBlinking();
									activity.timeCurrentView.setVisibility(View.VISIBLE);
								}
							}
							break;

						// Paused shows the play button and starts the ticker; the other states
						// stop it and make the time view visible again.
						case Paused:
							activity.updatePlayPauseButtons(false);
							if (activity.progressTicker != null) {
								activity.progressTicker.startBlinking();
							}
							break;

						// The seek bar may have been dropped in onStop, so it is looked up again
						// before being reset.
						case Stopped:
							if (activity.seekBar == null)
							{
								activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
							}
							if (activity.seekBar != null) {
								activity.seekBar.setProgress(0);
							}
							activity.setCurrentTime("0:00");
							activity.updatePlayPauseButtons(false);
							if (activity.progressTicker != null) {
								if (activity.timeCurrentView != null) {
									activity.progressTicker.stopBlinking();
									activity.timeCurrentView.setVisibility(View.VISIBLE);
								}
							}
							// if stopped, clear the status text
							if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
							{
								activity.setTrackTitle("");
							}
							break;
							
						default:
							// do nothing
					}

					// Redraws the rows after any state change so the playing row's look follows
					// the new state.
					BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}

				} else if ("com.garvario.aghanisaudi2016.broadcast.POSITION_CHANGED".equals(action)) {
					// Position updates are ignored while the seek bar is null; the position extra
					// defaults to 0.
					if (activity.seekBar != null) {
						int position = intent.getIntExtra("com.garvario.aghanisaudi2016.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(position);
						String pos = TimeFormatter.format(position);
						activity.setCurrentTime(pos);
					}
				} else if ("com.garvario.aghanisaudi2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String text = intent.getStringExtra("com.garvario.aghanisaudi2016.extra.NOW_PLAYING_TEXT");
					// An empty text shows the no_track string; while stopped, any other text is
					// blanked unless the status already shows no_track.
					if (text == null || text.length() == 0) {
						text = activity.getString(R.string.no_track);
					} else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped) {
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
						{
						   text = ""; // clear this text if stopped
						}
					}
					activity.setTrackTitle(text);
				} else if ("com.garvario.aghanisaudi2016.broadcast.TRACK_CHANGED".equals(action)) {
				} else if ("com.garvario.aghanisaudi2016.broadcast.ERROR".equals(action)) {
					// A broadcast error message replaces the title; a missing message leaves the
					// title unchanged.
					String message = intent.getStringExtra("com.garvario.aghanisaudi2016.extra.ERROR_MESSAGE");
					if (message != null) {
						activity.setTrackTitle(message);
					}
				}
			}
		}
	}

	/**
	 * Handles the playlist manager's replies: takes over a loaded or expanded playlist, falls back
	 * to expanding when nothing was loaded, and hides the spinner when the expansion finishes or
	 * fails.
	 */
	public class PlaylistManagerReceiver extends BroadcastReceiver {

		final Audio69577 activity;

		public PlaylistManagerReceiver(Audio69577 activity) {
			this.activity = activity;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.garvario.aghanisaudi2016.Audio69577.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before the playlist field is replaced: the service takes the new list
				// only when it has none or is already on the activity's old one.
				boolean playlistUpdated = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)); 
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder playOrder = activity.getShuffleMode();
				Playlist tmp = Audio69577_PlaylistManager.getCurrentPlaylist();
				// The stored modes overwrite whatever the loaded file held, so the user's current
				// choice wins.
				if (tmp != null) {
					activity.playlist = tmp;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(playOrder);
					activity.syncServicePlaylist(activity.playlist);
					activity.refreshList(activity.getListView());
					activity.updateShuffleIndicator(activity.getShuffleMode());
					activity.updateRepeatIndicator(activity.getRepeatMode());
					// The adopted playlist is written straight back to the file.
					activity.savePlaylist();
					if (playlistUpdated) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.playlistChanged();
					}
					activity.refreshControls();
					// A paused track keeps blinking after the list is reloaded.
					if (activity.audioService != null && activity.isPlayingThisPlaylist()) {
						if (activity.audioService.getState() == PlaybackState.Paused) {
							if (activity.progressTicker != null) {
								activity.progressTicker.startBlinking();
							}
						}
					}
				}
			}
			else if ("com.garvario.aghanisaudi2016.Audio69577.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				// With no usable saved file, the playlist is rebuilt by expansion.
				activity.expandPlaylist();
			}
			else if ("com.garvario.aghanisaudi2016.Audio69577.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				// Same order as for a load, but without saving here, since EXPAND asks the manager
				// to save after expanding.
				boolean playlistUpdated = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSamePlaylist(activity.playlist)); 
				RepeatMode repeatMode = activity.getRepeatMode();
				PlayOrder playOrder = activity.getShuffleMode();
				Playlist tmp = Audio69577_PlaylistManager.getCurrentPlaylist();
				if (tmp != null) {
					activity.playlist = tmp;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlayOrder(playOrder);
					activity.syncServicePlaylist(activity.playlist);
					activity.refreshList(activity.getListView());
					activity.updateShuffleIndicator(activity.getShuffleMode());
					activity.updateRepeatIndicator(activity.getRepeatMode());
					if (playlistUpdated) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.playlistChanged();
					}
				}
				// The spinner is hidden even when the manager returns no playlist.
				activity.hideRefreshProgress();
			}
			else if ("com.garvario.aghanisaudi2016.Audio69577.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			}
			else if ("com.garvario.aghanisaudi2016.Audio69577.PlaylistManager.broadcast.ERROR".equals(action)) {
				// check how playlist expand failed
				String statusValue = intent.getStringExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.STATUS");
				// valueOf throws if the status extra is not a PlaylistStatus name; only
				// ERROR_EXPANDING hides the spinner.
				if (statusValue != null) {
					PlaylistStatus status = PlaylistStatus.valueOf(statusValue);
					switch (status) {
						case ERROR_EXPANDING:
							activity.hideRefreshProgress();
							break;
							
						default:
							// do nothing
					}
				}
			}
		}
	}

	/**
	 * Registered in onStart for the ringtone service's set and error broadcasts, and unregistered
	 * in onStop.
	 */
	public class SetRingtoneReceiver extends BroadcastReceiver {

		final Audio69577 activity;

		public SetRingtoneReceiver(Audio69577 activity) {
			this.activity = activity;
		}
		@Override
		public void onReceive(Context arg0, Intent intent) {
			String action = intent.getAction();

			boolean isError = false;

			if ("com.garvario.aghanisaudi2016.SetRingtoneService.RINGTONE_SET".equals(action)) {

			} else if ("com.garvario.aghanisaudi2016.SetRingtoneService.ERROR".equals(action)) {
				isError = true;
			}
		}
	}
}
