/*
 * List activity that shows one fixed playlist and drives an AudioService through start-service
 * intents while mirroring its state in the buttons, seek bar, time labels and title. The playlist
 * is either built directly from resource arrays or, when those allow expansion, loaded or expanded
 * by Audio69637_PlaylistManager. The manager's static current playlist carries the list object
 * both ways, and its broadcasts return through the playlist receiver. onStart binds the service
 * and registers receivers for service state, ringtone results and playlist results; onStop saves,
 * unbinds and unregisters them. Shuffle and repeat modes are kept in a named preferences file and
 * pushed to both the local list and the service's list. Row context menus encode the action in the
 * group id and the row in the item id.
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
import android.content.SharedPreferences.Editor;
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
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView.AdapterContextMenuInfo;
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

public class Audio69637 extends SherlockListActivity implements OnClickListener
{
    private static boolean		debugMode = true;
    /**
     * Shared by all instances; onCreate uses it to decide whether the action bar shows home-as-up
     * for the "classic" style.
     */
    private static HomeAsUpHelper	themeHelper = new HomeAsUpHelper();

    private Audio69637$PlaylistManagerReceiver	playlistReceiver;
    private TrackPlaylistStatusTask	loadTask;
    private View			trackInfoView;

    /**
     * Scroll offset of the track-info dialog's text; it is saved in onSaveInstanceState and read
     * back in onCreate so the description reopens where it was left.
     */
    int				trackInfoScrollY;
    /**
     * The trackInfo strings hold the metadata that dialog 2 displays. They are saved and restored
     * with the instance state so the dialog can be rebuilt after recreation.
     */
    String			trackInfoTitle;
    String			trackInfoAlbum;
    String			trackInfoArtist;
    String			trackInfoYear;
    String			trackInfoShoutcast;
    String			trackInfoDescription;

    /**
     * Item whose information is being fetched while dialog 3 is up; onPrepareDialog starts the
     * fetch for it, and onCreate treats a restored value as a fetch still in progress.
     */
    AudioItem			pendingItem;
    /**
     * Running metadata task; onDestroy cancels it.
     */
    InfoTask			infoTask;

    /**
     * True when the resource arrays describe a playlist the manager must expand; it chooses
     * between the manager path and the direct build, and it is kept across recreation.
     */
    private boolean		expandable;
    /**
     * When set, the next updateListAdapter may auto-play the first track, then clears the flag.
     */
    boolean			needsListRefresh;

    private boolean		retainingConfig;

    private Parcelable		listState;

    private MenuItem		refreshItem;

    /**
     * Records a spinner request made before the options menu existed; onCreateOptionsMenu honours
     * it once the refresh item is available.
     */
    private boolean		refreshPending;
    /**
     * Controls whether the refresh action stays in the options menu; it is set only for expandable
     * playlists.
     */
    private boolean		needRefreshAction;
    boolean			showingTrackInfo;
    
    /**
     * Added to every list row position before it is used as a playlist index; no shown code
     * assigns it, so it stays 0.
     */
    private int			listOffset;

    /**
     * The activity's own list. It may be the same object the service plays, since playTrack and
     * the play button hand it over.
     */
    Playlist				playlist;
    AudioCache				infoLoader;
    /**
     * These view references are looked up lazily, and onStop clears seekBar so the next
     * updateSeekBar finds it again.
     */
    SeekBar				seekBar;
    TextView				currentTimeView;
    private TextView		totalTimeView;

    private TextView		titleView;
    
    private ImageView		backgroundView;
    private ImageButton		playButton;
    private ImageButton		pauseButton;
    /**
     * Last text passed to setTrackTitle; the receivers compare it with the no_track placeholder,
     * and it is saved with the instance state.
     */
    String			statusText;

    /**
     * Null until the service connection supplies it and again after onDestroy, so most uses check
     * for null first.
     */
    AudioService			audioService;
    private Audio69637$AudioServiceReceiver	audioReceiver;
    boolean				cacheBound;
    AudioCacheService			cacheService;
    private Audio69637$SetRingtoneReceiver	ringtoneReceiver;

    /**
     * -1 means not yet resolved; onCreate looks the theme up once.
     */
    int					themeId = -1;

    private PlayerType			streamType = PlayerType.STREAM;

    private Toast			toast = null;

    /**
     * serviceBound is true while bound. connecting marks a bind that has been requested but not
     * finished, so onStart does not bind twice; onStop clears both after unbinding.
     */
    boolean				serviceBound = false;
    private boolean			connecting = false;

    /**
     * Each menu feature is on by default; the context menu offers an entry only while its flag is
     * set.
     */
    private boolean			ringtoneEnabled = true;
    private boolean			notificationEnabled = true;
    private boolean			alarmEnabled = true;
    private boolean			shareEnabled = true;
    private boolean			shareVisible = true;

    boolean				ignoreSeek = false;

    /**
     * Created on the thread that builds the activity, normally the main thread, so runnables
     * posted from onPrepareDialog reach the UI there.
     */
    private final Handler		handler = new Handler();

    private int				rotation = -1;

    private ServiceConnection	serviceConnection = new PlayerServiceConnection2(this);

    private ServiceConnection	secondaryConnection = new CacheServiceConnection4(this);

    /**
     * positionUpdater blinks the current-time label while playback is paused. positionRunnable is
     * posted on the seek bar one second after updateSeekBar finds the service playing.
     */
    ProgressTicker			positionUpdater = new ProgressTicker(new BlinkRunnable3(this));
    Runnable				positionRunnable = new ProgressUpdater2(this);

    static String formatTime(int position)
    {
        return TimeFormatter.format(position);
    }

    /**
     * Builds "title (album, artist, year)" from the parts that are present and appends the URI
     * when the item asks for it; a titled item with no parts gives the bare title. Example: title
     * "T", no album, artist "A", year "Y" gives "T (A, Y)". With no title, the non-empty URI alone
     * is used. The result is always passed through the listening_to format, so a null item still
     * yields the formatted string with an empty argument.
     */
    private String getNowPlayingText(AudioItem item)
    {
        String nowPlayingText = "";

        if (item != null)
        {
            String title = item.getTitle();
            if ((title != null) && (title.length() > 0))
            {
                nowPlayingText = title;

                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getYear();

                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);

                if (hasAlbum || hasArtist || hasYear)
                {
                    nowPlayingText = title + " (";

                    if (hasAlbum)
                    {
                        nowPlayingText = nowPlayingText + album;

                        if (hasArtist)
                        {
                            nowPlayingText = nowPlayingText + ", " + artist;
                        }
                        if (hasYear)
                        {
                            nowPlayingText = nowPlayingText + ", " + year;
                        }
                    }
                    else if (hasArtist)
                    {
                        nowPlayingText = nowPlayingText + artist;

                        if (hasYear)
                        {
                            nowPlayingText = nowPlayingText + ", " + year;
                        }
                    }
                    else if (hasYear)
                    {
                        nowPlayingText = nowPlayingText + year;
                    }

                    nowPlayingText = nowPlayingText + ")";
                }

                // The URI is added only to a titled item; an untitled one already shows the URI as
                // its whole text.
                if (item.isUriShown())
                {
                    if (nowPlayingText.length() > 0)
                    {
                        nowPlayingText = nowPlayingText + " ";
                    }
                    nowPlayingText = nowPlayingText + item.getUri();
                }
            }
            else
            {
                String url = item.getUri();
                if ((url != null) && (url.length() > 0))
                {
                    nowPlayingText = item.getUri();
                }
            }
        }
        nowPlayingText = getString(R.string.listening_to, nowPlayingText);

        return nowPlayingText;
    }

    /**
     * Precondition: external storage must be mounted, or a toast names the ringtone type and
     * nothing starts. Then a valid index must give a playlist item. Live streams are refused for
     * every type, and the phone ringtone type is also refused when isPhoneAvailable is false.
     * Otherwise SetRingtoneService gets the item, the playlist folder and the type, and its
     * outcome arrives as RINGTONE_SET or ERROR.
     */
    private void setRingtone(int position, int type)
    {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state))
        {
            AudioItem item = null;
            if (playlist != null)
            {
                // An invalid index leaves item null, which leads to the "could not get selected
                // item" toast below rather than an exception.
                if (playlist.isValidIndex(position))
                {
                    item = playlist.getItem(position);
                }
                if (item != null)
                {
                    if (item.getSourceType().isLiveStream())
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    }
                    else if ((!isPhoneAvailable()) && (type == RingtoneManager.TYPE_RINGTONE))
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.garvario.aghanisaudi2016.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.garvario.aghanisaudi2016.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.garvario.aghanisaudi2016.SetRingtoneService.RINGTONE_TYPE", type);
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
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager to load the saved JSON playlist and passes maxAgeMillis as the age limit.
     * The playlist receiver handles the result as PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED which
     * triggers expansion.
     */
    private void loadPlaylist(long maxAgeMillis)
    {
        Intent intent = new Intent("com.garvario.aghanisaudi2016.Audio69637.PlaylistManager.action.LOAD", null, this, Audio69637_PlaylistManager.class);
        intent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME", "Audio69637_playlist.json");
        intent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Creates the adapter on first use and otherwise points the existing one at the current
     * playlist. It then scrolls to the position that saveListPosition stored in this activity's
     * private preferences, where 0/0 means the top.
     */
    private void updateListAdapter(ListView list)
    {
        if (list != null)
        {
            if (getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio69637));
            }
            else
            {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null)
                {
                    adapter.setPlaylist(playlist);
                }
            }
            int listIndex = 0;
            int listTop = 0;

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null)
            {
                listIndex = prefs.getInt("listIndex", 0);
                listTop = prefs.getInt("listTop", 0);

                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // One-shot auto-play: it needs needsListRefresh, a playlist and a bound service. It
            // plays track 0 when the service always auto-plays, or when it auto-plays new lists
            // and this list is not the one it already has.
            if (needsListRefresh && (playlist != null) && (audioService != null))
            {
                boolean currentList = playlist.isSamePlaylist(audioService.getPlaylist());

                if (audioService.shouldAutoPlay() || (audioService.shouldAutoPlayNew() && !currentList))
                {
                    playTrack(0);
                }
                needsListRefresh = false;
            }
        }
    }

    /**
     * Static entry points such as this one let the receivers and listeners call private instance
     * methods on the activity.
     */
    static void showPlaylist(Audio69637 activity, ListView list)
    {
        activity.updateListAdapter(list);
    }

    /**
     * SEQUENTIAL and any unexpected value both show the "off" icon; only SHUFFLE shows "on".
     */
    private void updateShuffleIndicator(PlayOrder playOrder)
    {
        ImageView shuffleImageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleImageView != null)
        {
            switch (playOrder)
            {
                case SEQUENTIAL:
                    shuffleImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Sets the order on the local list and on the service's list, shuffling each for SHUFFLE. The
     * service's list is shuffled only when there is no local list or its order differs from the
     * freshly shuffled local one, so a list already in the same order is not shuffled a second
     * time. The mode is then stored as PLAYLIST_MODE, which getPlaylistMode reads back.
     */
    private void setShuffleMode(PlayOrder playOrder, String toastText)
    {
        Playlist currentList = null;
        if (playlist != null)
        {
            playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE)
            {
                playlist.shuffle();
            }
        }
        if (audioService != null)
        {
            currentList = audioService.getPlaylist();
        }
        if (currentList != null)
        {
            currentList.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE)
            {
                boolean shuffle = false;
                if (playlist != null)
                {
                    if (!currentList.hasSameOrder(playlist))
                    {
                        shuffle = true;
                    }
                }
                else
                {
                    shuffle = true;
                }
                if (shuffle)
                {
                    currentList.shuffle();
                }
            }
        }
        updateShuffleIndicator(playOrder);

        // This named preferences file holds PLAYLIST_MODE and REPEAT_MODE. It is separate from
        // getPreferences, which holds the list scroll position. commit writes it synchronously
        // before the toast shows.
        SharedPreferences prefs = getSharedPreferences("com.garvario.aghanisaudi2016.AudioActivity", MODE_PRIVATE);
        if (prefs != null)
        {
            Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", playOrder.name());
                editor.commit();
            }
        }
        if ((toastText != null) && (toastText.length() > 0))
        {
            showToast(toastText);
        }
    }

    private void updateRepeatIndicator(RepeatMode repeatMode)
    {
        ImageView repeatImageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatImageView != null)
        {
            switch (repeatMode)
            {
                case OFF:
                    repeatImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Pushes the mode to the service and the local list, updates the indicator and stores
     * REPEAT_MODE for getRepeatMode. A null or empty toastText suppresses the message, as the
     * options-menu callers do.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastText)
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

        SharedPreferences prefs = getSharedPreferences("com.garvario.aghanisaudi2016.AudioActivity", MODE_PRIVATE);
        if (prefs != null)
        {
            Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if ((toastText != null) && (toastText.length() > 0))
        {
            showToast(toastText);
        }
    }

    /**
     * Reuses one Toast, so quick repeated mode changes replace its text instead of queuing a new
     * toast each time.
     */
    private void showToast(String text)
    {
        if ((text != null) && (text.length() > 0))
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
     * Exactly one of play and pause is visible. Pause shows only when isPlaying is true and this
     * playlist is the one the service plays; a playing service on another list still shows play
     * here.
     */
    private void updatePlayPauseButtons(boolean isPlaying)
    {
        boolean listIsPlaying = (isPlaying && isPlayingPlaylist());

        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (listIsPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            if (listIsPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    static boolean playbackLoggingEnabled()
    {
        return true;
    }

    /**
     * True only when the cache service is bound, the URI is non-empty, and a file exists at the
     * path the cache service maps that URI to.
     */
    static boolean isCached(Audio69637 activity, String uri)
    {
        return (activity.cacheService != null) && (uri != null) && (uri.length() > 0)
            && new File(activity.cacheService.getFilePath(uri)).exists();
    }

    /**
     * Precondition: a list adapter is set, because the item is read from it. The service gets this
     * playlist and autoplay off, then a play intent with TRACK_INDEX. Clearing titleView makes
     * updateSeekBar, which sets the title only while titleView is null, write the new track's
     * text. When not yet bound it binds with the same intent; otherwise it refreshes the seek bar
     * at once.
     */
    private void playTrack(int position)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if ((item != null) && (audioService != null))
        {
            audioService.setPlaylist(playlist);
            audioService.playlistChanged();
            audioService.setAutoPlay(false);
            
            Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            startIntent.putExtra("com.garvario.aghanisaudi2016.extra.TRACK_INDEX", position);
            startService(startIntent);
            titleView = null;
            if (!serviceBound)
            {
                connecting = true;
                bindService(startIntent, serviceConnection, BIND_AUTO_CREATE);
            }
            else
            {
                updateSeekBar();
            }
        }
    }

    /**
     * Hands newList to the service while keeping the playing track. With no service list, newList
     * is taken as is. If the service's list equals activity.playlist, only the playback state is
     * copied over. If it differs but isSamePlaylist matches newList, the playing item's index is
     * found in newList. Otherwise the method returns without changing the service.
     */
    static void syncPlaylist(Audio69637 activity, Playlist newList)
    {
        if (activity.audioService != null)
        {
            if (newList != null)
            {
                Playlist currentList = activity.audioService.getPlaylist();
                if (currentList != null)
                {
                    Playlist.prepareComparison();

                    // activity.playlist, not newList, is compared here. The receivers assign
                    // newList to activity.playlist before calling, so in practice the two are the
                    // same object.
                    boolean sameList = currentList.equals(activity.playlist);

                    if (!sameList)
                    {
                        boolean subSet = currentList.isSamePlaylist(newList);
                        if (subSet)
                        {
                            // Example: the service's list points at index 3, but after expansion
                            // the playing item sits at index 5 of newList. isSameTrack fails for
                            // the old index, indexOf finds 5, and newList's current index becomes
                            // 5. When the old index still matches, it is reused unchanged.
                            int trackIndex = currentList.getCurrentIndex();

                            // look the playing item up in the new list unless the old index still points at it
                            if ((trackIndex == -1)
                                || !AudioItem.isSameTrack(currentList.getItem(trackIndex), activity.audioService.getCurrentItem()))
                            {
                                AudioItem currentItem = activity.audioService.getCurrentItem();
                                if (currentItem != null)
                                {
                                    trackIndex = newList.indexOf(currentItem);
                                    if (trackIndex == -1)
                                    {
                                        // Falls back to matching by URI when the item object
                                        // itself is not found in the new list.
                                        trackIndex = newList.indexOfUri(currentItem.getUri());
                                    }
                                }
                                else
                                {
                                    trackIndex = -1;
                                }
                            }

                            // Only a valid index is applied; when neither lookup finds the track,
                            // newList keeps its own current index.
                            if (newList.isValidIndex(trackIndex))
                            {
                                newList.setCurrentIndex(trackIndex);
                            }
                        }
                        else
                        {
                            return;
                        }
                    }
                    newList.setState(activity.audioService.getState());
                }
                activity.audioService.setPlaylist(newList);
                activity.audioService.playlistChanged();
            }
        }
    }

    static void setPlayPauseButtons(Audio69637 activity, boolean isPlaying)
    {
        activity.updatePlayPauseButtons(isPlaying);
    }

    private void setTotalTime(String text)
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

    static boolean positionLoggingEnabled()
    {
        return false;
    }

    /**
     * Maps the three RingtoneManager type constants to display names and throws
     * IllegalArgumentException for any other value. Every caller passes one of the three.
     */
    private String getRingtoneTypeName(int type)
    {
        String typeName = "";
        switch (type)
        {
            case RingtoneManager.TYPE_RINGTONE:
                typeName = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeName = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeName = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeName;
    }

    private void setCurrentTime(String text)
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

    static boolean nowPlayingLoggingEnabled()
    {
        return true;
    }

    static AudioItem clearPendingItem(Audio69637 activity)
    {
        activity.pendingItem = null;
        return null;
    }

    /**
     * Stores the text in statusText before touching the view, so the value is kept for saving even
     * when the title view is not found.
     */
    final void setTrackTitle(String title)
    {
        statusText = title;
        if (titleView == null)
        {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null)
        {
            titleView.setText(title);
        }
    }

    static boolean cacheLoggingEnabled()
    {
        return false;
    }

    /**
     * These static helpers let collaborating listeners and tasks reset the activity's package
     * fields, and each returns the value it just stored.
     */
    static int resetTrackInfoScroll(Audio69637 activity)
    {
        activity.trackInfoScrollY = 0;
        return 0;
    }

    /**
     * Builds an empty playlist with the fixed id and the current modes and makes it the manager's
     * shared current playlist. It then starts EXPAND with the resource array ids and asks for a
     * save afterwards, and shows the refresh spinner until PLAYLIST_EXPANDED or an ERROR broadcast
     * hides it. If the builder yields no list, a toast is shown and the list view is rebuilt from
     * whatever playlist is already held.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.garvario.aghanisaudi2016.Audio69637.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio69637_PlaylistManager.class);

        PlaylistBuilder playlistBuilder = new PlaylistBuilder(this);
        Playlist newPlaylist = playlistBuilder
        .setId("Audio69637/playlist_491394_499528_69637")
        .setExpandMode(ExpandMode.AUTOMATIC)
        .setPlayOrder(getPlaylistMode())
        .setRepeatMode(getRepeatMode())
        .setOwner(getClass().getName())
        .build();

        if (newPlaylist != null)
        {
            // Published before startService, so the manager finds this list when the
            // asynchronously delivered EXPAND intent arrives.
            Audio69637_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILES_RES_ID", R.array.Audio69637_track_files);
            intent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio69637_track_titles);
            intent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio69637_track_descriptions);
            intent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio69637_track_types);
            intent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME", "Audio69637_playlist.json");
            intent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        }
        else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    static InfoTask clearInfoTask(Audio69637 activity)
    {
        activity.infoTask = null;
        return null;
    }

    /**
     * Enum.valueOf either returns a constant or throws, so the fallback chain below runs only when
     * getSharedPreferences returns null. With no stored value the default "OFF" name is parsed. A
     * stored name that is not a RepeatMode constant throws IllegalArgumentException.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences("com.garvario.aghanisaudi2016.AudioActivity", MODE_PRIVATE);
        if (prefs != null)
        {
            repeatMode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
     * Same rule as getRepeatMode: SEQUENTIAL is the default when nothing is stored, and the
     * playlist, service or constant fallbacks apply only without a preferences object.
     */
    final PlayOrder getPlaylistMode()
    {
        PlayOrder playlistMode = null;
        SharedPreferences prefs = getSharedPreferences("com.garvario.aghanisaudi2016.AudioActivity", MODE_PRIVATE);
        if (prefs != null)
        {
            playlistMode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (playlistMode == null)
        {
            if (playlist != null)
            {
                playlistMode = playlist.getPlayOrder();
            }
            else if (audioService != null)
            {
                playlistMode = audioService.getPlayOrder();
            }
            else
            {
                playlistMode = PlayOrder.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Stores the first visible row and its top offset in pixels, which is negative when that row
     * is partly scrolled off. Example: row 12 scrolled 30px above the top saves 12 and -30, and
     * updateListAdapter's setSelectionFromTop(12, -30) restores exactly that view. It also stores
     * the playback state and current track index when a playlist exists.
     */
    private void saveListPosition()
    {
        int listIndex;
        int listTop;

        listIndex = getListView().getFirstVisiblePosition();

        View view = getListView().getChildAt(0);
        if (view == null)
        {
            listTop = 0;
        }
        else {
            listTop = view.getTop();
        }
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null)
        {
            Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if (playlist != null)
                {
                    editor.putString("playerState", playlist.getState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    static void showCurrentTime(Audio69637 activity, String text)
    {
        activity.setCurrentTime(text);
    }

    /**
     * True only when a service is bound, a local playlist exists, and isSamePlaylist matches it
     * with the service's list. The receivers and the prev/next buttons use this to decide whether
     * to act on the service.
     */
    final boolean isPlayingPlaylist()
    {
        return ((audioService != null) && (playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Does nothing until the current-time view has been found, because it also forces that label
     * visible; otherwise a blink stopped mid-cycle could leave it hidden.
     */
    static void stopBlinking(Audio69637 activity)
    {
        if ((activity.positionUpdater != null) && (activity.currentTimeView != null))
        {
            activity.positionUpdater.stopBlinking();
            activity.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts a phone as available when the telephony service is missing or reports any phone type
     * other than PHONE_TYPE_NONE.
     */
    private boolean isPhoneAvailable()
    {
        TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if ((tMgr == null) || (tMgr != null && tMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE))
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Picks share text in order. First comes the service's now-playing text, unless it is the
     * no_track placeholder, plus the URI when the item shows it. Next comes the local playlist's
     * current item. Last comes the app display name inside listening_to. The intent is a
     * plain-text ACTION_SEND.
     */
    private Intent buildShareIntent()
    {
        String nowPlayingText = "";

        if ((audioService != null) && (audioService.hasCurrentTrack()))
        {
            String radioName = audioService.getNowPlayingText();
            if ((radioName != null) && (radioName.length() > 0))
            {
                if (!radioName.equals(getString(R.string.no_track)))
                {
                    nowPlayingText = getString(R.string.listening_to, radioName);
                }
            }

            AudioItem item = audioService.getCurrentItem();
            if ((item != null) && item.isUriShown())
            {
                if (nowPlayingText.length() > 0)
                {
                    nowPlayingText = nowPlayingText + " ";
                }
                nowPlayingText = nowPlayingText + item.getUri();
            }
        }
        else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
        {
            nowPlayingText = getNowPlayingText(playlist.getCurrentItem());
        }

        if (nowPlayingText.length() == 0)
        {
            nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getDisplayName(this, themeId));
        }

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlayingText);

        return shareIntent;
    }

    /**
     * The spinner lives in the refresh menu item's action view. When the menu is not built yet,
     * refreshPending defers the request to onCreateOptionsMenu.
     */
    private void showRefreshProgress()
    {
        if (refreshItem != null)
        {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
        }
        else
        {
            refreshPending = true;
        }
    }

    /**
     * Looks the seek bar up when it is not cached, because onStop clears it.
     */
    static void resetSeekBar(Audio69637 activity)
    {
        if (activity.seekBar == null)
        {
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null)
        {
            activity.seekBar.setProgress(0);
        }
        activity.setCurrentTime("0:00");
    }

    /**
     * Clears the pending flag even without a menu item, so a spinner requested earlier is not
     * started later by onCreateOptionsMenu.
     */
    final void hideRefreshProgress()
    {
        if (refreshItem != null)
        {
            refreshItem.setActionView(null);
        }
        refreshPending = false;
    }

    /**
     * Looks the seek bar up each time and enables it only while the service plays this playlist.
     * Its maximum is the service duration, so progress and position share units. A position or
     * duration of -1 shows as 0:00. The one-second position runnable is posted only while the
     * service reports playing. A new change listener is installed on every call.
     */
    final void updateSeekBar()
    {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
        {
            if ((audioService != null) && isPlayingPlaylist())
            {
                seekBar.setEnabled(true);
                if (audioService.hasCurrentTrack())
                {
                    seekBar.setMax(audioService.getDuration());
                    // The title is rewritten only when the view reference was cleared, which
                    // happens in playTrack and onStop, so a title already on screen is not
                    // overwritten each refresh.
                    if (titleView == null)
                    {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int currentPosition = audioService.getPosition();
                    if (currentPosition != -1)
                    {
                        seekBar.setProgress(currentPosition);
                        setCurrentTime(formatTime(currentPosition));
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int totalDuration = audioService.getDuration();
                    if (totalDuration != -1)
                    {
                        setTotalTime(formatTime(totalDuration));
                    }
                    else
                    {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying())
                    {
                        seekBar.postDelayed(positionRunnable, 1000L);
                    }
                }
                else
                {
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(new TrackSeekBarListener(this));

                updatePlayPauseButtons(audioService.isPlaying());
            }
            else
            {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Sets the manager's shared current playlist to this list first, so the SAVE intent, delivered
     * later, writes this list to the JSON file.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.garvario.aghanisaudi2016.Audio69637.PlaylistManager.action.SAVE", null, this, Audio69637_PlaylistManager.class);
        intent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME", "Audio69637_playlist.json");
        Audio69637_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    static void startBlinking(Audio69637 activity)
    {
        if (activity.positionUpdater != null)
        {
            activity.positionUpdater.startBlinking();
        }
    }

    /**
     * Both indicators are read from preferences, not from the playlist, so they show the stored
     * modes.
     */
    static void updateIndicators(Audio69637 activity)
    {
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    static void playFirstTrack(Audio69637 activity)
    {
        activity.playTrack(0);
    }

    static boolean clearListRefresh(Audio69637 activity)
    {
        activity.needsListRefresh = false;
        return false;
    }

    static AudioCache clearInfoLoader(Audio69637 activity)
    {
        activity.infoLoader = null;
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }
    
    /**
     * Play hands the local playlist to the service and starts its current index, or 0 without a
     * playlist. Pause and stop go straight to the service. Prev and next drive the service when it
     * plays this list, and otherwise only move the local current index and redraw rows. The
     * shuffle box toggles SEQUENTIAL and SHUFFLE. The repeat box cycles OFF, ONE_TRACK, ALL_TRACKS
     * and back to OFF.
     */
    @Override
    public void onClick(View v)
    {
        if (v != null)
        {
            int id = v.getId();
            
            if (id == R.id.play)
            {
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.playlistChanged();
                    Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    startIntent.putExtra("com.garvario.aghanisaudi2016.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    startIntent.putExtra("com.garvario.aghanisaudi2016.extra.PLAYER_TYPE", 0);
                    startService(startIntent);
                    Analytics.trackEvent("Audio", "Play", "Audio69637");
                }
            }
            else if (id == R.id.pause)
            {
                if (audioService != null)
                {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            }
            else if (id == R.id.stop)
            {
                if (audioService != null)
                {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
            }
            else if (id == R.id.prev)
            {
                if (isPlayingPlaylist())
                {
                    Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(prevIntent);
                }
                else
                {
                    if (playlist != null)
                    {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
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
            }
            else if (id == R.id.next)
            {
                if (isPlayingPlaylist())
                {
                    Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(nextIntent);
                }
                else
                {
                    if (playlist != null)
                    {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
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
            }
            else if (id == R.id.indicator_shuffle_box)
            {
                PlayOrder playOrder = getPlaylistMode();
                if (playOrder == PlayOrder.SEQUENTIAL)
                {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else
                {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box)
            {
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode)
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
    }

    /**
     * The group id selects the action and the item id carries the row position, to which
     * listOffset is added. Items with id -1 go to the superclass. Every recognised group reports
     * the event as consumed even when a guard skips the work.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        boolean consumed = false;

        int menuId = item.getItemId();
        if (menuId != -1)
        {
            int position = item.getItemId() + listOffset;
            
            switch (item.getGroupId())
            {
                // Groups 1, 2 and 3 set the row's track as ringtone, notification sound or alarm.
                // Each runs only while its feature flag is set.
                case 1:
                {
                    if (ringtoneEnabled)
                    {
                        setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    consumed = true;
                    break;
                }
                case 2:
                {
                    if (notificationEnabled)
                    {
                        setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    consumed = true;
                    break;
                }
                case 3:
                {
                    if (alarmEnabled)
                    {
                        setRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    consumed = true;
                    break;
                }
                // Shares the selected row's track text rather than the playing track's, falling
                // back to the app display name inside listening_to.
                case 4:
                {
                    if (shareEnabled)
                    {
                        Intent sendIntent = null;
                        if (playlist != null)
                        {
                            AudioItem currentItem = playlist.getItem(position);
                            if (currentItem != null)
                            {
                                String nowPlayingText = getNowPlayingText(currentItem);
                                if (nowPlayingText.length() == 0)
                                {
                                    nowPlayingText = getString(R.string.listening_to, ActionBarHelper.getDisplayName(this, themeId));
                                }
                                sendIntent = new Intent(android.content.Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlayingText);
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
                        if (sendIntent != null)
                        {
                            startActivity(sendIntent);
                        }
                    }
                    consumed = true;
                    break;
                }
                case 6:
                {
                    // track info
                    if (playlist != null)
                    {
                        AudioItem resource = playlist.getItem(position);
                        if (resource != null)
                        {
                            resource.getSourceType().isLiveStream();
                            // pendingItem must be set before showDialog(3), because
                            // onPrepareDialog reads it to choose and start the metadata task.
                            pendingItem = resource;
                            showDialog(3);
                        }
                    }
                    consumed = true;
                    break;
                }
                // A download is offered only for downloadable, non-live items. With the cache
                // service bound it is called directly; otherwise a DOWNLOAD intent with AUTOPLAY
                // true starts the service.
                case 11:
                {
                    // download and play when finished
                    if (playlist != null)
                    {
                        AudioItem currentItem = playlist.getItem(position);
                        if ((currentItem != null) && currentItem.isDownloadable() && !currentItem.getSourceType().isLiveStream())
                        {
                            if (cacheService != null)
                            {
                                cacheService.download(currentItem.getUri(), false, true);
                            }
                            else
                            {
                                Intent cacheIntent = new Intent("com.garvario.aghanisaudi2016.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.garvario.aghanisaudi2016.extra.FROM_URI", currentItem.getUri());
                                cacheIntent.putExtra("com.garvario.aghanisaudi2016.extra.AUTOPLAY", true);
                                startService(cacheIntent);
                            }
                            Analytics.trackEvent("Audio", "Play", "Audio69637");
                        }
                    }
                    consumed = true;
                    break;
                }
                // Same as group 11 but with autoplay false, so the track is cached without
                // playing.
                case 12:
                {
                    // download only
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        if ((audioItem != null) && audioItem.isDownloadable() && !audioItem.getSourceType().isLiveStream())
                        {
                            if (cacheService != null)
                            {
                                cacheService.download(audioItem.getUri(), false, false);
                            }
                            else
                            {
                                Intent cacheIntent = new Intent("com.garvario.aghanisaudi2016.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.garvario.aghanisaudi2016.extra.FROM_URI", audioItem.getUri());
                                cacheIntent.putExtra("com.garvario.aghanisaudi2016.extra.AUTOPLAY", false);
                                startService(cacheIntent);
                            }
                        }
                    }
                    consumed = true;
                    break;
                }
                // Cancelling needs the bound cache service, since no intent fallback exists for
                // it.
                case 13:
                {
                    if ((playlist != null) && (cacheService != null))
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null)
                        {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    consumed = true;
                    break;
                }
                case 14:
                {
                    playTrack(position);
                    consumed = true;
                    Analytics.trackEvent("Audio", "Play", "Audio69637");
                    break;
                }
                case 15:
                {
                    playTrack(position);
                    consumed = true;
                    Analytics.trackEvent("Audio", "Play", "Audio69637");
                    break;
                }
                // Groups 16 and 17 act only when the row is the current track of the list the
                // service plays. They mark the playlist changed, turn autoplay off, then send
                // pause or stop.
                case 16:
                {
                    boolean isCurrentSelection = false;
                    if (audioService != null)
                    {
                        if ((playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()) && (playlist.isCurrentIndex(position))))
                        {
                            isCurrentSelection = true;
                        }
                        if (isCurrentSelection)
                        {
                            audioService.playlistChanged();
                            audioService.setAutoPlay(false);
                            Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(pauseIntent);
                        }
                    }
                    consumed = true;
                    break;
                }
                case 17:
                {
                    boolean isCurrentSelection = false;
                    if (audioService != null)
                    {
                        if ((playlist != null) && playlist.isSamePlaylist(audioService.getPlaylist()) && (playlist.isCurrentIndex(position)))
                        {
                            isCurrentSelection = true;
                        }
                        if (isCurrentSelection)
                        {
                            audioService.playlistChanged();
                            audioService.setAutoPlay(false);
                            Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(stopIntent);
                        }
                    }
                    consumed = true;
                    break;
                }
                // For the playing row the service also seeks to 0 first. In both cases a bound
                // cache service gets size 0 for the row's URI, and rows are redrawn only when
                // something changed.
                case 18:
                {
                    // reset the download state of the selected track
                    boolean isCurrentSelection = false;
                    boolean updated = false;
                    if ((audioService != null) && (playlist != null))
                    {
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                        {
                            isCurrentSelection = true;
                        }
                        if (isCurrentSelection)
                        {
                            audioService.playlistChanged();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null)
                            {
                                cacheService.setSize(playlist.getUriAt(position), 0);
                            }
                            updated = true;
                        }
                        else
                        {
                            if (cacheService != null)
                            {
                                cacheService.setSize(playlist.getUriAt(position), 0);
                                updated = true;
                            }
                        }
                        if (updated)
                        {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null)
                            {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    consumed = true;
                    break;
                }
                // Deletes through the bound cache service, or through a DELETE intent when not
                // bound.
                case 19:
                {
                    // delete the cached copy
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null)
                        {
                            if (cacheService != null)
                            {
                                cacheService.deleteCached(audioItem.getUri());
                            }
                            else
                            {
                                Intent cacheIntent = new Intent("com.garvario.aghanisaudi2016.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.garvario.aghanisaudi2016.extra.FROM_URI", audioItem.getUri());
                                startService(cacheIntent);
                            }
                        }
                    }
                    consumed = true;
                    break;
                }
                default:
                    consumed = super.onContextItemSelected(item);
            }
        }
        else
        {
            consumed = super.onContextItemSelected(item);
        }
        return consumed;
    }

    /**
     * Builds the controls, sets theme and action bar, restores dialog and title state, then picks
     * the playlist source. While the manager is not already loading or expanding, an expandable
     * list is loaded from the saved file with a one-day age, or 0 when track info was open or
     * still being fetched. A non-expandable list is built from the arrays and shown at once. While
     * the manager is busy, its broadcast will deliver the list later.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.audio_list);
        
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated controls keep the id from their own layout.
            stub.setInflatedId(-1);
            View musicControlsView = stub.inflate();
            if (musicControlsView != null)
            {
                TextView triggerView = (TextView) musicControlsView.findViewById(R.id.track_title);
                if (triggerView != null)
                {
                    // parseColor throws IllegalArgumentException for an unparsable string; the
                    // default title colour then stays.
                    try
                    {
                        int titleColor = Color.parseColor("#bebebe");
                        triggerView.setTextColor(titleColor);
                    }
                    catch (IllegalArgumentException iae)
                    {
                    }
                }
            }
            else
            {
                stub.setVisibility(View.GONE);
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
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null)
        {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null)
        {
            nextButton.setOnClickListener(this);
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

        if (themeId == -1)
        {
            themeId = ActionBarHelper.getThemeIndex(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            ActionBarHelper.configureActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        
        ListView listView = getListView();
        registerForContextMenu(listView);
        
        backgroundView = (ImageView) findViewById(R.id.background_image);
        if (backgroundView != null)
        {
            backgroundView.setImageResource(R.drawable.audio69637_background_image);
        }

        View background = findViewById(R.id.background_frosting);
        if (background != null)
        {
            // ARGB colour: alpha 0x7f, about half opaque, over dark grey 0x333333, laid over the
            // background image.
            background.setBackgroundColor(0x7f333333);
        }
        
        boolean refreshDescription = false;
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null)
            {
                refreshDescription = true;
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
                setTrackTitle(statusText);
            }
            refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            expandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
            
        }

        needsListRefresh = false;

        if (!Audio69637_PlaylistManager.isLoadingOrExpanding(this))
        {
            expandable = Playlist.isExpandable(this, R.array.Audio69637_track_types, R.array.Audio69637_track_files);

            if (expandable)
            {
                needRefreshAction = true;
                // 86,400,000 ms is 24 hours (24 × 60 × 60 × 1000).
                long maxLoadAge =	86400000;

                if (showingTrackInfo || refreshDescription)
                {
                    maxLoadAge = 0;
                }
                loadPlaylist(maxLoadAge);
            }
            else
            {
                PlaylistBuilder playlistBuilder = new PlaylistBuilder(this);
                playlist = playlistBuilder
                .setId("Audio69637/playlist_491394_499528_69637")
                .setTracks(this, R.array.Audio69637_track_files, R.array.Audio69637_track_titles,
                    R.array.Audio69637_track_descriptions, R.array.Audio69637_track_types)
                    .setExpandMode(ExpandMode.AUTOMATIC)
                    .setPlayOrder(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(getClass().getName())
                    .build();
                updateListAdapter(listView);
            }
        }
        else
        {
            // After recreation the saved flags are kept. Only on a fresh start are they recomputed
            // while the manager is busy.
            if (savedInstanceState == null)
            {
                expandable = Playlist.isExpandable(this, R.array.Audio69637_track_types, R.array.Audio69637_track_files);
                needRefreshAction = expandable;
            }

            if (Audio69637_PlaylistManager.isExpanding(this))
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
            rotation = display.getRotation();
        }
        
    }
    
    /**
     * Row position plus listOffset must be a valid playlist index, or no items are added. Group
     * ids match onContextItemSelected, and the raw row position is the item id. The ringtone entry
     * is added only when isPhoneAvailable is true.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);
        AdapterContextMenuInfo info = (AdapterContextMenuInfo)menuInfo;
        int position = info.position + listOffset;
        if ((playlist != null) && playlist.isValidIndex(position))
        {
            AudioItem item = playlist.getItem(position);
            if (item != null)
            {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled && isPhoneAvailable())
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
     * Dialog 2 shows the track info from the trackInfo fields. Dialog 3 is the progress dialog
     * whose cancel listener is given the activity. Its contents and the fetch are set up in
     * onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int dialogId)
    {
        Dialog dialog = null;
        switch(dialogId)
        {
            // about
            case 0:
                dialog = AboutDialogs.createAboutDialog(this);
                break;

            // track info
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new DialogClickListener2(this))
                .setOnCancelListener(new DismissFlagListener(this))
                .create();
                break;

            // getting track info
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new TrackTaskCancelListener(this));
                dialog = progressDialog;
                break;

            default:
                dialog = super.onCreateDialog(dialogId);
        }
        return dialog;
    }


    /**
     * The share intent is built once, when the menu is created, so it reflects the track at that
     * moment. The refresh item stays only for expandable playlists, and a spinner requested
     * earlier is shown once it exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareVisible)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
            {
                ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (shareProvider != null)
                {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    
                    Intent shareIntent = buildShareIntent();
                    shareProvider.setShareIntent(shareIntent);
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }
        
        ActionBarHelper.inflateMenuExtras(inflater, menu);
        
        if (needRefreshAction)
        {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshPending)
            {
                showRefreshProgress();
            }
        }
        else
        {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }
    

    /**
     * Cancels any running metadata task and drops references to the service, pending item and
     * background drawables, so the destroyed activity does not keep them.
     */
    @Override
    protected void onDestroy()
    {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
        if (infoTask != null)
        {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;

        audioService = null;
        if (backgroundView != null)
        {
            backgroundView.setImageDrawable(null);
            backgroundView.setBackgroundDrawable(null);
            backgroundView = null;
        }
    }

    /**
     * listOffset is added before playing; a negative adjusted position is ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        int adjPosition = position + listOffset;

        if (adjPosition >= 0)
        {
            playTrack(adjPosition);
            Analytics.trackEvent("Audio", "Play", "Audio69637");
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * handled starts true, and every branch that sets it false passes the item on to
     * ActionBarHelper and then to the superclass. The shuffle items apply the mode and still pass
     * on. The repeat items apply only when a playlist exists.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        switch (item.getItemId())
        {
            case R.id.stop:
                if (audioService != null)
                {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                break;
            case R.id.refresh:
                // The scroll position is saved first, so it can be restored when the expanded list
                // is shown.
                saveListPosition();
                expandPlaylist();

                Analytics.trackEvent("Audio", "Refresh", "Audio69637");
                Analytics.trackEventWithLabel("Audio", "Refresh", null);

                break;
            case R.id.share:
                Intent shareIntent = buildShareIntent();
                startActivity(shareIntent);
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(PlayOrder.SHUFFLE, null);
                handled = false;
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(PlayOrder.SEQUENTIAL, null);
                handled = false;
                break;

            case R.id.repeat_mode_off:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.OFF, null);
                }
                else
                {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                }
                else
                {
                    handled = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                }
                else
                {
                    handled = false;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null)
                {
                    AudioService service = audioService;
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;

            default:
                handled = false;
        }
        if (!handled)
        {
            handled = ActionBarHelper.handleMenuItem(this, item);
            if (!handled)
            {
                handled = super.onOptionsItemSelected(item);
            }
        }
        return handled;
    }

    /**
     * Saving the scroll position here means it is stored before the activity can be stopped or
     * killed.
     */
    @Override
    protected void onPause()
    {
        ActivityTracker.onPause(this);
        super.onPause();
        
        saveListPosition();
        retainingConfig = false;

    }
    
    /**
     * Dialog 2 fills each metadata field and hides its heading, divider and text together when the
     * value is empty. Dialog 3 starts the fetch for pendingItem. A live stream uses the Shoutcast
     * task on the URI. An asset opens an AssetFileDescriptor under the playlist folder. Anything
     * else uses the URL task.
     */
    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog)
    {
        super.onPrepareDialog(dialogId, dialog);

        if (dialogId == 2)
        {
            if (showingTrackInfo && (trackInfoView != null))
            {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null)
                {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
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

                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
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

                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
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

                if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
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

                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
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

                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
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
                            // Posted so it runs after the dialog has laid out its text, when the
                            // saved scroll offset can be applied.
                            scrollView.post(new ScrollToPositionRunnableAlt(this, scrollView));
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
        else if (dialogId == 3)
        {
            AudioItem item = pendingItem;
            if (item != null)
            {
                if (item.getSourceType().isLiveStream())
                {
                    pendingItem = item;
                    ShoutcastMetadataListener shoutcastListener = new ShoutcastMetadataListener(this, item);
                    RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(shoutcastListener);
                    infoTask = remoteTask;
                    remoteTask.execute(new String[] { item.getUri() });
                }
                else
                {
                    pendingItem = item;
                    MediaMetadataListener metadataListener = new MediaMetadataListener(this, item);

                    if (item.isAsset())
                    {
                        MediaMetadataTask metadataTask = new MediaMetadataTask(metadataListener);
                        infoTask = metadataTask;

                        try
                        {
                            String fileNamePart = item.getUri();
                            // Example: folder "music" and URI "a.mp3" open asset "music/a.mp3". A
                            // null or empty folder opens "a.mp3".
                            String folder = (playlist != null) ? playlist.getFolder() : null;
                            String fileName = fileNamePart;
                            if ((folder != null) && !("".equals(folder)))
                            {
                                fileName = folder + "/" + fileNamePart;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(fileName);
                            
                            metadataTask.execute(new AssetFileDescriptor[] { afd });
                        }
                        catch (IOException ioe)
                        {
                            // When the asset cannot be opened, the task and pending item are
                            // cleared and the error runnable is posted, so it runs after this
                            // preparation returns.
                            ioe.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (handler != null)
                            {
                                handler.post(new TrackInfoErrorRunnable(this, item));
                            }
                        }
                    }
                    else
                    {
                        UrlInfoTask urlTask = new UrlInfoTask(metadataListener);
                        infoTask = urlTask;
                        urlTask.execute(new String[] { item.getUri() });
                        
                    }
                }
            }
            else
            {
                // Without a pending item there is nothing to fetch, so the failure runnable is
                // posted and an analytics event is logged.
                if (handler != null)
                {
                    handler.post(new UnableToGetInfoRunnable2(this));
                }
                Analytics.trackEventWithLabel("Audio", "Show Track Info", "Error (AudioItem null)");
            }
        }
        else if (dialogId == 0)
        {
            AboutDialogs.updateAnalyticsNotice(dialog);
        }
    }       

    
    /**
     * Checks the submenu entries that match the stored modes each time the menu opens. Any repeat
     * mode without its own entry shows as off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem modeItem = menu.findItem(R.id.shuffle_mode);
        if (modeItem != null)
        {
            SubMenu subMenu = modeItem.getSubMenu();
            if (subMenu != null)
            {
                MenuItem selected = null;
                PlayOrder shuffleMode = getPlaylistMode();
                if (shuffleMode == PlayOrder.SEQUENTIAL)
                {
                    selected = subMenu.findItem(R.id.shuffle_mode_off);
                }
                else
                {
                    selected = subMenu.findItem(R.id.shuffle_mode_on);
                }
                if (selected != null)
                {
                    selected.setChecked(true);
                }
            }
        }

        MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeItem != null)
        {
            SubMenu subMenu = repeatModeItem.getSubMenu();
            if (subMenu != null)
            {
                MenuItem selected = null;
                RepeatMode repeatMode = getRepeatMode();
                int repeatId;
                switch (repeatMode)
                {
                    case OFF:
                        repeatId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        repeatId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        repeatId = R.id.repeat_mode_all;
                        break;
                    default:
                        repeatId = R.id.repeat_mode_off;
                        break;
                }
                selected = subMenu.findItem(repeatId);
                if (selected != null)
                {
                    selected.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    } 
    
    /**
     * Only expandable playlists are refreshed. A manager status of EXPANDED triggers a new
     * expansion, and SAVED reloads the file with the one-day age limit.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (expandable)
        {
            ActivityTracker.onRestart();

            PlaylistStatus status = Audio69637_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                loadPlaylist(86400000L);
            }
        }
    }

    /**
     * listState is kept until onResume, which applies it to the list view and then clears it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onResume(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance()
    {
        retainingConfig = true;
        return (super.onRetainNonConfigurationInstance());
    }

    /**
     * Saves the list scroll state, any pending info item, the dialog's scroll offset when it is
     * showing, all the metadata strings, the refresh flags and the title. onCreate and
     * onRestoreInstanceState read these back under the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        
        if (pendingItem != null)
        {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null))
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", refreshPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", expandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the service unless it is bound or a bind is already in flight. Each receiver is
     * registered only when its field is null, and onStop unregisters it and clears the field, so
     * starts and stops stay paired. The seek bar is refreshed at the end.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        ActivityTracker.onStart(this);

        ActionBarHelper.updateActionBarTheme(getSupportActionBar(), themeId);
        
        streamType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !connecting)
        {
            connecting = true;

            Intent startIntent = new Intent("com.garvario.aghanisaudi2016.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.garvario.aghanisaudi2016.extra.PLAYER_TYPE", 0);
            bindService(startIntent, serviceConnection, BIND_AUTO_CREATE);
        }
        
        if (audioReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.garvario.aghanisaudi2016.broadcast.STATE_CHANGED");
            filter.addAction("com.garvario.aghanisaudi2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.garvario.aghanisaudi2016.broadcast.POSITION_CHANGED");
            filter.addAction("com.garvario.aghanisaudi2016.broadcast.TRACK_CHANGED");
            filter.addAction("com.garvario.aghanisaudi2016.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Audio69637$AudioServiceReceiver(this);
            if (audioReceiver != null)
            {
                registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.garvario.aghanisaudi2016.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.garvario.aghanisaudi2016.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio69637$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
            {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.garvario.aghanisaudi2016.Audio69637.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.garvario.aghanisaudi2016.Audio69637.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.garvario.aghanisaudi2016.Audio69637.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.garvario.aghanisaudi2016.Audio69637.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.garvario.aghanisaudi2016.Audio69637.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Audio69637$PlaylistManagerReceiver(this);
            if (playlistReceiver != null)
            {
                registerReceiver(playlistReceiver, filter);
            }
        }
        updateSeekBar();
        Analytics.startSession(this, "Audio");
    }

    /**
     * Saves an expandable playlist unless the manager is already saving or expanding. It then
     * cancels the load task, unbinds, unregisters all three receivers, and clears the cached views
     * so the next onStart looks them up again.
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        if (expandable)
        {
            if (!Audio69637_PlaylistManager.isSavingOrExpanding(this))
            {
                savePlaylist();
            }
        }
        if (loadTask != null)
        {
            loadTask.cancel(true);
            loadTask = null;
        }
        
        if (serviceBound)
        {
            unbindService(serviceConnection);

            serviceBound = false;
            connecting = false;
        }
        
        if (audioReceiver != null)
        {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null)
        {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        titleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityTracker.onStop(this);
        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService service = audioService;
    }
}
