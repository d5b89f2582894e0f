/*
 * Exercises Audio69575_PlaylistManager by calling onHandleIntent with LOAD, EXPAND and SAVE
 * intents and reading the broadcasts each one sends; CANCEL goes through onStartCommand. The
 * current playlist is static in the manager class, so tearDown clears it between tests. A local
 * StreamServer on port 8765 serves the assets and a stream that never ends. The last tests build a
 * playlist from a single .m3u entry with PlaylistBuilder, covering a list that cannot be fetched,
 * an entry with a bare percent sign, and a cancel from another thread.
 */
package com.garvario.aghanisaudi2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.StreamServer;

/** A playlist manager's LOAD, EXPAND, SAVE and CANCEL, and the .m3u expansion of PlaylistBuilder. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
  /**
   * Actions and broadcasts carry the manager's own qualified prefix, while extras use the shared
   * PlaylistManager prefix.
   */
  private static final String M = "com.garvario.aghanisaudi2016.Audio69575.PlaylistManager.";
  private static final String X = "com.garvario.aghanisaudi2016.PlaylistManager.extra.";
  private static final String FILE = "Audio69575_playlist.json";
  private static final String HOST = "http://127.0.0.1:8765/";

  private StreamServer server;
  private Application app;
  private Audio69575_PlaylistManager manager;

  @Before
  public void setUp() throws Exception {
    server = new StreamServer(new File("src/main/assets"), 8765);
    server.start();
    app = RuntimeEnvironment.getApplication();
    manager = Robolectric.buildService(Audio69575_PlaylistManager.class).create().get();
  }

  @After
  public void tearDown() {
    server.stop();
    Audio69575_PlaylistManager.setCurrentPlaylist(null);
  }

  /** Handles the action and returns the broadcasts it sent. */
  private List<Intent> handle(Intent intent) {
    // Clearing first means the returned list holds only the broadcasts of this one action.
    shadowOf(app).clearBroadcastIntents();
    manager.onHandleIntent(intent);
    return shadowOf(app).getBroadcastIntents();
  }

  private Intent load(long maxAge) {
    // A saved file older than MAX_AGE_MILLISECS loads as STALE; the tests use one day (86400000
    // ms), 10 ms and 0.
    return new Intent(M + "action.LOAD").putExtra(X + "FILENAME", FILE).putExtra(X + "MAX_AGE_MILLISECS", maxAge);
  }

  @Test
  public void expandSaveAndLoadBroadcastTheirResults() throws Exception {
    Audio69575_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder(app).setId("Audio69575/playlist_491394_499528_69575")
        .setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(PlayOrder.SEQUENTIAL).setRepeatMode(RepeatMode.OFF)
        .setOwner("com.garvario.aghanisaudi2016.Audio69575").build());
    // The track arrays are passed as resource ids; the fourth one holds each track's type, such as
    // stream or m3u.
    List<Intent> sent = handle(new Intent(M + "action.EXPAND")
        .putExtra(X + "FILES_RES_ID", R.array.Audio69575_track_files)
        .putExtra(X + "TITLES_RES_ID", R.array.Audio69575_track_titles)
        .putExtra(X + "DESCRIPTIONS_RES_ID", R.array.Audio69575_track_descriptions)
        .putExtra(X + "TRACK_TYPES_RES_ID", R.array.Audio69575_track_types));
    assertEquals(1, sent.size());
    assertEquals(M + "broadcast.PLAYLIST_EXPANDED", sent.get(0).getAction());
    Playlist expanded = Audio69575_PlaylistManager.getCurrentPlaylist();
    // The .m3u entry (last) is replaced in place by the files of the server's list.
    assertEquals(5, expanded.size());
    // Index 2 is the stream entry; indices 3 and 4 come from the list fetched from the server, and
    // as files they can be downloaded.
    assertEquals(HOST + "stream", expanded.getUriAt(2));
    assertEquals(HOST + "Audio69575/track1.wav", expanded.getUriAt(3));
    assertEquals(HOST + "Audio69575/track2.wav", expanded.getUriAt(4));
    assertTrue(expanded.getItem(4).isDownloadable());

    sent = handle(new Intent(M + "action.SAVE").putExtra(X + "FILENAME", FILE));
    assertEquals(M + "broadcast.PLAYLIST_SAVED", sent.get(0).getAction());
    assertEquals(PlaylistStatus.SAVED, Audio69575_PlaylistManager.readStatus(app));

    // Clearing the current playlist means that the equality check below can only pass through the
    // file the load reads.
    Audio69575_PlaylistManager.setCurrentPlaylist(null);
    sent = handle(load(86400000L));
    assertEquals(M + "broadcast.PLAYLIST_LOADED", sent.get(0).getAction());
    // A file loaded within its maximum age reports FRESH.
    assertEquals(PlaylistStatus.FRESH, Audio69575_PlaylistManager.readStatus(app));
    assertTrue(Audio69575_PlaylistManager.getCurrentPlaylist().isSamePlaylist(expanded));
  }

  @Test
  public void loadReportsStaleAndMissingFiles() throws Exception {
    List<Intent> sent = handle(load(86400000L));
    assertEquals(M + "broadcast.PLAYLIST_NOT_LOADED", sent.get(0).getAction());
    assertEquals("NOT_FOUND", sent.get(0).getStringExtra(X + "STATUS"));

    new PlaylistFile(new PlaylistBuilder("Audio69575/test", "Test").build()).save(app, FILE);
    // Sleeping 20 ms makes the saved file older than the 10 ms maximum age used next.
    Thread.sleep(20);
    sent = handle(load(10));
    assertEquals(M + "broadcast.PLAYLIST_NOT_LOADED", sent.get(0).getAction());
    assertEquals("STALE", sent.get(0).getStringExtra(X + "STATUS"));
    // A stale file is reported but not installed as the current playlist.
    assertNull(Audio69575_PlaylistManager.getCurrentPlaylist());
  }

  @Test
  public void cancelStopsTheNextLoadAndExpand() {
    // After this cancel, the next LOAD ends in CANCELLED_LOADING and the EXPAND after it in
    // CANCELLED_EXPANDING, each with a single ERROR broadcast.
    manager.onStartCommand(new Intent(M + "action.CANCEL"), 0, 1);
    List<Intent> sent = handle(load(0));
    assertEquals(M + "broadcast.ERROR", sent.get(0).getAction());
    assertEquals("CANCELLED_LOADING", sent.get(0).getStringExtra(X + "STATUS"));

    Audio69575_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder("Audio69575/test", "Test").build());
    // An EXPAND without track extras still sends only the cancel error, and its status is also
    // recorded for readStatus.
    sent = handle(new Intent(M + "action.EXPAND"));
    assertEquals(1, sent.size());
    assertEquals("CANCELLED_EXPANDING", sent.get(0).getStringExtra(X + "STATUS"));
    assertEquals(PlaylistStatus.CANCELLED_EXPANDING, Audio69575_PlaylistManager.readStatus(app));
  }

  /**
   * A one-entry playlist of type m3u, so build has to fetch the list and replace the entry with
   * its contents.
   */
  private static PlaylistBuilder listOf(String uri) {
    return new PlaylistBuilder("Audio69575/test", "Test")
        .addTracks(new String[] {uri}, new String[] {"List"}, new String[] {""}, new String[] {"m3u"});
  }

  @Test
  public void listThatCannotBeFetchedGivesNoPlaylist() {
    PlaylistBuilder builder = listOf(HOST + "no_such_list.m3u");
    // A list URL the server cannot serve makes build return null without marking the builder
    // cancelled.
    assertNull(builder.build());
    assertFalse(builder.isCancelled());
  }

  @Test
  public void listEntryWithABarePercentKeepsItsFileName() throws Exception {
    File folder = Files.createTempDirectory("lists").toFile();
    // The entry "100%.wav" has a percent sign that is not followed by two hex digits, and its
    // title must still be the name exactly as written.
    Files.write(new File(folder, "odd.m3u").toPath(), "100%.wav\n".getBytes("UTF-8"));
    // Port 0 lets the server take any free port, which getPort then reports.
    StreamServer lists = new StreamServer(folder, 0);
    lists.start();
    try {
      Playlist playlist = listOf("http://127.0.0.1:" + lists.getPort() + "/odd.m3u").build();
      assertEquals("100%.wav", playlist.getItem(0).getTitle());
    } finally {
      lists.stop();
    }
  }

  /**
   * The ten-second timeout fails the test instead of hanging if the cancel never ends the fetch.
   */
  @Test(timeout = 10000)
  public void cancelFromAnotherThreadStopsAFetch() throws Exception {
    // The live stream never ends, so only the cancel can end this fetch.
    final PlaylistBuilder builder = listOf(HOST + "stream");
    // After 300 ms, while build is still blocked reading the endless stream, this thread cancels
    // the builder.
    Thread canceller = new Thread(() -> {
      try {
        Thread.sleep(300);
      } catch (InterruptedException e) {
        // If interrupted it returns without cancelling, and the timeout then ends the test.
        return;
      }
      builder.cancel();
    });
    canceller.start();
    assertNull(builder.build());
    assertTrue(builder.isCancelled());
  }
}
