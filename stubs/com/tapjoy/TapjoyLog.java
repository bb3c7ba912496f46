package com.tapjoy;

/** Stand-in for Tapjoy's SDK log switch. */
public class TapjoyLog {
  private static boolean enabled;

  public static void enableLogging(boolean enable) {
    enabled = enable;
  }
}
