package jp.obdelor.webqroom.sdk;

/**
 * Shortcut to the SDK's screens.
 */
public class Sdk {

  private Sdk() {
  }

  public static ActivityBridge getInstance() {
    return SdkFactory.getActivityBridge();
  }
}
