package com.chartboost.sdk;

import android.content.Context;

import standin.AdSdks;

/** Stand-in for ChartBoost's shared SDK object: install reports the app id and signature set on it. */
public final class ChartBoost {
  private static final ChartBoost SHARED = new ChartBoost();
  private String appId;
  private String appSignature;

  public static ChartBoost getSharedChartBoost() {
    return SHARED;
  }

  public void setContext(Context context) {
  }

  public void setAppId(String appId) {
    this.appId = appId;
  }

  public void setAppSignature(String appSignature) {
    this.appSignature = appSignature;
  }

  public void install() {
    AdSdks.told("ChartBoost.install", appId, appSignature);
  }
}
