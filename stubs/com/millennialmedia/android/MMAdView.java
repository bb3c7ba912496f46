package com.millennialmedia.android;

import android.content.Context;

import standin.AdSdks;

/** Stand-in for Millennial Media's ad view: records conversion tracking goals. */
public class MMAdView {
  public static void startConversionTrackerWithGoalId(Context context, String goalId) {
    AdSdks.told("Millennial.startConversionTrackerWithGoalId", goalId);
  }
}
