/*
 * Checks that the application picks its game host and region config at start, and that without the
 * game class in its metadata it has no game and the launcher finishes during creation. The
 * remaining tests use Host, whose lifecycle hooks are all empty, to exercise single pieces of the
 * shell: logo sizing, the terms link, URL checks and the memory monitor, each without the game's
 * start-up flow.
 */
package jp.obdelor.webqroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.ralnevan.ww.a1174.FINAL_FANTASY_AIRBORNE_BRIGADE_Android.Ffjm;
import com.ralnevan.ww.a1174.FINAL_FANTASY_AIRBORNE_BRIGADE_Android.FfjmMakeConfirmEULAPPScreen;

import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.obdelor.webqroom.util.ButtonUtil;
import jp.obdelor.webqroom.v2.V2WebqroomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The application's start, and the shell's slips, on an activity that is attached but not started. */
@RunWith(RobolectricTestRunner.class)
public class ShellSlipsTest {

  /** A game activity with no flow of its own: only its views and context are used. */
  public static class Host extends BaseGameActivity {
    @Override protected void initUi() {}
    @Override protected void afterCreate() {}
    @Override protected void onAppStart() {}
    @Override protected void onAppPause() {}
    @Override protected void onAppResume() {}
    @Override protected void onAppStop() {}
    @Override protected void onAppDestroy() {}
    @Override protected void onAppRestart() {}
    @Override protected void onAppReady() {}
    @Override protected void onGameHidden() {}
  }

  @Test
  public void applicationBuildsTheNamedGameForItsRegion() {
    WebqroomApplication app = (WebqroomApplication) RuntimeEnvironment.getApplication();
    assertTrue(app.getGameHost() instanceof Ffjm);
    assertTrue(app.getConfigHolder() instanceof UsConfig);
    // The US region config comes with the US default locale.
    assertEquals(Locale.US, Locale.getDefault());
  }

  @Test
  public void withoutAGameClassTheAppHasNoGameAndTheLauncherEnds() {
    WebqroomApplication app = (WebqroomApplication) RuntimeEnvironment.getApplication();
    // Clearing the package metadata and running onCreate again makes the application start with no
    // game.
    shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
    app.onCreate();
    assertNull(app.getGameHost());
    ActivityController<V2WebqroomActivity> launcher = Robolectric.buildActivity(V2WebqroomActivity.class).create();
    assertTrue(launcher.get().isFinishing());
    launcher.destroy();
  }

  @Test
  public void logoButtonTakesTheImageWidthAtItsLayoutHeight() {
    Host activity = Robolectric.buildActivity(Host.class).get();
    // Set by hand, since this activity is built but never created.
    activity.regionConfig = new UsConfig();
    View header = activity.getLayoutInflater().inflate(Resources.Layout.wq_game_header, null);
    Button logo = (Button) header.findViewById(Resources.Ids.wq_game_logo_button);
    // The width is scaled from the image by the layout height: 66 * 44 / 44 = 66.
    ButtonUtil.setBackgroundWithWidth(activity, logo);
    // wq_logo is 66x44 px and the button 44 dp high at density 1.
    assertEquals(66, logo.getMinWidth());
  }

  @Test
  public void eulaLinkOpensTheTermsOncePerTap() {
    Host activity = Robolectric.buildActivity(Host.class).get();
    new FfjmMakeConfirmEULAPPScreen(activity);
    View link = activity.findViewById(Resources.Ids.wq_eulapp_link);
    long t = SystemClock.uptimeMillis();
    for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
      // Down, move and up at the same point form a single tap; only one VIEW intent may come of
      // it.
      link.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
    }
    Intent opened = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, opened.getAction());
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void urlWithoutHostIsNotInGame() {
    // A mailto URL has no host, so it must be judged outside the game.
    assertFalse(new Ffjm().isInGameURL("mailto:someone@example.com"));
  }

  @Test
  public void gcMonitorLeavesOtherAsyncTasksRunning() throws Exception {
    Host activity = Robolectric.buildActivity(Host.class).get();
    MemoryGcMonitor monitor = new MemoryGcMonitor(activity, 1.3);
    // While the monitor runs, an unrelated AsyncTask must still get to run within five seconds.
    monitor.start();
    try {
      final CountDownLatch ran = new CountDownLatch(1);
      new AsyncTask<Void, Void, Void>() {
        @Override
        protected Void doInBackground(Void... params) {
          ran.countDown();
          return null;
        }
      }.execute();
      assertTrue(ran.await(5, TimeUnit.SECONDS));
    } finally {
      // Stopped in finally so a failed wait still leaves no monitor running.
      monitor.stop();
    }
  }
}
