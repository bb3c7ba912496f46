package jp.obdelor.webqroom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.ralnevan.global.android.SdkStandIn;

import jp.obdelor.webqroom.v2.V2WebqroomActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.BankArea;

/** The game page's bridge commands, from their URLs to their results against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "jp.obdelor.webqroom")
public class PageCommandsTest {
  private GameLaunch launch;
  private BankArea bank;
  private String annId;
  private V2WebqroomActivity activity;

  @Before
  public void setUp() throws Exception {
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
    assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
  }

  /** The page's purchase callback once it was called. */
  private String purchaseAnswer() throws InterruptedException {
    SdkStandIn.await(() -> String.valueOf(shadowOf(launch.gameWebView()).getLastLoadedUrl()).contains("dispatchCompleteEvent"));
    String js = shadowOf(launch.gameWebView()).getLastLoadedUrl();
    return js.substring(js.indexOf("dispatchCompleteEvent("));
  }

  /** The SDK's confirm dialog, on the transaction screen the launcher opened. */
  private AlertDialog confirm() throws Exception {
    launch.startedActivity();
    SdkStandIn.await(() -> GameLaunch.dialogShowing() && ShadowDialog.getLatestDialog() instanceof AlertDialog
        && String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()).contains("Potion"));
    return (AlertDialog) ShadowDialog.getLatestDialog();
  }

  private static void click(AlertDialog dialog, int button) {
    dialog.getButton(button).performClick();
    GameLaunch.wait(0);
  }

  @Test
  public void purchaseWithEnoughCoinsDebitsClosesAndAnswersThePage() throws Exception {
    bank.setBalance(annId, 500);
    command("sphybrid:///purchase_item#item_id=potion&qty=2&cbid=7");
    click(confirm(), DialogInterface.BUTTON_POSITIVE);
    assertEquals("dispatchCompleteEvent('7',null,'null');", purchaseAnswer());
    assertEquals(300, bank.balance(annId));
    assertTrue(launch.standIn.server.received().stream().anyMatch(c -> c.path.equals("/_ffjm_close_transaction")));
  }

  @Test
  public void purchaseWithTooFewCoinsOffersTheBank() throws Exception {
    bank.setBalance(annId, 50);
    command("sphybrid:///purchase_item#item_id=potion&qty=1&cbid=1");
    SdkStandIn.await(() -> GameLaunch.dialogSays(Resources.Strings.Dialogs_12));
    click(GameLaunch.dialog(Resources.Strings.Dialogs_12), DialogInterface.BUTTON_POSITIVE);
    assertEquals("com.ralnevan.ww.android.bank.ui.USBankActivity",
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    assertEquals(50, bank.balance(annId));
  }

  @Test
  public void cancelledPurchaseCancelsTheTransactionAndAnswers400() throws Exception {
    bank.setBalance(annId, 500);
    command("sphybrid:///purchase_item#item_id=potion&qty=1&cbid=2");
    click(confirm(), DialogInterface.BUTTON_NEGATIVE);
    assertTrue(purchaseAnswer().startsWith("dispatchCompleteEvent('2',400,"));
    SdkStandIn.await(() -> "canceled".equals(bank.state("txn-1")));
    assertEquals(500, bank.balance(annId));
    assertFalse(launch.standIn.server.received().stream().anyMatch(c -> c.path.equals("/_ffjm_close_transaction")));
  }
}
