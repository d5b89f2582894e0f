/*
 * Drives a list screen for one playlist built from resource arrays. It shows the tracks, sends
 * play, pause, stop, previous and next Intents to a bound AudioService, and mirrors the service's
 * state in a seek bar, time labels and play/pause buttons. Expandable playlists are loaded,
 * expanded and saved through Audio69610_PlaylistManager, with results arriving as broadcasts.
 * onStart binds the service and registers three receivers that call back into the package fields
 * and static helpers at the end, and onStop undoes both. Shuffle and repeat modes live in shared
 * preferences and are pushed into the activity's and the service's playlists.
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

public class Audio69610 extends SherlockListActivity implements View.OnClickListener {

	/**
	 * Shared by every instance; onCreate asks it whether the action bar shows the home-as-up
	 * button for the "classic" style.
	 */
	private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();
	private static boolean legacyFlag = true;

	/**
	 * -1 means not resolved yet; onCreate fills it from ActionBarHelper.getThemeIndex only while
	 * it is still -1, and it then selects the action bar theme and the display name used in share
	 * text.
	 */
	int themeStyle = -1;

	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean retainingConfiguration;

	/**
	 * ListView scroll state carried from onRestoreInstanceState to onResume, which applies it once
	 * and clears it.
	 */
	private Parcelable listState;

	private ImageView backgroundImage;

	private TextView trackTitleView;
	TextView currentTimeView;
	private TextView totalTimeView;

	/**
	 * Looked up again on every updatePlayerControls call and nulled in onStop, so the receivers
	 * test it for null before use.
	 */
	SeekBar seekBar;
	private MenuItem refreshMenuItem;
	/**
	 * True when the refresh spinner was requested before the options menu existed;
	 * onCreateOptionsMenu shows it then. Survives recreation through instance state.
	 */
	private boolean refreshProgressPending;
	/**
	 * Whether the options menu keeps its refresh item; set for expandable playlists and saved
	 * across recreation.
	 */
	private boolean needRefreshAction;

	private Toast statusToast = null;
	/**
	 * Switches for the row context menu and the share action; each starts true and nothing in this
	 * class changes them.
	 */
	private boolean alarmSoundEnabled = true;
	private boolean notificationSoundEnabled = true;
	private boolean ringtoneEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = true;

	/**
	 * True when the resource arrays describe a playlist that is obtained through the playlist
	 * manager instead of being built directly in onCreate.
	 */
	private boolean playlistExpandable;

	/**
	 * When set, the next refreshList may auto-start track 0 depending on the service's autoplay
	 * flags; refreshList then clears it.
	 */
	boolean refreshPending;
	/**
	 * Added to every list and context-menu position to get a playlist index; at 0 the two are the
	 * same.
	 */
	private int pageOffset;
	/**
	 * Playlist shown in the list; replaced wholesale by PlaylistManagerReceiver when a load or
	 * expansion finishes.
	 */
	Playlist playlist;
	
	AudioService audioService;
	boolean serviceBound;
	/**
	 * Keeps onStart from binding a second time while a bind is outstanding; onStop clears it
	 * together with serviceConnected.
	 */
	private boolean serviceBindRequested;
	/**
	 * Each receiver is non-null exactly while registered: onStart creates and registers it, onStop
	 * unregisters and nulls it.
	 */
	private Audio69610$AudioServiceReceiver audioServiceReceiver;
	private Audio69610$SetRingtoneReceiver setRingtoneReceiver;
	private Audio69610$PlaylistManagerReceiver playlistManagerReceiver;
	boolean serviceConnected = false;
	private PlayerType playerType = PlayerType.STREAM;
	boolean updatePending = false;

	private ImageButton playButton = null;
	private ImageButton pauseButton = null;
	AudioCacheService audioCacheService;
	AudioCache playlistTask;
	/**
	 * Last text passed to setTrackTitle, kept even when no title view exists; saved in instance
	 * state and compared with the no_track string by the receivers.
	 */
	String statusText;

	/**
	 * Rotation read from the default display at the end of onCreate; stays -1 when no display is
	 * returned.
	 */
	private int displayRotation = -1;

	/**
	 * Key for the ListView state written in onSaveInstanceState and read in
	 * onRestoreInstanceState.
	 */
	private static final String LISTSTATE_KEY = "listState";

	/**
	 * Track-info keys; each value written in onSaveInstanceState is read back in onCreate under
	 * the same key.
	 */
	private static final String TRACKINFO_ITEM_KEY = "GettingTrackInfo";
	private static final String TRACKINFO_SHOWING_KEY = "ShowingTrackInfo";
	private static final String TRACKINFO_SCROLLY_KEY = "TrackInfoScrollY";
	private static final String TRACKINFO_TITLE_KEY = "TrackInfoTitle";
	private static final String TRACKINFO_ALBUM_KEY = "TrackInfoAlbum";
	private static final String TRACKINFO_ARTIST_KEY = "TrackInfoArtist";
	private static final String TRACKINFO_DESCRIPTION_KEY = "TrackInfoDescription";
	private static final String TRACKINFO_YEAR_KEY = "TrackInfoYear";
	private static final String TRACKINFO_SHOUTCAST_KEY = "TrackInfoShoutcast";

	private static final String TITLE_TEXT_KEY = "StatusText";

	private static final String PLAYLIST_EXPANDABLE_KEY = "PlaylistIsExpandable";

	/**
	 * Content and state of track-info dialog 2, saved and restored through the TRACKINFO keys so
	 * the dialog can be refilled and scrolled back after recreation.
	 */
	boolean showingTrackInfo;
	int trackInfoScrollY;
	AudioItem trackInfoItem;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoDescription;
	String trackInfoYear;
	String trackInfoShoutcast;
	private View trackInfoView;
	/**
	 * Cancelled and dropped in onStop.
	 */
	private CacheRefreshTask3 trackInfoTask;
	/**
	 * Loader started by onPrepareDialog for dialog 3; cancelled with interruption in onDestroy.
	 */
	InfoTask trackInfoLoader;

	/**
	 * Bound to the thread that creates the activity; used to post track-info error runnables so
	 * they run after onPrepareDialog returns.
	 */
	private final Handler uiHandler = new Handler();

	/**
	 * Passed to bindService in onStart and playTrack and to unbindService in onStop.
	 */
	private ServiceConnection audioServiceConnection = new AudioServiceConnectionAlt(this);


	private ServiceConnection audioCacheServiceConnection = new CacheServiceConnectionAlt(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
		super.onActivityResult(requestCode, resultCode, returnIntent);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play first hands the activity's playlist to the service and then starts it at the playlist's
	 * current index, or 0 without a playlist. Previous and next go through the service only when
	 * it is playing this playlist; otherwise they move the local selection and redraw the rows, or
	 * show error_no_playlist. The shuffle and repeat boxes toggle or cycle the modes with a toast.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View vv) {
		if (vv != null) {
			final int id = vv.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Set before the Intent so the service plays this activity's playlist even
					// when it held a different one.
					audioService.setPlaylist(playlist);
					audioService.playlistChanged();

					final Intent intent = new Intent(audioService.getPlayAction(), null, Audio69610.this, audioService.getClass());
					intent.putExtra("com.garvario.aghanisaudi2016.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.garvario.aghanisaudi2016.extra.PLAYER_TYPE", 0);
					startService(intent);
					Analytics.trackEvent("Audio", "Play", "Audio69610");
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					final Intent intent = new Intent(audioService.getPauseAction(), null, Audio69610.this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					final Intent intent = new Intent(audioService.getStopAction(), null, Audio69610.this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// A true result also guarantees audioService is non-null here.
				if (isPlayingCurrentPlaylist()) {
					final Intent intent = new Intent(audioService.getPreviousAction(), null, Audio69610.this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.previous();
						final BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(Audio69610.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingCurrentPlaylist()) {
					final Intent intent = new Intent(audioService.getNextAction(), null, Audio69610.this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						final BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(Audio69610.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				final PlayOrder mode = getPlaylistMode();
				// Any mode other than SEQUENTIAL counts as shuffle and switches back to
				// sequential.
				if (mode == PlayOrder.SEQUENTIAL) {
					setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				final RepeatMode repeatMode = getRepeatMode();
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, toasting each new mode.
				switch (repeatMode) {
				case OFF: {
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				}
				case ONE_TRACK: {
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				}
				case ALL_TRACKS: {
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				}
				default: {
					break;
				}
				}
			}
		}
	}

	/**
	 * The item id carries the row position set by onCreateContextMenu and the group id selects the
	 * action; position plus pageOffset picks the playlist item. An id of -1 or an unknown group
	 * goes to the superclass, while every known group reports handled even when its guard skipped
	 * the work.
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		final int positionOffset = item.getItemId();
		if (positionOffset != -1) {
			final int position = positionOffset + this.pageOffset;
			final int menuGroup = item.getGroupId();
			switch (menuGroup) {
			case 1: {
				if (this.ringtoneEnabled) {
					setAsSound(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			}
			case 2: {
				if (this.notificationSoundEnabled) {
					setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			}
			case 3: {
				if (this.alarmSoundEnabled) {
					setAsSound(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			}
			case 4: {
				if (this.shareEnabled) {
					Intent intent = null;

					if (this.playlist != null) {
						final AudioItem selectedItem = this.playlist.getItem(position);
						if (selectedItem != null) {
							// describeTrack's result is used as the share text; if it comes back
							// empty, the listening_to text with the app display name is used
							// instead.
							final String trackDescription = describeTrack(selectedItem);
							final String description = trackDescription.length() == 0 ? getString(R.string.listening_to,
									ActionBarHelper.getDisplayName(this, this.themeStyle)) : trackDescription;

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, description);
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
			}
			case 6: {
				if (this.playlist != null) {
					final AudioItem selectedItem = this.playlist.getItem(position);
					if (selectedItem != null) {
						selectedItem.getSourceType().isLiveStream();
						trackInfoItem = selectedItem;
						// Dialog 3 is the progress dialog, and onPrepareDialog reads trackInfoItem
						// to choose and start a loader, so the item must be set before showDialog.
						showDialog(3);
					}
				}
				break;
			}
			case 11: {
				if (this.playlist != null) {
					final AudioItem selectedItem = this.playlist.getItem(position);
					// Only downloadable items that are not live streams can be cached; the third
					// download argument matches the AUTOPLAY extra, true here and false in group
					// 12.
					if ((selectedItem != null) && (selectedItem.isDownloadable())
							&& (!selectedItem.getSourceType().isLiveStream())) {
						if (this.audioCacheService != null) {
							this.audioCacheService.download(selectedItem.getUri(), false, true);
						} else {
							// Without a bound cache service the same request goes out as a
							// DOWNLOAD Intent, which startService delivers after starting the
							// service if needed.
							final Intent downloadIntent = new Intent("com.garvario.aghanisaudi2016.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.garvario.aghanisaudi2016.extra.FROM_URI", selectedItem.getUri());
							downloadIntent.putExtra("com.garvario.aghanisaudi2016.extra.AUTOPLAY", true);
							startService(downloadIntent);
						}
						Analytics.trackEvent("Audio", "Play", "Audio69610");
					}
				}
				break;
			}
			case 12: {
				if (this.playlist != null) {
					final AudioItem selectedItem = this.playlist.getItem(position);
					if ((selectedItem != null) && (selectedItem.isDownloadable())
							&& (!selectedItem.getSourceType().isLiveStream())) {
						if (this.audioCacheService != null) {
							this.audioCacheService.download(selectedItem.getUri(), false, false);
						} else {
							final Intent downloadIntent = new Intent("com.garvario.aghanisaudi2016.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							downloadIntent.putExtra("com.garvario.aghanisaudi2016.extra.FROM_URI", selectedItem.getUri());
							downloadIntent.putExtra("com.garvario.aghanisaudi2016.extra.AUTOPLAY", false);
							startService(downloadIntent);
						}
					}
				}
				break;
			}
			case 13: {
				// Cancelling needs the bound cache service; without one this choice does nothing.
				if ((this.playlist != null) && (this.audioCacheService != null)) {
					final AudioItem selectedItem = this.playlist.getItem(position);
					if (selectedItem != null) {
						this.audioCacheService.cancelDownload(selectedItem.getUri());
					}
				}
				break;
			}
			case 14: {
				playTrack(position);
				Analytics.trackEvent("Audio", "Play", "Audio69610");
				break;
			}
			case 15: {
				playTrack(position);
				Analytics.trackEvent("Audio", "Play", "Audio69610");
				break;
			}
			case 16: {
				if ((this.audioService != null) && (this.playlist != null)) {
					// Pause applies only when the service holds this playlist and the chosen row
					// is its current track; autoplay is switched off before the pause Intent.
					boolean servicePlayerAction = (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(position));
					if (servicePlayerAction) {
						this.audioService.playlistChanged();
						this.audioService.setAutoPlay(false);
						final Intent intent = new Intent(this.audioService.getPauseAction(), null, Audio69610.this, this.audioService.getClass());
						startService(intent);
					}
				}
				break;
			}
			case 17: {
				if ((this.audioService != null) && (this.playlist != null)) {
					final boolean servicePlayerAction = (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(position));
					if (servicePlayerAction) {
						this.audioService.playlistChanged();
						this.audioService.setAutoPlay(false);
						final Intent intent = new Intent(this.audioService.getStopAction(), null, Audio69610.this, this.audioService.getClass());
						startService(intent);
					}
				}
				break;
			}
			case 18: {
				if ((this.audioService != null) && (this.playlist != null)) {
					boolean invalidate = false;
					// For the playing row the service seeks to 0; in both cases a bound cache
					// service has the row's size set to 0 and the rows are redrawn. Without a
					// cache service and for a row that is not playing, nothing changes.
					final boolean servicePlayerAction = (this.playlist.isSamePlaylist(this.audioService.getPlaylist())) && (this.playlist.isCurrentIndex(position));
					if (servicePlayerAction) {
						this.audioService.playlistChanged();
						this.audioService.setAutoPlay(false);
						this.audioService.seekTo(0);
						if (this.audioCacheService != null) {
							this.audioCacheService.setSize(this.playlist.getUriAt(position), 0);
						}
						invalidate = true;
					} else if (this.audioCacheService != null) {
						this.audioCacheService.setSize(this.playlist.getUriAt(position), 0);
						invalidate = true;
					}
					if (invalidate) {
						final BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}
			case 19: {
				// Deletes the cached copy directly through a bound cache service, otherwise
				// through a DELETE Intent carrying the item's URI.
				if (this.playlist != null) {
					final AudioItem selectedItem = this.playlist.getItem(position);
					if (selectedItem != null) {
						if (this.audioCacheService != null) {
							this.audioCacheService.deleteCached(selectedItem.getUri());
						} else {
							final Intent deleteIntent = new Intent("com.garvario.aghanisaudi2016.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							deleteIntent.putExtra("com.garvario.aghanisaudi2016.extra.FROM_URI", selectedItem.getUri());
							startService(deleteIntent);
						}
					}
				}
				break;
			}
			default: {
				return super.onContextItemSelected(item);
			}
			}

			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle icicle) {
		// Builds the views and listeners, restores saved state, then picks how the playlist is
		// obtained: built at once from resource arrays, loaded through the playlist manager, or
		// left to a manager job that is already running.
		super.onCreate(icicle);

		setContentView(R.layout.audio_list);

		final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated controls keep their own id; if inflation yields
			// nothing, the stub is hidden.
			stub.setInflatedId(-1);
			final View infView = stub.inflate();
			if (infView == null) {
				stub.setVisibility(View.GONE);
			} else {
				final TextView textView = (TextView) infView.findViewById(R.id.track_title);
				if (textView != null) {
					// parseColor throws IllegalArgumentException for a string it cannot parse;
					// that case is caught and the layout's colour is kept.
					try {
						textView.setTextColor(android.graphics.Color.parseColor("#bebebe"));
					} catch (IllegalArgumentException ee) {
					}
				}
			}
		}

		// Play and pause are cached in fields because updatePlayPauseButtons toggles their
		// visibility later; the other controls only need a click listener.
		if (this.playButton == null) {
			this.playButton = (ImageButton) findViewById(R.id.play);
		}
		if (this.playButton != null) {
			this.playButton.setOnClickListener(this);
		}

		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this);
		}

		final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}

		final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		final View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}

		final View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}

		Analytics.initAnalytics(this);

		if (this.themeStyle == -1) {
			this.themeStyle = ActionBarHelper.getThemeIndex(this);
		}

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			boolean hasBackButton = themeHelper.shouldUseHomeAsUp(this, "classic");
			ActionBarHelper.configureActionBar(actionBar, false, hasBackButton);
			ActionBarHelper.applyTheme(this, actionBar, themeStyle);
		}

		final ListView listView = getListView();
		registerForContextMenu(listView);

		this.backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (this.backgroundImage != null) {
			this.backgroundImage.setImageResource(R.drawable.audio69610_background_image);
		}

		final View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// ARGB value with alpha 0x7F, so the frosting is about half transparent over the
			// background image.
			frosting.setBackgroundColor(0x7F333333);
		}

		boolean startPlaylistExpansion = false;
		if (icicle != null) {
			this.showingTrackInfo = icicle.getBoolean(TRACKINFO_SHOWING_KEY);
			trackInfoItem = (AudioItem) icicle.getParcelable(TRACKINFO_ITEM_KEY);
			// Restoring a pending item or an open track-info dialog makes the playlist load below
			// use a max age of 0.
			startPlaylistExpansion = trackInfoItem != null || this.showingTrackInfo;
			this.trackInfoTitle = icicle.getString(TRACKINFO_TITLE_KEY);
			this.trackInfoAlbum = icicle.getString(TRACKINFO_ALBUM_KEY);
			this.trackInfoArtist = icicle.getString(TRACKINFO_ARTIST_KEY);
			this.trackInfoYear = icicle.getString(TRACKINFO_YEAR_KEY);
			this.trackInfoShoutcast = icicle.getString(TRACKINFO_SHOUTCAST_KEY);
			this.trackInfoDescription = icicle.getString(TRACKINFO_DESCRIPTION_KEY);
			this.trackInfoScrollY = icicle.getInt(TRACKINFO_SCROLLY_KEY, 0);

			// The saved title is reapplied through setTrackTitle, which also keeps statusText for
			// the receivers.
			this.statusText = icicle.getString(TITLE_TEXT_KEY);
			if (this.statusText != null) {
				setTrackTitle(this.statusText);
			}

			this.refreshProgressPending = icicle.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = icicle.getBoolean("NeedRefreshAction");
			this.playlistExpandable = icicle.getBoolean(PLAYLIST_EXPANDABLE_KEY);
		}

		this.refreshPending = false;
		// The manager is idle, so expandability is decided fresh from the track type and file
		// arrays.
		if (!Audio69610_PlaylistManager.isLoadingOrExpanding(this)) {
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio69610_track_types, R.array.Audio69610_track_files);
			if (!this.playlistExpandable) {
				final PlaylistBuilder builder = new PlaylistBuilder(this);
				// A non-expandable playlist is built synchronously from the four resource arrays
				// with the saved shuffle and repeat modes, so the list fills right away.
				this.playlist = builder.setId("Audio69610/playlist_491394_499528_69610")
						.setTracks(this, R.array.Audio69610_track_files, R.array.Audio69610_track_titles,
								R.array.Audio69610_track_descriptions, R.array.Audio69610_track_types)
						.setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName()).build();
				refreshList(listView);
			} else {
				this.needRefreshAction = true;
				// Expandable playlists load through the manager with a max age of 86400000 ms,
				// which is 24 hours, or 0 when track info was showing or being fetched before
				// recreation.
				this.startPlaylistLoad(this.showingTrackInfo || startPlaylistExpansion ? 0L : 86400000L);
			}
		} else {
			// A manager job is already running; on a fresh start expandability is recomputed,
			// while a restored start keeps the saved flag.
			if (icicle == null) {
				this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio69610_track_types, R.array.Audio69610_track_files);
				this.needRefreshAction = this.playlistExpandable;
			}

			// Shows the refresh spinner, or marks it pending when the options menu does not exist
			// yet.
			if (Audio69610_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}
		// Makes the hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);

		AppInitializer.initialize(this);

		final Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			this.displayRotation = display.getRotation();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreateContextMenu(android.view.ContextMenu menu, View view, android.view.ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final int invertedIndex = info.position;
		final int index = invertedIndex + this.pageOffset;

		if (this.playlist != null) {
			if (this.playlist.isValidIndex(index)) {
				final AudioItem selectedItem = this.playlist.getItem(index);
				if (selectedItem != null) {
					menu.setHeaderTitle(selectedItem.getTitle());
					menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
				} else {
					menu.setHeaderTitle(R.string.audio_context_menu_title);
				}
				if (this.ringtoneEnabled && hasTelephony()) {
					menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
				}
				if (this.notificationSoundEnabled) {
					menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
				}
				if (this.alarmSoundEnabled) {
					menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
				}

				if (this.shareEnabled) {
					menu.add(4, info.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0: {
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		}
		case 3: {
			final ProgressDialog trackInfoWorkDialog = new ProgressDialog(this);
			dialog = trackInfoWorkDialog;
			trackInfoWorkDialog.setMessage(getString(R.string.getting_track_info));
			trackInfoWorkDialog.setIndeterminate(true);
			trackInfoWorkDialog.setOnCancelListener(new CancelTaskCancelListener(this));
			break;
		}
		case 2: {
			// The inflated view is kept in a field so onPrepareDialog and onSaveInstanceState can
			// reach its text fields and scroll view.
			this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info,
					null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
					.setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new DismissFlagClickListener(this))
					.setOnCancelListener(new DismissFlagCancelListener(this)).create();
			break;
		}
		default: {
			dialog = super.onCreateDialog(id);
			break;
		}
		}
		return dialog;
	}

	/**
	 * Treats the device as a phone unless TelephonyManager reports PHONE_TYPE_NONE; a missing
	 * manager also counts as a phone.
	 */
	private boolean hasTelephony() {
		boolean hasTelephony = true;
		final TelephonyManager teleMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (teleMgr != null) {
			final int type = teleMgr.getPhoneType();
			if (type == TelephonyManager.PHONE_TYPE_NONE) {
				hasTelephony = false;
			}
		}
		return hasTelephony;
	}

	@SuppressWarnings("deprecation")
	private String describeTrack(AudioItem item) {
		String description = "";

		if (item != null) {
			description = item.getTitle();
			if ((description != null) && (description.length() > 0)) {
				final String album = item.getAlbum();
				final String year = item.getYear();
				// Despite its name, this local holds the artist.
				final String date = item.getArtist();
				final boolean hasAlbum = (album != null && album.length() > 0);
				final boolean hasYear = (year != null && year.length() > 0);
				final boolean hasDate = (date != null && date.length() > 0);
				if (hasAlbum || hasYear || hasDate) {
					String desc = description;
					desc += " (";
					if (hasAlbum) {
						desc += album;
						if (hasYear) {
							desc += ", " + year;
						}
						if (hasDate) {
							desc += ", " + date;
						}
					} else if (hasYear) {
						desc += year;
						if (hasDate) {
							desc += ", " + date;
						}
					} else if (hasDate) {
						desc += date;
					}
					description = desc + ")";
				}
				if (item.isUriShown()) {
					if (description.length() > 0) {
						description += " ";
					}
					description += item.getUri();
				}
			} else {
				final String name = item.getUri();
				if ((name != null) && (name.length() > 0)) {
					description = item.getUri();
				} else {
					description = "";
				}
			}
		}
		return getString(R.string.listening_to, description);
	}

	@Override
	protected void onDestroy() {
		// Cancels a running track-info loader and drops the service and background drawable
		// references after the superclass has run.
		ActivityTracker.onDestroy(this);

		super.onDestroy();
		final AudioService audioService = this.audioService;
		if (this.trackInfoLoader != null) {
			this.trackInfoLoader.cancel(true);
			this.trackInfoLoader = null;
		}
		trackInfoItem = null;

		this.audioService = null;
		if (this.backgroundImage != null) {
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		final int choice = position + pageOffset;
		// A negative index can only come from a negative pageOffset and is ignored.
		if (choice >= 0) {
			playTrack(choice);
			Analytics.trackEvent("Audio", "Play", "Audio69610");
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case R.id.stop: {
			if (this.audioService != null) {
				final Intent intent = new Intent(this.audioService.getStopAction(), null, Audio69610.this, this.audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		}
		case R.id.refresh: {
			// The scroll position is stored before expanding so refreshList can restore it when
			// the new playlist arrives.
			saveListPosition();

			expandPlaylist();
			handled = true;
			Analytics.trackEvent("Audio", "Refresh", "Audio69610");
			Analytics.trackEventWithLabel("Audio", "Refresh", null);
			break;
		}
		case R.id.share: {
			final Intent intent = createShareIntent();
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
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		}
		case R.id.repeat_mode_single: {
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		}
		case R.id.repeat_mode_all: {
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		}
		case R.id.goto_current_track: {
			// Whatever the state, this branch ends by showing the no_current_track toast.
			if (this.playlist != null) {
				final AudioService audioService = this.audioService;
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

			handled = true;
			break;
		}
		}
		return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// Stores the list position and playlist state each time the screen leaves the foreground.
		ActivityTracker.onPause(this);
		super.onPause();
		saveListPosition();
		this.retainingConfiguration = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if ((this.showingTrackInfo) && (this.trackInfoView != null)) {
				// Set the title.
				final TextView titleBox = (TextView) this.trackInfoView.findViewById(R.id.title_text);
				// An empty or missing title shows track_has_no_title instead of a blank line.
				if (titleBox != null) {
					if ((this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0)) {
						titleBox.setText(this.trackInfoTitle);
					} else {
						titleBox.setText(getString(R.string.track_has_no_title));
					}
				}
				final View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
				final View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
				final TextView artistBox = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
				if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0)) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistBox != null) {
						artistBox.setText(this.trackInfoArtist);
						artistBox.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistBox != null) {
						artistBox.setVisibility(View.GONE);
					}
				}
				final View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
				final View albumLine = this.trackInfoView.findViewById(R.id.album_line);
				final TextView albumBox = (TextView) this.trackInfoView.findViewById(R.id.album_text);
				if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0)) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumBox != null) {
						albumBox.setText(this.trackInfoAlbum);
						albumBox.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumBox != null) {
						albumBox.setVisibility(View.GONE);
					}
				}
				final View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
				final View yearLine = this.trackInfoView.findViewById(R.id.year_line);
				final TextView yearBox = (TextView) this.trackInfoView.findViewById(R.id.year_text);
				if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0)) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearBox != null) {
						yearBox.setText(this.trackInfoYear);
						yearBox.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearBox != null) {
						yearBox.setVisibility(View.GONE);
					}
				}
				final View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				final View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
				final TextView shoutcastBox = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
				if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0)) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastBox != null) {
						shoutcastBox.setText(this.trackInfoShoutcast);
						shoutcastBox.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastBox != null) {
						shoutcastBox.setVisibility(View.GONE);
					}
				}
				final View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
				final View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
				final TextView descriptionBox = (TextView) this.trackInfoView.findViewById(R.id.description_text);
				if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0)) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionBox != null) {
						descriptionBox.setText(this.trackInfoDescription);
						descriptionBox.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Scroll restoration is posted to the scroll view's queue instead of
							// being run now, and only when a description is shown.
							scrollView.post(new ScrollToPositionRunnable3(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionBox != null) {
						descriptionBox.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			final AudioItem selectedItem = this.trackInfoItem;
			if (selectedItem != null) {
				// Live streams are queried by URI with RemoteTrackInfoTask; other items use
				// TrackInfoLoadedHandler with either an asset file descriptor or a URL task.
				if (selectedItem.getSourceType().isLiveStream()) {
					this.trackInfoItem = selectedItem;
					final StreamMetadataCallbackAlt handler = new StreamMetadataCallbackAlt(Audio69610.this, selectedItem);
					final RemoteTrackInfoTask loader = new RemoteTrackInfoTask(handler);
					this.trackInfoLoader = loader;
					loader.execute(selectedItem.getUri());
				} else {
					this.trackInfoItem = selectedItem;
					final TrackInfoLoadedHandler handler = new TrackInfoLoadedHandler(Audio69610.this, selectedItem);
					if (selectedItem.isAsset()) {
						final MediaMetadataTask loader = new MediaMetadataTask(handler);
						this.trackInfoLoader = loader;
						try {
							final String fileName = selectedItem.getUri();
							final String folder = (this.playlist != null) ? this.playlist.getFolder() : null;
							// Folder music with file a.mp3 gives music/a.mp3; a null or empty
							// folder leaves the file name as it is.
							final String assetPath = (folder != null) && (!"".equals(folder)) ? folder + "/" + fileName : fileName;

							final AssetFileDescriptor afd = getAssets().openFd(assetPath);
							loader.execute(afd);
						} catch (IOException ioe) {
							// On failure the loader and item are cleared, and the error is
							// reported from a runnable posted to uiHandler so it runs after this
							// method returns.
							ioe.printStackTrace();
							this.trackInfoLoader = null;
							this.trackInfoItem = null;
							if (this.uiHandler != null) {
								this.uiHandler.post(new TrackInfoErrorRunnable3(this, selectedItem));
							}
						}
					} else {
						final UrlInfoTask loader = new UrlInfoTask(handler);
						this.trackInfoLoader = loader;
						loader.execute(selectedItem.getUri());
					}
				}
			} else {
				// Without an item there is nothing to load; a failure runnable is posted and the
				// case is logged to analytics.
				if (this.uiHandler != null) {
					this.uiHandler.post(new TrackInfoFailureRunnable2(this));
				}
				Analytics.trackEventWithLabel("Audio", "Show Track Info", "Error (AudioItem null)");
			}
		} else if (id == 0) {
			AboutDialogs.updateAnalyticsNotice(dialog);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		final MenuItem shuffleGroupItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleGroupItem != null) {
			final SubMenu subMenu = shuffleGroupItem.getSubMenu();
			if (subMenu != null) {
				final MenuItem shuffleMenuItem = subMenu.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (shuffleMenuItem != null) {
					shuffleMenuItem.setChecked(true);
				}
			}
		}
		final MenuItem repeatGroupItem = menu.findItem(R.id.repeat_mode);
		if (repeatGroupItem != null) {
			final SubMenu subMenu = repeatGroupItem.getSubMenu();
			if (subMenu != null) {
				final RepeatMode repeatMode = getRepeatMode();
				int repeatMenuItemId;
				switch (repeatMode) {
				case OFF: {
					repeatMenuItemId = R.id.repeat_mode_off;
					break;
				}
				case ONE_TRACK: {
					repeatMenuItemId = R.id.repeat_mode_single;
					break;
				}
				case ALL_TRACKS: {
					repeatMenuItemId = R.id.repeat_mode_all;
					break;
				}
				default: {
					repeatMenuItemId = R.id.repeat_mode_off;
					break;
				}
				}
				final MenuItem repeatMenuItem = subMenu.findItem(repeatMenuItemId);
				if (repeatMenuItem != null) {
					repeatMenuItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		if (this.playlistExpandable) {
			ActivityTracker.onRestart();
			final PlaylistStatus status = Audio69610_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				startPlaylistLoad(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		this.listState = savedInstanceState.getParcelable(LISTSTATE_KEY);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Applied once and cleared so a later resume does not jump back to an old scroll position.
		if (this.listState != null) {
			getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}
		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		this.retainingConfiguration = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		this.listState = getListView().onSaveInstanceState();
		outState.putParcelable(LISTSTATE_KEY, this.listState);

		if (trackInfoItem != null) {
			outState.putParcelable(TRACKINFO_ITEM_KEY, trackInfoItem);
		}
		outState.putBoolean(TRACKINFO_SHOWING_KEY, this.showingTrackInfo);
		if (this.showingTrackInfo) {
			if (this.trackInfoView != null) {
				final View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					this.trackInfoScrollY = scrollView.getScrollY();
					outState.putInt(TRACKINFO_SCROLLY_KEY, this.trackInfoScrollY);
				}
			}
		}
		outState.putString(TRACKINFO_TITLE_KEY, this.trackInfoTitle);
		outState.putString(TRACKINFO_ALBUM_KEY, this.trackInfoAlbum);
		outState.putString(TRACKINFO_ARTIST_KEY, this.trackInfoArtist);
		outState.putString(TRACKINFO_YEAR_KEY, this.trackInfoYear);
		outState.putString(TRACKINFO_SHOUTCAST_KEY, this.trackInfoShoutcast);
		outState.putString(TRACKINFO_DESCRIPTION_KEY, this.trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", this.refreshProgressPending);
		outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
		outState.putBoolean(PLAYLIST_EXPANDABLE_KEY, this.playlistExpandable);
		outState.putString(TITLE_TEXT_KEY, this.statusText);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onStart() {
		// Binds the audio service at most once per start and stop cycle, registers each receiver
		// that is not yet registered, and brings the player controls up to date.
		super.onStart();
		ActivityTracker.onStart(this);

		ActionBarHelper.updateActionBarTheme(getSupportActionBar(), this.themeStyle);

		playerType = PodcastPreferences.getPlayerType(this);

		if (!serviceConnected) {
			if (!serviceBindRequested) {
				serviceBindRequested = true;

				final Intent audioserviceIntent = new Intent("com.garvario.aghanisaudi2016.audio.action.START", null, this, AudioService.class);
				audioserviceIntent.putExtra("com.garvario.aghanisaudi2016.extra.PLAYER_TYPE", 0);
				// BIND_AUTO_CREATE creates the service if it is not running, so the bind works
				// without a separate start.
				bindService(audioserviceIntent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}

		if (this.audioServiceReceiver == null) {
			final IntentFilter audioserviceFilter = new IntentFilter("com.garvario.aghanisaudi2016.broadcast.STATE_CHANGED");
			audioserviceFilter.addAction("com.garvario.aghanisaudi2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioserviceFilter.addAction("com.garvario.aghanisaudi2016.broadcast.POSITION_CHANGED");
			audioserviceFilter.addAction("com.garvario.aghanisaudi2016.broadcast.TRACK_CHANGED");
			audioserviceFilter.addAction("com.garvario.aghanisaudi2016.broadcast.ERROR");
			audioserviceFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioServiceReceiver = new Audio69610$AudioServiceReceiver(this);
			if (this.audioServiceReceiver != null) {
				registerReceiver(this.audioServiceReceiver, audioserviceFilter);
			}
		}

		if (this.setRingtoneReceiver == null) {
			final IntentFilter ringtoneFilter = new IntentFilter("com.garvario.aghanisaudi2016.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.garvario.aghanisaudi2016.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.setRingtoneReceiver = new Audio69610$SetRingtoneReceiver(this);
			if (this.setRingtoneReceiver != null) {
				registerReceiver(this.setRingtoneReceiver, ringtoneFilter);
			}
		}

		if (this.playlistManagerReceiver == null) {
			final IntentFilter playlistFilter = new IntentFilter("com.garvario.aghanisaudi2016.Audio69610.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.garvario.aghanisaudi2016.Audio69610.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.garvario.aghanisaudi2016.Audio69610.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.garvario.aghanisaudi2016.Audio69610.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.garvario.aghanisaudi2016.Audio69610.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlistManagerReceiver = new Audio69610$PlaylistManagerReceiver(this);
			if (this.playlistManagerReceiver != null) {
				registerReceiver(this.playlistManagerReceiver, playlistFilter);
			}
		}

		updatePlayerControls();

		Analytics.startSession(this, "Audio");
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onStop() {
		super.onStop();

		if (this.playlistExpandable && !(Audio69610_PlaylistManager.isSavingOrExpanding(this))) {
			savePlaylist();
		}

		if (this.trackInfoTask != null) {
			this.trackInfoTask.cancel(true);
			this.trackInfoTask = null;
		}

		if (this.serviceConnected) {
			unbindService(this.audioServiceConnection);
			this.serviceConnected = false;
			this.serviceBindRequested = false;
		}

		if (this.audioServiceReceiver != null) {
			unregisterReceiver(this.audioServiceReceiver);
			this.audioServiceReceiver = null;
		}

		if (this.setRingtoneReceiver != null) {
			unregisterReceiver(this.setRingtoneReceiver);
			this.setRingtoneReceiver = null;
		}

		if (this.playlistManagerReceiver != null) {
			unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}

		// With trackTitleView null, the next updatePlayerControls also reloads the title from the
		// service.
		this.trackTitleView = null;
		this.seekBar = null;

		hideRefreshProgress();

		ActivityTracker.onStop(this);
		Analytics.endSession(this);
	}

	@Override
	protected void onUserLeaveHint() {
		final AudioService audioService = this.audioService;
	}

	/**
	 * Prefers the service's now-playing text unless it is empty or the no_track string, adding the
	 * item's URI when the item shows it. Without a current service track it describes the
	 * playlist's current item, and when all of that is empty it shares listening_to with the app
	 * display name.
	 */
	private Intent createShareIntent() {
		String shareText = "";
		if ((this.audioService != null) && (this.audioService.hasCurrentTrack())) {
			final String statusString = this.audioService.getNowPlayingText();
			if ((statusString != null) && (statusString.length() > 0)
					&& (!statusString.equals(getString(R.string.no_track)))) {
				shareText = getString(R.string.listening_to, statusString);
			}

			final AudioItem item = this.audioService.getCurrentItem();
			if ((item != null) && (item.isUriShown())) {
				if (shareText.length() > 0) {
					shareText += " ";
				}
				shareText += item.getUri();
			}
		} else if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1)) {
			shareText = describeTrack(this.playlist.getCurrentItem());
		}
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ActionBarHelper.getDisplayName(this, this.themeStyle));
		}

		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	/**
	 * A shell playlist with this screen's id and modes but no tracks becomes the manager's current
	 * playlist, and the EXPAND Intent carries the resource ids and file name, asking the manager
	 * to save after expanding. The spinner stays until hideRefreshProgress runs. If the builder
	 * returns null, a toast is shown and the current list is redrawn.
	 */
	final void expandPlaylist() {
		final Intent playlistManagerIntent = new Intent("com.garvario.aghanisaudi2016.Audio69610.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio69610_PlaylistManager.class);
		final PlaylistBuilder builder = new PlaylistBuilder(this);
		final Playlist playlist = builder.setId("Audio69610/playlist_491394_499528_69610").setExpandMode(ExpandMode.AUTOMATIC)
				.setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(this.getClass().getName()).build();
		if (playlist != null) {
			Audio69610_PlaylistManager.setCurrentPlaylist(playlist);
			playlistManagerIntent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILES_RES_ID", R.array.Audio69610_track_files);
			playlistManagerIntent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio69610_track_titles);
			playlistManagerIntent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio69610_track_descriptions);
			playlistManagerIntent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio69610_track_types);
			playlistManagerIntent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME", "Audio69610_playlist.json");
			playlistManagerIntent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(playlistManagerIntent);

			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}
	}

	/**
	 * Reads REPEAT_MODE from shared preferences with OFF as default; the playlist, service and OFF
	 * fallbacks apply only when no preferences object is returned. valueOf throws
	 * IllegalArgumentException for a stored name that matches no constant.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		final SharedPreferences prefs = getSharedPreferences("com.garvario.aghanisaudi2016.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (this.playlist != null) {
				repeatMode = this.playlist.getRepeatMode();
			} else if (this.audioService != null) {
				repeatMode = this.audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Reads PLAYLIST_MODE from shared preferences with SEQUENTIAL as default; the playlist,
	 * service and SEQUENTIAL fallbacks apply only when no preferences object is returned.
	 */
	final PlayOrder getPlaylistMode() {
		PlayOrder playOrder = null;
		final SharedPreferences prefs = getSharedPreferences("com.garvario.aghanisaudi2016.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			playOrder = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (playOrder == null) {
			if (this.playlist != null) {
				playOrder = this.playlist.getPlayOrder();
			} else if (this.audioService != null) {
				playOrder = this.audioService.getPlayOrder();
			} else {
				playOrder = PlayOrder.SEQUENTIAL;
			}
		}
		return playOrder;
	}

	/**
	 * Stores the first visible row and its pixel offset, so refreshList's setSelectionFromTop can
	 * put the list back where it was, plus the playlist's state name and current index. commit
	 * writes synchronously before returning.
	 */
	private void saveListPosition() {
		final int savePosition = getListView().getFirstVisiblePosition();

		final View itemView = getListView().getChildAt(0);
		// An empty list has no first child, so the offset defaults to 0.
		final int top = itemView == null ? 0 : itemView.getTop();

		final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putInt("listIndex", savePosition);
				prefsEditor.putInt("listTop", top);

				if (this.playlist != null) {
					prefsEditor.putString("playerState", this.playlist.getState().name());
					prefsEditor.putInt("currentTrack", this.playlist.getCurrentIndex());
				}

				prefsEditor.commit();
			}
		}
	}

	/**
	 * Asks the manager to load the saved playlist file, passing the max age in milliseconds
	 * unchanged.
	 */
	private void startPlaylistLoad(long maxAgeMillis) {
		final Intent playlistManagerIntent = new Intent("com.garvario.aghanisaudi2016.Audio69610.PlaylistManager.action.LOAD", null,
				this, Audio69610_PlaylistManager.class);
		playlistManagerIntent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME", "Audio69610_playlist.json");
		playlistManagerIntent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(playlistManagerIntent);
	}

	/**
	 * SEQUENTIAL and any unmatched mode show the off icon; only SHUFFLE shows the on icon.
	 */
	private void updateShuffleIndicator(PlayOrder mode) {
		final ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIndicator != null) {
			switch (mode) {
			case SEQUENTIAL: {
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
			case SHUFFLE: {
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			}
			default: {
				shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
			}
		}
	}

	/**
	 * this.playlist is installed as the manager's current playlist before the SAVE request is
	 * started.
	 */
	final void savePlaylist() {
		final Intent playlistManagerIntent = new Intent("com.garvario.aghanisaudi2016.Audio69610.PlaylistManager.action.SAVE", null, this,
				Audio69610_PlaylistManager.class);
		playlistManagerIntent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME", "Audio69610_playlist.json");
		Audio69610_PlaylistManager.setCurrentPlaylist(this.playlist);
		startService(playlistManagerIntent);
	}

	/**
	 * Each repeat mode has its own icon; an unmatched mode shows the off icon.
	 */
	private void updateRepeatIndicator(RepeatMode mode) {
		final ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIndicator != null) {
			switch (mode) {
			case OFF: {
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
			case ONE_TRACK: {
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			}
			case ALL_TRACKS: {
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			}
			default: {
				repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			}
			}
		}
	}

	/**
	 * Applies the order to the activity's playlist, shuffling it for SHUFFLE, then to the
	 * service's playlist. The service's playlist is shuffled only when its order differs from the
	 * activity's, or the activity has none, so a shared or already matching order is not shuffled
	 * twice. The mode is persisted, and a toast appears only for a non-empty message, so menu
	 * choices passing null stay silent.
	 */
	private void setPlaylistMode(PlayOrder mode, String message) {
		if (this.playlist != null) {
			this.playlist.setPlayOrder(mode);
			if (mode == PlayOrder.SHUFFLE) {
				this.playlist.shuffle();
			}
		}
		final Playlist servicePlaylist = this.audioService != null ? this.audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(mode);
			if ((mode == PlayOrder.SHUFFLE)
					&& ((this.playlist != null ? (!servicePlaylist.hasSameOrder(this.playlist)) : true))) {
				servicePlaylist.shuffle();
			}
		}
		updateShuffleIndicator(mode);

		final SharedPreferences prefs = getSharedPreferences("com.garvario.aghanisaudi2016.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("PLAYLIST_MODE", mode.name());
				prefsEditor.commit();
			}
		}

		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	/**
	 * One Toast is reused, so quick repeated taps replace its text instead of queuing several
	 * toasts.
	 */
	private void showToast(String message) {
		if ((message != null) && (message.length() > 0)) {
			if (this.statusToast == null) {
				this.statusToast = Toast.makeText(Audio69610.this, "", Toast.LENGTH_SHORT);
			}
			if (this.statusToast != null) {
				this.statusToast.setText(message);
				this.statusToast.show();
			}
		}
	}

	/**
	 * Pushes the mode to the service and the playlist, updates the indicator and persists
	 * REPEAT_MODE; the toast rule matches setPlaylistMode.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (this.audioService != null) {
			this.audioService.setRepeatMode(mode);
		}
		if (this.playlist != null) {
			this.playlist.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);

		final SharedPreferences prefs = getSharedPreferences("com.garvario.aghanisaudi2016.AudioActivity", Context.MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString("REPEAT_MODE", mode.name());
				prefsEditor.commit();
			}
		}

		if ((message != null) && (message.length() > 0)) {
			showToast(message);
		}
	}

	/**
	 * Creates the adapter on first use and later only swaps its playlist, then restores the scroll
	 * position stored by saveListPosition. With refreshPending set and both playlist and service
	 * present, track 0 starts when the service should auto-play, or should auto-play new playlists
	 * and holds a different one; refreshPending is cleared either way.
	 */
	private void refreshList(final ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio69610));
			} else {
				final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(this.playlist);
				}
			}

			final SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				final int lastIndex = prefs.getInt("listIndex", 0);
				final int lastTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(lastIndex, lastTop);
			}

			if ((this.refreshPending) && (this.playlist != null) && (this.audioService != null)) {
				final boolean isAudioPlaylist = this.playlist.isSamePlaylist(this.audioService.getPlaylist());
				if ((this.audioService.shouldAutoPlay())
						|| ((this.audioService.shouldAutoPlayNew()) && (!isAudioPlaylist))) {
					playTrack(0);
				}
				this.refreshPending = false;
			}
		}
	}

	/**
	 * Maps the three RingtoneManager types to display names and throws IllegalArgumentException
	 * for any other type.
	 */
	private String getSoundTypeName(int type) {
		String typeName;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE: {
			typeName = getString(R.string.ringtone);
			break;
		}
		case RingtoneManager.TYPE_NOTIFICATION: {
			typeName = getString(R.string.notification_sound);
			break;
		}
		case RingtoneManager.TYPE_ALARM: {
			typeName = getString(R.string.alarm_sound);
			break;
		}
		default: {
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		}
		return typeName;
	}

	/**
	 * Checks in order: external storage mounted, a playlist, a valid item, not a live stream, and
	 * telephony when a ringtone is asked for. Only when all pass does SetRingtoneService get the
	 * item, the playlist folder and the type.
	 */
	private void setAsSound(int position, int ringtoneType) {
		if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
			if (this.playlist != null) {
				final AudioItem selectedItem = this.playlist.isValidIndex(position) ? this.playlist.getItem(position) : null;
				if (selectedItem != null) {
					if (selectedItem.getSourceType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else if (!(hasTelephony()) && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						final Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
						ringtoneIntent.putExtra("com.garvario.aghanisaudi2016.SetRingtoneService.AUDIO_ITEM", selectedItem);
						ringtoneIntent.putExtra("com.garvario.aghanisaudi2016.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
						ringtoneIntent.putExtra("com.garvario.aghanisaudi2016.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(ringtoneIntent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The position serves both as the playlist index and as the adapter position. With a service,
	 * the playlist is handed over, autoplay is switched off and a play Intent carries the index.
	 * trackTitleView is cleared so updatePlayerControls reloads the title, and the service is
	 * bound if no connection exists yet.
	 */
	private void playTrack(int position) {
		if (this.playlist != null) {
			this.playlist.setCurrentIndex(position);
		}
		final AudioItem trackItem = (AudioItem) getListAdapter().getItem(position);
		if (trackItem != null) {
			if (this.audioService != null) {
				this.audioService.setPlaylist(this.playlist);
				this.audioService.playlistChanged();
				this.audioService.setAutoPlay(false);
				final Intent intent = new Intent(this.audioService.getPlayAction(), null, Audio69610.this, this.audioService.getClass());
				intent.putExtra("com.garvario.aghanisaudi2016.extra.TRACK_INDEX", position);
				startService(intent);
				this.trackTitleView = null;

				if (!this.serviceConnected) {
					this.serviceBindRequested = true;
					bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
				} else {
					updatePlayerControls();
				}
			}
		}
	}

	/**
	 * False when the service or playlist is null, so a true result also means both are present.
	 */
	final boolean isPlayingCurrentPlaylist() {
		return (this.audioService == null) || (this.playlist == null) ? false : this.playlist.isSamePlaylist(this.audioService.getPlaylist());
	}

	/**
	 * Re-finds the seek bar and enables it only while the service plays this playlist. With a
	 * current track the bar's max is the duration and its progress the position, where -1 shows
	 * 0:00 for either label. The title is reloaded only when trackTitleView was cleared, and while
	 * playing seekUpdateRunnable is scheduled one second later.
	 */
	final void updatePlayerControls() {
		this.seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (this.seekBar != null) {
			if ((this.audioService != null) && (isPlayingCurrentPlaylist())) {
				this.seekBar.setEnabled(true);

				if (this.audioService.hasCurrentTrack()) {
					final int duration = this.audioService.getDuration();
					this.seekBar.setMax(duration);

					if (this.trackTitleView == null) {
						setTrackTitle(this.audioService.getNowPlayingText());
					}
					final int seekPosition = this.audioService.getPosition();
					if (seekPosition != -1) {
						this.seekBar.setProgress(seekPosition);
						setCurrentTime(TimeFormatter.format(seekPosition));
					} else {
						this.seekBar.setProgress(0);
						setCurrentTime("0:00");
					}

					final int totalTime = this.audioService.getDuration();
					if (totalTime != -1) {
						setTotalTime(TimeFormatter.format(totalTime));
					} else {
						setTotalTime("0:00");
					}

					if (this.audioService.isPlaying()) {
						this.seekBar.postDelayed(this.seekUpdateRunnable, 1000L);
					}
				} else {
					this.seekBar.setProgress(0);
				}

				this.seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));

				updatePlayPauseButtons(this.audioService.isPlaying());
			} else {
				this.seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Looks the view up once and caches it; missing views leave the call without effect.
	 */
	private void setTotalTime(String totalTime) {
		if (this.totalTimeView == null) {
			this.totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (this.totalTimeView != null) {
			this.totalTimeView.setText(totalTime);
		}
	}

	private void setCurrentTime(String currentTime) {
		if (this.currentTimeView == null) {
			this.currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (this.currentTimeView != null) {
			this.currentTimeView.setText(currentTime);
		}
	}

	/**
	 * Its blinking is started for a paused state and stopped by the stopBlinking helper.
	 */
	ProgressTicker progressUpdater = new ProgressTicker(new VisibilityToggleRunnableAlt(this));

	/**
	 * Posted on the seek bar one second after updatePlayerControls while the service is playing.
	 */
	Runnable seekUpdateRunnable = new ProgressUpdateRunnableAlt(this);

	/**
	 * statusText is updated even when the title view cannot be found, so saved state and the
	 * receivers still see the latest text.
	 */
	final void setTrackTitle(String trackTitle) {
		this.statusText = trackTitle;

		if (this.trackTitleView == null) {
			this.trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (this.trackTitleView != null) {
			this.trackTitleView.setText(trackTitle);
		}
	}

	/**
	 * Shows exactly one of play and pause: pause only when playing and the service holds this
	 * playlist, play otherwise.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		final boolean playing = (isPlaying) && (isPlayingCurrentPlaylist());
		if (this.playButton == null) {
			this.playButton = (ImageButton) findViewById(R.id.play);
		}
		if (this.playButton != null) {
			if (playing) {
				this.playButton.setVisibility(View.GONE);
			} else {
				this.playButton.setVisibility(View.VISIBLE);
			}
		}
		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			if (playing) {
				this.pauseButton.setVisibility(View.VISIBLE);
			} else {
				this.pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Before the options menu exists the request is only remembered; onCreateOptionsMenu shows it
	 * once the refresh item is found.
	 */
	private void showRefreshProgress() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			this.refreshProgressPending = false;
		} else {
			this.refreshProgressPending = true;
		}
	}

	/**
	 * Also clears the pending flag so a later menu creation does not show a stale spinner.
	 */
	final void hideRefreshProgress() {
		if (this.refreshMenuItem != null) {
			this.refreshMenuItem.setActionView(null);
		}
		this.refreshProgressPending = false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (shareActionEnabled) {
			final MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				final ShareActionProvider actionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
				if (actionProvider != null) {
					actionProvider.setShareHistoryFileName("share_history.xml");
					actionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.inflateMenuExtras(inflater, menu);
		if (this.needRefreshAction) {
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if (this.refreshProgressPending) {
				showRefreshProgress();
			}
		} else {
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	// Helpers used by the broadcast receivers, which live in their own classes.

	static String formatTime(int position) {
		return TimeFormatter.format(position);
	}

	static void refreshListFor(Audio69610 activity, ListView listView) {
		activity.refreshList(listView);
	}

	/**
	 * Returns a constant true.
	 */
	static boolean playingStateFlag() {
		return true;
	}

	/**
	 * True only with a bound cache service, a non-empty location and an existing file at the path
	 * the service gives for that location.
	 */
	static boolean isTrackCached(Audio69610 activity, String location) {
		return activity.audioCacheService != null && location != null && location.length() > 0
				&& new File(activity.audioCacheService.getFilePath(location)).exists();
	}

	// Hands the loaded playlist to the service, keeping the service's current track selected.
	static void syncServicePlaylist(Audio69610 activity, Playlist loadedPlaylist) {
		// Without a service playlist the loaded one is handed over directly. If the service's
		// playlist differs from the activity's but matches the loaded one's identity, its current
		// track is carried over: for service index 3 whose item no longer matches the current
		// item, a loaded playlist holding that item at 5 gets index 5. A different identity
		// returns without touching the service.
		if ((activity.audioService != null) && (loadedPlaylist != null)) {
			final Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();
				if (!servicePlaylist.equals(activity.playlist)) {
					if (!servicePlaylist.isSamePlaylist(loadedPlaylist)) {
						return;
					}
					int servicePlayingTrackIndex = servicePlaylist.getCurrentIndex();
					// The service's index is trusted only when the item there is still its current
					// item; otherwise the loaded playlist is searched by item, then by URI.
					if ((servicePlayingTrackIndex == -1)
							|| (!AudioItem.isSameTrack(servicePlaylist.getItem(servicePlayingTrackIndex), activity.audioService.getCurrentItem()))) {
						final AudioItem serviceTrackItem = activity.audioService.getCurrentItem();
						if (serviceTrackItem != null) {
							servicePlayingTrackIndex = loadedPlaylist.indexOf(serviceTrackItem);
							if (servicePlayingTrackIndex == -1) {
								servicePlayingTrackIndex = loadedPlaylist.indexOfUri(serviceTrackItem.getUri());
							}
						} else {
							servicePlayingTrackIndex = -1;
						}
					}
					if (loadedPlaylist.isValidIndex(servicePlayingTrackIndex)) {
						loadedPlaylist.setCurrentIndex(servicePlayingTrackIndex);
					}
				}
				// The loaded playlist takes the service's playback state whenever the service
				// already held a playlist.
				loadedPlaylist.setState(activity.audioService.getState());
			}
			activity.audioService.setPlaylist(loadedPlaylist);
			activity.audioService.playlistChanged();
		}
	}

	static void updatePlayPauseButtonsFor(Audio69610 activity, boolean isPlaying) {
		activity.updatePlayPauseButtons(isPlaying);
	}

	static boolean positionFlag() {
		return false;
	}

	static boolean nowPlayingFlag() {
		return true;
	}

	/**
	 * Clears the pending track-info item and returns null.
	 */
	static AudioItem clearTrackInfoItem(Audio69610 activity) {
		activity.trackInfoItem = null;
		return null;
	}

	/**
	 * Returns a constant false.
	 */
	static boolean cacheFlag() {
		return false;
	}

	static int resetTrackInfoScrollY(Audio69610 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}

	static InfoTask clearTrackInfoLoader(Audio69610 activity) {
		activity.trackInfoLoader = null;
		return null;
	}

	static void setCurrentTimeFor(Audio69610 activity, String currentTime) {
		activity.setCurrentTime(currentTime);
	}

	static void stopBlinking(Audio69610 activity) {
		// Requires both the ticker and the time view; the view is set visible after the blinking
		// stops.
		if ((activity.progressUpdater != null) && (activity.currentTimeView != null)) {
			activity.progressUpdater.stopBlinking();
			activity.currentTimeView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Finds the seek bar if needed, sets it to 0 and shows 0:00 as the current time.
	 */
	static void resetSeekBar(Audio69610 activity) {
		if (activity.seekBar == null) {
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		}
		activity.setCurrentTime("0:00");
	}

	static void startBlinking(Audio69610 activity) {
		if (activity.progressUpdater != null) {
			activity.progressUpdater.startBlinking();
		}
	}

	/**
	 * Redraws both indicators from the modes stored in preferences.
	 */
	static void updateIndicators(Audio69610 activity) {
		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	static void playFirstTrack(Audio69610 activity) {
		activity.playTrack(0);
	}

	/**
	 * Clears refreshPending and returns false.
	 */
	static boolean clearRefreshPending(Audio69610 activity) {
		activity.refreshPending = false;
		return false;
	}

	/**
	 * Drops the playlist task reference and returns null.
	 */
	static AudioCache clearPlaylistTask(Audio69610 activity) {
		activity.playlistTask = null;
		return null;
	}
}
