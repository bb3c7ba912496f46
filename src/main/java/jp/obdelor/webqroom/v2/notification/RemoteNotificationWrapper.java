/*
 * Adapts a RemoteNotificationPayload to the Payload interface by forwarding each call: the
 * collapse key is the tag and the extras are the params. Nothing is copied; each call reads the
 * wrapped payload at that moment.
 */
package jp.obdelor.webqroom.v2.notification;

import com.ralnevan.global.android.data.RemoteNotificationPayload;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteNotificationWrapper
  implements jp.obdelor.webqroom.notification.Payload
{
  private RemoteNotificationPayload payload;

  public RemoteNotificationWrapper(RemoteNotificationPayload payload)
  {
    this.payload = payload;
  }

  @Override
  public String getTag() {
    return this.payload.getCollapseKey();
  }

  @Override
  public Map<String, String> getParams() {
    return this.payload.getExtras();
  }

  @Override
  public String getMessage() {
    return this.payload.getMessage();
  }

  @Override
  public JSONObject toJson() throws JSONException {
    return this.payload.toJsonObject();
  }
}
