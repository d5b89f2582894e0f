package com.garvario.aghanisaudi2016;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

/**
 * The start: opens every launcher screen of the app in its host (Robolectric), saves a picture of
 * each to target/screens/NAME.png and prints its title and list rows. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

  @Test
  public void start() throws Exception {
    ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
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
        type = Class.forName(name).asSubclass(Activity.class);
      } catch (ClassNotFoundException e) {
        System.out.println(name + ": not in the build yet");
        continue;
      }
      Activity activity = Robolectric.buildActivity(type).setup().get();
      assertNotNull(name + " did not open", activity.getWindow().getDecorView());
      View root = activity.getWindow().getDecorView();
      Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
      root.draw(new Canvas(picture));
      String simpleName = type.getSimpleName();
      try (FileOutputStream out = new FileOutputStream(new File(dir, simpleName + ".png"))) {
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println(simpleName + ": " + activity.getTitle());
      ListView list = activity.findViewById(android.R.id.list);
      for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
        View row = list.getAdapter().getView(i, null, list);
        System.out.println("  " + (i + 1) + ". " + rowText(row));
      }
    }
  }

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
          text.append(text.length() > 0 ? " | " : "").append(child);
        }
      }
    }
    return text.toString();
  }
}
