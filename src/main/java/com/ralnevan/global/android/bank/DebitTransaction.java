/*
 * Wraps the bank server's debit endpoint. createTransaction POSTs the item and comment. open,
 * authorize, cancel and close each PUT a "state" through changeState. All of them go through send,
 * which makes a network client and reads the reply with GetTransactionResponseHandler. Each call
 * reports an Ok or Fail event with itemId. createTransaction sets itemId from the item, and a
 * successful state change replaces it with the first item of the returned transaction.
 * getPendingTransactionIds, markCanceled and unlock are static and share state across instances.
 */
package com.ralnevan.global.android.bank;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.http.JsonResponseHandler;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.NetworkClient;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;
import com.ralnevan.ww.android.network.util.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One debit transaction's calls to the bank server: create, then the state changes the server
 * allows (open, authorize, cancel, close), each reported to the bank analytics with the first
 * item's sku. The pending list and the local cancel mark are static.
 */
public class DebitTransaction {
    /**
     * The collection path: create POSTs here, state changes PUT to PATH/<id>, and the pending list
     * GETs it with a query.
     */
    private static final String PATH = "bank/debit/@app";
    /** Ids the flow gave up on for want of coins; the server still holds them, so a later authorize clears the mark. */
    private static final Set<String> canceledLocally = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Defaults to Debit.getAnalytics(); callers may replace it before any call, as
     * DebitCreateTransactionShard does.
     */
    protected IBankAnalyticsManager analytics;
    /**
     * Null until a create or a state change with items succeeds, so a failure on a fresh object
     * reports a null sku.
     */
    protected String itemId;

    public DebitTransaction() {
        analytics = Debit.getAnalytics();
    }

    /** Debits the price from the balance; the server refuses when the balance is short. */
    public void authorize(final String transactionId, final Debit.OnProcessTransactionComplete callback) {
        changeState(transactionId, "authorized", new Debit.OnProcessTransactionComplete() {
            @Override
            public void onSuccess(Transaction t) {
                // Removing an id that was never marked does nothing.
                canceledLocally.remove(transactionId);
                analytics.reportAuthorizeTransactionOk(transactionId, itemId);
                callback.onSuccess(t);
            }

            @Override
            public void onError(Error error) {
                // The Error's message is what the analytics receives as the error code.
                analytics.reportAuthorizeTransactionFail(transactionId, itemId, error.getMessage());
                callback.onError(error);
            }
        });
    }

    public void cancelTransaction(final String transactionId, final Debit.OnProcessTransactionComplete callback) {
        changeState(transactionId, "canceled", new Debit.OnProcessTransactionComplete() {
            @Override
            public void onSuccess(Transaction t) {
                analytics.reportCancelTransactionOk(transactionId, itemId);
                callback.onSuccess(t);
            }

            @Override
            public void onError(Error error) {
                analytics.reportCancelTransactionFail(transactionId, itemId, error.getMessage());
                callback.onError(error);
            }
        });
    }

    public void openTransaction(final String transactionId, final Debit.OnProcessTransactionComplete callback) {
        changeState(transactionId, "open", new Debit.OnProcessTransactionComplete() {
            @Override
            public void onSuccess(Transaction t) {
                analytics.reportOpenTransactionOk(transactionId, itemId);
                callback.onSuccess(t);
            }

            @Override
            public void onError(Error error) {
                analytics.reportOpenTransactionFail(transactionId, itemId, error.getMessage());
                callback.onError(error);
            }
        });
    }

    public void closeTransaction(final String transactionId, final Debit.OnProcessTransactionComplete callback) {
        changeState(transactionId, "closed", new Debit.OnProcessTransactionComplete() {
            @Override
            public void onSuccess(Transaction t) {
                analytics.reportCloseTransactionOk(transactionId, itemId);
                callback.onSuccess(t);
            }

            @Override
            public void onError(Error error) {
                analytics.reportCloseTransactionFail(transactionId, itemId, error.getMessage());
                callback.onError(error);
            }
        });
    }

    /** Asks the server for a new transaction of the item with the comment; it starts in state "new". */
    public void createTransaction(BillingItem item, String comment, final Debit.OnProcessTransactionComplete callback) {
        // Set before the request, so both the Ok and the Fail report carry the sku.
        itemId = item.getItem().getId();
        RequestParams body = new RequestParams();
        // A one-element JSON array as text, for example "[{...item json...}]".
        body.put("items", new JSONArray().put(item.toJsonObject()).toString());
        body.put("comment", comment);
        send("POST", PATH, body, new Debit.OnProcessTransactionComplete() {
            @Override
            public void onSuccess(Transaction t) {
                analytics.reportCreateTransactionOk(t.getId(), itemId);
                callback.onSuccess(t);
            }

            @Override
            public void onError(Error error) {
                // The server made no transaction, so no id is reported.
                analytics.reportCreateTransactionFail(null, itemId, error.getMessage());
                callback.onError(error);
            }
        });
    }

    /**
     * The state strings the public calls pass are "open", "authorized", "canceled" and "closed".
     */
    private void changeState(String transactionId, String state, final Debit.OnProcessTransactionComplete callback) {
        RequestParams body = new RequestParams();
        body.put("state", state);
        send("PUT", PATH + "/" + transactionId, body, new Debit.OnProcessTransactionComplete() {
            @Override
            public void onSuccess(Transaction t) {
                // An empty item list keeps the previous itemId.
                if (t.getItems().size() > 0) {
                    itemId = t.getItems().get(0).getItem().getId();
                }
                callback.onSuccess(t);
            }

            @Override
            public void onError(Error error) {
                callback.onError(error);
            }
        });
    }

    private static void send(String method, String path, RequestParams body, Debit.OnProcessTransactionComplete callback) {
        NetworkClient network;
        try {
            network = Ralnevan.__private.getNetworkClientFactory().createClient(2);
        } catch (InvalidCredentialsConfigurationException e) {
            Logger.errorThrowable("DebitTransaction", method + " " + path, e);
            callback.onError(new Error(ErrorMap.BANK_ERROR_INVALID_CREDENTIALS, e));
            return;
        }
        HttpRequest request = new HttpRequest();
        request.setMethod(method);
        request.setPath(path);
        request.setBody(body);
        // The handler turns the reply into a Transaction or SERVER_UNEXPECTED_RESPONSE, and passes
        // server or network errors on unchanged.
        network.send(request, new GetTransactionResponseHandler(network, request, callback));
    }

    /** The ids of the player's transactions still new or open. */
    public static void getPendingTransactionIds(final Debit.OnGetTransactionIdsComplete callback) {
        NetworkClient network;
        try {
            network = Ralnevan.__private.getNetworkClientFactory().createClient(2);
        } catch (InvalidCredentialsConfigurationException e) {
            callback.onError(new Error(ErrorMap.BANK_ERROR_INVALID_CREDENTIALS, e));
            return;
        }
        HttpRequest request = new HttpRequest();
        request.setMethod("GET");
        // The server is asked only for transactions in state new or open, and only their id field.
        request.setPath(PATH + "?state=new,open&fields=id");
        network.send(request, new JsonResponseHandler(network, request) {
            @Override
            public void onSuccess(JSONObject response) {
                JSONArray list = response.optJSONArray("transactions");
                // A reply without a "transactions" array is an error; an empty array gives
                // onSuccess with an empty list.
                if (list == null) {
                    callback.onError(new Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE));
                    return;
                }
                ArrayList<String> ids = new ArrayList<String>();
                for (int i = 0; i < list.length(); i++) {
                    // An entry without "id" adds "" to the list.
                    ids.add(list.optJSONObject(i).optString("id"));
                }
                callback.onSuccess(ids);
            }

            @Override
            public void onError(Error error, JSONObject response) {
                callback.onError(error);
            }
        });
    }

    /** Marks the transaction canceled on this device only: the server keeps it, to be authorized after a top-up. */
    public static void markCanceled(String transactionId) {
        // The set is wrapped by synchronizedSet, so each add or remove from any thread runs under
        // its lock.
        canceledLocally.add(transactionId);
    }

    /** Releases the transaction lock if it is held for this transaction. */
    public static void unlock(String transactionId) {
        // Unlocks only when the lock info equals this id. For example, with the lock held for
        // "t1", unlock("t2") or unlock(null) leaves it held.
        if (transactionId != null && transactionId.equals(TransactionLock.getLockInfo())) {
            TransactionLock.unlock();
        }
    }
}
