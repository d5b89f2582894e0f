/*
 * Shows one fixed playlist, described by resource arrays, with play, pause, skip, shuffle and
 * repeat controls, and drives playback through a bound AudioService. The playlist is built in
 * onCreate or, when expandable, loaded or expanded by Audio69644_PlaylistManager, which passes it
 * through a static slot and answers through Audio69644$PlaylistManagerReceiver. Receivers,
 * connections and callbacks read and write package-private fields such as playlist, audioService,
 * seekBar and statusText directly. onStart binds and registers three receivers; onStop saves,
 * unbinds, unregisters and drops cached views. Shuffle and repeat live in shared preferences and
 * override any playlist's own values.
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

public class Audio69644 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Id given to every playlist this activity builds, both in onCreate and in expandPlaylist.
	 */
	private static final String PLAYLIST_BASE_URI = "Audio69644/playlist_491394_499528_69644";
	/**
	 * File the Playlist Manager is told to load from and save to.
	 */
	private static final String PLAYLIST_FILENAME = "Audio69644_playlist.json";
	/**
	 * Shared preferences file holding the shuffle and repeat choices; the list position and player
	 * state go to getPreferences instead.
	 */
	private static final String PREF_NAME = "com.garvario.aghanisaudi2016.AudioActivity";
	private static final String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String PREF_REPEAT_MODE = "REPEAT_MODE";
	private static final String PREF_LIST_INDEX = "listIndex";
	private static final String PREF_LIST_TOP = "listTop";
	private static final String PREF_PLAYER_STATE = "playerState";
	private static final String PREF_CURRENT_TRACK = "currentTrack";
	private static final boolean ENABLE_NOTIFICATION_MENU = true;
	private static final boolean ENABLE_ALARM_MENU = true;
	private static final boolean ENABLE_RINGTONE_MENU = true;
	private static final boolean ENABLE_SHARE_MENU = true;
	private static final boolean ENABLE_SHARING = true;
	private static final boolean ENABLE_HANDSET_DETECTION = true;
	private static boolean showTrackChangeMessage = true;
	private static HomeAsUpHelper homeAsUpHelper = new HomeAsUpHelper();
	/**
	 * Stays -1 until onCreate reads the theme index; it also picks the display name used as the
	 * share fallback.
	 */
	int theme = -1;
	private boolean retainingConfiguration;
	private ImageView backgroundImage;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Replaced by Audio69644$PlaylistManagerReceiver when a load or expansion finishes, and null
	 * until then on the expandable path.
	 */
	Playlist playlist;
	private Toast toast = null;
	private PlaylistCacheSyncTask cacheSyncTask;
	/**
	 * Cleared in onDestroy; callers here test it for null before each use.
	 */
	AudioService audioService;
	boolean serviceBound = false;
	/**
	 * Set when a bind is requested, so onStart does not request another; onStop clears it together
	 * with serviceBound.
	 */
	private boolean serviceBinding = false;
	private boolean ringtoneEnabled = ENABLE_RINGTONE_MENU;
	private boolean notificationEnabled = ENABLE_NOTIFICATION_MENU;
	private boolean alarmEnabled = ENABLE_ALARM_MENU;
	private boolean shareEnabled = ENABLE_SHARE_MENU;
	private boolean shareMenuEnabled = ENABLE_SHARING;
	boolean dirty = false;
	/**
	 * List scroll state taken from the saved bundle and applied once in onResume.
	 */
	private Parcelable listState;
	int trackInfoScrollY;
	private View trackInfoView;
	AudioItem pendingTrackInfoItem;
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	InfoTask infoTask;
	boolean showingTrackInfo;
	/**
	 * Chooses between the Playlist Manager path and building the playlist directly; it is kept
	 * across recreation in the saved bundle.
	 */
	private boolean playlistIsExpandable;
	private final Handler handler = new Handler();
	private MenuItem refreshItem;
	/**
	 * Set when the spinner is wanted before the refresh menu item exists; onCreateOptionsMenu
	 * applies it.
	 */
	private boolean startProgressWhenReady;
	/**
	 * Whether the refresh item stays in the options menu; it is true on the expandable path.
	 */
	private boolean needRefreshAction;
	/**
	 * Last text passed to setTrackTitle; it is saved with the instance state and compared with the
	 * no-track string by Audio69644$AudioServiceReceiver.
	 */
	String statusText;
	boolean pendingFlag;
	private int rotation = -1;
	/**
	 * Added to list positions to form playlist indices in the click and context-menu handlers.
	 */
	private int listOffset;
	private ServiceConnection audioConnection = new AudioServiceConnection(this);
	private Audio69644$AudioServiceReceiver audioServiceReceiver;
	private Audio69644$SetRingtoneReceiver setRingtoneReceiver;
	private Audio69644$PlaylistManagerReceiver playlistManagerReceiver;
	/**
	 * When true, the next updateList may start track 0 if the service asks for auto-play; it is
	 * cleared after one check.
	 */
	boolean pendingTrackScroll;
	AudioCache audioCache;
	private ServiceConnection cacheConnection = new CacheServiceConnection5(
			this);
	AudioCacheService audioCacheService;
	/**
	 * Posted one second after updateControls while the service is playing.
	 */
	Runnable progressUpdater = new ProgressUpdater4(this);
	/**
	 * Blinks the current time while playback is paused; the receivers start and stop it.
	 */
	ProgressTicker progressTicker = new ProgressTicker(
			new BlinkRunnable4(this));
	SeekBar seekBar;
	TextView timeCurrent;
	private TextView timeTotal;
	private TextView trackTitleView;
	private ImageButton playButton;
	private ImageButton pauseButton;

	/**
	 * Builds "Title (Artist, Album, Year)", adding each part only when non-empty, then appends the
	 * URI if the item asks for it, and wraps the whole in the listening_to string. For example,
	 * title "A", artist "B" and album "C" give "A (B, C)", and title "A" with only album "C" gives
	 * "A (C)". A track without a title shows its URI instead, and a null track puts an empty
	 * string inside the wrapper.
	 */
	private String getListeningText(AudioItem trackInfo) {
		String listeningText;
		if (trackInfo != null) {
			listeningText = trackInfo.getTitle();
			if (listeningText != null && listeningText.length() > 0) {
				boolean haveArtist = false;
				String artist = trackInfo.getArtist();
				if (artist != null && artist.length() > 0) {
					haveArtist = true;
				}
				boolean haveAlbum = false;
				String album = trackInfo.getAlbum();
				if (album != null && album.length() > 0) {
					haveAlbum = true;
				}
				boolean haveYear = false;
				String year = trackInfo.getYear();
				if (year != null && year.length() > 0) {
					haveYear = true;
				}
				// The brackets open and close only when at least one of artist, album or year is
				// present.
				if (haveArtist || haveAlbum || haveYear) {
					listeningText += " (";
				}
				if (haveArtist) {
					listeningText += artist;
					if (haveAlbum) {
						listeningText += ", " + album;
					}
					if (haveYear) {
						listeningText += ", " + year;
					}
				} else if (haveAlbum) {
					listeningText += album;
					if (haveYear) {
						listeningText += ", " + year;
					}
				} else if (haveYear) {
					listeningText += year;
				}
				if (haveArtist || haveAlbum || haveYear) {
					listeningText += ")";
				}
				if (trackInfo.isUriShown()) {
					// Here the text always starts with the non-empty title, so a space always
					// separates it from the URI.
					if (listeningText.length() > 0) {
						listeningText += " ";
					}
					listeningText += trackInfo.getUri();
				}
			} else {
				// Without a title, fall back to the track's URI
				String title = trackInfo.getUri();
				if (title != null && title.length() > 0) {
					listeningText = trackInfo.getUri();
				} else {
					listeningText = "";
				}
			}
		} else {
			listeningText = "";
		}
		return getString(R.string.listening_to, listeningText);
	}

	/**
	 * Runs a chain of checks, each failure showing a long toast: external storage is mounted, a
	 * playlist exists, the position is valid, the source is not live and, for ringtones, there is
	 * a phone radio. Only then does it start SetRingtoneService with the item, the playlist folder
	 * and the RingtoneManager type. The outcome comes back as a broadcast to
	 * Audio69644$SetRingtoneReceiver.
	 */
	private void setAsSound(int position, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem trackInfo = null;
				if (playlist.isValidIndex(position)) {
					trackInfo = playlist.getItem(position);
				}
				if (trackInfo != null) {
					if (trackInfo.getSourceType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										getTypeLabel(type)), Toast.LENGTH_LONG)
								.show();
					} else {
						// hasPhoneService counts a missing TelephonyManager as a phone, so only
						// devices reporting PHONE_TYPE_NONE are refused a ringtone; notification
						// and alarm sounds skip this check.
						if (ENABLE_HANDSET_DETECTION && !hasPhoneService()
								&& type == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this,
									R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						} else {
							Intent intent = new Intent(this,
									SetRingtoneService.class);
							intent.putExtra(
									"com.garvario.aghanisaudi2016.SetRingtoneService.AUDIO_ITEM",
									trackInfo);
							intent.putExtra(
									"com.garvario.aghanisaudi2016.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							intent.putExtra(
									"com.garvario.aghanisaudi2016.SetRingtoneService.RINGTONE_TYPE",
									type);
							startService(intent);
						}
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			// getTypeLabel throws for any type other than ringtone, notification or alarm.
			Toast.makeText(this, getString(
					R.string.unable_to_set_no_external_storage,
					getTypeLabel(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the manager to load the saved playlist file, passing maxAge in milliseconds. onCreate
	 * passes 86400000 (24 hours) normally and 0 while track info is being restored, and onRestart
	 * passes 86400000.
	 */
	private void requestPlaylistLoad(long maxAge) {
		Intent intent = new Intent(
				"com.garvario.aghanisaudi2016.Audio69644.PlaylistManager.action.LOAD",
				null, this, Audio69644_PlaylistManager.class);
		intent.putExtra(
				"com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILENAME);
		intent.putExtra(
				"com.garvario.aghanisaudi2016.PlaylistManager.extra.MAX_AGE_MILLISECS",
				maxAge);
		startService(intent);
	}

	/**
	 * Creates the adapter on first use and afterwards only swaps its playlist, which is what lets
	 * playTrack read items from it.
	 */
	void updateList(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						com.garvario.aghanisaudi2016.R.layout.audio_list_row_audio69644));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			// Reads the first visible row and its pixel offset written by saveListPosition; with
			// nothing saved both are 0, which puts the list at its top.
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int index;
				int top;
				index = prefs.getInt(PREF_LIST_INDEX, 0);
				top = prefs.getInt(PREF_LIST_TOP, 0);
				getListView().setSelectionFromTop(index, top);
			}
			if (pendingTrackScroll && playlist != null && audioService != null) {
				Playlist audioPlaylist = audioService.getPlaylist();
				boolean playlistsAreEqual = playlist.isSamePlaylist(audioPlaylist);
				// Example: auto-play is off, auto-play-new is on and the service holds another
				// playlist, so track 0 starts; if the service holds the same playlist, nothing
				// starts.
				if (audioService.shouldAutoPlay()
						|| (audioService.shouldAutoPlayNew() && !playlistsAreEqual)) {
					playTrack(0);
				}
				// Cleared even when nothing plays, so the check runs once per request.
				pendingTrackScroll = false;
			}
		}
	}

	/**
	 * Shows the shuffle-on image only for SHUFFLE; any other order shows shuffle off.
	 */
	void updateShuffleIndicator(PlayOrder playlistMode) {
		ImageView v = (ImageView) findViewById(R.id.indicator_shuffle);
		if (v != null) {
			switch (playlistMode) {
			case SEQUENTIAL:
				v.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				v.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				v.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the order to the activity's playlist, shuffling it for SHUFFLE, then applies it to
	 * the service's playlist, persists the order and shows the toast.
	 */
	private void setPlayOrder(PlayOrder playOrder, String toast) {
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist audioPlaylist = null;
		if (audioService != null) {
			audioPlaylist = audioService.getPlaylist();
		}
		if (audioPlaylist != null) {
			audioPlaylist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				// The service's playlist is reshuffled only when its order differs from the
				// activity's, so a service playlist already in the activity's order is not
				// shuffled again.
				boolean refreshShuffle = true;
				if (playlist != null) {
					boolean playlistsAreEqual = audioPlaylist.hasSameOrder(playlist);
					if (playlistsAreEqual) {
						refreshShuffle = false;
					}
				}
				if (refreshShuffle) {
					audioPlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(playOrder);
		// Stored under PREF_PLAYLIST_MODE, which getPlayOrder reads first, so the choice outlives
		// the activity and beats the playlist's own order.
		SharedPreferences prefs = getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREF_PLAYLIST_MODE, playOrder.name());
				editor.commit();
			}
		}
		// Menu callers pass null to change the order without a message.
		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	/**
	 * Maps each RepeatMode to its indicator image; any other value shows repeat off.
	 */
	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView v = (ImageView) findViewById(R.id.indicator_repeat);
		if (v != null) {
			switch (repeatMode) {
			case OFF:
				v.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				v.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				v.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				v.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Sets the mode on the service and on the activity's playlist, redraws the indicator and
	 * persists the mode under PREF_REPEAT_MODE for getRepeatMode; a null or empty toast skips the
	 * message.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toast) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences prefs = getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREF_REPEAT_MODE, repeatMode.name());
				editor.commit();
			}
		}
		if (toast != null && toast.length() > 0) {
			showToast(toast);
		}
	}

	/**
	 * One Toast is created lazily and reused, getting new text on each call; null or empty text
	 * shows nothing.
	 */
	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * Shows exactly one of play and pause: pause only when isPlaying is true and the service holds
	 * this playlist, play otherwise. Each button is looked up once and cached.
	 */
	void updatePlayPauseButtons(boolean isPlaying) {
		if (isPlaying && isPlayingPlaylist()) {
			isPlaying = true;
		} else {
			isPlaying = false;
		}
		// Locate and reconfigure the play button
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		// Locate and reconfigure the pause button
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * True only when the cache service is connected, the URI is non-empty and a file exists at the
	 * cache path for that URI.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Selects index in the activity's playlist, hands the playlist to the service with auto-play
	 * off and starts the service's play action with TRACK_INDEX. Reading the item from the list
	 * adapter needs updateList to have set an adapter first. Without a bound service, the same
	 * intent also binds it; when already bound, the controls refresh at once.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem trackInfo = (AudioItem) getListAdapter().getItem(index);
		if (trackInfo != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.playlistChanged();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			intent.putExtra(
					"com.garvario.aghanisaudi2016.extra.TRACK_INDEX",
					index);
			startService(intent);
			// Clearing the cached title view makes the next updateControls set the title from the
			// service's now-playing text, since it only does so when the view is null.
			trackTitleView = null;
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, audioConnection, BIND_AUTO_CREATE);
			} else {
				updateControls();
			}
		}
	}

	/*
	 * Hands the given playlist to the service, keeping the service's current
	 * track selected in it.
	 */
	void syncServicePlaylist(Playlist loadedPlaylist) {
		// Nothing happens without a service or without a playlist to hand over.
		if (audioService != null && loadedPlaylist != null) {
			Playlist audioPlaylist = audioService.getPlaylist();
			if (audioPlaylist != null) {
				// The static comparison state is reset before equals.
				Playlist.prepareComparison();
				// When the service's playlist equals the activity's, the index work is skipped and
				// only the state is copied.
				if (!audioPlaylist.equals(playlist)) {
					// A service playing some other playlist keeps it, and nothing is handed over.
					if (!audioPlaylist.isSamePlaylist(loadedPlaylist)) {
						return;
					}
					// Example: the service is on index 3 and its item there is the service's
					// current item, so index 3 is carried over. Otherwise the current item is
					// searched in loadedPlaylist by item, then by URI, leaving -1 if neither
					// matches.
					int index = audioPlaylist.getCurrentIndex();
					if (index == -1
							|| !AudioItem.isSameTrack(audioPlaylist.getItem(index),
									audioService.getCurrentItem())) {
						AudioItem currentTrack = audioService.getCurrentItem();
						if (currentTrack != null) {
							index = loadedPlaylist.indexOf(currentTrack);
							if (index == -1) {
								index = loadedPlaylist.indexOfUri(currentTrack.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or out of range leaves loadedPlaylist's own selection in
					// place.
					if (loadedPlaylist.isValidIndex(index)) {
						loadedPlaylist.setCurrentIndex(index);
					}
				}
				// Copying the service's state lets the list show the current track as playing or
				// paused.
				loadedPlaylist.setState(audioService.getState());
			}
			// Also reached when the service had no playlist; the service then simply receives this
			// one.
			audioService.setPlaylist(loadedPlaylist);
			audioService.playlistChanged();
		}
	}

	private void setTimeTotal(String text) {
		if (timeTotal == null) {
			timeTotal = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotal != null) {
			timeTotal.setText(text);
		}
	}

	/**
	 * Label used in the storage and live-stream toasts; any other type throws.
	 */
	private String getTypeLabel(int type) {
		String text = "";
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			text = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			text = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			text = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return text;
	}

	void setTimeCurrent(String text) {
		if (timeCurrent == null) {
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(text);
		}
	}

	/**
	 * Also records the text in statusText, which survives recreation and is compared by the
	 * receivers; the view is looked up once and cached.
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
	 * Builds a playlist shell with this activity's id, order, repeat mode and owner, places it in
	 * the manager's static slot and asks the manager to fill it from the four resource arrays and
	 * save it afterwards. The spinner shows until Audio69644$PlaylistManagerReceiver hears the
	 * result. If the builder returns null, the user is told and the list is refreshed with the
	 * existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent(
				"com.garvario.aghanisaudi2016.Audio69644.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio69644_PlaylistManager.class);
		Playlist loadingPlaylist = new PlaylistBuilder(this)
				.setId(PLAYLIST_BASE_URI)
				.setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(getPlayOrder())
				.setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
		if (loadingPlaylist != null) {
			// The slot is filled before the service starts; the receiver later reads the expanded
			// playlist from the same slot.
			Audio69644_PlaylistManager.setLoadedPlaylist(loadingPlaylist);
			intent.putExtra(
					"com.garvario.aghanisaudi2016.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio69644_track_files);
			intent.putExtra(
					"com.garvario.aghanisaudi2016.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio69644_track_titles);
			intent.putExtra(
					"com.garvario.aghanisaudi2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio69644_track_descriptions);
			intent.putExtra(
					"com.garvario.aghanisaudi2016.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio69644_track_types);
			intent.putExtra(
					"com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME",
					PLAYLIST_FILENAME);
			intent.putExtra(
					"com.garvario.aghanisaudi2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
					true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}

	/**
	 * Repeat mode comes from preferences, defaulting to OFF when nothing is stored. Enum.valueOf
	 * returns a constant or throws on an unknown stored name, so the fallbacks to the playlist,
	 * the service and OFF run only if no preferences object is returned.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString(PREF_REPEAT_MODE,
					RepeatMode.OFF.name()));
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
	 * Same scheme as getRepeatMode, with SEQUENTIAL as the stored default and final fallback.
	 */
	final PlayOrder getPlayOrder() {
		PlayOrder playlistMode = null;
		SharedPreferences prefs = getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		if (prefs != null) {
			playlistMode = PlayOrder.valueOf(prefs.getString(
					PREF_PLAYLIST_MODE, PlayOrder.SEQUENTIAL.name()));
		}
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlayOrder();
			} else if (audioService != null) {
				playlistMode = audioService.getPlayOrder();
			} else {
				playlistMode = PlayOrder.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/**
	 * Records the first visible row and its top offset in pixels, plus the playlist's state and
	 * current index. For example, row 4 scrolled 12 pixels up stores 4 and -12, and updateList
	 * reads the row and offset back.
	 */
	private void saveListPosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt(PREF_LIST_INDEX, index);
				editor.putInt(PREF_LIST_TOP, top);
				if (playlist != null) {
					editor.putString(PREF_PLAYER_STATE, playlist.getState().name());
					editor.putInt(PREF_CURRENT_TRACK, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when both the service and the playlist exist and the service's playlist is the
	 * same playlist; controls, buttons and both playback-related receivers use it as their gate.
	 */
	final boolean isPlayingPlaylist() {
		if (audioService != null && playlist != null) {
			Playlist audioPlaylist = audioService.getPlaylist();
			if (playlist.isSamePlaylist(audioPlaylist)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A missing TelephonyManager counts as having a phone, so only a device that reports
	 * PHONE_TYPE_NONE returns false.
	 */
	private boolean hasPhoneService() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (telephonyManager == null
				|| (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE)) {
			return true;
		}
		return false;
	}

	/**
	 * Share text prefers the service's now-playing text, skipped when it is the no-track string,
	 * followed by the track URI when the item shows it. Without a current service track, the
	 * activity's current item is described by getListeningText. An empty result falls back to the
	 * app's display name, and the text goes into a plain-text ACTION_SEND intent.
	 */
	private Intent createShareIntent() {
		String shareText = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			String audioTitle = audioService.getNowPlayingText();
			if (audioTitle != null && audioTitle.length() > 0
					&& !audioTitle.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, audioTitle);
			}
			AudioItem trackInfo = audioService.getCurrentItem();
			if (trackInfo != null && trackInfo.isUriShown()) {
				if (shareText.length() > 0) {
					shareText += " ";
				}
				shareText += trackInfo.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareText = getListeningText(playlist.getCurrentItem());
		}
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ActionBarHelper.getDisplayName(
					this, theme));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	/**
	 * Before the options menu exists there is no refresh item, so the request is remembered and
	 * onCreateOptionsMenu applies it.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem
					.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Also drops a remembered request, so a spinner asked for earlier does not appear later.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * Looks the seek bar up on every call because onStop clears it. The bar is enabled only while
	 * the service plays this playlist. It is then sized to the track duration, set to the current
	 * position and given a fresh SeekListener, and the play or pause button is matched to the
	 * service. A position or duration of -1 shows 0:00.
	 */
	final void updateControls() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack()) {
					seekBar.setMax(audioService.getDuration());
					// playTrack and onStop clear the title view, which lets this refresh the title
					// from the service.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setTimeCurrent(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					int duration = audioService.getDuration();
					if (duration != -1) {
						setTimeTotal(TimeFormatter.format(duration));
					} else {
						setTimeTotal("0:00");
					}
					if (audioService.isPlaying()) {
						// The progress updater is scheduled one second later, and only while
						// playing; a paused track keeps a static position.
						seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new SeekListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Puts the activity's playlist in the manager's static slot and asks the manager to write it
	 * to PLAYLIST_FILENAME; the PLAYLIST_SAVED reply changes nothing on screen.
	 */
	final void savePlaylist() {
		Intent intent = new Intent(
				"com.garvario.aghanisaudi2016.Audio69644.PlaylistManager.action.SAVE",
				null, this, Audio69644_PlaylistManager.class);
		intent.putExtra(
				"com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME",
				PLAYLIST_FILENAME);
		Audio69644_PlaylistManager.setLoadedPlaylist(playlist);
		startService(intent);
	}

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
	 * Handles the control buttons and indicator boxes by view id.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// The activity's playlist is handed over first, so Play always plays this
					// screen's list, from its current index, or from 0 without a playlist.
					audioService.setPlaylist(playlist);
					audioService.playlistChanged();
					Intent intent = new Intent(audioService.getPlayAction(), null,
							this, audioService.getClass());
					intent.putExtra(
							"com.garvario.aghanisaudi2016.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra(
							"com.garvario.aghanisaudi2016.extra.PLAYER_TYPE",
							0);
					startService(intent);
					Analytics.trackEvent("Audio",
							"Play", "Audio69644");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null,
							this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null,
							this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// With the service on this playlist, skipping goes through the service; otherwise
				// only the selection in the local playlist moves and the rows are redrawn.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null,
							this, audioService.getClass()));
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
					startService(new Intent(audioService.getNextAction(), null,
							this, audioService.getClass()));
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
				// Toggles between the two orders; any order other than SEQUENTIAL switches to
				// SEQUENTIAL.
				if (getPlayOrder() == PlayOrder.SEQUENTIAL) {
					setPlayOrder(PlayOrder.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setPlayOrder(PlayOrder.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, toasting the new mode.
				final RepeatMode repeatMode = getRepeatMode();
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
	 * The group id chooses the action and the item id carries the list position.
	 * onCreateContextMenu stores the position without listOffset, so the offset is added here.
	 * Items with id -1 and unknown groups go to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		int id = item.getItemId();
		if (id != -1) {
			id += listOffset;
			handled = true;
			switch (item.getGroupId()) {
			case 18:
				// If the track is the service's current track on this playlist, playback rewinds
				// to 0 and its cached size is reset; otherwise only the cached size is reset. Rows
				// are redrawn when either happened.
				if (audioService != null && playlist != null) {
					boolean cleanCached;
					if (playlist.isSamePlaylist(audioService.getPlaylist())
							&& playlist.isCurrentIndex(id)) {
						audioService.playlistChanged();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setSize(playlist.getUriAt(id),
									0);
						}
						cleanCached = true;
					} else if (audioCacheService != null) {
						audioCacheService.setSize(playlist.getUriAt(id), 0);
						cleanCached = true;
					} else {
						cleanCached = false;
					}
					if (cleanCached) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 17:
				if (audioService != null && playlist != null) {
					// Stops only when the item is the service's current track on this playlist.
					boolean serviceMatchesPlaylist = playlist
							.isSamePlaylist(audioService.getPlaylist());
					boolean stopTrack = (serviceMatchesPlaylist && playlist
							.isCurrentIndex(id));
					if (stopTrack) {
						audioService.playlistChanged();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getStopAction(), null,
								this, audioService.getClass()));
					}
				}
				break;
			case 16:
				if (audioService != null && playlist != null) {
					// Pauses only under the same condition as stopping.
					boolean serviceMatchesPlaylist = playlist
							.isSamePlaylist(audioService.getPlaylist());
					boolean pauseTrack = (serviceMatchesPlaylist && playlist
							.isCurrentIndex(id));
					if (pauseTrack) {
						audioService.playlistChanged();
						audioService.setAutoPlay(false);
						startService(new Intent(audioService.getPauseAction(), null,
								this, audioService.getClass()));
					}
				}
				break;
			case 15:
				// Both of these groups start the track through playTrack and log a play event.
				playTrack(id);
				Analytics.trackEvent("Audio",
						"Play", "Audio69644");
				break;
			case 14:
				playTrack(id);
				Analytics.trackEvent("Audio",
						"Play", "Audio69644");
				break;
			case 11:
				if (playlist != null) {
					AudioItem trackInfo = playlist.getItem(id);
					// Only downloadable, non-live tracks are fetched. The connected cache service
					// is used directly; otherwise a DOWNLOAD intent starts the cache service with
					// AUTOPLAY set.
					if (trackInfo != null && trackInfo.isDownloadable()
							&& !trackInfo.getSourceType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(trackInfo.getUri(), false,
									true);
						} else {
							Intent service = new Intent(
									"com.garvario.aghanisaudi2016."
											+ "AudioCache.action."
											+ "DOWNLOAD", null,
									getApplicationContext(),
									AudioCacheService.class);
							service.putExtra(
									"com.garvario.aghanisaudi2016."
											+ "extra." + "FROM_URI",
									trackInfo.getUri());
							service.putExtra(
									"com.garvario.aghanisaudi2016."
											+ "extra." + "AUTOPLAY", true);
							startService(service);
						}
						Analytics.trackEvent("Audio",
								"Play", "Audio69644");
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem trackInfo = playlist.getItem(id);
					// Same as the download above, but without auto-play and without the analytics
					// event.
					if (trackInfo != null && trackInfo.isDownloadable()
							&& !trackInfo.getSourceType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(trackInfo.getUri(), false,
									false);
						} else {
							Intent service = new Intent(
									"com.garvario.aghanisaudi2016."
											+ "AudioCache.action."
											+ "DOWNLOAD", null,
									getApplicationContext(),
									AudioCacheService.class);
							service.putExtra(
									"com.garvario.aghanisaudi2016."
											+ "extra." + "FROM_URI",
									trackInfo.getUri());
							service.putExtra(
									"com.garvario.aghanisaudi2016."
											+ "extra." + "AUTOPLAY", false);
							startService(service);
						}
					}
				}
				break;
			case 13:
				if (playlist != null) {
					// Cancelling needs a connected cache service; without one nothing happens.
					if (audioCacheService != null) {
						AudioItem trackInfo = playlist.getItem(id);
						if (trackInfo != null) {
							audioCacheService.cancelDownload(trackInfo.getUri());
						}
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem trackInfo = playlist.getItem(id);
					if (trackInfo != null) {
						// Deleting uses the connected cache service or, failing that, a DELETE
						// intent to the cache service.
						if (audioCacheService != null) {
							audioCacheService.deleteCached(trackInfo.getUri());
						} else {
							Intent service = new Intent(
									"com.garvario.aghanisaudi2016.AudioCache.action.DELETE",
									null, getApplicationContext(),
									AudioCacheService.class);
							service.putExtra(
									"com.garvario.aghanisaudi2016.extra.FROM_URI",
									trackInfo.getUri());
							startService(service);
						}
					}
				}
				break;
			case 1:
				// Each of these groups is also gated by the same flag when the menu is built.
				if (ringtoneEnabled) {
					setAsSound(id, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setAsSound(id, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setAsSound(id, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
					// Shares one track's description; a missing playlist or item shows a toast,
					// and no activity is started.
					Intent intent = null;
					if (playlist != null) {
						AudioItem track = playlist.getItem(id);
						if (track != null) {
							String shareText = getListeningText(track);
							if (shareText.length() == 0) {
								shareText = getString(R.string.listening_to,
										ActionBarHelper.getDisplayName(this, theme));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, shareText);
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
			case 6:
				if (playlist != null) {
					AudioItem trackInfo = playlist.getItem(id);
					if (trackInfo != null) {
						trackInfo.getSourceType().isLiveStream();
						// The item is kept for onPrepareDialog, which starts the info task when
						// progress dialog 3 is shown.
						pendingTrackInfoItem = trackInfo;
						showDialog(3);
					}
				}
				break;
			default:
				handled = super.onContextItemSelected(item);
				break;
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	/**
	 * Inflates the layout and the music controls stub, wires the buttons, applies the theme and
	 * restores saved fields. It then picks how the playlist arrives: built here, loaded by the
	 * manager, or already being handled by the manager.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.garvario.aghanisaudi2016.R.layout.audio_list);

		final ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.music_controls);
			// With NO_ID the inflated controls keep their own view ids, which the lookups below
			// rely on.
			musicControls.setInflatedId(View.NO_ID);
			// This causes the ViewStub to inflate the view it contains and to
			// return a reference to that view:
			final View v = musicControls.inflate();
			if (v == null) {
				musicControls.setVisibility(View.GONE);
			} else {
				// Change any text colors on the title box if need be:
				final TextView title = (TextView) v
						.findViewById(R.id.track_title);
				if (title != null) {
					try {
						// parseColor throws IllegalArgumentException for a malformed string; the
						// exception is caught so the default color stays.
						title.setTextColor(Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
					}
				}
			}
		}
		// Hook up the standard buttons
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
		final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		View box = findViewById(R.id.indicator_shuffle_box);
		if (box != null) {
			box.setOnClickListener(this);
		}
		box = findViewById(R.id.indicator_repeat_box);
		if (box != null) {
			box.setOnClickListener(this);
		}
		Analytics.initAnalytics(this);
		if (theme == -1) {
			theme = ActionBarHelper.getThemeIndex(this);
		}
		final ActionBar bar = getSupportActionBar();
		if (bar != null) {
			final boolean shouldUseHomeAsUp = homeAsUpHelper.shouldUseHomeAsUp(
					this, "classic");
			ActionBarHelper.configureActionBar(bar, false, shouldUseHomeAsUp);
			ActionBarHelper.applyTheme(this, bar, theme);
		}
		final ListView list = getListView();
		registerForContextMenu(list);
		backgroundImage = ((ImageView) findViewById(R.id.background_image));
		if (backgroundImage != null) {
			backgroundImage.setImageResource(
					R.drawable.audio69644_background_image);
		}
		final View titleBarFrosting = findViewById(R.id.background_frosting);
		if (titleBarFrosting != null) {
			// A half-transparent dark gray: in ARGB, alpha 0x7F over the color 0x333333.
			titleBarFrosting.setBackgroundColor(0x7F333333);
		}
		boolean restoringTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			pendingTrackInfoItem = savedInstanceState
					.getParcelable("GettingTrackInfo");
			// Track info is being restored when a pending item was saved or the info dialog was
			// open.
			restoringTrackInfo = pendingTrackInfoItem != null ? true
					: showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState
					.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// Reapplies the saved title so it survives recreation.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}
		pendingTrackScroll = false;
		// While the manager is busy, its result will arrive through the receiver registered in
		// onStart, so no new request is made.
		if (!Audio69644_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistIsExpandable = Playlist.isExpandable(this,
					R.array.Audio69644_track_types,
					R.array.Audio69644_track_files);
			if (playlistIsExpandable) {
				/*
				 * The playlist is expandable, so request that the Playlist
				 * Manager load it asynchronously.
				 */
				needRefreshAction = true;
				// Passes a one-day maximum age (86400000 ms) normally, and 0 while restoring track
				// info.
				requestPlaylistLoad(!showingTrackInfo && !restoringTrackInfo ? 86400000L
						: 0L);
			} else {
				// The playlist is not expandable, so build it here.
				playlist = new PlaylistBuilder(this)
						.setId(PLAYLIST_BASE_URI)
						.setTracks(
								this,
								R.array.Audio69644_track_files,
								R.array.Audio69644_track_titles,
								R.array.Audio69644_track_descriptions,
								R.array.Audio69644_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(getPlayOrder())
						.setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
				updateList(list);
			}
		} else {
			/*
			 * The Playlist Manager is currently loading or expanding the
			 * playlist.
			 */
			if (savedInstanceState == null) {
				playlistIsExpandable = Playlist.isExpandable(this,
						R.array.Audio69644_track_types,
						R.array.Audio69644_track_files);
				needRefreshAction = playlistIsExpandable;
			}
			// The spinner shows only for an expansion, not for a load.
			if (Audio69644_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// Let the volume buttons control the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		AppInitializer.initialize(this);
		final WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		// The display rotation at creation is kept in rotation.
		final Display display = wm.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Builds the per-track menu only for a valid playlist index. The group id names the action and
	 * the item id is the raw list position. The ringtone entry needs a phone radio, and the other
	 * entries follow their enabled flags.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasPhoneService()) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Dialog ids: 0 is the about box, 2 is the track info view with flag listeners for OK and
	 * cancel, and 3 is an indeterminate progress dialog with a cancel listener.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(
					com.garvario.aghanisaudi2016.R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new ClickFlagListener(this))
					.setOnCancelListener(new CancelFlagListener(this))
					.create();
			break;
		case 3:
			final ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskListener2(this));
			dialog = progressDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The share provider gets the intent built at menu creation. The refresh item is kept only
	 * when needRefreshAction is set, and a spinner requested earlier is shown now that the item
	 * exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(com.garvario.aghanisaudi2016.R.menu.audio_list_options_menu,
				menu);
		if (shareMenuEnabled) {
			final MenuItem item = menu.findItem(com.garvario.aghanisaudi2016.R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item
						.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(com.garvario.aghanisaudi2016.R.id.share);
		}
		ActionBarHelper.inflateMenuExtras(inflater, menu);
		if (needRefreshAction) {
			refreshItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any running info task and drops the references to the service, the pending item and
	 * the background image drawables.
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
		pendingTrackInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Negative indices are ignored; any other index starts through playTrack.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
			Analytics.trackEvent("Audio",
					"Play", "Audio69644");
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Shuffle items return unhandled, so ActionBarHelper and the superclass also see them, while
	 * repeat items count as handled only when there is a playlist. Refresh saves the list position
	 * first so updateList can restore it after the expansion. The current-track item always shows
	 * the no-current-track toast.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case com.garvario.aghanisaudi2016.R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null,
						this, audioService.getClass()));
			}
			handled = true;
			break;
		case com.garvario.aghanisaudi2016.R.id.refresh:
			saveListPosition();
			expandPlaylist();
			Analytics.trackEvent("Audio",
					"Refresh", "Audio69644");
			Analytics.trackEventWithLabel("Audio",
					"Refresh", null);
			handled = true;
			break;
		case com.garvario.aghanisaudi2016.R.id.share:
			startActivity(createShareIntent());
			handled = true;
			break;
		case com.garvario.aghanisaudi2016.R.id.shuffle_mode_on:
			setPlayOrder(PlayOrder.SHUFFLE, null);
			handled = false;
			break;
		case com.garvario.aghanisaudi2016.R.id.shuffle_mode_off:
			setPlayOrder(PlayOrder.SEQUENTIAL, null);
			handled = false;
			break;
		case com.garvario.aghanisaudi2016.R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case com.garvario.aghanisaudi2016.R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case com.garvario.aghanisaudi2016.R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case com.garvario.aghanisaudi2016.R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
			}
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		if (!handled) {
			handled = ActionBarHelper.handleMenuItem(this, item);
			if (!handled) {
				handled = super.onOptionsItemSelected(item);
			}
		}
		return handled;
	}

	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// The list position is saved on every pause so updateList can restore it.
		saveListPosition();
		retainingConfiguration = false;
	}

	/**
	 * Prepare one of the dialogs.
	 * 
	 * @param id
	 *            the dialog to prepare
	 * @param dialog
	 *            the dialog instance
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// The info view is filled only while the info flag is set and the dialog view exists;
			// each empty field hides its heading, divider line and text together.
			if (showingTrackInfo && trackInfoView != null) {
				final TextView title = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (title != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						title.setText(trackInfoTitle);
					} else {
						title.setText(getString(R.string.track_has_no_title));
					}
				}
				final View artistHeading = trackInfoView
						.findViewById(R.id.artist_heading);
				final View artistLine = trackInfoView
						.findViewById(R.id.artist_line);
				final TextView artist = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artist != null) {
						artist.setText(trackInfoArtist);
						artist.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artist != null) {
						artist.setVisibility(View.GONE);
					}
				}
				final View albumHeading = trackInfoView
						.findViewById(R.id.album_heading);
				final View albumLine = trackInfoView
						.findViewById(R.id.album_line);
				final TextView album = (TextView) trackInfoView
						.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (album != null) {
						album.setText(trackInfoAlbum);
						album.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (album != null) {
						album.setVisibility(View.GONE);
					}
				}
				final View yearHeading = trackInfoView
						.findViewById(R.id.year_heading);
				final View yearLine = trackInfoView
						.findViewById(R.id.year_line);
				final TextView year = (TextView) trackInfoView
						.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (year != null) {
						year.setText(trackInfoYear);
						year.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (year != null) {
						year.setVisibility(View.GONE);
					}
				}
				final View shoutcastHeading = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				final View shoutcastLine = trackInfoView
						.findViewById(R.id.shoutcast_line);
				final TextView shoutcast = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcast != null) {
						shoutcast.setText(trackInfoShoutcast);
						shoutcast.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcast != null) {
						shoutcast.setVisibility(View.GONE);
					}
				}
				final View descriptionHeading = trackInfoView
						.findViewById(R.id.description_heading);
				final View descriptionLine = trackInfoView
						.findViewById(R.id.description_line);
				final TextView description = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (description != null) {
						description.setText(trackInfoDescription);
						description.setVisibility(View.VISIBLE);
						// Post the scroll restore so it runs after layout.
						final ScrollView scroller = (ScrollView) trackInfoView
								.findViewById(R.id.scrollview);
						if (scroller != null) {
							scroller.post(new ScrollToRunnable(this, scroller));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (description != null) {
						description.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			// For the progress dialog, a task is chosen by source: RemoteTrackInfoTask on the URI
			// for a live stream, MediaMetadataTask on an asset file descriptor for a bundled
			// asset, and UrlInfoTask on the URI otherwise. infoTask keeps the task so onDestroy
			// can cancel it.
			final AudioItem pendingItem = pendingTrackInfoItem;
			if (pendingItem != null) {
				if (pendingItem.getSourceType().isLiveStream()) {
					pendingTrackInfoItem = pendingItem;
					final MetadataCallback2 callback = new MetadataCallback2(
							this, pendingItem);
					final RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(
							callback);
					infoTask = remoteTask;
					remoteTask.execute(pendingItem.getUri());
				} else {
					pendingTrackInfoItem = pendingItem;
					final ShowTrackInfoCallback callback = new ShowTrackInfoCallback(
							this, pendingItem);
					if (pendingItem.isAsset()) {
						final MediaMetadataTask mediaTask = new MediaMetadataTask(
								callback);
						infoTask = mediaTask;
						try {
							final String path = pendingItem.getUri();
							final String folder = (playlist != null) ? playlist.getFolder() : null;
							final String filename;
							// Example: folder "audio" and URI "a.mp3" open "audio/a.mp3"; a null
							// or empty folder opens the URI as given.
							if (folder != null && !"".equals(folder)) {
								filename = folder + "/" + path;
							} else {
								filename = path;
							}
							final AssetFileDescriptor afd = getAssets()
									.openFd(filename);
							mediaTask.execute(afd);
						} catch (IOException iOException) {
							iOException.printStackTrace();
							infoTask = null;
							pendingTrackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoErrorRunnable2(
										this, pendingItem));
							}
						}
					} else {
						final UrlInfoTask urlTask = new UrlInfoTask(callback);
						infoTask = urlTask;
						urlTask.execute(pendingItem.getUri());
					}
				}
			} else {
				// Without a pending item, an error is posted and an analytics event is logged.
				if (handler != null) {
					handler.post(new UnableToGetTrackInfoRunnable(this));
				}
				Analytics.trackEventWithLabel("Audio",
						"Show Track Info",
						"Error (AudioItem null)");
			}
		} else if (id == 0) {
			AboutDialogs.updateAnalyticsNotice(dialog);
		}
	}

	/**
	 * Update the menu prior to display.
	 * 
	 * @param menu
	 *            the menu to update.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		/*
		 * Make sure the checkboxes match the current playlist mode every time
		 * the menu is pulled down.
		 */
		MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				final int id;
				// Any order other than SEQUENTIAL checks the shuffle-on entry.
				if (getPlayOrder() == PlayOrder.SEQUENTIAL) {
					id = R.id.shuffle_mode_off;
				} else {
					id = R.id.shuffle_mode_on;
				}
				final MenuItem shuffleMode = subMenu.findItem(id);
				if (shuffleMode != null) {
					shuffleMode.setChecked(true);
				}
			}
		}
		/*
		 * Make sure the radio buttons match the current repeat mode every time
		 * the menu is pulled down.
		 */
		menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				final int id;
				final RepeatMode repeatMode = getRepeatMode();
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
					id = R.id.repeat_mode_off;
					break;
				}
				final MenuItem item = subMenu.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * When the playlist is expandable, the manager's last status decides: EXPANDED expands again,
	 * SAVED reloads the file with a one-day maximum age, and any other status changes nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistIsExpandable) {
			ActivityTracker.onRestart();
			final PlaylistStatus status = Audio69644_PlaylistManager
					.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				requestPlaylistLoad(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume applies it to the list view.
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
		// Set before a configuration change; onPause sets it back to false.
		retainingConfiguration = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle writeState) {
		// The bundle keys must match those read in onCreate and onRestoreInstanceState.
		super.onSaveInstanceState(writeState);
		listState = getListView().onSaveInstanceState();
		writeState.putParcelable("listState", listState);
		if (pendingTrackInfoItem != null) {
			writeState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
		}
		writeState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// Remember the scroll position of the track info, if it is showing:
		if (showingTrackInfo && trackInfoView != null) {
			final View v = trackInfoView.findViewById(R.id.scrollview);
			if (v != null) {
				trackInfoScrollY = v.getScrollY();
				// Without this entry, onCreate reads a scroll offset of 0.
				writeState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		writeState.putString("TrackInfoTitle", trackInfoTitle);
		writeState.putString("TrackInfoAlbum", trackInfoAlbum);
		writeState.putString("TrackInfoArtist", trackInfoArtist);
		writeState.putString("TrackInfoYear", trackInfoYear);
		writeState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		writeState.putString("TrackInfoDescription", trackInfoDescription);
		writeState.putBoolean("StartProgressWhenActionReady",
				startProgressWhenReady);
		writeState.putBoolean("NeedRefreshAction", needRefreshAction);
		writeState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		writeState.putString("StatusText", statusText);
	}

	/**
	 * Binds the service only when it is neither bound nor binding, and creates each receiver only
	 * when it is null, so repeated starts after onStop keep one registration each. The controls
	 * are synced at the end, once the receivers are in place.
	 */
	@Override
	protected void onStart() {
		Intent intent;
		IntentFilter filter;
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.updateActionBarTheme(getSupportActionBar(), theme);
		playerType = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			// PLAYER_TYPE is fixed at 0, matching the play intent in onClick.
			intent = new Intent("com.garvario.aghanisaudi2016.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.garvario.aghanisaudi2016.extra.PLAYER_TYPE",
					0);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			filter = new IntentFilter("com.garvario.aghanisaudi2016.broadcast.STATE_CHANGED");
			filter.addAction("com.garvario.aghanisaudi2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.garvario.aghanisaudi2016.broadcast.POSITION_CHANGED");
			filter.addAction("com.garvario.aghanisaudi2016.broadcast.TRACK_CHANGED");
			filter.addAction("com.garvario.aghanisaudi2016.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio69644$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			filter = new IntentFilter("com.garvario.aghanisaudi2016.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.garvario.aghanisaudi2016.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio69644$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			filter = new IntentFilter(
					"com.garvario.aghanisaudi2016.Audio69644.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.garvario.aghanisaudi2016.Audio69644.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.garvario.aghanisaudi2016.Audio69644.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.garvario.aghanisaudi2016.Audio69644.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.garvario.aghanisaudi2016.Audio69644.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio69644$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// Bring the seek bar, times and title in line with the service
		updateControls();
		Analytics.startSession(this, "Audio");
	}

	/**
	 * Runs in this order: save the playlist unless the manager is busy, cancel the cache sync
	 * task, unbind, and unregister the three receivers. It then drops the cached title and seek
	 * bar views so the next start looks them up again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// Save the playlist unless the manager is already busy with it:
		if (playlistIsExpandable
				&& !Audio69644_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			serviceBinding = false;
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

	/*
	 * Accessors for the helper classes (service connections, track-info callbacks and runnables).
	 */

	// A constant log flag; callers throw the result away.
	static boolean positionLoggingEnabled() {
		return false;
	}

	// A constant flag, passed to the service's auto-play setter.
	static boolean cacheLoggingEnabled() {
		return false;
	}

	// Drops the item whose track info was pending.
	void clearPendingItem() {
		pendingTrackInfoItem = null;
	}

	// Resets the saved scroll offset of the track info dialog.
	void resetTrackInfoScroll() {
		trackInfoScrollY = 0;
	}

	// Drops the finished or cancelled track info task.
	void clearInfoTask() {
		infoTask = null;
	}

	// Blinks the current time (the service was found paused).
	void startBlinking() {
		if (progressTicker != null) {
			progressTicker.startBlinking();
		}
	}

	/**
	 * Redraws both indicators from the persisted order and repeat mode.
	 */
	void updateIndicators() {
		updateShuffleIndicator(getPlayOrder());
		updateRepeatIndicator(getRepeatMode());
	}

	/**
	 * Goes through playTrack, so the list adapter must already exist.
	 */
	void playFirstTrack() {
		playTrack(0);
	}

	/**
	 * Stops the next updateList from auto-playing.
	 */
	void clearPendingTrackScroll() {
		pendingTrackScroll = false;
	}

	// Drops the cache state (the cache service disconnected).
	void clearAudioCache() {
		audioCache = null;
	}
}
