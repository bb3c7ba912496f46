package com.tapjoy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import standin.AdSdks;

/** Stand-in for Tapjoy's install referrer receiver: records the referrer it was handed. */
public class TapjoyReferralTracker extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    AdSdks.told("Tapjoy.referral", intent.getStringExtra("referrer"));
  }
}
