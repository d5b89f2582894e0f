/*
 * Runs the three track-info tasks against a real local StreamServer that serves src/main/assets on
 * port 8765. The server is started before each test and stopped after it. Each task reports
 * through a listener that stores its result in an AtomicReference. finish waits for the background
 * work and then idles the main looper, so the result has been delivered before any assertion reads
 * it. File tags come from ShadowMediaMetadataRetriever entries registered for the exact data
 * source the task will open.
 */
package com.garvario.aghanisaudi2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import stubs.StreamServer;

/** Track info: the stream status page, remote file tags and bundled file tags reach the listener. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
  private static final String BASE = "http://127.0.0.1:8765";
  private StreamServer server;

  @Before
  public void startServer() throws Exception {
    // There is no retry here, so start fails if another run still holds port 8765.
    server = new StreamServer(new File("src/main/assets"), 8765);
    server.start();
  }

  @After
  public void stopServer() {
    server.stop();
  }

  /** Runs the task to its end and lets the main thread deliver the result. */
  private static void finish(AsyncTask<?, ?, ?> task) throws Exception {
    // The timed get throws TimeoutException if the background work hangs; idling afterwards runs
    // the result delivery the task posted to the main looper.
    task.get(20, TimeUnit.SECONDS);
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void streamStatusGivesWhatTheServerHasNow() throws Exception {
    server.setTitle("Fairuz - Live, 1975");
    // Reading one byte waits until the server has sent the stream headers, and the server counts
    // the listener before sending them, so the status page reports this connection.
    HttpURLConnection listener = (HttpURLConnection) new URL(BASE + "/stream").openConnection();
    InputStream audio = listener.getInputStream();
    audio.read();
    AtomicReference<StreamMetadata> got = new AtomicReference<>();
    finish(new RemoteTrackInfoTask(got::set).execute(BASE + "/stream"));
    // Disconnected only after the task has finished, so the count stays at one while the status
    // page is read.
    listener.disconnect();

    StreamMetadata m = got.get();
    assertNotNull(m);
    assertEquals(1, m.getCurrentListeners());
    assertEquals(1, m.getStatus());
    // With 8-bit mono samples at 8000 Hz, BITRATE is 8000 * 8 / 1000 = 64.
    assertEquals(StreamServer.BITRATE, m.getBitrate());
    // The title is the last field of the status line and itself holds a comma; the whole title is
    // expected back.
    assertEquals("Fairuz - Live, 1975", m.getSongTitle());
  }

  @Test
  public void streamStatusOfStoppedServerIsEmpty() throws Exception {
    // Nothing listens on the port once the server is stopped, so the task's request fails.
    server.stop();
    AtomicReference<StreamMetadata> got = new AtomicReference<>();
    finish(new RemoteTrackInfoTask(got::set).execute(BASE + "/stream"));
    // assertSame requires the shared empty instance, not merely an equal object.
    assertSame(StreamMetadata.empty(), got.get());
  }

  @Test
  public void remoteFileTagsReachTheListener() throws Exception {
    String url = BASE + "/Audio69763/track1.wav";
    // The shadow matches metadata by data source, so this must be built from the same URL, with an
    // empty header map, that the task uses.
    DataSource source = DataSource.toDataSource(url, new HashMap<String, String>());
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_TITLE, "Song");
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Band");
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2016");
    AtomicReference<MediaMetadata> got = new AtomicReference<>();
    finish(new UrlInfoTask(got::set).execute(url));
    assertEquals("Song", got.get().getTitle());
    assertEquals("Band", got.get().getArtist()); // no artist tag: the album artist stands in
    assertEquals("2016", got.get().getYear());
  }

  @Test
  public void unreadableBundledTrackGivesEmptyMetadata() throws Exception {
    // The exception is keyed by the asset's descriptor, offset and length, so the task reading
    // this same descriptor meets the failure.
    AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets().openFd("Audio69763/track1.wav");
    ShadowMediaMetadataRetriever.addException(
        DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()),
        new IllegalArgumentException("unreadable"));
    AtomicReference<MediaMetadata> got = new AtomicReference<>();
    finish(new MediaMetadataTask(got::set).execute(afd));
    assertSame(MediaMetadata.empty(), got.get());
  }
}
