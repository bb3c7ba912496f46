/*
 * Turns push notification data into Payload objects and switches remote notifications on or off
 * through the Ralnevan SDK. A JSON object is handed whole to RemoteNotificationPayload and
 * wrapped. An Intent is read field by field into a RemoteNotificationData, either from flat extras
 * or from a payload string that holds an aps object. Null input gives null, and bad payload JSON
 * also gives null instead of throwing. For the enable call, the SDK's status and error are
 * converted before they reach the caller's callback.
 */
package jp.obdelor.webqroom.v2.notification;

import android.content.Intent;
import android.os.Bundle;

import com.ralnevan.global.android.data.RemoteNotificationPayload;
import com.ralnevan.global.android.lang.SimpleAPIStatus;
import com.ralnevan.global.android.social.common.RemoteNotification;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.obdelor.webqroom.notification.Payload;
import jp.obdelor.webqroom.v2.sdk.ApiConverters;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayloadParser
  implements jp.obdelor.webqroom.notification.PayloadParser
{
  private static final String TAG = PayloadParser.class.getSimpleName();

  @Override
  public Payload parseJson(JSONObject rootJson)
  {
    if (rootJson == null) {
      return null;
    }
    // Parsing is left to RemoteNotificationPayload.fromJSON; the wrapper only forwards calls to
    // it.
    return new RemoteNotificationWrapper(RemoteNotificationPayload.fromJSON(rootJson));
  }

  @Override
  public Payload parseIntent(Intent intent)
  {
    // An intent with no extras cannot carry a notification, so it gives null.
    if (intent == null || intent.getExtras() == null) {
      return null;
    }
    RemoteNotificationData payload = new RemoteNotificationData();
    Bundle extras = intent.getExtras();
    // With an "id" key the fields come as flat extras; otherwise they are a JSON document under "payload".
    if (extras.containsKey("id"))
    {
      // The one-argument decode turns "+" into a space and decodes %-escapes, so "a+b%21" becomes
      // "a b!".
      payload.setMessage(URLDecoder.decode(extras.getString("message")));
      // A missing key leaves its field null, since Bundle.getString returns null for it.
      payload.setStyle(extras.getString("style"));
      payload.setIconUrl(extras.getString("iconUrl"));
      payload.setCollapseKey(extras.getString("collapseKey"));
      payload.setSound(extras.getString("sound"));

      // Extras arrive as a JSON string. If the string doesn't parse, the exception is dropped and
      // the params stay null.
      String extrasJsonStr = extras.getString("extras");
      if (extrasJsonStr != null)
        try {
          JSONObject extrasJson = new JSONObject(extrasJsonStr);
          payload.setExtras(parseExtras(extrasJson));
        } catch (JSONException e) {
        }
    }
    else
    {
      try
      {
        String payloadStr = extras.getString("payload");
        JSONObject top = new JSONObject(payloadStr);
        // A missing aps object or alert makes getJSONObject or getString throw; the catch then
        // nulls the whole payload.
        JSONObject aps = top.getJSONObject("aps");

        payload.setMessage(URLDecoder.decode(aps.getString("alert")));
        // optString with a null fallback keeps the tag null when collapseKey is absent.
        payload.setCollapseKey(aps.optString("collapseKey", null));
        // Sound is read only when present, so a payload without it still parses.
        if (aps.has("sound")) {
          payload.setSound(aps.getString("sound"));
        }

        JSONArray x = top.optJSONArray("x");
        if (x != null) {
          // Extras come from the fourth element of the x array. If that element is missing or is
          // not an object, the exception nulls the whole payload.
          payload.setExtras(parseExtras(x.getJSONObject(3)));
        }
      } catch (JSONException e) {
        payload = null;
      }
    }
    return payload;
  }

  /**
   * Copies each top-level key with its value as text. optString turns numbers and nested objects
   * into strings, so 5 becomes "5".
   */
  private Map<String, String> parseExtras(JSONObject json) {
    Map<String, String> extras = new HashMap<String, String>();
    Iterator<String> keys = json.keys();
    while (keys.hasNext()) {
      String key = keys.next();
      extras.put(key, json.optString(key));
    }
    return extras;
  }

  @Override
  public void setRemoteNotificationsEnabled(boolean enabled, final jp.obdelor.webqroom.notification.PayloadParser.PayloadCallback callback)
  {
    RemoteNotification.setRemoteNotificationsEnabled(enabled, new RemoteNotification.ISetRemoteNotificationsEnabledCallback()
    {
      @Override
      public void onComplete(SimpleAPIStatus status, com.ralnevan.global.android.lang.Error error) {
        // The caller gets this SDK's status and error types, not Ralnevan's.
        callback.onResult(ApiConverters.toDialogStatus(status), ApiConverters.toError(error));
      }
    });
  }
}
