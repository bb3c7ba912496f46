package com.ralnevan.ww.android.util;

import android.content.Context;

/** Finds the SDK's resources by name in the application's package. */
public final class ResourceLookup {
  private ResourceLookup() {
  }

  public static int getStringId(Context context, String name) {
    return context.getResources().getIdentifier(name, "string", context.getPackageName());
  }

  public static int getResourceId(Context context, String name) {
    return getStringId(context, name);
  }
}
