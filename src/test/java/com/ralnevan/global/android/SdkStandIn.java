package com.ralnevan.global.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

import standin.MarketStandIn;
import standin.PlatformArea;
import standin.StandInServer;

/** Starts the stand-in, points the SDK's hosts at it and initialises the SDK for a test. */
public final class SdkStandIn {
  public final StandInServer server;
  public final PlatformArea platform;
  /** The device's Market (unpaid unless a test sets it), bound for the Market's bind intent. */
  public final MarketStandIn market;

  public SdkStandIn() throws Exception {
    server = StandInServer.start(0);
    platform = PlatformArea.of(server);
    Application app = RuntimeEnvironment.getApplication();
    market = new MarketStandIn(app);
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
        new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"),
        new ComponentName("com.android.vending", "MarketBillingService"), market);
    File settings = new File(Environment.getExternalStorageDirectory(), ".ralnevan.debug.internal.json");
    settings.getParentFile().mkdirs();
    Files.write(settings.toPath(), ("{\"sdk\": {\"platformHost\": \"" + server.host() + "\", \"eventsHost\": \"" + server.host() + "\"}}")
        .getBytes(StandardCharsets.UTF_8));
  }

  public void initialize(Activity activity) throws Exception {
    Ralnevan.getInstance().initialize(activity, ServerMode.SANDBOX, "app-1", "1.0", "ck", "cs");
    // The SDK is one per process, and the tests share a process: start logged out.
    Ralnevan.__private.getSession().getTokenStore().clearTokens();
    Ralnevan.__private.getSession().setUser(null);
    Ralnevan.__private.loginRegInFlight.set(false);
    Ralnevan.__private.uiActivityInFlight.set(false);
  }

  /** Runs the main looper until done holds, for at most 30 s (the first request of a run loads the HTTP client under Robolectric). */
  public static void await(BooleanSupplier done) throws InterruptedException {
    long end = System.currentTimeMillis() + 30000;
    while (!done.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out");
      }
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
  }
}
