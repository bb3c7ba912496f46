/*
 * Runs the game's launcher activity through GameLaunch against the SdkStandIn server. Each test
 * gets a fresh GameLaunch, which points the app's settings at the server, and a platform user ann;
 * tearDown stops the server. Tests walk splash, EULA, the SDK's login screen, game session and top
 * page, then act on the header, footer, menu, back key and dialogs, checking the game WebView's
 * URLs, the started intents, the dialogs and the requests the server received. Time moves with
 * GameLaunch.wait on the main looper, so the splash and the 30 s session timeout pass without real
 * waiting. Two nested application classes change the game host and are chosen per test with
 * @Config(application).
 */
package jp.obdelor.webqroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.SdkStandIn;
import com.ralnevan.ww.a1174.FINAL_FANTASY_AIRBORNE_BRIGADE_Android.Ffjm;
import com.ralnevan.ww.a1174.FINAL_FANTASY_AIRBORNE_BRIGADE_Android.R;
import com.ralnevan.ww.android.ui.LoginActivity;

import java.util.concurrent.CountDownLatch;

import jp.obdelor.webqroom.v2.V2WebqroomActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystem;

import standin.BankArea;
import standin.StandInServer;

/** The launcher's jobs, from the screen to their results against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
// The shell's clock reads (splash) follow the main looper's clock.
@Config(instrumentedPackages = "jp.obdelor.webqroom")
public class LauncherTest {
  private GameLaunch launch;
  /**
   * ann's platform user id, which the launcher must report as the game user id and put in the
   * friends page URL.
   */
  private String annId;

  @Before
  public void setUp() throws Exception {
    launch = new GameLaunch();
    annId = launch.standIn.platform.addUser("ann", "pw", "Ann");
  }

  @After
  public void tearDown() {
    launch.standIn.server.stop();
  }

  private String url() {
    return shadowOf(launch.gameWebView()).getLastLoadedUrl();
  }

  @Test
  public void startShowsSplashThenEulaOnceThenLoginThenTheTopPageWithHeaderAndFooter() throws Exception {
    V2WebqroomActivity activity = launch.launch();
    // Advances the main looper's clock to 2990 ms after the splash started: if 300 ms have passed,
    // it waits 2690 ms; at that point the EULA must not be on screen yet.
    long splashStart = activity.splashScreen.getStartTime();
    GameLaunch.wait((int) (2990 - (ShadowSystem.currentTimeMillis() - splashStart)));
    assertNull(activity.findViewById(Resources.Ids.wq_eulappbg));
    // awaitView moves time in 100 ms steps until the EULA is shown.
    View eula = launch.awaitView(Resources.Ids.wq_eulappbg);
    // Nothing is started while the EULA is up; the login screen waits for the tap.
    assertNull(shadowOf(activity).getNextStartedActivity());
    GameLaunch.tap(eula);
    GameLaunch.wait(1000);
    // One second after the tap the EULA view is gone.
    assertNull(activity.findViewById(Resources.Ids.wq_eulappbg));
    GameLaunch.logIn(launch.loginScreen(), "ann", "pw");
    launch.awaitPage("/_ffjm_top");
    // The game session is for the platform user who logged in.
    assertEquals(annId, activity.getGameUserId());
    assertEquals(View.VISIBLE, launch.gameWebView().getVisibility());
    assertTrue(activity.gameHeaderView.isShown());
    assertTrue(activity.findViewById(R.id.game_footer_button1).isShown());
    // Once the top page is up, the game WebView is visible and the loading view is gone.
    assertEquals(View.GONE, activity.loadingView.getVisibility());
    // After the login the app turns push notifications on.
    SdkStandIn.await(() -> launch.standIn.server.received().stream()
        .anyMatch(c -> c.method.equals("PUT") && c.path.equals("/v1/notifications/@me/enabled")));

    // The next run goes from the splash straight to the login.
    launch.controller.pause().stop().destroy();
    // launch() also clears the SDK's tokens, user and in-flight flags, so this second run again
    // has to reach the login screen.
    launch.launch();
    // Time moves in 10 ms steps until the launcher starts an activity.
    SdkStandIn.await(() -> {
      GameLaunch.wait(10);
      return shadowOf(launch.activity).peekNextStartedActivity() != null;
    });
    // The EULA is not shown again on the second run.
    assertNull(launch.activity.findViewById(Resources.Ids.wq_eulappbg));
    // loginScreen fails unless the started activity is the SDK's LoginActivity.
    launch.loginScreen();
  }

  @Test
  public void aRefusedPasswordCanBeTypedAgainAndTheRightOneReachesTheTopPage() throws Exception {
    LoginActivity screen = launch.toLoginScreen();
    GameLaunch.logIn(screen, "ann", "wrong");
    // A refused password shows up as an error on the password field.
    SdkStandIn.await(() -> ((EditText) screen.findViewById(Ralnevan.__private.getViewId("PasswordEditText"))).getError() != null);
    GameLaunch.wait(1000);
    // After a refusal the login screen stays open and no dialog appears, so the password can be
    // typed again.
    assertFalse(screen.isFinishing());
    assertFalse(GameLaunch.dialogShowing());
    GameLaunch.logIn(screen, "ann", "pw");
    launch.awaitPage("/_ffjm_top");
    // The successful login finishes the login screen.
    assertTrue(screen.isFinishing());
    assertFalse(GameLaunch.dialogShowing());
  }

  @Test
  public void loginCancelFinishesTheGame() throws Exception {
    // Backing out of the login screen ends the whole game, not just the screen.
    launch.toLoginScreen().onBackPressed();
    SdkStandIn.await(() -> launch.activity.isFinishing());
  }

  @Test
  public void sessionErrorOffersTheQuitDialog() throws Exception {
    // The session request answers 500, which must end in the quit dialog.
    launch.standIn.server.route("POST", "/_ffjm_session", call -> StandInServer.Reply.text(500, "text/plain", "down"));
    GameLaunch.logIn(launch.toLoginScreen(), "ann", "pw");
    SdkStandIn.await(() -> GameLaunch.dialogShowing());
    // dialog fails unless the latest dialog is showing with this message.
    AlertDialog quit = GameLaunch.dialog(Resources.Strings.Dialogs_5);
    quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    GameLaunch.wait(0);
    GameLaunch.wait(0);
    assertTrue(launch.activity.isFinishing());
  }

  @Test
  public void sessionTakingOver30sShowsTheTimeoutDialog() throws Exception {
    // The latch holds the authorize answer on the server thread, so the session stays pending
    // while the test moves the clock.
    CountDownLatch answer = new CountDownLatch(1);
    launch.standIn.server.route("GET", "/_ffjm_authorize", call -> {
      answer.await();
      return StandInServer.Reply.json(200, new JSONObject());
    });
    GameLaunch.logIn(launch.toLoginScreen(), "ann", "pw");
    // The clock is counted from the moment the authorize request reached the server.
    SdkStandIn.await(() -> {
      GameLaunch.wait(10);
      return launch.standIn.server.received().stream().anyMatch(c -> c.path.equals("/_ffjm_authorize"));
    });
    // At 29 s no dialog yet; one more second brings up the timeout dialog.
    GameLaunch.wait(29000);
    assertFalse(GameLaunch.dialogShowing());
    GameLaunch.wait(1000);
    GameLaunch.dialog(Resources.Strings.Dialogs_5).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    GameLaunch.wait(0);
    // Its positive button finishes the launcher.
    assertTrue(launch.activity.isFinishing());
    // The held request's late answer still reaches the finishing activity (its dialog): here, not in the next test.
    answer.countDown();
    SdkStandIn.await(() -> {
      GameLaunch.wait(10);
      return GameLaunch.dialogShowing();
    });
  }

  @Test
  public void headerGoesBackReloadsGoesHomeAndOpensTheCommunity() throws Exception {
    V2WebqroomActivity activity = launch.toTopPage("ann", "pw");
    View header = activity.gameHeaderView;
    // Footer button 2 loads the quest area; awaitPage also puts it in the WebView history above
    // the top page.
    activity.findViewById(R.id.game_footer_button2).performClick();
    launch.awaitPage("/_ffjm_qst_area");
    WebView web = launch.gameWebView();
    header.findViewById(Resources.Ids.wq_game_back_button).performClick();
    // The back button steps the WebView history back to the top page.
    assertEquals("/_ffjm_top", Uri.parse(web.copyBackForwardList().getCurrentItem().getUrl()).getPath());
    header.findViewById(Resources.Ids.wq_game_reload_button).performClick();
    // The reload button reloads the WebView once.
    assertEquals(1, shadowOf(web).getReloadInvocations());
    activity.findViewById(R.id.game_footer_button2).performClick();
    // From the quest area, the home button loads the top page again.
    header.findViewById(Resources.Ids.wq_game_home_button).performClick();
    launch.awaitPage("/_ffjm_top");
    header.findViewById(Resources.Ids.wq_community_button).performClick();
    // With the default game host, the community button opens the SDK's profile screen.
    assertEquals("com.ralnevan.ww.android.social.ui.USUserProfileTabActivity",
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void linksToGamePagesLoadInTheGameAndOthersGoOut() throws Exception {
    V2WebqroomActivity activity = launch.toTopPage("ann", "pw");
    WebView web = launch.gameWebView();
    // A link to the game's own host returns false, so the WebView loads it itself and no activity
    // is started.
    assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
        "http://" + launch.standIn.server.host() + "/_ffjm_qst_area"));
    assertNull(shadowOf(activity).getNextStartedActivity());
    // Any other host is taken over and sent out as an intent carrying that URL.
    assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://example.com/news"));
    assertEquals("https://example.com/news", shadowOf(activity).getNextStartedActivity().getDataString());
  }

  @Test
  public void footerAndMenuLoadTheirPagesAsTheSessionEnablesThem() throws Exception {
    // These buttons are disabled on the game area before the session starts, so the session hands
    // their state to the launcher.
    launch.game.setButton("footer_quest", false);
    launch.game.setButton("menu_bank", false);
    V2WebqroomActivity activity = launch.toTopPage("ann", "pw");
    // The quest footer button comes up disabled, as set above.
    assertFalse(activity.findViewById(R.id.game_footer_button2).isEnabled());
    activity.findViewById(R.id.game_footer_button1).performClick();
    launch.awaitPage("/_ffjm_my");
    activity.findViewById(R.id.game_footer_button5).performClick();
    // Footer button 5 opens the menu as a popup window; its bank item is disabled as set above.
    View menu = GameLaunch.popup().getContentView();
    assertTrue(GameLaunch.popup().isShowing());
    assertFalse(menu.findViewById(R.id.game_menu_items_bank).isEnabled());
    // Choosing friends messages closes the popup and loads a game page whose URL carries ann's id.
    menu.findViewById(R.id.game_menu_friends_messages).performClick();
    assertFalse(GameLaunch.popup().isShowing());
    assertTrue(launch.awaitPage("/_ffjm_").contains(annId));
  }

  @Test
  public void backKeyGoesBackInTheGameThenAsksToQuit() throws Exception {
    V2WebqroomActivity activity = launch.toTopPage("ann", "pw");
    // Footer button 4 loads the event top page on top of the top page in the history.
    activity.findViewById(R.id.game_footer_button4).performClick();
    launch.awaitPage("/_ffjm_event_top");
    // The first back key goes back one step in the WebView, leaving no more history.
    activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertEquals(1, shadowOf(launch.gameWebView()).getGoBackInvocations());
    assertFalse(launch.gameWebView().canGoBack());
    assertFalse(GameLaunch.dialogShowing());
    // With no history left, the back key asks to quit; the negative button keeps the game running
    // and the positive one finishes it.
    activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    AlertDialog quit = GameLaunch.dialog(Resources.Strings.Dialogs_1);
    quit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    GameLaunch.wait(0);
    assertFalse(activity.isFinishing());
    activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    GameLaunch.dialog(Resources.Strings.Dialogs_1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    GameLaunch.wait(0);
    assertTrue(activity.isFinishing());
  }

  @Test
  public void eachNewSessionCancelsThePurchasesLeftPending() throws Exception {
    BankArea bank = BankArea.of(launch.standIn.server);
    bank.addItem("potion", "Potion", 100);
    // A purchase is left pending for ann before she logs in.
    String pending = bank.createTransaction(annId, "potion", 1, "");
    launch.toTopPage("ann", "pw");
    // Starting the game session cancels it on the bank.
    SdkStandIn.await(() -> "canceled".equals(bank.state(pending)));
  }

  /** The game without a consumer key, which the SDK refuses at its initialisation. */
  public static class NoKeyGameApp extends WebqroomApplication {
    /**
     * Made on first request and kept, so every caller gets the same game host, whose consumer key
     * is empty.
     */
    private GameHost game;

    @Override
    public GameHost getGameHost() {
      if (game == null) {
        game = new Ffjm() {
          @Override
          public String consumerKey() {
            return "";
          }
        };
      }
      return game;
    }
  }

  @Test
  @Config(application = NoKeyGameApp.class)
  public void aRefusedSdkInitialisationLeavesTheLauncherRunning() {
    // Built without GameLaunch.launch, so the SDK's refused initialisation happens during setup.
    ActivityController<V2WebqroomActivity> launcher = Robolectric.buildActivity(V2WebqroomActivity.class).setup();
    // A pause and resume after the refusal still leaves the launcher running.
    launcher.pause().resume();
    assertFalse(launcher.get().isFinishing());
    launcher.pause().stop().destroy();
  }

  /** The game as one whose community button shows the dashboard. */
  public static class DashboardGameApp extends WebqroomApplication {
    private GameHost game;

    @Override
    public GameHost getGameHost() {
      // Made once and kept, as in NoKeyGameApp; only the community button action differs from
      // Ffjm.
      if (game == null) {
        game = new Ffjm() {
          @Override
          public CommunityButtonAction communityButtonAction() {
            return CommunityButtonAction.SHOW_DASHBOARD;
          }
        };
      }
      return game;
    }
  }

  @Test
  @Config(application = DashboardGameApp.class)
  public void dashboardFlipsInLoadsOnceAndBackKeyFlipsOut() throws Exception {
    V2WebqroomActivity activity = launch.toTopPage("ann", "pw");
    WebView dashboard = (WebView) activity.findViewById(Resources.Ids.wq_dashboard_webview);
    // The community button flips the view flipper to the dashboard and loads it from the server's
    // host root.
    activity.gameHeaderView.findViewById(Resources.Ids.wq_community_button).performClick();
    assertEquals(1, activity.viewFlipper.getDisplayedChild());
    assertEquals("http://" + launch.standIn.server.host(), shadowOf(dashboard).getLastLoadedUrl());
    // The back key flips back to the game without offering the quit dialog.
    activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertEquals(0, activity.viewFlipper.getDisplayedChild());
    assertFalse(GameLaunch.dialogShowing());

    // The person follows a link on the dashboard.
    dashboard.loadUrl("about:blank");
    activity.gameHeaderView.findViewById(Resources.Ids.wq_community_button).performClick();
    assertEquals(1, activity.viewFlipper.getDisplayedChild());
    // Reopening does not reload: the dashboard keeps the page the person went to.
    assertEquals("about:blank", shadowOf(dashboard).getLastLoadedUrl());
    activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertEquals(0, activity.viewFlipper.getDisplayedChild());
    assertFalse(GameLaunch.dialogShowing());
    activity.gameHeaderView.findViewById(Resources.Ids.wq_community_button).performClick();
    // The hide button also flips back to the game.
    activity.findViewById(Resources.Ids.wq_hide_dashboard_button).performClick();
    assertEquals(0, activity.viewFlipper.getDisplayedChild());
  }
}
