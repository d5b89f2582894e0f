package com.garvario.aghanisaudi2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.actionbarsherlock.app.SherlockListActivity;
import com.android.internal.view.menu.ContextMenuBuilder;
import java.io.File;
import java.net.BindException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import stubs.StreamServer;

/**
 * The jobs, run on every screen: each screen is opened from its class with AudioService bound for
 * real, the stand-in stream server on port 8765, and the services it starts run as they are started.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreenJobsTest {

  private static final String PKG = "com.garvario.aghanisaudi2016";
  private static final String RINGTONE = PKG + ".SetRingtoneService.";
  private static final String SONG = "Evening Song";

  @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
  public static List<Object[]> screens() {
    List<Object[]> screens = new ArrayList<>();
    for (String number : "69575 69577 69585 69610 69619 69631 69637 69644 69651 69760 69762 69763".split(" ")) {
      screens.add(new Object[] {"Audio" + number});
    }
    return screens;
  }

  private final String screen;
  private Application app;
  private StreamServer server;
  private AudioService audioService;
  private ActivityController<? extends Activity> controller;
  private Activity activity;
  private final List<Intent> started = new ArrayList<>();

  public ScreenJobsTest(String screen) {
    this.screen = screen;
  }

  @Before
  public void openScreen() throws Exception {
    app = RuntimeEnvironment.getApplication();
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    server = startServer();
    server.setTitle(SONG);
    audioService = Robolectric.setupService(AudioService.class);
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName(app, AudioService.class), audioService.onBind(null));
    controller = Robolectric.buildActivity(Class.forName(PKG + "." + screen).asSubclass(Activity.class)).setup();
    activity = controller.get();
    settle();
  }

  @After
  public void closeServer() {
    server.stop();
  }

  /** The stand-in server on port 8765, waiting while another test run holds the port. */
  private static StreamServer startServer() throws Exception {
    for (int attempt = 0; ; attempt++) {
      StreamServer server = new StreamServer(new File("src/main/assets"), 8765);
      try {
        server.start();
        return server;
      } catch (BindException portInUse) {
        if (attempt == 600) {
          throw portInUse;
        }
        Thread.sleep(200);
      }
    }
  }

  @Test
  public void opensWithRowsControlsAndBackground() {
    String[] titles = array("titles");
    String[] types = array("types");
    for (int i = 0; i < titles.length; i++) {
      if (!types[i].equals("m3u")) {
        assertTrue(titles[i], rowText(row(titles[i])).contains(titles[i]));
      }
    }
    int rows = list().getAdapter().getCount();
    assertTrue("rows: " + rows, expandable() ? rows > titles.length - 1 : rows == titles.length);
    for (int id : new int[] {R.id.play, R.id.prev, R.id.next, R.id.seekbar, R.id.track_title}) {
      assertNotNull(activity.findViewById(id));
    }
    assertNotNull(((ImageView) activity.findViewById(R.id.background_image)).getDrawable());
    assertNotNull(((SherlockListActivity) activity).getSupportActionBar());
  }

  @Test
  public void playsARowThenPausesGoesToNextAndPreviousAndStops() {
    int row = row(title("asset"));
    String next = item(row + 1).getTitle();
    shadowOf(list()).performItemClick(row);
    waitUntil(() -> audioService.getState() == PlaybackState.Playing);
    assertTrue(titleLine(), titleLine().contains(item(row).getTitle()));
    assertTrue(rowText(row), rowText(row).contains("Playing"));
    click(R.id.pause);
    assertEquals(PlaybackState.Paused, audioService.getState());
    assertTrue(rowText(row), rowText(row).contains("Paused"));
    click(R.id.next);
    waitUntil(() -> titleLine().contains(next));
    assertTrue(titleLine(), titleLine().contains(next));
    click(R.id.prev);
    waitUntil(() -> titleLine().contains(item(row).getTitle()));
    assertTrue(titleLine(), titleLine().contains(item(row).getTitle()));
    assertEquals(PlaybackState.Playing, audioService.getState());
    menuItem(R.id.stop);
    assertEquals(PlaybackState.Stopped, audioService.getState());
  }

  @Test
  public void shuffleAndRepeatSwitchAndAreKept() {
    click(R.id.indicator_shuffle_box);
    assertEquals("SHUFFLE", prefs().getString("PLAYLIST_MODE", null));
    assertEquals(R.drawable.ic_indicator_shuffle_on, drawableOf(R.id.indicator_shuffle));
    click(R.id.indicator_repeat_box);
    assertEquals("ONE_TRACK", prefs().getString("REPEAT_MODE", null));
    menuItem(R.id.repeat_mode_all);
    menuItem(R.id.shuffle_mode_off);
    assertEquals("ALL_TRACKS", prefs().getString("REPEAT_MODE", null));
    assertEquals("SEQUENTIAL", prefs().getString("PLAYLIST_MODE", null));
    assertEquals(R.drawable.ic_indicator_repeat_all, drawableOf(R.id.indicator_repeat));
  }

  @Test
  public void showsTrackInfoForABundledTrackAndTheLiveStream() {
    String bundled = title("asset");
    contextItem(row(bundled), R.string.audio_context_menu_track_info);
    waitUntil(() -> infoText(R.id.title_text).equals(bundled));
    assertEquals(bundled, infoText(R.id.title_text));
    ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    // Robolectric prepares a managed dialog only when it creates it (a device does on every show).
    activity.removeDialog(2);
    contextItem(row(title("stream")), R.string.audio_context_menu_track_info);
    waitUntil(() -> infoText(R.id.title_text).contains(SONG));
    assertTrue(infoText(R.id.title_text), infoText(R.id.title_text).startsWith(title("stream")));
    assertTrue(infoText(R.id.title_text), infoText(R.id.title_text).contains(SONG));
    assertTrue(infoText(R.id.shoutcast_text).contains(activity.getString(R.string.metadata_bitrate, StreamServer.BITRATE)));
  }

  @Test
  public void setsABundledTrackAsRingtoneAndRefusesTheLiveStream() {
    contextItem(row(title("asset")), R.string.audio_context_menu_ringtone);
    Intent intent = startedService(SetRingtoneService.class);
    assertEquals(title("asset"), ((AudioItem) intent.getParcelableExtra(RINGTONE + "AUDIO_ITEM")).getTitle());
    assertEquals(screen, intent.getStringExtra(RINGTONE + "AUDIO_FOLDER"));
    assertEquals(RingtoneManager.TYPE_RINGTONE, intent.getIntExtra(RINGTONE + "RINGTONE_TYPE", -1));
    started.clear();
    contextItem(row(title("stream")), R.string.audio_context_menu_ringtone);
    assertEquals(activity.getString(R.string.unable_to_set_live_stream, activity.getString(R.string.ringtone)),
        ShadowToast.getTextOfLatestToast());
    assertNull(startedService(SetRingtoneService.class));
  }

  @Test
  public void sharesListeningToText() {
    String bundled = title("asset");
    contextItem(row(bundled), R.string.audio_context_menu_share);
    assertListeningTo(bundled, shadowOf(activity).getNextStartedActivity());
    shadowOf(list()).performItemClick(row(bundled));
    waitUntil(() -> audioService.getState() == PlaybackState.Playing);
    menuItem(R.id.share);
    assertListeningTo(bundled, shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void refreshExpandsAnExpandablePlaylistWithTheSpinner() {
    if (!expandable()) {
      assertNull(panelMenu().findItem(R.id.refresh));
      return;
    }
    activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, panelMenu().findItem(R.id.refresh));
    Intent expand = shadowOf(app).getNextStartedService();
    assertEquals(PKG + "." + screen + "_PlaylistManager", expand.getComponent().getClassName());
    assertEquals(PKG + "." + screen + ".PlaylistManager.action.EXPAND", expand.getAction());
    assertNotNull(panelMenu().findItem(R.id.refresh).getActionView());
    started.add(expand);
    runManager(expand);
    settle();
    assertNull(panelMenu().findItem(R.id.refresh).getActionView());
    assertTrue(list().getAdapter().getCount() >= array("titles").length);
  }

  @Test
  public void aboutUpAndGoToCurrentTrack() throws Exception {
    menuItem(R.id.about);
    String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
    TextView versionView = ShadowDialog.getLatestDialog().findViewById(R.id.app_version);
    assertTrue(versionView.getText().toString(), versionView.getText().toString().contains(version));
    menuItem(R.id.goto_current_track);
    assertEquals(activity.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
    activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
    assertTrue(activity.isFinishing());
  }

  @Test
  public void keepsItsStateAcrossARotation() {
    int row = row(title("asset"));
    int rows = list().getAdapter().getCount();
    click(R.id.indicator_shuffle_box);
    shadowOf(list()).performItemClick(row);
    waitUntil(() -> audioService.getState() == PlaybackState.Playing);
    String playing = titleLine();
    controller.recreate();
    activity = controller.get();
    settle();
    assertEquals(playing, titleLine());
    assertEquals(rows, list().getAdapter().getCount());
    assertEquals(R.drawable.ic_indicator_shuffle_on, drawableOf(R.id.indicator_shuffle));
  }

  @Test
  public void rotatesWhileFetchingTrackInfo() {
    int rows = list().getAdapter().getCount();
    // The fetch is held back, so the screen is recreated while its progress dialog shows.
    PausedExecutorService fetches = new PausedExecutorService();
    ShadowPausedAsyncTask.overrideExecutor(fetches);
    contextItem(row(title("asset")), R.string.audio_context_menu_track_info);
    controller.recreate();
    activity = controller.get();
    // A device brings the progress dialog back with the screen; Robolectric keeps dialogs out of the saved state.
    activity.showDialog(3);
    fetches.runAll();
    settle();
    assertEquals(rows, list().getAdapter().getCount());
  }

  // ---- the screen's data

  private String[] array(String kind) {
    return app.getResources().getStringArray(
        app.getResources().getIdentifier(screen + "_track_" + kind, "array", PKG));
  }

  private boolean expandable() {
    return Arrays.asList(array("types")).contains("m3u");
  }

  /** The title of the screen's first track of this type in its arrays. */
  private String title(String type) {
    return array("titles")[Arrays.asList(array("types")).indexOf(type)];
  }

  private ListView list() {
    return activity.findViewById(android.R.id.list);
  }

  private AudioItem item(int row) {
    return (AudioItem) list().getAdapter().getItem(row);
  }

  private int row(String title) {
    for (int i = 0; i < list().getAdapter().getCount(); i++) {
      if (title.equals(item(i).getTitle())) {
        return i;
      }
    }
    throw new AssertionError(screen + " has no row " + title);
  }

  private String rowText(int row) {
    return text(list().getAdapter().getView(row, null, list()));
  }

  private static String text(View view) {
    StringBuilder text = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() : "");
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      text.append(' ').append(text(((ViewGroup) view).getChildAt(i)));
    }
    return text.toString();
  }

  private String titleLine() {
    return ((TextView) activity.findViewById(R.id.track_title)).getText().toString();
  }

  private int drawableOf(int id) {
    return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
  }

  private SharedPreferences prefs() {
    return app.getSharedPreferences(PKG + ".AudioActivity", 0);
  }

  private String infoText(int id) {
    Dialog dialog = ShadowDialog.getLatestDialog();
    TextView view = dialog == null ? null : dialog.findViewById(id);
    return view == null ? "" : view.getText().toString();
  }

  private void assertListeningTo(String title, Intent share) {
    String marker = "\u0001";
    String format = activity.getString(R.string.listening_to, marker);
    String text = share.getStringExtra(Intent.EXTRA_TEXT);
    assertEquals(Intent.ACTION_SEND, share.getAction());
    assertTrue(text, text.startsWith(format.substring(0, format.indexOf(marker))) && text.contains(title));
  }

  // ---- the user's actions, through the screen's own handlers

  private void click(int id) {
    activity.findViewById(id).performClick();
    settle();
  }

  private Menu panelMenu() {
    Object panel = ReflectionHelpers.callInstanceMethod(activity.getWindow(), "getPanelState",
        ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
    return ReflectionHelpers.getField(panel, "menu");
  }

  private void menuItem(int id) {
    activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, panelMenu().findItem(id));
    settle();
  }

  private void contextItem(int row, int titleRes) {
    ContextMenuBuilder menu = new ContextMenuBuilder(activity);
    View view = list().getAdapter().getView(row, null, list());
    activity.onCreateContextMenu(menu, list(), new AdapterView.AdapterContextMenuInfo(view, row, row));
    for (int i = 0; i < menu.size(); i++) {
      MenuItem item = menu.getItem(i);
      if (activity.getString(titleRes).equals(item.getTitle().toString())) {
        activity.onContextItemSelected(item);
        settle();
        return;
      }
    }
    fail(screen + " context menu has no " + activity.getString(titleRes));
  }

  // ---- the services the screen starts

  /** Runs the main looper and hands each service intent the screen started to its service. */
  private void settle() {
    for (int round = 0; round < 50; round++) {
      shadowOf(Looper.getMainLooper()).idle();
      Intent intent = shadowOf(app).getNextStartedService();
      if (intent == null) {
        return;
      }
      started.add(intent);
      String service = intent.getComponent().getClassName();
      if (service.equals(AudioService.class.getName())) {
        audioService.onStartCommand(intent, 0, round + 1);
      } else if (service.endsWith("_PlaylistManager")) {
        runManager(intent);
      }
    }
  }

  private void runManager(Intent intent) {
    try {
      ServiceController<? extends Service> manager = Robolectric.buildService(
          Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent).create().startCommand(0, 1);
      shadowOf((Looper) ReflectionHelpers.getField(manager.get(), "mServiceLooper")).idle();
    } catch (ClassNotFoundException e) {
      throw new AssertionError(e);
    }
  }

  private Intent startedService(Class<? extends Service> service) {
    for (Intent intent : started) {
      if (intent.getComponent().getClassName().equals(service.getName())) {
        return intent;
      }
    }
    return null;
  }

  /** Waits up to 10 s for work on other threads (the player, the info tasks) to reach the screen. */
  private void waitUntil(BooleanSupplier done) {
    for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      settle();
    }
  }
}
