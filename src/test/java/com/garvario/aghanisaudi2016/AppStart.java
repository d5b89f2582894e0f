/*
 * Opens every launcher activity of the app's package in the Robolectric host and records what each
 * one shows. For each screen it draws the decor view into a bitmap saved as
 * target/screens/NAME.png, then prints the title and the text of each list row. Before the loop it
 * sets up what the screens rely on: MediaPlayer sources report a fixed length, binds to
 * AudioService reach one shared instance, and a local StreamServer serves src/main/assets on port
 * 8765. After each screen opens, runStartedServices runs the services it started, so their work is
 * done before the picture is taken.
 */
package com.garvario.aghanisaudi2016;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Service;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import stubs.StreamServer;

/**
 * The start: opens every launcher screen of the app in its host (Robolectric), saves a picture of
 * each to target/screens/NAME.png and prints its title and list rows. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

  @Test
  public void start() throws Exception {
    // The host's part: MediaPlayer media info, the bound AudioService, the stand-in stream server.
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    android.app.Application app = RuntimeEnvironment.getApplication();
    // One service instance is created here and its binder is registered for the AudioService
    // component, so each screen that binds gets this same object; runStartedServices sends start
    // commands to it as well.
    AudioService audioService = Robolectric.setupService(AudioService.class);
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName(app, AudioService.class), audioService.onBind(null));
    // Serves the files under src/main/assets over HTTP on port 8765, for any remote track, list or
    // stream a screen fetches.
    StreamServer server = new StreamServer(new File("src/main/assets"), 8765);
    server.start();
    // Restricting the MAIN/LAUNCHER query to this package yields one ResolveInfo per entry screen
    // of the app.
    Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    List<ResolveInfo> screens = RuntimeEnvironment.getApplication().getPackageManager()
        .queryIntentActivities(launcher, 0);
    assertFalse("no launcher entry", screens.isEmpty());
    File dir = new File("target/screens");
    dir.mkdirs();
    for (ResolveInfo info : screens) {
      String name = info.activityInfo.name;
      Class<? extends Activity> type;
      try {
        // A manifest entry whose class cannot be loaded is printed and skipped, so the other
        // screens are still opened.
        type = Class.forName(name).asSubclass(Activity.class);
      } catch (ClassNotFoundException e) {
        System.out.println(name + ": not in the build yet");
        continue;
      }
      // setup() takes the activity through create, start, resume and visible, so its views are
      // laid out and have a size before they are drawn.
      Activity activity = Robolectric.buildActivity(type).setup().get();
      // Started services are run right after the screen opens and before its views are read, so
      // whatever they post back to the main looper is handled first.
      runStartedServices(audioService);
      assertNotNull(name + " did not open", activity.getWindow().getDecorView());
      View root = activity.getWindow().getDecorView();
      // The bitmap takes the decor view's laid-out size; with the NATIVE graphics mode the canvas
      // actually renders the views.
      Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
      root.draw(new Canvas(picture));
      String simpleName = type.getSimpleName();
      try (FileOutputStream out = new FileOutputStream(new File(dir, simpleName + ".png"))) {
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println(simpleName + ": " + activity.getTitle());
      // android.R.id.list is the list id of list-based screens; a screen without it prints only
      // its title, because the null check comes before the adapter is used.
      ListView list = activity.findViewById(android.R.id.list);
      for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
        // Passing null as the convert view makes the adapter build a fresh row for each index.
        View row = list.getAdapter().getView(i, null, list);
        System.out.println("  " + (i + 1) + ". " + rowText(row));
      }
    }
    server.stop();
  }

  /** The host's part: runs each service that the screen starts, as Android would. */
  private static void runStartedServices(AudioService audioService) throws Exception {
    android.app.Application app = RuntimeEnvironment.getApplication();
    // At most 50 rounds, each taking one queued start intent, so services that keep starting
    // others cannot loop forever; the method returns as soon as the queue is empty.
    for (int round = 0; round < 50; round++) {
      // Idling first lets posts from the screen or the previous service run, and these may queue
      // further starts.
      shadowOf(Looper.getMainLooper()).idle();
      Intent intent = shadowOf(app).getNextStartedService();
      if (intent == null) {
        return;
      }
      String service = intent.getComponent().getClassName();
      if (service.equals(AudioService.class.getName())) {
        // round + 1 gives each start its own start id.
        audioService.onStartCommand(intent, 0, round + 1);
      } else if (service.endsWith("_PlaylistManager")) {
        Service manager = Robolectric.buildService(Class.forName(service).asSubclass(Service.class), intent)
            .create().startCommand(0, 1).get();
        // The manager's worker looper, read from its mServiceLooper field by reflection, is idled
        // so the queued intent is handled now, on the test thread.
        shadowOf((Looper) ReflectionHelpers.getField(manager, "mServiceLooper")).idle();
      }
    }
  }

  /**
   * A TextView gives its text, and a ViewGroup gives the non-empty texts of its children, depth
   * first and joined by " | ". For example, a row holding TextViews "One" and "Tone" gives "One |
   * Tone"; any other view gives "".
   */
  private static String rowText(View row) {
    if (row instanceof TextView) {
      return ((TextView) row).getText().toString();
    }
    StringBuilder text = new StringBuilder();
    if (row instanceof android.view.ViewGroup) {
      android.view.ViewGroup group = (android.view.ViewGroup) row;
      for (int i = 0; i < group.getChildCount(); i++) {
        String child = rowText(group.getChildAt(i));
        if (!child.isEmpty()) {
          // The separator is added only once some text is already present, so empty children never
          // leave a stray " | ".
          text.append(text.length() > 0 ? " | " : "").append(child);
        }
      }
    }
    return text.toString();
  }
}
