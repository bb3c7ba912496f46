package com.millennialmedia.android;

/** Stand-in for Millennial Media's SDK settings: its log level. */
public class MMAdViewSDK {
  public static int logLevel;
}
