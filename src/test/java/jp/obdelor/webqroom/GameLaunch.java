package jp.obdelor.webqroom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.SdkStandIn;
import com.ralnevan.ww.android.ui.LoginActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import jp.obdelor.webqroom.v2.V2WebqroomActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.GameArea;

/** Starts the stand-ins, points the app's settings at them and runs the launcher as a person would. */
public final class GameLaunch {
  public final SdkStandIn standIn;
  public final GameArea game;
  public ActivityController<V2WebqroomActivity> controller;
  public V2WebqroomActivity activity;

  public GameLaunch() throws Exception {
    standIn = new SdkStandIn();
    game = GameArea.of(standIn.server);
    String host = standIn.server.host();
    File settings = new File(Environment.getExternalStorageDirectory(), ".ralnevan.debug.internal.json");
    Files.write(settings.toPath(), ("{\"regions\": {\"US\": {\"hostConfig\": {\"gameServerDomain\": \"" + host
        + "\", \"spWebDomain\": \"" + host + "\"}}}, \"sdk\": {\"platformHost\": \"" + host
        + "\", \"eventsHost\": \"" + host + "\"}}").getBytes(StandardCharsets.UTF_8));
  }

  /** The manifest's MAIN/LAUNCHER activity, created, started and resumed. */
  public V2WebqroomActivity launch() {
    Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(RuntimeEnvironment.getApplication().getPackageName());
    ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
    main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
    controller = Robolectric.buildActivity(V2WebqroomActivity.class, main).setup();
    activity = controller.get();
    // The SDK is one per process, and the tests share a process: start logged out.
    Ralnevan.__private.getSession().getTokenStore().clearTokens();
    Ralnevan.__private.getSession().setUser(null);
    Ralnevan.__private.loginRegInFlight.set(false);
    Ralnevan.__private.uiActivityInFlight.set(false);
    return activity;
  }

  /** Time passes on the main thread. */
  public static void wait(int millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  public static void tap(View view) {
    long t = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
  }

  /** The SDK's login screen the launcher opened. */
  public LoginActivity loginScreen() {
    Intent intent = shadowOf(activity).getNextStartedActivity();
    if (intent == null || !LoginActivity.class.getName().equals(intent.getComponent().getClassName())) {
      throw new AssertionError("no login screen: " + intent);
    }
    return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
  }

  public static void logIn(LoginActivity screen, String username, String password) {
    ((EditText) screen.findViewById(Ralnevan.__private.getViewId("UsernameEditText"))).setText(username);
    ((EditText) screen.findViewById(Ralnevan.__private.getViewId("PasswordEditText"))).setText(password);
    screen.findViewById(Ralnevan.__private.getViewId("LoginButton")).performClick();
  }

  public WebView gameWebView() {
    return (WebView) activity.findViewById(Resources.Ids.wq_game_webview);
  }

  /** Waits until the game WebView is asked for a page whose path starts with path, then reports it loaded. */
  public String awaitPage(String path) throws InterruptedException {
    SdkStandIn.await(() -> {
      wait(100);
      WebView web = gameWebView();
      String url = web == null ? null : shadowOf(web).getLastLoadedUrl();
      return url != null && url.startsWith("http://" + standIn.server.host() + path);
    });
    WebView web = gameWebView();
    String url = shadowOf(web).getLastLoadedUrl();
    // The WebView tells its client the page loaded and keeps it in its history as the page shown
    // (the javascript: URLs the app loads meanwhile run in that page).
    shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
    shadowOf(web).getWebViewClient().onPageFinished(web, url);
    shadowOf(web).pushEntryToHistory(url);
    wait(1000);
    return url;
  }

  /** Lets time pass until the view shows; returns it. */
  public View awaitView(int id) throws InterruptedException {
    SdkStandIn.await(() -> {
      wait(100);
      View v = activity.findViewById(id);
      return v != null && v.isShown();
    });
    return activity.findViewById(id);
  }

  /** Launch, splash, EULA (shown on the first run: a tap closes it), the SDK's login screen. */
  public LoginActivity toLoginScreen() throws Exception {
    launch();
    tap(awaitView(Resources.Ids.wq_eulappbg));
    SdkStandIn.await(() -> {
      wait(100);
      return shadowOf(activity).peekNextStartedActivity() != null;
    });
    return loginScreen();
  }

  /** To the login screen, login as the user, game session, top page. */
  public V2WebqroomActivity toTopPage(String username, String password) throws Exception {
    logIn(toLoginScreen(), username, password);
    awaitPage("/_ffjm_top");
    return activity;
  }

  /** The dialog on screen, with its message. */
  public static AlertDialog dialog(int message) {
    if (!dialogSays(message)) {
      throw new AssertionError("no dialog saying " + RuntimeEnvironment.getApplication().getString(message));
    }
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  public static boolean dialogSays(int message) {
    return dialogShowing() && ShadowDialog.getLatestDialog() instanceof AlertDialog
        && RuntimeEnvironment.getApplication().getString(message)
            .equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()));
  }

  public static boolean dialogShowing() {
    return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
  }

  public static PopupWindow popup() {
    return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
  }

  /** The activity the launcher started, once it started one, as the system brings it up. */
  @SuppressWarnings("unchecked")
  public ActivityController<Activity> startedActivity() throws Exception {
    SdkStandIn.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
    Intent intent = shadowOf(activity).getNextStartedActivity();
    return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent)
        .setup();
  }
}
