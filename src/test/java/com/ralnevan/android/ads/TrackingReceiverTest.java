/*
 * Drives TrackingReceiver under Robolectric and checks two records: the lines the ad SDK calls
 * leave in AdSdks, and the HTTP calls TestMode.SERVER receives. Each test starts from a cleared
 * AdSdks list, a fixed ANDROID_ID and a debug settings file that points the tracking host at
 * TestMode.SERVER. The tests then send an install-referrer broadcast, run a launch, or run a
 * session. The launch helper checks only the server calls made after the point where it was
 * entered, so one test can launch twice and check each launch apart.
 */
package com.ralnevan.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import com.ralnevan.android.ads.reporter.LeadboltReporter;
import com.test.TestMode;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AdSdks;
import standin.StandInServer;

/** TrackingReceiver's install, launch and session tracking as the ad SDK stand-ins and the stand-in server see it. */
@RunWith(RobolectricTestRunner.class)
public class TrackingReceiverTest {
  private Application app;
  private String pkg;

  @Before
  public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    pkg = app.getPackageName();
    AdSdks.clear();
    // A fixed ANDROID_ID makes the conversion call's hid predictable ("android-1" is asserted in
    // the first-launch test).
    Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
    // Other test classes write this same file with other keys (events and platform hosts), so it
    // is rewritten before every test.
    File settings = new File(Environment.getExternalStorageDirectory(), ".ralnevan.debug.internal.json");
    settings.getParentFile().mkdirs();
    Files.write(settings.toPath(), ("{\"sdk\":{\"trackingHost\":\"" + TestMode.SERVER.host() + "\"}}").getBytes());
  }

  /**
   * The intent is limited to this package, and the main looper is idled so the receiver has run
   * before the caller asserts.
   */
  private void broadcastReferrer(String referrer) {
    app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(pkg).putExtra("referrer", referrer));
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * Polls every 20 ms, at most 250 times (about 5 s), for lines logged after the broadcast
   * returns. It returns the list whether or not the line came, so a failed assertion prints what
   * did arrive.
   */
  private static List<String> awaitTold(String line) throws InterruptedException {
    for (int i = 0; i < 250 && !AdSdks.told().contains(line); i++) {
      Thread.sleep(20);
    }
    return AdSdks.told();
  }

  @Test
  public void installReferrerIsCountedKeptAndHandedToTheInstallReporters() throws Exception {
    // The referrer is percent-encoded. The kept referrer is expected decoded, while every reporter
    // line carries the raw encoded string.
    String referrer = "utm_source%3Dads%26utm_campaign%3D" + pkg;
    broadcastReferrer(referrer);
    assertEquals(1, TrackingReceiver.getInstallIntentsReceivedCount(app));
    assertEquals("utm_source=ads&utm_campaign=" + pkg, TrackingReceiver.getInstallReferrer(app));
    // Waits for the last of the three reporter lines, then checks that all three are present.
    List<String> told = awaitTold("LifeStreet.conversion " + referrer);
    assertTrue(told.toString(), told.containsAll(Arrays.asList("Fiksu.install " + referrer,
        "Tapjoy.referral " + referrer, "LifeStreet.conversion " + referrer)));
    // The ReferralReceiver's parsed parameters come from the decoded string, so utm_source reads
    // back as "ads".
    assertEquals("ads", com.w3i.advertiser.ReferralReceiver.retrieveReferralParams(app).get("utm_source"));
  }

  @Test
  public void malformedReferrerStillReachesTheReporters() throws Exception {
    // "50%" is a broken percent escape: the intent is still counted, no decoded referrer is kept
    // (null), and the raw string still reaches the reporters.
    broadcastReferrer("utm_source=50%");
    assertEquals(1, TrackingReceiver.getInstallIntentsReceivedCount(app));
    assertNull(TrackingReceiver.getInstallReferrer(app));
    assertTrue(AdSdks.told().contains("Fiksu.install utm_source=50%"));
  }

  @Test
  public void leadboltReceiverStartsTheTrackerWithTheManifestIds() throws Exception {
    broadcastReferrer("utm_source=lb");
    // The tracker gets the tracking id and key, followed by the raw referrer.
    assertTrue(AdSdks.told().contains("Leadbolt.loadTracker placeholder-tracking-id placeholder-tracking-key utm_source=lb"));
  }

  @Test
  public void leadboltGivenNoActivitySkipsTheTracker() {
    // Configured and launched with the application rather than an activity, this reporter must log
    // nothing at all.
    LeadboltReporter leadbolt = new LeadboltReporter();
    leadbolt.configure(app);
    leadbolt.sendTrackingOnLaunch(app);
    assertTrue(AdSdks.told().toString(), AdSdks.told().isEmpty());
  }

  /**
   * Returns the calls made by this launch, keyed by the tail of their path; it fails unless
   * exactly expectedCalls calls arrived.
   */
  private Map<String, StandInServer.Call> launch(Activity activity, int expectedCalls) throws Exception {
    // Calls from earlier launches stay in the server's list; counting from here ignores them.
    int from = TestMode.SERVER.received().size();
    TrackingReceiver.configure(activity);
    TrackingReceiver.sendTrackingOnLaunch(activity, activity.getIntent());
    List<StandInServer.Call> calls = TestMode.awaitCalls(from, expectedCalls);
    // After the expected calls arrive, the helper waits another 300 ms and reads again, so a late
    // extra call is counted and fails the size check.
    Thread.sleep(300);
    calls = TestMode.awaitCalls(from, expectedCalls);
    Map<String, StandInServer.Call> byPath = new HashMap<String, StandInServer.Call>();
    for (StandInServer.Call c : calls) {
      // lastIndexOf searches from length-5, so a last segment of four characters or fewer keeps
      // its parent. For ".../AppWasRunV2/Put" the slash before "Put" lies past that index, giving
      // "AppWasRunV2/Put"; ".../conversion" gives "conversion".
      byPath.put(c.path.substring(c.path.lastIndexOf('/', c.path.length() - 5) + 1), c);
    }
    // The size is checked on the call list, not the map, so two calls with the same key still
    // count twice; the keys serve only as the failure message.
    assertEquals(byPath.keySet().toString(), expectedCalls, calls.size());
    return byPath;
  }

  @Test
  public void firstLaunchReachesEveryLaunchReporterAndLaterLaunchesTheEveryLaunchOnes() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    // The first launch makes three HTTP calls and seven SDK calls. The later launch repeats only
    // one HTTP call and two SDK calls.
    Map<String, StandInServer.Call> first = launch(activity, 3);
    assertEquals(new HashSet<String>(Arrays.asList(
        "AppRedeem.registerEngagement 0 initialized",
        "ChartBoost.install placeholder-ChartBoostAppId placeholder-ChartBoostAppSignature",
        "Fiksu.initialize " + pkg,
        "InMobi.reportAppDownloadGoal placeholder-InMobiAppId",
        "Leadbolt.loadTracker placeholder-LeadBoltAppId placeholder-LeadBoltSecret placeholder-LeadBoltGroup",
        "Millennial.startConversionTrackerWithGoalId placeholder-MillennialGoalId",
        "SponsorPay.register placeholder-SponsorPayAppId")), new HashSet<String>(AdSdks.told()));
    assertEquals("android-1 " + pkg + " Download", first.get("conversion").query.get("hid") + " "
        + first.get("conversion").query.get("app") + " " + first.get("conversion").query.get("event"));
    Map<String, String> kochava = first.get("startup").query;
    assertEquals("placeholder-KochavaCampaignId", kochava.get("campaign_id"));
    // Only the length of device_id is checked, not its value.
    assertEquals(40, kochava.get("device_id").length());
    assertEquals(1000, first.get("AppWasRunV2/Put").json().getInt("AppId"));

    // Only AdSdks is cleared. The server keeps its calls, and launch skips them by counting from
    // the current size.
    AdSdks.clear();
    Map<String, StandInServer.Call> second = launch(activity, 1);
    assertEquals(Collections.singleton("AppWasRunV2/Put"), second.keySet());
    assertEquals(new HashSet<String>(Arrays.asList("InMobi.reportAppDownloadGoal placeholder-InMobiAppId",
        "Leadbolt.loadTracker placeholder-LeadBoltAppId placeholder-LeadBoltSecret placeholder-LeadBoltGroup")),
        new HashSet<String>(AdSdks.told()));
  }

  @Test
  public void kochavaSendsTheDevicesIpv4AddressAsItReads() throws Exception {
    // Takes the first non-loopback IPv4 address over all interfaces.
    String ip = null;
    for (NetworkInterface n : Collections.list(NetworkInterface.getNetworkInterfaces())) {
      for (InetAddress a : Collections.list(n.getInetAddresses())) {
        if (ip == null && !a.isLoopbackAddress() && a instanceof Inet4Address) ip = a.getHostAddress();
      }
    }
    Map<String, StandInServer.Call> first = launch(Robolectric.buildActivity(Activity.class).setup().get(), 3);
    // String.valueOf turns a missing address into "null", so the comparison still runs on a
    // machine without one.
    assertEquals(String.valueOf(ip), first.get("startup").query.get("origination_ip"));
  }

  @Test
  public void sessionStartsAndStopsFlurryAndConnectsTapjoyForActions() {
    // startSession logs its two lines in either order, so they are compared as a set. The action
    // line and the session end must follow in that order.
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    TrackingReceiver.configure(activity);
    TrackingReceiver.startSession(activity, activity.getIntent());
    TrackingReceiver.sendTapjoyActionEvent("level-up");
    TrackingReceiver.stopSession(activity);
    List<String> told = AdSdks.told();
    assertEquals(new HashSet<String>(Arrays.asList("Flurry.onStartSession placeholder-FlurryAppId",
        "Tapjoy.requestTapjoyConnect placeholder-TapJoyAppId placeholder-TapJoySecret")),
        new HashSet<String>(told.subList(0, 2)));
    assertEquals(Arrays.asList("Tapjoy.actionComplete placeholder-TapJoyAppId level-up", "Flurry.onEndSession"),
        told.subList(2, 4));
  }
}
