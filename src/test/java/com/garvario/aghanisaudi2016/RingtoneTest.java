/*
 * Drives SetRingtoneService directly and learns the outcome from the last broadcast the app sent.
 * Each test first installs an in-memory media provider under MediaStore.AUTHORITY. A success must
 * leave RingtoneManager's default for the type pointing at a row that provider stored. That row
 * must be flagged for the type and name a non-empty file in its DATA column. A refusal must send
 * the ERROR action and leave no default set.
 */
package com.garvario.aghanisaudi2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SetRingtoneService: a track becomes the default sound of its type, or the service says why not. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneTest {

  /** Test stand-in for the system media store: keeps the inserted rows, answers their MIME type. */
  public static class MediaProvider extends ContentProvider {
    /**
     * Rows keyed by the id that insert appends to the URI; delete never removes one, so ids are
     * never reused.
     */
    final Map<Long, ContentValues> rows = new HashMap<>();

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) {
      // The trailing id of the URI selects the row; an id with no row gives null.
      ContentValues row = rows.get(ContentUris.parseId(uri));
      return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }
    @Override public Uri insert(Uri uri, ContentValues values) {
      // Ids are assigned in order: the first insert into the empty map gets 1 and returns the base
      // URI with /1 appended, the next gets 2.
      long id = rows.size() + 1;
      rows.put(id, values);
      return ContentUris.withAppendedId(uri, id);
    }
    /**
     * Query returns no cursor and delete and update change nothing, so rows only ever grows
     * through insert.
     */
    @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
    @Override public int delete(Uri u, String s, String[] a) { return 0; }
    @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
  }

  private Application app;
  private MediaProvider media;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    // Registered under the media authority so the service's resolver calls for media URIs reach
    // this provider; kept so tests can read the stored rows.
    media = Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
  }

  /** Runs the service for one item and returns its broadcast. */
  private Intent setSound(AudioItem item, int type) {
    Intent intent = new Intent(app, SetRingtoneService.class)
        .putExtra("com.garvario.aghanisaudi2016.SetRingtoneService.AUDIO_ITEM", item)
        .putExtra("com.garvario.aghanisaudi2016.SetRingtoneService.AUDIO_FOLDER", "Audio69575")
        .putExtra("com.garvario.aghanisaudi2016.SetRingtoneService.RINGTONE_TYPE", type);
    // The service is created, then onHandleIntent is called directly on the test thread, so its
    // broadcast is already recorded when the call returns.
    Robolectric.buildService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
    List<Intent> sent = shadowOf(app).getBroadcastIntents();
    // The last broadcast is taken so that earlier calls in the same test are ignored; this throws
    // if nothing was sent.
    return sent.get(sent.size() - 1);
  }

  @Test
  public void bundledTrackBecomesTheDefaultOfEachType() {
    AudioItem track = new AudioItem("track1.wav", "Track 1", "", "asset");
    String[] flags = {MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_NOTIFICATION,
        MediaStore.Audio.Media.IS_ALARM};
    int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM};
    // Index t pairs each type with its flag column; for example t = 1 checks TYPE_NOTIFICATION
    // against IS_NOTIFICATION.
    for (int t = 0; t < types.length; t++) {
      assertEquals("com.garvario.aghanisaudi2016.SetRingtoneService.RINGTONE_SET", setSound(track, types[t]).getAction());
      Uri uri = RingtoneManager.getActualDefaultRingtoneUri(app, types[t]);
      assertNotNull("no default of type " + types[t], uri);
      // The default URI's trailing id selects the row the service inserted for this type.
      ContentValues row = media.rows.get(ContentUris.parseId(uri));
      assertTrue(row.getAsBoolean(flags[t]));
      // A non-zero length shows the track's bytes were written to the path the row names.
      File copy = new File(row.getAsString(MediaStore.MediaColumns.DATA));
      assertTrue(copy.getPath(), copy.length() > 0);
    }
  }

  @Test
  public void refusesMissingAssetAndRemoteTrackUntilDownloaded() throws Exception {
    Intent missing = setSound(new AudioItem("missing.wav", "Missing", "", "asset"), RingtoneManager.TYPE_ALARM);
    assertEquals("com.garvario.aghanisaudi2016.SetRingtoneService.ERROR", missing.getAction());

    // This test starts no server on this port, so nothing can be fetched from this URL.
    String url = "http://127.0.0.1:8765/Audio69575/track2.wav";
    AudioItem remote = new AudioItem(url, "Remote", "", "file");
    Intent notCached = setSound(remote, RingtoneManager.TYPE_ALARM);
    assertEquals("com.garvario.aghanisaudi2016.SetRingtoneService.ERROR", notCached.getAction());
    assertEquals("The track is not downloaded",
        notCached.getStringExtra("com.garvario.aghanisaudi2016.extra.ERROR_MESSAGE"));
    // Neither refusal may leave an alarm default behind.
    assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));

    // Three bytes at the path AudioCacheMap derives from the URL are enough for the same item to
    // be accepted; the parent folder is created first because it may not exist yet.
    File cached = new File(new AudioCacheMap().generateFilePath(url));
    cached.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(cached)) {
      out.write(new byte[] {1, 2, 3});
    }
    assertEquals("com.garvario.aghanisaudi2016.SetRingtoneService.RINGTONE_SET",
        setSound(remote, RingtoneManager.TYPE_ALARM).getAction());
    assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_ALARM));
  }
}
