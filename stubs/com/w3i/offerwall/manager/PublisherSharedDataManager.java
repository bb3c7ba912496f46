package com.w3i.offerwall.manager;

import android.content.Context;

/**
 * Stand-in for W3i's offer wall SDK's shared data, which is not in this app: no offer wall ever
 * starts, so it holds no context.
 */
public class PublisherSharedDataManager {
  private static volatile Context context;

  public static Context getContext() {
    return context;
  }
}
