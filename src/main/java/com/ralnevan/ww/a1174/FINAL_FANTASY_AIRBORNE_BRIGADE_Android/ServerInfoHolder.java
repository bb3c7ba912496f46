/*
 * Loads the properties file lazily, once, under a class lock, and keeps the result in a static
 * field. A missing or unreadable file throws IllegalStateException and nothing is cached, so the
 * next call tries again. ServerInfo reads each key when it is asked for.
 */
package com.ralnevan.ww.a1174.FINAL_FANTASY_AIRBORNE_BRIGADE_Android;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import jp.obdelor.webqroom.sdk.ServerMode;

/**
 * The game's server settings from server_info.properties, shipped beside this class. They need no
 * Context, so they can be read before any Activity exists; the file is read once.
 */
public class ServerInfoHolder {

  /**
   * Null until the first load succeeds; after that it is never replaced.
   */
  private static ServerInfo serverInfo;

  private ServerInfoHolder() {
  }

  /**
   * Synchronized, so callers racing on the first call cause only one load.
   */
  public static synchronized ServerInfo getServerInfo() {
    if (serverInfo == null) {
      Properties properties = new Properties();
      // The name is resolved relative to this class's package.
      InputStream in = ServerInfoHolder.class.getResourceAsStream("server_info.properties");
      if (in == null) {
        throw new IllegalStateException("server_info.properties is missing");
      }
      try {
        // The inner finally closes the stream whether or not the load succeeds; the outer catch
        // turns an IOException from loading or closing into IllegalStateException.
        try {
          properties.load(in);
        } finally {
          in.close();
        }
      } catch (IOException e) {
        throw new IllegalStateException("server_info.properties can't be read", e);
      }
      serverInfo = new ServerInfo(properties);
    }
    return serverInfo;
  }

  public static class ServerInfo {
    private final Properties properties;

    ServerInfo(Properties properties) {
      this.properties = properties;
    }

    /**
     * Each getter returns null when its key is absent from the file.
     */
    public String consumerKey() {
      return properties.getProperty("consumerKey");
    }

    public String consumerSecret() {
      return properties.getProperty("consumerSecret");
    }

    /**
     * valueOf throws IllegalArgumentException for a value that isn't a ServerMode constant, and
     * NullPointerException when the key is absent.
     */
    public ServerMode serverMode() {
      return ServerMode.valueOf(properties.getProperty("serverMode"));
    }

    public String gameServerHost() {
      return properties.getProperty("gameServerHost");
    }

    public String socialServerHost() {
      return properties.getProperty("socialServerHost");
    }
  }
}
