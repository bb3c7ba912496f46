/*
 * Tests the analytics pipeline from sessions and activities to the events endpoint of a
 * StandInServer started on a free port for each test. setUp writes that server's host as
 * sdk.eventsHost into the debug settings file before it builds the factory. Events are read back
 * from EventsArea.accepted(), which holds batches of JSON lines joined by CRLF. The helpers match
 * events by evid and, where sessions matter, also by sessid. The store tests open
 * FailedRequestStore under "analytics" to see batches that could not be sent, or were not
 * confirmed, being kept and later replayed.
 */
package com.ralnevan.android.analytics.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import com.ralnevan.android.analytics.FunnelStageEvent;
import com.ralnevan.android.analytics.GameEvent;
import com.ralnevan.android.analytics.IAnalyticsActivity;
import com.ralnevan.android.analytics.PlayerStateChangeEvent;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.SdkStandIn;
import com.ralnevan.ww.android.network.util.FailedRequestStore;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.apache.http.HttpHost;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.EventsArea;
import standin.StandInServer;

/** Events reported through the factory's sessions reach the stand-in's events endpoint. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
  private final Context ctx = RuntimeEnvironment.getApplication();
  private StandInServer server;
  private EventReporterSessionFactory factory;

  @Before
  public void setUp() throws Exception {
    // Port 0 lets the server pick any free port; its host is then read from the server.
    server = StandInServer.start(0);
    File settings = new File(Environment.getExternalStorageDirectory(), ".ralnevan.debug.internal.json");
    settings.getParentFile().mkdirs();
    String json = new JSONObject().put("sdk", new JSONObject().put("eventsHost", server.host())).toString();
    Files.write(settings.toPath(), json.getBytes(StandardCharsets.UTF_8));
    factory = newFactory();
  }

  @After
  public void tearDown() {
    server.stop();
  }

  /**
   * Every call builds a fresh factory with the same arguments. The failed-batch test uses a second
   * one to act as an app restart.
   */
  private EventReporterSessionFactory newFactory() throws Exception {
    return new EventReporterSessionFactory(EventReporterSessionFactory.TargetServer.sandbox, "app1", "1.0", "Game", "google", ctx);
  }

  /**
   * Splits each accepted batch on CRLF and skips empty lines, which would otherwise make new
   * JSONObject("") throw.
   */
  private static List<JSONObject> events() throws Exception {
    List<JSONObject> events = new ArrayList<JSONObject>();
    for (String batch : EventsArea.accepted()) {
      for (String line : batch.split("\r\n")) {
        if (!line.isEmpty()) {
          events.add(new JSONObject(line));
        }
      }
    }
    return events;
  }

  private static JSONObject find(String evid) throws Exception {
    for (JSONObject e : events()) {
      if (evid.equals(e.optString("evid"))) {
        return e;
      }
    }
    return null;
  }

  /**
   * BooleanSupplier cannot throw checked exceptions, so any parse failure is rethrown as an
   * AssertionError.
   */
  private static boolean sessionHas(String evid, JSONObject of) {
    try {
      for (JSONObject e : events()) {
        if (evid.equals(e.optString("evid")) && of.getString("sessid").equals(e.optString("sessid"))) {
          return true;
        }
      }
      return false;
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }

  /**
   * Rescans all events every 50 ms, for up to 15 s. On timeout the message lists every accepted
   * batch.
   */
  private static JSONObject await(String evid) throws Exception {
    for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(50)) {
      JSONObject e = find(evid);
      if (e != null) {
        return e;
      }
    }
    throw new AssertionError("event " + evid + " never arrived; batches: " + EventsArea.accepted());
  }

  /**
   * The condition is tested before the deadline, so a condition that already holds returns at
   * once. It fails only after 15 s of false results.
   */
  private static void waitFor(BooleanSupplier condition) throws Exception {
    for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(50)) {
      if (System.currentTimeMillis() > end) {
        fail("timed out");
      }
    }
  }

  @Test
  public void activitySendsStartEventAndEndOfItsSession() throws Exception {
    // SdkStandIn writes its own settings file with its own server as the events host, replacing
    // the one from setUp. Its "app-1" key is the appid asserted below.
    SdkStandIn sdk = new SdkStandIn();
    sdk.initialize(Robolectric.buildActivity(Activity.class).setup().get());
    IAnalyticsActivity activity = Ralnevan.getInstance().newAnalyticsActivity("launcher");
    activity.onResume();
    activity.report(new GameEvent("boss", new JSONObject().put("level", 4), null));
    activity.onPause();

    JSONObject game = await("boss");
    // Other tests' sessions report to the same endpoint: look for this session's own events.
    waitFor(() -> sessionHas("SESSIONSTART", game) && sessionHas("SESSIONEND", game));
    assertEquals("launcher", game.getString("src"));
    assertEquals("app-1", game.getString("appid"));
    assertEquals("GAME", game.getString("evcl"));
    assertEquals(4, game.getJSONObject("evpl").getInt("level"));
    // This server belongs to SdkStandIn; tearDown stops only the server from setUp.
    sdk.server.stop();
  }

  @Test
  public void invalidEventIsDroppedWithoutBlankRecord() throws Exception {
    IEventReporterSession session = factory.createSession("launcher");
    // Builds a 1025-character payload of 'x' (the zero chars of a new char array replaced). That
    // event must be dropped, while the event after it still arrives.
    session.report(new GameEvent("big", new JSONObject().put("text", new String(new char[1025]).replace('\0', 'x')), null));
    session.report(new FunnelStageEvent("tutorial", 2, "done"));

    assertEquals(2, await("tutorial").getJSONObject("evpl").getInt("stage"));
    assertNull(find("big"));
    for (String batch : EventsArea.accepted()) {
      // A dropped event must not leave an empty CRLF line at the start of a batch or between two
      // records.
      assertFalse(batch, batch.startsWith("\r\n") || batch.contains("\r\n\r\n"));
    }
  }

  @Test
  public void batchFailedToSendIsKeptAndSentAfterRestart() throws Exception {
    FailedRequestStore store = new FailedRequestStore(ctx);
    store.open("analytics");
    // With the endpoint answering 503, the batch cannot be sent and has to land in the store
    // instead of at the server.
    EventsArea.failWith(503, "down");
    factory.createSession("launcher").report(new GameEvent("kept", new JSONObject(), null));
    waitFor(() -> store.nextRequest() != null);
    assertNull(find("kept"));

    EventsArea.recover();
    // Once the endpoint recovers, creating a session on a new factory replays the stored batch;
    // the store must then be empty.
    newFactory().createSession("launcher");
    await("kept");
    waitFor(() -> store.nextRequest() == null);
  }

  @Test
  public void batchTheServerDoesNotConfirmIsKept() throws Exception {
    FailedRequestStore store = new FailedRequestStore(ctx);
    store.open("analytics");
    // A 200 reply whose success is false counts as unconfirmed, so the batch holding "unconfirmed"
    // is stored.
    EventsArea.failWith(200, "{\"success\":false}");
    factory.createSession("launcher").report(new GameEvent("unconfirmed", new JSONObject(), null));
    waitFor(() -> store.nextRequest() != null && store.nextRequest().getContent().contains("unconfirmed"));
  }

  @Test
  public void unparsableReplyReleasesStoreLockOnce() throws Exception {
    FailedRequestStore store = new FailedRequestStore(ctx);
    store.open("analytics");
    // The store is seeded directly with one request, so flush has something to send when it meets
    // the "not json" reply.
    store.storeRequest("analytics", "{\"evid\":\"kept\"}");
    EventsArea.failWith(200, "not json");
    new BatchSender(new HttpEventTransport(HttpHost.create(server.host()), ctx), store).flush();

    // The first acquireReadLock succeeds only once the sender has released the lock. For the next
    // second every attempt must fail while the test holds it; a second release would let one
    // succeed.
    waitFor(store::acquireReadLock);
    for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(20)) {
      assertFalse("store lock released twice", store.acquireReadLock());
    }
  }

  @Test
  public void eventsCarryThePlayerBetweenLoginAndLogout() throws Exception {
    // Built directly on this test's factory, so login and logout on the factory set what the
    // activity's events carry.
    AnalyticsActivity activity = new AnalyticsActivity("launcher", factory);
    activity.onResume();
    factory.login(1234L, "u1");
    activity.report(new PlayerStateChangeEvent("levelup", new JSONObject().put("level", 5), null));
    factory.logout();
    activity.report(new GameEvent("afterLogout", new JSONObject(), null));
    activity.onPause();

    JSONObject player = await("levelup");
    assertEquals("u1", player.getString("userid"));
    assertEquals("PLSTCHANGE", player.getString("evcl"));
    JSONObject after = await("afterLogout");
    assertFalse(after.has("userid"));
    // Logout begins a new session, so the event after it has no userid and a different sessid.
    assertNotEquals(player.getString("sessid"), after.getString("sessid"));
  }
}
