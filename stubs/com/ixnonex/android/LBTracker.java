package com.ixnonex.android;

import android.content.Context;

import standin.AdSdks;

/** Stand-in for Leadbolt's tracker: loadTracker records the ids it was made with. */
public class LBTracker {
  private final String id;
  private final String key;
  private final String extra;

  /** extra is the group for launch tracking, the referrer for install tracking. */
  public LBTracker(Context context, String id, String key, String extra) {
    this.id = id;
    this.key = key;
    this.extra = extra;
  }

  public void loadTracker() {
    AdSdks.told("Leadbolt.loadTracker", id, key, extra);
  }
}
