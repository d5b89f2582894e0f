/*
 * Shows one built-in playlist with transport, seek, shuffle and repeat controls, plus per-track
 * context actions for ringtones, sharing, track info and caching. The playlist is built directly
 * from resource arrays, or, when it is expandable, comes through LOAD, EXPAND and SAVE intents
 * whose outcome arrives at Audio69575$PlaylistManagerReceiver. Playback commands go out as
 * startService intents named by AudioService's own action getters. State comes back through
 * Audio69575$AudioServiceReceiver, which calls the package-visible helpers here. onStart binds the
 * service and registers three receivers, and onStop reverses both and drops the cached seekBar and
 * trackTitleView, so later calls look those views up again.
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

/**
 * List activity for one bundled playlist. It binds to AudioService for playback and talks to
 * Audio69575_PlaylistManager through intents and broadcasts. Shuffle and repeat modes are kept in
 * the "com.garvario.aghanisaudi2016.AudioActivity" preferences file.
 */
public class Audio69575 extends SherlockListActivity implements View.OnClickListener {
	private static boolean				firstLaunch		= true;
	/**
	 * Static, so one helper is shared by every instance. onCreate asks it whether to show
	 * home-as-up.
	 */
	private static HomeAsUpHelper		homeAsUpHelper	= new HomeAsUpHelper();
	private Audio69575$PlaylistManagerReceiver		playlistManagerReceiver;
	private CacheRefreshTask			trackInfoTask;
	private View						trackInfoView;
	/**
	 * The track-info scroll offset. onSaveInstanceState reads it from the dialog's scroll view,
	 * and it is restored under "TrackInfoScrollY".
	 */
	int									trackInfoScrollY;
	/**
	 * Fields shown by dialog 2 in onPrepareDialog. A null or empty value hides that field's
	 * heading, line and text. All of them are saved and restored with the instance state.
	 */
	String								trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast,
			trackInfoDescription;
	/**
	 * The item whose info is being fetched. Context group 6 sets it before showDialog(3). When it
	 * is found in a restored bundle, onCreate treats an info request as pending.
	 */
	AudioItem							trackInfoItem;
	/**
	 * The running info task started for dialog 3. onDestroy cancels it.
	 */
	InfoTask							infoTask;
	/**
	 * Set from Playlist.isExpandable in onCreate, or restored from the bundle. onRestart and
	 * onStop act on the manager only when it is true.
	 */
	private boolean						playlistExpandable;
	/**
	 * When true, the next updateListAdapter call with a playlist and a service may start track 0
	 * and then clear the flag. onCreate resets it to false.
	 */
	boolean								pendingTrackSync;
	/**
	 * The ListView state taken from the bundle in onRestoreInstanceState and applied once in
	 * onResume.
	 */
	private Parcelable					listState;
	private MenuItem					refreshMenuItem;
	/**
	 * True while progress is wanted but no refresh menu item exists yet. onCreateOptionsMenu shows
	 * the progress once the item is created.
	 */
	private boolean						refreshInProgress;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item. It is true for an expandable
	 * playlist.
	 */
	private boolean						needRefreshAction;
	boolean								showingTrackInfo;
	/**
	 * Added to list row positions to give playlist indices in onListItemClick and in both
	 * context-menu methods.
	 */
	private int							listOffset;
	Playlist							playlist;
	AudioCache							ringtoneTask;
	SeekBar								seekBar;
	TextView							currentTimeView;
	private TextView					totalTimeView;
	private TextView					trackTitleView;
	private ImageView					backgroundImage;
	private ImageButton					playButton, pauseButton;
	/**
	 * The last text passed to setTrackTitle, kept even when the title view is missing. The
	 * receivers compare it with no_track, and it is saved as "StatusText".
	 */
	String								statusText;
	AudioService						audioService;
	private Audio69575$AudioServiceReceiver			audioServiceReceiver;
	boolean								serviceBoundFlag;
	AudioCacheService					audioCacheService;
	private Audio69575$SetRingtoneReceiver			setRingtoneReceiver;
	/**
	 * -1 until onCreate asks ActionBarHelper for the theme index. Other code reads it for theming
	 * and for the share fallback text.
	 */
	int									themeIndex		= -1;

	private PlayerType					preferencesMode	= PlayerType.STREAM;

	/**
	 * Created on first use by showToast and then reused. Each call replaces its text.
	 */
	private Toast						toast			= null;
	/**
	 * serviceBound and bindRequested together keep onStart and playTrack from binding twice.
	 * onStop clears both after it unbinds.
	 */
	boolean								serviceBound	= false;
	private boolean						bindRequested	= false;

	private boolean						ringtoneEnabled			= true;
	private boolean						notificationEnabled		= true;
	private boolean						alarmEnabled			= true;
	private boolean						shareEnabled			= true;
	private boolean						shareMenuVisible		= true;
	boolean								pendingRefresh			= false;
	private final Handler	handler					= new Handler();

	private int							rotation				= -1;

	private boolean						retainingConfig;

	private ServiceConnection	serviceConnection		= new PlaybackServiceConnection(this);

	private ServiceConnection	cacheConnection			= new CacheServiceConnection(this);

	ProgressTicker				progressTicker			= new ProgressTicker(new BlinkRunnable(this));

	/**
	 * Posted on the seek bar 1000 ms after each updateSeekBar call made while the service is
	 * playing.
	 */
	Runnable	seekBarUpdater			= new ProgressUpdateRunnable(this);

	/**
	 * Builds the sharing text for one item. Example: title "Song", album "A", no artist and year
	 * "1999" give "Song (A, 1999)". A shown URI is then appended after a space. With no title, the
	 * URI alone is used.
	 */
	private String buildListeningText(AudioItem item) {
		String audioState = "";
		if (item != null) {
			String title = item.getTitle();
			if ((title != null) && (title.length() > 0)) {
				audioState = title;
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean augmentTitle = false;
				boolean hasAlbum = false;
				boolean hasArtist = false;
				boolean hasYear = false;
				if ((album != null) && (album.length() > 0)) {
					hasAlbum = true;
					augmentTitle = true;
				}
				if ((artist != null) && (artist.length() > 0)) {
					hasArtist = true;
					augmentTitle = true;
				}
				if ((year != null) && (year.length() > 0)) {
					hasYear = true;
					augmentTitle = true;
				}
				if (augmentTitle) {
					// The parts are joined in the order album, artist, year, with ", " between the
					// parts present. A single artist gives "Song (B)".
					audioState += " (";
					if (hasAlbum) {
						audioState += album;
						if (hasArtist) {
							audioState += ", " + artist;
						}
						if (hasYear) {
							audioState += ", " + year;
						}
					} else if (hasArtist) {
						audioState += artist;
						if (hasYear) {
							audioState += ", " + year;
						}
					} else if (hasYear) {
						audioState += year;
					}
					audioState += ")";
				}
				// When item.isUriShown() is true, item.getUri() is appended after a single space.
				if (item.isUriShown()) {
					if (audioState.length() > 0) {
						audioState += " ";
					}
					audioState += item.getUri();
				}
			} else {
				String fileName = item.getUri();
				if ((fileName != null) && (fileName.length() > 0)) {
					audioState = item.getUri();
				}
			}
		}
		// Always passed through listening_to, so a null item still formats an empty string.
		audioState = getString(R.string.listening_to, audioState);
		return audioState;
	}

	/**
	 * Checks run in a fixed order: external storage mounted, playlist present, valid index, item
	 * not a live stream, then phone capability. Each failed check shows its own toast. On success
	 * SetRingtoneService receives the item, the playlist folder and the type, and its result
	 * arrives as a broadcast for Audio69575$SetRingtoneReceiver.
	 */
	private void setRingtone(int adapterIndex, int type) {
		String result;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item;
				if (playlist.isValidIndex(adapterIndex)) {
					item = playlist.getItem(adapterIndex);
				} else {
					item = null;
				}
				if (item != null) {
					if (item.getSourceType().isLiveStream()) {
						result = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type));
						Toast.makeText(this, result, Toast.LENGTH_LONG).show();
					} else {
						boolean voiceCapable = isVoiceCapable();
						// Type 1 (R.string.ringtone in getRingtoneTypeName) needs a voice-capable
						// device. Types 2 and 4 pass this check on any device.
						if (voiceCapable || (type != 1)) {
							Intent serviceIntent = new Intent(this, SetRingtoneService.class);
							serviceIntent.putExtra("com.garvario.aghanisaudi2016.SetRingtoneService.AUDIO_ITEM", item);
							serviceIntent.putExtra("com.garvario.aghanisaudi2016.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							serviceIntent.putExtra("com.garvario.aghanisaudi2016.SetRingtoneService.RINGTONE_TYPE", type);
							startService(serviceIntent);
						} else {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String message = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the manager to load the saved JSON playlist when it is no older than maxAge
	 * milliseconds. The answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAge) {
		Intent serviceIntent = new Intent("com.garvario.aghanisaudi2016.Audio69575.PlaylistManager.action.LOAD", null, this,
				Audio69575_PlaylistManager.class);
		serviceIntent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME", "Audio69575_playlist.json");
		serviceIntent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(serviceIntent);
	}

	/**
	 * The first call installs a PlaylistAdapter. Later calls only swap its playlist, which keeps
	 * the adapter object and its list binding.
	 */
	void updateListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio69575));
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}
			// Restores the scroll position that savePositionState wrote in onPause and before a
			// refresh. It defaults to row 0 with offset 0.
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				int listIndex = settings.getInt("listIndex", 0);
				int listTop = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// Example: the flag is set, shouldAutoPlay is false, shouldAutoPlayNew is true and the
			// service holds a different playlist, so playTrack(0) runs. The flag is cleared either
			// way, so this runs at most once per set.
			if (pendingTrackSync && (playlist != null) && (audioService != null)) {
				boolean playlistMatch = playlist.isSamePlaylist(audioService.getPlaylist());
				if (audioService.shouldAutoPlay() || (audioService.shouldAutoPlayNew() && !playlistMatch)) {
					playTrack(0);
				}
				pendingTrackSync = false;
			}
		}
	}

	/**
	 * SEQUENTIAL and any other non-SHUFFLE order show the "off" drawable.
	 */
	void updateShuffleIndicator(PlayOrder playOrder) {
		ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (playOrder) {
			case SEQUENTIAL:
			default:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			}
		}
	}

	/**
	 * Applies the order to the screen's playlist and to the service's playlist separately, then
	 * updates the indicator, stores PLAYLIST_MODE and shows the optional toast. A null or empty
	 * message shows no toast.
	 */
	private void setShuffleMode(PlayOrder playOrder, String toastMessage) {
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				// The screen's playlist is reshuffled each time SHUFFLE is chosen, even when it
				// was already shuffled.
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		} else {
			servicePlaylist = null;
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				boolean inSync = false;
				if (playlist != null) {
					inSync = servicePlaylist.hasSameOrder(playlist);
				}
				// The service playlist is reshuffled only when servicePlaylist.hasSameOrder(playlist) returns
				// false.
				if (!inSync) {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(playOrder);
		// Written with commit, so getPlaylistMode sees the new value as soon as this returns.
		SharedPreferences settings = getSharedPreferences("com.garvario.aghanisaudi2016.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playOrder.name());
				editor.commit();
			}
		}
		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			showToast(toastMessage);
		}
	}

	/**
	 * OFF and any unlisted value show the repeat-off drawable.
	 */
	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (repeatMode) {
			case OFF:
			default:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ALL_TRACKS:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			case ONE_TRACK:
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			}
		}
	}

	/**
	 * Pushes the mode to the service and to the playlist, whichever exist, then updates the
	 * indicator and stores REPEAT_MODE for getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences settings = getSharedPreferences("com.garvario.aghanisaudi2016.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if ((toastMessage != null) && (toastMessage.length() > 0)) {
			showToast(toastMessage);
		}
	}

	/**
	 * Ignores null or empty messages.
	 */
	private void showToast(String message) {
		if ((message != null) && (message.length() > 0)) {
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
	 * Example: the parameter is true but the service holds another playlist, so audioPlaying is
	 * false and play shows while pause hides. Exactly one of the two buttons is visible after each
	 * call. Both are looked up on first use.
	 */
	void updatePlayPauseButtons(boolean audioServiceReady) {
		final boolean audioPlaying = audioServiceReady && isServicePlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (audioPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (audioPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// True when the cache service has a local file for the given URI.
	boolean isCached(String uri) {
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/**
	 * Sets the playlist cursor, hands the whole playlist to the service with autoplay off, and
	 * starts its play action with TRACK_INDEX.
	 */
	void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		// getListAdapter() is dereferenced directly, so this needs an adapter that
		// updateListAdapter has already installed.
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.playlistChanged();
				audioService.setAutoPlay(false);
				Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				serviceIntent.putExtra("com.garvario.aghanisaudi2016.extra.TRACK_INDEX", index);
				startService(serviceIntent);
				// Dropping the cached title view makes the next updateSeekBar set the title from
				// the service's now-playing text.
				trackTitleView = null;
				// When not yet bound, the same play intent is used to bind, and updateSeekBar
				// waits for the connection. When bound, the seek bar refreshes now.
				if (!serviceBound) {
					bindRequested = true;
					bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
				} else {
					updateSeekBar();
				}
			}
		}
	}

	/**
	 * Reconciles the screen's playlist with the service's, then makes the service use
	 * activityPlaylist. It returns without changing the service when the service holds a different
	 * playlist. Both receivers pass the playlist field as activityPlaylist, so the equals check
	 * below compares the same object.
	 */
	void mergePlaylist(Playlist activityPlaylist) {
		if ((audioService != null) && (activityPlaylist != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				if (!servicePlaylist.equals(playlist)) {
					if (servicePlaylist.isSamePlaylist(activityPlaylist)) {
						int index = servicePlaylist.getCurrentIndex();
						// The service's current index is kept only if it is not -1 and its item
						// matches audioService.getCurrentItem(). Otherwise the item is looked up in
						// activityPlaylist, first by the item itself and then by item.getUri().
						if ((index == -1)
								|| !AudioItem.isSameTrack(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
							index = -1;
							AudioItem item = audioService.getCurrentItem();
							if (item != null) {
								index = activityPlaylist.indexOf(item);
								if (index == -1) {
									index = activityPlaylist.indexOfUri(item.getUri());
								}
							}
						}
						if (activityPlaylist.isValidIndex(index)) {
							activityPlaylist.setCurrentIndex(index);
						}
					} else {
						// Returns early, so the service keeps its own playlist and
						// audioService.setPlaylist/playlistChanged below do not run.
						return;
					}
				}
				// Copies the service's playback state onto the playlist so list rows can render
				// it. This step is skipped when the service has no playlist.
				activityPlaylist.setState(audioService.getState());
			}
			audioService.setPlaylist(activityPlaylist);
			audioService.playlistChanged();
		}
	}

	private void setTotalTime(String minutesAndSeconds) {
		if (totalTimeView == null) {
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null) {
			totalTimeView.setText(minutesAndSeconds);
		}
	}

	/**
	 * Maps ringtone types to display names. Callers pass only 1, 2 or 4, and any other value
	 * throws.
	 */
	private String getRingtoneTypeName(int type) {
		switch (type) {
		case 4:
			return getString(R.string.alarm_sound);
		case 2:
			return getString(R.string.notification_sound);
		case 1:
			return getString(R.string.ringtone);
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
	}

	void setCurrentTime(String minutesAndSeconds) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(minutesAndSeconds);
		}
	}

	/**
	 * Stores the text in statusText before touching the view, so saved state keeps the title even
	 * while the view is missing.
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
	 * Registers a freshly built playlist with the manager, then sends EXPAND with the resource
	 * array ids. The manager saves after expanding, and the result comes back as
	 * PLAYLIST_EXPANDED.
	 */
	final void expandPlaylist() {
		Intent serviceIntent = new Intent("com.garvario.aghanisaudi2016.Audio69575.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio69575_PlaylistManager.class);
		PlaylistBuilder builder = new PlaylistBuilder(this);
		Playlist expandedPlaylist = builder
				.setId("Audio69575/playlist_491394_499528_69575")
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlayOrder(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName()).build();
		if (expandedPlaylist != null) {
			// Must happen before startService, because the manager works on its static current
			// playlist.
			Audio69575_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			serviceIntent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio69575_track_files);
			serviceIntent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio69575_track_titles);
			serviceIntent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio69575_track_descriptions);
			serviceIntent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio69575_track_types);
			serviceIntent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME", "Audio69575_playlist.json");
			serviceIntent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(serviceIntent);
			showRefreshProgress();
		} else {
			// If the builder returns null, no expansion starts and the list is redrawn with the
			// existing playlist.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListAdapter(getListView());
		}
	}

	/**
	 * Reads REPEAT_MODE from the shared preferences file and defaults to OFF.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences settings = getSharedPreferences("com.garvario.aghanisaudi2016.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			// valueOf throws for a stored string that is not a RepeatMode name. It never returns
			// null, so the fallback below runs only when settings is null.
			repeatMode = RepeatMode.valueOf(settings
					.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
	 * Same scheme as getRepeatMode, with PLAYLIST_MODE and a SEQUENTIAL default. Example: nothing
	 * stored gives "SEQUENTIAL", which is SEQUENTIAL.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder listMode = null;
		SharedPreferences settings = getSharedPreferences("com.garvario.aghanisaudi2016.AudioActivity", MODE_PRIVATE);
		if (settings != null) {
			listMode = PlayOrder.valueOf(settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (listMode == null) {
			if (playlist != null) {
				listMode = playlist.getPlayOrder();
			} else if (audioService != null) {
				listMode = audioService.getPlayOrder();
			} else {
				listMode = PlayOrder.SEQUENTIAL;
			}
		}
		return listMode;
	}

	/**
	 * Records the first visible row and its pixel offset in the activity's own preferences, plus
	 * the playlist state and current index, so updateListAdapter can restore the scroll.
	 */
	private void savePositionState() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// An empty list has no child 0, so the offset falls back to 0.
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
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
	 * True only when both the service and the playlist exist and playlist.isSamePlaylist(...) accepts the
	 * service's playlist. Most playback controls and all AudioServiceReceiver handling depend on
	 * this.
	 */
	final boolean isServicePlayingPlaylist() {
		boolean serviceMatch = false;
		if ((audioService != null) && (playlist != null)) {
			Playlist servicePlaylist = audioService.getPlaylist();
			serviceMatch = playlist.isSamePlaylist(servicePlaylist);
		}
		return serviceMatch;
	}

	/**
	 * Runs only once currentTimeView has been looked up. After the ticker stops, the label is
	 * forced visible.
	 */
	void stopBlinking() {
		if ((progressTicker != null) && (currentTimeView != null)) {
			progressTicker.stopBlinking();
			currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	void startBlinking() {
		if (progressTicker != null) {
			progressTicker.startBlinking();
		}
	}

	/**
	 * Looks up the seek bar when it is not cached, then zeroes it and the time label.
	 */
	void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}

	/**
	 * Counts the device as voice capable unless TelephonyManager reports PHONE_TYPE_NONE. It also
	 * counts as capable when the telephony service is unavailable.
	 */
	private boolean isVoiceCapable() {
		boolean voiceCapable = true;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			int phoneType = telephonyManager.getPhoneType();
			if (phoneType == TelephonyManager.PHONE_TYPE_NONE) {
				voiceCapable = false;
			}
		}
		return voiceCapable;
	}

	/**
	 * Uses the service's now-playing title when audioService.hasCurrentTrack() is true, otherwise the playlist's
	 * item when its index is not -1. An empty result falls back to R.string.listening_to formatted
	 * with ActionBarHelper.getDisplayName(this, themeIndex).
	 */
	private Intent buildShareIntent() {
		String state = "";
		if ((audioService != null) && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				state = getString(R.string.listening_to, trackTitle);
			}
			// The URI is appended even when the title gave no text. The fallback below then sees a
			// non-empty string.
			AudioItem item = audioService.getCurrentItem();
			if ((item != null) && item.isUriShown()) {
				if (state.length() > 0) {
					state += " ";
				}
				state += item.getUri();
			}
		} else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
			state = buildListeningText(playlist.getCurrentItem());
		}
		if (state.length() == 0) {
			state = getString(R.string.listening_to, ActionBarHelper.getDisplayName(this, themeIndex));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, state);
		return intent;
	}

	/**
	 * When the menu item already exists, progress shows at once. Otherwise the request is
	 * remembered in refreshInProgress for onCreateOptionsMenu.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	/**
	 * Clears the request flag as well, so a later menu creation shows no spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/**
	 * Enables the bar only while the service plays this playlist. It then sets the maximum,
	 * position and time labels, and re-posts itself every second while playing.
	 */
	final void updateSeekBar() {
		// Re-found on every call, since onStop sets seekBar to null.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if ((audioService != null) && isServicePlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					int seekPosition = audioService.getPosition();
					// -1 from getPosition or getDuration is shown as 0:00.
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
						setCurrentTime(TimeFormatter.format(seekPosition));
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
					// Schedules the next refresh one second later, and only while audioService.isPlaying()
					// is true.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekBarUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is attached on each refresh.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Hands the playlist to the manager through setCurrentPlaylist before SAVE, because the intent
	 * carries only the file name.
	 */
	final void savePlaylist() {
		Intent serviceIntent = new Intent("com.garvario.aghanisaudi2016.Audio69575.PlaylistManager.action.SAVE", null, this,
				Audio69575_PlaylistManager.class);
		serviceIntent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME", "Audio69575_playlist.json");
		Audio69575_PlaylistManager.setCurrentPlaylist(playlist);
		startService(serviceIntent);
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
	 * Dispatches control clicks. Play, pause and stop need a service. Prev and next fall back to
	 * moving the local cursor when the service holds another playlist. The indicator boxes cycle
	 * the stored modes.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.playlistChanged();
					Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					// A null playlist sends track index 0.
					serviceIntent.putExtra(
							"com.garvario.aghanisaudi2016.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					serviceIntent.putExtra(
							"com.garvario.aghanisaudi2016.extra.PLAYER_TYPE", 0);
					startService(serviceIntent);
					Analytics.trackEvent("Audio", "Play", "Audio69575");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(serviceIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent serviceIntent = new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(serviceIntent);
				}
			} else if (id == R.id.prev) {
				// When the service is not on this playlist, only the local cursor moves and the
				// list redraws, without starting playback.
				if (isServicePlayingPlaylist()) {
					Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isServicePlayingPlaylist()) {
					Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(serviceIntent);
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Toggles between the two orders based on the stored preference, not on the
				// playlist's own order.
				PlayOrder mode = getPlaylistMode();
				if (mode == PlayOrder.SEQUENTIAL) {
					this.setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					this.setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF. Example: stored
				// ONE_TRACK becomes ALL_TRACKS with the repeating_all_songs toast.
				RepeatMode mode = getRepeatMode();
				switch (mode) {
				case OFF:
					this.setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					this.setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					this.setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				}
			}
		}
	}

	/**
	 * The item id carries the list row set in onCreateContextMenu, and the group id chooses the
	 * action. Every listed group reports handled, even when its feature flag or a missing playlist
	 * stops the action. Unknown groups and id -1 go to super.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int position = -1;
		int itemId = item.getItemId();
		if (itemId != -1) {
			position = listOffset + itemId;
			switch (item.getGroupId()) {
			// Groups 1, 2 and 3 call setRingtone with types 1, 2 and 4, each behind its enabled
			// flag.
			case 1:
				if (ringtoneEnabled) {
					setRingtone(position, 1);
				}
				handled = true;
				break;
			case 2:
				if (notificationEnabled) {
					setRingtone(position, 2);
				}
				handled = true;
				break;
			case 6:
				// Stores the item and opens dialog 3, whose onPrepareDialog starts the matching
				// info task.
				if (playlist != null) {
					AudioItem ai = playlist.getItem(position);
					if (ai != null) {
						ai.getSourceType().isLiveStream();
						trackInfoItem = ai;
						showDialog(3);
					}
				}
				handled = true;
				break;
			case 3:
				if (alarmEnabled) {
					setRingtone(position, 4);
				}
				handled = true;
				break;
			case 4:
				// The text comes from buildListeningText for the chosen item, not for the current
				// track, and goes out as an ACTION_SEND chooser target.
				if (shareEnabled) {
					Intent shareIntent = null;
					if (playlist != null) {
						AudioItem ai = playlist.getItem(position);
						if (ai != null) {
							String message = buildListeningText(ai);
							if (message.length() == 0) {
								message = getString(R.string.listening_to,
										ActionBarHelper.getDisplayName(this, themeIndex));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, message);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				handled = true;
				break;
			case 11:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(position);
					// Cache download only runs when item2.isDownloadable() is true and item2.getSourceType().isLiveStream() is false.
					// It uses the bound service if there is one and otherwise starts
					// AudioCacheService with an intent.
					if ((item2 != null) && item2.isDownloadable() && !item2.getSourceType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(item2.getUri(), false, true);
						} else {
							Intent serviceIntent = new Intent(
									"com.garvario.aghanisaudi2016.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
									AudioCacheService.class);
							serviceIntent.putExtra(
									"com.garvario.aghanisaudi2016.extra.FROM_URI", item2.getUri());
							serviceIntent.putExtra(
									"com.garvario.aghanisaudi2016.extra.AUTOPLAY", true);
							startService(serviceIntent);
						}
						Analytics.trackEvent("Audio", "Play", "Audio69575");
					}
				}
				handled = true;
				break;
			case 12:
				if (playlist != null) {
					// Same as group 11, but it does not autoplay after downloading and records no
					// analytics event.
					AudioItem item2 = playlist.getItem(position);
					if ((item2 != null) && item2.isDownloadable() && !item2.getSourceType().isLiveStream()) {
						if (audioCacheService != null) {
							audioCacheService.download(item2.getUri(), false, false);
						} else {
							Intent serviceIntent = new Intent(
									"com.garvario.aghanisaudi2016.AudioCache.action.DOWNLOAD", null, getApplicationContext(),
									AudioCacheService.class);
							serviceIntent.putExtra(
									"com.garvario.aghanisaudi2016.extra.FROM_URI", item2.getUri());
							serviceIntent.putExtra(
									"com.garvario.aghanisaudi2016.extra.AUTOPLAY", false);
							startService(serviceIntent);
						}
					}
				}
				handled = true;
				break;
			case 13:
				// Cancelling needs the bound cache service. There is no intent fallback here.
				if ((playlist != null) && (audioCacheService != null)) {
					AudioItem item2 = playlist.getItem(position);
					if (item2 != null) {
						audioCacheService.cancelDownload(item2.getUri());
					}
				}
				handled = true;
				break;
			// Groups 15 and 14 both start the selected track through playTrack.
			case 15:
				playTrack(position);
				Analytics.trackEvent("Audio", "Play", "Audio69575");
				handled = true;
				break;
			case 19:
				if (playlist != null) {
					AudioItem item2 = playlist.getItem(position);
					if (item2 != null) {
						// Deletion uses the bound cache service when there is one, and otherwise
						// sends a DELETE intent to AudioCacheService.
						if (audioCacheService != null) {
							audioCacheService.deleteCached(item2.getUri());
						} else {
							Intent serviceIntent = new Intent(
									"com.garvario.aghanisaudi2016.AudioCache.action.DELETE", null, getApplicationContext(),
									AudioCacheService.class);
							serviceIntent.putExtra(
									"com.garvario.aghanisaudi2016.extra.FROM_URI", item2.getUri());
							startService(serviceIntent);
						}
					}
				}
				handled = true;
				break;
			case 16:
				if ((audioService != null) && (playlist != null)) {
					boolean playlistMatch = playlist.isSamePlaylist(audioService.getPlaylist());
					// Pause (16) and stop (17) act only when the service holds this playlist and
					// playlist.isCurrentIndex(position) is true.
					boolean trackSelected = playlistMatch && playlist.isCurrentIndex(position);
					if (playlistMatch && trackSelected) {
						audioService.playlistChanged();
						audioService.setAutoPlay(false);
						Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(serviceIntent);
					}
				}
				handled = true;
				break;
			case 17:
				if ((audioService != null) && (playlist != null)) {
					boolean playlistMatch = playlist.isSamePlaylist(audioService.getPlaylist());
					boolean trackSelected = playlistMatch && playlist.isCurrentIndex(position);
					if (playlistMatch && trackSelected) {
						audioService.playlistChanged();
						audioService.setAutoPlay(false);
						Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(serviceIntent);
					}
				}
				handled = true;
				break;
			case 14:
				playTrack(position);
				Analytics.trackEvent("Audio", "Play", "Audio69575");
				handled = true;
				break;
			case 18:
				if ((audioService != null) && (playlist != null)) {
					boolean playlistMatch = playlist.isSamePlaylist(audioService.getPlaylist());
					boolean trackSelected = playlistMatch && playlist.isCurrentIndex(position);
					boolean changed = false;
					// When the track is the service's current one, the service is also reset with
					// seekTo(0). In either branch the list is redrawn only if something was changed.
					if (playlistMatch && trackSelected) {
						audioService.playlistChanged();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (audioCacheService != null) {
							audioCacheService.setSize(playlist.getUriAt(position), 0);
						}
						changed = true;
					} else {
						if (audioCacheService != null) {
							audioCacheService.setSize(playlist.getUriAt(position), 0);
							changed = true;
						}
					}
					if (changed) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				handled = true;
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
	 * Inflates the layout and controls, wires clicks and the action bar, restores saved state,
	 * then obtains the playlist. A non-expandable playlist is built at once. An expandable one is
	 * requested from the manager unless the manager is already loading.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		// The controls are inflated from a stub. If inflation yields nothing, the stub is hidden
		// and later lookups return null, so every control access is null-checked.
		ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlStub != null) {
			controlStub.setLayoutResource(R.layout.music_controls);
			controlStub.setInflatedId(-1);
			View mediaControls = controlStub.inflate();
			if (mediaControls == null) {
				controlStub.setVisibility(View.GONE);
			} else {
				TextView trackTitleView = (TextView) mediaControls.findViewById(R.id.track_title);
				if (trackTitleView != null) {
					// parseColor throws IllegalArgumentException for a malformed colour string,
					// and the default text colour is then kept.
					try {
						int titleColor = Color.parseColor("#bebebe");
						trackTitleView.setTextColor(titleColor);
					} catch (IllegalArgumentException e) {
						// Do nothing.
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
		View shuffleButton = findViewById(R.id.indicator_shuffle_box);
		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}
		View repeatButton = findViewById(R.id.indicator_repeat_box);
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}
		Analytics.initAnalytics(this);
		// Fetched once per instance. -1 means not yet fetched.
		if (themeIndex == -1) {
			themeIndex = ActionBarHelper.getThemeIndex((Context) this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.configureActionBar(actionBar, false,
					homeAsUpHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}

		final ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			backgroundImage.setImageResource(R.drawable.audio69575_background_image);
		}
		View background = findViewById(R.id.background_frosting);
		if (background != null) {
			background.setBackgroundColor(0x7F333333);
		}
		boolean getInfoPending = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (trackInfoItem != null) {
				getInfoPending = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			// These three restore the refresh-menu state, so a spinner running before recreation
			// reappears when the menu is created.
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		pendingTrackSync = false;
		// Without Audio69575_PlaylistManager.isLoading(this), an expandable playlist is loaded from the
		// manager's JSON file. Otherwise it is built synchronously from the resource arrays.
		if (!Audio69575_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio69575_track_types, R.array.Audio69575_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// The load accepts a saved playlist up to 86400000 ms (24 hours) old. A pending or
				// open track-info request asks with max age 0.
				long maxAge = 86400000L;
				if (showingTrackInfo || getInfoPending) {
					maxAge = 0;
				}
				loadPlaylist(maxAge);
			} else {
				playlist = (new PlaylistBuilder(this)).setId("Audio69575/playlist_491394_499528_69575")
						.setTracks(this, R.array.Audio69575_track_files, R.array.Audio69575_track_titles, R.array.Audio69575_track_descriptions,
								R.array.Audio69575_track_types).setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName()).build();
				updateListAdapter(listView);
			}
		} else {
			// While the manager is still loading, only the flags are set, and the playlist arrives
			// later through PlaylistManagerReceiver. Without a bundle, expandability is computed
			// here, because it was not restored.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio69575_track_types, R.array.Audio69575_track_files);
				needRefreshAction = playlistExpandable;
			}
			// Restarts the spinner for an expansion that is still running.
			if (Audio69575_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.onCreate(this);
		AppInitializer.initialize(this);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Builds the per-row menu. Each item's id is the raw list row (info.position), and
	 * onContextItemSelected adds listOffset back. Rows outside the playlist get no items.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = listOffset + info.position;
		if (playlist != null) {
			if (playlist.isValidIndex(position)) {
				AudioItem selectedItem = playlist.getItem(position);
				if (selectedItem != null) {
					String name = selectedItem.getTitle();
					menu.setHeaderTitle(name);
					// The info entry (group 6) is added only when the row has an item.
					menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				// The ringtone entry needs a voice-capable device, the same rule setRingtone
				// enforces.
				if (ringtoneEnabled && isVoiceCapable()) {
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
					menu.add(4, info.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}

	/**
	 * Dialog ids: 3 is the indeterminate "getting track info" progress dialog, 2 the track-info
	 * alert built on trackInfoView, and 0 the about dialog. Other ids go to super.
	 */
	@Override
	protected Dialog onCreateDialog(int dialogId) {
		Dialog dialog;
		switch (dialogId) {
		case 3:
			ProgressDialog pd = new ProgressDialog(this);
			dialog = pd;
			pd.setMessage(getString(R.string.getting_track_info));
			pd.setIndeterminate(true);
			pd.setOnCancelListener(new TaskCancelListener(this));
			break;
		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogClickListener(this))
					.setOnCancelListener(new DialogCancelListener(this)).create();
			break;
		case 0:
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		default:
			dialog = super.onCreateDialog(dialogId);
			break;
		}
		return dialog;
	}

	/**
	 * The share intent is built when the menu is created, so it reflects the now-playing text at
	 * that moment. The refresh item is kept only with needRefreshAction, and a pending refresh
	 * shows its spinner here.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareMenuVisible) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					Intent shareIntent = buildShareIntent();
					shareActionProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.inflateMenuExtras(inflater, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels the info task and drops references to the service, the item and the background
	 * drawables.
	 */
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		AudioService servicePendingDestroy = audioService;

		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		trackInfoItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Negative indices are skipped. Every other tap starts the tapped track.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
			Analytics.trackEvent("Audio", "Play", "Audio69575");
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Handled items return true. Unhandled ones go to ActionBarHelper.handleMenuItem and then to
	 * super.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.refresh: {
			// Stores the scroll position first, so the expanded list reopens at the same row.
			savePositionState();
			expandPlaylist();
			Analytics.trackEvent("Audio", "Refresh", "Audio69575");
			Analytics.trackEventWithLabel("Audio", "Refresh", null);
			handled = true;
			break;
		}
		case R.id.share: {
			startActivity(buildShareIntent());
			handled = true;
			break;
		}
		// The shuffle items leave handled false, so they also go on to ActionBarHelper.handleMenuItem and
		// super.
		case R.id.shuffle_mode_off: {
			setShuffleMode(PlayOrder.SEQUENTIAL, null);
			break;
		}
		case R.id.shuffle_mode_on: {
			setShuffleMode(PlayOrder.SHUFFLE, null);
			break;
		}
		// With a null playlist, the repeat items stay unhandled and fall through to the helpers
		// below.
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
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		}
		case R.id.stop: {
			if (audioService != null) {
				Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(serviceIntent);
			}
			handled = true;
			break;
		}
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

	/**
	 * Saves the scroll position on every pause.
	 */
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		savePositionState();
		retainingConfig = false;
	}

	/**
	 * Fills dialog 2 from the trackInfo fields, or, for dialog 3, starts the info task that suits
	 * the item's source.
	 */
	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog) {
		super.onPrepareDialog(dialogId, dialog);
		if (dialogId == 2) {
			TextView trackTitleText;
			View heading;
			View line;
			TextView valueText;
			// Only when info is marked as showing and the view was inflated in onCreateDialog.
			if (showingTrackInfo && (trackInfoView != null)) {
				trackTitleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (trackTitleText != null) {
					if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
						trackTitleText.setText(trackInfoTitle);
					} else {
						trackTitleText.setText(getString(R.string.track_has_no_title));
					}
				}
				heading = trackInfoView.findViewById(R.id.artist_heading);
				line = trackInfoView.findViewById(R.id.artist_line);
				valueText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				// The same pattern repeats for album, year, shoutcast and description. A non-empty
				// value shows its heading, line and text, and an empty one hides all three.
				boolean valueSet = (trackInfoArtist != null) && (trackInfoArtist.length() > 0);
				if (valueSet) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (valueText != null) {
						valueText.setText(trackInfoArtist);
						valueText.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (valueText != null) {
						valueText.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				valueText = (TextView) trackInfoView.findViewById(R.id.album_text);
				valueSet = (trackInfoAlbum != null) && (trackInfoAlbum.length() > 0);
				if (valueSet) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (valueText != null) {
						valueText.setText(trackInfoAlbum);
						valueText.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (valueText != null) {
						valueText.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				valueText = (TextView) trackInfoView.findViewById(R.id.year_text);
				valueSet = (trackInfoYear != null) && (trackInfoYear.length() > 0);
				if (valueSet) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (valueText != null) {
						valueText.setText(trackInfoYear);
						valueText.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (valueText != null) {
						valueText.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				valueText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				valueSet = (trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0);
				if (valueSet) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (valueText != null) {
						valueText.setText(trackInfoShoutcast);
						valueText.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (valueText != null) {
						valueText.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				valueText = (TextView) trackInfoView.findViewById(R.id.description_text);
				valueSet = (trackInfoDescription != null) && (trackInfoDescription.length() > 0);
				if (valueSet) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (valueText != null) {
						valueText.setText(trackInfoDescription);
						valueText.setVisibility(View.VISIBLE);
						// Posted so it runs after the description text is laid out.
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new ScrollRunnable(this, scrollView));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (valueText != null) {
						valueText.setVisibility(View.GONE);
					}
				}
			}
		} else if (dialogId == 3) {
			if (trackInfoItem != null) {
				AudioItem ai = trackInfoItem;
				// Live streams use RemoteTrackInfoTask on the URI, assets use MediaMetadataTask on
				// an opened asset descriptor, and other items use UrlInfoTask on the URI.
				if (ai.getSourceType().isLiveStream()) {
					trackInfoItem = ai;
					TrackInfoStreamListener task = new TrackInfoStreamListener(this, ai);
					RemoteTrackInfoTask trackInfoTask = new RemoteTrackInfoTask(task);
					infoTask = trackInfoTask;
					trackInfoTask.execute(ai.getUri());
				} else {
					trackInfoItem = ai;
					MetadataResultListener listener = new MetadataResultListener(this, ai);
					if (ai.isAsset()) {
						MediaMetadataTask trackInfoTask = new MediaMetadataTask(listener);
						infoTask = trackInfoTask;
						try {
							String fileName = ai.getUri();
							String ringtoneFolder = (playlist != null) ? playlist.getFolder() : null;
							// A non-empty playlist folder is prefixed. Example: folder "tracks"
							// and URI "a.mp3" open "tracks/a.mp3".
							if ((ringtoneFolder != null) && !"".equals(ringtoneFolder)) {
								fileName = ringtoneFolder + "/" + fileName;
							}
							AssetFileDescriptor afd = getAssets().openFd(fileName);
							trackInfoTask.execute(afd);
						} catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new ErrorInfoRunnable(this, ai));
							}
						}
					} else {
						UrlInfoTask trackInfoTask = new UrlInfoTask(listener);
						infoTask = trackInfoTask;
						trackInfoTask.execute(ai.getUri());
					}
				}
			} else {
				if (handler != null) {
					handler.post(new UnableToGetInfoRunnable(this));
				}
				Analytics.trackEventWithLabel("Audio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (dialogId == 0) {
			AboutDialogs.updateAnalyticsNotice(dialog);
		}
	}

	/**
	 * Checks the submenu entries that match the stored shuffle and repeat modes each time the menu
	 * is shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu shuffleMenu = shuffleItem.getSubMenu();
			if (shuffleMenu != null) {
				PlayOrder order = getPlaylistMode();
				if (order == PlayOrder.SEQUENTIAL) {
					MenuItem shuffleModeItem = shuffleMenu.findItem(R.id.shuffle_mode_off);
					if (shuffleModeItem != null) {
						shuffleModeItem.setChecked(true);
					}
				} else {
					MenuItem shuffleModeItem = shuffleMenu.findItem(R.id.shuffle_mode_on);
					if (shuffleModeItem != null) {
						shuffleModeItem.setChecked(true);
					}
				}
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu repeatMenu = repeatItem.getSubMenu();
			if (repeatMenu != null) {
				RepeatMode repeatMode = getRepeatMode();
				int menuId;
				switch (repeatMode) {
				case OFF:
				default:
					menuId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					menuId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					menuId = R.id.repeat_mode_all;
					break;
				}
				MenuItem repeatModeItem = repeatMenu.findItem(menuId);
				if (repeatModeItem != null) {
					repeatModeItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For an expandable playlist, resumes from the manager's last status: EXPANDED expands again,
	 * and SAVED reloads with a 24-hour maximum age.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus managerState = Audio69575_PlaylistManager.readStatus(this);
			if (managerState == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (managerState == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	/**
	 * Applies the list state restored by onRestoreInstanceState once, then clears it.
	 */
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

	/**
	 * Writes the keys that onCreate and onRestoreInstanceState read back, including the list
	 * scroll state and the dialog scroll offset.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		}
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && (trackInfoView != null)) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	/**
	 * Binds the service once, guarded by the two flags, and registers each receiver that is null.
	 * onStop unregisters them and sets them to null, so every start registers fresh ones.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.updateActionBarTheme(getSupportActionBar(), themeIndex);
		preferencesMode = PodcastPreferences.getPlayerType(this);
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent serviceIntent = new Intent("com.garvario.aghanisaudi2016.audio.action.START", null, this,
					AudioService.class);
			// Binds with the START action and player type 0, independent of preferencesMode read
			// just above.
			serviceIntent.putExtra("com.garvario.aghanisaudi2016.extra.PLAYER_TYPE", 0);
			bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.garvario.aghanisaudi2016.broadcast.STATE_CHANGED");
			filter.addAction("com.garvario.aghanisaudi2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.garvario.aghanisaudi2016.broadcast.POSITION_CHANGED");
			filter.addAction("com.garvario.aghanisaudi2016.broadcast.TRACK_CHANGED");
			filter.addAction("com.garvario.aghanisaudi2016.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio69575$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.garvario.aghanisaudi2016.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.garvario.aghanisaudi2016.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio69575$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.garvario.aghanisaudi2016.Audio69575.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.garvario.aghanisaudi2016.Audio69575.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.garvario.aghanisaudi2016.Audio69575.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.garvario.aghanisaudi2016.Audio69575.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.garvario.aghanisaudi2016.Audio69575.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio69575$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		// Runs before binding completes, so the bar is usually disabled until the service is
		// available.
		updateSeekBar();
		Analytics.startSession(this, "Audio");
	}

	/**
	 * Saves an expandable playlist unless a save is already in progress, then unbinds, unregisters
	 * the receivers and hides the refresh progress.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved on stop unless Audio69575_PlaylistManager.isSaving(this) is
		// true.
		if (playlistExpandable && !Audio69575_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		// Clearing bindRequested too lets the next onStart bind again.
		if (serviceBound) {
			unbindService(serviceConnection);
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
		// The cached views are dropped, and setTrackTitle and updateSeekBar look them up again on
		// their next call.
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
