package com.tapjoy;

import android.content.Context;

import standin.AdSdks;

/** Stand-in for Tapjoy's SDK connection: a connect request makes the instance that reports actions. */
public class TapjoyConnect {
  private static TapjoyConnect instance;
  private final String appId;

  private TapjoyConnect(String appId) {
    this.appId = appId;
  }

  public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
    AdSdks.told("Tapjoy.requestTapjoyConnect", appId, secretKey);
    instance = new TapjoyConnect(appId);
  }

  /** Null until requestTapjoyConnect has run. */
  public static TapjoyConnect getTapjoyConnectInstance() {
    return instance;
  }

  public void actionComplete(String actionId) {
    AdSdks.told("Tapjoy.actionComplete", appId, actionId);
  }
}
