package standin;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.IMarketBillingService;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for Google Play's in-app billing (v2) service, which can't be had here; a test binds it
 * for the Market's bind intent. It answers the app's requests and sends the Market's broadcasts
 * to the requesting package. A purchase stays unpaid (the buy page is shown, nothing more) unless
 * a test's own call sets the outcome: PAID sends RESPONSE_CODE and IN_APP_NOTIFY, then
 * GET_PURCHASE_INFORMATION gets PURCHASE_STATE_CHANGED with the order built from the request,
 * signed with this Market's key (publicKey() checks it); CANCELED sends RESULT_USER_CANCELED.
 * With billing set unavailable every request gets RESULT_BILLING_UNAVAILABLE.
 */
public final class MarketStandIn extends IMarketBillingService.Stub {
  public enum Outcome { UNPAID, PAID, CANCELED }

  private static final int OK = 0;
  private static final int USER_CANCELED = 1;
  private static final int BILLING_UNAVAILABLE = 3;
  private static final int DEVELOPER_ERROR = 5;
  private static final KeyPair KEYS = newKeys();

  private final Context context;
  private final Handler main = new Handler(Looper.getMainLooper());
  private final List<Bundle> received = new ArrayList<Bundle>();
  private final Map<String, JSONObject> orders = new HashMap<String, JSONObject>();
  private final List<String> confirmed = new ArrayList<String>();
  /** Request ids are unique across Market instances, as the billing service keeps them in one table. */
  private static long lastId;
  private volatile Outcome outcome = Outcome.UNPAID;
  private volatile boolean billingAvailable = true;

  public MarketStandIn(Context context) {
    this.context = context;
  }

  public static PublicKey publicKey() {
    return KEYS.getPublic();
  }

  /** What the user does on the buy page of the purchases that follow. */
  public void setOutcome(Outcome outcome) {
    this.outcome = outcome;
  }

  public void setBillingAvailable(boolean available) {
    this.billingAvailable = available;
  }

  /** The BILLING_REQUEST of every request received, oldest first. */
  public synchronized List<String> received() {
    List<String> types = new ArrayList<String>();
    for (Bundle b : received) {
      types.add(b.getString("BILLING_REQUEST"));
    }
    return types;
  }

  /** The notification ids confirmed so far. */
  public synchronized List<String> confirmed() {
    return new ArrayList<String>(confirmed);
  }

  @Override
  public synchronized Bundle sendBillingRequest(Bundle request) {
    received.add(request);
    String type = request.getString("BILLING_REQUEST");
    String pkg = request.getString("PACKAGE_NAME");
    Bundle response = new Bundle();
    if (pkg == null || request.getInt("API_VERSION") != 1) {
      response.putInt("RESPONSE_CODE", "CHECK_BILLING_SUPPORTED".equals(type) ? BILLING_UNAVAILABLE : DEVELOPER_ERROR);
      return response;
    }
    try {
      if ("CHECK_BILLING_SUPPORTED".equals(type) || !billingAvailable) {
        response.putInt("RESPONSE_CODE", billingAvailable ? OK : BILLING_UNAVAILABLE);
      } else if ("REQUEST_PURCHASE".equals(type) && request.getString("ITEM_ID") != null) {
        requestPurchase(pkg, request, response);
      } else if ("GET_PURCHASE_INFORMATION".equals(type)) {
        long id = accept(response);
        JSONArray found = new JSONArray();
        for (String notifyId : request.getStringArray("NOTIFY_IDS")) {
          if (orders.containsKey(notifyId)) {
            found.put(orders.get(notifyId));
          }
        }
        String data = new JSONObject().put("nonce", request.getLong("NONCE")).put("orders", found).toString();
        Intent changed = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
            .putExtra("inapp_signed_data", data).putExtra("inapp_signature", sign(data));
        broadcast(pkg, responseCode(id, OK), changed);
      } else if ("CONFIRM_NOTIFICATIONS".equals(type)) {
        confirmed.addAll(Arrays.asList(request.getStringArray("NOTIFY_IDS")));
        broadcast(pkg, responseCode(accept(response), OK));
      } else {
        response.putInt("RESPONSE_CODE", DEVELOPER_ERROR);
      }
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
    return response;
  }

  private void requestPurchase(String pkg, Bundle request, Bundle response) throws Exception {
    long id = accept(response);
    Intent buyPage = new Intent("com.android.vending.billing.BUY").setPackage("com.android.vending")
        .putExtra("ITEM_ID", request.getString("ITEM_ID"));
    response.putParcelable("PURCHASE_INTENT",
        PendingIntent.getActivity(context, (int) id, buyPage, PendingIntent.FLAG_IMMUTABLE));
    if (outcome == Outcome.CANCELED) {
      broadcast(pkg, responseCode(id, USER_CANCELED));
    } else if (outcome == Outcome.PAID) {
      String notifyId = "notify-" + id;
      JSONObject order = new JSONObject().put("notificationId", notifyId).put("orderId", "order-" + id)
          .put("packageName", pkg).put("productId", request.getString("ITEM_ID"))
          .put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0);
      if (request.getString("DEVELOPER_PAYLOAD") != null) {
        order.put("developerPayload", request.getString("DEVELOPER_PAYLOAD"));
      }
      orders.put(notifyId, order);
      broadcast(pkg, responseCode(id, OK),
          new Intent("com.android.vending.billing.IN_APP_NOTIFY").putExtra("notification_id", notifyId));
    }
  }

  private long accept(Bundle response) {
    response.putInt("RESPONSE_CODE", OK);
    response.putLong("REQUEST_ID", ++lastId);
    return lastId;
  }

  private static Intent responseCode(long requestId, int code) {
    return new Intent("com.android.vending.billing.RESPONSE_CODE").putExtra("request_id", requestId)
        .putExtra("response_code", code);
  }

  /** Sends the broadcasts to the requesting package after the current call has returned. */
  private void broadcast(final String pkg, final Intent... intents) {
    main.post(new Runnable() {
      @Override
      public void run() {
        for (Intent intent : intents) {
          context.sendBroadcast(intent.setPackage(pkg));
        }
      }
    });
  }

  private static String sign(String data) throws Exception {
    Signature signature = Signature.getInstance("SHA1withRSA");
    signature.initSign(KEYS.getPrivate());
    signature.update(data.getBytes(StandardCharsets.UTF_8));
    return Base64.getEncoder().encodeToString(signature.sign());
  }

  private static KeyPair newKeys() {
    try {
      KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
      generator.initialize(1024);
      return generator.generateKeyPair();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
}
