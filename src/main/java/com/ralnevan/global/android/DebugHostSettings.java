package com.ralnevan.global.android;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host settings outside production: the file .ralnevan.debug.internal.json at the external
 * storage root, the one the game shell reads its host config from. Its "sdk" object names the
 * SDK's hosts, for example {"sdk": {"platformHost": "127.0.0.1:8080"}}.
 */
public final class DebugHostSettings {
  private DebugHostSettings() {
  }

  /** The host set under key, or fallback when the file or the key is missing. */
  public static String host(String key, String fallback) {
    File file = new File(Environment.getExternalStorageDirectory(), ".ralnevan.debug.internal.json");
    try {
      JSONObject sdk = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).optJSONObject("sdk");
      return sdk == null ? fallback : sdk.optString(key, fallback);
    } catch (IOException | JSONException e) {
      return fallback;
    }
  }
}
