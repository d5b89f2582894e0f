package com.garvario.aghanisaudi2016;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the tracks of one Playlist with a single MediaPlayer. The screens bind it with the
 * audio.action.START intent, hand it their playlist (setPlaylist, then playlistChanged) and start
 * it with the play, pause, stop, next and previous actions that its getters return; a play intent
 * carries the playlist index in extra.TRACK_INDEX. Bundled tracks open from the playlist's asset
 * folder, remote files and live streams by their URL. At the end of a track it moves on by the
 * playlist's repeat mode and play order. Every change is broadcast with CATEGORY_DEFAULT:
 * STATE_CHANGED (extra.STATE, a PlaybackState name, and extra.PLAYER_TYPE), POSITION_CHANGED
 * (extra.SEEK_POSITION), NOW_PLAYING_TEXT_CHANGED (extra.NOW_PLAYING_TEXT, empty for no track),
 * TRACK_CHANGED and ERROR (extra.ERROR_MESSAGE). Positions and durations are in milliseconds.
 */
public class AudioService extends Service {

	private static final String ACTION_PLAY = "com.garvario.aghanisaudi2016.audio.action.PLAY";
	private static final String ACTION_PAUSE = "com.garvario.aghanisaudi2016.audio.action.PAUSE";
	private static final String ACTION_STOP = "com.garvario.aghanisaudi2016.audio.action.STOP";
	private static final String ACTION_NEXT = "com.garvario.aghanisaudi2016.audio.action.NEXT";
	private static final String ACTION_PREVIOUS = "com.garvario.aghanisaudi2016.audio.action.PREVIOUS";

	private static final String EXTRA_TRACK_INDEX = "com.garvario.aghanisaudi2016.extra.TRACK_INDEX";
	private static final String EXTRA_PLAYER_TYPE = "com.garvario.aghanisaudi2016.extra.PLAYER_TYPE";
	private static final String EXTRA_STATE = "com.garvario.aghanisaudi2016.extra.STATE";
	private static final String EXTRA_SEEK_POSITION = "com.garvario.aghanisaudi2016.extra.SEEK_POSITION";
	private static final String EXTRA_NOW_PLAYING_TEXT = "com.garvario.aghanisaudi2016.extra.NOW_PLAYING_TEXT";
	private static final String EXTRA_ERROR_MESSAGE = "com.garvario.aghanisaudi2016.extra.ERROR_MESSAGE";

	private static final String BROADCAST_STATE_CHANGED = "com.garvario.aghanisaudi2016.broadcast.STATE_CHANGED";
	private static final String BROADCAST_POSITION_CHANGED = "com.garvario.aghanisaudi2016.broadcast.POSITION_CHANGED";
	private static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = "com.garvario.aghanisaudi2016.broadcast.NOW_PLAYING_TEXT_CHANGED";
	private static final String BROADCAST_TRACK_CHANGED = "com.garvario.aghanisaudi2016.broadcast.TRACK_CHANGED";
	private static final String BROADCAST_ERROR = "com.garvario.aghanisaudi2016.broadcast.ERROR";

	private MediaPlayer mediaPlayer;
	private Playlist playlist;
	/** The track last opened in the player; it stays set after a stop. */
	private AudioItem currentItem;
	private PlaybackState state = PlaybackState.Stopped;
	/** Set by the screens (always to false, before they play, pause or stop). */
	private boolean autoPlay;
	/** The PLAYER_TYPE extra of the last start intent, sent back with every state change. */
	private int playerType;

	@Override
	public void onCreate() {
		super.onCreate();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// A stop during preparation sets Stopped, so a prepare that finishes late does not
				// start playing.
				if (state == PlaybackState.Preparing) {
					mp.start();
					setState(PlaybackState.Playing);
				}
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Moves on only from Playing. playCurrent then opens the next track or stops when
				// there is none.
				if (state == PlaybackState.Playing) {
					playlist.next(AdvanceReason.COMPLETED);
					playCurrent();
				}
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning true marks the error handled, so MediaPlayer does not also call
				// onCompletion.
				fail();
				return true;
			}
		});
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// An intent without PLAYER_TYPE keeps the previous value.
			playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
			String action = intent.getAction();
			if (ACTION_PLAY.equals(action)) {
				// With no TRACK_INDEX the index is -1, and play starts from the first track in
				// playing order.
				play(intent.getIntExtra(EXTRA_TRACK_INDEX, -1));
			} else if (ACTION_PAUSE.equals(action)) {
				// Pausing while Preparing or Stopped does nothing.
				if (state == PlaybackState.Playing) {
					mediaPlayer.pause();
					setState(PlaybackState.Paused);
				}
			} else if (ACTION_STOP.equals(action)) {
				stopPlayer();
			} else if (ACTION_NEXT.equals(action)) {
				if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					playCurrent();
				}
			} else if (ACTION_PREVIOUS.equals(action)) {
				if (playlist != null) {
					playlist.previous();
					playCurrent();
				}
			}
		}
		// The service keeps running started only while it has a track.
		if (state == PlaybackState.Stopped) {
			stopSelf();
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		mediaPlayer.release();
		super.onDestroy();
	}

	public String getPlayAction() {
		return ACTION_PLAY;
	}

	public String getPauseAction() {
		return ACTION_PAUSE;
	}

	public String getStopAction() {
		return ACTION_STOP;
	}

	public String getNextAction() {
		return ACTION_NEXT;
	}

	public String getPreviousAction() {
		return ACTION_PREVIOUS;
	}

	public Playlist getPlaylist() {
		return playlist;
	}

	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Called after setPlaylist: a track that is not in the new playlist is stopped; a track that is
	 * goes on playing.
	 */
	public void playlistChanged() {
		// This relies on currentItem staying set after a stop. indexOf matches the track, not its
		// old index, so a track that moved in the new playlist keeps playing.
		if ((state != PlaybackState.Stopped) && ((playlist == null) || (playlist.indexOf(currentItem) == -1))) {
			stopPlayer();
		}
	}

	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}

	/** Auto-play is pending and nothing is playing: the screen should play its first track. */
	public boolean shouldAutoPlay() {
		return autoPlay && (state == PlaybackState.Stopped);
	}

	/**
	 * Auto-play is pending, even over a playing track: a screen that shows another playlist should
	 * play its first track.
	 */
	public boolean shouldAutoPlayNew() {
		return autoPlay;
	}

	public PlaybackState getState() {
		return state;
	}

	/** A track is prepared in the player (playing or paused), so it has a position and duration. */
	public boolean hasCurrentTrack() {
		return (state == PlaybackState.Playing) || (state == PlaybackState.Paused);
	}

	public boolean isPlaying() {
		return state == PlaybackState.Playing;
	}

	public boolean isPaused() {
		return state == PlaybackState.Paused;
	}

	/** The current track is played from its URL. */
	public boolean isStreaming() {
		return (currentItem != null) && !currentItem.isAsset();
	}

	/** The title of the track in the player, or "" when stopped. */
	public String getNowPlayingText() {
		if ((state == PlaybackState.Stopped) || (currentItem == null)) {
			return "";
		}
		return currentItem.getTitle();
	}

	public AudioItem getCurrentItem() {
		return currentItem;
	}

	/** @return the position in milliseconds, or -1 when no track is prepared */
	public int getPosition() {
		// MediaPlayer has a position and duration only in a prepared state, hence -1 otherwise.
		return hasCurrentTrack() ? mediaPlayer.getCurrentPosition() : -1;
	}

	/** @return the duration in milliseconds, or -1 when no track is prepared */
	public int getDuration() {
		return hasCurrentTrack() ? mediaPlayer.getDuration() : -1;
	}

	/** Seeks the prepared track; with no track it does nothing. */
	public void seekTo(int position) {
		if (hasCurrentTrack()) {
			mediaPlayer.seekTo(position);
			Intent intent = new Intent(BROADCAST_POSITION_CHANGED);
			intent.putExtra(EXTRA_SEEK_POSITION, position);
			broadcast(intent);
		}
	}

	public PlayOrder getPlayOrder() {
		return (playlist != null) ? playlist.getPlayOrder() : PlayOrder.SEQUENTIAL;
	}

	public RepeatMode getRepeatMode() {
		return (playlist != null) ? playlist.getRepeatMode() : RepeatMode.OFF;
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
	}

	/**
	 * Plays the track at index. The paused track is resumed and the track being prepared or played
	 * goes on; any other track is opened. With no valid index the playlist moves to its first
	 * track in playing order.
	 */
	private void play(int index) {
		if (playlist == null) {
			return;
		}
		if (!playlist.isValidIndex(index)) {
			// Resetting to -1 first makes next pick the first track in playing order, not the one
			// after the current track.
			playlist.setCurrentIndex(-1);
			playlist.next(AdvanceReason.MANUAL);
			index = playlist.getCurrentIndex();
			// Still invalid, for example for an empty playlist: nothing is played.
			if (!playlist.isValidIndex(index)) {
				return;
			}
		}
		playlist.setCurrentIndex(index);
		AudioItem item = playlist.getItem(index);
		// Compared by content, not index. A Preparing or Playing track is left as it is, even when
		// it is the same entry listed at another index.
		if ((state != PlaybackState.Stopped) && AudioItem.isSameTrack(item, currentItem)) {
			if (state == PlaybackState.Paused) {
				mediaPlayer.start();
				setState(PlaybackState.Playing);
			}
		} else {
			open(item);
		}
	}

	/** Opens the playlist's current track, or stops at the end of the playlist. */
	private void playCurrent() {
		AudioItem item = playlist.getCurrentItem();
		if (item != null) {
			open(item);
		} else {
			stopPlayer();
			// This ends only the started state. A screen still bound keeps the service alive.
			stopSelf();
		}
	}

	private void open(AudioItem item) {
		// setDataSource is accepted only in the Idle state, which reset returns the player to.
		// Reset also cancels any preparation still running.
		mediaPlayer.reset();
		currentItem = item;
		// Set before the text broadcast because getNowPlayingText returns "" while Stopped.
		setState(PlaybackState.Preparing);
		Intent textIntent = new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
		textIntent.putExtra(EXTRA_NOW_PLAYING_TEXT, getNowPlayingText());
		broadcast(textIntent);
		broadcast(new Intent(BROADCAST_TRACK_CHANGED));
		try {
			if (item.isAsset()) {
				String folder = playlist.getFolder();
				// For example, folder "songs" and uri "a.mp3" open "songs/a.mp3". An empty folder
				// opens "a.mp3".
				String path = (folder.length() > 0) ? folder + "/" + item.getUri() : item.getUri();
				AssetFileDescriptor fd = getAssets().openFd(path);
				try {
					mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				} finally {
					// The descriptor can be closed as soon as setDataSource returns; the player
					// keeps its own reference.
					fd.close();
				}
			} else {
				mediaPlayer.setDataSource(item.getUri());
			}
			// Returns at once, so remote URLs do not block the caller. Playback starts in
			// onPrepared.
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			fail();
		}
	}

	/** Stops the player; the ERROR broadcast comes after STATE_CHANGED, so its message stays shown. */
	private void fail() {
		// The title is read before stopping so the message names the track that failed.
		String title = (currentItem != null) ? currentItem.getTitle() : "";
		stopPlayer();
		Intent intent = new Intent(BROADCAST_ERROR);
		intent.putExtra(EXTRA_ERROR_MESSAGE, "Unable to play " + title);
		broadcast(intent);
		stopSelf();
	}

	private void stopPlayer() {
		// Repeated stops do nothing and send no broadcast.
		if (state != PlaybackState.Stopped) {
			mediaPlayer.reset();
			setState(PlaybackState.Stopped);
			Intent intent = new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
			intent.putExtra(EXTRA_NOW_PLAYING_TEXT, "");
			broadcast(intent);
		}
	}

	private void setState(PlaybackState state) {
		this.state = state;
		if (playlist != null) {
			// The playlist gets every state change too, so it always matches the service.
			playlist.setState(state);
		}
		Intent intent = new Intent(BROADCAST_STATE_CHANGED);
		intent.putExtra(EXTRA_STATE, state.name());
		intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
		broadcast(intent);
	}

	private void broadcast(Intent intent) {
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}
}
