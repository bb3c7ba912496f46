package standin;

import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the platform bank's credit service (REST API v2): it credits the coins of a coin
 * package bought at the Market to the session's user, once per Market order.
 *
 *   POST /v2/bank/credit/@app  form product_id, receipt ({data, signature} as the Market signed them)
 *        -> {"id", "product_id", "value"}
 *
 * No session: 401. A receipt whose signature is not the Market stand-in's, whose data has no
 * purchased order of product_id, or whose order was credited before: 400 with
 * error_msg bank.errors.invalid_payment. The coin packages and the balances are the bank area's.
 */
public final class CoinArea {
  private final PlatformArea platform;
  private final BankArea bank;
  private final Set<String> creditedOrders = ConcurrentHashMap.newKeySet();

  private CoinArea(PlatformArea platform, BankArea bank) {
    this.platform = platform;
    this.bank = bank;
  }

  public static void register(StandInServer s) {
    CoinArea area = new CoinArea(PlatformArea.of(s), BankArea.of(s));
    s.route("POST", "/v2/bank/credit/@app", area::credit);
  }

  private synchronized StandInServer.Reply credit(StandInServer.Call call) throws Exception {
    String userId = platform.userIdOf(call);
    if (userId == null) {
      return PlatformArea.error(401, "no session");
    }
    Map<String, String> form = call.form();
    String sku = form.get("product_id");
    int coins = sku == null ? -1 : bank.coinPackageValue(sku);
    String orderId = coins < 0 ? null : purchasedOrder(form.get("receipt"), sku);
    if (orderId == null || !creditedOrders.add(orderId)) {
      return StandInServer.Reply.json(400, new JSONObject().put("error_msg", "bank.errors.invalid_payment"));
    }
    bank.credit(userId, coins);
    return StandInServer.Reply.json(200, new JSONObject().put("id", UUID.randomUUID().toString())
        .put("product_id", sku).put("value", coins));
  }

  /** The order id of the receipt's purchased order of sku, if the Market signed the data; else null. */
  private static String purchasedOrder(String receipt, String sku) {
    try {
      JSONObject r = new JSONObject(receipt);
      String data = r.getString("data");
      Signature check = Signature.getInstance("SHA1withRSA");
      check.initVerify(MarketStandIn.publicKey());
      check.update(data.getBytes(StandardCharsets.UTF_8));
      if (!check.verify(Base64.getDecoder().decode(r.getString("signature")))) {
        return null;
      }
      JSONArray orders = new JSONObject(data).getJSONArray("orders");
      for (int i = 0; i < orders.length(); i++) {
        JSONObject order = orders.getJSONObject(i);
        if (sku.equals(order.optString("productId")) && order.optInt("purchaseState", -1) == 0) {
          return order.getString("orderId");
        }
      }
    } catch (Exception e) {
      // malformed: not credited
    }
    return null;
  }
}
