package com.chartboost.sdk;

/** Stand-in for the ChartBoost hook class ChartBoostReporter imports: the SDK version. */
public final class MobageAds_ChartBoost_Hook {
  public static String getSDKVersion() {
    return "2.9";
  }
}
