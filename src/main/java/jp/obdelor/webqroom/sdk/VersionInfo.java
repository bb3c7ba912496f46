package jp.obdelor.webqroom.sdk;

/**
 * The SDK's version and the market the app is sold through; both are sent to the game server.
 */
public interface VersionInfo {

  String getVersion();

  String getMarket();
}
