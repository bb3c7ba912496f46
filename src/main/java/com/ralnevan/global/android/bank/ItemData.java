/*
 * Serializable value object for one catalog item. setFromJson and toJsonObject read and write it
 * as JSON under the same keys, and the tunnel methods reuse them. Fields start as empty strings
 * and a zero price, so a fresh item holds no nulls.
 */
package com.ralnevan.global.android.bank;

import com.ralnevan.global.android.data.TunnelTransmittable;
import com.ralnevan.global.android.data.User;
import com.ralnevan.global.android.data.tunnel.TunnelEnvelope;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class ItemData implements TunnelTransmittable, Serializable {

  private static final long serialVersionUID = 1;

  String mId = "";
  String mName = "";
  int mPrice = 0;
  String mDescription = "";
  String mImageUrl = "";

  public String getId() {
    return mId;
  }

  /**
   * getItemId and setItemId are aliases for getId and setId; both pairs read and write mId.
   */
  public String getItemId() {
    return mId;
  }

  public void setId(String id) {
    this.mId = id;
  }

  public void setItemId(String itemId) {
    this.mId = itemId;
  }

  public String getName() {
    return mName;
  }

  public void setName(String name) {
    this.mName = name;
  }

  public int getPrice() {
    return mPrice;
  }

  public void setPrice(int price) {
    this.mPrice = price;
  }

  public String getDescription() {
    return mDescription;
  }

  public void setDescription(String description) {
    this.mDescription = description;
  }

  public String getImageUrl() {
    return mImageUrl;
  }

  public void setImageUrl(String imageUrl) {
    this.mImageUrl = imageUrl;
  }

  public static ItemData createFromJson(JSONObject jsonObject) throws JSONException {
    ItemData item = new ItemData();
    item.setFromJson(jsonObject);
    return item;
  }

  /**
   * id and price are required and throw JSONException when absent; name, description and imageUrl
   * default to empty strings. These keys differ from the sku, value and display_name keys that
   * Inventory reads from the server.
   */
  public void setFromJson(JSONObject jsonObject) throws JSONException {
    mId = jsonObject.getString("id");
    mName = jsonObject.optString("name", "");
    mPrice = jsonObject.getInt("price");
    mDescription = jsonObject.optString("description", "");
    mImageUrl = jsonObject.optString("imageUrl", "");
  }

  public JSONObject toJsonObject() {
    JSONObject jsonObject = new JSONObject();
    try {
      jsonObject.put("id", this.getId());
      jsonObject.put("name", this.getName());
      jsonObject.put("price", this.getPrice());
      jsonObject.put("description", this.getDescription());
      jsonObject.put("imageUrl", this.getImageUrl());
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
    return jsonObject;
  }

  @Override
  public void updateWithJsonObjectFromTunnel(JSONObject jsonObject) {
    try {
      // Before parsing, this copies the "itemId" value into the caller's JSONObject under
      // User.Field.ID's key, so the input object is changed. A missing itemId is copied as an
      // empty string.
      jsonObject.put(User.Field.ID.getKey(), jsonObject.optString("itemId"));
      setFromJson(jsonObject);
    } catch (JSONException e) {
      throw new RuntimeException(e);
    }
  }

  @Override
  public String toJsonStringForTunnel() {
    return TunnelEnvelope.wrap("ItemData", toJsonObject());
  }
}
