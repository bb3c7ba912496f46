package standin;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Stand-in for the platform's account service (REST API v1): users with passwords and profiles,
 * one-time login tokens, sessions (access tokens) and the current user. Requests must carry the
 * consumer key (X-Consumer-Key); a session's requests its token (Authorization: Bearer). While
 * "down" is set, every route answers 503 with the platform's code 109.
 *
 *   POST   /v1/login      form username, password (+ the game's login params) -> {"login_token"}
 *   POST   /v1/session    form login_token                  -> {"access_token", "user_id"}
 *   GET    /v1/people/@me                                   -> the session user's profile
 *   DELETE /v1/session                                      -> ends the session
 */
public final class PlatformArea {
  private static final Map<StandInServer, PlatformArea> AREAS = new ConcurrentHashMap<StandInServer, PlatformArea>();

  private final Map<String, JSONObject> profiles = new ConcurrentHashMap<String, JSONObject>();
  private final Map<String, String> passwords = new ConcurrentHashMap<String, String>();
  private final Map<String, String> idsByName = new ConcurrentHashMap<String, String>();
  private final Map<String, String> loginTokens = new ConcurrentHashMap<String, String>();
  private final Map<String, String> sessions = new ConcurrentHashMap<String, String>();
  /** While set, every route answers 503 with the platform's code 109 (server down). */
  public volatile boolean down;
  /** The last login's extra params, as the game sent them. */
  public volatile Map<String, String> lastLoginParams;

  public static void register(StandInServer s) {
    PlatformArea area = new PlatformArea();
    AREAS.put(s, area);
    s.route("POST", "/v1/login", area.unlessDown(area::login))
        .route("POST", "/v1/session", area.unlessDown(area::openSession))
        .route("DELETE", "/v1/session", area.unlessDown(area::closeSession))
        .route("GET", "/v1/people/@me", area.unlessDown(area::currentUser));
  }

  private StandInServer.Route unlessDown(StandInServer.Route route) {
    return call -> down ? StandInServer.Reply.json(503, new JSONObject().put("error",
        new JSONObject().put("code", 109).put("message", "server down"))) : route.handle(call);
  }

  public static PlatformArea of(StandInServer s) {
    return AREAS.get(s);
  }

  /** Adds a player; returns their user id. */
  public String addUser(String username, String password, String displayName) throws Exception {
    String id = String.valueOf(10000 + profiles.size());
    profiles.put(id, new JSONObject().put("id", id).put("displayName", displayName).put("nickname", username));
    passwords.put(id, password);
    idsByName.put(username, id);
    return id;
  }

  /** The user id of a session's access token, or null. Other areas use it to know who calls. */
  public String userIdForToken(String accessToken) {
    return accessToken == null ? null : sessions.get(accessToken);
  }

  /** The user id of a call's bearer token, or null. */
  public String userIdOf(StandInServer.Call call) {
    String auth = call.header("Authorization");
    return auth != null && auth.startsWith("Bearer ") ? userIdForToken(auth.substring(7)) : null;
  }

  public JSONObject profile(String userId) {
    return profiles.get(userId);
  }

  private StandInServer.Reply login(StandInServer.Call call) throws Exception {
    if (call.header("X-Consumer-Key") == null) {
      return error(401, "missing consumer key");
    }
    Map<String, String> form = call.form();
    String id = idsByName.get(String.valueOf(form.remove("username")));
    String password = form.remove("password");
    if (id == null || !passwords.get(id).equals(password)) {
      return error(401, "wrong username or password");
    }
    lastLoginParams = form;
    String token = UUID.randomUUID().toString();
    loginTokens.put(token, id);
    return StandInServer.Reply.json(200, new JSONObject().put("login_token", token));
  }

  private StandInServer.Reply openSession(StandInServer.Call call) throws Exception {
    String token = call.form().get("login_token");
    String id = token == null ? null : loginTokens.remove(token);
    if (id == null || call.header("X-Consumer-Key") == null) {
      return error(401, "invalid login token");
    }
    String accessToken = UUID.randomUUID().toString();
    sessions.put(accessToken, id);
    return StandInServer.Reply.json(200, new JSONObject().put("access_token", accessToken).put("user_id", id));
  }

  private StandInServer.Reply closeSession(StandInServer.Call call) throws Exception {
    String id = userIdOf(call);
    if (id == null) {
      return error(401, "no session");
    }
    sessions.remove(call.header("Authorization").substring(7));
    return StandInServer.Reply.json(200, new JSONObject().put("user_id", id));
  }

  private StandInServer.Reply currentUser(StandInServer.Call call) throws Exception {
    String id = userIdOf(call);
    return id == null ? error(401, "no session") : StandInServer.Reply.json(200, profiles.get(id));
  }

  static StandInServer.Reply error(int status, String message) throws Exception {
    return StandInServer.Reply.json(status, new JSONObject().put("error",
        new JSONObject().put("code", status).put("message", message)));
  }
}
