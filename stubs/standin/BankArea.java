package standin;

import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the platform's bank service (REST API v2): each player's coin balance, the items
 * sold for coins, the coin packages, and debit transactions with the states the server keeps
 * (new -> open -> authorized -> closed; new or open -> canceled). Every call needs a session
 * (PlatformArea's bearer token) and sees only that player's balance and transactions.
 *
 *   GET /v2/bank/balance/@me                      -> {"balance": {amount, currency_name, currency_icon_url}}
 *   GET /v2/bank/items/<sku>?os=Android            -> {"item": {sku, value, description, image_url, display_name}}
 *   GET /v2/bank/items?product_id=0&os=Android     -> {"items": [{sku, display_origin_price, value, currency}]}
 *   POST /v2/bank/debit/@app  form items (JSON [{item:{id}, quantity}]), comment -> {"transaction"}
 *   GET /v2/bank/debit/@app/<id>                   -> {"transaction"}
 *   GET /v2/bank/debit/@app?state=s1,s2            -> {"transactions": [{id, state}]}
 *   PUT /v2/bank/debit/@app/<id>  form state       -> {"transaction"}; authorizing takes the price
 *       from the balance (402 when it is short); a change the states don't allow is 400.
 */
public final class BankArea {
  private static final Map<StandInServer, BankArea> AREAS = new ConcurrentHashMap<StandInServer, BankArea>();
  private static final List<String> FROM_NEW_OR_OPEN = Arrays.asList("new", "open");

  private final StandInServer server;
  private final Map<String, Integer> balances = new ConcurrentHashMap<String, Integer>();
  private final Map<String, JSONObject> items = new ConcurrentHashMap<String, JSONObject>();
  private final Map<String, JSONObject> coinPackages = new ConcurrentHashMap<String, JSONObject>();
  private final Map<String, JSONObject> transactions = new ConcurrentHashMap<String, JSONObject>();
  private final Map<String, String> owners = new ConcurrentHashMap<String, String>();
  private final AtomicInteger nextId = new AtomicInteger(1);

  private BankArea(StandInServer server) {
    this.server = server;
  }

  static void register(StandInServer s) {
    BankArea area = new BankArea(s);
    AREAS.put(s, area);
    s.route("GET", "/v2/bank/balance/@me", area::balance)
        .route("GET", "/v2/bank/items", area::items)
        .route("POST", "/v2/bank/debit/@app", area::create)
        .route("GET", "/v2/bank/debit/@app", area::get)
        .route("PUT", "/v2/bank/debit/@app/", area::change);
  }

  public static BankArea of(StandInServer s) {
    return AREAS.get(s);
  }

  /** An item sold for coins. */
  public void addItem(String sku, String displayName, int price) throws Exception {
    items.put(sku, new JSONObject().put("sku", sku).put("value", price).put("display_name", displayName)
        .put("description", displayName).put("image_url", server.url() + "/items/" + sku + ".png"));
  }

  /** A coin package on sale: value coins for the display price. */
  public void addCoinPackage(String sku, String displayPrice, int value, String currency) throws Exception {
    coinPackages.put(sku, new JSONObject().put("sku", sku).put("display_origin_price", displayPrice)
        .put("value", String.valueOf(value)).put("currency", currency));
  }

  /** The coins a package gives, or -1 for an unknown sku. */
  public int coinPackageValue(String sku) {
    JSONObject p = coinPackages.get(sku);
    return p == null ? -1 : Integer.parseInt(p.optString("value"));
  }

  public int balance(String userId) {
    return balances.getOrDefault(userId, 0);
  }

  public void setBalance(String userId, int coins) {
    balances.put(userId, coins);
  }

  /** Adds coins to a player's balance (a credited purchase); returns the new balance. */
  public int credit(String userId, int coins) {
    synchronized (balances) {
      return balances.merge(userId, coins, Integer::sum);
    }
  }

  /** A transaction as the game server creates it for the player (state "new"); returns its id. */
  public String createTransaction(String userId, String sku, int quantity, String comment) throws Exception {
    return newTransaction(userId, new JSONArray().put(new JSONObject().put("item", new JSONObject().put("id", sku))
        .put("quantity", quantity)), comment).getString("id");
  }

  /** An item's price in coins, or -1 for an unknown sku. */
  public int price(String sku) {
    JSONObject item = items.get(sku);
    return item == null ? -1 : item.optInt("value");
  }

  /** The game server closes the player's authorized transaction; false when it is not theirs or not authorized. */
  public boolean close(String userId, String transactionId) throws Exception {
    JSONObject t = owned(userId, transactionId);
    if (t == null) {
      return false;
    }
    synchronized (t) {
      if (!"authorized".equals(t.getString("state"))) {
        return false;
      }
      t.put("state", "closed").put("updated", Instant.now().toString());
      return true;
    }
  }

  /** A transaction's state, or null for an unknown id. */
  public String state(String transactionId) {
    JSONObject t = transactions.get(transactionId);
    return t == null ? null : t.optString("state");
  }

  private JSONObject newTransaction(String userId, JSONArray wanted, String comment) throws Exception {
    JSONArray lines = new JSONArray();
    for (int i = 0; i < wanted.length(); i++) {
      JSONObject want = wanted.getJSONObject(i);
      JSONObject item = items.get(want.getJSONObject("item").getString("id"));
      if (item == null) {
        return null;
      }
      lines.put(new JSONObject().put("quantity", want.optInt("quantity", 1)).put("item", new JSONObject()
          .put("id", item.getString("sku")).put("name", item.getString("display_name"))
          .put("price", item.getInt("value")).put("description", item.getString("description"))
          .put("imageUrl", item.getString("image_url"))));
    }
    String now = Instant.now().toString();
    JSONObject t = new JSONObject().put("id", "txn-" + nextId.getAndIncrement()).put("items", lines)
        .put("comment", comment == null ? "" : comment).put("state", "new").put("published", now).put("updated", now);
    transactions.put(t.getString("id"), t);
    owners.put(t.getString("id"), userId);
    return t;
  }

  private StandInServer.Reply balance(StandInServer.Call call) throws Exception {
    String user = PlatformArea.of(server).userIdOf(call);
    if (user == null) {
      return PlatformArea.error(401, "no session");
    }
    return StandInServer.Reply.json(200, new JSONObject().put("balance", new JSONObject().put("amount", balance(user))
        .put("currency_name", "coins").put("currency_icon_url", server.url() + "/bank/coin.png")));
  }

  private StandInServer.Reply items(StandInServer.Call call) throws Exception {
    if (PlatformArea.of(server).userIdOf(call) == null) {
      return PlatformArea.error(401, "no session");
    }
    String rest = call.path.substring("/v2/bank/items".length());
    if (rest.startsWith("/") && rest.length() > 1) {
      JSONObject item = items.get(rest.substring(1));
      return item == null ? PlatformArea.error(404, "no item " + rest.substring(1))
          : StandInServer.Reply.json(200, new JSONObject().put("item", item));
    }
    if (!"0".equals(call.query.get("product_id"))) {
      return PlatformArea.error(400, "product_id 0 lists the coin packages");
    }
    return StandInServer.Reply.json(200, new JSONObject().put("items", new JSONArray(coinPackages.values())));
  }

  private StandInServer.Reply create(StandInServer.Call call) throws Exception {
    String user = PlatformArea.of(server).userIdOf(call);
    if (user == null) {
      return PlatformArea.error(401, "no session");
    }
    Map<String, String> form = call.form();
    JSONObject t = newTransaction(user, new JSONArray(form.getOrDefault("items", "[]")), form.get("comment"));
    return t == null ? PlatformArea.error(404, "unknown item")
        : StandInServer.Reply.json(200, new JSONObject().put("transaction", t));
  }

  private StandInServer.Reply get(StandInServer.Call call) throws Exception {
    String user = PlatformArea.of(server).userIdOf(call);
    if (user == null) {
      return PlatformArea.error(401, "no session");
    }
    String rest = call.path.substring("/v2/bank/debit/@app".length());
    if (rest.length() > 1) {
      JSONObject t = owned(user, rest.substring(1));
      return t == null ? PlatformArea.error(404, "no transaction " + rest.substring(1))
          : StandInServer.Reply.json(200, new JSONObject().put("transaction", t));
    }
    List<String> states = Arrays.asList(call.query.getOrDefault("state", "").split(","));
    JSONArray list = new JSONArray();
    for (Map.Entry<String, JSONObject> e : transactions.entrySet()) {
      if (user.equals(owners.get(e.getKey())) && states.contains(e.getValue().getString("state"))) {
        list.put(new JSONObject().put("id", e.getKey()).put("state", e.getValue().getString("state")));
      }
    }
    return StandInServer.Reply.json(200, new JSONObject().put("transactions", list));
  }

  private StandInServer.Reply change(StandInServer.Call call) throws Exception {
    String user = PlatformArea.of(server).userIdOf(call);
    if (user == null) {
      return PlatformArea.error(401, "no session");
    }
    String id = call.path.substring("/v2/bank/debit/@app/".length());
    JSONObject t = owned(user, id);
    if (t == null) {
      return PlatformArea.error(404, "no transaction " + id);
    }
    String to = String.valueOf(call.form().get("state"));
    synchronized (t) {
      String from = t.getString("state");
      boolean allowed = to.equals("open") ? from.equals("new")
          : to.equals("authorized") || to.equals("canceled") ? FROM_NEW_OR_OPEN.contains(from)
          : to.equals("closed") && from.equals("authorized");
      if (!allowed) {
        return PlatformArea.error(400, "cannot go from " + from + " to " + to);
      }
      if (to.equals("authorized")) {
        int price = 0;
        JSONArray lines = t.getJSONArray("items");
        for (int i = 0; i < lines.length(); i++) {
          price += lines.getJSONObject(i).getJSONObject("item").getInt("price") * lines.getJSONObject(i).getInt("quantity");
        }
        synchronized (balances) {
          if (balance(user) < price) {
            return PlatformArea.error(402, "balance " + balance(user) + " is short of " + price);
          }
          balances.put(user, balance(user) - price);
        }
      }
      t.put("state", to).put("updated", Instant.now().toString());
      return StandInServer.Reply.json(200, new JSONObject().put("transaction", t));
    }
  }

  private JSONObject owned(String user, String id) {
    return user.equals(owners.get(id)) ? transactions.get(id) : null;
  }
}
