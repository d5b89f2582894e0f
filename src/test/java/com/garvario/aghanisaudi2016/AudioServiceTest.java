/*
 * Tests playback through AudioService with Robolectric's MediaPlayer shadow, where every source
 * lasts TRACK_MILLIS. setUp creates the service and gives it a three-track asset playlist. send
 * delivers a control intent and idles the main looper so the player callbacks run, and finishTrack
 * moves the looper clock past the end of a track. broadcasts reads every broadcast the application
 * has sent, checks its category and shortens it to the action name, adding the state for
 * STATE_CHANGED. This lets the tests compare exact sequences.
 */
package com.garvario.aghanisaudi2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Playback through AudioService: the controls, the end of a track, the broadcasts and errors. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {

  private static final String P = "com.garvario.aghanisaudi2016.";
  /**
   * finishTrack waits TRACK_MILLIS + 100 = 10100 ms, just past one track's end.
   */
  private static final int TRACK_MILLIS = 10000;

  private AudioService service;
  private Playlist playlist;

  @Before
  public void setUp() {
    // Set before the service is created, so each player it makes reports this 10 s length with no
    // preparation delay.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
    service = Robolectric.buildService(AudioService.class).create().get();
    usePlaylist("track1.wav", "track2.wav", "track3.wav");
  }

  /** Bundled tracks of the Audio69577 asset folder (a missing name is an unplayable source). */
  private void usePlaylist(String... files) {
    List<AudioItem> tracks = new ArrayList<AudioItem>();
    for (String file : files) {
      // Type "asset", so each URI is a file name looked up in the playlist's Audio69577 folder.
      tracks.add(new AudioItem(file, "Title of " + file, "", "asset"));
    }
    // Sequential order with repeat OFF: unless a test changes them, playback stops after the last
    // track.
    playlist = new Playlist("Audio69577/test", "Test", "", "Audio69577", tracks, PlayOrder.SEQUENTIAL, RepeatMode.OFF);
    service.setPlaylist(playlist);
    // The service is told of the new playlist only after it has been set.
    service.playlistChanged();
  }

  private void send(String action, int index) {
    Intent intent = new Intent(action, null, service, AudioService.class);
    // Controls that do not pick a track are sent with index -1.
    intent.putExtra(P + "extra.TRACK_INDEX", index).putExtra(P + "extra.PLAYER_TYPE", 0);
    service.onStartCommand(intent, 0, 1);
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Lets the playing track run to its end (and the next one get prepared). */
  private void finishTrack() {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TRACK_MILLIS + 100));
  }

  /** The broadcasts so far, as "ACTION" or "STATE_CHANGED:State"; each must carry CATEGORY_DEFAULT. */
  private List<String> broadcasts() {
    List<String> sent = new ArrayList<String>();
    for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
      assertTrue(intent.hasCategory(Intent.CATEGORY_DEFAULT));
      // Strips the P + "broadcast." prefix. For example, P + "broadcast.STATE_CHANGED" with STATE
      // "Playing" becomes "STATE_CHANGED:Playing".
      String action = intent.getAction().substring((P + "broadcast.").length());
      sent.add(action.equals("STATE_CHANGED") ? action + ":" + intent.getStringExtra(P + "extra.STATE") : action);
    }
    return sent;
  }

  private List<String> states() {
    List<String> states = new ArrayList<String>();
    for (String sent : broadcasts()) {
      if (sent.startsWith("STATE_CHANGED:")) {
        states.add(sent.substring("STATE_CHANGED:".length()));
      }
    }
    return states;
  }

  @Test
  public void playPauseNextPreviousAndStopSendTheirStates() {
    // Playing index 1 starts the second track, so the title and the 10000 ms duration belong to
    // track2.wav.
    send(service.getPlayAction(), 1);
    assertEquals(PlaybackState.Playing, service.getState());
    assertEquals("Title of track2.wav", service.getNowPlayingText());
    assertEquals(TRACK_MILLIS, service.getDuration());
    // Exact order: Preparing, then the text and track changes, then Playing.
    assertEquals(Arrays.asList("STATE_CHANGED:Preparing", "NOW_PLAYING_TEXT_CHANGED", "TRACK_CHANGED",
        "STATE_CHANGED:Playing"), broadcasts());

    send(service.getPauseAction(), -1);
    assertEquals(PlaybackState.Paused, service.getState());
    send(service.getPlayAction(), 1);
    assertEquals(PlaybackState.Playing, service.getState());

    send(service.getNextAction(), -1);
    // Next from index 1 moves to 2, and previous returns to track2.wav.
    assertEquals(2, playlist.getCurrentIndex());
    assertEquals("track3.wav", service.getCurrentItem().getUri());
    send(service.getPreviousAction(), -1);
    assertEquals("track2.wav", service.getCurrentItem().getUri());

    service.seekTo(4000);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(4000, service.getPosition());
    send(service.getStopAction(), -1);
    // After a stop the position reads -1 and the now-playing text is empty.
    assertEquals(-1, service.getPosition());
    assertEquals("", service.getNowPlayingText());
    // Each track change passes through Preparing before Playing, while pause and resume add Paused
    // and Playing without a Preparing.
    assertEquals(Arrays.asList("Preparing", "Playing", "Paused", "Playing", "Preparing", "Playing", "Preparing",
        "Playing", "Stopped"), states());
  }

  @Test
  public void theEndOfATrackFollowsTheRepeatModeAndPlayOrder() {
    // Index 2 is the last track, so with repeat OFF its end stops playback and clears the index to
    // -1.
    send(service.getPlayAction(), 2);
    finishTrack();
    assertEquals(PlaybackState.Stopped, service.getState());
    assertEquals(-1, playlist.getCurrentIndex());

    // ALL_TRACKS wraps the end of index 2 to index 0, and playback goes on.
    service.setRepeatMode(RepeatMode.ALL_TRACKS);
    send(service.getPlayAction(), 2);
    finishTrack();
    assertEquals(PlaybackState.Playing, service.getState());
    assertEquals(0, playlist.getCurrentIndex());

    // ONE_TRACK replays index 0 from the start, so the position is back under 1000 ms.
    service.setRepeatMode(RepeatMode.ONE_TRACK);
    finishTrack();
    assertEquals(PlaybackState.Playing, service.getState());
    assertEquals(0, playlist.getCurrentIndex());
    assertTrue(service.getPosition() < 1000);

    service.setRepeatMode(RepeatMode.OFF);
    // In shuffle, the current track 0 plus two more completions reach all three indices. A third
    // completion with repeat OFF then stops playback.
    playlist.setPlayOrder(PlayOrder.SHUFFLE);
    HashSet<Integer> played = new HashSet<Integer>(Arrays.asList(playlist.getCurrentIndex()));
    finishTrack();
    played.add(playlist.getCurrentIndex());
    finishTrack();
    played.add(playlist.getCurrentIndex());
    assertEquals(new HashSet<Integer>(Arrays.asList(0, 1, 2)), played);
    finishTrack();
    assertEquals(PlaybackState.Stopped, service.getState());
  }

  @Test
  public void anUnplayableSourceEndsInError() {
    // missing.wav is not in the asset folder, so preparing it fails.
    usePlaylist("track1.wav", "missing.wav");
    send(service.getPlayAction(), 1);
    assertEquals(PlaybackState.Stopped, service.getState());
    List<String> sent = broadcasts();
    // Stopped must come third from last and ERROR last; the broadcast between them is not checked.
    assertEquals("STATE_CHANGED:Stopped", sent.get(sent.size() - 3));
    assertEquals("ERROR", sent.get(sent.size() - 1));
    // broadcasts() keeps one entry per intent in the same order, so the index of its last entry
    // also finds the ERROR intent.
    Intent error = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(sent.size() - 1);
    assertEquals("Unable to play Title of missing.wav", error.getStringExtra(P + "extra.ERROR_MESSAGE"));
  }
}
