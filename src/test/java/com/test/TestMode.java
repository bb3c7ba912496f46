package com.test;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;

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

  /** Idles the main looper until at least n requests arrived after the first `from` (10 s at most); returns them. */
  public static List<StandInServer.Call> awaitCalls(int from, int n) throws InterruptedException {
    long end = System.currentTimeMillis() + 10000;
    while (SERVER.received().size() - from < n && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    shadowOf(Looper.getMainLooper()).idle();
    List<StandInServer.Call> all = SERVER.received();
    return all.subList(from, all.size());
  }
}
