package com.test;

import java.io.IOException;
import java.io.UncheckedIOException;

import standin.StandInServer;

/**
 * W3i's test hook: JsonRequestConstants reads URL_HOST from here when its URLs are built. It
 * points at a stand-in server started once for the test run; the other tracking tests use it too.
 */
public class TestMode {
  public static final StandInServer SERVER = start();
  public static String URL_HOST = SERVER.url() + "/";

  private static StandInServer start() {
    try {
      return StandInServer.start(0);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** Idles the main looper until at least n requests arrived after the first `from`; returns them. */
  public static java.util.List<StandInServer.Call> awaitCalls(int from, int n) throws InterruptedException {
    long end = System.currentTimeMillis() + 10000;
    while (SERVER.received().size() - from < n && System.currentTimeMillis() < end) {
      org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    java.util.List<StandInServer.Call> all = SERVER.received();
    return all.subList(from, all.size());
  }
}
