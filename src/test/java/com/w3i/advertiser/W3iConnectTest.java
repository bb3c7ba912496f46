/*
 * Checks W3i's "app was run" and "action taken" requests against the TestMode server, which is
 * started once and shared by the whole test run. setUp builds an activity, sets the device's
 * ANDROID_ID to "android-1", and configures a W3iReporter whose observer records the "status" of
 * each notification in heard. Each test triggers a request, waits in awaitHeard until enough
 * statuses have arrived, then checks the last request the server received, the statuses heard and
 * what the SDK stored in its preferences.
 */
package com.w3i.advertiser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.ralnevan.android.ads.reporter.W3iReporter;
import com.test.TestMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** W3i's "app was run" and "action taken" reaching the stand-in server, and the referral they carry. */
@RunWith(RobolectricTestRunner.class)
public class W3iConnectTest {
  private Activity activity;
  /**
   * One entry per reporter notification, such as "success" or "failed", in order.
   */
  private final List<Object> heard = new ArrayList<Object>();
  private W3iReporter reporter;

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
    reporter = new W3iReporter();
    reporter.configure(activity);
    // The notification info is a map; only its "status" entry is kept.
    reporter.addObserver((o, info) -> heard.add(((Map<?, ?>) info).get("status")));
  }

  /**
   * Idles the main looper up to 250 times with 20 ms sleeps, about 5 s, and does not fail on
   * timeout; the callers' assertions catch that.
   */
  private StandInServer.Call awaitHeard(int n) throws InterruptedException {
    for (int i = 0; i < 250 && heard.size() < n; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    // The server is shared across tests, so only the latest request is taken, which is the one the
    // current step sent.
    List<StandInServer.Call> all = TestMode.SERVER.received();
    return all.get(all.size() - 1);
  }

  @Test
  public void appWasRunAndActionTakenReachTheServerAndTellTheReporter() throws Exception {
    W3iConnect connect = new W3iConnect(activity, true, reporter);
    connect.appWasRun(1000);
    JSONObject run = awaitHeard(1).json();
    assertEquals("[success]", heard.toString());
    assertEquals(1000, run.getInt("AppId"));
    assertTrue(run.getBoolean("IsFirstRun"));
    assertFalse(run.getBoolean("IsHacked"));
    JSONArray udids = run.getJSONArray("UDIDs");
    assertEquals("3", udids.getJSONObject(0).getString("Type")); // the OpenUDID
    // The second UDID carries type 4 with the ANDROID_ID value set in setUp.
    assertEquals("4 android-1", udids.getJSONObject(1).getString("Type") + " " + udids.getJSONObject(1).getString("Value"));
    SharedPreferenceManager prefs = new SharedPreferenceManager(activity);
    // A successful run clears the first-run flag and leaves a stored W3i device id.
    assertFalse(prefs.isFirstRun());
    assertNotNull(prefs.getW3iDeviceId());

    // The same reporter hears this second request, so two statuses are awaited.
    connect.actionTaken(7);
    StandInServer.Call action = awaitHeard(2);
    assertEquals("[success, success]", heard.toString());
    assertTrue(action.path.endsWith("/ActionTaken/Put"));
    assertEquals(7, action.json().getInt("ActionId"));
    assertEquals("false", action.json().getString("IsHacked"));
  }

  @Test
  public void referralForThisAppGoesOutWithTheNextRunAndIsThenRemoved() throws Exception {
    String pkg = activity.getPackageName();
    // The referrer is URL-encoded: "%3D" is "=" and "%26" is "&", giving source ads, medium banner
    // and this app's package as the campaign, with no term.
    new ReferralReceiver().onReceive(activity, new Intent("com.android.vending.INSTALL_REFERRER")
        .putExtra("referrer", "utm_source%3Dads%26utm_medium%3Dbanner%26utm_campaign%3D" + pkg));
    reporter.sendTrackingOnLaunch(activity);
    JSONObject inputs = awaitHeard(1).json().getJSONObject("AndroidMarketReferralInputs");
    // The missing term comes out empty, hence the two spaces between "banner" and the package.
    assertEquals("ads banner  " + pkg, inputs.getString("Source") + " " + inputs.getString("Medium") + " "
        + inputs.getString("Term") + " " + inputs.getString("Campaign"));
    // Once sent with the run, the stored referral is gone.
    assertNull(ReferralReceiver.retrieveReferralParams(activity));
  }

  @Test
  public void theOlderRunReadsTheGzippedAnswer() throws Exception {
    // The W3iConnect is only constructed, then the older AdvertiserRequestManager sends the run.
    new W3iConnect(activity, true, reporter);
    new AdvertiserRequestManager().appWasRun(1000);
    StandInServer.Call run = awaitHeard(1);
    // That older path asks for a gzip answer; the stored response must still read as JSON, so it
    // was decompressed.
    assertEquals("gzip", run.header("Accept-Encoding"));
    assertEquals("[success]", heard.toString());
    assertTrue(AdvertiserSharedData.getResponse().startsWith("{\"Status\":\"SUCCESS\""));
  }

  @Test
  public void aRejectedRunIsHeardAsFailed() throws Exception {
    // With app id 0 the reporter hears "failed" and the first-run flag stays set.
    new W3iConnect(activity, true, reporter).appWasRun(0);
    awaitHeard(1);
    assertEquals("[failed]", heard.toString());
    assertTrue(new SharedPreferenceManager(activity).isFirstRun());
  }
}
