package com.ralnevan.ww.android.bank.credit;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.bank.IBankAnalyticsManager;
import com.ralnevan.global.android.http.JsonResponseHandler;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.HttpTransaction;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.RequestParams;

import org.json.JSONObject;

/**
 * A credit transaction: the platform's bank checks a Market receipt and credits the coins of the
 * product bought to the session's user (POST bank/credit/@app).
 */
public final class CreditTransaction {
    public interface Listener {
        /** The server credited the coins. */
        void onSuccess(String transactionId);

        /** No answer from the server. */
        void onError(Error error);

        /** The server refused; its error body (error_msg names the reason). */
        void onFailure(JSONObject failure);
    }

    private CreditTransaction() {
    }

    /**
     * Sends the receipt ({data, signature}) as given.
     *
     * @param comment a note kept with the transaction, may be empty
     */
    public static void create(String comment, String productId, String receiptJson, IBankAnalyticsManager analytics,
            final Listener listener) {
        HttpTransaction txn;
        try {
            txn = Ralnevan.__private.getTransactionFactory(analytics.getStorVisitId()).createTransaction(2);
        } catch (InvalidCredentialsConfigurationException e) {
            Logger.error("CreditTransaction", "no client: " + e);
            listener.onError(new Error(ErrorMap.BANK_ERROR_INVALID_CREDENTIALS, e));
            return;
        }
        RequestParams body = new RequestParams();
        body.put("product_id", productId);
        body.put("receipt", receiptJson);
        body.put("comment", comment);
        HttpRequest request = new HttpRequest();
        request.setMethod("POST");
        request.setPath("bank/credit/@app");
        request.setBody(body);
        txn.send(request, new JsonResponseHandler(txn, request) {
            @Override
            public void onSuccess(JSONObject json) {
                listener.onSuccess(json.optString("id"));
            }

            @Override
            public void onFailure(Error error, JSONObject json) {
                if (json != null) {
                    listener.onFailure(json);
                } else {
                    listener.onError(error);
                }
            }
        });
    }
}
