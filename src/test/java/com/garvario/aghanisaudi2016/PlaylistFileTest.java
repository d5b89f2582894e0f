/*
 * Round trip of PlaylistFile through the app's private files. A playlist with a name, two kinds of
 * track, shuffle order and repeat-all is saved and comes back as the same playlist, with its
 * timestamp inside the window around the save. The test also checks load errors: an absent file
 * gives FileNotFoundException, and unparsable content gives another IOException and marks the file
 * failed.
 */
package com.garvario.aghanisaudi2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The playlist managers' JSON file: a saved playlist comes back with its save time; load errors. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistFileTest {
  private final Context context = RuntimeEnvironment.getApplication();

  @Test
  public void savedPlaylistLoadsBackWithItsSaveTime() throws Exception {
    Playlist saved = new Playlist("Audio69575/test", "Test", null, null,
        Arrays.asList(new AudioItem("track1.wav", "One", "Tone", "asset"),
            new AudioItem("http://127.0.0.1:8765/stream", "Radio", "Live", "stream")),
        PlayOrder.SHUFFLE, RepeatMode.ALL_TRACKS);
    // The time before the save and the time after the checks bracket the timestamp written by
    // save.
    long before = System.currentTimeMillis();
    new PlaylistFile(saved).save(context, "test_playlist.json");

    PlaylistFile file = new PlaylistFile();
    file.load(context, "test_playlist.json");
    Playlist loaded = file.getPlaylist(context);
    assertTrue(loaded.isSamePlaylist(saved));
    assertTrue(loaded.getItem(1).getSourceType().isLiveStream());
    assertEquals("Test", loaded.getName());
    // A null description is saved and loads back as null, not as an empty string.
    assertNull(loaded.getDescription());
    assertEquals(PlayOrder.SHUFFLE, loaded.getPlayOrder());
    assertEquals(RepeatMode.ALL_TRACKS, loaded.getRepeatMode());
    assertTrue(file.timestamp >= before && file.timestamp <= System.currentTimeMillis());
    assertFalse(file.isFailed());
  }

  @Test
  public void missingFileIsNotFoundAndBadFileFails() throws Exception {
    try {
      new PlaylistFile().load(context, "no_such_playlist.json");
      fail();
    } catch (FileNotFoundException expected) {
    }
    // MODE_PRIVATE writes to the same private directory that load reads from.
    try (FileOutputStream out = context.openFileOutput("bad_playlist.json", Context.MODE_PRIVATE)) {
      out.write("not json".getBytes("UTF-8"));
    }
    PlaylistFile bad = new PlaylistFile();
    try {
      bad.load(context, "bad_playlist.json");
      fail();
    } catch (FileNotFoundException wrong) {
      fail();
    } catch (IOException expected) {
      assertTrue(bad.isFailed());
    }
  }
}
