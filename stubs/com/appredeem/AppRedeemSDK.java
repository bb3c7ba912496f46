package com.appredeem;

import android.content.Context;

import standin.AdSdks;

/** Stand-in for AppRedeem's SDK: initialize keeps the keys, registerEngagement records an engagement. */
public class AppRedeemSDK {
  private static int[] keys;

  public static void initialize(Context context, int keyA, int keyB, int keyC, int keyD) {
    keys = new int[] {keyA, keyB, keyC, keyD};
  }

  public static void registerEngagement(int engagement) {
    AdSdks.told("AppRedeem.registerEngagement", engagement, keys == null ? "uninitialized" : "initialized");
  }
}
