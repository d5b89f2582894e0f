/*
 * A list screen for one fixed playlist of tracks: it builds or loads the playlist, shows it in a
 * list, and drives a bound audio service with intents for play, pause, stop, previous and next. A
 * plain playlist is built at once from resource arrays; an expandable one comes from a playlist
 * manager service that loads a saved JSON file or expands the arrays and answers with broadcasts
 * handled by the receiver classes. onStart binds the audio service and registers three receivers,
 * and onStop unbinds and unregisters them. The receivers and callbacks reach back through
 * package-visible fields and the static helpers at the end. Shuffle and repeat choices live in
 * shared preferences and are mirrored into both the local playlist and the service.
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
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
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
import android.widget.ListAdapter;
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

public class Audio69763 extends SherlockListActivity implements View.OnClickListener {

    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
     */
    private static final int GETTING_TRACK_INFO = 3;
    private static final int TRACK_INFO = 2;
    private static final int ABOUT_DIALOG = 0;
    /**
     * Shared by all instances; it is only asked whether the action bar shows home-as-up for the
     * classic style.
     */
    private static HomeAsUpHelper themeManager = new HomeAsUpHelper();
    private static boolean defaultFlag = true;
    /**
     * -1 means the theme index has not been read yet; onCreate fills it once and later calls reuse
     * it.
     */
    int themeId = -1;
    /**
     * Refreshed from PodcastPreferences on every onStart.
     */
    private PlayerType playbackMode = PlayerType.STREAM;
    /**
     * Created lazily by showMessage and reused, so quick mode toggles change one toast's text
     * instead of queuing several toasts.
     */
    private Toast toast = null;
    /**
     * Track whose info is being fetched; written to saved state while set, and onCreate treats it
     * as a sign that track info is being restored.
     */
    AudioItem infoItem;
    /**
     * Running metadata task; onDestroy cancels it and a failed asset open clears it.
     */
    InfoTask pendingInfoTask;
    /**
     * True while the track-info dialog is up; onPrepareDialog fills that dialog only when it is
     * set, and onSaveInstanceState reads its scroll offset only then.
     */
    boolean showingTrackInfo;
    /**
     * List state handed from onRestoreInstanceState to onResume, which applies it once and drops
     * it.
     */
    private Parcelable listState;
    /**
     * Fetched track metadata; in the info dialog each null or empty field hides its heading,
     * divider line and text.
     */
    String infoTitle;
    String infoArtist;
    String infoAlbum;
    String infoYear;
    String infoShoutcast;
    String infoDescription;
    /**
     * Scroll offset of the info dialog's scroll view, carried across recreation.
     */
    int infoScrollY;
    private View infoDialogView;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Looked up again by every updateSeekBar and set to null in onStop, so receivers must
     * null-check it.
     */
    SeekBar seekBar;
    /**
     * Copy of the title line's text kept by setTrackTitle; saved in instance state and compared
     * against the no-track string by the receivers.
     */
    String statusText;
    /**
     * Service that playback intents are aimed at; each use here checks it for null first, directly
     * or through isPlayingPlaylist.
     */
    AudioService audioService;
    /**
     * When set, the next refreshListAdapter that finds both a playlist and a service may auto-play
     * track 0 and then clears it; onCreate resets it to false.
     */
    boolean syncPending;
    boolean pendingStart;
    /**
     * Set once a bind has succeeded; onStop clears it together with bindRequested.
     */
    boolean serviceBound = false;
    /**
     * Keeps onStart from issuing a second bind while the first has been requested but serviceBound
     * is not yet set.
     */
    private boolean bindRequested = false;
    /**
     * Playlist shown in the list; the manager receiver replaces it when a load or expansion
     * completes.
     */
    Playlist playlist;
    AudioCache listTask;
    /**
     * Cancelled and dropped in onStop.
     */
    private CacheRefreshTask4 loadTask;
    /**
     * Context-menu and share switches; all start true and this class never changes them.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * True when the resource arrays describe a playlist that must go through the manager; restored
     * from saved state and checked by onRestart and onStop.
     */
    private boolean playlistExpandable;
    /**
     * Refresh action item; null until onCreateOptionsMenu finds it, and null for good when refresh
     * is not needed.
     */
    private MenuItem refreshItem;
    /**
     * A spinner request made before refreshItem existed; onCreateOptionsMenu replays it once the
     * item is found.
     */
    private boolean refreshPending;
    /**
     * Whether the options menu keeps the refresh item; set for expandable playlists.
     */
    private boolean needRefresh;
    private Audio69763$AudioServiceReceiver audioReceiver;
    private Audio69763$SetRingtoneReceiver ringtoneReceiver;
    private Audio69763$PlaylistManagerReceiver playlistReceiver;
    /**
     * Download cache service; when it is null, cache actions fall back to intents sent to
     * AudioCacheService.
     */
    AudioCacheService cacheService;
    boolean deferredRefresh = false;
    /**
     * Created with the activity on the main thread; track-info error runnables are posted to it.
     */
    private final Handler handler = new Handler();
    /**
     * Added to list positions to form playlist indices; it is private and this class never assigns
     * it, so it stays 0 and positions equal indices.
     */
    private int listOffset;
    /**
     * Rotation of the default display at creation; stays -1 when no display is returned.
     */
    private int lastRotation = -1;
    /**
     * Set when the framework asks to retain state for a configuration change and cleared in
     * onPause.
     */
    private boolean retainingInstance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The player controls come from a ViewStub so the controls layout is inflated into the
        // list screen; a layout without the stub skips this part.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID leaves the inflated root with the id from its own layout instead of renaming
            // it to the stub's inflated id.
            stub.setInflatedId(View.NO_ID);
            View controls = stub.inflate();
            if (controls == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) controls.findViewById(R.id.track_title);
                if (titleView != null) {
                    try {
                        // parseColor throws IllegalArgumentException for an unparsable string; the
                        // catch then keeps the layout's color.
                        titleView.setTextColor(Color.parseColor("#bebebe"));
                    } catch (IllegalArgumentException iae) {
                        // Ignore
                    }
                }
            }
        }
        // The buttons are cached for updatePlayButtons, which would also look them up on its own
        // if they were still null.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        // Prev and next only need click listeners, so no fields keep them.
        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null) {
            button.setOnClickListener(this);
        }
        button = (ImageButton) findViewById(R.id.next);
        if (button != null) {
            button.setOnClickListener(this);
        }
        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }
        Analytics.initAnalytics(this);
        // The theme index is read once per instance, before the action bar is themed with it.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeIndex(this);
        }
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.configureActionBar(bar, false, themeManager.shouldUseHomeAsUp(this, "classic"));
            ActionBarHelper.applyTheme(this, bar, themeId);
        }
        ListView list = getListView();
        // Long-pressing a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(list);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            backgroundImage.setImageResource(R.drawable.audio69763_background_image);
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7F333333);
        }
        boolean restoringTrackInfo;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            infoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending fetch or an open info dialog both count as restoring track info, which
            // changes the age limit passed to loadPlaylist below.
            restoringTrackInfo = infoItem != null ? true : showingTrackInfo;
            infoTitle = savedInstanceState.getString("TrackInfoTitle");
            infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            infoArtist = savedInstanceState.getString("TrackInfoArtist");
            infoYear = savedInstanceState.getString("TrackInfoYear");
            infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            infoDescription = savedInstanceState.getString("TrackInfoDescription");
            infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // setTrackTitle also stores the text back into statusText.
                setTrackTitle(statusText);
            }
            refreshPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            restoringTrackInfo = false;
        }
        syncPending = false;
        // While the manager is loading or expanding, its broadcast will deliver the playlist
        // later, so nothing is built or loaded here.
        if (!Audio69763_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio69763_track_types,
                    R.array.Audio69763_track_files);
            if (playlistExpandable) {
                needRefresh = true;
                // The age limit, passed to the manager as MAX_AGE_MILLISECS, is one day normally
                // and 0 while track info is being restored.
                loadPlaylist(showingTrackInfo || restoringTrackInfo ? 0 : DateUtils.DAY_IN_MILLIS);
            } else {
                // A non-expandable playlist is built synchronously from the four resource arrays
                // with the stored play order and repeat mode, so the list can be filled at once.
                playlist = new PlaylistBuilder(this).setId("Audio69763/playlist_491394_499528_69763").setTracks(this, R.array.Audio69763_track_files, R.array.Audio69763_track_titles, R.array.Audio69763_track_descriptions, R.array.Audio69763_track_types).setExpandMode(ExpandMode.AUTOMATIC).setPlayOrder(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
                refreshListAdapter(list);
            }
        } else {
            // Only a fresh start recomputes expandability; after recreation the saved flags are
            // kept.
            if (savedInstanceState == null) {
                needRefresh = playlistExpandable = Playlist.isExpandable(this, R.array.Audio69763_track_types,
                        R.array.Audio69763_track_files);
            }
            // An expansion still running gets its spinner back; before the menu exists
            // showRefreshSpinner only sets refreshPending.
            if (Audio69763_PlaylistManager.isExpanding(this)) {
                showRefreshSpinner();
            }
        }
        // Hardware volume keys then adjust music volume on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        AppInitializer.initialize(this);
        WindowManager window = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = window.getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
    }

    /**
     * Builds the share text for an item: its title, then album, artist and year (held in composer)
     * in that order inside parentheses, skipping empty ones, then the URI when the item shows it.
     * Example: title Song, empty album, artist A, year 1999 gives Song (A, 1999). An item without
     * a title uses its URI alone, and a null item, or one with neither, passes an empty string
     * into the listening_to format.
     */
    private String describeItem(AudioItem item) {
        String s = "";
        if (item != null) {
            s = item.getTitle();
            if (s != null && s.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String composer = item.getYear();
                boolean hasAlbum = album != null && album.length() > 0 ? true : false;
                boolean hasArtist = artist != null && artist.length() > 0 ? true : false;
                boolean hasComposer = composer != null && composer.length() > 0 ? true : false;
                if (hasAlbum || hasArtist || hasComposer) {
                    s = s + " (";
                    if (hasAlbum) {
                        s = s + album;
                        if (hasArtist) {
                            s = s + ", " + artist;
                        }
                        if (hasComposer) {
                            s = s + ", " + composer;
                        }
                    } else if (hasArtist) {
                        s = s + artist;
                        if (hasComposer) {
                            s = s + ", " + composer;
                        }
                    } else if (hasComposer) {
                        s = s + composer;
                    }
                    s = s + ")";
                }
                if (item.isUriShown()) {
                    if (s.length() > 0) {
                        s = s + " ";
                    }
                    s = s + item.getUri();
                }
            } else {
                // With no title, a null or empty URI becomes an empty string.
                s = item.getUri();
                if (s != null && s.length() > 0) {
                    s = item.getUri();
                } else {
                    s = "";
                }
            }
        }
        String prefix = getString(R.string.listening_to, s);
        return prefix;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker is told before the default handling finishes the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the control buttons and the shuffle and repeat boxes; a null view or an unknown id
     * does nothing.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    // Play first hands this screen's playlist to the service, so the service plays
                    // these tracks even if it held another list; the intent names the local
                    // current index, or 0 without a playlist.
                    audioService.setPlaylist(playlist);
                    audioService.playlistChanged();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.garvario.aghanisaudi2016.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.garvario.aghanisaudi2016.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    Analytics.trackEvent("Audio", "Play", "Audio69763");
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When the service is playing this list, the service moves the track. Otherwise
                // only the local selection moves and the list redraws, and nothing is sent to the
                // service.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles between the two orders; any order other than SEQUENTIAL turns shuffle
                // off.
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, toasting the new mode;
                // the empty string prefix leaves the text as it is.
                RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, "" +
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, "" +
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, "" +
                                getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Checks storage, playlist, index, stream type and telephony in that order, toasting at the
     * first failure, and otherwise hands the item, playlist folder and sound type to
     * SetRingtoneService, whose broadcasts SetRingtoneReceiver listens for.
     */
    private void setAsRingtone(int position, int type) {
        String state = Environment.getExternalStorageState();
        // Mounted external storage is required; getTypeLabel puts the kind of sound into the error
        // text.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            AudioItem item = null;
            if (playlist != null) {
                boolean validIndex = playlist.isValidIndex(position);
                if (validIndex) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    // Live-stream items are refused with a toast naming the type.
                    if (item.getSourceType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getTypeLabel(type)), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.garvario.aghanisaudi2016.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.garvario.aghanisaudi2016.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.garvario.aghanisaudi2016.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager service to load the saved JSON playlist; the answer comes back as
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED to the manager receiver.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.garvario.aghanisaudi2016.Audio69763.PlaylistManager.action.LOAD", null, this,
                Audio69763_PlaylistManager.class);
        intent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME", "Audio69763_playlist.json");
        intent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Creates the adapter on first use or swaps the current playlist into the existing one. It
     * then restores the scroll position stored by saveListPosition and, if a sync is pending, may
     * start track 0. A null list does nothing.
     */
    private void refreshListAdapter(ListView list) {
        if (list != null) {
            ListAdapter adapter = getListAdapter();
            if (adapter == null) {
                adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio69763);
                setListAdapter(adapter);
            } else {
                // Any existing adapter is taken to be a PlaylistAdapter; another type would throw
                // ClassCastException.
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) adapter;
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                // Index and pixel offset of the first visible row, both 0 when nothing was saved.
                int listIndex = preferences.getInt("listIndex", 0);
                int listTop = preferences.getInt("listTop", 0);
                list = getListView();
                list.setSelectionFromTop(listIndex, listTop);
            }
            if (syncPending && playlist != null && audioService != null) {
                boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                // Auto-plays when the service always wants to, or when it wants to for a new list
                // and this is not the list it already holds.
                if (audioService.shouldAutoPlay()
                        || (audioService.shouldAutoPlayNew() && !playingPlaylist)) {
                    playTrack(0);
                }
                // Cleared only inside this branch, so a pending sync waits until both a playlist
                // and a service exist.
                syncPending = false;
            }
        }
    }

    private void updateShuffleIndicator(PlayOrder mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicator != null) {
            switch (mode) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_on));
                    break;
                // Any other order falls back to the off icon.
                default:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the order to the local playlist and, separately, to the service's playlist, then
     * updates the icon, stores the order under PLAYLIST_MODE and toasts msg when it is non-empty.
     */
    private void setShuffleMode(PlayOrder mode, String msg) {
        Playlist p = playlist;
        if (p != null) {
            p.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                // Every switch to shuffle reshuffles the local order.
                p.shuffle();
            }
        }
        p = audioService != null ? audioService.getPlaylist() : null;
        if (p != null) {
            p.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                // The service's list is shuffled only when there is no local list or its order
                // differs from the local one; if it already matches, for example after sharing the
                // shuffle just made above, a second shuffle is skipped.
                if (playlist != null ? !p.hasSameOrder(playlist) : true) {
                    p.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        SharedPreferences preferences =
                getSharedPreferences("com.garvario.aghanisaudi2016.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor e = preferences.edit();
            if (e != null) {
                e.putString("PLAYLIST_MODE", mode.name());
                // commit writes synchronously, so a getPlaylistMode call right after sees the new
                // value.
                e.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showMessage(msg);
        }
    }

    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (mode) {
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    // Any other mode falls back to the off icon.
                    indicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Unlike shuffle, the service receives the mode through its own setter; the local playlist,
     * icon and REPEAT_MODE preference then follow.
     */
    private void setRepeatMode(RepeatMode mode, String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences preferences =
                getSharedPreferences("com.garvario.aghanisaudi2016.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor e = preferences.edit();
            if (e != null) {
                e.putString("REPEAT_MODE", mode.name());
                e.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showMessage(msg);
        }
    }

    /**
     * A single toast is created lazily and reused; setText and show replace a visible message
     * instead of queuing another.
     */
    private void showMessage(String msg) {
        if (msg != null && msg.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * Each menu item's id is the list position and its group id picks the action; the position is
     * shifted by listOffset into a playlist index. Items with id -1 and unknown groups go to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result;
        int position = item.getItemId();
        if (position != -1) {
            position += listOffset;
            switch (item.getGroupId()) {
                case 6:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(position);
                        if (trackItem != null) {
                            trackItem.getSourceType().isLiveStream();
                            this.infoItem = trackItem;
                            // showDialog runs onPrepareDialog, which starts the metadata fetch for
                            // infoItem.
                            showDialog(GETTING_TRACK_INFO);
                        }
                    }
                    break;
                case 1:
                    // Each enable flag is checked again here, as well as when the menu is built.
                    if (ringtoneEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem trackItem = playlist.getItem(position);
                            if (trackItem != null) {
                                String msg = describeItem(trackItem);
                                // An empty description falls back to the listening_to text with
                                // the app's display name.
                                if (msg.length() == 0) {
                                    String appName =
                                            ActionBarHelper.getDisplayName(this, themeId);
                                    msg = "" +
                                            getString(R.string.listening_to, appName);
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, msg);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG)
                                    .show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(position);
                        // Groups 11 and 12 download a non-stream item into the cache, with
                        // autoplay on for 11 and off for 12; the bound cache service is called
                        // directly, otherwise a DOWNLOAD intent is sent.
                        if (trackItem != null && trackItem.isDownloadable()) {
                            boolean asUrl = trackItem.getSourceType().isLiveStream();
                            if (!asUrl) {
                                if (cacheService != null) {
                                    String uri = trackItem.getUri();
                                    cacheService.download(uri, false, true);
                                } else {
                                    Intent intent = new Intent(
                                            "com.garvario.aghanisaudi2016.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.garvario.aghanisaudi2016.extra.FROM_URI", trackItem.getUri());
                                    intent.putExtra("com.garvario.aghanisaudi2016.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                                Analytics.trackEvent("Audio", "Play", "Audio69763");
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem trackItem = playlist.getItem(position);
                        if (trackItem != null && trackItem.isDownloadable()) {
                            boolean asUrl = trackItem.getSourceType().isLiveStream();
                            if (!asUrl) {
                                if (cacheService != null) {
                                    String uri = trackItem.getUri();
                                    cacheService.download(uri, false, false);
                                } else {
                                    Intent intent = new Intent(
                                            "com.garvario.aghanisaudi2016.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.garvario.aghanisaudi2016.extra.FROM_URI", trackItem.getUri());
                                    intent.putExtra("com.garvario.aghanisaudi2016.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs the bound cache service; there is no intent fallback.
                    if (playlist != null && cacheService != null) {
                        AudioItem trackItem = playlist.getItem(position);
                        if (trackItem != null) {
                            String uri = trackItem.getUri();
                            cacheService.cancelDownload(uri);
                        }
                    }
                    break;
                case 14:
                    playTrack(position);
                    Analytics.trackEvent("Audio", "Play", "Audio69763");
                    break;
                case 15:
                    playTrack(position);
                    Analytics.trackEvent("Audio", "Play", "Audio69763");
                    break;
                case 16:
                    if (audioService != null && playlist != null) {
                        // Pause acts only when the row is the current track of the playlist the
                        // service holds; autoplay is turned off before the pause request.
                        boolean playingItem = playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(position);
                        if (playingItem) {
                            audioService.playlistChanged();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        // Stop has the same guard as pause: the row must be the service's current
                        // track of this playlist.
                        boolean playingItem = playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(position);
                        if (playingItem) {
                            audioService.playlistChanged();
                            audioService.setAutoPlay(false);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean handled = false;
                        // Group 18 seeks the playing track back to 0, and with a cache service
                        // sets the item's cached size to 0 whether or not it is playing; the list
                        // redraws only if one of these ran.
                        boolean playingItem = playlist.isSamePlaylist(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(position);
                        if (playingItem) {
                            audioService.playlistChanged();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setSize(playlist.getUriAt(position), 0);
                            }
                            handled = true;
                        } else if (cacheService != null) {
                            cacheService.setSize(playlist.getUriAt(position), 0);
                            handled = true;
                        }
                        if (handled) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem playlistItem = playlist.getItem(position);
                        if (playlistItem != null) {
                            if (cacheService != null) {
                                String uri = playlistItem.getUri();
                                // Deletes the cached copy, directly through the bound service or
                                // with a DELETE intent otherwise.
                                cacheService.deleteCached(uri);
                            } else {
                                Intent intent = new Intent(
                                        "com.garvario.aghanisaudi2016.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.garvario.aghanisaudi2016.extra.FROM_URI",
                                        playlistItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    // Returns the superclass result at once, skipping result = true.
                    return super.onContextItemSelected(item);
            }
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }

    /**
     * Maps a RingtoneManager type to its label; any other type throws IllegalArgumentException, so
     * callers pass only the three types used by the context menu.
     */
    private String getTypeLabel(int type) {
        String typeString;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeString = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeString = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeString = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeString;
    }

    /**
     * Looks the view up once and caches it; a layout without it turns this into a no-op.
     */
    private void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    private void setTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    /**
     * Records the text in statusText even when no title view exists, so saved state and the
     * receivers' comparisons still see it.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // The cast holds for list rows; the shift by listOffset gives the playlist index used for
        // the checks.
        AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = mi.position + listOffset;
        if (playlist != null) {
            boolean validIndex = playlist.isValidIndex(position);
            if (validIndex) {
                AudioItem item = playlist.getItem(position);
                if (item != null) {
                    menu.setHeaderTitle(item.getTitle());
                    // Items keep the raw list position as their id; onContextItemSelected adds
                    // listOffset back.
                    menu.add(6, mi.position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneEnabled) {
                    // The ringtone choice is offered only on devices with a phone radio.
                    if (hasTelephony()) {
                        menu.add(1, mi.position, 0,
                                R.string.audio_context_menu_ringtone);
                    }
                }
                if (notificationEnabled) {
                    menu.add(2, mi.position, 0,
                            R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled) {
                    menu.add(3, mi.position, 0,
                            R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    menu.add(4, mi.position, 0,
                            R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Defaults to true when the telephony service is not available; otherwise PHONE_TYPE_NONE
     * means no phone radio.
     */
    private boolean hasTelephony() {
        boolean hasTelephony = true;
        TelephonyManager manager =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            int phoneType = manager.getPhoneType();
            hasTelephony = phoneType != TelephonyManager.PHONE_TYPE_NONE;
        }
        return hasTelephony;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case ABOUT_DIALOG:
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            case TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                // The view is kept so onPrepareDialog can fill it and onSaveInstanceState can read
                // its scroll offset.
                infoDialogView = inflater.inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title);
                builder.setView(infoDialogView);
                builder.setPositiveButton(android.R.string.ok, new LegacyClickFlagListener(this));
                builder.setOnCancelListener(new LegacyCancelFlagListener(this));
                dialog = builder.create();
                break;
            case GETTING_TRACK_INFO:
                ProgressDialog progress = new ProgressDialog(this);
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new LegacyCancelTaskListener(this));
                dialog = progress;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            ShareActionProvider provider =
                    item != null ? (ShareActionProvider) item.getActionProvider() : null;
            if (provider != null) {
                // The share provider keeps its history in this file; its text is built once, when
                // the menu is created.
                provider.setShareHistoryFileName("share_history.xml");
                Intent intent = createShareIntent();
                provider.setShareIntent(intent);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        ActionBarHelper.inflateMenuExtras(inflater, menu);
        // Refresh exists only for expandable playlists; a spinner requested earlier appears once
        // the item is known.
        if (needRefresh) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshPending) {
                showRefreshSpinner();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Uses the service's current track and now-playing text, else the local current item through
     * describeItem, else the app's display name, wrapped in an ACTION_SEND text intent.
     */
    private Intent createShareIntent() {
        String message = "";
        if (audioService != null && audioService.hasCurrentTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 &&
                    !title.equals(getString(R.string.no_track))) {
                message = "" +
                        getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.isUriShown()) {
                if (message.length() > 0) {
                    message = message + " ";
                }
                message = message + item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            message = describeItem(item);
        }
        String appName = "";
        if (message.length() == 0) {
            appName = ActionBarHelper.getDisplayName(this, themeId);
            message = "" + getString(R.string.listening_to, appName);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message);
        return intent;
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
        if (pendingInfoTask != null) {
            // Cancelled with the interrupt flag set and dropped.
            pendingInfoTask.cancel(true);
            pendingInfoTask = null;
        }
        infoItem = null;
        audioService = null;
        if (backgroundImage != null) {
            // Clearing both drawables keeps the view from holding the background image.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // listOffset turns the row position into a playlist index; a negative result plays
        // nothing.
        int trackIndex = position + listOffset;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
            Analytics.trackEvent("Audio", "Play", "Audio69763");
        }
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // The position is saved first because refreshListAdapter restores it once the
                // expanded list arrives.
                saveListPosition();
                expandPlaylist();
                Analytics.trackEvent("Audio", "Refresh", "Audio69763");
                Analytics.trackEventWithLabel("Audio", "Refresh", null);
                handled = true;
                break;
            case R.id.share:
                Intent intent = createShareIntent();
                startActivity(intent);
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                // Shuffle items leave handled false, so after the mode changes they still go on to
                // ActionBarHelper and the superclass.
                setShuffleMode(PlayOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(PlayOrder.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // Without a playlist the repeat choice is ignored and passed on to the fallback
                // handlers.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                }
                // Whatever the playlist, this item always shows the no-current-track toast.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        if (!handled) {
            // Unhandled items go to ActionBarHelper first and only then to the superclass.
            handled = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // Saves the scroll position every time the activity leaves the foreground.
        saveListPosition();
        // Reset here; onRetainNonConfigurationInstance sets it again if a configuration change
        // follows.
        retainingInstance = false;
    }

    /**
     * Stores the first visible row and its top offset in pixels, plus the playlist's state and
     * current index, in the activity's private preferences; an empty list saves offset 0.
     */
    private void saveListPosition() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor e = preferences.edit();
            if (e != null) {
                e.putInt("listIndex", index);
                e.putInt("listTop", top);
                if (playlist != null) {
                    e.putString("playerState", playlist.getState().name());
                    e.putInt("currentTrack", playlist.getCurrentIndex());
                }
                e.commit();
            }
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        View view;
        TextView text;
        View heading;
        View line;
        if (id == TRACK_INFO) {
            // Filled only while showingTrackInfo is set and the view exists; each field shows its
            // heading, line and text when non-empty and hides all three otherwise.
            if (showingTrackInfo && infoDialogView != null) {
                text = (TextView) infoDialogView.findViewById(R.id.title_text);
                if (text != null) {
                    if (infoTitle != null && infoTitle.length() > 0) {
                        text.setText(infoTitle);
                    } else {
                        // A track with no title still shows a placeholder.
                        text.setText(getString(R.string.track_has_no_title));
                    }
                }
                heading = infoDialogView.findViewById(R.id.artist_heading);
                line = infoDialogView.findViewById(R.id.artist_line);
                text = (TextView) infoDialogView.findViewById(R.id.artist_text);
                if (infoArtist != null && infoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(infoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                heading = infoDialogView.findViewById(R.id.album_heading);
                line = infoDialogView.findViewById(R.id.album_line);
                text = (TextView) infoDialogView.findViewById(R.id.album_text);
                if (infoAlbum != null && infoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(infoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                heading = infoDialogView.findViewById(R.id.year_heading);
                line = infoDialogView.findViewById(R.id.year_line);
                text = (TextView) infoDialogView.findViewById(R.id.year_text);
                if (infoYear != null && infoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(infoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                heading = infoDialogView.findViewById(R.id.shoutcast_heading);
                line = infoDialogView.findViewById(R.id.shoutcast_line);
                text = (TextView) infoDialogView.findViewById(R.id.shoutcast_text);
                if (infoShoutcast != null && infoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(infoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
                heading = infoDialogView.findViewById(R.id.description_heading);
                line = infoDialogView.findViewById(R.id.description_line);
                text = (TextView) infoDialogView.findViewById(R.id.description_text);
                if (infoDescription != null && infoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (text != null) {
                        text.setText(infoDescription);
                        text.setVisibility(View.VISIBLE);
                        view = infoDialogView.findViewById(R.id.scrollview);
                        if (view != null) {
                            // Posting defers the scroll runnable until the scroll view's queue
                            // runs it, after this preparation returns.
                            view.post(new LegacyScrollToRunnable(this, (ScrollView) view));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (text != null) {
                        text.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == GETTING_TRACK_INFO) {
            // Opening the progress dialog starts the fetch: live streams use a remote metadata
            // task, bundled assets are read through a file descriptor, and other items go by URL.
            // The task is kept in pendingInfoTask so onDestroy can cancel it.
            AudioItem item = infoItem;
            if (item != null) {
                boolean urlStream = item.getSourceType().isLiveStream();
                if (urlStream) {
                    infoItem = item;
                    MetadataCallback callback = new MetadataCallback(this, item);
                    RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(callback);
                    pendingInfoTask = remoteTask;
                    remoteTask.execute(new String[]{item.getUri()});
                } else {
                    infoItem = item;
                    LegacyShowTrackInfoCallback callback = new LegacyShowTrackInfoCallback(this, item);
                    if (item.isAsset()) {
                        MediaMetadataTask metadataTask = new MediaMetadataTask(callback);
                        pendingInfoTask = metadataTask;
                        try {
                            String uri = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // Asset paths are relative to a non-empty playlist folder; folder
                            // tracks and uri a.mp3 give tracks/a.mp3.
                            if (folder != null && !"".equals(folder)) {
                                uri = folder + "/" + uri;
                            }
                            // openFd throws IOException when the asset cannot be opened, handled
                            // below.
                            AssetFileDescriptor fd = getAssets().openFd(uri);
                            metadataTask.execute(new AssetFileDescriptor[]{fd});
                        } catch (IOException ie) {
                            ie.printStackTrace();
                            // The task and item are cleared and the error runnable is posted
                            // rather than run, so it executes after this method returns.
                            pendingInfoTask = null;
                            infoItem = null;
                            if (handler != null) {
                                handler.post(new LegacyTrackInfoErrorRunnable(this, item));
                            }
                        }
                    } else {
                        UrlInfoTask urlTask = new UrlInfoTask(callback);
                        pendingInfoTask = urlTask;
                        urlTask.execute(new String[]{item.getUri()});
                    }
                }
            } else {
                // With no item there is nothing to fetch; the error runnable is posted and the
                // failure is sent to analytics.
                if (handler != null) {
                    handler.post(new LegacyUnableToGetTrackInfoRunnable(this));
                }
                Analytics.trackEventWithLabel("Audio", "Show Track Info", "Error (AudioItem null)");
            }
        } else if (id == ABOUT_DIALOG) {
            AboutDialogs.updateAnalyticsNotice(dialog);
        }
    }

    /**
     * Checks the submenu entries that match the stored play order and repeat mode each time the
     * menu opens; an unknown repeat mode checks OFF.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu sub = item.getSubMenu();
            if (sub != null) {
                int id = getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off :
                        R.id.shuffle_mode_on;
                item = sub.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu sub = item.getSubMenu();
            if (sub != null) {
                int id;
                RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case OFF:
                        id = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    default:
                        id = R.id.repeat_mode_off;
                        break;
                }
                item = sub.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // For expandable playlists the manager's stored status picks the refetch: EXPANDED starts
        // a fresh expansion and SAVED loads a file up to a day old; other statuses do nothing.
        if (playlistExpandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Audio69763_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume applies it to the list.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the list's own state alongside the position that saveListPosition stores in
        // preferences.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (infoItem != null) {
            outState.putParcelable("GettingTrackInfo", infoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The offset is read from the live dialog only while it is showing; otherwise the key is
        // left out and onCreate restores 0.
        if (showingTrackInfo && infoDialogView != null) {
            View v = infoDialogView.findViewById(R.id.scrollview);
            if (v != null) {
                infoScrollY = v.getScrollY();
                outState.putInt("TrackInfoScrollY", infoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", infoTitle);
        outState.putString("TrackInfoAlbum", infoAlbum);
        outState.putString("TrackInfoArtist", infoArtist);
        outState.putString("TrackInfoYear", infoYear);
        outState.putString("TrackInfoShoutcast", infoShoutcast);
        outState.putString("TrackInfoDescription", infoDescription);
        // Saved under the key onCreate reads back, so a spinner request survives recreation.
        outState.putBoolean("StartProgressWhenActionReady", refreshPending);
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.updateActionBarTheme(getSupportActionBar(), themeId);
        playbackMode = PodcastPreferences.getPlayerType(this);
        // Binds at most once per start; onStop clears both flags so the next start binds again.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
            Intent iService = new Intent(
                    "com.garvario.aghanisaudi2016.audio.action.START", null, this, AudioService.class);

            iService.putExtra("com.garvario.aghanisaudi2016.extra.PLAYER_TYPE", 0);
            // BIND_AUTO_CREATE creates the service if needed; the START action and PLAYER_TYPE 0
            // travel in the bind intent.
            bindService(iService, audioConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created and registered only while its field is null, and only onStop
        // clears the field, so a start without a preceding stop does not register twice.
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.garvario.aghanisaudi2016.broadcast.STATE_CHANGED");
            filter.addAction("com.garvario.aghanisaudi2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.garvario.aghanisaudi2016.broadcast.POSITION_CHANGED");
            filter.addAction("com.garvario.aghanisaudi2016.broadcast.TRACK_CHANGED");
            filter.addAction("com.garvario.aghanisaudi2016.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Audio69763$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.garvario.aghanisaudi2016.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.garvario.aghanisaudi2016.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio69763$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.garvario.aghanisaudi2016.Audio69763.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.garvario.aghanisaudi2016.Audio69763.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.garvario.aghanisaudi2016.Audio69763.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.garvario.aghanisaudi2016.Audio69763.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.garvario.aghanisaudi2016.Audio69763.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio69763$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        // While audioService is null, this only disables the seek bar.
        updateSeekBar();
        Analytics.startSession(this, "Audio");
    }

    /**
     * True only when a service and a local playlist both exist and isSamePlaylist matches the
     * service's playlist; most controls and receivers use it to tell whether the service is
     * working on this screen's list.
     */
    final boolean isPlayingPlaylist() {
        boolean playing = false;
        if (audioService != null) {
            if (playlist != null) {
                Playlist p = audioService.getPlaylist();
                playing = playlist.isSamePlaylist(p);
            }
        }
        return playing;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable) {
            // Skipped while the manager is saving or expanding, so a second save does not start
            // over a running job.
            boolean busy = Audio69763_PlaylistManager.isSavingOrExpanding(this);
            if (!busy) {
                savePlaylistFile();
            }
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (serviceBound) {
            // Unbinds only when bound; bindRequested is reset too so the next onStart can bind
            // again.
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        // Dropped views are looked up again later; updateSeekBar then also re-reads the title from
        // the service.
        trackTitleView = null;
        seekBar = null;
        // hideRefreshSpinner also clears refreshPending, so a spinner request does not carry past
        // a stop.
        hideRefreshSpinner();
        ActivityTracker.onStop(this);
        Analytics.endSession(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    /**
     * Places this screen's playlist in the manager's static slot before starting SAVE, since the
     * intent carries only the file name.
     */
    final void savePlaylistFile() {
        Intent intent = new Intent("com.garvario.aghanisaudi2016.Audio69763.PlaylistManager.action.SAVE", null, this,
                Audio69763_PlaylistManager.class);
        intent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME", "Audio69763_playlist.json");
        Audio69763_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Builds a playlist without tracks carrying the fixed id, stored modes and owner, places it in
     * the manager's slot and starts EXPAND with the four resource array ids and a
     * save-after-expanding request. A null build toasts and refills the list with the current
     * playlist instead.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.garvario.aghanisaudi2016.Audio69763.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio69763_PlaylistManager.class);
        Playlist p = new PlaylistBuilder(this)
        .setId("Audio69763/playlist_491394_499528_69763")
        .setExpandMode(ExpandMode.AUTOMATIC)
        .setPlayOrder(getPlaylistMode())
        .setRepeatMode(getRepeatMode())
        .setOwner(getClass().getName())
        .build();
        if (p != null) {
            Audio69763_PlaylistManager.setCurrentPlaylist(p);
            intent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio69763_track_files);
            intent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio69763_track_titles);
            intent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio69763_track_descriptions);
            intent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio69763_track_types);
            intent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME",
                    "Audio69763_playlist.json");
            intent.putExtra("com.garvario.aghanisaudi2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner stays until the manager receiver sees PLAYLIST_EXPANDED or an
            // ERROR_EXPANDING status.
            showRefreshSpinner();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist,
                    Toast.LENGTH_LONG).show();

            refreshListAdapter(getListView());
        }
    }

    /**
     * Swaps the refresh icon for a progress view; before the item exists the request is kept in
     * refreshPending for onCreateOptionsMenu.
     */
    private void showRefreshSpinner() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
        } else {
            refreshPending = true;
        }
    }

    /**
     * Restores the refresh icon when there is one and always drops a remembered request.
     */
    final void hideRefreshSpinner() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        refreshPending = false;
    }

    /**
     * Re-finds the seek bar and enables it only while the service plays this playlist. The max
     * becomes the duration, progress and labels come from position and duration with -1 shown as
     * 0:00, and while playing the position updater is posted one second ahead. The seek listener
     * and play/pause buttons are reset each time.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasCurrentTrack()) {
                    int totalTime = audioService.getDuration();
                    seekBar.setMax(totalTime);
                    // After onStop or playTrack cleared the title view, the title is re-read from
                    // the service.
                    if (trackTitleView == null) {
                        String title = audioService.getNowPlayingText();
                        setTrackTitle(title);
                    }
                    int currentTime = audioService.getPosition();
                    if (currentTime != -1) {
                        seekBar.setProgress(currentTime);
                        String timeLabel = TimeFormatter.format(currentTime);
                        setCurrentTime(timeLabel);
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    // The duration is read again for the label; -1 shows 0:00.
                    totalTime = audioService.getDuration();
                    if (totalTime != -1) {
                        String timeLabel = TimeFormatter.format(totalTime);
                        setTotalTime(timeLabel);
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(positionUpdater,
                                DateUtils.SECOND_IN_MILLIS);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new LegacySeekListener(this));
                updatePlayButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Blinks the time display through VisibilityBlinker2; startBlinking and stopBlinking below
     * drive it on pause and resume.
     */
    ProgressTicker controlsHider = new ProgressTicker(new VisibilityBlinker2(this));
    /**
     * Posted one second ahead by updateSeekBar while the service is playing.
     */
    Runnable positionUpdater = new PlaybackProgressUpdater(this);

    /**
     * Shows pause and hides play only when playVisible is true and the service is playing this
     * playlist; every other case shows play and hides pause. A Paused broadcast passes false, so
     * play appears.
     */
    private void updatePlayButtons(boolean playVisible) {
        boolean playingThis = false;
        if (playVisible) {
            playingThis = isPlayingPlaylist();
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playingThis) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playingThis) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Selects index locally, then hands the playlist to the service and starts its play action for
     * that index. It needs a list adapter, and getItem uses the same index. Without a bound
     * service connection the play intent is reused to bind; otherwise the seek bar is refreshed at
     * once.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.playlistChanged();
                // Autoplay is switched off before the explicit play request is sent.
                audioService.setAutoPlay(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.garvario.aghanisaudi2016.extra.TRACK_INDEX", index);
                startService(intent);
                // Clearing the title view makes updateSeekBar re-read the title from the service.
                trackTitleView = null;
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    /**
     * Used by onStart and playTrack to bind and by onStop to unbind.
     */
    private ServiceConnection audioConnection = new PlayerServiceConnection3(this);

    private ServiceConnection cacheConnection = new PlayerCacheConnection(this);

    /**
     * Reads the order stored under PLAYLIST_MODE, SEQUENTIAL when absent; valueOf throws for an
     * unknown stored name. The playlist, service and SEQUENTIAL fallbacks apply only when no
     * preferences object comes back.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder mode = null;
        SharedPreferences preferences = getSharedPreferences("com.garvario.aghanisaudi2016.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            mode = PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlayOrder();
            } else if (audioService != null) {
                mode = audioService.getPlayOrder();
            } else {
                mode = PlayOrder.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Same pattern as getPlaylistMode for REPEAT_MODE, with OFF as the default.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences preferences = getSharedPreferences("com.garvario.aghanisaudi2016.AudioActivity", MODE_PRIVATE);
        if (preferences != null) {
            mode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }

    // Helpers used by the receivers and callbacks, which live in their own classes.

    static String formatTime(int time) {
        // Same formatter that updateSeekBar uses for its labels.
        return TimeFormatter.format(time);
    }

    static void refreshList(Audio69763 activity, ListView list) {
        // Gives the manager receiver access to the private refreshListAdapter.
        activity.refreshListAdapter(list);
    }

    static boolean isPlayingRefreshEnabled() {
        return true;
    }

    /**
     * True only with a bound cache service, a non-empty uri and an existing file at the path the
     * cache gives for it.
     */
    static boolean isTrackCached(Audio69763 activity, String uri) {
        return activity.cacheService != null && uri != null && uri.length() > 0
                && new File(activity.cacheService.getFilePath(uri)).exists();
    }

    // Hands the given playlist to the service, keeping the service's current track selected.
    static void syncServicePlaylist(Audio69763 activity, Playlist playlist) {
        // Without a service or a playlist nothing happens.
        if (activity.audioService != null && playlist != null) {
            Playlist serviceList = activity.audioService.getPlaylist();
            if (serviceList != null) {
                Playlist.prepareComparison();
                // When the service's list equals the activity's, indices are left alone and only
                // the state is copied.
                if (!serviceList.equals(activity.playlist)) {
                    // A different playlist stays in the service untouched, since the method
                    // returns before setPlaylist.
                    if (!serviceList.isSamePlaylist(playlist)) {
                        return;
                    }
                    int currentIndex = serviceList.getCurrentIndex();
                    // The service list's index is kept only if its item is the service's current
                    // track; otherwise that track is searched in the new list by item, then by
                    // URI, so a track at index 3 before expansion can be found at 5 after.
                    if (currentIndex == -1 || !AudioItem.isSameTrack(serviceList.getItem(currentIndex),
                            activity.audioService.getCurrentItem())) {
                        AudioItem serviceItem = activity.audioService.getCurrentItem();
                        if (serviceItem != null) {
                            currentIndex = playlist.indexOf(serviceItem);
                            if (currentIndex == -1) {
                                currentIndex = playlist.indexOfUri(serviceItem.getUri());
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    // A track not found, giving -1, leaves the new list's selection as it was.
                    if (playlist.isValidIndex(currentIndex)) {
                        playlist.setCurrentIndex(currentIndex);
                    }
                }
                // The new list takes the service's playback state whenever the service had a list.
                playlist.setState(activity.audioService.getState());
            }
            // Reached when the service had no list or the same one, so the new list replaces it.
            activity.audioService.setPlaylist(playlist);
            activity.audioService.playlistChanged();
        }
    }

    static void showPlayButtons(Audio69763 activity, boolean playVisible) {
        activity.updatePlayButtons(playVisible);
    }

    static boolean isPositionDebugEnabled() {
        return false;
    }

    static boolean isNowPlayingDebugEnabled() {
        return true;
    }

    /**
     * Returns null so a caller can assign the cleared value in one expression.
     */
    static AudioItem clearInfoItem(Audio69763 activity) {
        activity.infoItem = null;
        return null;
    }

    static boolean isCacheDebugEnabled() {
        return false;
    }

    static int resetInfoScroll(Audio69763 activity) {
        activity.infoScrollY = 0;
        return 0;
    }

    static InfoTask clearInfoTask(Audio69763 activity) {
        activity.pendingInfoTask = null;
        return null;
    }

    static void showCurrentTime(Audio69763 activity, String time) {
        activity.setCurrentTime(time);
    }

    static void stopBlinking(Audio69763 activity) {
        // Does nothing until the time view has been looked up; afterwards it stops the blink and
        // leaves the time visible.
        if (activity.controlsHider != null && activity.currentTimeView != null) {
            activity.controlsHider.stopBlinking();
            activity.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds the seek bar again if onStop cleared it, zeroes it and shows 0:00.
     */
    static void resetPosition(Audio69763 activity) {
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setCurrentTime("0:00");
    }

    static void startBlinking(Audio69763 activity) {
        if (activity.controlsHider != null) {
            activity.controlsHider.startBlinking();
        }
    }

    /**
     * Redraws both mode icons from the stored preferences.
     */
    static void updateIndicators(Audio69763 activity) {
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    static void playFirstTrack(Audio69763 activity) {
        // Plays track 0 through playTrack, with the same adapter and service requirements.
        activity.playTrack(0);
    }

    static boolean clearSyncPending(Audio69763 activity) {
        activity.syncPending = false;
        return false;
    }

    static AudioCache clearListTask(Audio69763 activity) {
        activity.listTask = null;
        return null;
    }

}
