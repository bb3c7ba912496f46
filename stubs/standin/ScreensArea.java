/*
 * Serves a test's profile screens from memory, with one instance per server kept in a static map
 * so that of() finds what register created. The games and profile routes look up the SocialArea
 * and PlatformArea of the same server, so those must be registered first. Badge icons are
 * generated as 48x48 single-colour PNGs and numbered from 1 in the order they were added. Profile
 * edits are written into PlatformArea's own profile object while holding its lock, and badge_id is
 * also copied to thumbnailUrl. Uploaded pictures are cut out of the multipart body by splitting on
 * the boundary and kept under paths numbered by how many uploads came before.
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the platform's profile services the SDK screens use (REST API v1): the badges
 * (avatar icons) an app offers, profile updates and avatar uploads, kept in memory, and the list
 * of games. Profiles are PlatformArea's and games SocialArea's; requests act for the user of their
 * bearer token.
 *
 *   GET  /v1/games                    -> page of every game, by id
 *   GET  /v1/badges/{appKey}          -> {"list": [{"badges": [{"id", "icon_url"}]}]}
 *   GET  /v1/badge-icons/{n}.png      -> the badge's icon
 *   PUT  /v1/people/{id}              form first_name, last_name, motto, badge_id -> the profile
 *   POST /v1/people/avatar            multipart user_id + avatar (file) -> the picture's URL (text);
 *                                     user_id + avatar_url -> {"user_id", "avatar_url"}
 *   GET  /v1/people/avatar/{id}/{n}.png -> an uploaded picture
 */
public final class ScreensArea {
  private static final Map<StandInServer, ScreensArea> AREAS = new ConcurrentHashMap<StandInServer, ScreensArea>();

  private final StandInServer server;
  private final List<byte[]> badgeIcons = new ArrayList<byte[]>();
  private final Map<String, byte[]> pictures = new ConcurrentHashMap<String, byte[]>();

  private ScreensArea(StandInServer server) {
    this.server = server;
  }

  public static void register(StandInServer s) {
    ScreensArea area = new ScreensArea(s);
    AREAS.put(s, area);
    s.route("GET", "/v1/games", area::games)
        .route("GET", "/v1/badges/", area::badges)
        .route("GET", "/v1/badge-icons/", area::badgeIcon)
        .route("PUT", "/v1/people/", area::updateProfile)
        .route("POST", "/v1/people/avatar", area::uploadAvatar)
        .route("GET", "/v1/people/avatar/", area::picture);
  }

  public static ScreensArea of(StandInServer s) {
    return AREAS.get(s);
  }

  /** Adds a badge whose icon is a square of the given colour (0xRRGGBB); returns its icon's URL. */
  public synchronized String addBadge(int rgb) throws Exception {
    badgeIcons.add(png(rgb));
    return server.url() + "/v1/badge-icons/" + badgeIcons.size() + ".png";
  }

  private StandInServer.Reply games(StandInServer.Call call) throws Exception {
    if (call.header("X-Consumer-Key") == null) {
      return PlatformArea.error(401, "missing consumer key");
    }
    List<JSONObject> games = SocialArea.of(server).games();
    games.sort((a, b) -> a.optString("id").compareTo(b.optString("id")));
    return StandInServer.Reply.json(200, new JSONObject().put("startIndex", 0).put("itemsPerPage", games.size())
        .put("totalResults", games.size()).put("entry", new JSONArray(games)));
  }

  private synchronized StandInServer.Reply badges(StandInServer.Call call) throws Exception {
    if (call.header("X-Consumer-Key") == null) {
      return PlatformArea.error(401, "missing consumer key");
    }
    JSONArray list = new JSONArray();
    for (int i = 1; i <= badgeIcons.size(); i++) {
      list.put(new JSONObject().put("id", i).put("icon_url", server.url() + "/v1/badge-icons/" + i + ".png"));
    }
    return StandInServer.Reply.json(200, new JSONObject().put("list",
        new JSONArray().put(new JSONObject().put("badges", list))));
  }

  private synchronized StandInServer.Reply badgeIcon(StandInServer.Call call) throws Exception {
    String name = call.path.substring("/v1/badge-icons/".length()).replace(".png", "");
    int n = Integer.parseInt(name);
    return n < 1 || n > badgeIcons.size() ? PlatformArea.error(404, "no badge " + name)
        : StandInServer.Reply.bytes(200, "image/png", badgeIcons.get(n - 1));
  }

  private StandInServer.Reply updateProfile(StandInServer.Call call) throws Exception {
    String id = call.path.substring("/v1/people/".length());
    PlatformArea platform = PlatformArea.of(server);
    String caller = platform.userIdOf(call);
    JSONObject profile = platform.profile(id);
    if (caller == null) {
      return PlatformArea.error(401, "no session");
    } else if (profile == null) {
      return PlatformArea.error(404, "no user " + id);
    } else if (!caller.equals(id)) {
      return PlatformArea.error(403, "not your profile");
    }
    Map<String, String> form = call.form();
    synchronized (profile) {
      for (String key : new String[] {"first_name", "last_name", "motto", "badge_id"}) {
        if (form.containsKey(key)) {
          profile.put(key, form.get(key));
        }
      }
      if (form.containsKey("badge_id")) {
        profile.put("thumbnailUrl", form.get("badge_id"));
      }
      return StandInServer.Reply.json(200, new JSONObject(profile.toString()));
    }
  }

  private StandInServer.Reply uploadAvatar(StandInServer.Call call) throws Exception {
    String caller = PlatformArea.of(server).userIdOf(call);
    if (caller == null) {
      return PlatformArea.error(401, "no session");
    }
    Map<String, byte[]> parts = multipart(call);
    if (parts.containsKey("avatar")) {
      String path = "/v1/people/avatar/" + caller + "/" + (pictures.size() + 1) + ".png";
      pictures.put(path, parts.get("avatar"));
      return StandInServer.Reply.text(200, "text/plain", server.url() + path);
    } else if (parts.containsKey("avatar_url")) {
      return StandInServer.Reply.json(200, new JSONObject().put("user_id", caller)
          .put("avatar_url", new String(parts.get("avatar_url"), StandardCharsets.UTF_8)));
    }
    return PlatformArea.error(400, "no avatar");
  }

  private StandInServer.Reply picture(StandInServer.Call call) throws Exception {
    byte[] picture = pictures.get(call.path);
    return picture == null ? PlatformArea.error(404, "no picture") : StandInServer.Reply.bytes(200, "image/png", picture);
  }

  /** The parts of a multipart/form-data body by name. */
  private static Map<String, byte[]> multipart(StandInServer.Call call) {
    Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
    String type = String.valueOf(call.header("Content-Type"));
    int at = type.indexOf("boundary=");
    if (at < 0) {
      return parts;
    }
    String boundary = "--" + type.substring(at + 9).split(";")[0].trim();
    // ISO-8859-1 maps each byte to one char and back, so file bytes pass unchanged.
    String body = new String(call.raw, StandardCharsets.ISO_8859_1);
    for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
      int headerEnd = part.indexOf("\r\n\r\n");
      int name = part.indexOf("name=\"");
      if (headerEnd < 0 || name < 0 || name > headerEnd) {
        continue;
      }
      String content = part.substring(headerEnd + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
      parts.put(part.substring(name + 6, part.indexOf('"', name + 6)), content.getBytes(StandardCharsets.ISO_8859_1));
    }
    return parts;
  }

  private static byte[] png(int rgb) throws Exception {
    BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
    for (int x = 0; x < 48; x++) {
      for (int y = 0; y < 48; y++) {
        image.setRGB(x, y, rgb);
      }
    }
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(image, "png", out);
    return out.toByteArray();
  }
}
