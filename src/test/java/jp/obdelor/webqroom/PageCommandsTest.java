package jp.obdelor.webqroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.ralnevan.global.android.SdkStandIn;
import com.ralnevan.global.android.social.common.CommonAPIBase;
import com.ralnevan.ww.a1174.FINAL_FANTASY_AIRBORNE_BRIGADE_Android.R;
import com.ralnevan.ww.android.ui.LoginActivity;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import jp.obdelor.webqroom.v2.V2WebqroomActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BankArea;
import standin.StandInServer;

/** The game page's bridge commands, from their URLs to their results against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "jp.obdelor.webqroom")
public class PageCommandsTest {
  private GameLaunch launch;
  private BankArea bank;
  /**
   * Platform id returned by addUser; bank balances are keyed by it rather than by the login name.
   */
  private String annId;
  private V2WebqroomActivity activity;

  @Before
  public void setUp() throws Exception {
    // The user and the item are added before toTopPage logs ann in, so the login and every later
    // purchase find them.
    launch = new GameLaunch();
    annId = launch.standIn.platform.addUser("ann", "pw", "Ann");
    bank = BankArea.of(launch.standIn.server);
    bank.addItem("potion", "Potion", 100);
    activity = launch.toTopPage("ann", "pw");
  }

  @After
  public void tearDown() {
    launch.standIn.server.stop();
  }

  /** The page goes to a command's URL. */
  private void command(String url) {
    WebView web = launch.gameWebView();
    // shouldOverrideUrlLoading returning true means the client took the URL as a command instead
    // of loading it, so an unrecognized URL fails the test here.
    assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
  }

  /** The page's purchase callback once it was called. */
  private String purchaseAnswer() throws InterruptedException {
    // The callback reaches the page as a script loaded into the WebView; String.valueOf turns a
    // null last URL into a string, so the poll keeps waiting instead of throwing.
    SdkStandIn.await(() -> String.valueOf(shadowOf(launch.gameWebView()).getLastLoadedUrl()).contains("dispatchCompleteEvent"));
    String js = shadowOf(launch.gameWebView()).getLastLoadedUrl();
    // Drops everything before the call, so callers compare from the call onward, e.g.
    // dispatchCompleteEvent('7',null,'null');
    return js.substring(js.indexOf("dispatchCompleteEvent("));
  }

  /** The SDK's confirm dialog, on the transaction screen the launcher opened, among all shown. */
  private AlertDialog confirm() throws Exception {
    launch.startedActivity();
    // One-element array so the polling lambda can hand its result out.
    AlertDialog[] found = new AlertDialog[1];
    SdkStandIn.await(() -> {
      for (Dialog d : ShadowDialog.getShownDialogs()) {
        // Matching on the item name in the message skips other open dialogs; if several match, the
        // last one found is kept.
        if (d instanceof AlertDialog && d.isShowing()
            && String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains("Potion")) {
          found[0] = (AlertDialog) d;
        }
      }
      return found[0] != null;
    });
    return found[0];
  }

  private static void click(AlertDialog dialog, int button) {
    dialog.getButton(button).performClick();
    // Follows every click, as after each broadcast in these tests.
    GameLaunch.wait(0);
  }

  @Test
  public void purchaseWithEnoughCoinsDebitsClosesAndAnswersThePage() throws Exception {
    // 500 coins, two potions at 100 each: 500 - 2 * 100 = 300 remains, and the callback id 7 comes
    // back with no error code.
    bank.setBalance(annId, 500);
    command("sphybrid:///purchase_item#item_id=potion&qty=2&cbid=7");
    click(confirm(), DialogInterface.BUTTON_POSITIVE);
    assertEquals("dispatchCompleteEvent('7',null,'null');", purchaseAnswer());
    assertEquals(300, bank.balance(annId));
    // A successful purchase must reach the server's close-transaction endpoint.
    assertTrue(launch.standIn.server.received().stream().anyMatch(c -> c.path.equals("/_ffjm_close_transaction")));
  }

  @Test
  public void purchaseWithTooFewCoinsOffersTheBank() throws Exception {
    // 50 coins is below the 100 price, so the page gets code 120 and the offer to open the bank;
    // the balance stays at 50.
    bank.setBalance(annId, 50);
    command("sphybrid:///purchase_item#item_id=potion&qty=1&cbid=1");
    SdkStandIn.await(() -> GameLaunch.dialogSays(Resources.Strings.Dialogs_12));
    assertEquals("dispatchCompleteEvent('1',120,'not enough coins');", purchaseAnswer());
    click(GameLaunch.dialog(Resources.Strings.Dialogs_12), DialogInterface.BUTTON_POSITIVE);
    assertEquals("com.ralnevan.ww.android.bank.ui.USBankActivity",
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    assertEquals(50, bank.balance(annId));
  }

  @Test
  public void cancelledPurchaseCancelsTheTransactionAndAnswers400() throws Exception {
    // The negative button rejects the purchase: the page gets code 400, the first transaction ends
    // canceled, nothing is debited and no close request is sent.
    bank.setBalance(annId, 500);
    command("sphybrid:///purchase_item#item_id=potion&qty=1&cbid=2");
    click(confirm(), DialogInterface.BUTTON_NEGATIVE);
    assertTrue(purchaseAnswer().startsWith("dispatchCompleteEvent('2',400,"));
    SdkStandIn.await(() -> "canceled".equals(bank.state("txn-1")));
    assertEquals(500, bank.balance(annId));
    assertFalse(launch.standIn.server.received().stream().anyMatch(c -> c.path.equals("/_ffjm_close_transaction")));
  }

  @Test
  public void logoutEndsTheSessionHidesTheGameAndLogsInAgain() throws Exception {
    String gamePage = activity.getGameHost().gameServerURL() + "/";
    // The login left a session cookie for the game host; logout must empty it.
    assertTrue(CookieManager.getInstance().getCookie(gamePage).contains("session_id="));
    command("webqroom:///logout");
    click(GameLaunch.dialog(Resources.Strings.Dialogs_18), DialogInterface.BUTTON_POSITIVE);
    SdkStandIn.await(() -> !activity.gameHeaderView.isShown());
    // The pattern needs at least one character after session_id=, so an empty session_id= entry
    // still counts as logged out.
    assertFalse(String.valueOf(CookieManager.getInstance().getCookie(gamePage)).matches(".*session_id=[^;]+.*"));
    assertFalse(CommonAPIBase.__private.hasValidSession());

    // Logging in again goes through the LoginActivity that logout started, and must restore both
    // the header and a session cookie.
    GameLaunch.logIn((LoginActivity) launch.startedActivity().get(), "ann", "pw");
    launch.awaitPage("/_ffjm_top");
    assertTrue(activity.gameHeaderView.isShown());
    assertTrue(CookieManager.getInstance().getCookie(gamePage).contains("session_id="));
  }

  /** What C2DM delivers for a push to the player. */
  private void push(String tag, String message, String callBack) throws Exception {
    // The message and the callback page travel in the intent; collapseKey doubles as the
    // notification tag that pushBehind looks up.
    Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE")
        .setPackage(activity.getPackageName())
        .putExtra("id", "n-1").putExtra("message", message).putExtra("collapseKey", tag)
        .putExtra("extras", new JSONObject().put("call_back_func", callBack).toString());
    activity.sendBroadcast(receive);
    GameLaunch.wait(0);
  }

  @Test
  public void balanceButtonBankAndFriendPickerOpenFromThePage() throws Exception {
    bank.setBalance(annId, 500);
    // The balance button is added to the game container, so its index is the old child count.
    int views = activity.getGameContainer().getChildCount();
    command("sphybrid:///show_balance_button");
    SdkStandIn.await(() -> activity.getGameContainer().getChildCount() == views + 1);
    View button = activity.getGameContainer().getChildAt(views);
    assertTrue(button.isShown());
    command("sphybrid:///show_bank_ui");
    // The person looks at the bank screen and closes it.
    ActivityController<Activity> bankScreen = launch.startedActivity();
    assertEquals("USBankActivity", bankScreen.get().getClass().getSimpleName());
    // Closing the bank screen returns control to the game before the next command.
    bankScreen.pause().stop().destroy();
    command("sphybrid:///open_friend_picker");
    assertEquals("com.ralnevan.ww.android.social.ui.USFriendPickerActivity",
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    // Each new page starts without it.
    activity.findViewById(R.id.game_footer_button1).performClick();
    launch.awaitPage("/_ffjm_my");
    assertFalse(button.isShown());
  }

  @Test
  public void reauthorizeOpensANewSessionThenReloadsOrGoesToItsRedirect() throws Exception {
    String before = CookieManager.getInstance().getCookie(activity.getGameHost().gameServerURL() + "/");
    command("sphybrid:///reauthorize");
    // Without a url parameter, reauthorize reloads the current page exactly once and replaces the
    // session cookie.
    SdkStandIn.await(() -> shadowOf(launch.gameWebView()).getReloadInvocations() == 1);
    assertFalse(before.equals(CookieManager.getInstance().getCookie(activity.getGameHost().gameServerURL() + "/")));
    // Uri.encode keeps the target URL intact inside the fragment parameter.
    command("sphybrid:///reauthorize#url=" + Uri.encode(activity.getGameHost().gameServerURL() + "/_ffjm_my"));
    launch.awaitPage("/_ffjm_my");
  }

  @Test
  public void aReauthorizeCutOffByAPauseDoesNotTimeOutTheNextOne() throws Exception {
    CountDownLatch answer = new CountDownLatch(1);
    AtomicInteger calls = new AtomicInteger();
    // The first authorize request blocks until the latch opens; every request, including the held
    // one once released, then fails with 500.
    launch.standIn.server.route("GET", "/_ffjm_authorize", call -> {
      if (calls.incrementAndGet() == 1) {
        answer.await();
      }
      return StandInServer.Reply.text(500, "text/plain", "down");
    });
    int toasts = ShadowToast.shownToastCount();
    command("sphybrid:///reauthorize");
    SdkStandIn.await(() -> calls.get() == 1);
    // Pausing and resuming cuts off the pending first reauthorize.
    launch.controller.pause().resume();
    GameLaunch.wait(20000);
    // The second reauthorize fails straight away and shows one toast; Dialogs_5 must not appear
    // even after further waiting.
    command("sphybrid:///reauthorize");
    SdkStandIn.await(() -> ShadowToast.shownToastCount() == toasts + 1);
    GameLaunch.wait(10000);
    assertFalse(GameLaunch.dialogSays(Resources.Strings.Dialogs_5));
    // The held request's late answer lands here, not in the next test.
    answer.countDown();
    SdkStandIn.await(() -> ShadowToast.shownToastCount() == toasts + 2);
  }

  @Test
  public void readyHandshakeAndGameCommandsHideTheFooterAndPlayTheMovieUntilSkipped() throws Exception {
    // One-element array lets the listener record the call; the handshake runs synchronously, so it
    // is checked right after the command.
    boolean[] ready = new boolean[1];
    activity.getGameWebComponent().addSPHybridListener(new WebQroomHandler.SPHybridListener() {
      public void onSPHybridReadyDone() {
        ready[0] = true;
      }
    });
    command("webqroom:///dispatchSPHybridReadyDoneEvent");
    assertTrue(ready[0]);
    command("webqroom:///disable_game_footer");
    assertFalse(activity.findViewById(R.id.game_footer_button1).isShown());
    command("webqroom:///play_movie");
    View skip = activity.findViewById(R.id.videoSkipButton);
    assertTrue(skip.isShown());
    skip.performClick();
    // Skipping the movie removes the video view from the layout, not just hides it.
    assertEquals(null, activity.findViewById(R.id.videoView));
  }

  @Test
  public void c2dmRegistrationKeepsTheIdUntilUnregistered() throws Exception {
    SharedPreferences c2dm = activity.getSharedPreferences("c2dm", Context.MODE_PRIVATE);
    // Each broadcast copies this base intent, so the two extras never end up on the same intent.
    Intent registration = new Intent("com.google.android.c2dm.intent.REGISTRATION").setPackage(activity.getPackageName());
    activity.sendBroadcast(new Intent(registration).putExtra("registration_id", "reg-1"));
    GameLaunch.wait(0);
    // A registration is stored in the "c2dm" preferences, and an unregistered extra removes the
    // key altogether.
    assertEquals("reg-1", c2dm.getString("registration_id", null));
    activity.sendBroadcast(new Intent(registration).putExtra("unregistered", activity.getPackageName()));
    GameLaunch.wait(0);
    assertFalse(c2dm.contains("registration_id"));
  }

  @Test
  public void pushInFrontShowsAToast() throws Exception {
    // A push without extras carries no payload: nothing shows.
    activity.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(activity.getPackageName()));
    GameLaunch.wait(0);
    assertEquals(null, ShadowToast.getTextOfLatestToast());
    push("news", "Raid%20starts", "_ffjm_event_top");
    // The message arrives URL-encoded and the toast shows it decoded, %20 becoming a space.
    assertEquals("Raid starts", ShadowToast.getTextOfLatestToast());
    NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    // While the game is in front, a push produces a toast and no notification.
    assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
  }

  @Test
  public void pushBehindIsANotificationWhoseTapLoadsItsPage() throws Exception {
    // Pausing and stopping puts the game behind, so both pushes become notifications.
    launch.controller.pause().stop();
    push("news", "Raid%20starts", "_ffjm_event_top");
    push("gift", "A%20gift", "_ffjm_my");
    NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    // Looked up by tag "news" and id 0; the "gift" push posts under its own tag.
    Notification shown = shadowOf(notifications).getNotification("news", 0);
    assertEquals("Raid starts", String.valueOf(shown.tickerText));
    assertEquals(R.drawable.ic_stat_notification, shown.icon);

    Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
    // Delivering the tapped intent and bringing the activity back loads that push's callback page.
    launch.controller.newIntent(tap).restart().resume();
    launch.awaitPage("/_ffjm_event_top");
  }

  @Test
  public void tweetSharesTheTextWithThePageImageOnce() throws Exception {
    command("webqroom:///tweet#text=Victory&image=shot");
    WebView web = launch.gameWebView();
    // The command first sends the page a script that reads the image element named by the image
    // parameter.
    assertTrue(shadowOf(web).getLastLoadedUrl().contains("getElementById('shot')"));
    boolean[] confirmed = new boolean[1];
    JsResult result = new JsResult(new JsResult.ResultReceiver() {
      public void onJsResultComplete(JsResult r) {
        confirmed[0] = r.getResult();
      }
    });
    // The page answers the script with its image's data: URL (a 1x1 PNG).
    String png = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
    // The page's answer arrives as an alert; returning true with a confirmed result means the app
    // consumed it instead of showing it.
    assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, web.getUrl(), "data:image/png;base64," + png, result));
    assertTrue(confirmed[0]);
    Intent share = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_SEND, share.getAction());
    assertEquals("Victory", share.getStringExtra(Intent.EXTRA_TEXT));
    // The share carries the tweet text and the image's PNG type.
    assertEquals("image/png", share.getType());

    // The page's next alert is the page's own again.
    shadowOf(web).getWebChromeClient().onJsAlert(web, web.getUrl(), "Saved", new JsResult(r -> { }));
    // Only the one alert after a tweet command is taken as image data; a later alert starts no
    // share.
    assertEquals(null, shadowOf(activity).getNextStartedActivity());
  }
}
