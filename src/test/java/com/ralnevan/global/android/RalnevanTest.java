/*
 * Tests Ralnevan.initialize's argument check and its loading of error texts, and the NetworkClient
 * from the SDK's factory sending to the platform of an SdkStandIn. Ralnevan is reached through
 * getInstance and kept across tests. The @After therefore stops only the SdkStandIn server, and
 * only when a test made one.
 */
package com.ralnevan.global.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.social.common.CommonAPIBase;
import com.ralnevan.global.android.social.util.InvalidParameterException;
import com.ralnevan.ww.android.network.ApiResponseHandler;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.NetworkClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Initialising the SDK, and its network client against the stand-in platform. */
@RunWith(RobolectricTestRunner.class)
public class RalnevanTest {
  private SdkStandIn standIn;

  @After
  public void stop() {
    if (standIn != null) {
      standIn.server.stop();
    }
  }

  @Test
  public void initializeChecksItsArgumentsAndLoadsTheErrorTexts() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // An empty consumer key must throw InvalidParameterException. The server mode is then still
    // not STAGING, so the failed call did not apply its arguments.
    try {
      Ralnevan.getInstance().initialize(activity, ServerMode.STAGING, "app", "1.0", "", "secret");
      fail("empty consumer key accepted");
    } catch (InvalidParameterException expected) {
    }
    assertTrue(Ralnevan.getInstance().getServerMode() != ServerMode.STAGING);

    Ralnevan.getInstance().initialize(activity, ServerMode.STAGING, "app", "1.0", "key", "secret");
    assertTrue(Ralnevan.isInitialized());
    assertEquals("app", Ralnevan.getInstance().getAppKey());
    assertEquals("1.0", Ralnevan.getInstance().getAppVersion());
    assertEquals(ServerMode.STAGING, ServerMode.valueOf(Ralnevan.getInstance().getServerMode().toString()));
    assertEquals("key", Ralnevan.__private.getConsumerCredentials().getConsumerKey());
    // Comparing the error_401 resource with UNAUTHORIZED's localized text shows the error texts
    // were loaded from the activity's resources.
    assertEquals(activity.getString(Ralnevan.__private.getStringId("error_401")),
        new Error(ErrorMap.UNAUTHORIZED).getLocalizedDescription());
  }

  @Test
  public void clientSendsToThePlatformHostAndMapsErrors() throws Exception {
    standIn = new SdkStandIn();
    standIn.initialize(Robolectric.buildActivity(Activity.class).setup().get());
    standIn.platform.addUser("ann", "pw", "Ann");
    final List<Object> results = new ArrayList<Object>();
    NetworkClient client = Ralnevan.__private.getNetworkClientFactory().createClient(1);
    // Records either the JSON reply or the error code, in arrival order.
    ApiResponseHandler handler = new ApiResponseHandler() {
      @Override
      public void onJsonObject(JSONObject response) {
        results.add(response);
      }

      @Override
      public void onError(Error error) {
        results.add(error.getCode());
      }
    };
    // The logged-out "people/@me" request gets 401, and the unknown path gets 404. Those two may
    // finish in either order, so they are checked with contains.
    HttpRequest me = new HttpRequest();
    me.setPath("people/@me");
    client.send(me, handler);
    HttpRequest missing = new HttpRequest();
    missing.setPath("/nothing/here");
    client.send(missing, handler);
    SdkStandIn.await(() -> results.size() == 2);
    // With the platform down, the third call fails with code 109. Because the first two were
    // awaited before it was sent, it is results.get(2).
    standIn.platform.down = true;
    client.send(me, handler);
    SdkStandIn.await(() -> results.size() == 3);

    assertTrue(results.contains(401));
    assertTrue(results.contains(404));
    assertEquals(109, results.get(2));
    // The first request carries the consumer key "ck" from SdkStandIn.initialize and no
    // Authorization header, because initialize cleared the tokens; afterwards there is still no
    // valid session.
    assertEquals("ck", standIn.server.received().get(0).header("X-Consumer-Key"));
    assertNull(standIn.server.received().get(0).header("Authorization"));
    assertFalse(CommonAPIBase.__private.hasValidSession());
  }
}
