/*
 * Drives AudioCacheService through onStartCommand intents and checks its broadcasts and per-URI
 * state, against a local StreamServer started before each test and stopped after it. The work the
 * service hands off (FileDownloader, AudioCacheSaver, AudioCacheLoader) is taken from the
 * started-service queue and run by hand. await then polls the main looper for the broadcast that
 * reports the result. The tests cover a download followed by a delete, an HTML answer that is
 * refused, and a save followed by a load into a fresh service.
 */
package com.garvario.aghanisaudi2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import java.io.File;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import stubs.StreamServer;

/** AudioCacheService with its downloader, loader and saver, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheTest {
  /**
   * Shared prefix: actions are P + "AudioCache.action." + name, broadcasts P +
   * "AudioCache.broadcast." + name, extras P + "extra." + name.
   */
  private static final String P = "com.garvario.aghanisaudi2016.";
  /**
   * The asset Audio69575/track1.wav as served locally, so the downloaded length can be compared
   * with the file on disk.
   */
  private static final String TRACK = "http://127.0.0.1:8765/Audio69575/track1.wav";

  private StreamServer server;
  private Application app;
  private AudioCacheService cache;

  @Before
  public void setUp() throws Exception {
    server = new StreamServer(new File("src/main/assets"), 8765);
    server.start();
    app = RuntimeEnvironment.getApplication();
    cache = Robolectric.buildService(AudioCacheService.class).create().get();
  }

  @After
  public void tearDown() {
    server.stop();
  }

  private void send(AudioCacheService service, String action, String extra, String value) {
    service.onStartCommand(new Intent(P + "AudioCache.action." + action).putExtra(P + "extra." + extra, value), 0, 1);
  }

  /** Runs the main looper until the broadcast arrives. */
  private Intent await(String action) throws InterruptedException {
    // Up to 1000 rounds of idling plus a 10 ms sleep, about ten seconds, because the download runs
    // off the test thread. Each round scans every broadcast sent so far, not only new ones.
    for (int i = 0; i < 1000; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      for (Intent sent : shadowOf(app).getBroadcastIntents()) {
        if (action.equals(sent.getAction())) return sent;
      }
      Thread.sleep(10);
    }
    fail("no " + action);
    // Never reached after fail, but the method must still return a value to compile.
    return null;
  }

  /** Starts the FileDownloader the cache service asked for. */
  private void runDownloader() {
    // The next started service is the one the DOWNLOAD command queued.
    Intent intent = shadowOf(app).getNextStartedService();
    Robolectric.buildService(FileDownloader.class, intent).create().startCommand(0, 1);
  }

  @Test
  public void downloadLandsInCacheAndDeleteRemovesIt() throws Exception {
    send(cache, "DOWNLOAD", "FROM_URI", TRACK);
    runDownloader();
    Intent done = await(P + "AudioCache.broadcast.DOWNLOADED");
    File file = new File(done.getStringExtra(P + "extra.TO_PATH"));
    // Equal lengths show that the whole response body was written to the path the broadcast names.
    assertEquals(new File("src/main/assets/Audio69575/track1.wav").length(), file.length());
    assertEquals(CacheState.DOWNLOADED, cache.getStatus(TRACK));
    assertTrue(cache.isCached(TRACK));

    send(cache, "DELETE", "FROM_URI", TRACK);
    await(P + "AudioCache.broadcast.DELETED");
    assertFalse(file.exists());
    assertFalse(cache.isCached(TRACK));
    // After a delete the entry stays known, with READY status.
    assertEquals(CacheState.READY, cache.getStatus(TRACK));
  }

  @Test
  public void htmlAnswerIsRefused() throws Exception {
    // The status page answers with HTML, which the download must reject: the status becomes ERROR
    // and no file is left at the path assigned to the URI.
    String page = "http://127.0.0.1:8765/7.html";
    send(cache, "DOWNLOAD", "FROM_URI", page);
    runDownloader();
    await(P + "AudioCache.broadcast.ERROR");
    assertEquals(CacheState.ERROR, cache.getStatus(page));
    assertFalse(new File(cache.getFilePath(page)).exists());
  }

  @Test
  public void cacheSurvivesSaveThenLoad() throws Exception {
    // The entry is made through the setters instead of a download, so this test covers only the
    // save and load round trip.
    cache.setFilePath(TRACK, cache.generateFilePath(TRACK));
    cache.setDownloaded(TRACK, true);
    cache.setSizeAndStatus(TRACK, 1234, CacheState.READY);
    send(cache, "SAVE_CACHE", "FILENAME", "Audio69575_cache.dat");
    Intent save = shadowOf(app).getNextStartedService();
    // Calling onHandleIntent directly runs the save on the test thread before the broadcast is
    // awaited.
    Robolectric.buildService(AudioCacheSaver.class, save).create().get().onHandleIntent(save);
    await(P + "AudioCache.broadcast.SAVED");

    AudioCacheService fresh = Robolectric.buildService(AudioCacheService.class).create().get();
    // A new service starts without the entry, so the checks below can only pass through the loaded
    // file.
    assertFalse(fresh.hasItem(TRACK));
    send(fresh, "LOAD_CACHE", "FILENAME", "Audio69575_cache.dat");
    Intent load = shadowOf(app).getNextStartedService();
    Robolectric.buildService(AudioCacheLoader.class, load).create().get().onHandleIntent(load);
    await(P + "AudioCache.broadcast.LOADED");
    assertTrue(fresh.isCached(TRACK));
    assertEquals(cache.generateFilePath(TRACK), fresh.getFilePath(TRACK));
    assertEquals(CacheState.READY, fresh.getStatus(TRACK));
  }
}
