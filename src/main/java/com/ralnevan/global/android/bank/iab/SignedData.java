package com.ralnevan.global.android.bank.iab;

import com.ralnevan.global.android.bank.BankCreditItem;
import com.ralnevan.global.android.bank.PayloadTranscoder;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.global.android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the Market's signed data, {nonce, orders: [{notificationId, orderId, packageName,
 * productId, purchaseTime, purchaseState, developerPayload}]}; each order's developer payload is
 * decoded by PayloadTranscoder. Data that can't be read gives no purchases.
 */
public final class SignedData {
    private SignedData() {
    }

    /** One order as the Market signed it. */
    public static final class PurchaseInfo {
        public final Consts.PurchaseState purchaseState;
        public final String notificationId;
        public final String orderId;
        public final String productId;
        public final long purchaseTime;
        /** The developer payload as sent with the purchase request, or null. */
        public final String payload;

        PurchaseInfo(JSONObject order) {
            this.purchaseState = Consts.PurchaseState.valueOf(order.optInt("purchaseState", -1));
            this.notificationId = order.optString("notificationId", null);
            this.orderId = order.optString("orderId", null);
            this.productId = order.optString("productId", null);
            this.purchaseTime = order.optLong("purchaseTime");
            this.payload = order.optString("developerPayload", null);
        }
    }

    /** An order with its decoded payload: the store visit (or player) id and the coin package. */
    public static final class Purchase {
        private final PurchaseInfo info;
        private final Pair<String, BankCreditItem> payload;

        Purchase(PurchaseInfo info) {
            this.info = info;
            this.payload = new PayloadTranscoder().decodePayload(info.payload);
        }

        public PurchaseInfo getInfo() {
            return info;
        }

        public String getProductId() {
            return info.productId;
        }

        public BankCreditItem getDetails() {
            return payload.second;
        }

        String getPlayerId() {
            return payload.first;
        }
    }

    public interface PurchaseListener {
        void onPurchase(PurchaseInfo info, String productId, BankCreditItem item);
    }

    public interface PurchaseCallback {
        void onPurchase(PurchaseInfo info, String playerId, BankCreditItem item);
    }

    public static List<Purchase> parsePurchases(String signedData) {
        List<Purchase> purchases = new ArrayList<Purchase>();
        if (signedData == null) {
            return purchases;
        }
        try {
            JSONArray orders = new JSONObject(signedData).optJSONArray("orders");
            for (int i = 0; orders != null && i < orders.length(); i++) {
                purchases.add(new Purchase(new PurchaseInfo(orders.getJSONObject(i))));
            }
        } catch (JSONException e) {
            Logger.error("SignedData", "unreadable signed data: " + e);
            purchases.clear();
        }
        return purchases;
    }

    /** Calls the listener with each order's product id; false when there is no order. */
    public static boolean forEachPurchase(String signedData, PurchaseListener listener) {
        List<Purchase> purchases = parsePurchases(signedData);
        for (Purchase purchase : purchases) {
            listener.onPurchase(purchase.getInfo(), purchase.getProductId(), purchase.getDetails());
        }
        return !purchases.isEmpty();
    }

    /** Calls the callback with each order's player (the payload's first value); false when there is no order. */
    public static boolean getPurchase(String signedData, PurchaseCallback callback) {
        List<Purchase> purchases = parsePurchases(signedData);
        for (Purchase purchase : purchases) {
            callback.onPurchase(purchase.getInfo(), purchase.getPlayerId(), purchase.getDetails());
        }
        return !purchases.isEmpty();
    }
}
