package org.OpenUDID;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Replacement for the OpenUDID library (no package serves it): sync keeps one generated id in the
 * app's preferences and makes it the OpenUDID; getOpenUDID is null until the first sync.
 */
public class OpenUDID_manager {
  private static final String PREFS = "openudid_prefs";
  private static volatile String openUDID;

  public static void sync(Context context) {
    SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    String id = prefs.getString("openudid", null);
    if (id == null) {
      id = new BigInteger(64, new SecureRandom()).toString(16);
      prefs.edit().putString("openudid", id).commit();
    }
    openUDID = id;
  }

  public static String getOpenUDID() {
    return openUDID;
  }
}
