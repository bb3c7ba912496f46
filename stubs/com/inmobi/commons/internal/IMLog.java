package com.inmobi.commons.internal;

/** Stand-in for InMobi's internal log level. */
public final class IMLog {
  public enum INTERNAL_LOG_LEVEL { NONE, DEBUG }

  private static INTERNAL_LOG_LEVEL level = INTERNAL_LOG_LEVEL.NONE;

  public static void setInternalLogLevel(INTERNAL_LOG_LEVEL newLevel) {
    // Only stored here; InMobi's SDK logs by it.
    level = newLevel;
  }
}
