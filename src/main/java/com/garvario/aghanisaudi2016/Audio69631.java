/*
 * Activity that lists the tracks of one playlist and controls playback through a bound
 * AudioService: play, pause, prev and next buttons, a seek bar, shuffle and repeat indicators, and
 * a long-press menu for track info, sharing and ringtones. onCreate either builds the playlist at
 * once from resource arrays or, for an expandable playlist, asks Audio69631_PlaylistManager to
 * load or expand it; the answer arrives as broadcasts handled by
 * Audio69631$PlaylistManagerReceiver. onStart binds the service and registers the three receivers,
 * and onStop unbinds and unregisters them, so receivers and the service reference only exist
 * between those calls. User actions hand the playlist to the service and send it intents; state
 * broadcasts come back through Audio69631$AudioServiceReceiver. Shuffle and repeat modes live in
 * shared preferences and are reread on every getPlayOrder and getRepeatMode call. The static
 * access helpers let the receiver classes reach private members.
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

public class Audio69631 extends SherlockListActivity implements View.OnClickListener
{

	private static boolean enabled = true;
	
	/**
	 * Shared by all instances; onCreate asks it whether the action bar shows the home-as-up
	 * affordance.
	 */
	private static HomeAsUpHelper homeAsUpHelper =
			new HomeAsUpHelper();
	/**
	 * -1 until onCreate resolves the theme from ActionBarHelper, and then used for the action bar
	 * theme and the share fallback text.
	 */
	int themeIndex = -1;
	private TextView trackTitleView;
	private TextView totalTimeView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Looked up again by updateControls and resetProgress, because onStop sets it to null.
	 */
	SeekBar seekBar;

	/**
	 * Track info dialog fields; they are saved in onSaveInstanceState and restored in onCreate so
	 * the dialog can be rebuilt after recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;
	/**
	 * The bound playback service; it is null before the connection is made and is cleared again in
	 * onDestroy, so each use checks for null.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * Added to each list position to turn it into a playlist index, both for clicks and for
	 * context menu items.
	 */
	private int listOffset;
	private boolean playlistExpandable;
	TextView currentTimeView;
	/**
	 * When set, updateList may start track 0 if the service asks for autoplay; it is only cleared
	 * once both playlist and service exist.
	 */
	boolean pendingScrollToCurrent;
	/**
	 * True from onRetainNonConfigurationInstance until the next onPause.
	 */
	private boolean retainingInstance;
	private View trackInfoView;
	private ImageView backgroundImage;
	/**
	 * A single Toast is reused, so repeated shuffle or repeat taps replace the text instead of
	 * queueing several toasts.
	 */
	private Toast toast = null;
	boolean serviceFlag;
	private boolean needRefreshAction;
	/**
	 * Set when the refresh spinner is requested before the refresh menu item exists;
	 * onCreateOptionsMenu shows it once the item is created.
	 */
	private boolean refreshProgressPending;
	private MenuItem refreshMenuItem;
	/**
	 * serviceConnected is true while the connection is live; bindRequested stops onStart from
	 * binding a second time before the connection callback arrives. onStop resets both.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	Playlist playlist;
	boolean extraFlag = false;
	/**
	 * List scroll state from onRestoreInstanceState; it is held until onResume, when the list is
	 * ready, and then dropped.
	 */
	private Parcelable listState;
	android.os.AsyncTask<?,?,?> task;
	AudioItem infoItem;
	InfoTask infoTask;
	boolean showingTrackInfo;
	private final Handler handler = new Handler();
	private int rotation = -1;
	private PlaylistStatusTask playlistStatusTask;

	/**
	 * Last text given to setTitleText, kept even when the title view is missing, so it can be
	 * saved and compared with the no-track string.
	 */
	String statusText;

	private Audio69631$SetRingtoneReceiver setRingtoneReceiver;
	private Audio69631$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio69631$AudioServiceReceiver audioServiceReceiver;

	/**
	 * Connections for the playback and cache services, and the ticker that blinks the elapsed time
	 * while paused; progressUpdater is posted by updateControls every second during playback.
	 */
	private ServiceConnection audioServiceConnection = new PlayerServiceConnectionAlt(this);
	private ServiceConnection audioCacheConnection = new AudioCacheConnection(this);
	ProgressTicker progressTicker = new ProgressTicker(new VisibilityBlinker(this));
	Runnable progressUpdater = new ProgressUpdater3(this);
	
	
	/**
	 * Build the text string that is used in the intents sent to share an audio item
	 * @param item the item to describe
	 * @return the text string that can be included in an intent
	 */
	private String buildDescription(AudioItem item)
	{
		// Builds "title (artist, album, year)", leaving out empty parts. For example, title
		// "Song", artist "A", no album and year "1999" give "Song (A, 1999)". When the item shows
		// its URI, it is appended after a space. Without a title only the URI is used. The result
		// is always wrapped in the listening_to string, even when the description is empty.
		String desc = "";
		
		if (item != null)
		{
			String title = item.getTitle();
			if (title != null && title.length() > 0)
			{
				String artist = item.getArtist();
				String album = item.getAlbum();
				String genre = item.getYear();
				
				boolean artistFound = ((artist != null) && (artist.length() > 0)) ? true : false;
				boolean albumFound = ((album != null) && (album.length() > 0)) ? true : false;
				boolean genreFound = ((genre != null) && (genre.length() > 0)) ? true : false;

				desc = title;
				if (artistFound || albumFound || genreFound)
				{
					desc += " (";
					if (artistFound)
					{
						desc += artist;
						if (albumFound)
						{
							desc += ", " + album;
						}
						if (genreFound)
						{
							desc += ", " + genre;
						}
					}
					else if (albumFound)
					{
						desc += album;
						if (genreFound)
						{
							desc += ", " + genre;
						}
					}
					else if (genreFound)
					{
						desc += genre;
					}
					desc += ")";
				}
				
				if (item.isUriShown())
				{
					if (desc.length() > 0)
					{
						desc += " ";
					}
					desc += item.getUri();
				}
			}
			else
			{
				String url = item.getUri();
				if (url != null && url.length() > 0)
				{
					desc = item.getUri();
				}
			}
		}
		
		String fullText = getString(R.string.listening_to, desc);
        return fullText;
	}

	/**
	 * Start the ringtone service to set the audio of the chosen list item as the ringtone,
	 * notification sound or alarm sound of the device.
	 * 
	 * @param item
	 *            the playlist index of the chosen track.
	 * @param ringtoneType
	 *            the type of ringtone that is being set. Values can be: {@link RingtoneManager#TYPE_RINGTONE},
	 *            {@link RingtoneManager#TYPE_NOTIFICATION}, or {@link RingtoneManager#TYPE_ALARM}
	 */
	private void setRingtone(int item, int ringtoneType)
	{
		// Checks run in order: external storage mounted, playlist present, index valid, not a live
		// stream, and a phone radio for the ringtone type. The first failure shows its own toast
		// and stops.
		if ("mounted".equals(Environment.getExternalStorageState()))
		{
			if (playlist != null)
			{
				AudioItem audioItem = playlist.isValidIndex(item) ? playlist.getItem(item) : null;
				if (audioItem != null)
				{
					boolean live = audioItem.getSourceType().isLiveStream();
					if (live)
					{
				    	Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else if (!isPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
					{
				    	Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else
					{
						// The ringtone service gets the item, the playlist folder and the type;
						// its outcome is broadcast back to Audio69631$SetRingtoneReceiver.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.garvario.aghanisaudi2016.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.garvario.aghanisaudi2016.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
						intent.putExtra("com.garvario.aghanisaudi2016.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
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
	    	Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}


	/**
	 * Maps one of the three RingtoneManager types to its label; any other value throws
	 * IllegalArgumentException, so callers pass only those constants.
	 */
	private String getTypeLabel(int rtype)
	{
		String typeString;
		switch (rtype)
		{
			case RingtoneManager.TYPE_RINGTONE :
				typeString = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION :
				typeString = getString(R.string.notification_sound);
				break;

			case RingtoneManager.TYPE_ALARM :
				typeString = getString(R.string.alarm_sound);
				break;

			default :
				throw new IllegalArgumentException("Invalid type: " + rtype);
		}
		return typeString;
	}


	private void loadPlaylist(long maxAgeMilliSecs)
	{
		// Asks the playlist manager to load the saved playlist JSON if it is no older than
		// maxAgeMilliSecs; the answer arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
		Intent intent = new Intent("com.garvario.aghanisaudi2016.Audio69631.PlaylistManager.action.LOAD", null, this, Audio69631_PlaylistManager.class);
		intent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME", "Audio69631_playlist.json");
		intent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSecs);
		startService(intent);
	}


	private void updateList(ListView listView)
	{
		if (listView != null)
		{
			// The adapter is created once; later calls only swap in the current playlist so the
			// list keeps its adapter.
			if (getListAdapter() == null)
			{
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio69631);
				setListAdapter(adapter);
			}
			else
			{
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null)
				{
					adapter.setPlaylist(playlist);
				}
			}

			// Restores the first visible row and its pixel offset written by saveListState; both
			// default to 0 when nothing was saved.
			SharedPreferences pref = getPreferences(MODE_PRIVATE);
			if (pref != null)
			{
				int listIndex = pref.getInt("listIndex", 0);
				int listTop = pref.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			if (pendingScrollToCurrent)
			{
				if (playlist != null && audioService != null)
				{
					boolean sameTrack = playlist.isSamePlaylist(audioService.getPlaylist());
					// Track 0 is played when the service wants autoplay in every case, or wants
					// autoplay only for a new playlist and this playlist differs from the one it
					// holds.
					if (audioService.shouldAutoPlay() || (audioService.shouldAutoPlayNew() && !sameTrack))
					{
						playTrack(0);
					}
				
					pendingScrollToCurrent = false;
				}
			}
		}
	}


	/**
	 * Any play order other than SHUFFLE shows the shuffle-off icon.
	 */
	private void updateShuffleIndicator(PlayOrder playOrder)
	{
		ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (imageView != null)
		{
			switch (playOrder)
			{
				case SEQUENTIAL :
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;

				case SHUFFLE :
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
					break;

				default :
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
					break;

			}
		}
	}


	private void setPlayOrder(PlayOrder playOrder, String toast)
	{
		if (playlist != null)
		{
			// The activity's playlist is reshuffled every time shuffle is chosen.
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE)
			{
				playlist.shuffle();
			}
		}

		Playlist activePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (activePlaylist != null)
		{
			activePlaylist.setPlayOrder(playOrder);
			// The service's playlist is reshuffled only when its order differs from the
			// activity's, or when the activity has no playlist, so that identical orders are kept.
			if (playOrder == PlayOrder.SHUFFLE && (playlist != null ? !activePlaylist.hasSameOrder(playlist)
					: true))
			{
				activePlaylist.shuffle();
			}
		}

		updateShuffleIndicator(playOrder);

		SharedPreferences pref = getSharedPreferences("com.garvario.aghanisaudi2016.AudioActivity", MODE_PRIVATE);
		if (pref != null)
		{
			SharedPreferences.Editor editor = pref.edit();
			if (editor != null)
			{
				// Stored under PLAYLIST_MODE, which getPlayOrder reads back; commit writes
				// synchronously, so the next read sees the new mode.
				editor.putString("PLAYLIST_MODE", playOrder.name());
				editor.commit();
			}
		}

		if (toast != null && toast.length() > 0)
		{
			showToast(toast);
		}
	}


	private void updateRepeatIndicator(RepeatMode repeatMode)
	{
		ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
		if (imageView != null)
		{
			switch (repeatMode)
			{
				case OFF :
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;

				case ONE_TRACK :
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
					break;

				case ALL_TRACKS :
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
					break;

				default :
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
					break;

			}
		}
	}


	/**
	 * Updates the service and the activity playlist separately, because either may be missing,
	 * then the icon, then the REPEAT_MODE preference read by getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toast)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(repeatMode);
		}

		updateRepeatIndicator(repeatMode);

		SharedPreferences pref = getSharedPreferences("com.garvario.aghanisaudi2016.AudioActivity", MODE_PRIVATE);
		if (pref != null)
		{
			SharedPreferences.Editor editor = pref.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}

		if (toast != null && toast.length() > 0)
		{
			showToast(toast);
		}
	}


	private void showToast(String text)
	{
		// Empty or null text shows nothing; otherwise the shared toast gets the new text and is
		// shown again.
		if (text != null && text.length() > 0)
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null)
			{
				toast.setText(text);
				toast.show();
			}
		}
	}


	/**
	 * The static helpers below give the receiver classes access to private members and fields of
	 * the given activity.
	 */
	static String accessFormatTime(int time)
	{
		return TimeFormatter.format(time);
	}


	static void accessUpdateList(Audio69631 audio, ListView listView)
	{
		audio.updateList(listView);
	}


	// Fixed flags checked by the receivers before they update the activity.
	static boolean isPlayingUpdateEnabled()
	{
		return true;
	}


	static boolean isPositionUpdateEnabled()
	{
		return false;
	}


	static boolean isNowPlayingUpdateEnabled()
	{
		return true;
	}


	static boolean isCacheUpdateEnabled()
	{
		return false;
	}


	/**
	 * True only when the cache service is bound, the URI is non-empty and the cache's file for
	 * that URI exists on disk.
	 */
	static boolean isCached(Audio69631 audio, String uri)
	{
		return audio.audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audio.audioCacheService.getFilePath(uri)).exists();
	}


	/**
	 * Hand the playlist to the audio service. When the service already has a matching playlist,
	 * the track it is playing stays selected in the new one.
	 */
	static void applyPlaylistToService(Audio69631 audio, Playlist playlist)
	{
		// Without a bound service or a playlist nothing happens. When the service has no playlist
		// yet, the new one is handed over directly.
		if (audio.audioService != null && playlist != null)
		{
			Playlist existingPlaylist = audio.audioService.getPlaylist();
			if (existingPlaylist != null)
			{
				// prepareComparison is called before equals so the comparison that follows works
				// on prepared playlists.
				Playlist.prepareComparison();
				if (!existingPlaylist.equals(audio.playlist))
				{
					// A playlist with a different identity is not handed over; the service keeps
					// playing its own.
					if (!existingPlaylist.isSamePlaylist(playlist))
					{
						return;
					}
					// The current index moves to the new playlist. If the old current index still
					// holds the playing track, that index is kept. Otherwise the playing item is
					// looked up by item and then by URI; for example, an old index of -1 with the
					// track at position 5 of the new playlist gives 5. Only a valid index is
					// applied.
					int index = existingPlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSameTrack(existingPlaylist.getItem(index), audio.audioService.getCurrentItem()))
					{
						AudioItem item = audio.audioService.getCurrentItem();
						if (item != null)
						{
							index = playlist.indexOf(item);
							if (index == -1)
							{
								index = playlist.indexOfUri(item.getUri());
							}
						}
						else
						{
							index = -1;
						}
					}
					if (playlist.isValidIndex(index))
					{
						playlist.setCurrentIndex(index);
					}
				}
				// The service's playback state is copied so the new playlist reports the same
				// state as the service.
				playlist.setState(audio.audioService.getState());
			}

			audio.audioService.setPlaylist(playlist);
			audio.audioService.playlistChanged();
		}
	}


	static void accessUpdatePlayPauseButtons(Audio69631 audio, boolean showPause)
	{
		audio.updatePlayPauseButtons(showPause);
	}


	static AudioItem clearInfoItem(Audio69631 audio)
	{
		audio.infoItem = null;
		return null;
	}


	static int resetTrackInfoScrollY(Audio69631 audio)
	{
		audio.trackInfoScrollY = 0;
		return 0;
	}


	static InfoTask clearInfoTask(Audio69631 audio)
	{
		audio.infoTask = null;
		return null;
	}


	static void accessSetElapsedText(Audio69631 audio, String text)
	{
		audio.setElapsedText(text);
	}


	static void stopBlinking(Audio69631 audio)
	{
		// Both the ticker and the elapsed-time view have to exist; the view is made visible only
		// when the blinking stops.
		if (audio.progressTicker != null && audio.currentTimeView != null)
		{
			audio.progressTicker.stopBlinking();
			audio.currentTimeView.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * onStop sets seekBar to null, so it is looked up again before it is reset to 0 and the
	 * elapsed time to "0:00".
	 */
	static void resetProgress(Audio69631 audio)
	{
		if (audio.seekBar == null)
		{
			audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
		}
		if (audio.seekBar != null)
		{
			audio.seekBar.setProgress(0);
		}
		audio.setElapsedText("0:00");
	}


	static void startBlinking(Audio69631 audio)
	{
		if (audio.progressTicker != null)
		{
			audio.progressTicker.startBlinking();
		}
	}


	/**
	 * Both icons are redrawn from the modes stored in preferences, not from the playlist.
	 */
	static void updateIndicators(Audio69631 audio)
	{
		audio.updateShuffleIndicator(audio.getPlayOrder());
		audio.updateRepeatIndicator(audio.getRepeatMode());
	}


	static void playFirstTrack(Audio69631 audio)
	{
		audio.playTrack(0);
	}


	static boolean clearPendingScroll(Audio69631 audio)
	{
		audio.pendingScrollToCurrent = false;
		return false;
	}


	static android.os.AsyncTask<?,?,?> clearTask(Audio69631 audio)
	{
		audio.task = null;
		return null;
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
	}


	@Override
	public void onBackPressed()
	{
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}


	@Override
	public void onClick(View v)
	{
		if (v != null)
		{
			int id = v.getId();
			// Play first points the service at this playlist and then starts the track at the
			// playlist's current index, or 0 when there is no playlist.
			if (id == R.id.play)
			{
				if (audioService != null)
				{
					audioService.setPlaylist(playlist);
					audioService.playlistChanged();
					Intent intent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					intent.putExtra("com.garvario.aghanisaudi2016.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.garvario.aghanisaudi2016.extra.PLAYER_TYPE", 0);
					startService(intent);
					Analytics.trackEvent("Audio", "Play", "Audio69631");
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
			}
			else if (id == R.id.prev)
			{
				// When the service holds this playlist, it changes the track itself. Otherwise
				// only the local current index moves and the list redraws to show the new current
				// row.
				if (isTrackPlaying())
				{
					Intent intent = new Intent(audioService.getPreviousAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
			    	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next)
			{
				if (isTrackPlaying())
				{
					Intent intent = new Intent(audioService.getNextAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
				else if (playlist != null)
				{
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}
				else
				{
			    	Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				// Each tap switches between sequential and shuffle and shows the matching toast.
				PlayOrder playOrder = getPlayOrder();
				if (playOrder == PlayOrder.SEQUENTIAL)
				{
					setPlayOrder(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setPlayOrder(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box)
			{
				// Each tap cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode)
				{
					case OFF :
						setRepeatMode(RepeatMode.ONE_TRACK,
								getString(R.string.repeating_current_song));
						break;

					case ONE_TRACK :
						setRepeatMode(RepeatMode.ALL_TRACKS,
								getString(R.string.repeating_all_songs));
						break;

					case ALL_TRACKS :
						setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
						break;
				}
			}
		}
	}


	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled = false;

		// The item id is the list position set in onCreateContextMenu, so adding listOffset gives
		// the playlist index; the group id selects the action.
		int listIndex = item.getItemId();
		if (listIndex != -1)
		{
			listIndex += listOffset;
			int groupId = item.getGroupId();
			switch (groupId)
			{
				// Track info: the item is remembered and the progress dialog is shown;
				// onPrepareDialog then starts the fetch for infoItem.
				case 6 :
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(listIndex);
						if (audioItem != null)
						{
							boolean live = audioItem.getSourceType().isLiveStream();
							infoItem = audioItem;
							showDialog(3);
						}
					}
					break;

				case 15 :
					playTrack(listIndex);
					Analytics.trackEvent("Audio", "Play", "Audio69631");
					break;

				case 14 :
					playTrack(listIndex);
					Analytics.trackEvent("Audio", "Play", "Audio69631");
					break;

				case 16 : { // Pause
					// Pause and stop act only when the service holds this playlist and the
					// long-pressed row is its current track; auto-play is turned off first.
					boolean sync = audioService != null
							&& playlist != null
							&& (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex));
					if (sync)
					{
						audioService.playlistChanged();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getPauseAction(), null, this,
								audioService.getClass());
						startService(intent);
					}
					break;
				}

				case 17 : { // Stop
					boolean sync = audioService != null
							&& playlist != null
							&& (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(listIndex));
					if (sync)
					{
						audioService.playlistChanged();
						audioService.setAutoPlay(false);
						Intent intent = new Intent(audioService.getStopAction(), null, this,
								audioService.getClass());
						startService(intent);
					}
					break;
				}

				case 18 : { // Rewind
					// Rewind seeks to 0 when the row is the service's current track, and resets
					// the cached size of that URI to 0 when the cache service is bound; the rows
					// are redrawn only if something changed.
					boolean changed = false;
					if (audioService != null && playlist != null)
					{
						boolean sync = playlist.isSamePlaylist(audioService.getPlaylist())
								&& playlist.isCurrentIndex(listIndex);
						if (sync)
						{
							audioService.playlistChanged();
							audioService.setAutoPlay(false);
							audioService.seekTo(0);
							if (audioCacheService != null)
							{
								audioCacheService.setSize(playlist.getUriAt(listIndex), 0);
							}
							changed = true;
						}
						else if (audioCacheService != null)
						{
							audioCacheService.setSize(playlist.getUriAt(listIndex), 0);
							changed = true;
						}
					}
					if (changed)
					{
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
					}
					break;
				}

				case 4 :
					if (shareEnabled)
					{
						Intent shareIntent = null;
						if (playlist != null)
						{
							AudioItem audioItem = playlist.getItem(listIndex);
							if (audioItem != null)
							{
								String desc = buildDescription(audioItem);
								// buildDescription wraps its text in listening_to, so the app
								// display name is only used when the description comes back empty.
								String fullText = desc.length() == 0 ? getString(
										R.string.listening_to,
										ActionBarHelper.getDisplayName(this, themeIndex)) : desc;
								shareIntent = new Intent(Intent.ACTION_SEND);
								shareIntent.setType("text/plain");
								shareIntent.putExtra(Intent.EXTRA_TEXT, fullText);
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
						
						if (shareIntent != null)
						{
							startActivity(shareIntent);
						}
					}
					break;

				case 1 :
					if (ringtoneEnabled)
					{
						setRingtone(listIndex, RingtoneManager.TYPE_RINGTONE);
					}
					break;

				case 2 :
					if (notificationEnabled)
					{
						setRingtone(listIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;

				case 3 :
					if (alarmEnabled)
					{
						setRingtone(listIndex, RingtoneManager.TYPE_ALARM);
					}
					break;

				// Downloads go straight to the bound cache service. Without one, an intent starts
				// the cache service with the URI and the autoplay flag. Live streams are never
				// downloaded.
				case 12 : { // Download
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(listIndex);
						if (audioItem != null && audioItem.isDownloadable())
						{
							if (!audioItem.getSourceType().isLiveStream())
							{
								if (audioCacheService != null)
								{
									audioCacheService.download(audioItem.getUri(), false, false);
								}
								else
								{
									Intent intent = new Intent("com.garvario.aghanisaudi2016.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.garvario.aghanisaudi2016.extra.FROM_URI", audioItem.getUri());
									intent.putExtra("com.garvario.aghanisaudi2016.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
					break;
				}

				case 11 : { // Download and Play
					if (playlist != null)
					{
						AudioItem audioItem = playlist.getItem(listIndex);
						if (audioItem != null && audioItem.isDownloadable())
						{
							if (!audioItem.getSourceType().isLiveStream())
							{
								if (audioCacheService != null)
								{
									audioCacheService.download(audioItem.getUri(), false, true);
								}
								else
								{
									Intent intent = new Intent("com.garvario.aghanisaudi2016.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.garvario.aghanisaudi2016.extra.FROM_URI", audioItem.getUri());
									intent.putExtra("com.garvario.aghanisaudi2016.extra.AUTOPLAY", true);
									startService(intent);
								}
								Analytics.trackEvent("Audio", "Play", "Audio69631");
							}
						}
					}
					break;
				}

				case 13 : { // Cancel
					if (playlist != null)
					{
						if (audioCacheService != null)
						{
							AudioItem audioItem = playlist.getItem(listIndex);
							if (audioItem != null)
							{
								audioCacheService.cancelDownload(audioItem.getUri());
							}
						}
					}
					break;
				}

				// Delete uses the bound cache service when available, and otherwise sends a DELETE
				// intent with the item's URI.
				case 19 : { // Delete
					if (playlist != null)
					{
						if (audioCacheService != null)
						{
							AudioItem audioItem = playlist.getItem(listIndex);
							if (audioItem != null)
							{
								audioCacheService.deleteCached(audioItem.getUri());
							}
						}
						else
						{
							AudioItem audioItem = playlist.getItem(listIndex);
							if (audioItem != null)
							{
								Intent intent = new Intent("com.garvario.aghanisaudi2016.AudioCache.action.DELETE", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.garvario.aghanisaudi2016.extra.FROM_URI", audioItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				}

				// Unknown groups go straight to the superclass, without reaching the handled logic
				// below.
				default :
					return super.onContextItemSelected(item);

			}

			handled = true;
		}

		if (!handled)
		{
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}



	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The controls layout is inflated into the stub. An inflated id of -1 (View.NO_ID) lets
		// the inflated root keep its own id.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null)
		{
			stub.setLayoutResource(R.layout.music_controls);
			stub.setInflatedId(-1);
			View controls = stub.inflate();
			if (controls == null)
			{
				stub.setVisibility(View.GONE);
			}
			else
			{
				TextView textView = (TextView) controls.findViewById(R.id.track_title);
				if (textView != null)
				{
					// parseColor throws IllegalArgumentException on a malformed colour; the title
					// then keeps its default colour.
					try
					{
						textView.setTextColor(Color.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e)
					{
					}
				}
			}
		}

		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			pauseButton.setOnClickListener(this);
		}
		// The prev and next buttons are routed to onClick as well.
		ImageButton stopButton = (ImageButton) findViewById(R.id.prev);
		if (stopButton != null)
		{
			stopButton.setOnClickListener(this);
		}
		ImageButton closeButton = (ImageButton) findViewById(R.id.next);
		if (closeButton != null)
		{
			closeButton.setOnClickListener(this);
		}
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null)
		{
			shuffleBox.setOnClickListener(this);
		}
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null)
		{
			repeatBox.setOnClickListener(this);
		}

		Analytics.initAnalytics(this);

		if (themeIndex == -1)
		{
			themeIndex = ActionBarHelper.getThemeIndex(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			ActionBarHelper.configureActionBar(actionBar, false,
					homeAsUpHelper.shouldUseHomeAsUp(this, "classic"));
			ActionBarHelper.applyTheme(this, actionBar, themeIndex);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
		{
			backgroundImage.setImageResource(R.drawable.audio69631_background_image);
		}

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null)
		{
			frosting.setBackgroundColor(0x7f333333);
		}
		
		boolean noTrackInfo = false;

		boolean gettingTrackInfo = false;
		// Restores the track info fields, the title and the refresh and expandable flags saved by
		// onSaveInstanceState. A non-null saved item means a track info fetch was in progress.
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			infoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			if (infoItem != null)
			{
				gettingTrackInfo = true;
			}

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null)
			{
				setTitleText(statusText);
			}

			refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		pendingScrollToCurrent = false;

		// When the manager is not already busy, an expandable playlist is loaded from its saved
		// file. The maximum age is 0 while a track info dialog is pending or shown, and otherwise
		// 24 hours (1000 * 60 * 60 * 24 = 86,400,000 ms). A fixed playlist is built from the
		// resource arrays and shown at once.
		if (!Audio69631_PlaylistManager.isLoading(this))
		{
			noTrackInfo = gettingTrackInfo || showingTrackInfo;
			
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio69631_track_types, R.array.Audio69631_track_files);
			if (playlistExpandable)
			{
				needRefreshAction = true;
				loadPlaylist(noTrackInfo ? 0 : 1000 * 60 * 60 * 24); // 24 hours
			}
			else
			{
				playlist = new PlaylistBuilder(this)
				.setId("Audio69631/playlist_491394_499528_69631")
				.setTracks(this,
						R.array.Audio69631_track_files, R.array.Audio69631_track_titles,
						R.array.Audio69631_track_descriptions,
						R.array.Audio69631_track_types)
				.setExpandMode(ExpandMode.AUTOMATIC)
				.setPlayOrder(getPlayOrder())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
				updateList(listView);
			}
		}
		else
		{
			// The manager is already working. On a fresh start the expandable flag is computed
			// again, and the spinner is shown if the manager is expanding.
			if (savedInstanceState == null)
			{
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio69631_track_types, R.array.Audio69631_track_files);
				needRefreshAction = playlistExpandable;
			}
			
			if (Audio69631_PlaylistManager.isExpanding(this))
			{
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityTracker.onCreate(this);

		AppInitializer.initialize(this);
		
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		if (display != null)
		{
			// The display rotation at creation is stored in rotation.
			rotation = display.getRotation();
		}
	}


	/**
	 * Build the context menu that appears when the user does a long tap on a list item.
	 * 
	 * @param menu
	 *            the context menu
	 * @param v
	 *            the view that the context menu is displayed for or any views added by a subclass
	 * @param menuInfo
	 *            extra information used to create this context menu
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The list position plus listOffset must be a valid playlist index for any entries to be
		// added; the item id of each entry is the raw position.
		int listIndex = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(listIndex))
		{
			AudioItem audioItem = playlist.getItem(listIndex);
			if (audioItem != null)
			{
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry is only offered on devices with a phone radio, matching the check
			// in setRingtone.
			if (ringtoneEnabled && isPhone())
			{
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled)
			{
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled)
			{
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled)
			{
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}


	/**
	 * Build the dialogs used by this activity: the About Box, the track info dialog and the
	 * progress dialog shown while the track info is fetched.
	 * 
	 * @param id
	 *            the identifier for the dialog to be built.
	 * @see #showDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;

		switch (id)
		{
			case 2 : { // Track Info
				// The inflated view is kept in trackInfoView so onPrepareDialog can fill it and
				// onSaveInstanceState can read its scroll position.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				AlertDialog alertDialog = new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new DialogClickListener3(this))
						.setOnCancelListener(new DialogCancelListener3(this)).create();
				dialog = alertDialog;
				break;
			}

			case 3 : { // Getting Track Info
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);

				// The cancel listener is attached so that cancelling the progress dialog reaches
				// the running info task.
				progressDialog.setOnCancelListener(new ServiceTaskCancelListener(this));

				break;
			}

			case 0 : // About dialog
				dialog = AboutDialogs.createAboutDialog(this);
				break;

			default : {
				dialog = super.onCreateDialog(id);
			}
		}

		return dialog;
	}


	/**
	 * Build the options menu that is attached to this activity. The share and refresh actions
	 * are removed when they are not needed.
	 * 
	 * @param menu
	 *            The options menu in which you place your items.
	 * @return True for the menu to be displayed; if you return false it will not be shown.
	 * @see #onPrepareOptionsMenu(Menu)
	 * @see #onOptionsItemSelected(MenuItem)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.audio_list_options_menu, menu);
		// The share provider gets an intent built from the current track when the menu is created.
		if (shareMenuEnabled)
		{
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem
						.getActionProvider();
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
		ActionBarHelper.inflateMenuExtras(menuInflater, menu);
		// The refresh item exists only when the playlist can be expanded. A spinner requested
		// before the menu existed is shown now.
		if (needRefreshAction)
		{
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (refreshProgressPending)
			{
				showRefreshProgress();
			}
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	
	/**
	 * Called when this activity is no longer being used. Cancels any pending track info task
	 * and releases the background image.
	 */
	@Override
	protected void onDestroy()
	{
		ActivityTracker.onDestroy(this);
		
		super.onDestroy();

		// The info task is cancelled and the service reference and background image are dropped so
		// the destroyed activity keeps none of them.
		AudioService syncService = audioService;
		
		if (infoTask != null)
		{
			infoTask.cancel(true);
			infoTask = null;
		}
		infoItem = null;

		audioService = null;
		
		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}


	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		// A negative index is skipped; any other position plays the track at position plus
		// listOffset.
		int listIndex = position + listOffset;
		if (listIndex >= 0)
		{
			playTrack(listIndex);
			Analytics.trackEvent("Audio", "Play", "Audio69631");
		}

		super.onListItemClick(l, v, position, id);
	}


	/**
	 * Handle the selection of one of the menu items by the user.
	 * 
	 * @param item
	 *            The menu item that was selected.
	 * @return False allows normal menu processing to proceed, true consumes it here.
	 * @see #onCreateOptionsMenu
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;

		switch (item.getItemId())
		{
			case R.id.stop :
				if (audioService != null)
				{
					Intent intent = new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
				handled = true;
				break;
				
			case R.id.refresh :
				// The list position is saved first so updateList can restore it once the expanded
				// playlist arrives.
				saveListState();
				expandPlaylist();
	        	Analytics.trackEvent("Audio", "Refresh", "Audio69631");
	        	Analytics.trackEventWithLabel("Audio", "Refresh", null);
				handled = true;
				break;
				
			case R.id.share :
				Intent intent = createShareIntent();
				startActivity(intent);
				handled = true;
				break;

			// The shuffle and goto cases below that leave handled false also pass the item on to
			// ActionBarHelper and the superclass.
			case R.id.shuffle_mode_off : {
				setPlayOrder(PlayOrder.SEQUENTIAL, null);
				break;
			}

			case R.id.shuffle_mode_on : {
				setPlayOrder(PlayOrder.SHUFFLE, null);
				break;
			}

			case R.id.repeat_mode_off : {
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			}

			case R.id.repeat_mode_single : {
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			}

			case R.id.repeat_mode_all : {
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			}

			case R.id.goto_current_track : {
				if (playlist != null)
				{
					AudioService syncService = audioService;
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				
				handled = true;
				break;
			}

		}

		if (!handled)
		{
			if (!ActionBarHelper.handleMenuItem(this, item))
			{
				handled = super.onOptionsItemSelected(item);
			}
			else
			{
				handled = true;
			}
		}
		
		return handled;
	}


	@Override
	protected void onPause()
	{
		ActivityTracker.onPause(this);
		
		super.onPause();

		// Stores the list position, and the playlist's state and current track, in the activity's
		// preferences.
		saveListState();
		
		retainingInstance = false;
	}


	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		if (id == 2) // Track Info Dialog
		{
			// Each section (artist, album, year, shoutcast, description) shows its heading,
			// separator line and text only when its value is non-empty, and hides all three
			// otherwise. A missing title shows the track_has_no_title string.
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleText != null)
				{
					if (trackInfoTitle != null && trackInfoTitle.length() > 0)
					{
						titleText.setText(trackInfoTitle);
					}
					else
					{
						titleText.setText(getString(R.string.track_has_no_title));
					}
				}
				
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null)
					{
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null)
					{
						artistText.setText(trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeading != null)
					{
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null)
					{
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null)
					{
						artistText.setVisibility(View.GONE);
					}
				}
				
				View albumHeading = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (albumHeading != null)
					{
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null)
					{
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null)
					{
						albumText.setText(trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumHeading != null)
					{
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null)
					{
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null)
					{
						albumText.setVisibility(View.GONE);
					}
				}
				
				View yearHeading = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (yearHeading != null)
					{
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null)
					{
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null)
					{
						yearText.setText(trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHeading != null)
					{
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null)
					{
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null)
					{
						yearText.setVisibility(View.GONE);
					}
				}
				
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (shoutcastHeading != null)
					{
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null)
					{
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null)
					{
						shoutcastText.setText(trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHeading != null)
					{
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null)
					{
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null)
					{
						shoutcastText.setVisibility(View.GONE);
					}
				}
				
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (descriptionHeading != null)
					{
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null)
					{
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null)
					{
						descriptionText.setText(trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
						{
							// Posting the scroll defers it until the view has been laid out, so
							// the saved description scroll position can be applied.
							scrollView.post(new ScrollToPositionRunnable(this, scrollView));
						}
					}
				}
				else
				{
					if (descriptionHeading != null)
					{
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null)
					{
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null)
					{
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == 3)
		{
			AudioItem item = infoItem;
			if (item != null)
			{
				// The fetch depends on the source. Live streams use RemoteTrackInfoTask on the
				// URI, packaged assets use MediaMetadataTask on an asset descriptor, and other
				// items use UrlInfoTask on the URI.
				boolean live = item.getSourceType().isLiveStream();
				if (live)
				{
					infoItem = item;
					
					ShoutcastMetadataListenerAlt callback = new ShoutcastMetadataListenerAlt(this, item);
					RemoteTrackInfoTask task = new RemoteTrackInfoTask(callback);
					infoTask = task;
					task.execute(item.getUri());
				}
				else
				{
					infoItem = item;
					
					MediaMetadataCallback2 callback = new MediaMetadataCallback2(this, item);
					if (item.isAsset())
					{
						MediaMetadataTask task = new MediaMetadataTask(callback);
						infoTask = task;
						try
						{
							String name = item.getUri();
							// An asset sits under the playlist folder when one is set; for
							// example, folder "tracks" and URI "a.mp3" give "tracks/a.mp3".
							String folder = (playlist != null) ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder))
							{
								name = folder + "/" + name;
							}
							
							AssetFileDescriptor descriptor = getAssets().openFd(name);
							task.execute(descriptor);
						}
						catch (IOException e)
						{
							// When the asset cannot be opened, the task and item are cleared and
							// an error runnable is posted to the handler.
							e.printStackTrace();
							infoTask = null;
							infoItem = null;
							if (handler != null)
							{
								handler.post(new ErrorTrackInfoRunnable(this, item));
							}
						}
					}
					else
					{
						UrlInfoTask task = new UrlInfoTask(callback);
						infoTask = task;
						task.execute(item.getUri());
					}
				}
			}
			else
			{
				// With no item to describe, a toast task is posted and the failure is recorded in
				// analytics.
				if (handler != null)
				{
					handler.post(new TrackInfoToastTask(this));
				}
				Analytics.trackEventWithLabel("Audio", "Show Track Info", "Error (AudioItem null)");
			}
		}
		else if (id == 0)
		{
			AboutDialogs.updateAnalyticsNotice(dialog);
		}
	}


	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// Checks the submenu entries that match the modes stored in preferences; a repeat mode
		// with no entry marks the off entry.
		MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleModeItem != null)
		{
			SubMenu shuffleModeMenu = shuffleModeItem.getSubMenu();
			if (shuffleModeMenu != null)
			{
				PlayOrder playOrder = getPlayOrder();
				int itemId = playOrder == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on;
				MenuItem selectableItem = shuffleModeMenu.findItem(itemId);
				if (selectableItem != null)
				{
					selectableItem.setChecked(true);
				}
			}
		}

		MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
		if (repeatModeItem != null)
		{
			SubMenu repeatModeMenu = repeatModeItem.getSubMenu();
			if (repeatModeMenu != null)
			{
				RepeatMode repeatMode = getRepeatMode();
				int itemId;
				switch (repeatMode)
				{
					case OFF :
						itemId = R.id.repeat_mode_off;
						break;

					case ONE_TRACK :
						itemId = R.id.repeat_mode_single;
						break;

					case ALL_TRACKS :
						itemId = R.id.repeat_mode_all;
						break;

					default :
						itemId = R.id.repeat_mode_off;
						break;

				}

				MenuItem selectableItem = repeatModeMenu.findItem(itemId);
				if (selectableItem != null)
				{
					selectableItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}


	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		// Only an expandable playlist is refreshed. An EXPANDED status expands again, and a SAVED
		// status loads the saved file if it is less than 24 hours old.
		if (playlistExpandable)
		{
			ActivityTracker.onRestart();

			PlaylistStatus status = Audio69631_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(1000 * 60 * 60 * 24); // 24 hours
			}
		}
	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		// Kept for onResume, because the list is restored there.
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
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The list state is also written to listState so the same instance can reuse it.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// Keys must match those read in onCreate. GettingTrackInfo is only written when an item is
		// set, so its absence means no fetch was in progress.
		if (infoItem != null)
		{
			outState.putParcelable("GettingTrackInfo", infoItem);
		}
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo)
		{
			if (trackInfoView != null)
			{
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null)
				{
					// The scroll offset is taken from the open dialog so onPrepareDialog can
					// restore it after recreation.
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}



	@Override
	protected void onStart()
	{
		super.onStart();
		
		ActivityTracker.onStart(this);
				
		ActionBarHelper.updateActionBarTheme(getSupportActionBar(), themeIndex);
		playerType = PodcastPreferences.getPlayerType(this);
		
		// Binding with BIND_AUTO_CREATE creates the service if needed. The START action and a
		// player type of 0 go with the intent.
		if (!serviceConnected && !bindRequested)
		{
			bindRequested = true;
			Intent intent = new Intent("com.garvario.aghanisaudi2016.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.garvario.aghanisaudi2016.extra.PLAYER_TYPE", 0);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only when its field is null; onStop unregisters it and sets
		// the field to null, so each start registers exactly once.
		if (audioServiceReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.garvario.aghanisaudi2016.broadcast.STATE_CHANGED");
			filter.addAction("com.garvario.aghanisaudi2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.garvario.aghanisaudi2016.broadcast.POSITION_CHANGED");
			filter.addAction("com.garvario.aghanisaudi2016.broadcast.TRACK_CHANGED");
			filter.addAction("com.garvario.aghanisaudi2016.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new Audio69631$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
			{
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (setRingtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.garvario.aghanisaudi2016.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.garvario.aghanisaudi2016.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			setRingtoneReceiver = new Audio69631$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
			{
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		
		if (playlistManagerReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.garvario.aghanisaudi2016.Audio69631.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.garvario.aghanisaudi2016.Audio69631.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.garvario.aghanisaudi2016.Audio69631.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.garvario.aghanisaudi2016.Audio69631.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.garvario.aghanisaudi2016.Audio69631.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistManagerReceiver = new Audio69631$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null)
			{
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		
		// Brings the seek bar and buttons up to date with whatever the service holds.
		updateControls();
		
		Analytics.startSession(this, "Audio");
	}


	/**
	 * Called when this activity is no longer visible. Saves an expandable playlist, unbinds
	 * from the audio service and unregisters the broadcast receivers.
	 * 
	 * @see #bindService(Intent, ServiceConnection, int)
	 * @see #startService(Intent)
	 */
	@Override
	protected void onStop()
	{
		super.onStop();

		// An expandable playlist is saved on stop unless the manager is already saving.
		if (playlistExpandable)
		{
			if (!Audio69631_PlaylistManager.isSaving(this))
			{
				savePlaylist();
			}
		}
		
		if (playlistStatusTask != null)
		{
			playlistStatusTask.cancel(true);
			playlistStatusTask = null;
		}
		
		// Unbinds only after a successful connection and clears both flags so the next onStart
		// binds again.
		if (serviceConnected)
		{
			unbindService(audioServiceConnection);
			serviceConnected = false;
			bindRequested = false;
		}
		
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null)
		{
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null)
		{
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		
		// Title view and seek bar are dropped so they are looked up again; a null title view also
		// makes updateControls set the title from the service.
		trackTitleView = null;

		seekBar = null;

		hideRefreshProgress();
		
		ActivityTracker.onStop(this);
		Analytics.endSession(this);
	}
	
	
	final void savePlaylist()
	{
		// The manager reads the playlist from setCurrentPlaylist, not from the intent, so it is
		// published before the service starts.
		Intent intent = new Intent("com.garvario.aghanisaudi2016.Audio69631.PlaylistManager.action.SAVE", null, this, Audio69631_PlaylistManager.class);
		intent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME", "Audio69631_playlist.json");
		Audio69631_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);					
	}
	

	@Override
	protected void onUserLeaveHint()
	{
		AudioService syncService = audioService;
	}


	/**
	 * True when the service's playlist is the same as the activity's, whether or not audio is
	 * actually playing.
	 */
	final boolean isTrackPlaying()
	{
		return audioService != null && playlist != null
				&& playlist.isSamePlaylist(audioService.getPlaylist());
	}
	

	final void expandPlaylist()
	{
		Intent intent = new Intent("com.garvario.aghanisaudi2016.Audio69631.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio69631_PlaylistManager.class);
	
		// An empty playlist with the same id and the stored modes is published. The manager fills
		// it from the resource arrays, saves it because of SAVE_AFTER_EXPANDING, and broadcasts
		// PLAYLIST_EXPANDED.
		Playlist list = new PlaylistBuilder(Audio69631.this)
		.setId("Audio69631/playlist_491394_499528_69631")
		.setExpandMode(ExpandMode.AUTOMATIC)
		.setPlayOrder(getPlayOrder())
		.setRepeatMode(getRepeatMode())
		.setOwner(getClass().getName())
		.build();
		if (list != null)
		{
			Audio69631_PlaylistManager.setCurrentPlaylist(list);

			intent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILES_RES_ID", R.array.Audio69631_track_files);
			intent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio69631_track_titles);
			intent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio69631_track_descriptions);
			intent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio69631_track_types);
			intent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME", "Audio69631_playlist.json");
			intent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);

			// The spinner stays up until the receiver hides it after PLAYLIST_EXPANDED or an
			// expanding error.
			showRefreshProgress();
		}
		else
		{
	    	Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
	}


	/**
	 * Reads REPEAT_MODE from preferences with OFF as default; valueOf throws for a stored name
	 * that is no RepeatMode. The playlist, service or OFF fallbacks apply only when there are no
	 * preferences.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode repeatMode = null;
		
		SharedPreferences pref = getSharedPreferences("com.garvario.aghanisaudi2016.AudioActivity", MODE_PRIVATE);
		if (pref != null)
		{
			repeatMode = RepeatMode.valueOf(pref.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}

		if (repeatMode == null)
		{
			if (playlist != null)
			{
				repeatMode = playlist.getRepeatMode();
			}
			else if (audioService != null)
			{
				repeatMode = audioService.getRepeatMode();
			}
			else
			{
				repeatMode = RepeatMode.OFF;
			}
		}

		return repeatMode;
	}


	/**
	 * Same scheme as getRepeatMode, with PLAYLIST_MODE and SEQUENTIAL as default.
	 */
	final PlayOrder getPlayOrder()
	{
		PlayOrder playOrder = null;
		
		SharedPreferences pref = getSharedPreferences("com.garvario.aghanisaudi2016.AudioActivity", MODE_PRIVATE);
		if (pref != null)
		{
			playOrder = PlayOrder.valueOf(pref.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}

		if (playOrder == null)
		{
			if (playlist != null)
			{
				playOrder = playlist.getPlayOrder();
			}
			else if (audioService != null)
			{
				playOrder = audioService.getPlayOrder();
			}
			else
			{
				playOrder = PlayOrder.SEQUENTIAL;
			}
		}

		return playOrder;
	}


	private void saveListState()
	{
		int firstVisiblePosition = getListView().getFirstVisiblePosition();
		View firstChild = getListView().getChildAt(0);
		// The pixel offset of the first visible row, or 0 for an empty list; updateList passes
		// both values to setSelectionFromTop.
		int top = firstChild == null ? 0 : firstChild.getTop();
		SharedPreferences pref = getPreferences(MODE_PRIVATE);
		if (pref != null)
		{
			SharedPreferences.Editor editor = pref.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", firstVisiblePosition);
				editor.putInt("listTop", top);
				if (playlist != null)
				{
					editor.putString("playerState", playlist.getState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}


	private void playTrack(int trackIndex)
	{
		if (playlist != null)
		{
			// The current index is set before the adapter lookup, so the service receives a
			// playlist already pointing at the chosen track. The adapter position is used as the
			// track index.
			playlist.setCurrentIndex(trackIndex);
		}
		
		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		if (item != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.playlistChanged();
			audioService.setAutoPlay(false);
			
			// The play intent carries the track index. When the service is not connected yet, the
			// same intent is used to bind, and bindRequested stops onStart binding again.
			Intent intent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			intent.putExtra("com.garvario.aghanisaudi2016.extra.TRACK_INDEX", trackIndex);

			startService(intent);
			
			trackTitleView = null;
			
			if (serviceConnected)
			{
				updateControls();
			}
			else
			{
				bindRequested = true;
				bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}
	
	
	final void updateControls()
	{
		// The seek bar is enabled only when the service holds this playlist. Without a current
		// track its progress is 0. A position or duration of -1 shows "0:00". While audio plays,
		// progressUpdater runs again after 1000 ms.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			if (audioService != null && isTrackPlaying())
			{
				seekBar.setEnabled(true);
				if (audioService.hasCurrentTrack())
				{
					seekBar.setMax(audioService.getDuration());

					// The title is taken from the service only when the title view has been
					// dropped, which happens in playTrack and onStop.
					if (trackTitleView == null)
					{
						String title = audioService.getNowPlayingText();
						setTitleText(title);
					}

					int pos = audioService.getPosition();
					if (pos != -1)
					{
						seekBar.setProgress(pos);
						setElapsedText(TimeFormatter.format(pos));
					}
					else
					{
						seekBar.setProgress(0);
						setElapsedText("0:00");
					}

					int duration = audioService.getDuration();
					if (duration != -1)
					{
						setTotalText(TimeFormatter.format(duration));
					}
					else
					{
						setTotalText("0:00");
					}

					if (audioService.isPlaying())
					{
						seekBar.postDelayed(progressUpdater, 1000);
					}
				}
				else
				{
					seekBar.setProgress(0);
				}

				// A fresh listener is attached on every update so seeking acts on this activity.
				seekBar.setOnSeekBarChangeListener(new SeekBarListener3(this));

				updatePlayPauseButtons(audioService.isPlaying());
			}
			else
			{
				seekBar.setEnabled(false);
			}
		}
	}


	private void setTotalText(String text)
	{
		if (totalTimeView == null)
		{
			totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeView != null)
		{
			totalTimeView.setText(text);
		}
	}


	private void setElapsedText(String text)
	{
		if (currentTimeView == null)
		{
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null)
		{
			currentTimeView.setText(text);
		}
	}


	final void setTitleText(String title)
	{
		// statusText is updated even when the title view cannot be found, so the text is still
		// saved and compared.
		statusText = title;
		
		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(title);
		}
	}


	private void updatePlayPauseButtons(boolean showPause)
	{
		// The pause button shows only when asked for and the service holds this playlist; in every
		// other case the play button shows. The two are never visible together.
		boolean playing = showPause && isTrackPlaying();
		
		if (playButton == null)
		{
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null)
		{
			if (playing)
			{
				playButton.setVisibility(View.GONE);
			}
			else
			{
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null)
		{
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null)
		{
			if (playing)
			{
				pauseButton.setVisibility(View.VISIBLE);
			}
			else
			{
				pauseButton.setVisibility(View.GONE);
			}
		}
	}


	private boolean isPhone()
	{
		boolean phone = false;
		
		TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// A missing TelephonyManager counts as a phone; only PHONE_TYPE_NONE means no phone.
		phone = manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;

		return phone;
	}
	
	
	private Intent createShareIntent()
	{
		String desc = "";
		
		AudioService syncService = audioService;
		// The service's now-playing text is preferred, except when it is the no-track string. The
		// item URI is appended when it is to be shown. Without a current track in the service, the
		// playlist's current item is described. An empty result falls back to listening_to with
		// the app display name.
		if (syncService != null && syncService.hasCurrentTrack())
		{
			String title = syncService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
			{
				desc = getString(R.string.listening_to, title);
			}
			
			AudioItem item = syncService.getCurrentItem();
			if (item != null && item.isUriShown())
			{
				if (desc.length() > 0)
				{
					desc += " ";
				}
				desc += item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			desc = buildDescription(playlist.getCurrentItem());
		}

		String fullText = desc.length() == 0 ? getString(R.string.listening_to,
				ActionBarHelper.getDisplayName(this, themeIndex)) : desc;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, fullText);
		
		return intent;
	}
	
	
	private void showRefreshProgress()
	{
		// Without a refresh menu item, the request is remembered in refreshProgressPending until
		// onCreateOptionsMenu creates the item.
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshProgressPending = false;
		}
		else
		{
			refreshProgressPending = true;
		}
	}


	/**
	 * Removes the spinner if the item exists and clears any pending request so a later menu
	 * creation does not show it.
	 */
	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		refreshProgressPending = false;
	}

}
