/*
 * Holds a notification read from an Intent as plain fields and serves it through the Payload
 * interface. The tag is the collapse key. The params are the extras map as stored, which stays
 * null if no extras were set. toJson rebuilds a RemoteNotificationPayload from the fields, so its
 * output has the same shape that RemoteNotificationWrapper gives for a payload parsed from JSON.
 */
package jp.obdelor.webqroom.v2.notification;

import com.ralnevan.global.android.data.RemoteNotificationPayload;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteNotificationData
  implements jp.obdelor.webqroom.notification.Payload
{
  private String collapseKey;
  private Map<String, String> extras;
  /**
   * Icon URL, sound and style have no getters; they leave this object only through toJson.
   */
  private String iconUrl;
  private String message;
  private String sound;
  private String style;

  @Override
  public String getTag()
  {
    return this.collapseKey;
  }

  public void setCollapseKey(String collapseKey) {
    this.collapseKey = collapseKey;
  }

  @Override
  public Map<String, String> getParams()
  {
    return this.extras;
  }

  public void setExtras(Map<String, String> extras) {
    this.extras = extras;
  }

  public void setIconUrl(String iconUrl) {
    this.iconUrl = iconUrl;
  }

  @Override
  public String getMessage()
  {
    return this.message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setSound(String sound) {
    this.sound = sound;
  }

  public void setStyle(String style) {
    this.style = style;
  }

  @Override
  public JSONObject toJson() throws JSONException {
    RemoteNotificationPayload payload = new RemoteNotificationPayload();
    payload.setCollapseKey(this.collapseKey);
    payload.setIconUrl(this.iconUrl);
    payload.setMessage(this.message);
    payload.setSound(this.sound);
    payload.setStyle(this.style);
    // Extras are copied entry by entry; a null or empty map adds none.
    if ((this.extras != null) && (!this.extras.isEmpty())) {
      for (Map.Entry<String, String> e : this.extras.entrySet()) {
        payload.putExtra(e.getKey(), e.getValue());
      }
    }
    return payload.toJsonObject();
  }
}
