package jp.obdelor.webqroom;

import static org.junit.Assume.assumeTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import jp.obdelor.webqroom.v2.V2WebqroomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the stand-in server with the given user, the app's settings pointed
 * at it, the manifest's launcher under Robolectric; logs in as the user, then prints what the
 * screen shows and writes target/start.png. Not part of the test suite (its name is no *Test).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "jp.obdelor.webqroom")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStart {

  @Test
  public void start() throws Exception {
    String user = System.getProperty("start.user");
    String password = System.getProperty("start.password");
    assumeTrue("give -Dstart.user=... -Dstart.password=...", user != null && password != null);
    GameLaunch launch = new GameLaunch();
    try {
      launch.standIn.platform.addUser(user, password, user);
      System.out.println("Stand-in server: " + launch.standIn.server.url());
      V2WebqroomActivity activity = launch.toTopPage(user, password);
      View window = activity.getWindow().getDecorView();
      System.out.println("Game page: " + launch.gameWebView().copyBackForwardList().getCurrentItem().getUrl());
      System.out.println("On screen:");
      printTexts(window);
      // A device's next frame lets go of views whose exit animation ended (the EULA); Robolectric draws no frames.
      ((ViewGroup) activity.findViewById(android.R.id.content)).clearDisappearingChildren();
      Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
      window.draw(new Canvas(picture));
      File png = new File("target/start.png");
      try (OutputStream out = new FileOutputStream(png)) {
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
      }
      System.out.println("Picture of the window: " + png.getAbsolutePath());
    } finally {
      launch.standIn.server.stop();
    }
  }

  private static void printTexts(View view) {
    if (!view.isShown()) {
      return;
    }
    if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
      System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        printTexts(group.getChildAt(i));
      }
    }
  }
}
