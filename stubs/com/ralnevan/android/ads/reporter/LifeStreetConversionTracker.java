package com.ralnevan.android.ads.reporter;

import android.content.Context;
import android.os.AsyncTask;

import standin.AdSdks;

/** Stand-in for LifeStreet's conversion tracker: records, off the main thread, each referrer it is given. */
public class LifeStreetConversionTracker extends AsyncTask<String, Void, Void> {
  public LifeStreetConversionTracker(Context context) {
  }

  @Override
  protected Void doInBackground(String... referrers) {
    for (String referrer : referrers) {
      AdSdks.told("LifeStreet.conversion", referrer);
    }
    return null;
  }
}
