/*
 * Persists Market receipts, each a signed data and signature pair, as one JSON array string under
 * a single key in private shared preferences. Each public method loads the whole array, changes it
 * and writes it back. All of them are synchronized on the instance, so one manager never
 * interleaves a load and a save. A receipt is identified by its signed data: storing skips a
 * duplicate, clearing removes the first match, and the list returns every entry.
 */
package com.ralnevan.global.android.bank;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralnevan.global.android.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the Market receipts not yet settled by the server, in the app's preferences so they
 * survive a restart. A receipt is kept once, under its signed data.
 */
public class FailedTransactionManager {
    private static final String PREFS = "ralnevan_bank_receipts";
    private static final String KEY = "receipts";

    /** One stored receipt. */
    public static final class FailedTransaction {
        public final String signedData;
        public final String signature;

        FailedTransaction(String signedData, String signature) {
            this.signedData = signedData;
            this.signature = signature;
        }
    }

    private final SharedPreferences prefs;

    public FailedTransactionManager(Context context) {
        // The application context keeps the manager from holding on to an activity.
        this.prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public synchronized void storeFailedTransaction(String signedData, String signature, IBankAnalyticsManager analytics) {
        JSONArray receipts = load();
        // A duplicate is not written again, but the received-transaction event below is reported
        // in both cases.
        if (indexOf(receipts, signedData) < 0) {
            try {
                receipts.put(new JSONObject().put("data", signedData).put("signature", signature));
            } catch (JSONException e) {
                Logger.errorThrowable("FailedTransactionManager", "receipt not stored", e);
                return;
            }
            save(receipts);
        }
        analytics.reportMobaReceivedTxn();
    }

    public synchronized void clearFailedTransaction(String signedData) {
        JSONArray receipts = load();
        int i = indexOf(receipts, signedData);
        if (i >= 0) {
            receipts.remove(i);
            save(receipts);
        }
    }

    public synchronized ArrayList<FailedTransaction> loadFailedTransactionList() {
        ArrayList<FailedTransaction> list = new ArrayList<FailedTransaction>();
        JSONArray receipts = load();
        for (int i = 0; i < receipts.length(); i++) {
            JSONObject r = receipts.optJSONObject(i);
            // optString with a null fallback turns a missing "data" or "signature" into null
            // rather than "".
            list.add(new FailedTransaction(r.optString("data", null), r.optString("signature", null)));
        }
        return list;
    }

    private JSONArray load() {
        try {
            // Nothing stored reads as "[]". Unreadable text gives an empty array, and the next
            // save then overwrites what was stored.
            return new JSONArray(prefs.getString(KEY, "[]"));
        } catch (JSONException e) {
            Logger.errorThrowable("FailedTransactionManager", "stored receipts unreadable", e);
            return new JSONArray();
        }
    }

    private void save(JSONArray receipts) {
        // commit writes before returning, so a following load sees the change.
        prefs.edit().putString(KEY, receipts.toString()).commit();
    }

    private static int indexOf(JSONArray receipts, String signedData) {
        for (int i = 0; i < receipts.length(); i++) {
            JSONObject r = receipts.optJSONObject(i);
            // String.valueOf turns a null argument into "null", so clearFailedTransaction(null)
            // matches only an entry whose data is that text, never an entry with data missing.
            if (r != null && String.valueOf(signedData).equals(r.optString("data", null))) {
                return i;
            }
        }
        return -1;
    }
}
