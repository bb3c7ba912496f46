package com.ralnevan.global.android.data;

import org.json.JSONObject;

/** A value that crosses the tunnel as a typed JSON envelope and is read back from its JSON. */
public interface TunnelTransmittable {
  String toJsonStringForTunnel();

  void updateWithJsonObjectFromTunnel(JSONObject jsonObject);
}
