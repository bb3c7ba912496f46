/*
 * Runs coin purchases end to end under Robolectric. Each case builds a CreditPurchaseCoordinator,
 * answers its confirm dialog, and then waits while the main looper and the queued billing service
 * commands run. It then checks the bank balance, the Market's confirmations and the store of
 * failed receipts. setUp maps the billing bind intent to an in-process IMarketBillingService that
 * forwards every request to MarketStandIn. The private await helper feeds each started service
 * intent to one RalnevanBillingService, so the purchase flow only moves forward while a case is
 * waiting. billingService and startId persist across awaits within a case.
 */
package com.ralnevan.global.android.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.vending.billing.IMarketBillingService;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.SdkStandIn;
import com.ralnevan.global.android.bank.iab.GoogleMarketBillingServiceFactory;
import com.ralnevan.global.android.bank.iab.IMarketBillingServiceFactory;
import com.ralnevan.global.android.bank.iab.RalnevanBillingService;
import com.ralnevan.global.android.bank.iab.ResponseHandler;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler.OnLoginResponseHandler;
import com.ralnevan.ww.android.bank.ui.USBankActivity;
import com.ralnevan.ww.android.ui.LoginActivity;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.BankArea;
import standin.MarketStandIn;
import standin.StandInServer;

/** Buying a coin package through the Market stand-in, credited by the stand-in platform. */
@RunWith(RobolectricTestRunner.class)
public class CoinPurchaseTest {
  /**
   * Action the coordinator binds to. setUp maps it, restricted to the com.android.vending package,
   * onto the in-process binder. marketThatCannotBeBoundFailsThePurchase sends it with no package.
   */
  private static final String BIND = "com.android.vending.billing.MarketBillingService.BIND";

  private SdkStandIn standIn;
  private Application app;
  private Activity game;
  private BankArea bank;
  private MarketStandIn market;
  /**
   * Platform id of ann, used to read her bank balance.
   */
  private String annId;
  /**
   * Built lazily on the first started service command and reused after that, so one service
   * instance handles every command in a case.
   */
  private ServiceController<RalnevanBillingService> billingService;
  /**
   * Running start id passed to startCommand; it is pre-incremented, so the first command gets 1.
   */
  private int startId;
  /** Requests the Market got after its app had released a binding (a device delivers none over it). */
  private int overReleasedBinding;

  /** The one answer a purchase gives. */
  static final class Result implements ICreditPurchaseCoordinator.PurchaseResultCallback {
    /**
     * Null until a callback fires; cases reset it to null to catch a later answer.
     */
    String outcome;

    public void onSuccess() {
      outcome = "success";
    }

    public void onFailure() {
      outcome = "failure";
    }

    public void onCancel() {
      outcome = "cancel";
    }
  }

  /**
   * The SDK is initialized on the game activity before users and packages are added to its server.
   * coins_100 here (100 USD coins at $0.99) matches what item() builds.
   */
  @Before
  public void setUp() throws Exception {
    standIn = new SdkStandIn();
    app = RuntimeEnvironment.getApplication();
    game = Robolectric.buildActivity(Activity.class).setup().get();
    standIn.initialize(game);
    annId = standIn.platform.addUser("ann", "pw", "Ann");
    bank = BankArea.of(standIn.server);
    bank.addCoinPackage("coins_100", "$0.99", 100, "USD");
    market = standIn.market;
    // Robolectric hands this binder to any bindService call for the package-restricted BIND
    // intent. A request that arrives while the app already has an unbound connection is counted in
    // overReleasedBinding. Every request is then answered by MarketStandIn.
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(BIND).setPackage("com.android.vending"),
        new ComponentName("com.android.vending", "MarketBillingService"), new IMarketBillingService.Stub() {
          public Bundle sendBillingRequest(Bundle request) {
            if (!shadowOf(app).getUnboundServiceConnections().isEmpty()) {
              overReleasedBinding++;
            }
            return market.sendBillingRequest(request);
          }
        });
  }

  @After
  public void tearDown() {
    // Stops the server that setUp started, so no case reuses it.
    standIn.server.stop();
  }

  /**
   * Logs in through the real LoginActivity: the login call starts the screen, which is built from
   * the game activity's next started intent, filled in with ann's credentials and submitted.
   * Cancel and error are ignored, so they leave user[0] null and the final wait unmet.
   */
  private void logIn() throws Exception {
    // One-element array so the anonymous handler can store the user from inside its callback.
    final User[] user = new User[1];
    Ralnevan.__private.login(game, new OnLoginResponseHandler() {
      public void onComplete(User u) {
        user[0] = u;
      }

      public void onCancel() {
      }

      public void onError(Error error) {
      }
    });
    LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, shadowOf(game).getNextStartedActivity())
        .setup().get();
    ((EditText) screen.findViewById(Ralnevan.__private.getViewId("UsernameEditText"))).setText("ann");
    ((EditText) screen.findViewById(Ralnevan.__private.getViewId("PasswordEditText"))).setText("pw");
    screen.findViewById(Ralnevan.__private.getViewId("LoginButton")).performClick();
    SdkStandIn.await(() -> user[0] != null);
  }

  /** Runs the main looper and the commands the receiver starts the billing service with, until done. */
  private void await(BooleanSupplier done) throws InterruptedException {
    SdkStandIn.await(() -> {
      Intent command;
      // Drains every intent queued by startService since the last poll before checking done.
      // Robolectric hands them out in start order.
      while ((command = shadowOf(app).getNextStartedService()) != null) {
        if (billingService == null) {
          billingService = Robolectric.buildService(RalnevanBillingService.class).create();
        }
        billingService.withIntent(command).startCommand(0, ++startId);
      }
      return done.getAsBoolean();
    });
  }

  /**
   * The factory decides how the billing service gets bound; the other arguments are a fresh
   * ResponseHandler and an analytics manager.
   */
  private CreditPurchaseCoordinator coordinator(IMarketBillingServiceFactory factory) {
    return CreditPurchaseCoordinator.createFromUIThread(game, new ResponseHandler(),
        AnalyticsProvider.getInstance().getAnalyticsManager(true, false), factory);
  }

  /**
   * Same sku, price, value and currency as the package registered in setUp, so the Market and the
   * bank both know it.
   */
  private static BankCreditItem item() throws Exception {
    return new BankCreditItem(new JSONObject().put("sku", "coins_100").put("display_origin_price", "$0.99")
        .put("value", "100").put("currency", "USD"), false);
  }

  /** Answers the purchase's confirm dialog with the given button. */
  private static void confirm(int button) {
    AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
    // The message comes from the item: value 100 and display price $0.99 give "Buy 100 coins for
    // $0.99?".
    assertEquals("Buy 100 coins for $0.99?", shadowOf(confirm).getMessage().toString());
    confirm.getButton(button).performClick();
    // Idles the main looper so the work posted by the button's click runs before the caller goes
    // on.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** What the bank screen does with a chosen package. */
  private Result buy(CreditPurchaseCoordinator coordinator, int button) throws Exception {
    // Returns right after the dialog; the outcome can still be null until a later await runs the
    // billing flow.
    Result result = new Result();
    coordinator.purchaseItem(game, item(), result);
    confirm(button);
    return result;
  }

  private Result buyBound(int button) throws Exception {
    CreditPurchaseCoordinator coordinator = coordinator(new GoogleMarketBillingServiceFactory());
    // Binds through the package-restricted intent first, so the coordinator reaches the binder set
    // up in setUp.
    coordinator.bindToBillingService();
    return buy(coordinator, button);
  }

  private USBankActivity openBank() {
    USBankActivity.launch(game, null, null);
    return Robolectric.buildActivity(USBankActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
  }

  private int storedReceipts() {
    // A receipt stays in FailedTransactionManager's list until the server has given a verdict on
    // it.
    return new FailedTransactionManager(app).loadFailedTransactionList().size();
  }

  private StandInServer.Call creditCall() {
    // Keeps overwriting so the result is the last /v2/bank/credit request, or null when none was
    // sent.
    StandInServer.Call last = null;
    for (StandInServer.Call call : standIn.server.received()) {
      if (call.path.startsWith("/v2/bank/credit")) {
        last = call;
      }
    }
    return last;
  }

  @Test
  public void packageBoughtOnTheBankScreenIsCreditedThenConfirmed() throws Exception {
    logIn();
    market.setOutcome(MarketStandIn.Outcome.PAID);
    USBankActivity screen = openBank();
    LinearLayout packages = screen.findViewById(Ralnevan.__private.getViewId("moneyItems"));
    TextView balance = screen.findViewById(Ralnevan.__private.getViewId("balanceAmtLabel"));
    // Waits for exactly one package row and a zero balance, so the click lands on the loaded
    // coins_100 row.
    await(() -> packages.getChildCount() == 1 && balance.getText().toString().startsWith("0 "));
    packages.getChildAt(0).performClick();
    confirm(DialogInterface.BUTTON_POSITIVE);
    await(() -> balance.getText().toString().startsWith("100 "));
    assertEquals(100, bank.balance(annId));
    await(() -> market.confirmed().size() == 1);
    assertEquals(0, storedReceipts());
  }

  @Test
  public void unpaidPurchaseCreditsNothing() throws Exception {
    // No Market outcome is set, so the buy page opens but no purchase state comes back: the
    // callback stays silent and no credit request is made.
    logIn();
    Result result = buyBound(DialogInterface.BUTTON_POSITIVE);
    await(() -> market.received().contains("REQUEST_PURCHASE"));
    // The coordinator launches the Market's buy activity from the game activity.
    assertEquals("com.android.vending.billing.BUY", shadowOf(game).getNextStartedActivity().getAction());
    // A condition that is already true still runs any queued service commands once before the
    // checks.
    await(() -> true);
    assertEquals(null, result.outcome);
    assertEquals(null, creditCall());
    assertEquals(0, bank.balance(annId));
  }

  @Test
  public void declinedOrCancelledAtTheMarketGivesCancel() throws Exception {
    // Two paths lead to cancel. The negative dialog button answers at once with no Market request.
    // A CANCELED Market outcome arrives later, through the billing service.
    logIn();
    Result declined = buyBound(DialogInterface.BUTTON_NEGATIVE);
    assertEquals("cancel", declined.outcome);
    assertFalse(market.received().contains("REQUEST_PURCHASE"));

    market.setOutcome(MarketStandIn.Outcome.CANCELED);
    Result cancelled = buyBound(DialogInterface.BUTTON_POSITIVE);
    await(() -> cancelled.outcome != null);
    assertEquals("cancel", cancelled.outcome);
    assertEquals(0, bank.balance(annId));
  }

  @Test
  public void receiptTheServerRefusesIsConfirmedAsInvalidAndFails() throws Exception {
    logIn();
    market.setOutcome(MarketStandIn.Outcome.PAID);
    Result result = buyBound(DialogInterface.BUTTON_POSITIVE);
    await(() -> market.confirmed().size() == 1);
    // The Market sends the same purchase again: the server has credited it already.
    JSONObject receipt = new JSONObject(creditCall().form().get("receipt"));
    // Cleared so the await below sees only the answer to the replayed receipt.
    result.outcome = null;
    // Replays the already credited receipt as a PURCHASE_STATE_CHANGED broadcast. The server
    // refuses it, so the purchase fails and the balance stays at 100. The Market still gets a
    // second confirmation, so nothing is left stored.
    app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED").setPackage(app.getPackageName())
        .putExtra("inapp_signed_data", receipt.getString("data"))
        .putExtra("inapp_signature", receipt.getString("signature")));
    await(() -> result.outcome != null);
    assertEquals("failure", result.outcome);
    assertEquals(100, bank.balance(annId));
    await(() -> market.confirmed().size() == 2);
    assertEquals(0, storedReceipts());
  }

  @Test
  public void receiptNotCreditedIsSentAgainAfterARestart() throws Exception {
    // Logged out, the server gives no verdict: the receipt stays stored and is not confirmed.
    market.setOutcome(MarketStandIn.Outcome.PAID);
    Result result = buyBound(DialogInterface.BUTTON_POSITIVE);
    await(() -> result.outcome != null);
    assertEquals("failure", result.outcome);
    assertEquals(1, storedReceipts());
    assertTrue(market.confirmed().isEmpty());

    // After a restart (a new coordinator over the same store, not bound) and a login it is credited.
    logIn();
    // The coordinator here never bound, so any Market request it makes needs a binding of its own.
    // overReleasedBinding then shows that no request went over a binding already released.
    coordinator(new GoogleMarketBillingServiceFactory()).checkOrphanedReceipt();
    await(() -> bank.balance(annId) == 100);
    await(() -> storedReceipts() == 0 && market.confirmed().size() == 1);
    assertEquals(0, overReleasedBinding);
  }

  @Test
  public void billingIsSupportedOnlyWhenTheMarketSaysOkAndAMarketWithoutBillingFailsThePurchase() throws Exception {
    CreditPurchaseCoordinator supported = coordinator(new GoogleMarketBillingServiceFactory());
    supported.bindToBillingService();
    // isBillingSupported only turns true after the Market has answered, hence the wait.
    await(supported::isBillingSupported);

    market.setBillingAvailable(false);
    CreditPurchaseCoordinator unavailable = coordinator(new GoogleMarketBillingServiceFactory());
    unavailable.bindToBillingService();
    // The first bind made one request and this bind, with billing off, makes the second. Two
    // received requests therefore means the unavailable answer is in.
    await(() -> market.received().size() == 2);
    assertFalse(unavailable.isBillingSupported());
    // The Market gives no buy page.
    Result result = buy(unavailable, DialogInterface.BUTTON_POSITIVE);
    await(() -> result.outcome != null);
    assertEquals("failure", result.outcome);
  }

  @Test
  public void marketThatCannotBeBoundFailsThePurchase() throws Exception {
    // A bind the system refuses (here an implicit intent) is no crash; the purchase fails.
    CreditPurchaseCoordinator coordinator = coordinator(new IMarketBillingServiceFactory() {
      public IMarketBillingService makeService(IBinder binder) {
        return IMarketBillingService.Stub.asInterface(binder);
      }

      public boolean bindService(Context context, ServiceConnection connection) {
        // No package on the intent, so it misses the mapping made in setUp.
        return context.bindService(new Intent(BIND), connection, Context.BIND_AUTO_CREATE);
      }
    });
    coordinator.bindToBillingService();
    // Billing is reported unsupported right after the bind, and the failure comes straight out of
    // buy without any await.
    assertFalse(coordinator.isBillingSupported());
    Result result = buy(coordinator, DialogInterface.BUTTON_POSITIVE);
    assertEquals("failure", result.outcome);
  }
}
