package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the servers the app talks to (the game server, the platform's REST and events
 * servers, the tracking hosts), which can't be had here. One HTTP server on a loopback port; each
 * area registers its routes and keeps its own state in memory, answering from what it was sent.
 */
public final class StandInServer {
  /** Answers one request. */
  public interface Route {
    Reply handle(Call call) throws Exception;
  }

  /** One request as it arrived. */
  public static final class Call {
    public final String method;
    public final String path;
    public final Map<String, String> query;
    public final Map<String, List<String>> headers;
    public final String body;
    /** The body's bytes as sent (an uploaded file). */
    public final byte[] raw;

    Call(String method, String path, Map<String, String> query, Map<String, List<String>> headers, byte[] raw) {
      this.method = method;
      this.path = path;
      this.query = query;
      this.headers = headers;
      this.raw = raw;
      this.body = new String(raw, StandardCharsets.UTF_8);
    }

    public String header(String name) {
      for (Map.Entry<String, List<String>> e : headers.entrySet()) {
        if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
          return e.getValue().get(0);
        }
      }
      return null;
    }

    /** The body read as application/x-www-form-urlencoded. */
    public Map<String, String> form() {
      return parseQuery(body);
    }

    public JSONObject json() throws JSONException {
      return new JSONObject(body);
    }
  }

  /** What a route answers. */
  public static final class Reply {
    public final int status;
    public final String contentType;
    public final String body;
    /** A binary body (a picture); when set it is sent instead of body. */
    public byte[] bytes;
    public final Map<String, String> headers = new LinkedHashMap<String, String>();

    public Reply(int status, String contentType, String body) {
      this.status = status;
      this.contentType = contentType;
      this.body = body;
    }

    public static Reply bytes(int status, String contentType, byte[] bytes) {
      Reply reply = new Reply(status, contentType, null);
      reply.bytes = bytes;
      return reply;
    }

    public static Reply json(int status, Object json) {
      return new Reply(status, "application/json", String.valueOf(json));
    }

    public static Reply text(int status, String contentType, String body) {
      return new Reply(status, contentType, body);
    }

    public Reply header(String name, String value) {
      headers.put(name, value);
      return this;
    }
  }

  private final HttpServer server;
  private final Map<String, Route> routes = new LinkedHashMap<String, Route>();
  private final List<Call> received = Collections.synchronizedList(new ArrayList<Call>());

  private StandInServer(int port) throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", this::serve);
    server.setExecutor(Executors.newCachedThreadPool());
  }

  /** Starts the stand-in on the given loopback port (0 takes a free one) with every area's routes. */
  public static StandInServer start(int port) throws IOException {
    StandInServer s = new StandInServer(port);
    // Each area adds its routes here, one line each.
    EventsArea.register(s);
    PlatformArea.register(s);
    TrackingArea.register(s);
    GameArea.register(s);
    SocialArea.register(s);
    BankArea.register(s);
    CoinArea.register(s);
    // The game server accepts a verifier the platform issued for that very token.
    GameArea.of(s).checkVerifiersWith((token, verifier) -> token.equals(SocialArea.of(s).tokenForVerifier(verifier))
        ? SocialArea.of(s).userIdForVerifier(verifier) : null);
    ScreensArea.register(s);
    s.server.start();
    return s;
  }

  /** Adds a route for METHOD and a path prefix; the longest matching prefix answers. */
  public synchronized StandInServer route(String method, String pathPrefix, Route route) {
    routes.put(method + " " + pathPrefix, route);
    return this;
  }

  /** host:port of the stand-in, as the app's host settings take it. */
  public String host() {
    return "127.0.0.1:" + server.getAddress().getPort();
  }

  public String url() {
    return "http://" + host();
  }

  /** Every request received so far, oldest first. */
  public List<Call> received() {
    synchronized (received) {
      return new ArrayList<Call>(received);
    }
  }

  public void stop() {
    server.stop(0);
  }

  private void serve(HttpExchange exchange) throws IOException {
    String rawQuery = exchange.getRequestURI().getRawQuery();
    Call call = new Call(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
        parseQuery(rawQuery), exchange.getRequestHeaders(), readAll(exchange.getRequestBody()));
    received.add(call);
    Reply reply;
    try {
      Route route = find(call.method, call.path);
      reply = route == null ? Reply.text(404, "text/plain", "no route for " + call.method + " " + call.path)
          : route.handle(call);
    } catch (Exception e) {
      reply = Reply.text(500, "text/plain", String.valueOf(e));
    }
    byte[] bytes = reply.bytes != null ? reply.bytes
        : reply.body == null ? new byte[0] : reply.body.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", reply.contentType + "; charset=utf-8");
    for (Map.Entry<String, String> h : reply.headers.entrySet()) {
      exchange.getResponseHeaders().add(h.getKey(), h.getValue());
    }
    exchange.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private synchronized Route find(String method, String path) {
    Route best = null;
    int bestLength = -1;
    for (Map.Entry<String, Route> e : routes.entrySet()) {
      String key = e.getKey();
      int space = key.indexOf(' ');
      String prefix = key.substring(space + 1);
      if (key.substring(0, space).equals(method) && path.startsWith(prefix) && prefix.length() > bestLength) {
        best = e.getValue();
        bestLength = prefix.length();
      }
    }
    return best;
  }

  static Map<String, String> parseQuery(String query) {
    Map<String, String> params = new LinkedHashMap<String, String>();
    if (query == null || query.isEmpty()) {
      return params;
    }
    for (String pair : query.split("&")) {
      int eq = pair.indexOf('=');
      String key = eq < 0 ? pair : pair.substring(0, eq);
      String value = eq < 0 ? "" : pair.substring(eq + 1);
      params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
    }
    return params;
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    int n;
    while ((n = in.read(buffer)) > 0) {
      out.write(buffer, 0, n);
    }
    return out.toByteArray();
  }
}
