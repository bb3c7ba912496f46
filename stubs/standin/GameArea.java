package standin;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the game's own server (the paths under /_ffjm_): the session handshake the app
 * runs after the SDK login, and plain pages for the game's other paths.
 *
 * GET /_ffjm_authorize issues a request token. The SDK authorizes it with the platform, which
 * hands the app a verifier; POST /_ffjm_session (verifier, device_id, sdk_version, oauth_token)
 * asks the platform side, through {@link VerifierCheck}, which user that verifier was issued to for
 * that token, and opens a session for the user: a session_id cookie and
 * {"success", "id", "session_id", "buttonState"}. Each request token serves one session.
 *
 * In-game purchases go through the platform's bank (BankArea): GET /_ffjm_create_transaction
 * (item_id, qty) creates the player's debit transaction -> {"success", "transactionId"}, or
 * {"success": false, "errorCode": 120} when the balance is short of the price; once the player has
 * authorized it in the app, GET /_ffjm_close_transaction (transactionId) closes it -> {"success"}.
 */
public final class GameArea {

  /** The platform side's answer: which user authorized this request token with this verifier. */
  public interface VerifierCheck {
    /** The user id, or null when the platform issued no such verifier for the token. */
    String userFor(String oauthToken, String verifier);
  }

  private static final Map<StandInServer, GameArea> AREAS =
      Collections.synchronizedMap(new WeakHashMap<StandInServer, GameArea>());

  private final SecureRandom random = new SecureRandom();
  private final Set<String> requestTokens = ConcurrentHashMap.newKeySet();
  private final Map<String, String> sessionUsers = new ConcurrentHashMap<String, String>();
  private final JSONObject buttonState = new JSONObject();
  /** Until the platform side is plugged in, no verifier is known, so no session opens. */
  private volatile VerifierCheck verifiers = new VerifierCheck() {
    @Override
    public String userFor(String oauthToken, String verifier) {
      return null;
    }
  };

  private final StandInServer server;

  private GameArea(StandInServer server) {
    this.server = server;
  }

  /** Adds the game server's routes to the stand-in. */
  public static GameArea register(StandInServer s) {
    GameArea area = new GameArea(s);
    s.route("GET", "/_ffjm_authorize", area::authorize);
    s.route("GET", "/_ffjm_create_transaction", area::createTransaction);
    s.route("GET", "/_ffjm_close_transaction", area::closeTransaction);
    s.route("POST", "/_ffjm_session", area::createSession);
    s.route("GET", "/_ffjm_", area::page);
    s.route("POST", "/_ffjm_", area::page);
    AREAS.put(s, area);
    return area;
  }

  /** The game server area of a started stand-in. */
  public static GameArea of(StandInServer s) {
    return AREAS.get(s);
  }

  /** Where /_ffjm_session checks verifiers: the platform side's record of the tokens it authorized. */
  public GameArea checkVerifiersWith(VerifierCheck check) {
    verifiers = check;
    return this;
  }

  /** A footer or menu button's state (e.g. "footer_quest", "menu_bank") sent with each new session. */
  public void setButton(String key, boolean enabled) throws JSONException {
    synchronized (buttonState) {
      buttonState.put(key, enabled);
    }
  }

  /** The user a session cookie belongs to, or null. */
  public String userOfSession(String sessionId) {
    return sessionId == null ? null : sessionUsers.get(sessionId);
  }

  private StandInServer.Reply authorize(StandInServer.Call call) throws JSONException {
    String token = newId();
    requestTokens.add(token);
    return StandInServer.Reply.json(200, new JSONObject().put("oauth_token", token));
  }

  private StandInServer.Reply createSession(StandInServer.Call call) throws JSONException {
    Map<String, String> form = call.form();
    String token = form.get("oauth_token");
    String verifier = form.get("verifier");
    String user = null;
    if (token != null && verifier != null && requestTokens.remove(token)) {
      user = verifiers.userFor(token, verifier);
    }
    if (user == null) {
      return StandInServer.Reply.json(200, new JSONObject().put("success", false));
    }
    String sessionId = newId();
    sessionUsers.put(sessionId, user);
    JSONObject buttons;
    synchronized (buttonState) {
      buttons = new JSONObject(buttonState.toString());
    }
    JSONObject body = new JSONObject().put("success", true).put("id", user)
        .put("session_id", sessionId).put("buttonState", buttons);
    return StandInServer.Reply.json(200, body).header("Set-Cookie", "session_id=" + sessionId + "; Path=/");
  }

  private StandInServer.Reply createTransaction(StandInServer.Call call) throws Exception {
    String user = userOfSession(cookie(call, "session_id"));
    String item = call.query.get("item_id");
    int quantity = Integer.parseInt(call.query.getOrDefault("qty", "1"));
    BankArea bank = BankArea.of(server);
    int price = item == null ? -1 : bank.price(item);
    if (user == null || price < 0 || quantity < 1) {
      return purchaseError(400, user == null ? "not signed in" : "no such item");
    }
    if (bank.balance(user) < price * quantity) {
      return purchaseError(120, "not enough coins");
    }
    String id = bank.createTransaction(user, item, quantity, "");
    return StandInServer.Reply.json(200, new JSONObject().put("success", true).put("transactionId", id));
  }

  private StandInServer.Reply closeTransaction(StandInServer.Call call) throws Exception {
    String user = userOfSession(cookie(call, "session_id"));
    if (user == null || !BankArea.of(server).close(user, String.valueOf(call.query.get("transactionId")))) {
      return purchaseError(400, "no authorized transaction to close");
    }
    return StandInServer.Reply.json(200, new JSONObject().put("success", true));
  }

  private static StandInServer.Reply purchaseError(int code, String message) throws JSONException {
    return StandInServer.Reply.json(200, new JSONObject().put("success", false).put("errorCode", code)
        .put("errorMessage", message));
  }

  /** A plain page naming the path, its query and the signed-in user. */
  private StandInServer.Reply page(StandInServer.Call call) {
    String user = userOfSession(cookie(call, "session_id"));
    String name = call.path.substring(2);
    String html = "<!DOCTYPE html><html><head><title>" + escape(name) + "</title></head><body>"
        + "<h1>" + escape(name) + "</h1>"
        + "<p>" + escape(call.query.toString()) + "</p>"
        + "<p>" + (user == null ? "Not signed in" : "User " + escape(user)) + "</p>"
        + "</body></html>";
    return StandInServer.Reply.text(200, "text/html", html);
  }

  private static String cookie(StandInServer.Call call, String name) {
    String header = call.header("Cookie");
    if (header != null) {
      for (String part : header.split(";")) {
        String[] pair = part.trim().split("=", 2);
        if (pair.length == 2 && pair[0].equals(name)) {
          return pair[1];
        }
      }
    }
    return null;
  }

  private String newId() {
    return new BigInteger(128, random).toString(36);
  }

  private static String escape(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
}
