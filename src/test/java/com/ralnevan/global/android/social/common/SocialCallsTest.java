/*
 * Calls the social facades against the SdkStandIn server and checks their callbacks as well as the
 * state SocialArea records. setUp creates four users, makes ann friends with the other three and
 * installs app-1 for bob and dan. It logs ann in by posting to the login and session endpoints
 * directly, then stores the token and profile in the SDK session. Every facade call goes through
 * call(), which captures the callback's arguments: status at index 0, error at 1, results from 2
 * on. tearDown clears the session user and tokens before stopping the server, so the next case
 * does not start logged in.
 */
package com.ralnevan.global.android.social.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.SdkStandIn;
import com.ralnevan.global.android.data.Game;
import com.ralnevan.global.android.data.GameLeaderboard;
import com.ralnevan.global.android.data.RemoteNotificationPayload;
import com.ralnevan.global.android.data.RemoteNotificationResponse;
import com.ralnevan.global.android.data.Score;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.us.android.data.MBUParcelableUser;
import com.ralnevan.us.android.data.RewardCampaign;
import com.ralnevan.ww.android.Session;
import com.ralnevan.ww.android.social.Reward;
import com.ralnevan.ww.android.social.UserLookup;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.SocialArea;

/** The social facades' calls against the stand-in platform, and their error paths. */
@RunWith(RobolectricTestRunner.class)
public class SocialCallsTest {
  private SdkStandIn standIn;
  private SocialArea social;
  private Activity activity;
  private String ann;
  private String bob;
  private String cat;
  private String dan;

  /**
   * Varargs sink that lets one helper take callbacks of any arity; each facade lambda forwards its
   * parameters to to().
   */
  interface Reply {
    void to(Object... args);
  }

  /** Starts a call and waits for its one callback; returns the callback's arguments. */
  private static Object[] call(Consumer<Reply> start) throws Exception {
    // The outer array is the slot the lambda writes; the inner array is the callback's arguments.
    final Object[][] got = new Object[1][];
    start.accept(args -> got[0] = args);
    SdkStandIn.await(() -> got[0] != null);
    return got[0];
  }

  private static int errorCode(Object[] reply) {
    // Asserts an error status before the cast, so a success reply fails here rather than with a
    // ClassCastException.
    assertEquals(SimpleAPIStatus.error, reply[0]);
    return ((Error) reply[1]).getCode();
  }

  @Before
  public void start() throws Exception {
    standIn = new SdkStandIn();
    social = SocialArea.of(standIn.server);
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    standIn.initialize(activity);
    ann = standIn.platform.addUser("ann", "pw", "Ann");
    bob = standIn.platform.addUser("bob", "pw", "Bob");
    cat = standIn.platform.addUser("cat", "pw", "Cat");
    social.befriend(ann, bob);
    social.befriend(ann, cat);
    dan = standIn.platform.addUser("dan", "pw", "Dan");
    // The paged checks below expect cat at offset 1 among ann's three friends, and dan at offset 1
    // among the two friends with app-1, bob and dan.
    social.befriend(ann, dan);
    social.installApp("app-1", bob);
    social.installApp("app-1", dan);
    logIn("ann");
  }

  @After
  public void stop() {
    Session session = Ralnevan.__private.getSession();
    // The session user and tokens are cleared so the next case does not start logged in.
    session.setUser(null);
    session.getTokenStore().clearTokens();
    standIn.server.stop();
  }

  /** Logs in at the stand-in as the login screen does, and keeps the session in the SDK. */
  private void logIn(String name) throws Exception {
    // The login post returns a login_token, which the session post trades for an access_token and
    // a user_id.
    String loginToken = new JSONObject(post("/v1/login", "username=" + name + "&password=pw")).getString("login_token");
    JSONObject session = new JSONObject(post("/v1/session", "login_token=" + loginToken));
    Ralnevan.__private.getSession().getTokenStore().setAccessToken(session.getString("access_token"));
    // The profile comes from the platform's record of the logged-in user, so the SDK session holds
    // the same user the server knows.
    Ralnevan.__private.getSession().setUser(User.createFromJson(standIn.platform.profile(session.getString("user_id"))));
  }

  /** The value a model's tunnel form carries, after checking the envelope names its type. */
  private static JSONObject tunnelled(String tunnel, String type) throws Exception {
    // The tunnel form is a JSON envelope holding a type and a value.
    assertEquals(type, new JSONObject(tunnel).getString("type"));
    return new JSONObject(tunnel).getJSONObject("value");
  }

  private String post(String path, String form) throws Exception {
    // Plain HttpURLConnection, so the login skips the SDK. A status of 400 or more makes
    // getInputStream throw, which fails setup.
    HttpURLConnection c = (HttpURLConnection) new URL(standIn.server.url() + path).openConnection();
    c.setRequestMethod("POST");
    c.setDoOutput(true);
    c.setRequestProperty("X-Consumer-Key", "ck");
    try (OutputStream out = c.getOutputStream()) {
      out.write(form.getBytes(StandardCharsets.UTF_8));
    }
    return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
  }

  @Test
  public void authorizeTokenGivesTheVerifierOfTheSessionUser() throws Exception {
    // The server must tie the verifier in r[2] to ann and to the nonce given.
    Object[] r = call(done -> Auth.authorizeToken("nonce-1", (s, e, verifier) -> done.to(s, e, verifier)));
    assertEquals(SimpleAPIStatus.success, r[0]);
    assertEquals(ann, social.userIdForVerifier((String) r[2]));
    assertEquals("nonce-1", social.tokenForVerifier((String) r[2]));
  }

  @Test
  @SuppressWarnings("unchecked")
  public void peopleGivesUsersFriendsAndInvites() throws Exception {
    Object[] me = call(done -> People.getCurrentUser((s, e, u) -> done.to(s, e, u)));
    assertEquals(ann, ((User) me[2]).getUid());
    Object[] other = call(done -> People.getUser(bob, (s, e, u) -> done.to(s, e, u)));
    assertEquals("Bob", ((User) other[2]).getDisplayName());

    // Offset 1, count 1 of ann's three friends: the list holds only cat, offset 1 is echoed at
    // index 3 and the total of 3 is at index 4.
    Object[] page = call(done -> People.getFriends(ann, 1, 1, (s, e, users, offset, total) -> done.to(s, e, users, offset, total)));
    assertEquals(cat, ((List<User>) page[2]).get(0).getId());
    assertEquals(1, page[3]);
    assertEquals(3, page[4]);
    // Only friends with app-1 count: bob and dan make a total of 2, and offset 1 gives dan,
    // flagged hasApp.
    Object[] withGame = call(done -> People.__private.getFriendsWithGameByUser(
        Ralnevan.__private.getSession().getUser(), 1, 1, (s, e, users, offset, total) -> done.to(s, e, users, offset, total)));
    List<User> players = (List<User>) withGame[2];
    assertEquals(dan, players.get(0).getId());
    assertTrue(players.get(0).getHasApp());
    assertEquals(2, withGame[4]);

    Object[] invite = call(done -> People.__private.sendFriendInviteToEmail("dan@example.com", (s, e) -> done.to(s, e)));
    assertEquals(SimpleAPIStatus.success, invite[0]);
    // The server records the invite address under ann.
    assertEquals(Collections.singletonList("dan@example.com"), social.invitesFrom(ann));
  }

  @Test
  public void appdataStoresReadsAndDeletesEntries() throws Exception {
    Map<String, String> data = new HashMap<String, String>();
    data.put("level", "3");
    // The key with a space is the one the update reports as failed at index 2.
    data.put("bad key", "x");
    Object[] update = call(done -> Appdata.updateEntries(data, (Appdata.IUpdateEntriesCallback) (s, e, failed) -> done.to(s, e, failed)));
    assertEquals(Collections.singletonList("bad key"), update[2]);
    // gold was never stored, so the get returns only level and the delete reports gold as failed.
    Object[] get = call(done -> Appdata.getEntries(Arrays.asList("level", "gold"), (Appdata.IGetEntriesCallback) (s, e, d) -> done.to(s, e, d)));
    assertEquals(Collections.singletonMap("level", "3"), get[2]);
    Object[] delete = call(done -> Appdata.deleteEntries(Arrays.asList("level", "gold"), (Appdata.IDeleteEntriesCallback) (s, e, failed) -> done.to(s, e, failed)));
    assertEquals(Collections.singletonList("gold"), delete[2]);
  }

  @Test
  public void blacklistAndProfanityAnswerFromTheirState() throws Exception {
    social.block(ann, bob);
    Object[] listed = call(done -> Blacklist.checkBlacklist("me", bob + "," + cat, 10, 0, (s, e, ids, start, count) -> done.to(s, e, ids, start, count)));
    // Only bob was blocked, so he alone comes back from the comma-joined pair.
    assertEquals(Collections.singletonList(bob), listed[2]);
    Object[] blocked = call(done -> Blacklist.__private.isBlockedUser(ann, bob, (s, e, b) -> done.to(s, e, b)));
    assertEquals(true, blocked[2]);
    Object[] notBlocked = call(done -> Blacklist.__private.isBlockedUser(ann, cat, (s, e, b) -> done.to(s, e, b)));
    assertEquals(false, notBlocked[2]);

    assertEquals(true, call(done -> Profanity.checkProfanity("What the HECK!", (s, e, p) -> done.to(s, e, p)))[2]);
    assertEquals(false, call(done -> Profanity.checkProfanity("Well played", (s, e, p) -> done.to(s, e, p)))[2]);
  }

  @Test
  @SuppressWarnings("unchecked")
  public void leaderboardsRankScoresByTheirRules() throws Exception {
    // time is reversed, so lower scores rank higher, and it shows one decimal place. gold allows a
    // lower score to replace a higher one.
    social.addLeaderboard("app-1", new JSONObject().put("id", "time").put("title", "Fastest").put("reverse", true)
        .put("defaultScore", 0).put("scorePrecision", 1));
    social.addLeaderboard("app-1", new JSONObject().put("id", "gold").put("title", "Richest").put("allowLowerScore", true));
    GameLeaderboard time = (GameLeaderboard) call(done -> Leaderboard.getLeaderboard("time", (s, e, lb) -> done.to(s, e, lb)))[2];
    assertEquals("Fastest", time.getTitle());
    assertTrue(time.getReverse());
    assertEquals(2, ((List<GameLeaderboard>) call(done -> Leaderboard.getAllLeaderboards((s, e, l) -> done.to(s, e, l)))[2]).size());
    assertEquals("Richest", ((List<GameLeaderboard>) call(done -> Leaderboard.getLeaderboards(Arrays.asList("gold"),
        (s, e, l) -> done.to(s, e, l)))[2]).get(0).getTitle());

    social.postScore("app-1", "time", bob, 50);
    // Bob has 50, so ann's 40 ranks 1 on the reversed board.
    Score mine = (Score) call(done -> Leaderboard.updateCurrentUserScore(time, 40, (s, e, sc) -> done.to(s, e, sc)))[2];
    assertEquals(1, mine.getRank());
    // 45 is worse than 40 on a reversed board without allowLowerScore, so 40 is kept and shown as
    // 40.0 under scorePrecision 1.
    Score kept = (Score) call(done -> Leaderboard.updateCurrentUserScore(time, 45, (s, e, sc) -> done.to(s, e, sc)))[2];
    assertEquals(40.0, kept.getScoreValue(), 0);
    assertEquals("40.0", kept.getDisplayValue());
    // A user outside ann's friends posts 30, taking first place in the global top two ahead of
    // ann.
    social.postScore("app-1", "time", "99999", 30);
    List<Score> top = (List<Score>) call(done -> Leaderboard.getScores(time, 0, 2, (s, e, l) -> done.to(s, e, l)))[2];
    assertEquals(Arrays.asList("99999", ann), Arrays.asList(top.get(0).getUserId(), top.get(1).getUserId()));
    List<Score> friends = (List<Score>) call(done -> Leaderboard.getFriendsScores(time, 0, 10, (s, e, l) -> done.to(s, e, l)))[2];
    // Friends' scores keep their global ranks: ann is 2 and bob 3, and the outsider at 1 is left
    // out.
    assertEquals(Arrays.asList(2, 3), Arrays.asList(friends.get(0).getRank(), friends.get(1).getRank()));
    User bobUser = new User();
    // A bare User carrying only bob's id is enough to look up his score.
    bobUser.setId(bob);
    assertEquals(50.0, ((Score) call(done -> Leaderboard.getScore(time, bobUser, (s, e, sc) -> done.to(s, e, sc)))[2]).getScoreValue(), 0);

    GameLeaderboard gold = (GameLeaderboard) call(done -> Leaderboard.getLeaderboard("gold", (s, e, lb) -> done.to(s, e, lb)))[2];
    // The leaderboard's tunnel value carries its updated field.
    assertTrue(tunnelled(gold.toJsonStringForTunnel(), "GameLeaderboard").has("updated"));
    call(done -> Leaderboard.updateCurrentUserScore(gold, 100, (s, e, sc) -> done.to(s, e, sc)));
    // allowLowerScore lets 10 replace 100.
    Score lower = (Score) call(done -> Leaderboard.updateCurrentUserScore(gold, 10, (s, e, sc) -> done.to(s, e, sc)))[2];
    assertEquals(10.0, lower.getScoreValue(), 0);

    assertEquals(SimpleAPIStatus.success, call(done -> Leaderboard.deleteCurrentUserScore(time, (s, e) -> done.to(s, e)))[0]);
    User annUser = Ralnevan.__private.getSession().getUser();
    // Once deleted, ann's score is gone and the lookup fails with RECORD_NOT_FOUND.
    assertEquals(ErrorMap.RECORD_NOT_FOUND.getCode(), errorCode(call(done -> Leaderboard.getScore(time, annUser, (s, e, sc) -> done.to(s, e, sc)))));
  }

  @Test
  public void remoteNotificationsAreSentAndSwitchedOff() throws Exception {
    RemoteNotificationPayload payload = new RemoteNotificationPayload();
    payload.setMessage("Your turn");
    payload.putExtra("room", "7");
    Object[] sent = call(done -> RemoteNotification.send(bob, payload, (s, e, response) -> done.to(s, e, response)));
    RemoteNotificationResponse response = (RemoteNotificationResponse) sent[2];
    // The response id is the one the server recorded for the notification to bob, and the message
    // and room extra come back unchanged.
    assertEquals(social.notificationsTo(bob).get(0).getString("id"), response.getId());
    assertNotNull(response.getPublishedTimestamp());
    assertEquals("7", response.getPayload().getExtras().get("room"));
    assertEquals("Your turn", response.getPayload().getMessage());
    RemoteNotificationResponse received = new RemoteNotificationResponse();
    // A fresh response rebuilt from the tunnel value keeps the extras.
    received.updateWithJsonObjectFromTunnel(tunnelled(response.toJsonStringForTunnel(), "RemoteNotificationResponse"));
    assertEquals("7", received.getPayload().getExtras().get("room"));

    assertEquals(true, call(done -> RemoteNotification.getRemoteNotificationsEnabled((s, e, on) -> done.to(s, e, on)))[2]);
    assertEquals(SimpleAPIStatus.success, call(done -> RemoteNotification.setRemoteNotificationsEnabled(false, (s, e) -> done.to(s, e)))[0]);
    assertEquals(false, call(done -> RemoteNotification.getRemoteNotificationsEnabled((s, e, on) -> done.to(s, e, on)))[2]);

    // The two lists differ in length, two entries against one, which fails with INVALID_DATA.
    Object[] unequal = call(done -> RemoteNotification.__private.sendNotificationById(bob, "hi", 1, null, null, null, null,
        Arrays.asList("a", "b"), Arrays.asList("1"), (s, e, r) -> done.to(s, e, r)));
    assertEquals(ErrorMap.INVALID_DATA.getCode(), errorCode(unequal));
  }

  @Test
  @SuppressWarnings("unchecked")
  public void profilesGamesAndCampaignsForTheService() throws Exception {
    // The handler hands back either a User or an Error at index 0. A checked exception thrown by
    // the call is rethrown unchecked, since the lambda cannot throw it.
    Object[] user = call(done -> {
      try {
        UserLookup.fetchUser(activity, Ralnevan.__private.getCredentials(), "app-1", bob,
            new com.ralnevan.global.android.social.util.IRalnevanHttpResponseHandler.OnGetUserResponseHandler() {
              public void onComplete(User u) {
                done.to(u);
              }

              public void onError(Error e) {
                done.to(e);
              }
            });
      } catch (Exception e) {
        throw new AssertionError(e);
      }
    });
    // The looked-up user comes back as an MBUParcelableUser.
    assertTrue(user[0] instanceof MBUParcelableUser);
    assertEquals(bob, ((User) user[0]).getId());

    social.addGame("app-1", new JSONObject().put("id", "g1").put("name", "Sky Brigade").put("publisher", "P")
        .put("description", "d").put("package_name", "com.example.sky").put("icon_url", "").put("featured", false)
        .put("promotion_image_url", ""));
    Game game = (Game) call(done -> Games.getCurrentGame((s, e, g) -> done.to(s, e, g)))[2];
    assertEquals("Sky Brigade", game.getTitle());
    Games.openGame(activity, game);
    // openGame starts an activity whose data is the market details URI for the game's
    // package_name.
    assertEquals("market://details?id=com.example.sky", shadowOf(activity).getNextStartedActivity().getDataString());
    // A copy of the stored game, marked featured but with no promotion_image_url. Once re-added it
    // is the current game, featured but not featured with an image.
    JSONObject noImage = new JSONObject(social.games().get(0).toString()).put("featured", true);
    noImage.remove("promotion_image_url");
    social.addGame("app-1", noImage);
    Game featured = (Game) call(done -> Games.getCurrentGame((s, e, g) -> done.to(s, e, g)))[2];
    assertFalse(featured.isFeaturedWithImage());
    assertEquals("app-1", featured.getAppKey());
    // Without description the game no longer parses, giving SERVER_UNEXPECTED_RESPONSE.
    noImage.remove("description");
    social.addGame("app-1", noImage);
    assertEquals(ErrorMap.SERVER_UNEXPECTED_RESPONSE.getCode(), errorCode(call(done -> Games.getCurrentGame((s, e, g) -> done.to(s, e, g)))));

    // No campaigns exist yet, so the call fails with NO_ACTIVE_CAMPAIGNS.
    assertEquals(ErrorMap.NO_ACTIVE_CAMPAIGNS.getCode(), errorCode(call(done -> Reward.getActiveCampaigns((s, e, c) -> done.to(s, e, c)))));
    // Seconds since the epoch, the unit of starts_at and ends_at. c1 runs from a minute ago to a
    // minute from now, while old ended at second 2, so only c1 is active.
    long now = System.currentTimeMillis() / 1000;
    social.addCampaign("app-1", new JSONObject("{uid: 'old', starts_at: 1, ends_at: 2, codes: []}"));
    social.addCampaign("app-1", new JSONObject("{uid: 'c1', starts_at: " + (now - 60) + ", ends_at: " + (now + 60)
        + ", codes: [{code: 'SKY1', channel: 'global', marketing_copy: 'Play Sky'}]}"));
    List<RewardCampaign> active = (List<RewardCampaign>) call(done -> Reward.getActiveCampaigns((s, e, c) -> done.to(s, e, c)))[2];
    assertEquals(1, active.size());
    assertEquals("c1", active.get(0).getUid());
    assertEquals("Play Sky", active.get(0).getCodes().get(0).getMarketingCopy());
    RewardCampaign received = new RewardCampaign();
    // The campaign rebuilt from its tunnel value keeps its codes and their marketing copy.
    received.updateWithJsonObjectFromTunnel(tunnelled(active.get(0).toJsonStringForTunnel(), "RewardCampaign"));
    assertEquals("Play Sky", received.getCodes().get(0).getMarketingCopy());
  }

  @Test
  public void callsWithoutASessionOrWithABadArgumentFail() throws Exception {
    // Bad arguments come first, while ann is still logged in: an empty nonce, empty id or key
    // lists, null blacklist arguments and empty text each give COMMON_APIMETHOD_INVALID_ARGUMENT.
    int invalid = ErrorMap.COMMON_APIMETHOD_INVALID_ARGUMENT.getCode();
    assertEquals(invalid, errorCode(call(done -> Auth.authorizeToken("", (s, e, v) -> done.to(s, e, v)))));
    assertEquals(invalid, errorCode(call(done -> People.getUsers(Collections.<String>emptyList(), (s, e, u) -> done.to(s, e, u)))));
    assertEquals(invalid, errorCode(call(done -> Appdata.updateEntries(new HashMap<String, String>(),
        (Appdata.IUpdateEntriesCallback) (s, e, f) -> done.to(s, e, f)))));
    assertEquals(invalid, errorCode(call(done -> Appdata.deleteEntries(Collections.<String>emptyList(),
        (Appdata.IDeleteEntriesCallback) (s, e, f) -> done.to(s, e, f)))));
    assertEquals(invalid, errorCode(call(done -> Blacklist.checkBlacklist(null, null, 10, 0, (s, e, ids, a, b) -> done.to(s, e)))));
    assertEquals(invalid, errorCode(call(done -> Leaderboard.getLeaderboards(Collections.<String>emptyList(), (s, e, l) -> done.to(s, e)))));
    assertEquals(invalid, errorCode(call(done -> Profanity.checkProfanity("", (s, e, p) -> done.to(s, e)))));

    // Clearing only the session user, with the token still set, makes every call below fail with
    // COMMON_APIINVALID_SESSION.
    Ralnevan.__private.getSession().setUser(null);
    int noSession = ErrorMap.COMMON_APIINVALID_SESSION.getCode();
    assertEquals(noSession, errorCode(call(done -> Auth.authorizeToken("nonce", (s, e, v) -> done.to(s, e, v)))));
    assertEquals(noSession, errorCode(call(done -> People.getFriends(ann, 0, 5, (s, e, u, a, b) -> done.to(s, e)))));
    assertEquals(noSession, errorCode(call(done -> Appdata.getEntries(null, (Appdata.IGetEntriesCallback) (s, e, d) -> done.to(s, e)))));
    assertEquals(noSession, errorCode(call(done -> Blacklist.__private.isBlockedUser(ann, bob, (s, e, b) -> done.to(s, e)))));
    assertEquals(noSession, errorCode(call(done -> Leaderboard.getAllLeaderboards((s, e, l) -> done.to(s, e)))));
    assertEquals(noSession, errorCode(call(done -> RemoteNotification.getRemoteNotificationsEnabled((s, e, on) -> done.to(s, e)))));
    // No request under /v1/auth reached the server, so authorizeToken rejects both the empty nonce
    // and the missing session before sending anything.
    assertTrue(standIn.server.received().stream().noneMatch(c -> c.path.startsWith("/v1/auth")));
  }
}
