/*
 * Contract for a push payload: a tag, message text, string parameters and a JSON form used to
 * carry it inside intents.
 */
package jp.obdelor.webqroom.notification;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * プッシュ通知のペイロードを表すクラスです。
 * 
 */
public interface Payload {

  public String getTag();

  public String getMessage();

  public Map<String, String> getParams();

  public JSONObject toJson() throws JSONException;

}
