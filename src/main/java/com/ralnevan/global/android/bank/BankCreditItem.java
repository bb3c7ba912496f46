/*
 * Holds one purchasable credit pack (sku, display price, value and currency) and loads the list of
 * packs from the server. getItems sends a GET to bank/items through a transaction built from the
 * shared transaction factory and the app credentials. Its response handler turns each entry of the
 * "items" array into an item, reading the long key names, and hands the list to an ItemsCallback.
 * Items can be read from and written to JSON with either long or one-letter keys.
 */
package com.ralnevan.global.android.bank;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.http.JsonResponseHandler;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.HttpTransaction;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.CredentialsUtil;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The information of a credit item
 * 
 */
public class BankCreditItem implements Serializable {
    /**
     * Receives the result of getItems. Once the request is sent, each response ends in either
     * onItemsLoaded with the full list or onError.
     */
    public interface ItemsCallback {
        void onItemsLoaded(ArrayList<BankCreditItem> items);

        void onError(Error error);
    }

    private static final long serialVersionUID = 1L;

    private String sku;
    private String price;
    private String value;
    private String currency;

    public BankCreditItem() {
    }

    /**
     * sku, value and currency are required: getString throws JSONException when one of them is
     * missing. optString leaves the price as an empty string instead. shortKeys picks the
     * one-letter key set, which must match the set toJSON wrote with.
     */
    public BankCreditItem(JSONObject json, boolean shortKeys) throws JSONException {
        this.setSku(json.getString(shortKeys ? "s" : "sku"));
        this.setPrice(json.optString(shortKeys ? "d" : "display_origin_price"));
        this.setValue(json.getString(shortKeys ? "v" : "value"));
        this.setCurrency(json.getString(shortKeys ? "c" : "currency"));
    }

    public JSONObject toJSON(boolean shortKeys, int maxLength) throws JSONException {
        JSONObject json = new JSONObject();

        // Shorten an overlong sku to its start and end joined by "..."
        String skuSubString = getSku();
        if (getSku().length() > maxLength) {
            // Example: maxLength 10 and the 14-character sku "ABCDEFGHIJKLMN" give sublength 7 and
            // halves of 7 / 2 = 3, so the result is "ABC...LMN", 9 characters long. With an odd
            // sublength, the integer division makes the result one character shorter than
            // maxLength. A sku no longer than maxLength is written unchanged.
            int sublength = maxLength - 3;
            skuSubString = skuSubString.substring(0, sublength / 2) + "..."
                    + skuSubString.substring(skuSubString.length() - sublength / 2, skuSubString.length());
        }

        json.put(shortKeys ? "s" : "sku", skuSubString);
        json.put(shortKeys ? "d" : "display_origin_price", getPrice());
        json.put(shortKeys ? "v" : "value", getValue());
        json.put(shortKeys ? "c" : "currency", getCurrency());

        return json;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return this.sku;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return this.price;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCurrency() {
        return this.currency;
    }

    public static void getItems(IBankAnalyticsManager analytics, final ItemsCallback callback) {
        HttpTransaction httpTxn = null;
        try {
            // An invalid credentials configuration is logged and rethrown unchecked, so the caller
            // sees an exception and the callback is never invoked.
            httpTxn = Ralnevan.__private.getTransactionFactory(analytics.getStorVisitId()).createTransaction(2);
        } catch (InvalidCredentialsConfigurationException e) {
            Logger.verbose("BankCreditItem", "closeTrasaction exception:" + e);
            e.printStackTrace();
            throw new RuntimeException("Credentials are invalid");
        }
        httpTxn.setCredentials(CredentialsUtil.createCredentials(Ralnevan.__private.getServerConfig(),
                Ralnevan.getInstance().getAppKey()));
        HttpRequest request = new HttpRequest();
        request.setMethod("GET");
        request.setPath("bank/items?product_id=0&os=Android");

        final HttpTransaction txn = httpTxn;

        txn.send(request, new JsonResponseHandler(txn, request) {

            @Override
            public void onSuccess(JSONObject json) {
                new StringBuilder("BankCreditItem.getItems onSuccess ").append(json.toString());
                Logger.noOp();
                try {
                    // A missing "items" array or any malformed entry jumps to the catch below, so
                    // no partial list is delivered. An empty array yields an empty list.
                    JSONArray items = json.getJSONArray("items");
                    ArrayList<BankCreditItem> creditItems = new ArrayList<BankCreditItem>();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject itemJson = items.getJSONObject(i);
                        creditItems.add(new BankCreditItem(itemJson, false));
                    }
                    callback.onItemsLoaded(creditItems);

                } catch (JSONException e) {

                    e.printStackTrace();
                    callback.onError(new Error(ErrorMap.INVALID_DATA, e));

                }

            }

            @Override
            public void onFailure(Error error, JSONObject json) {
                callback.onError(error);
            }
        });
    }
}
