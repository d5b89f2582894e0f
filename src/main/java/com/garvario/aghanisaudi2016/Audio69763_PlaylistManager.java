/*
 * Loads, expands and saves the app's current playlist on a background worker thread, and reports
 * each outcome to other components with broadcasts. Each request arrives as an intent carrying an
 * action and extras. onHandleIntent sends load and save requests to loadPlaylist and savePlaylist,
 * and builds an expanded playlist from four resource string arrays. The resulting playlist is kept
 * in a static field, so a later expand or save request works on whatever was last loaded, expanded
 * or set from outside. Every status change is also written to SharedPreferences, so the static
 * helpers can report progress without a service instance. Cancel requests take effect in
 * onStartCommand on the main thread, and the worker checks the resulting flags after each step.
 */
package com.garvario.aghanisaudi2016;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio69763_PlaylistManager extends IntentService {
    /**
     * The four action strings are compared with equals in onHandleIntent and onStartCommand, so
     * senders must use these exact constants.
     */
    public static final String ACTION_SAVE =
            "com.garvario.aghanisaudi2016.Audio69763.PlaylistManager.action.SAVE";
    public static final String ACTION_LOAD =
            "com.garvario.aghanisaudi2016.Audio69763.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND =
            "com.garvario.aghanisaudi2016.Audio69763.PlaylistManager.action.EXPAND";
    public static final String ACTION_CANCEL =
            "com.garvario.aghanisaudi2016.Audio69763.PlaylistManager.action.CANCEL";

    /**
     * These keys are read from request intents and also reused as extras in the result broadcasts.
     * The resource ID keys default to 0 when absent.
     */
    public static final String EXTRA_FILENAME =
            "com.garvario.aghanisaudi2016.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS =
            "com.garvario.aghanisaudi2016.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID =
            "com.garvario.aghanisaudi2016.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID =
            "com.garvario.aghanisaudi2016.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.garvario.aghanisaudi2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.garvario.aghanisaudi2016.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.garvario.aghanisaudi2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_PLAYLIST_ID =
            "com.garvario.aghanisaudi2016.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS =
            "com.garvario.aghanisaudi2016.PlaylistManager.extra.STATUS";

    /**
     * Every broadcast is sent with CATEGORY_DEFAULT. LOADED carries the filename, EXPANDED the
     * playlist id, SAVED the filename, and ERROR and NOT_LOADED the status name.
     */
    public static final String BROADCAST_PLAYLIST_LOADED =
            "com.garvario.aghanisaudi2016.Audio69763.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.garvario.aghanisaudi2016.Audio69763.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String BROADCAST_PLAYLIST_SAVED =
            "com.garvario.aghanisaudi2016.Audio69763.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.garvario.aghanisaudi2016.Audio69763.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String BROADCAST_ERROR =
            "com.garvario.aghanisaudi2016.Audio69763.PlaylistManager.broadcast.ERROR";

    /**
     * setStatus writes this preferences file and readStatus reads it, so the last status persists
     * beyond this service instance.
     */
    private static final String PREFS_NAME =
            "com.garvario.aghanisaudi2016.Audio69763.PlaylistManager";

    private static final String PREF_STATUS = "STATUS";

    /**
     * IntentService uses this name for its worker thread, which handles queued intents one at a
     * time.
     */
    public Audio69763_PlaylistManager() {
        super("Audio69763_PlaylistManager");
    }

    /**
     * These fields are volatile because onStartCommand and onDestroy touch them on the main thread
     * while onHandleIntent uses them on the worker thread.
     */
    private volatile PlaylistFile storage;
    private volatile PlaylistBuilder expander;

    /**
     * This flag is set only by a cancel request and is never reset for the life of this instance.
     */
    private volatile boolean cancelled;

    /**
     * This is the in-memory copy of the persisted status. broadcastError and the NOT_LOADED
     * broadcast report it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * The field is static, so it outlives each service instance. Successful LOAD and EXPAND
     * requests replace it, and EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns null on every failure and leaves the status explaining why: NOT_FOUND, ERROR_LOADING
     * or STALE. On cancellation the status stays LOADING. FRESH is set only when a playlist is
     * returned.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        storage = new PlaylistFile();
        if (storage != null) {
            try {
                // The time is taken before reading, so the playlist's age is measured from the
                // start of the load.
                long currentTimeMillis = System.currentTimeMillis();
                storage.load(this, filename);

                // A cancelled read does not change the status, which lets onHandleIntent's
                // cancellation check set CANCELLED_LOADING instead.
                if (storage.isCancelled() || storage.isFailed()) { // cancelled or failed while reading the file
                    if (storage.isFailed()) {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                    return playlist;
                }

                long ageMillis = currentTimeMillis - storage.timestamp;

                // A maxAgeMillis of zero or less turns off the age check. A negative age, meaning
                // a timestamp in the future, counts as stale. Example: with a limit of 86400000
                // and an age of 90000000, the status becomes STALE and null is returned.
                if (maxAgeMillis > 0 && (ageMillis < 0 || ageMillis > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
                    return playlist;
                }

                playlist = storage.getPlaylist(this);
                setStatus(PlaylistStatus.FRESH);

            } catch (FileNotFoundException exc) {
                setStatus(PlaylistStatus.NOT_FOUND);

            } catch (IOException exc) {
                exc.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet. Stored values come from name() in
     * setStatus, so valueOf maps them back to the same constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains(PREF_STATUS)) {
            // Convert the string stored in SharedPreferences back to a PlaylistStatus.
            status = PlaylistStatus.valueOf(sharedPreferences.getString(PREF_STATUS,
                    PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        Audio69763_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * A null playlist, or a null or empty filename, ends with ERROR_SAVING and an error broadcast
     * without creating a file task.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        // Replacing storage means a cancel request or onDestroy that arrives during the save
        // targets this save task.
        storage = new PlaylistFile(playlist);
        if (storage == null) {
            return;
        }
        try {
            storage.save(this, filename);
            setStatus(PlaylistStatus.SAVED);
            Intent result = new Intent();
            result.setAction(BROADCAST_PLAYLIST_SAVED);
            result.addCategory(Intent.CATEGORY_DEFAULT);
            result.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(result);

        } catch (IOException exc) {
            exc.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * The field is updated first so broadcasts see the new value. commit() writes synchronously,
     * so a readStatus call made right after returns this status.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences sharedPreferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString(PREF_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Reports the status field as it is at call time, so every caller sets the error status before
     * calling this.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent result = new Intent();
        result.setAction(BROADCAST_ERROR);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        result.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            result.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            result.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(result);
    }

    /**
     * These helpers read only the persisted status, so they work from any ContextWrapper whether
     * or not the service is running.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        boolean expanding = (status == PlaylistStatus.EXPANDING);
        return expanding;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        boolean loadingOrExpanding =
                (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
        return loadingOrExpanding;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        boolean savingOrExpanding =
                (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
        return savingOrExpanding;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING the file task is not marked cancelled, so a save in progress
        // can continue. A running expansion is cancelled in every case.
        if (status != PlaylistStatus.SAVING) { // don't cancel the file task while saving
            if (storage != null && (storage.isPending() || storage.isRunning())) {
                // cancel the running file task
                storage.state = TaskState.CANCELLED;
            }
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            // cancel a running expansion
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Handles a load request. The default maximum age is 24*60*60*1000 = 86400000 ms,
            // which is one day.
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillis = intent.getLongExtra(
                        EXTRA_MAX_AGE_MILLISECS,
                        24 * 60 * 60 * 1000); // one day by default

                if (filename != null && !"".equals(filename)) {
                    // load the playlist
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Any cancellation signal seen after the load overrides whatever status
                    // loadPlaylist set, including FRESH, so the result is dropped.
                    if (cancelled || (storage != null && storage.isCancelled()) ||
                            (expander != null && expander.isCancelled())) { // cancelled during load
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                    if (playlist != null) {
                        if (playlist != null) {
                            Intent result = new Intent();
                            result.setAction(BROADCAST_PLAYLIST_LOADED);
                            result.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist is assigned before the broadcast is sent, so
                            // receivers that call getCurrentPlaylist get the new one.
                            currentPlaylist = playlist;
                            result.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(result);
                        }
                    } else {
                        // EXTRA_STATUS tells receivers why no playlist was loaded, for example
                        // STALE or NOT_FOUND.
                        Intent result = new Intent();
                        result.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        result.addCategory(Intent.CATEGORY_DEFAULT);
                        result.putExtra(EXTRA_STATUS, status.name());
                        result.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(result);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } else if (ACTION_EXPAND.equals(action)) {
                // Handles an expand request. It needs a playlist already held in the static field,
                // and without one it reports ERROR_EXPANDING.
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist currentPl = currentPlaylist;
                if (currentPl == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    final String currentPlId = currentPl.getId();
                    final int filesResId =
                            intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId =
                            intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId =
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId =
                            intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename =
                            intent.getStringExtra(EXTRA_FILENAME);
                    // Saving happens only when the flag is true and the filename is not empty. A
                    // null filename passes this test, and savePlaylist then reports ERROR_SAVING.
                    final boolean saveAfterExpanding = !("".equals(filename)) &&
                            intent.getBooleanExtra(
                                    EXTRA_SAVE_AFTER_EXPANDING, false);
                    // expand the playlist
                    Playlist playlist = null;
                    // This check catches a cancel request that arrived before the builder was
                    // created.
                    if (cancelled) { // cancelled before expanding
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPl.getId());
                        return;
                    } else if (currentPl != null) {
                        final Resources res = getResources();
                        if (res != null) {
                            expander = new PlaylistBuilder(currentPl.getId(), currentPl.getName());
                            if (expander != null) {
                                final String[] files =
                                        res.getStringArray(filesResId);
                                final String[] titles =
                                        res.getStringArray(titlesResId);
                                final String[] descriptions =
                                        res.getStringArray(descriptionsResId);
                                final String[] trackTypes =
                                        res.getStringArray(trackTypesResId);
                                // The new playlist keeps the current playlist's id, name and
                                // description, and its tracks come from the four resource arrays.
                                playlist = expander.setDescription(currentPl.getDescription())
                                        .addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A builder cancelled during the build is reported as CANCELLED_EXPANDING even
                    // if build() returned a playlist.
                    if (expander != null && expander.isCancelled()) { // cancelled while expanding
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlId);
                        return;
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent result = new Intent();
                            result.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            result.addCategory(Intent.CATEGORY_DEFAULT);
                            // The static playlist is replaced before saving, so savePlaylist below
                            // writes the expanded playlist. The status then moves from EXPANDED to
                            // SAVING to SAVED or ERROR_SAVING.
                            currentPlaylist = playlist;
                            result.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(result);
                        }
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlId);
                    }
                }

            } else if (ACTION_SAVE.equals(action)) {
                // Handles a save request. It saves the static playlist, so with none set,
                // savePlaylist reports ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // save the playlist
                savePlaylist(currentPlaylist, filename);

            } else if (ACTION_CANCEL.equals(action)) {
                // manager is stopped in onStartCommand()
            }
        }
    }

    /**
     * Runs on the main thread as soon as an intent is delivered, before it is queued. A cancel
     * request can therefore mark the task that is already running instead of waiting behind it in
     * the queue.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (storage != null) {
                    storage.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf() leads to onDestroy. The CANCEL intent is still passed to super below,
                // so it is queued, and onHandleIntent does nothing with it.
                stopSelf();
            }
        }
        // super queues every intent, including CANCEL, for onHandleIntent on the worker thread.
        return super.onStartCommand(intent, flags, startId);
    }
}
