/*
 * Fetches the player's coin balance from the bank server and passes it on. The private fetch gets
 * a transaction from the platform's transaction factory, using the store visit id when one is
 * given. It sends the GET and turns the reply's "balance" object into an amount, icon url and name
 * for a single callback. refresh runs that same fetch with a callback that relays the result to
 * each watcher in the static list. A watcher therefore hears only the refreshes that complete
 * while it is registered.
 */
package com.ralnevan.global.android.bank;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.http.JsonResponseHandler;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.lang.ErrorMap;
import com.ralnevan.ww.android.network.HttpRequest;
import com.ralnevan.ww.android.network.HttpTransaction;
import com.ralnevan.ww.android.network.lang.InvalidCredentialsConfigurationException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The player's coin balance at the bank server (GET bank/balance/@me): the amount, the currency's
 * icon url and its name. refresh fetches it again for everything showing it (the balance buttons).
 */
public final class Balance {
    public interface Callback {
        void onSuccess(int balance, String url, String name);

        void onError(Error error);
    }

    /**
     * Copy-on-write, so the loops in refresh walk a snapshot. A watcher may unwatch itself during
     * delivery without a ConcurrentModificationException. With no watchers, a refreshed result
     * goes nowhere.
     */
    private static final List<Callback> watchers = new CopyOnWriteArrayList<Callback>();

    private Balance() {
    }

    public static void fetch(Callback callback) {
        fetch(null, callback);
    }

    /** Fetches the balance in the analytics' store visit and hands it to every watcher. */
    public static void refresh(IBankAnalyticsManager analytics) {
        // A null analytics gives a null visit id, the same request as fetch(callback).
        fetch(analytics == null ? null : analytics.getStorVisitId(), new Callback() {
            @Override
            public void onSuccess(int balance, String url, String name) {
                for (Callback watcher : watchers) {
                    watcher.onSuccess(balance, url, name);
                }
            }

            @Override
            public void onError(Error error) {
                for (Callback watcher : watchers) {
                    watcher.onError(error);
                }
            }
        });
    }

    /**
     * There is no duplicate check: a callback added twice is told twice per refresh, and one
     * unwatch removes only one of its entries.
     */
    public static void watch(Callback watcher) {
        watchers.add(watcher);
    }

    public static void unwatch(Callback watcher) {
        watchers.remove(watcher);
    }

    private static void fetch(String visitId, final Callback callback) {
        HttpTransaction txn;
        try {
            txn = Ralnevan.__private.getTransactionFactory(visitId).createTransaction(2);
        } catch (InvalidCredentialsConfigurationException e) {
            // No request is sent; the callback gets BANK_ERROR_INVALID_CREDENTIALS at once, on the
            // calling thread, and the return keeps the unassigned txn from being used.
            callback.onError(new Error(ErrorMap.BANK_ERROR_INVALID_CREDENTIALS, e));
            return;
        }
        HttpRequest request = new HttpRequest();
        request.setMethod("GET");
        request.setPath("bank/balance/@me");
        txn.send(request, new JsonResponseHandler(txn, request) {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // getJSONObject and getInt throw when "balance" or "amount" is missing or not
                    // a number, which gives SERVER_UNEXPECTED_RESPONSE. optString returns ""
                    // instead, so {"balance":{"amount":120}} yields onSuccess(120, "", "").
                    JSONObject balance = response.getJSONObject("balance");
                    callback.onSuccess(balance.getInt("amount"), balance.optString("currency_icon_url"),
                            balance.optString("currency_name"));
                } catch (JSONException e) {
                    callback.onError(new Error(ErrorMap.SERVER_UNEXPECTED_RESPONSE, e));
                }
            }

            @Override
            public void onError(Error error, JSONObject response) {
                callback.onError(error);
            }
        });
    }
}
