package com.inmobi.adtracker.androidsdk;

import android.content.Context;

import standin.AdSdks;

/** Stand-in for InMobi's ad tracker: init keeps the app id the download goal is reported for. */
public final class IMAdTracker {
  private static final IMAdTracker INSTANCE = new IMAdTracker();
  private String appId;

  public static IMAdTracker getInstance() {
    return INSTANCE;
  }

  public void init(Context context, String appId) {
    this.appId = appId;
  }

  public void reportAppDownloadGoal() {
    AdSdks.told("InMobi.reportAppDownloadGoal", appId);
  }
}
