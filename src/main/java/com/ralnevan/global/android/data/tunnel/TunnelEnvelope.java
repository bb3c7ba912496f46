/*
 * Builds and reads the JSON strings a tunnelled value travels in. wrap turns a type name and
 * either a JSON object or a map into the envelope string. putExtras flattens a string map into two
 * parallel arrays inside such a map, and readExtras rebuilds the map from the value's JSON.
 */
package com.ralnevan.global.android.data.tunnel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The envelope a tunnelled value travels in: {"type": type, "value": the value's JSON}. */
public final class TunnelEnvelope {
  private TunnelEnvelope() {
  }

  public static String wrap(String type, JSONObject value) {
    JSONObject envelope = new JSONObject();
    try {
      envelope.put("type", type);
      envelope.put("value", value);
    } catch (JSONException e) {
      // A JSONException is rethrown unchecked, so callers need no catch.
      throw new RuntimeException(e);
    }
    return envelope.toString();
  }

  public static String wrap(String type, HashMap<String, Object> values) {
    JSONObject value = new JSONObject();
    try {
      for (Map.Entry<String, Object> entry : values.entrySet()) {
        // JSONObject.put with null would remove the key, so null values are kept as
        // JSONObject.NULL.
        value.put(entry.getKey(), entry.getValue() == null ? JSONObject.NULL : entry.getValue());
      }
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
    return wrap(type, value);
  }

  /** Puts the map's keys and values as two parallel lists under keysKey and valuesKey. */
  public static void putExtras(Map<String, String> extras, HashMap<String, Object> target, String keysKey, String valuesKey) {
    List<String> keys = new ArrayList<String>();
    List<String> values = new ArrayList<String>();
    if (extras != null) {
      for (Map.Entry<String, String> entry : extras.entrySet()) {
        keys.add(entry.getKey());
        values.add(entry.getValue());
      }
    }
    // Null extras still write two empty arrays; {a=1, b=2} gives [a, b] and [1, 2], both in the
    // same iteration order.
    target.put(keysKey, new JSONArray(keys));
    target.put(valuesKey, new JSONArray(values));
  }

  /** Reads back the map that putExtras wrote; missing lists give an empty map. */
  public static Map<String, String> readExtras(JSONObject json, String keysKey, String valuesKey) {
    Map<String, String> extras = new LinkedHashMap<String, String>();
    JSONArray keys = json.optJSONArray(keysKey);
    JSONArray values = json.optJSONArray(valuesKey);
    if (keys != null && values != null) {
      // Pairs stop at the shorter array: three keys with two values give two entries, and a
      // repeated key keeps its last value.
      for (int i = 0; i < keys.length() && i < values.length(); i++) {
        extras.put(keys.optString(i), values.optString(i));
      }
    }
    return extras;
  }
}
