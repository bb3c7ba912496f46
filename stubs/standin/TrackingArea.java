package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The tracking hosts' paths on the stand-in server: W3i's AppWasRun, AppWasRunV2 and ActionTaken (JSON
 * POSTs that name the device by its UDIDs; the first identifier seen gets a W3iDeviceId; a success is
 * gzipped for a client that accepts gzip), JumpTap's conversion and Kochava's startup GETs. Each
 * answers from what it was sent.
 */
public final class TrackingArea {
  private static final String W3I = "/PublicServices/MobileTrackingApiRestV1.svc/";
  private final Map<String, String> w3iDeviceIds = new HashMap<String, String>();
  private final Map<String, Integer> counts = new HashMap<String, Integer>();

  private TrackingArea() {
  }

  public static void register(StandInServer s) {
    TrackingArea a = new TrackingArea();
    s.route("POST", W3I + "AppWasRunV2/Put", c -> a.w3i(c, "AppId"));
    s.route("POST", W3I + "AppWasRun/Put", c -> a.w3i(c, "AppId"));
    s.route("POST", W3I + "ActionTaken/Put", c -> a.w3i(c, "ActionId"));
    s.route("GET", "/a/conversion", c -> a.counted(c, "jumptap", "hid", "app", "event"));
    s.route("GET", "/v1/cpi/startup", c -> a.counted(c, "kochava", "campaign_id", "device_id"));
  }

  private synchronized StandInServer.Reply w3i(StandInServer.Call call, String idKey) throws Exception {
    JSONObject body = call.json();
    JSONArray udids = body.optJSONArray("UDIDs");
    if (body.optInt(idKey) <= 0 || udids == null || udids.length() == 0) {
      JSONObject violation = new JSONObject().put("Type", "Validation")
          .put("Message", idKey + " must be positive and UDIDs given").put("Entity", idKey);
      return StandInServer.Reply.json(400, new JSONObject().put("Status", "FAILURE")
          .put("Violations", new JSONArray().put(violation)));
    }
    String device = udids.getJSONObject(0).getString("Value");
    String w3iId = w3iDeviceIds.get(device);
    if (w3iId == null) {
      w3iId = "w3i-" + (w3iDeviceIds.size() + 1);
      w3iDeviceIds.put(device, w3iId);
    }
    return gzipped(call, StandInServer.Reply.json(200, new JSONObject().put("Status", "SUCCESS")
        .put("W3iDeviceId", w3iId).put(idKey, body.getInt(idKey))));
  }

  private static StandInServer.Reply gzipped(StandInServer.Call call, StandInServer.Reply reply) throws IOException {
    String accept = call.header("Accept-Encoding");
    if (accept == null || !accept.contains("gzip")) {
      return reply;
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
      gzip.write(reply.body.getBytes(StandardCharsets.UTF_8));
    }
    return StandInServer.Reply.bytes(reply.status, reply.contentType, out.toByteArray()).header("Content-Encoding", "gzip");
  }

  private synchronized StandInServer.Reply counted(StandInServer.Call call, String what, String... required) {
    for (String key : required) {
      if (!call.query.containsKey(key)) {
        return StandInServer.Reply.text(400, "text/plain", "missing " + key);
      }
    }
    String key = what + " " + call.query.get(required[0]);
    int n = counts.containsKey(key) ? counts.get(key) + 1 : 1;
    counts.put(key, n);
    return StandInServer.Reply.text(200, "text/plain", what + " " + n + " for " + call.query.get(required[0]));
  }
}
