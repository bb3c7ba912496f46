package standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the platform's social services (REST API v1), beside PlatformArea's accounts:
 * auth-token verifiers, people and friends, per-app user data, blacklists, a profanity check,
 * leaderboards and scores, remote notifications, games and reward campaigns. Lists answer paged as
 * {startIndex, itemsPerPage, totalResults, entry}; "@me" and "me" name the caller.
 *
 *   POST   /v1/auth/token                 form token        -> {"verifier"}
 *   GET    /v1/people?ids=[..]                              -> page of profiles
 *   GET    /v1/people/{id}/@friends[?filterBy=hasApp]       -> page of friends (hasApp per entry)
 *   POST   /v1/people/@me/invites         form email        -> {"email"}
 *   GET    /v1/appdata/{id}[?keys=[..]]                     -> {key: value}
 *   PUT    /v1/appdata/@me                form key=value   -> {"failed": [keys]}
 *   DELETE /v1/appdata/@me?keys=[..]                        -> {"failed": [keys]}
 *   GET    /v1/blacklist/{id}[?ids=a,b]                     -> page of {userId, targetId}
 *   GET    /v1/blacklist/{id}/{targetId}                    -> {"blocked"}
 *   POST   /v1/profanity                  form sentence     -> {"profane"}
 *   GET    /v1/leaderboards/{app}[?ids=[..]] | /{board}     -> page of boards | a board
 *   GET    /v1/leaderboards/{app}/{board}/scores/@all|@friends|{id}
 *   PUT    /v1/leaderboards/{app}/{board}/scores/@me  form value -> the kept score with its rank
 *   DELETE /v1/leaderboards/{app}/{board}/scores/@me
 *   POST   /v1/notifications/{id}         form payload      -> {"id", "published", "payload"}
 *   GET    /v1/notifications/@me/enabled  | PUT form enabled -> {"enabled"}
 *   GET    /v1/games/{app}                                  -> the game
 *   GET    /v1/campaigns/{app}[?active=true]                -> page of campaigns
 */
public final class SocialArea {
  private static final Map<StandInServer, SocialArea> AREAS = new ConcurrentHashMap<StandInServer, SocialArea>();

  private final PlatformArea platform;
  private final Map<String, String[]> verifiers = new ConcurrentHashMap<String, String[]>();
  private final Map<String, Set<String>> friends = new ConcurrentHashMap<String, Set<String>>();
  private final Map<String, Set<String>> appUsers = new ConcurrentHashMap<String, Set<String>>();
  private final Map<String, List<String>> invites = new ConcurrentHashMap<String, List<String>>();
  private final Map<String, Map<String, String>> appdata = new ConcurrentHashMap<String, Map<String, String>>();
  private final Map<String, Set<String>> blacklists = new ConcurrentHashMap<String, Set<String>>();
  private final Set<String> profaneWords = Collections.synchronizedSet(new HashSet<String>(Arrays.asList("darn", "heck", "crap")));
  private final Map<String, Map<String, JSONObject>> leaderboards = new ConcurrentHashMap<String, Map<String, JSONObject>>();
  private final Map<String, Map<String, JSONObject>> scores = new ConcurrentHashMap<String, Map<String, JSONObject>>();
  private final Map<String, List<JSONObject>> notifications = new ConcurrentHashMap<String, List<JSONObject>>();
  private final Map<String, Boolean> notificationsEnabled = new ConcurrentHashMap<String, Boolean>();
  private final Map<String, JSONObject> games = new ConcurrentHashMap<String, JSONObject>();
  private final Map<String, List<JSONObject>> campaigns = new ConcurrentHashMap<String, List<JSONObject>>();

  private SocialArea(PlatformArea platform) {
    this.platform = platform;
  }

  public static void register(StandInServer s) {
    SocialArea a = new SocialArea(PlatformArea.of(s));
    AREAS.put(s, a);
    s.route("POST", "/v1/auth/token", a::authorizeToken)
        .route("GET", "/v1/people", a::people)
        .route("POST", "/v1/people/@me/invites", a::invite)
        .route("GET", "/v1/appdata/", a::getAppdata)
        .route("PUT", "/v1/appdata/", a::putAppdata)
        .route("DELETE", "/v1/appdata/", a::deleteAppdata)
        .route("GET", "/v1/blacklist/", a::blacklist)
        .route("POST", "/v1/profanity", a::profanity)
        .route("GET", "/v1/leaderboards/", a::getLeaderboards)
        .route("PUT", "/v1/leaderboards/", a::putScore)
        .route("DELETE", "/v1/leaderboards/", a::deleteScore)
        .route("POST", "/v1/notifications/", a::sendNotification)
        .route("GET", "/v1/notifications/@me/enabled", a::notificationsEnabled)
        .route("PUT", "/v1/notifications/@me/enabled", a::setNotificationsEnabled)
        .route("GET", "/v1/games/", a::game)
        .route("GET", "/v1/campaigns/", a::campaigns);
  }

  public static SocialArea of(StandInServer s) {
    return AREAS.get(s);
  }

  /** The user a verifier was issued to (POST /v1/auth/token), or null: the game server's check. */
  public String userIdForVerifier(String verifier) {
    String[] issued = verifier == null ? null : verifiers.get(verifier);
    return issued == null ? null : issued[0];
  }

  /** The token a verifier was issued for, or null. */
  public String tokenForVerifier(String verifier) {
    String[] issued = verifier == null ? null : verifiers.get(verifier);
    return issued == null ? null : issued[1];
  }

  public void befriend(String userId, String otherId) {
    friends.computeIfAbsent(userId, k -> new LinkedHashSet<String>()).add(otherId);
    friends.computeIfAbsent(otherId, k -> new LinkedHashSet<String>()).add(userId);
  }

  /** Marks the user as having the app of appKey (hasApp). */
  public void installApp(String appKey, String userId) {
    appUsers.computeIfAbsent(appKey, k -> ConcurrentHashMap.newKeySet()).add(userId);
  }

  public List<String> invitesFrom(String userId) {
    return invites.getOrDefault(userId, Collections.<String>emptyList());
  }

  public void block(String userId, String targetId) {
    blacklists.computeIfAbsent(userId, k -> new LinkedHashSet<String>()).add(targetId);
  }

  /** Adds a board: id and title, optional reverse (lower is better), allowLowerScore, defaultScore... */
  public void addLeaderboard(String appKey, JSONObject board) throws Exception {
    board.put("appId", appKey);
    board.put("published", now());
    board.put("updated", now());
    leaderboards.computeIfAbsent(appKey, k -> new LinkedHashMap<String, JSONObject>()).put(board.getString("id"), board);
  }

  /** Posts a user's score by the board's rules; returns the score the board keeps, or null for no board. */
  public synchronized JSONObject postScore(String appKey, String boardId, String userId, double value) throws Exception {
    JSONObject board = board(appKey, boardId);
    if (board == null) {
      return null;
    }
    Map<String, JSONObject> kept = scores.computeIfAbsent(appKey + "/" + boardId, k -> new ConcurrentHashMap<String, JSONObject>());
    JSONObject old = kept.get(userId);
    if (old == null || board.optBoolean("allowLowerScore") || better(board, value, old.getDouble("value"))) {
      String shown = String.format(Locale.US, "%." + board.optInt("scorePrecision") + "f", value);
      kept.put(userId, new JSONObject().put("userId", userId).put("value", value).put("displayValue", shown)
          .put("updated", now()));
    }
    return ranked(appKey, boardId, Collections.singleton(userId)).get(0);
  }

  /** The notifications delivered to a user, oldest first. */
  public List<JSONObject> notificationsTo(String userId) {
    return notifications.getOrDefault(userId, Collections.<JSONObject>emptyList());
  }

  /** The game of appKey: id, name, publisher, description, package_name, icon_url, featured... */
  public void addGame(String appKey, JSONObject game) throws Exception {
    games.put(appKey, game.put("app_key", appKey));
  }

  /** Every app's game. */
  public List<JSONObject> games() {
    return new ArrayList<JSONObject>(games.values());
  }

  /** A campaign: uid, starts_at and ends_at (epoch seconds), codes [{code, channel, marketing_copy}]. */
  public void addCampaign(String appKey, JSONObject campaign) {
    campaigns.computeIfAbsent(appKey, k -> Collections.synchronizedList(new ArrayList<JSONObject>())).add(campaign);
  }

  private StandInServer.Reply authorizeToken(StandInServer.Call call) throws Exception {
    String me = platform.userIdOf(call);
    String token = call.form().get("token");
    if (me == null) {
      return PlatformArea.error(401, "no session");
    }
    if (token == null || token.isEmpty()) {
      return PlatformArea.error(400, "no token");
    }
    String verifier = UUID.randomUUID().toString();
    verifiers.put(verifier, new String[] {me, token});
    return StandInServer.Reply.json(200, new JSONObject().put("verifier", verifier));
  }

  private StandInServer.Reply people(StandInServer.Call call) throws Exception {
    String me = platform.userIdOf(call);
    if (me == null) {
      return PlatformArea.error(401, "no session");
    }
    String appKey = call.header("X-App-Key");
    List<JSONObject> found = new ArrayList<JSONObject>();
    String[] parts = call.path.split("/");
    if (parts.length == 5 && parts[4].equals("@friends")) {
      boolean hasAppOnly = "hasApp".equals(call.query.get("filterBy"));
      for (String id : friends.getOrDefault(self(parts[3], me), Collections.<String>emptySet())) {
        JSONObject friend = withHasApp(appKey, id);
        if (friend != null && (!hasAppOnly || friend.getBoolean("hasApp"))) {
          found.add(friend);
        }
      }
    } else if (parts.length == 3 && call.query.containsKey("ids")) {
      JSONArray ids = new JSONArray(call.query.get("ids"));
      for (int i = 0; i < ids.length(); i++) {
        JSONObject user = withHasApp(appKey, self(ids.getString(i), me));
        if (user != null) {
          found.add(user);
        }
      }
    } else {
      return PlatformArea.error(404, "no such people resource");
    }
    return StandInServer.Reply.json(200, page(found, call));
  }

  private StandInServer.Reply invite(StandInServer.Call call) throws Exception {
    String me = platform.userIdOf(call);
    String email = call.form().get("email");
    if (me == null) {
      return PlatformArea.error(401, "no session");
    }
    if (email == null || !email.matches("[^@\\s]+@[^@\\s]+")) {
      return PlatformArea.error(400, "not an email address");
    }
    invites.computeIfAbsent(me, k -> Collections.synchronizedList(new ArrayList<String>())).add(email);
    return StandInServer.Reply.json(200, new JSONObject().put("email", email));
  }

  private StandInServer.Reply getAppdata(StandInServer.Call call) throws Exception {
    String me = platform.userIdOf(call);
    if (me == null) {
      return PlatformArea.error(401, "no session");
    }
    Map<String, String> data = appdata(call, self(call.path.substring("/v1/appdata/".length()), me));
    JSONObject answer = new JSONObject();
    if (call.query.containsKey("keys")) {
      JSONArray keys = new JSONArray(call.query.get("keys"));
      for (int i = 0; i < keys.length(); i++) {
        answer.putOpt(keys.getString(i), data.get(keys.getString(i)));
      }
    } else {
      for (Map.Entry<String, String> e : data.entrySet()) {
        answer.put(e.getKey(), e.getValue());
      }
    }
    return StandInServer.Reply.json(200, answer);
  }

  /** A key is 1-64 letters, digits, '_', '.' or '-'; a value at most 1024 characters. */
  private StandInServer.Reply putAppdata(StandInServer.Call call) throws Exception {
    String me = platform.userIdOf(call);
    if (me == null) {
      return PlatformArea.error(401, "no session");
    }
    Map<String, String> data = appdata(call, me);
    JSONArray failed = new JSONArray();
    for (Map.Entry<String, String> e : call.form().entrySet()) {
      if (e.getKey().matches("[A-Za-z0-9_.-]{1,64}") && e.getValue().length() <= 1024) {
        data.put(e.getKey(), e.getValue());
      } else {
        failed.put(e.getKey());
      }
    }
    return StandInServer.Reply.json(200, new JSONObject().put("failed", failed));
  }

  /** A key that is not set fails to be deleted. */
  private StandInServer.Reply deleteAppdata(StandInServer.Call call) throws Exception {
    String me = platform.userIdOf(call);
    if (me == null) {
      return PlatformArea.error(401, "no session");
    }
    Map<String, String> data = appdata(call, me);
    JSONArray keys = new JSONArray(String.valueOf(call.query.get("keys")));
    JSONArray failed = new JSONArray();
    for (int i = 0; i < keys.length(); i++) {
      if (data.remove(keys.getString(i)) == null) {
        failed.put(keys.getString(i));
      }
    }
    return StandInServer.Reply.json(200, new JSONObject().put("failed", failed));
  }

  private StandInServer.Reply blacklist(StandInServer.Call call) throws Exception {
    String me = platform.userIdOf(call);
    if (me == null) {
      return PlatformArea.error(401, "no session");
    }
    String[] parts = call.path.split("/");
    String userId = self(parts[3], me);
    Set<String> blocked = blacklists.getOrDefault(userId, Collections.<String>emptySet());
    if (parts.length == 5) {
      return StandInServer.Reply.json(200, new JSONObject().put("blocked", blocked.contains(parts[4])));
    }
    String ids = call.query.get("ids");
    List<String> wanted = ids == null ? null : Arrays.asList(ids.split(","));
    List<JSONObject> found = new ArrayList<JSONObject>();
    for (String target : blocked) {
      if (wanted == null || wanted.contains(target)) {
        found.add(new JSONObject().put("userId", userId).put("targetId", target));
      }
    }
    return StandInServer.Reply.json(200, page(found, call));
  }

  /** Profane when any word of the sentence, case aside, is on the list. */
  private StandInServer.Reply profanity(StandInServer.Call call) throws Exception {
    if (call.header("X-Consumer-Key") == null) {
      return PlatformArea.error(401, "missing consumer key");
    }
    String sentence = call.form().get("sentence");
    if (sentence == null || sentence.isEmpty()) {
      return PlatformArea.error(400, "no sentence");
    }
    boolean profane = false;
    for (String word : sentence.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
      profane |= profaneWords.contains(word);
    }
    return StandInServer.Reply.json(200, new JSONObject().put("profane", profane));
  }

  private StandInServer.Reply getLeaderboards(StandInServer.Call call) throws Exception {
    String me = platform.userIdOf(call);
    if (me == null) {
      return PlatformArea.error(401, "no session");
    }
    String[] parts = call.path.split("/");
    String appKey = parts[3];
    Map<String, JSONObject> boards = leaderboards.getOrDefault(appKey, Collections.<String, JSONObject>emptyMap());
    if (parts.length == 4) {
      List<JSONObject> found = new ArrayList<JSONObject>();
      String ids = call.query.get("ids");
      for (JSONObject board : boards.values()) {
        if (ids == null || ids.contains(JSONObject.quote(board.getString("id")))) {
          found.add(fields(board, call));
        }
      }
      return StandInServer.Reply.json(200, page(found, call));
    }
    JSONObject board = boards.get(parts[4]);
    if (board == null) {
      return PlatformArea.error(404, "no such leaderboard");
    }
    if (parts.length == 5) {
      return StandInServer.Reply.json(200, fields(board, call));
    }
    if (parts.length != 7 || !parts[5].equals("scores")) {
      return PlatformArea.error(404, "no such leaderboard resource");
    }
    Set<String> who;
    if (parts[6].equals("@all")) {
      who = null;
    } else if (parts[6].equals("@friends")) {
      who = new HashSet<String>(friends.getOrDefault(me, Collections.<String>emptySet()));
      who.add(me);
    } else {
      List<JSONObject> one = ranked(appKey, parts[4], Collections.singleton(self(parts[6], me)));
      return one.isEmpty() ? PlatformArea.error(404, "no score") : StandInServer.Reply.json(200, fields(one.get(0), call));
    }
    List<JSONObject> found = new ArrayList<JSONObject>();
    for (JSONObject score : ranked(appKey, parts[4], who)) {
      found.add(fields(score, call));
    }
    return StandInServer.Reply.json(200, page(found, call));
  }

  private StandInServer.Reply putScore(StandInServer.Call call) throws Exception {
    String me = platform.userIdOf(call);
    if (me == null) {
      return PlatformArea.error(401, "no session");
    }
    String[] parts = call.path.split("/");
    JSONObject kept = parts.length == 7 && parts[6].equals("@me")
        ? postScore(parts[3], parts[4], me, Double.parseDouble(call.form().get("value"))) : null;
    return kept == null ? PlatformArea.error(404, "no such leaderboard") : StandInServer.Reply.json(200, kept);
  }

  private StandInServer.Reply deleteScore(StandInServer.Call call) throws Exception {
    String me = platform.userIdOf(call);
    if (me == null) {
      return PlatformArea.error(401, "no session");
    }
    String[] parts = call.path.split("/");
    Map<String, JSONObject> kept = parts.length == 7 ? scores.get(parts[3] + "/" + parts[4]) : null;
    JSONObject removed = kept == null ? null : kept.remove(self(parts[6], me));
    return removed == null ? PlatformArea.error(404, "no score") : StandInServer.Reply.json(200, removed);
  }

  private StandInServer.Reply sendNotification(StandInServer.Call call) throws Exception {
    String me = platform.userIdOf(call);
    if (me == null) {
      return PlatformArea.error(401, "no session");
    }
    String target = self(call.path.substring("/v1/notifications/".length()), me);
    if (platform.profile(target) == null) {
      return PlatformArea.error(404, "no such user");
    }
    JSONObject payload = new JSONObject(call.form().get("payload"));
    // The SDK sends the message URL-encoded (its wire form); the server keeps and answers the text.
    if (payload.has("message")) {
      payload.put("message", URLDecoder.decode(payload.getString("message"), StandardCharsets.UTF_8));
    }
    JSONObject sent = new JSONObject().put("id", UUID.randomUUID().toString()).put("published", now())
        .put("from", me).put("payload", payload);
    if (notificationsEnabled.getOrDefault(target, true)) {
      notifications.computeIfAbsent(target, k -> Collections.synchronizedList(new ArrayList<JSONObject>())).add(sent);
    }
    return StandInServer.Reply.json(200, sent);
  }

  private StandInServer.Reply notificationsEnabled(StandInServer.Call call) throws Exception {
    String me = platform.userIdOf(call);
    return me == null ? PlatformArea.error(401, "no session")
        : StandInServer.Reply.json(200, new JSONObject().put("enabled", notificationsEnabled.getOrDefault(me, true)));
  }

  private StandInServer.Reply setNotificationsEnabled(StandInServer.Call call) throws Exception {
    String me = platform.userIdOf(call);
    if (me == null) {
      return PlatformArea.error(401, "no session");
    }
    notificationsEnabled.put(me, Boolean.parseBoolean(call.form().get("enabled")));
    return notificationsEnabled(call);
  }

  private StandInServer.Reply game(StandInServer.Call call) throws Exception {
    if (call.header("X-Consumer-Key") == null) {
      return PlatformArea.error(401, "missing consumer key");
    }
    JSONObject game = games.get(call.path.substring("/v1/games/".length()));
    return game == null ? PlatformArea.error(404, "no such game") : StandInServer.Reply.json(200, game);
  }

  /** active=true keeps the campaigns whose starts_at..ends_at holds now. */
  private StandInServer.Reply campaigns(StandInServer.Call call) throws Exception {
    if (call.header("X-Consumer-Key") == null) {
      return PlatformArea.error(401, "missing consumer key");
    }
    long now = System.currentTimeMillis() / 1000;
    boolean activeOnly = "true".equals(call.query.get("active"));
    List<JSONObject> found = new ArrayList<JSONObject>();
    for (JSONObject c : campaigns.getOrDefault(call.path.substring("/v1/campaigns/".length()), Collections.<JSONObject>emptyList())) {
      if (!activeOnly || (c.optLong("starts_at") <= now && now < c.optLong("ends_at"))) {
        found.add(c);
      }
    }
    return StandInServer.Reply.json(200, page(found, call));
  }

  private JSONObject board(String appKey, String boardId) {
    return leaderboards.getOrDefault(appKey, Collections.<String, JSONObject>emptyMap()).get(boardId);
  }

  /** reverse boards rank lower values first. */
  private static boolean better(JSONObject board, double value, double than) {
    return board.optBoolean("reverse") ? value < than : value > than;
  }

  /** The board's scores best first with their ranks, only those of who (all when null). */
  private synchronized List<JSONObject> ranked(String appKey, String boardId, Set<String> who) throws Exception {
    final JSONObject board = board(appKey, boardId);
    List<JSONObject> all = new ArrayList<JSONObject>(scores.getOrDefault(appKey + "/" + boardId,
        Collections.<String, JSONObject>emptyMap()).values());
    all.sort((a, b) -> better(board, a.optDouble("value"), b.optDouble("value")) ? -1
        : better(board, b.optDouble("value"), a.optDouble("value")) ? 1 : 0);
    List<JSONObject> found = new ArrayList<JSONObject>();
    for (int i = 0; i < all.size(); i++) {
      if (who == null || who.contains(all.get(i).getString("userId"))) {
        found.add(new JSONObject(all.get(i).toString()).put("rank", i + 1));
      }
    }
    return found;
  }

  /** The caller's profile of a user with hasApp for the calling app, or null for no such user. */
  private JSONObject withHasApp(String appKey, String userId) throws Exception {
    JSONObject profile = platform.profile(userId);
    return profile == null ? null : new JSONObject(profile.toString())
        .put("hasApp", appUsers.getOrDefault(appKey, Collections.<String>emptySet()).contains(userId));
  }

  private Map<String, String> appdata(StandInServer.Call call, String userId) {
    return appdata.computeIfAbsent(call.header("X-App-Key") + "/" + userId, k -> new ConcurrentHashMap<String, String>());
  }

  private static String self(String id, String me) {
    return id.equals("@me") || id.equals("me") ? me : id;
  }

  /** Only the keys the call's fields=[..] names, when it names any. */
  private static JSONObject fields(JSONObject item, StandInServer.Call call) throws Exception {
    if (!call.query.containsKey("fields")) {
      return item;
    }
    JSONArray names = new JSONArray(call.query.get("fields"));
    JSONObject picked = new JSONObject();
    for (int i = 0; i < names.length(); i++) {
      picked.putOpt(names.getString(i), item.opt(names.getString(i)));
    }
    return picked;
  }

  /** The page startIndex (zero-based) / count of the call asks for. */
  private static JSONObject page(List<JSONObject> all, StandInServer.Call call) throws Exception {
    int start = Math.min(all.size(), Integer.parseInt(call.query.getOrDefault("startIndex", "0")));
    int end = call.query.containsKey("count") ? Math.min(all.size(), start + Integer.parseInt(call.query.get("count"))) : all.size();
    return new JSONObject().put("startIndex", start).put("itemsPerPage", end - start).put("totalResults", all.size())
        .put("entry", new JSONArray(all.subList(start, end)));
  }

  private static String now() {
    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
    f.setTimeZone(TimeZone.getTimeZone("UTC"));
    return f.format(new Date());
  }
}
