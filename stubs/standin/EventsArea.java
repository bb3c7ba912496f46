package standin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Stand-in for the analytics events server: POST /events takes one batch of "\r\n"-joined events.
 * It keeps every batch it takes and answers {"success":true,"events":n}, or, while a test has set
 * a failure, that status and body without taking the batch.
 */
public final class EventsArea {
  private static final List<String> accepted = new ArrayList<String>();
  private static int failStatus;
  private static String failBody;

  private EventsArea() {
  }

  static void register(StandInServer s) {
    synchronized (accepted) {
      accepted.clear();
      failStatus = 0;
    }
    s.route("POST", "/events", EventsArea::take);
  }

  private static StandInServer.Reply take(StandInServer.Call call) throws Exception {
    synchronized (accepted) {
      if (failStatus != 0) {
        return StandInServer.Reply.text(failStatus, "text/plain", failBody);
      }
      accepted.add(call.body);
      int events = 0;
      for (String line : call.body.split("\r\n", -1)) {
        events += line.isEmpty() ? 0 : 1;
      }
      return StandInServer.Reply.json(200, new JSONObject().put("success", true).put("events", events));
    }
  }

  /** From now on answer every batch with this status and body, until recover(). */
  public static void failWith(int status, String body) {
    synchronized (accepted) {
      failStatus = status;
      failBody = body;
    }
  }

  public static void recover() {
    failWith(0, null);
  }

  /** The bodies of the batches taken so far, oldest first. */
  public static List<String> accepted() {
    synchronized (accepted) {
      return new ArrayList<String>(accepted);
    }
  }
}
