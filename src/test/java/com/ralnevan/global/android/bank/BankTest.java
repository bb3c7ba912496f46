/*
 * Runs the bank's debit flows, inventory lookups, coin screen and balance button against the
 * BankArea of an SdkStandIn server made for each test. start logs the test user in through the
 * server's login and session endpoints and stores the access token. It then seeds one 100-coin
 * item and two coin packages. stop frees TransactionLock, clears the tokens and stops the server.
 * Outcomes come back through callbacks into results, and SdkStandIn.await runs the main looper
 * until the expected count is there. Dialogs are found by the text of a title resource.
 */
package com.ralnevan.global.android.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler;
import com.ralnevan.global.android.SdkStandIn;
import com.ralnevan.global.android.lang.CancelableAPIStatus;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler.OnDialogResponseHandler;
import com.ralnevan.global.android.ui.ActivityLifeCycleEmitter;
import com.ralnevan.ww.android.bank.ui.BalanceButtonView;
import com.ralnevan.ww.android.bank.ui.USBankActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.BankArea;

/** The bank's jobs against the stand-in bank: debit flows, items, coin packages, the screens. */
@RunWith(RobolectricTestRunner.class)
public class BankTest {
  /** A host with a lifecycle emitter, so flows run as shards in it. */
  public static class Host extends Activity {
  }

  private SdkStandIn standIn;
  private BankArea bank;
  private String user;
  private Activity host;
  /**
   * Callback outcomes in arrival order: a Transaction, an Error, a status or a marker string,
   * depending on the test.
   */
  private final List<Object> results = new ArrayList<Object>();

  @Before
  public void start() throws Exception {
    standIn = new SdkStandIn();
    host = Robolectric.buildActivity(Host.class).setup().get();
    new ActivityLifeCycleEmitter(host);
    standIn.initialize(host);
    bank = BankArea.of(standIn.server);
    user = standIn.platform.addUser("ann", "pw", "Ann");
    // The login token from /v1/login is exchanged at /v1/session for the access token the SDK then
    // uses.
    String token = post("/v1/login", "username=ann&password=pw").getString("login_token");
    Ralnevan.__private.getSession().getTokenStore()
        .setAccessToken(post("/v1/session", "login_token=" + token).getString("access_token"));
    // The sword costs 100 coins, which the balance arithmetic below relies on.
    bank.addItem("sword", "Sword", 100);
    bank.addCoinPackage("coins_100", "$0.99", 100, "USD");
    bank.addCoinPackage("coins_500", "$3.99", 500, "USD");
  }

  @After
  public void stop() {
    // A flow a failed test left open must not hold the one lock for the next test.
    TransactionLock.unlock();
    Ralnevan.__private.getSession().getTokenStore().clearTokens();
    standIn.server.stop();
  }

  /**
   * Sends a form-encoded POST with consumer key "ck" and parses the reply as JSON. An error status
   * makes getInputStream throw, so a failed login fails start.
   */
  private JSONObject post(String path, String form) throws Exception {
    HttpURLConnection c = (HttpURLConnection) new URL(standIn.server.url() + path).openConnection();
    c.setRequestMethod("POST");
    c.setDoOutput(true);
    c.setRequestProperty("X-Consumer-Key", "ck");
    try (OutputStream out = c.getOutputStream()) {
      out.write(form.getBytes(StandardCharsets.UTF_8));
    }
    return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
  }

  private Debit.IContinueTransactionCallback recorder() {
    // Success records the Transaction, error records the Error, and any other status (cancel)
    // records the status itself.
    return (status, error, t) -> results.add(status == CancelableAPIStatus.success ? t
        : status == CancelableAPIStatus.error ? error : status);
  }

  /** Waits for a showing dialog whose title is the string named title. */
  private AlertDialog dialog(String title) throws Exception {
    // Every pass rescans all shown dialogs; when several showing alerts match the title, the last
    // one found is returned.
    String text = host.getString(Ralnevan.__private.getStringId(title));
    AlertDialog[] found = new AlertDialog[1];
    SdkStandIn.await(() -> {
      for (Dialog d : ShadowDialog.getShownDialogs()) {
        if (d instanceof AlertDialog && d.isShowing() && text.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
          found[0] = (AlertDialog) d;
        }
      }
      return found[0] != null;
    });
    return found[0];
  }

  /**
   * Idling the main looper lets the click's handlers run before the test goes on.
   */
  private void click(AlertDialog d, int button) {
    d.getButton(button).performClick();
    shadowOf(android.os.Looper.getMainLooper()).idle();
  }

  @Test
  public void continueWithEnoughCoinsAuthorizesAndDebits() throws Exception {
    bank.setBalance(user, 500);
    String id = bank.createTransaction(user, "sword", 3, "from the game");
    Debit.continueTransaction(host, id, recorder());
    AlertDialog confirm = dialog("purchase_item_title");
    String message = String.valueOf(shadowOf(confirm).getMessage());
    // 3 swords at 100 coins cost 300. The message shows that sum and the 500 balance, and
    // authorising leaves 500 - 300 = 200.
    assertTrue(message, message.contains("3 × Sword for 300 coins") && message.contains("500"));
    click(confirm, DialogInterface.BUTTON_POSITIVE);
    SdkStandIn.await(() -> results.size() == 1);

    assertEquals(Transaction.TransactionState.STATE_AUTHORIZED, ((Transaction) results.get(0)).getState());
    assertEquals(200, bank.balance(user));
    assertEquals("authorized", bank.state(id));
  }

  @Test
  public void logoutClosesTheFlowsDialogsAndKeepsItsTransaction() throws Exception {
    bank.setBalance(user, 500);
    String id = bank.createTransaction(user, "sword", 1, "");
    Debit.continueTransaction(host, id, recorder());
    AlertDialog confirm = dialog("purchase_item_title");
    // Logging out while the confirmation is open closes it without calling back, and the server
    // still holds the transaction as "new".
    Ralnevan.__private.getAuthManager().logout();
    shadowOf(android.os.Looper.getMainLooper()).idle();

    assertFalse(confirm.isShowing());
    assertTrue(results.isEmpty());
    assertEquals("new", bank.state(id));

    // Logging in again brings the same step back.
    String token = post("/v1/login", "username=ann&password=pw").getString("login_token");
    Ralnevan.__private.getSession().getTokenStore()
        .setAccessToken(post("/v1/session", "login_token=" + token).getString("access_token"));
    // After logging in again, the same confirmation shows once more; declining it now gives the
    // cancel result.
    Ralnevan.__private.login(host, new IRalnevanHttpResponseHandler.OnLoginResponseHandler() {
      public void onComplete(com.ralnevan.global.android.data.User u) { }
      public void onCancel() { }
      public void onError(Error error) { results.add(error); }
    });
    click(dialog("purchase_item_title"), DialogInterface.BUTTON_NEGATIVE);
    SdkStandIn.await(() -> results.size() == 1);
    assertEquals(CancelableAPIStatus.cancel, results.get(0));
  }

  @Test
  public void continueCanceledByThePlayerCancelsAtTheServer() throws Exception {
    bank.setBalance(user, 500);
    String id = bank.createTransaction(user, "sword", 1, "");
    Debit.continueTransaction(host, id, recorder());
    click(dialog("purchase_item_title"), DialogInterface.BUTTON_NEGATIVE);
    SdkStandIn.await(() -> results.size() == 1);

    assertEquals(CancelableAPIStatus.cancel, results.get(0));
    // The decline cancels at the server and leaves the 500 balance untouched.
    assertEquals("canceled", bank.state(id));
    assertEquals(500, bank.balance(user));
  }

  @Test
  public void shortBalanceOffersTheBankAndAuthorizesAfterTopUp() throws Exception {
    // 2 swords cost 200, more than the balance of 150, so the flow asks for more coins first.
    // Accepting opens USBankActivity, and the transaction stays "new".
    bank.setBalance(user, 150);
    String id = bank.createTransaction(user, "sword", 2, "");
    Debit.continueTransaction(host, id, recorder());
    click(dialog("need_more_coins"), DialogInterface.BUTTON_POSITIVE);
    assertEquals("new", bank.state(id));
    Intent bankScreen = shadowOf(host).getNextStartedActivity();
    assertEquals(USBankActivity.class.getName(), bankScreen.getComponent().getClassName());

    // The credit raises the balance to 250. Destroying the bank screen brings the confirmation
    // back, and authorising leaves 250 - 200 = 50.
    bank.credit(user, 100);
    Robolectric.buildActivity(USBankActivity.class, bankScreen).setup().destroy();
    click(dialog("purchase_item_title"), DialogInterface.BUTTON_POSITIVE);
    SdkStandIn.await(() -> results.size() == 1);

    assertEquals("authorized", bank.state(id));
    assertEquals(50, bank.balance(user));
  }

  @Test
  public void shortBalanceOnAFinishingActivityEndsWithCancelAndFreesTheLock() throws Exception {
    // With a zero balance and the host finishing, the flow ends with cancel and shows no dialog
    // for the test to answer.
    bank.setBalance(user, 0);
    String id = bank.createTransaction(user, "sword", 1, "");
    Debit.continueTransaction(host, id, recorder());
    host.finish();
    SdkStandIn.await(() -> results.size() == 1);

    assertEquals(CancelableAPIStatus.cancel, results.get(0));
    // tryLock succeeding proves the flow freed the lock; the unlock leaves it free again.
    assertTrue(TransactionLock.tryLock());
    TransactionLock.unlock();
  }

  @Test
  public void authorizeRefusedByTheServerIsOneErrorReportedOnce() throws Exception {
    bank.setBalance(user, 500);
    String id = bank.createTransaction(user, "sword", 1, "");
    final List<String> fails = new ArrayList<String>();
    IBankAnalyticsManager analytics = new BankAnalyticsManager(false, false) {
      @Override
      public void reportContinueTransactionFail(String transactionId, String sku, String errCode) {
        fails.add(errCode);
      }
    };
    // The shard is started directly, not through Debit, so the test takes TransactionLock and
    // registers the result receiver itself.
    assertTrue(TransactionLock.tryLock());
    Debit.receiverRegistrar.registerResultReceiver(host, new Debit.OnProcessTransactionWithDialogComplete() {
      public void onSuccess(Transaction t) { results.add(t); }
      public void onCancel() { results.add("cancel"); }
      public void onError(Error error) { results.add(error); }
    }, null, null);
    new DebitContinueTransactionShard(host, id, analytics, shard -> { }).start();
    AlertDialog confirm = dialog("purchase_item_title");
    // The balance drops to 10 after the dialog is shown, so the server refuses the authorisation.
    // The test expects exactly one SERVER_ERROR result, one analytics failure, and the transaction
    // and balance unchanged.
    bank.setBalance(user, 10);
    click(confirm, DialogInterface.BUTTON_POSITIVE);
    SdkStandIn.await(() -> results.size() == 1);

    assertEquals(ErrorMap.SERVER_ERROR.getCode(), ((Error) results.get(0)).getCode());
    assertEquals(1, fails.size());
    assertEquals("new", bank.state(id));
    assertEquals(10, bank.balance(user));
  }

  @Test
  public void createTransactionForAnItemRunsInTheTransactionActivity() throws Exception {
    bank.setBalance(user, 300);
    // The plain activity has no lifecycle emitter, so createTransactionForItem starts
    // DebitTransactionActivity instead of running in it.
    Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
    ItemData sword = new ItemData();
    sword.setId("sword");
    sword.setPrice(100);
    Debit.createTransactionForItem(plain, sword, 2, "two swords", (status, error, t) -> results.add(t));
    Intent flow = shadowOf(plain).getNextStartedActivity();
    // host is reassigned so dialog() reads its title text from the flow's own activity.
    host = Robolectric.buildActivity(DebitTransactionActivity.class, flow).setup().get();
    click(dialog("purchase_item_title"), DialogInterface.BUTTON_POSITIVE);
    SdkStandIn.await(() -> results.size() == 1);

    Transaction t = (Transaction) results.get(0);
    assertEquals("two swords", t.getComment());
    assertEquals("authorized", bank.state(t.getId()));
    // 2 swords at 100 take the 300 balance to 100, and the flow activity finishes itself.
    assertEquals(100, bank.balance(user));
    assertTrue(host.isFinishing());
  }

  @Test
  public void transactionCallsFollowTheServersStates() throws Exception {
    String id = bank.createTransaction(user, "sword", 1, "");
    // The calls run in order: pending lists the id, open gives STATE_OPEN, close gives
    // BAD_REQUEST, cancel succeeds, and get then shows STATE_CANCELED with pending empty. Within
    // each awaited pair the order is free, so the results are checked with contains.
    Debit.getPendingTransactions((Debit.IGetPendingTransactionsCallback) (s, e, ids) -> results.add(ids));
    Debit.openTransaction(id, (Debit.IOpenTransactionCallback) (s, e, t) -> results.add(t.getState()));
    SdkStandIn.await(() -> results.size() == 2);
    Debit.closeTransaction(id, (Debit.ICloseTransactionCallback) (s, e, t) -> results.add(e.getCode()));
    SdkStandIn.await(() -> results.size() == 3);
    Debit.cancelTransaction(id, (Debit.ICancelTransactionCallback) (s, e, t) -> results.add(s));
    SdkStandIn.await(() -> results.size() == 4);
    Debit.getTransaction(id, (Debit.IGetTransactionCallback) (s, e, t) -> results.add(t.getState()));
    Debit.getPendingTransactions((Debit.IGetPendingTransactionsCallback) (s, e, ids) -> results.add(ids));
    SdkStandIn.await(() -> results.size() == 6);

    assertTrue(results.contains(List.of(id)));
    assertTrue(results.contains(Transaction.TransactionState.STATE_OPEN));
    assertTrue(results.contains(ErrorMap.BAD_REQUEST.getCode()));
    assertTrue(results.contains(SimpleAPIStatus.success));
    assertTrue(results.contains(Transaction.TransactionState.STATE_CANCELED));
    assertTrue(results.contains(List.of()));
  }

  @Test
  public void inventoryLooksUpAnItem() throws Exception {
    // The seeded sword resolves to its name and price, and the unknown "shield" gives error code
    // 404.
    Inventory.getItem("sword", (Inventory.IGetItemCallback) (s, e, item) -> results.add(item));
    Inventory.getItem("shield", (Inventory.IGetItemCallback) (s, e, item) -> results.add(e.getCode()));
    SdkStandIn.await(() -> results.size() == 2);

    ItemData sword = (ItemData) results.stream().filter(r -> r instanceof ItemData).findFirst().get();
    assertEquals("Sword", sword.getName());
    assertEquals(100, sword.getPrice());
    assertTrue(results.contains(404));
  }

  @Test
  public void bankScreenShowsBalanceAndPackagesAndReportsItsClose() throws Exception {
    bank.setBalance(user, 500);
    USBankActivity.launch(host, null, new OnDialogResponseHandler() {
      public void onDismiss() { results.add("dismissed"); }
      public void onError(Error error) { results.add(error); }
    });
    // launch starts the screen from the host; the test builds it from that started intent.
    org.robolectric.android.controller.ActivityController<USBankActivity> screen =
        Robolectric.buildActivity(USBankActivity.class, shadowOf(host).getNextStartedActivity()).setup();
    LinearLayout packages = screen.get().findViewById(Ralnevan.__private.getViewId("moneyItems"));
    TextView balance = screen.get().findViewById(Ralnevan.__private.getViewId("balanceAmtLabel"));
    // Waits until both coin packages are listed and the balance label is filled in.
    SdkStandIn.await(() -> packages.getChildCount() == 2 && balance.getText().length() > 0);
    assertEquals("500 coins", balance.getText().toString());
    screen.pause().stop().destroy();

    // Taking the screen down reports onDismiss exactly once and no error.
    assertEquals(List.of("dismissed"), results);
  }

  @Test
  public void balanceButtonShowsTheBalanceAndOpensTheBank() throws Exception {
    bank.setBalance(user, 500);
    // The button shows the balance in its content description. Balance.refresh(null) after the
    // credit updates it from 500 to 600, and clicking it opens the bank screen.
    BalanceButtonView button = new BalanceButtonView(host);
    button.initialize(200, 60);
    host.addContentView(button, button.getLayoutParams());
    SdkStandIn.await(() -> "500 coins".contentEquals(button.getContentDescription()));
    bank.credit(user, 100);
    Balance.refresh(null);
    SdkStandIn.await(() -> "600 coins".contentEquals(button.getContentDescription()));
    button.performClick();

    assertEquals(USBankActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
  }
}
