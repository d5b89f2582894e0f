/*
 * Runs the playlist screen of an audio player: it lists the tracks, builds or loads the playlist,
 * and drives a bound audio service, plus a cache service when a reference is present, mostly
 * through start-service intents. The playlist either comes straight from resource arrays or, when
 * it is expandable, from the playlist manager service, whose answers return through
 * PlaylistManagerReceiver. Playback broadcasts return through AudioServiceReceiver. The receivers
 * and the service binding are set up in onStart and torn down in onStop, so the service-facing
 * fields are live only between those calls. Shuffle and repeat modes live in shared preferences,
 * and the scroll position and current track are saved on every pause.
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

public class Audio69651 extends SherlockListActivity implements View.OnClickListener {
  private static boolean firstLaunch = true;
  /**
   * Each of these five flags starts true, since the string is compared with itself. They gate the
   * ringtone, notification, alarm and share entries of the context menu, their handlers, and the
   * share action of the options menu.
   */
  private boolean ringtoneEnabled = "Audio69651".equals("Audio69651");
  private boolean notificationEnabled = "Audio69651".equals("Audio69651");
  private boolean alarmEnabled = "Audio69651".equals("Audio69651");
  private boolean shareEnabled = "Audio69651".equals("Audio69651");
  private boolean shareMenuEnabled = "Audio69651".equals("Audio69651");
  /**
   * Stays -1 until onCreate reads the display rotation.
   */
  private int displayRotation;
  /**
   * Cancelled and cleared in onStop.
   */
  private CacheStatusUpdateTask currentTask;
  boolean stubFlag;
  private View trackInfoView;
  /**
   * Saved across recreation and checked in onPrepareDialog before the info dialog's fields are
   * filled.
   */
  boolean showingTrackInfo;
  /**
   * The item whose info dialog 3 is fetching. It is saved as GettingTrackInfo, so a recreated
   * screen knows a lookup was under way.
   */
  AudioItem trackInfoItem;
  /**
   * Added to every list position to form a playlist index. This class never assigns it, so it
   * stays 0 and positions map directly to indices.
   */
  private int listOffset;
  /**
   * Cleared in onStop after unbinding; onStart and playTrack bind only while it is false.
   */
  boolean serviceConnected;
  /**
   * Stops onStart from binding a second time while a bind request is outstanding; reset in onStop.
   */
  private boolean bindingInProgress;
  /**
   * When set, the next bindPlaylistAdapter call with a connected service may auto-play track 0 and
   * then clears the flag.
   */
  boolean needsSync;
  /**
   * Posts the track info error callbacks onto the main thread's queue.
   */
  private final Handler mainHandler = new Handler();
  /**
   * The action bar refresh item; null until the options menu is built, and null when refresh is
   * not offered.
   */
  private MenuItem refreshMenuItem;
  /**
   * Records a spinner request made before the menu existed, so onCreateOptionsMenu can show the
   * spinner once the item is found.
   */
  private boolean refreshInProgress;
  /**
   * Whether the refresh menu item is kept; onCreate sets it only for expandable playlists.
   */
  private boolean needRefreshAction;
  private boolean playlistExpandable;
  /**
   * List scroll state carried from onRestoreInstanceState to onResume, where it is applied once
   * and cleared.
   */
  private Parcelable listState;
  /**
   * True from onRetainNonConfigurationInstance until the next onPause.
   */
  private boolean retainingConfig;
  private static HomeAsUpHelper themeHelper = new HomeAsUpHelper();
  /**
   * -1 means not resolved yet; onCreate fills it from ActionBarHelper.
   */
  int themeResId = -1;
  /**
   * Nulled in onDestroy. Most uses check it for null or go through isPlaylistActive, which needs
   * it non-null.
   */
  AudioService audioService;
  AudioCacheService audioCacheService;
  /**
   * The screen's own playlist. It can differ from the service's, and isPlaylistActive compares the
   * two.
   */
  Playlist playlist;
  /**
   * Cleared by handleCacheServiceDisconnected.
   */
  AudioCache pendingLoad;
  /**
   * Mirrors the last text given to setTrackTitle. It is saved across recreation, and the receivers
   * compare it with the no-track string.
   */
  String statusText;
  /**
   * The running track info lookup; cancelled in onDestroy and replaced on each dialog 3
   * preparation.
   */
  InfoTask infoTask;
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Scroll offset of the info dialog's description, saved only while that dialog shows.
   */
  int trackInfoScrollY;
  private ImageButton playButton;
  private ImageButton pauseButton;
  boolean serviceBound;
  SeekBar seekBar;
  TextView timeCurrentView;
  /**
   * Starts and stops the blink shown while playback is paused.
   */
  ProgressTicker controlsHelper;
  private TextView trackTitleView;
  private TextView timeTotalView;
  /**
   * Created once and reused, so each new mode message replaces the text of the same toast.
   */
  private Toast toast = null;
  /**
   * Defaults to STREAM and is refreshed from PodcastPreferences in each onStart.
   */
  private PlayerType playerType;
  /**
   * Posted on the seek bar one second later by updateSeekBar while the service is playing.
   */
  Runnable progressUpdater;
  /**
   * Each receiver field is non-null only while registered: it is created and registered in
   * onStart, then unregistered and nulled in onStop.
   */
  private Audio69651$AudioServiceReceiver audioServiceReceiver;
  private Audio69651$SetRingtoneReceiver setRingtoneReceiver;
  private Audio69651$PlaylistManagerReceiver playlistManagerReceiver;
  /**
   * Bound in onStart and playTrack, unbound in onStop.
   */
  private ServiceConnection audioConnection;
  private ServiceConnection cacheConnection;
  private ImageView backgroundImage;

  /**
   * Builds the service connections and the runnables, each holding this screen, before any
   * lifecycle callback runs.
   */
  public Audio69651()  {
    playerType = PlayerType.STREAM;
    stubFlag = false;
    serviceConnected = false;
    bindingInProgress = false;
    displayRotation = -1;
    audioConnection = new AudioServiceConnection3(this);
    cacheConnection = new CacheServiceConnection7(this);
    controlsHelper = new ProgressTicker(new BlinkRunnable5(this));
    progressUpdater = new ProgressUpdateRunnable4(this);
    return;
  }

  /**
   * Builds the share text for a track: the title, then whichever of artist, album and year are
   * non-empty, comma-separated in parentheses, then the URI if the item allows it, all wrapped in
   * the listening_to string. For example, title "Song", artist "A", no album and year "2010" give
   * "Song (A, 2010)". With no title, only the URI is used, whatever isUriShown says. A null item
   * wraps an empty string.
   */
  private String describeTrack(AudioItem audioItem)  {
    String s;
    if(audioItem != null)
    {
      s = audioItem.getTitle();
      if(s != null && s.length() > 0)
      {
        String artist = audioItem.getArtist();
        String album = audioItem.getAlbum();
        String year = audioItem.getYear();
        boolean hasArtist = artist != null && artist.length() > 0;
        boolean hasAlbum = album != null && album.length() > 0;
        boolean hasYear = year != null && year.length() > 0;
        // The parentheses are added only when at least one detail exists, so a title with no
        // details stays bare.
        if(hasArtist || hasAlbum || hasYear)
        {
          String details = s + " (";
          if(hasArtist)
          {
            details = details + artist;
            if(hasAlbum)
              details = details + ", " + album;
            if(hasYear)
              details = details + ", " + year;
          } else
          if(hasAlbum)
          {
            details = details + album;
            if(hasYear)
              details = details + ", " + year;
          } else
          if(hasYear)
          {
            details = details + year;
          }
          s = details + ")";
        }
        if(audioItem.isUriShown())
        {
          if(s.length() > 0)
            s = s + " ";
          s = s + audioItem.getUri();
        }
      } else
      {
        String uri = audioItem.getUri();
        if(uri != null && uri.length() > 0)
          s = audioItem.getUri();
        else
          s = "";
      }
    } else
    {
      s = "";
    }
    return getString(R.string.listening_to, s);
  }

  /**
   * Runs these checks in order: external storage is mounted, a playlist exists, the index is
   * valid, the track is not a live stream, and, for type 1 only, the device has telephony. The
   * first check that fails shows a long toast (length 1); otherwise SetRingtoneService gets the
   * item, the playlist folder and the type. j is 1, 2 or 4; any other value makes
   * getRingtoneTypeName throw on the two paths that name the type.
   */
  private void setRingtoneFromTrack(int i, int j)  {
    if("mounted".equals(Environment.getExternalStorageState()))
    {
      if(playlist != null)
      {
        AudioItem audioItem;
        if(playlist.isValidIndex(i))
          audioItem = playlist.getItem(i);
        else
          audioItem = null;
        if(audioItem != null)
        {
          if(audioItem.getSourceType().isLiveStream())
          {
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(j)), 1).show();
          } else
          if(!isTelephonyAvailable() && j == 1)
          {
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
          } else
          {
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.garvario.aghanisaudi2016.SetRingtoneService.AUDIO_ITEM", audioItem);
            intent.putExtra("com.garvario.aghanisaudi2016.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
            intent.putExtra("com.garvario.aghanisaudi2016.SetRingtoneService.RINGTONE_TYPE", j);
            startService(intent);
          }
        } else
        {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
        }
      } else
      {
        Toast.makeText(this, R.string.error_no_playlist, 1).show();
      }
    } else
    {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(j)), 1).show();
    }
  }

  /**
   * Asks the playlist manager to load the saved JSON file, with l as the maximum age in
   * milliseconds. The answer arrives in PlaylistManagerReceiver as PLAYLIST_LOADED or
   * PLAYLIST_NOT_LOADED.
   */
  private void loadPlaylist(long l)  {
    Intent intent;
    intent = new Intent("com.garvario.aghanisaudi2016.Audio69651.PlaylistManager.action.LOAD", null, this, Audio69651_PlaylistManager.class);
    intent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME", "Audio69651_playlist.json");
    intent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.MAX_AGE_MILLISECS", l);
    startService(intent);

    return;
  }

  /**
   * Creates the adapter on the first call and otherwise swaps the current playlist into the
   * existing one, then restores the saved scroll position. A pending sync can then start track 0:
   * always when the service asks for auto-play, or when it asks to auto-play new playlists and
   * this playlist differs from the service's.
   */
  void bindPlaylistAdapter(ListView listview)  {
    if(listview == null)
      return;
    if(getListAdapter() == null)
      setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio69651));
    else
    {
      PlaylistAdapter playlistadapter = (PlaylistAdapter)getListAdapter();
      if(playlistadapter != null)
        playlistadapter.setPlaylist(playlist);
    }
    // Reads the keys savePlaybackPosition writes; when they are missing, the list scrolls to the
    // top (0, 0).
    final SharedPreferences prefs = getPreferences(0);
    if(prefs != null)
    {
      final int index = prefs.getInt("listIndex", 0);
      final int top = prefs.getInt("listTop", 0);
      getListView().setSelectionFromTop(index, top);
    }
    if(needsSync && playlist != null && audioService != null)
    {
      // Computed before playTrack, which would hand this playlist to the service and make the two
      // the same.
      boolean flag = playlist.isSamePlaylist(audioService.getPlaylist());
      if(audioService.shouldAutoPlay())
        playTrack(0);
      else
      if(audioService.shouldAutoPlayNew() && !flag)
        playTrack(0);
      // Cleared whether or not a track started, so auto-play happens at most once per sync.
      needsSync = false;
    }
    return;
  }

  // Brings the service's playlist in line with a freshly loaded one, keeping the track that is playing.
  void syncServicePlaylist(Playlist newPlaylist)  {
    // Does nothing without a service or a new playlist. When the service plays some other list,
    // the new one is not handed over; otherwise the new playlist takes the service's current track
    // and playback state.
    if(audioService != null && newPlaylist != null)
    {
      Playlist servicePlaylist = audioService.getPlaylist();
      if(servicePlaylist != null)
      {
        Playlist.prepareComparison();
        // When the service already holds the screen's current playlist by equals, no index lookup
        // is needed and only the state is copied.
        if(!servicePlaylist.equals((Object)playlist))
        {
          if(!servicePlaylist.isSamePlaylist(newPlaylist))
            return;
          int index = servicePlaylist.getCurrentIndex();
          // The service's stored index is trusted only if it points at the item actually playing.
          // Otherwise the playing item is looked up in the new list, first as an item and then by
          // URI; for example, a playing item at position 5 of the new list gives index 5 even if
          // the service's index said 3.
          if(index == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(index), audioService.getCurrentItem()))
          {
            AudioItem currentItem = audioService.getCurrentItem();
            if(currentItem != null)
            {
              index = newPlaylist.indexOf(currentItem);
              if(index == -1)
                index = newPlaylist.indexOfUri(currentItem.getUri());
            } else
            {
              index = -1;
            }
          }
          // An index of -1 or out of range leaves the new playlist's current index as it was.
          if(newPlaylist.isValidIndex(index))
            newPlaylist.setCurrentIndex(index);
        }
        // The state is copied in both branches, so the list's play markers match the service.
        newPlaylist.setState(audioService.getState());
      }
      audioService.setPlaylist(newPlaylist);
      audioService.playlistChanged();
    }
  }

  /**
   * Any order other than SHUFFLE shows the off icon, and a missing indicator view is ignored.
   */
  void updateShuffleIcon(PlayOrder playorder)  {
    ImageView imageview = (ImageView)findViewById(R.id.indicator_shuffle);
    if(imageview != null)
    {
      switch(playorder)
      {
      case SEQUENTIAL:
        imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
        break;

      case SHUFFLE:
        imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
        break;

      default:
        imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
        break;
      }
    }
    return;
  }

  /**
   * Applies the order to the screen's playlist and to the service's, stores it as PLAYLIST_MODE,
   * and toasts s when it is non-empty. Turning shuffle on reshuffles the screen's list, but
   * reshuffles the service's list only when its order differs from the screen's, or when the
   * screen has no playlist.
   */
  private void setShuffleMode(PlayOrder playorder, String s)  {
    boolean flag1;
    Playlist playlist1;
    if(playlist != null)
    {
      playlist.setPlayOrder(playorder);
      if(playorder == PlayOrder.SHUFFLE)
        playlist.shuffle();
    }
    if(audioService != null)
      playlist1 = audioService.getPlaylist();
    else
      playlist1 = null;
    if(playlist1 != null)
    {
      playlist1.setPlayOrder(playorder);
      if(playorder == PlayOrder.SHUFFLE)
      {
        if(playlist != null)
          flag1 = !playlist1.hasSameOrder(playlist);
        else
          flag1 = true;
        if(flag1)
          playlist1.shuffle();
      }
    }
    updateShuffleIcon(playorder);
    // getShuffleMode and getRepeatMode read this same preferences file; commit writes it
    // synchronously before returning.
    SharedPreferences sharedpreferences = getSharedPreferences("com.garvario.aghanisaudi2016.AudioActivity", 0);
    if(sharedpreferences != null)
    {
      android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
      if(editor != null)
      {
        editor.putString("PLAYLIST_MODE", playorder.name());
        editor.commit();
      }
    }
    if(s != null && s.length() > 0)
      showToast(s);
    return;
  }

  void updateRepeatIcon(RepeatMode repeatmode)  {
    ImageView imageview = (ImageView)findViewById(R.id.indicator_repeat);
    if(imageview != null)
    {
      switch(repeatmode)
      {
      case OFF:
        imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
        break;

      case ONE_TRACK:
        imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
        break;

      case ALL_TRACKS:
        imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
        break;

      default:
        imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
        break;
      }
    }
    return;
  }

  /**
   * Sets the mode on the service itself and on the screen's playlist, stores it as REPEAT_MODE,
   * and toasts s when it is non-empty.
   */
  private void setRepeatMode(RepeatMode repeatmode, String s)  {
    if(audioService != null)
      audioService.setRepeatMode(repeatmode);
    if(playlist != null)
      playlist.setRepeatMode(repeatmode);
    updateRepeatIcon(repeatmode);
    SharedPreferences sharedpreferences = getSharedPreferences("com.garvario.aghanisaudi2016.AudioActivity", 0);
    if(sharedpreferences != null)
    {
      android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
      if(editor != null)
      {
        editor.putString("REPEAT_MODE", repeatmode.name());
        editor.commit();
      }
    }
    if(s != null && s.length() > 0)
      showToast(s);
    return;
  }

  /**
   * Null or empty messages show nothing; otherwise the single shared toast is shown with the new
   * text at short length (0).
   */
  private void showToast(String s)  {
    if(s != null && s.length() > 0)
    {
      if(toast == null)
        toast = Toast.makeText(this, "", 0);
      if(toast != null)
      {
        toast.setText(s);
        toast.show();
      }
    }
    return;
  }

  /**
   * Shows the pause button and hides play (visibility 0 is VISIBLE, 8 is GONE) only when flag is
   * true and the service holds this screen's playlist; in every other case play shows and pause
   * hides. The buttons are looked up on first use and cached.
   */
  void updatePlayButtons(boolean flag)  {
    // Requiring isPlaylistActive stops another playlist's playback from switching this screen to
    // the pause button.
    boolean flag1 = flag && isPlaylistActive();
    if(playButton == null)
      playButton = (ImageButton)findViewById(R.id.play);
    if(playButton != null)
      if(flag1)
        playButton.setVisibility(8);
      else
        playButton.setVisibility(0);
    if(pauseButton == null)
      pauseButton = (ImageButton)findViewById(R.id.pause);
    if(pauseButton != null)
      if(flag1)
        pauseButton.setVisibility(0);
      else
        pauseButton.setVisibility(8);
    return;
  }

  // Whether the cache service holds a local copy of the given track.
  boolean isCached(String uri)  {
    // False when there is no cache service or the URI is null or empty; otherwise the answer
    // depends on whether a file exists at the path the service derives from the URI.
    return audioCacheService != null && uri != null && uri.length() > 0 && new File(audioCacheService.getFilePath(uri)).exists();
  }

  /**
   * Makes index i current, hands the screen's playlist to the service and asks it to play that
   * index through a start intent. If the service is not connected yet, the same intent also binds
   * it; otherwise the seek bar is refreshed at once. With no service, only the index changes.
   */
  private void playTrack(int i)  {
    if(playlist != null)
      playlist.setCurrentIndex(i);
    // The adapter's getItem receives i unchecked, so i must be a valid list position.
    if((AudioItem)getListAdapter().getItem(i) != null && audioService != null)
    {
      audioService.setPlaylist(playlist);
      audioService.playlistChanged();
      audioService.setAutoPlay(false);
      Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
      intent.putExtra("com.garvario.aghanisaudi2016.extra.TRACK_INDEX", i);
      startService(intent);
      // Clearing the cached title view makes the next updateSeekBar take the title from the
      // service's now-playing text.
      trackTitleView = null;
      if(!serviceConnected)
      {
        bindingInProgress = true;
        // Flag 1 is BIND_AUTO_CREATE; bindingInProgress keeps onStart from binding again in the
        // meantime.
        bindService(intent, audioConnection, 1);
      } else
      {
        updateSeekBar();
      }
    }
    return;
  }

  private void setTotalTime(String s)  {
    if(timeTotalView == null)
      timeTotalView = (TextView)findViewById(R.id.time_total);
    if(timeTotalView != null)
      timeTotalView.setText(s);
    return;
  }

  /**
   * Maps the three type codes used by setRingtoneFromTrack (1 ringtone, 2 notification, 4 alarm)
   * to display names; any other value throws IllegalArgumentException.
   */
  private String getRingtoneTypeName(int i)  {
    String s2;
    switch(i)
    {
    case 1:
      s2 = getString(R.string.ringtone);
      break;

    case 2:
      s2 = getString(R.string.notification_sound);
      break;

    case 4:
      s2 = getString(R.string.alarm_sound);
      break;

    default:
      throw new IllegalArgumentException("Invalid type: " + i);
    }
    return s2;
  }

  void setCurrentTime(String s)  {
    if(timeCurrentView == null)
      timeCurrentView = (TextView)findViewById(R.id.time_current);
    if(timeCurrentView != null)
      timeCurrentView.setText(s);
    return;
  }

  /**
   * statusText is updated even when no title view exists, so the receivers' comparisons and the
   * saved state still see the text.
   */
  final void setTrackTitle(String s)  {
    statusText = s;
    if(trackTitleView == null)
      trackTitleView = (TextView)findViewById(R.id.track_title);
    if(trackTitleView != null)
      trackTitleView.setText(s);
    return;
  }

  /**
   * Builds a playlist with this screen's fixed id and current modes but no tracks, parks it in the
   * manager's static slot, and asks the manager to fill it from the four resource arrays and save
   * it. The result returns as PLAYLIST_EXPANDED. If the builder gives null, a long toast shows and
   * the list is bound to the playlist the screen already has.
   */
  final void expandPlaylist()  {
    Intent intent = new Intent("com.garvario.aghanisaudi2016.Audio69651.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio69651_PlaylistManager.class);
    Playlist playlist1 = (new PlaylistBuilder(this)).setId("Audio69651/playlist_491394_499528_69651").setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
    if(playlist1 != null)
    {
      Audio69651_PlaylistManager.setCurrentPlaylist(playlist1);
      intent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILES_RES_ID", R.array.Audio69651_track_files);
      intent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio69651_track_titles);
      intent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio69651_track_descriptions);
      intent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio69651_track_types);
      intent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME", "Audio69651_playlist.json");
      intent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);
      // The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it.
      showRefreshProgress();
    } else
    {
      Toast.makeText(this, R.string.unable_to_expand_playlist, 1).show();
      bindPlaylistAdapter(getListView());
    }
    return;
  }

  /**
   * Reads REPEAT_MODE with OFF as the default, so the fallbacks to the playlist and then the
   * service apply only when no preferences object is returned. A stored name that is not a
   * RepeatMode constant makes valueOf throw.
   */
  final RepeatMode getRepeatMode()  {
    RepeatMode repeatmode = null;
    SharedPreferences sharedpreferences = getSharedPreferences("com.garvario.aghanisaudi2016.AudioActivity", 0);
    if(sharedpreferences != null)
      repeatmode = RepeatMode.valueOf(sharedpreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
    if(repeatmode == null)
      if(playlist != null)
        repeatmode = playlist.getRepeatMode();
      else
      if(audioService != null)
        repeatmode = audioService.getRepeatMode();
      else
        repeatmode = RepeatMode.OFF;
    return repeatmode;
  }

  /**
   * Same scheme as getRepeatMode, using PLAYLIST_MODE with SEQUENTIAL as the default.
   */
  final PlayOrder getShuffleMode()  {
    PlayOrder playorder = null;
    SharedPreferences sharedpreferences = getSharedPreferences("com.garvario.aghanisaudi2016.AudioActivity", 0);
    if(sharedpreferences != null)
      playorder = PlayOrder.valueOf(sharedpreferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
    if(playorder == null)
      if(playlist != null)
        playorder = playlist.getPlayOrder();
      else
      if(audioService != null)
        playorder = audioService.getPlayOrder();
      else
        playorder = PlayOrder.SEQUENTIAL;
    return playorder;
  }

  /**
   * Stores the first visible row and its top offset for bindPlaylistAdapter, plus the playlist's
   * state name and current index, in the activity's own preferences, separate from the file
   * holding the modes. For example, row 4 scrolled 30 px up stores listIndex 4 and listTop -30;
   * with no row laid out, the offset is 0.
   */
  private void savePlaybackPosition()  {
    int i = getListView().getFirstVisiblePosition();
    View view = getListView().getChildAt(0);
    int j;
    if(view == null)
      j = 0;
    else
      j = view.getTop();
    final SharedPreferences prefs = getPreferences(0);
    android.content.SharedPreferences.Editor editor;
    if(prefs != null)
    {
      editor = prefs.edit();
      if(editor != null)
      {
        editor.putInt("listIndex", i);
        editor.putInt("listTop", j);
        if(playlist != null)
        {
          editor.putString("playerState", playlist.getState().name());
          editor.putInt("currentTrack", playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
    return;
  }

  /**
   * True only when the service exists and holds the same playlist as this screen by
   * isSamePlaylist. The receivers and the prev and next buttons use it to decide whether the
   * service or the screen should act.
   */
  final boolean isPlaylistActive()  {
    boolean flag;
    if(audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()))
      flag = true;
    else
      flag = false;
    return flag;
  }

  /**
   * Phone type 0 is PHONE_TYPE_NONE; a missing TelephonyManager counts as telephony being present.
   */
  private boolean isTelephonyAvailable()  {
    boolean flag;
    TelephonyManager telephonymanager = (TelephonyManager)getSystemService("phone");
    if(telephonymanager != null && telephonymanager.getPhoneType() == 0)
      flag = false;
    else
      flag = true;
    return flag;
  }

  /**
   * Prefers the service's playing track: its now-playing text, unless that is the no-track
   * placeholder, wrapped in listening_to, plus the URI when the item allows it. Without a current
   * service track, it describes the screen's current item instead. If both leave the text empty,
   * it shares listening_to with the app's display name.
   */
  private Intent createShareIntent()  {
    String s = "";
    if(audioService != null && audioService.hasCurrentTrack())
    {
      String s1 = audioService.getNowPlayingText();
      if(s1 != null && s1.length() > 0 && !s1.equals(getString(R.string.no_track)))
        s = getString(R.string.listening_to, s1);
      AudioItem audioItem = audioService.getCurrentItem();
      if(audioItem != null && audioItem.isUriShown())
      {
        if(s.length() > 0)
          s = s + " ";
        s = s + audioItem.getUri();
      }
    } else
    if(playlist != null && playlist.getCurrentIndex() != -1)
    {
      s = describeTrack(playlist.getCurrentItem());
    }
    String text = s.length() == 0 ? getString(R.string.listening_to, ActionBarHelper.getDisplayName(this, themeResId)) : s;
    Intent intent = new Intent("android.intent.action.SEND");
    intent.setType("text/plain");
    intent.putExtra("android.intent.extra.TEXT", text);
    return intent;
  }

  /**
   * Shows the spinner in the refresh item when the item exists. Otherwise it sets
   * refreshInProgress, so that onCreateOptionsMenu calls back here once the item is found;
   * clearing the flag on success stops that replay from running again.
   */
  private void showRefreshProgress()  {
    if(refreshMenuItem != null)
    {
      refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      refreshInProgress = false;
    } else
    {
      refreshInProgress = true;
    }
    return;
  }

  final void hideRefreshProgress()  {
    if(refreshMenuItem != null)
      refreshMenuItem.setActionView(null);
    refreshInProgress = false;
    return;
  }

  /**
   * The seek bar is looked up on every call, because onStop nulls the field. It is enabled only
   * for the service's own playlist: the maximum comes from the duration, the progress from the
   * position (-1 meaning unknown, shown as 0:00), and progressUpdater is posted for one second
   * later while playing. For any other playlist, the bar is disabled and keeps its value.
   */
  final void updateSeekBar()  {
    seekBar = (SeekBar)findViewById(R.id.seekbar);
    if(seekBar == null)
      return;
    if(audioService != null && isPlaylistActive())
    {
      seekBar.setEnabled(true);
      if(audioService.hasCurrentTrack())
      {
        seekBar.setMax(audioService.getDuration());
        if(trackTitleView == null)
          setTrackTitle(audioService.getNowPlayingText());
        int i = audioService.getPosition();
        if(i != -1)
        {
          seekBar.setProgress(i);
          setCurrentTime(TimeFormatter.format(i));
        } else
        {
          seekBar.setProgress(0);
          setCurrentTime("0:00");
        }
        int j = audioService.getDuration();
        if(j != -1)
          setTotalTime(TimeFormatter.format(j));
        else
          setTotalTime("0:00");
        if(audioService.isPlaying())
          seekBar.postDelayed(progressUpdater, 1000L);
      } else
      {
        seekBar.setProgress(0);
      }
      seekBar.setOnSeekBarChangeListener(new ProgressSeekBarListenerAlt(this));
      updatePlayButtons(audioService.isPlaying());
    } else
    {
      seekBar.setEnabled(false);
    }
    return;
  }

  /**
   * Puts the screen's playlist in the manager's static slot and asks the manager to write it to
   * the same JSON file loadPlaylist reads.
   */
  final void savePlaylist()  {
    Intent intent = new Intent("com.garvario.aghanisaudi2016.Audio69651.PlaylistManager.action.SAVE", null, this, Audio69651_PlaylistManager.class);
    intent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME", "Audio69651_playlist.json");
    Audio69651_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
    return;
  }

  @Override
  protected void onActivityResult(int i, int j, Intent intent)  {
    super.onActivityResult(i, j, intent);
  }

  @Override
  public void onBackPressed()  {
    ActivityTracker.onBackPressed(this);
    super.onBackPressed();
    return;
  }

  /**
   * Routes the control buttons. Play hands the screen's playlist to the service and starts its
   * current index, or 0 without a playlist; pause and stop only send the service's actions.
   * Previous and next go to the service when it plays this playlist; otherwise they move only the
   * screen's own index and refresh the list. Shuffle toggles between sequential and shuffle, and
   * repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
   */
  @Override
  public void onClick(View view)  {
    if(view == null)
      return;
    int i = view.getId();
    if(i == R.id.play)
    {
      if(audioService != null)
      {
        audioService.setPlaylist(playlist);
        audioService.playlistChanged();
        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        int k;
        if(playlist != null)
          k = playlist.getCurrentIndex();
        else
          k = 0;
        intent.putExtra("com.garvario.aghanisaudi2016.extra.TRACK_INDEX", k);
        intent.putExtra("com.garvario.aghanisaudi2016.extra.PLAYER_TYPE", 0);
        startService(intent);
        Analytics.trackEvent("Audio", "Play", "Audio69651");
      }
    } else
    if(i == R.id.pause)
    {
      if(audioService != null)
        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
    } else
    if(i == R.id.stop)
    {
      if(audioService != null)
        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
    } else
    if(i == R.id.prev)
    {
      if(isPlaylistActive())
      {
        startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
      } else
      if(playlist != null)
      {
        playlist.previous();
        BaseAdapter baseadapter4 = (BaseAdapter)getListAdapter();
        if(baseadapter4 != null)
          baseadapter4.notifyDataSetChanged();
      } else
      {
        Toast.makeText(this, R.string.error_no_playlist, 1).show();
      }
    } else
    if(i == R.id.next)
    {
      if(isPlaylistActive())
      {
        startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
      } else
      if(playlist != null)
      {
        playlist.next(AdvanceReason.MANUAL);
        BaseAdapter baseadapter3 = (BaseAdapter)getListAdapter();
        if(baseadapter3 != null)
          baseadapter3.notifyDataSetChanged();
      } else
      {
        Toast.makeText(this, R.string.error_no_playlist, 1).show();
      }
    } else
    if(i == R.id.indicator_shuffle_box)
    {
      if(getShuffleMode() == PlayOrder.SEQUENTIAL)
        setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
      else
        setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
    } else
    if(i == R.id.indicator_repeat_box)
    {
      RepeatMode repeatmode = getRepeatMode();
      switch(repeatmode)
      {
      case OFF:
        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
        break;

      case ONE_TRACK:
        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
        break;

      case ALL_TRACKS:
        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
        break;

      default:
        break;
      }
    }
  }

  @Override
  public boolean onContextItemSelected(android.view.MenuItem menuitem)  {
    int itemId = menuitem.getItemId();
    boolean flag;
    if(itemId != -1)
    {
      // Adding listOffset turns the list position into a playlist index.
      int i = listOffset + itemId;
      switch(menuitem.getGroupId())
      {
      case 1:
        if(ringtoneEnabled)
          setRingtoneFromTrack(i, 1);
        break;

      case 2:
        if(notificationEnabled)
          setRingtoneFromTrack(i, 2);
        break;

      case 3:
        if(alarmEnabled)
          setRingtoneFromTrack(i, 4);
        break;

      case 4:
        if(shareEnabled)
        {
          Intent intent;
          if(playlist != null)
          {
            AudioItem audioItem = playlist.getItem(i);
            if(audioItem != null)
            {
              String s = describeTrack(audioItem);
              String text = s.length() == 0 ? getString(R.string.listening_to, ActionBarHelper.getDisplayName(this, themeResId)) : s;
              intent = new Intent("android.intent.action.SEND");
              intent.setType("text/plain");
              intent.putExtra("android.intent.extra.TEXT", text);
            } else
            {
              Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
              intent = null;
            }
          } else
          {
            Toast.makeText(this, R.string.error_no_playlist, 1).show();
            intent = null;
          }
          if(intent != null)
            startActivity(intent);
        }
        break;

      case 6:
        if(playlist != null)
        {
          AudioItem audioItem1 = playlist.getItem(i);
          if(audioItem1 != null)
          {
            audioItem1.getSourceType().isLiveStream();
            trackInfoItem = audioItem1;
            // Dialog 3 is the progress dialog, and its onPrepareDialog starts the lookup for
            // trackInfoItem.
            showDialog(3);
          }
        }
        break;

      case 11:
        if(playlist != null)
        {
          AudioItem audioItem2 = playlist.getItem(i);
          if(audioItem2 != null && audioItem2.isDownloadable() && !audioItem2.getSourceType().isLiveStream())
          {
            // With no cache service reference, the same request is sent as a start intent, so the
            // download is still queued.
            if(audioCacheService != null)
            {
              audioCacheService.download(audioItem2.getUri(), false, true);
            } else
            {
              Intent intent2 = new Intent("com.garvario.aghanisaudi2016.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
              intent2.putExtra("com.garvario.aghanisaudi2016.extra.FROM_URI", audioItem2.getUri());
              intent2.putExtra("com.garvario.aghanisaudi2016.extra.AUTOPLAY", true);
              startService(intent2);
            }
            Analytics.trackEvent("Audio", "Play", "Audio69651");
          }
        }
        break;

      case 12:
        if(playlist != null)
        {
          AudioItem audioItem3 = playlist.getItem(i);
          if(audioItem3 != null && audioItem3.isDownloadable() && !audioItem3.getSourceType().isLiveStream())
            if(audioCacheService != null)
            {
              audioCacheService.download(audioItem3.getUri(), false, false);
            } else
            {
              Intent intent3 = new Intent("com.garvario.aghanisaudi2016.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
              intent3.putExtra("com.garvario.aghanisaudi2016.extra.FROM_URI", audioItem3.getUri());
              intent3.putExtra("com.garvario.aghanisaudi2016.extra.AUTOPLAY", false);
              startService(intent3);
            }
        }
        break;

      case 13:
        if(playlist != null && audioCacheService != null)
        {
          AudioItem audioItem4 = playlist.getItem(i);
          if(audioItem4 != null)
            audioCacheService.cancelDownload(audioItem4.getUri());
        }
        break;

      case 14:
        playTrack(i);
        Analytics.trackEvent("Audio", "Play", "Audio69651");
        break;

      case 15:
        playTrack(i);
        Analytics.trackEvent("Audio", "Play", "Audio69651");
        break;

      case 16:
        // Pause and stop apply only when the chosen row is the current track of the playlist the
        // service is playing; other rows are ignored.
        if(audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(i))
        {
          audioService.playlistChanged();
          audioService.setAutoPlay(false);
          startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        }
        break;

      case 17:
        if(audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(i))
        {
          audioService.playlistChanged();
          audioService.setAutoPlay(false);
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
        break;

      case 18:
        if(audioService != null && playlist != null)
        {
          int l;
          // l records whether anything changed. The current track is also rewound to 0, and in
          // either branch the cached size of the row's URI is set to 0 when the cache service is
          // known. The list refreshes only when l is 1.
          if(playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(i))
          {
            audioService.playlistChanged();
            audioService.setAutoPlay(false);
            audioService.seekTo(0);
            if(audioCacheService != null)
              audioCacheService.setSize(playlist.getUriAt(i), 0);
            l = 1;
          } else
          if(audioCacheService != null)
          {
            audioCacheService.setSize(playlist.getUriAt(i), 0);
            l = 1;
          } else
          {
            l = 0;
          }
          if(l != 0)
          {
            BaseAdapter baseadapter2 = (BaseAdapter)getListAdapter();
            if(baseadapter2 != null)
              baseadapter2.notifyDataSetChanged();
          }
        }
        break;

      case 19:
        if(playlist != null)
        {
          AudioItem audioItem5 = playlist.getItem(i);
          if(audioItem5 != null)
          {
            if(audioCacheService != null)
            {
              audioCacheService.deleteCached(audioItem5.getUri());
            } else
            {
              Intent intent1 = new Intent("com.garvario.aghanisaudi2016.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
              intent1.putExtra("com.garvario.aghanisaudi2016.extra.FROM_URI", audioItem5.getUri());
              startService(intent1);
            }
          }
        }
        break;

      default:
        return super.onContextItemSelected(menuitem);
      }
      flag = true;
    } else
    {
      flag = super.onContextItemSelected(menuitem);
    }
    return flag;
  }

  @Override
  public void onCreate(Bundle bundle)  {
    super.onCreate(bundle);
    setContentView(R.layout.audio_list);
    ViewStub viewstub = (ViewStub)findViewById(R.id.music_controls);
    if(viewstub != null)
    {
      viewstub.setLayoutResource(R.layout.music_controls);
      // -1 is View.NO_ID, so the inflated view keeps the id from its own layout.
      viewstub.setInflatedId(-1);
      View view = viewstub.inflate();
      if(view == null)
      {
        viewstub.setVisibility(8);
      } else
      {
        TextView textview = (TextView)view.findViewById(R.id.track_title);
        if(textview != null)
          try
          {
            // parseColor throws IllegalArgumentException on a bad string, in which case the title
            // keeps its default color.
            textview.setTextColor(Color.parseColor("#bebebe"));
          }
          catch(IllegalArgumentException illegalargumentexception) { }
      }
    }
    if(playButton == null)
      playButton = (ImageButton)findViewById(R.id.play);
    if(playButton != null)
      playButton.setOnClickListener(this);
    if(pauseButton == null)
      pauseButton = (ImageButton)findViewById(R.id.pause);
    if(pauseButton != null)
      pauseButton.setOnClickListener(this);
    ImageButton imagebutton = (ImageButton)findViewById(R.id.prev);
    if(imagebutton != null)
      imagebutton.setOnClickListener(this);
    ImageButton imagebutton1 = (ImageButton)findViewById(R.id.next);
    if(imagebutton1 != null)
      imagebutton1.setOnClickListener(this);
    View view1 = findViewById(R.id.indicator_shuffle_box);
    if(view1 != null)
      view1.setOnClickListener(this);
    View view2 = findViewById(R.id.indicator_repeat_box);
    if(view2 != null)
      view2.setOnClickListener(this);
    Analytics.initAnalytics(this);
    if(themeResId == -1)
      themeResId = ActionBarHelper.getThemeIndex((Context)this);
    ActionBar actionbar = getSupportActionBar();
    if(actionbar != null)
    {
      ActionBarHelper.configureActionBar(actionbar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
      ActionBarHelper.applyTheme(this, actionbar, themeResId);
    }
    ListView listview = getListView();
    registerForContextMenu(listview);
    backgroundImage = (ImageView)findViewById(R.id.background_image);
    if(backgroundImage != null)
      backgroundImage.setImageResource(R.drawable.audio69651_background_image);
    View view3 = findViewById(R.id.background_frosting);
    // ARGB 0x7f333333 is dark gray at about half opacity, laid over the background image.
    if(view3 != null)
      view3.setBackgroundColor(0x7f333333);
    boolean flag;
    if(bundle != null)
    {
      boolean flag1 = showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
      trackInfoItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
      // flag also becomes true when a track info lookup was under way, even if the dialog was not
      // showing yet.
      flag = trackInfoItem != null ? true : flag1;
      trackInfoTitle = bundle.getString("TrackInfoTitle");
      trackInfoAlbum = bundle.getString("TrackInfoAlbum");
      trackInfoArtist = bundle.getString("TrackInfoArtist");
      trackInfoYear = bundle.getString("TrackInfoYear");
      trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
      trackInfoDescription = bundle.getString("TrackInfoDescription");
      trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
      statusText = bundle.getString("StatusText");
      if(statusText != null)
        setTrackTitle(statusText);
      refreshInProgress = bundle.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = bundle.getBoolean("NeedRefreshAction");
      playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
    } else
    {
      flag = false;
    }
    needsSync = false;
    if(!Audio69651_PlaylistManager.isLoading(this))
    {
      // A non-expandable playlist is built from the resource arrays and bound at once; an
      // expandable one waits for the manager's broadcast.
      playlistExpandable = Playlist.isExpandable(this, R.array.Audio69651_track_types, R.array.Audio69651_track_files);
      if(playlistExpandable)
      {
        needRefreshAction = true;
        // A fresh start accepts a saved playlist up to a day old; a restored dialog forces a reload.
        loadPlaylist(!showingTrackInfo && !flag ? 86400000L : 0L);
      } else
      {
        playlist = (new PlaylistBuilder(this)).setId("Audio69651/playlist_491394_499528_69651").setTracks(this, R.array.Audio69651_track_files, R.array.Audio69651_track_titles, R.array.Audio69651_track_descriptions, R.array.Audio69651_track_types).setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(getShuffleMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
        bindPlaylistAdapter(listview);
      }
    } else
    {
      if(bundle == null)
        needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio69651_track_types, R.array.Audio69651_track_files);
      if(Audio69651_PlaylistManager.isExpanding(this))
        showRefreshProgress();
    }
    // Stream 3 is STREAM_MUSIC, so the volume keys adjust playback volume while this screen is in
    // front.
    setVolumeControlStream(3);
    ActivityTracker.onCreate(this);
    AppInitializer.initialize(this);
    Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
    if(display != null)
      displayRotation = display.getRotation();
    return;
  }

  @Override
  public void onCreateContextMenu(ContextMenu contextmenu, View view, android.view.ContextMenu.ContextMenuInfo contextmenuinfo)  {
    super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
    AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (AdapterView.AdapterContextMenuInfo)contextmenuinfo;
    int i = adaptercontextmenuinfo.position + listOffset;
    if(playlist == null || !playlist.isValidIndex(i))
      return;
    AudioItem audioItem = playlist.getItem(i);
    if(audioItem != null)
    {
      contextmenu.setHeaderTitle(audioItem.getTitle());
      contextmenu.add(6, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_track_info);
    } else
    {
      contextmenu.setHeaderTitle(R.string.audio_context_menu_title);
    }
    if(ringtoneEnabled && isTelephonyAvailable())
      contextmenu.add(1, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_ringtone);
    if(notificationEnabled)
      contextmenu.add(2, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_notification_sound);
    if(alarmEnabled)
      contextmenu.add(3, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_alarm_sound);
    if(shareEnabled)
      contextmenu.add(4, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_share);
    return;
  }

  @Override
  protected Dialog onCreateDialog(int i)  {
    Dialog dialog;
    switch(i)
    {
    default:
      dialog = super.onCreateDialog(i);
      break;

    case 0:
      dialog = AboutDialogs.createAboutDialog(this);
      break;

    case 2:
      trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
      dialog = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DismissFlagClickListenerAlt(this)).setOnCancelListener(new DismissFlagCancelListenerAlt(this)).create();
      break;

    case 3:
      ProgressDialog progressdialog = new ProgressDialog(this);
      dialog = progressdialog;
      progressdialog.setMessage(getString(R.string.getting_track_info));
      progressdialog.setIndeterminate(true);
      progressdialog.setOnCancelListener(new CancelTaskCancelListenerAlt(this));
      break;
    }
    return dialog;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)  {
    MenuInflater menuinflater = getSupportMenuInflater();
    menuinflater.inflate(R.menu.audio_list_options_menu, menu);
    if(shareMenuEnabled)
    {
      MenuItem menuitem1 = menu.findItem(R.id.share);
      if(menuitem1 != null)
      {
        ShareActionProvider shareactionprovider = (ShareActionProvider)menuitem1.getActionProvider();
        if(shareactionprovider != null)
        {
          shareactionprovider.setShareHistoryFileName("share_history.xml");
          shareactionprovider.setShareIntent(createShareIntent());
        }
      }
    } else
    {
      menu.removeItem(R.id.share);
    }
    ActionBarHelper.inflateMenuExtras(menuinflater, menu);
    if(needRefreshAction)
    {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if(refreshInProgress)
        showRefreshProgress();
    } else
    {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy()  {
    ActivityTracker.onDestroy(this);
    super.onDestroy();
    AudioService currentService = audioService;
    if(infoTask != null)
    {
      infoTask.cancel(true);
      infoTask = null;
    }
    trackInfoItem = null;
    audioService = null;
    if(backgroundImage != null)
    {
      backgroundImage.setImageDrawable(null);
      backgroundImage.setBackgroundDrawable(null);
      backgroundImage = null;
    }
    return;
  }

  @Override
  protected void onListItemClick(ListView listview, View view, int i, long l)  {
    int position = listOffset + i;
    if(position >= 0)
    {
      playTrack(position);
      Analytics.trackEvent("Audio", "Play", "Audio69651");
    }
    super.onListItemClick(listview, view, i, l);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuitem)  {
    boolean flag1;
    switch(menuitem.getItemId())
    {
    case R.id.stop:
      if(audioService != null)
        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
      flag1 = true;
      break;

    case R.id.refresh:
      // The scroll position is saved first, so the rebuilt list can return to it.
      savePlaybackPosition();
      expandPlaylist();
      Analytics.trackEvent("Audio", "Refresh", "Audio69651");
      Analytics.trackEventWithLabel("Audio", "Refresh", null);
      flag1 = true;
      break;

    case R.id.share:
      startActivity(createShareIntent());
      flag1 = true;
      break;

    case R.id.shuffle_mode_on:
      setShuffleMode(PlayOrder.SHUFFLE, null);
      flag1 = false;
      break;

    case R.id.shuffle_mode_off:
      setShuffleMode(PlayOrder.SEQUENTIAL, null);
      flag1 = false;
      break;

    case R.id.repeat_mode_off:
      if(playlist != null)
      {
        setRepeatMode(RepeatMode.OFF, null);
        flag1 = true;
      } else
      {
        flag1 = false;
      }
      break;

    case R.id.repeat_mode_single:
      if(playlist != null)
      {
        setRepeatMode(RepeatMode.ONE_TRACK, null);
        flag1 = true;
      } else
      {
        flag1 = false;
      }
      break;

    case R.id.repeat_mode_all:
      if(playlist != null)
      {
        setRepeatMode(RepeatMode.ALL_TRACKS, null);
        flag1 = true;
      } else
      {
        flag1 = false;
      }
      break;

    case R.id.goto_current_track:
      if(playlist != null)
      {
        AudioService currentService = audioService;
      }
      Toast.makeText(this, R.string.no_current_track, 1).show();
      flag1 = true;
      break;

    default:
      flag1 = false;
      break;
    }
    return flag1 || ActionBarHelper.handleMenuItem(this, menuitem) || super.onOptionsItemSelected(menuitem);
  }

  @Override
  protected void onPause()  {
    ActivityTracker.onPause(this);
    super.onPause();
    savePlaybackPosition();
    retainingConfig = false;
    return;
  }

  @Override
  protected void onPrepareDialog(int i, Dialog dialog)  {
    super.onPrepareDialog(i, dialog);
    if(i == 2)
    {
      if(showingTrackInfo && trackInfoView != null)
      {
        TextView textview = (TextView)trackInfoView.findViewById(R.id.title_text);
        if(textview != null)
          if(trackInfoTitle != null && trackInfoTitle.length() > 0)
            textview.setText(trackInfoTitle);
          else
            textview.setText(getString(R.string.track_has_no_title));
        View view = trackInfoView.findViewById(R.id.artist_heading);
        View view1 = trackInfoView.findViewById(R.id.artist_line);
        TextView textview1 = (TextView)trackInfoView.findViewById(R.id.artist_text);
        if(trackInfoArtist != null && trackInfoArtist.length() > 0)
        {
          if(view != null)
            view.setVisibility(0);
          if(view1 != null)
            view1.setVisibility(0);
          if(textview1 != null)
          {
            textview1.setText(trackInfoArtist);
            textview1.setVisibility(0);
          }
        } else
        {
          if(view != null)
            view.setVisibility(8);
          if(view1 != null)
            view1.setVisibility(8);
          if(textview1 != null)
            textview1.setVisibility(8);
        }
        View view2 = trackInfoView.findViewById(R.id.album_heading);
        View view3 = trackInfoView.findViewById(R.id.album_line);
        TextView textview2 = (TextView)trackInfoView.findViewById(R.id.album_text);
        if(trackInfoAlbum != null && trackInfoAlbum.length() > 0)
        {
          if(view2 != null)
            view2.setVisibility(0);
          if(view3 != null)
            view3.setVisibility(0);
          if(textview2 != null)
          {
            textview2.setText(trackInfoAlbum);
            textview2.setVisibility(0);
          }
        } else
        {
          if(view2 != null)
            view2.setVisibility(8);
          if(view3 != null)
            view3.setVisibility(8);
          if(textview2 != null)
            textview2.setVisibility(8);
        }
        View view4 = trackInfoView.findViewById(R.id.year_heading);
        View view5 = trackInfoView.findViewById(R.id.year_line);
        TextView textview3 = (TextView)trackInfoView.findViewById(R.id.year_text);
        if(trackInfoYear != null && trackInfoYear.length() > 0)
        {
          if(view4 != null)
            view4.setVisibility(0);
          if(view5 != null)
            view5.setVisibility(0);
          if(textview3 != null)
          {
            textview3.setText(trackInfoYear);
            textview3.setVisibility(0);
          }
        } else
        {
          if(view4 != null)
            view4.setVisibility(8);
          if(view5 != null)
            view5.setVisibility(8);
          if(textview3 != null)
            textview3.setVisibility(8);
        }
        View view6 = trackInfoView.findViewById(R.id.shoutcast_heading);
        View view7 = trackInfoView.findViewById(R.id.shoutcast_line);
        TextView textview4 = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
        if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
        {
          if(view6 != null)
            view6.setVisibility(0);
          if(view7 != null)
            view7.setVisibility(0);
          if(textview4 != null)
          {
            textview4.setText(trackInfoShoutcast);
            textview4.setVisibility(0);
          }
        } else
        {
          if(view6 != null)
            view6.setVisibility(8);
          if(view7 != null)
            view7.setVisibility(8);
          if(textview4 != null)
            textview4.setVisibility(8);
        }
        View view8 = trackInfoView.findViewById(R.id.description_heading);
        View view9 = trackInfoView.findViewById(R.id.description_line);
        TextView textview5 = (TextView)trackInfoView.findViewById(R.id.description_text);
        if(trackInfoDescription != null && trackInfoDescription.length() > 0)
        {
          if(view8 != null)
            view8.setVisibility(0);
          if(view9 != null)
            view9.setVisibility(0);
          if(textview5 != null)
          {
            textview5.setText(trackInfoDescription);
            textview5.setVisibility(0);
            ScrollView scrollview = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
            // The scroll is applied in a posted runnable, which runs after the new description
            // text has been laid out.
            if(scrollview != null)
              scrollview.post(new ScrollToPositionRunnableAlt2(this, scrollview));
          }
        } else
        {
          if(view8 != null)
            view8.setVisibility(8);
          if(view9 != null)
            view9.setVisibility(8);
          if(textview5 != null)
            textview5.setVisibility(8);
        }
      }
    } else
    if(i == 3)
    {
      AudioItem audioitem = trackInfoItem;
      if(audioitem != null)
      {
        if(audioitem.getSourceType().isLiveStream())
        {
          trackInfoItem = audioitem;
          StreamStatusHandler streamstatushandler = new StreamStatusHandler(this, audioitem);
          RemoteTrackInfoTask remotetrackinfotask = new RemoteTrackInfoTask(streamstatushandler);
          infoTask = remotetrackinfotask;
          remotetrackinfotask.execute(new String[] {
            audioitem.getUri()
          });
        } else
        {
          trackInfoItem = audioitem;
          TrackInfoLoadedHandlerAlt trackinfoloadedhandleralt = new TrackInfoLoadedHandlerAlt(this, audioitem);
          if(audioitem.isAsset())
          {
            MediaMetadataTask mediametadatatask = new MediaMetadataTask(trackinfoloadedhandleralt);
            infoTask = mediametadatatask;
            try
            {
              String s = audioitem.getUri();
              String s1 = playlist != null ? playlist.getFolder() : null;
              // When a folder is set, the asset path is prefixed with it: folder "tracks" and URI
              // "a.mp3" open "tracks/a.mp3"; a null or empty folder uses the URI alone.
              String s2 = s1 != null && !"".equals(s1) ? s1 + "/" + s : s;
              mediametadatatask.execute(new AssetFileDescriptor[] {
                getAssets().openFd(s2)
              });
            }
            catch(IOException ioexception)
            {
              // If the asset cannot be opened, the lookup is abandoned and an error callback is
              // posted to the main thread.
              ioexception.printStackTrace();
              infoTask = null;
              trackInfoItem = null;
              if(mainHandler != null)
                mainHandler.post(new TrackInfoErrorRunnableAlt(this, audioitem));
            }
          } else
          {
            UrlInfoTask urlinfotask = new UrlInfoTask(trackinfoloadedhandleralt);
            infoTask = urlinfotask;
            urlinfotask.execute(new String[] {
              audioitem.getUri()
            });
          }
        }
      } else
      {
        // With no item there is nothing to look up, so a failure runnable is posted and the event
        // is logged.
        if(mainHandler != null)
          mainHandler.post(new TrackInfoFailureRunnableAlt(this));
        Analytics.trackEventWithLabel("Audio", "Show Track Info", "Error (AudioItem null)");
      }
    } else
    if(i == 0)
    {
      AboutDialogs.updateAnalyticsNotice(dialog);
    }
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu)  {
    MenuItem menuitem = menu.findItem(R.id.shuffle_mode);
    if(menuitem != null)
    {
      SubMenu submenu = menuitem.getSubMenu();
      if(submenu != null)
      {
        MenuItem menuitem1 = submenu.findItem(getShuffleMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
        if(menuitem1 != null)
          menuitem1.setChecked(true);
      }
    }
    MenuItem menuitem2 = menu.findItem(R.id.repeat_mode);
    if(menuitem2 != null)
    {
      SubMenu submenu1 = menuitem2.getSubMenu();
      if(submenu1 != null)
      {
        RepeatMode repeatmode = getRepeatMode();
        int i;
        switch(repeatmode)
        {
        case OFF:
          i = R.id.repeat_mode_off;
          break;

        case ONE_TRACK:
          i = R.id.repeat_mode_single;
          break;

        case ALL_TRACKS:
          i = R.id.repeat_mode_all;
          break;

        default:
          i = R.id.repeat_mode_off;
          break;
        }
        MenuItem menuitem3 = submenu1.findItem(i);
        if(menuitem3 != null)
          menuitem3.setChecked(true);
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  protected void onRestart()  {
    super.onRestart();
    if(playlistExpandable)
    {
      ActivityTracker.onRestart();
      PlaylistStatus playliststatus = Audio69651_PlaylistManager.loadStatus(this);
      if(playliststatus == PlaylistStatus.EXPANDED)
        expandPlaylist();
      else
      if(playliststatus == PlaylistStatus.SAVED)
        loadPlaylist(86400000L);
    }
    return;
  }

  @Override
  protected void onRestoreInstanceState(Bundle bundle)  {
    super.onRestoreInstanceState(bundle);
    // The state is applied later, in onResume, once the list has its adapter.
    listState = bundle.getParcelable("listState");
  }

  @Override
  protected void onResume()  {
    super.onResume();
    if(listState != null)
    {
      getListView().onRestoreInstanceState(listState);
      listState = null;
    }
    ActivityTracker.onResume(this);
  }

  @Override
  public Object onRetainNonConfigurationInstance()  {
    retainingConfig = true;
    return super.onRetainNonConfigurationInstance();
  }

  @Override
  public void onSaveInstanceState(Bundle bundle)  {
    super.onSaveInstanceState(bundle);
    listState = getListView().onSaveInstanceState();
    bundle.putParcelable("listState", listState);
    if(trackInfoItem != null)
      bundle.putParcelable("GettingTrackInfo", trackInfoItem);
    bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
    if(showingTrackInfo && trackInfoView != null)
    {
      View view = trackInfoView.findViewById(R.id.scrollview);
      if(view != null)
      {
        trackInfoScrollY = view.getScrollY();
        bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }
    bundle.putString("TrackInfoTitle", trackInfoTitle);
    bundle.putString("TrackInfoAlbum", trackInfoAlbum);
    bundle.putString("TrackInfoArtist", trackInfoArtist);
    bundle.putString("TrackInfoYear", trackInfoYear);
    bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
    bundle.putString("TrackInfoDescription", trackInfoDescription);
    bundle.putBoolean("StartProgressWhenActionReady", refreshInProgress);
    bundle.putBoolean("NeedRefreshAction", needRefreshAction);
    bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
    bundle.putString("StatusText", statusText);
  }

  @Override
  protected void onStart()  {
    super.onStart();
    ActivityTracker.onStart(this);
    ActionBarHelper.updateActionBarTheme(getSupportActionBar(), themeResId);
    playerType = PodcastPreferences.getPlayerType(this);
    if(!serviceConnected && !bindingInProgress)
    {
      bindingInProgress = true;
      Intent intent2 = new Intent("com.garvario.aghanisaudi2016.audio.action.START", null, this, AudioService.class);
      intent2.putExtra("com.garvario.aghanisaudi2016.extra.PLAYER_TYPE", 0);
      bindService(intent2, audioConnection, 1);
    }
    if(audioServiceReceiver == null)
    {
      IntentFilter intentfilter2 = new IntentFilter("com.garvario.aghanisaudi2016.broadcast.STATE_CHANGED");
      intentfilter2.addAction("com.garvario.aghanisaudi2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
      intentfilter2.addAction("com.garvario.aghanisaudi2016.broadcast.POSITION_CHANGED");
      intentfilter2.addAction("com.garvario.aghanisaudi2016.broadcast.TRACK_CHANGED");
      intentfilter2.addAction("com.garvario.aghanisaudi2016.broadcast.ERROR");
      intentfilter2.addCategory("android.intent.category.DEFAULT");
      audioServiceReceiver = new Audio69651$AudioServiceReceiver(this);
      if(audioServiceReceiver != null)
        registerReceiver(audioServiceReceiver, intentfilter2);
    }
    if(setRingtoneReceiver == null)
    {
      IntentFilter intentfilter1 = new IntentFilter("com.garvario.aghanisaudi2016.SetRingtoneService.RINGTONE_SET");
      intentfilter1.addAction("com.garvario.aghanisaudi2016.SetRingtoneService.ERROR");
      intentfilter1.addCategory("android.intent.category.DEFAULT");
      setRingtoneReceiver = new Audio69651$SetRingtoneReceiver(this);
      if(setRingtoneReceiver != null)
        registerReceiver(setRingtoneReceiver, intentfilter1);
    }
    if(playlistManagerReceiver == null)
    {
      IntentFilter intentfilter = new IntentFilter("com.garvario.aghanisaudi2016.Audio69651.PlaylistManager.broadcast.PLAYLIST_LOADED");
      intentfilter.addAction("com.garvario.aghanisaudi2016.Audio69651.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      intentfilter.addAction("com.garvario.aghanisaudi2016.Audio69651.PlaylistManager.broadcast.PLAYLIST_SAVED");
      intentfilter.addAction("com.garvario.aghanisaudi2016.Audio69651.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      intentfilter.addAction("com.garvario.aghanisaudi2016.Audio69651.PlaylistManager.broadcast.ERROR");
      intentfilter.addCategory("android.intent.category.DEFAULT");
      playlistManagerReceiver = new Audio69651$PlaylistManagerReceiver(this);
      if(playlistManagerReceiver != null)
        registerReceiver(playlistManagerReceiver, intentfilter);
    }
    updateSeekBar();
    Analytics.startSession(this, "Audio");
    return;
  }

  @Override
  protected void onStop()  {
    super.onStop();
    if(playlistExpandable && !Audio69651_PlaylistManager.isSaving(this))
      savePlaylist();
    if(currentTask != null)
    {
      currentTask.cancel(true);
      currentTask = null;
    }
    if(serviceConnected)
    {
      unbindService(audioConnection);
      serviceConnected = false;
      bindingInProgress = false;
    }
    if(audioServiceReceiver != null)
    {
      unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }
    if(setRingtoneReceiver != null)
    {
      unregisterReceiver(setRingtoneReceiver);
      setRingtoneReceiver = null;
    }
    if(playlistManagerReceiver != null)
    {
      unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }
    trackTitleView = null;
    seekBar = null;
    hideRefreshProgress();
    ActivityTracker.onStop(this);
    Analytics.endSession(this);
    return;
  }

  @Override
  protected void onUserLeaveHint()  {
    AudioService currentService = audioService;
    return;
  }

  static String formatTime(int time)  {
    return TimeFormatter.format(time);
  }

  /**
   * Lets helper classes set the elapsed time label.
   */
  static void setElapsedTime(Audio69651 activity, String time)  {
    activity.setCurrentTime(time);
  }

  // A constant log flag; callers throw the result away.
  static boolean updatePlayerState()  {
    return false;
  }

  // A constant flag, passed to the service's auto-play setter.
  static boolean getPlaybackMode()  {
    return false;
  }

  // Starts blinking the current time (the service was found paused).
  static void showPausedState(Audio69651 activity)  {
    if(activity.controlsHelper != null)
      activity.controlsHelper.startBlinking();
  }

  // Plays the first track (a playlist sync was pending).
  static void playPendingItem(Audio69651 activity)  {
    activity.playTrack(0);
  }

  // Clears the pending sync flag.
  static void clearPendingPlay(Audio69651 activity)  {
    activity.needsSync = false;
  }

  // Refreshes the shuffle and repeat indicators.
  static void onAudioServiceReady(Audio69651 activity)  {
    activity.updateShuffleIcon(activity.getShuffleMode());
    activity.updateRepeatIcon(activity.getRepeatMode());
  }

  // Drops the cache load task (the cache service disconnected).
  static void handleCacheServiceDisconnected(Audio69651 activity)  {
    activity.pendingLoad = null;
  }

  // Drops the item whose track info was pending.
  static void endTrackInfoRequest(Audio69651 activity)  {
    activity.trackInfoItem = null;
  }

  // Resets the saved scroll offset of the track info dialog.
  static void prepareTrackInfoDialog(Audio69651 activity)  {
    activity.trackInfoScrollY = 0;
  }

  // Drops the finished track info task.
  static void clearTrackInfoTask(Audio69651 activity)  {
    activity.infoTask = null;
  }
}
