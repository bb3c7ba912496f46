/*
 * Looks up one item's catalog entry on the server by SKU and returns it as an ItemData. The
 * listener-style getItem builds an authenticated GET request, parses the JSON reply and reports
 * either the item or an Error. The status-style overload only adapts its callback onto the first
 * one, so both share one request path.
 */
package com.ralnevan.global.android.bank;

import com.ralnevan.annotations.proguard.PublicAPI;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.http.JsonResponseHandler;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.NetworkClient;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.NetworkUtil;

import org.json.JSONException;
import org.json.JSONObject;

@PublicAPI
public final class Inventory {

  @PublicAPI
  public interface OnGetItemComplete {
    void onSuccess(ItemData item);

    void onError(Error error);
  }

  /**
   * The SKU is added to the path as given, with a fixed os=Android query. Results arrive later
   * through callback. The exception is a credentials failure, which throws RuntimeException to the
   * caller before any request is sent.
   */
  public static void getItem(final String itemSKU, final OnGetItemComplete callback) {
    // /bank/items/{item_id}
    final String PRODUCT_PATH = "bank/items/" + itemSKU + "?os=Android";

    NetworkClient network = null;
    try {
      network = Ralnevan.__private.getNetworkClientFactory().createClient(2);
    } catch (InvalidCredentialsConfigurationException ice) {
      Logger.verbose("Inventory", "closeTrasaction exception:" + ice);
      ice.printStackTrace();
      throw new RuntimeException("Credentials are invalid");
    }

    network.setCredentials(NetworkUtil.createCredentials(Ralnevan.__private.getServerConfig(), Ralnevan.getInstance().getAppKey()));
    HttpRequest httpRequest = new HttpRequest();
    httpRequest.setMethod("GET");
    httpRequest.setPath(PRODUCT_PATH);
    network.send(httpRequest,
        new JsonResponseHandler(network, httpRequest) {
          @Override
          public void onSuccess(JSONObject result) {
            Logger.verbose("RalnevanJsonHttpResponseHandler", "getDebitItem onSuccess " + result.toString());
            try {
              // The reply must hold an "item" object with sku, value and display_name, or
              // getJSONObject, getString or getInt throws. description and image_url fall back to
              // empty strings. Example: {"item":{"sku":"gem10","value":50,"display_name":"Gems"}}
              // gives id gem10, price 50, name Gems, and an empty description and image URL.
              JSONObject itemObj = result.getJSONObject("item");
              // create ItemData
              ItemData item = new ItemData();
              item.setId(itemObj.getString("sku"));
              item.setPrice(itemObj.getInt("value"));
              item.setDescription(itemObj.optString("description"));
              item.setImageUrl(itemObj.optString("image_url"));
              item.setName(itemObj.getString("display_name"));

              callback.onSuccess(item);
            } catch (JSONException jsonException) {
              // getting data from json
              jsonException.printStackTrace();
              // A malformed body is reported as SERVER_UNEXPECTED_RESPONSE instead of being
              // thrown, so it still ends in onError.
              callback.onError(new Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE, jsonException));
            }
          }

          @Override
          public void onError(Error error, JSONObject errorResponse) {
            Logger.verbose("RalnevanJsonHttpResponseHandler", "onError " + error.getCode());
            // The error body is dropped; only the Error reaches the caller.
            callback.onError(error);
          }
        });
  }

  @PublicAPI
  public interface IGetItemCallback {
    void onComplete(com.ralnevan.global.android.lang.SimpleAPIStatus apiStatus, Error error, ItemData item);
  }

  /**
   * Success maps to (success, null, item) and failure to (error, error, null), so callers check
   * apiStatus before reading item.
   */
  public static void getItem(final String itemSKU, final IGetItemCallback callback) {
    getItem(itemSKU, new OnGetItemComplete() {
      @Override
      public void onSuccess(ItemData item) {
        callback.onComplete(com.ralnevan.global.android.lang.SimpleAPIStatus.success, null, item);
      }

      @Override
      public void onError(Error error) {
        callback.onComplete(com.ralnevan.global.android.lang.SimpleAPIStatus.error, error, null);
      }
    });
  }
}
