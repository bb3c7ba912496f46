/*
 * Process-wide holder that initialize fills with the package's versionCode and versionName and a
 * device id; getInstance returns null until initialize has run, and each call to initialize reads
 * everything again into a new instance. The id is ANDROID_ID when the system gives one. Otherwise
 * it is a random UUID kept under "device_id" in the "webqroom_device" preferences, so that id
 * survives restarts.
 */
package jp.obdelor.webqroom.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.util.UUID;

/**
 * The installed app's version and the device's id, read once when the application starts.
 */
public class AppConfig {

  private static AppConfig instance;

  private final int versionCode;
  private final String appVersion;
  private final String deviceId;

  private AppConfig(Context context) {
    PackageInfo info;
    try {
      info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      // Looking up the app's own package is not expected to fail; if it does, the checked
      // exception is rethrown unchecked.
      throw new RuntimeException(e);
    }
    versionCode = info.versionCode;
    appVersion = info.versionName;
    deviceId = readDeviceId(context);
  }

  /**
   * The system's ANDROID_ID; where the system has none, an id made once and kept in the app's
   * preferences.
   */
  private static String readDeviceId(Context context) {
    String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    if (id == null) {
      SharedPreferences prefs = context.getSharedPreferences("webqroom_device", Context.MODE_PRIVATE);
      id = prefs.getString("device_id", null);
      if (id == null) {
        id = UUID.randomUUID().toString();
        prefs.edit().putString("device_id", id).commit();
      }
    }
    return id;
  }

  public static void initialize(Context context) {
    // Holds the application context, so no activity passed in is kept alive by this instance.
    instance = new AppConfig(context.getApplicationContext());
  }

  public static AppConfig getInstance() {
    return instance;
  }

  public int getVersionCode() {
    return versionCode;
  }

  public String getAppVersion() {
    return appVersion;
  }

  public String getDeviceId() {
    return deviceId;
  }
}
