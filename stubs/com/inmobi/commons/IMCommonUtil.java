package com.inmobi.commons;

/** Stand-in for InMobi's common settings: its log level and release version. */
public final class IMCommonUtil {
  public enum LOG_LEVEL { NONE, DEBUG }

  private static LOG_LEVEL logLevel = LOG_LEVEL.NONE;

  public static void setLogLevel(LOG_LEVEL level) {
    logLevel = level;
  }

  public static String getReleaseVersion() {
    return "3.6.0";
  }
}
