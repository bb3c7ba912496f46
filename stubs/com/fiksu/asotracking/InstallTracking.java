package com.fiksu.asotracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import standin.AdSdks;

/** Stand-in for Fiksu's install referrer receiver: records the referrer it was handed. */
public class InstallTracking extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    AdSdks.told("Fiksu.install", intent.getStringExtra("referrer"));
  }
}
