package com.flurry.android;

import android.content.Context;

import standin.AdSdks;

/** Stand-in for Flurry's analytics agent: records session starts and ends. */
public final class FlurryAgent {
  private static boolean logEnabled;

  private FlurryAgent() {
  }

  public static void onStartSession(Context context, String apiKey) {
    // Only records the key; real Flurry starts a reporting session.
    AdSdks.told("Flurry.onStartSession", apiKey);
  }

  public static void onEndSession(Context context) {
    AdSdks.told("Flurry.onEndSession");
  }

  public static void setLogEnabled(boolean enabled) {
    logEnabled = enabled;
  }

  public static int getAgentVersion() {
    return 1;
  }
}
