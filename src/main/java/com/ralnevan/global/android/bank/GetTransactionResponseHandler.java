package com.ralnevan.global.android.bank;

import com.ralnevan.global.android.http.JsonResponseHandler;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.NetworkClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the bank server's {"transaction": {...}} answer into a Transaction for the callback; an
 * answer without one is SERVER_UNEXPECTED_RESPONSE, a server or network error is handed on.
 */
public class GetTransactionResponseHandler extends JsonResponseHandler {
    private final Debit.OnProcessTransactionComplete callback;

    public GetTransactionResponseHandler(NetworkClient client, HttpRequest request, Debit.OnProcessTransactionComplete callback) {
        super(client, request);
        this.callback = callback;
    }

    @Override
    public void onSuccess(JSONObject response) {
        Transaction transaction;
        try {
            transaction = Transaction.createFromJson(response.getJSONObject("transaction"));
        } catch (JSONException e) {
            callback.onError(new Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE, e));
            return;
        }
        callback.onSuccess(transaction);
    }

    @Override
    public void onError(Error error, JSONObject response) {
        callback.onError(error);
    }
}
