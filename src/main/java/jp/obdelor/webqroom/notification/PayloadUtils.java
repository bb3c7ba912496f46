/*
 * Carries payloads through intents. putPayload stores the payload's JSON text under a
 * package-qualified extra key, and getPayload rebuilds it with the SDK notification parser.
 * NotificationHandler uses the two as the halves of one round trip.
 */
package jp.obdelor.webqroom.notification;

import android.content.Intent;
import android.os.Bundle;

import jp.obdelor.webqroom.sdk.SdkFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link Payload}に関するユーティリティクラスです。
 * 
 */
public class PayloadUtils {

  private static final String LOG_TAG = PayloadUtils.class.getSimpleName();
  /**
   * The key is the package name plus ".remoteNotificationPayload", so it cannot collide with
   * extras that use plain names.
   */
  protected static final String EXTRA_PAYLOAD = PayloadUtils.class.getPackage().getName()
      + ".remoteNotificationPayload";

  private PayloadUtils() {
    // do nothing
  }

  public static void putPayload(Intent intent, Payload value) {
    try {
      intent.putExtra(EXTRA_PAYLOAD, value.toJson().toString());
    } catch (JSONException e) {
      // the payload is left out of the intent
    }
  }

  /**
   * Returns null when the intent has no extras, has no payload extra, or holds text that is not
   * valid JSON; otherwise it returns whatever parseJson produces.
   */
  public static Payload getPayload(Intent intent) {
    Payload value = null;
    Bundle extras = intent.getExtras();
    if (extras != null) {
      final String json = extras.getString(EXTRA_PAYLOAD);
      if (json != null) {
        try {
          value = SdkFactory.getNotifications().parseJson(new JSONObject(json));
        } catch (JSONException e) {
          // unparsable payload is treated as absent
        }
      }
    }
    return value;
  }

  public static boolean hasPayload(Intent intent) {
    final Bundle extras = intent.getExtras();
    // Checks only that the extra is present; the text is not parsed, so this can return true even
    // where getPayload returns null.
    return extras != null && extras.getString(EXTRA_PAYLOAD) != null;
  }

}
