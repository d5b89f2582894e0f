/*
 * Unit checks of Playlist and AudioItem without any services: next and previous in sequential and
 * shuffle order under each repeat mode, and the kinds of source that AudioItem derives from its
 * type string. It also checks whether a resource pair of type and file arrays counts as
 * expandable, and that an AudioItem survives a Parcel round trip. The playlist helper builds size
 * asset tracks, track0.wav upward, in folder Audio69575.
 */
package com.garvario.aghanisaudi2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The playlist rules the screens and the service rest on: order, repeat, track types, parcelling. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

  private static Playlist playlist(int size, PlayOrder order, RepeatMode repeat) {
    List<AudioItem> tracks = new ArrayList<AudioItem>();
    for (int i = 0; i < size; i++) {
      tracks.add(new AudioItem("track" + i + ".wav", "Track " + i, "", "asset"));
    }
    return new Playlist("Audio69575/test", "Test", "", "Audio69575", tracks, order, repeat);
  }

  @Test
  public void sequentialNextAndPreviousFollowTheRepeatMode() {
    Playlist off = playlist(3, PlayOrder.SEQUENTIAL, RepeatMode.OFF);
    // From a new playlist, next selects index 0; with repeat OFF, previous at index 0 stays at 0.
    off.next(AdvanceReason.MANUAL);
    assertEquals(0, off.getCurrentIndex());
    off.previous();
    assertEquals(0, off.getCurrentIndex());
    off.setCurrentIndex(2);
    // With repeat OFF, completing the last track (index 2) leaves no current track, -1.
    off.next(AdvanceReason.COMPLETED);
    assertEquals(-1, off.getCurrentIndex());

    Playlist one = playlist(3, PlayOrder.SEQUENTIAL, RepeatMode.ONE_TRACK);
    one.setCurrentIndex(2);
    // ONE_TRACK repeats only on completion: index 2 stays at 2, but a manual next wraps to 0.
    one.next(AdvanceReason.COMPLETED);
    assertEquals(2, one.getCurrentIndex());
    one.next(AdvanceReason.MANUAL);
    assertEquals(0, one.getCurrentIndex());

    Playlist all = playlist(3, PlayOrder.SEQUENTIAL, RepeatMode.ALL_TRACKS);
    all.setCurrentIndex(2);
    // ALL_TRACKS wraps both ways: next goes from 2 to 0, and previous from 0 back to 2.
    all.next(AdvanceReason.COMPLETED);
    assertEquals(0, all.getCurrentIndex());
    all.previous();
    assertEquals(2, all.getCurrentIndex());
  }

  @Test
  public void shufflePlaysEveryTrackOnceFromTheCurrentOne() {
    Playlist all = playlist(6, PlayOrder.SEQUENTIAL, RepeatMode.ALL_TRACKS);
    all.setCurrentIndex(4);
    // Switching to shuffle keeps index 4 current, so it is visited first; six completions visit
    // each of the six tracks once, and with ALL_TRACKS the seventh position is 4 again.
    all.setPlayOrder(PlayOrder.SHUFFLE);
    Set<Integer> seen = new HashSet<Integer>();
    for (int i = 0; i < 6; i++) {
      assertTrue(seen.add(all.getCurrentIndex()));
      all.next(AdvanceReason.COMPLETED);
    }
    assertEquals(4, all.getCurrentIndex());
    // Previous moves away from 4 and a manual next comes back to it, so both walk the same
    // shuffled order.
    all.previous();
    assertFalse(all.isCurrentIndex(4));
    all.next(AdvanceReason.MANUAL);
    assertEquals(4, all.getCurrentIndex());

    Playlist off = playlist(6, PlayOrder.SHUFFLE, RepeatMode.OFF);
    // With shuffle and repeat OFF from a new playlist, six completions each give a valid index and
    // a seventh gives -1.
    for (int i = 0; i < 6; i++) {
      off.next(AdvanceReason.COMPLETED);
      assertTrue(off.isValidIndex(off.getCurrentIndex()));
    }
    off.next(AdvanceReason.COMPLETED);
    assertEquals(-1, off.getCurrentIndex());
    assertTrue(off.hasSameOrder(off));
    // The two six-track playlists count as the same playlist even though their order and repeat
    // mode differ.
    assertTrue(off.isSamePlaylist(all));
  }

  @Test
  public void trackTypesGiveTheKindOfTrack() {
    AudioItem asset = new AudioItem("track1.wav", "One", "", "asset");
    AudioItem file = new AudioItem("http://127.0.0.1:8765/a.wav", "A", "", "file");
    AudioItem stream = new AudioItem("http://127.0.0.1:8765/stream", "Live", "", "stream");
    // Asset tracks are neither downloadable nor shown by URI; file tracks are both and are not
    // live; stream tracks are live and not downloadable.
    assertTrue(asset.isAsset() && !asset.isDownloadable() && !asset.isUriShown());
    assertTrue(file.isDownloadable() && file.isUriShown() && !file.getSourceType().isLiveStream());
    assertTrue(stream.getSourceType().isLiveStream() && !stream.isDownloadable());
    assertEquals(SourceType.M3U, new AudioItem("http://127.0.0.1:8765/x.m3u", "", "", "m3u").getSourceType());
    // The folder is the constructor's fourth argument, which the helper sets to "Audio69575".
    assertEquals("Audio69575", playlist(1, PlayOrder.SEQUENTIAL, RepeatMode.OFF).getFolder());

    Context context = RuntimeEnvironment.getApplication();
    // Audio69575's type and file arrays count as expandable, while Audio69577's do not.
    assertTrue(Playlist.isExpandable(context, R.array.Audio69575_track_types, R.array.Audio69575_track_files));
    assertFalse(Playlist.isExpandable(context, R.array.Audio69577_track_types, R.array.Audio69577_track_files));
  }

  @Test
  public void itemSurvivesAParcel() {
    AudioItem item = new AudioItem("http://127.0.0.1:8765/stream", "Live", "Radio", "stream");
    Parcel parcel = Parcel.obtain();
    parcel.writeParcelable(item, 0);
    // Rewinding to position 0 lets the item be read back from the start of the data just written.
    parcel.setDataPosition(0);
    AudioItem copy = parcel.readParcelable(AudioItem.class.getClassLoader());
    parcel.recycle();
    assertTrue(AudioItem.isSameTrack(item, copy));
    assertTrue(copy.getSourceType().isLiveStream());
    // The empty item does not count as the same track as a real one.
    assertFalse(AudioItem.isSameTrack(item, AudioItem.empty()));
  }
}
