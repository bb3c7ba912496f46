/*
 * Packs a store visit id, a credit item and the current user id into a compact JSON payload, and
 * unpacks the visit id and item again. Decoding does not throw; bad input gives a pair with the
 * missing parts absent.
 */
package com.ralnevan.global.android.bank;

import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.global.android.util.Pair;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PayloadTranscoder implements Serializable {
    private static final long serialVersionUID = 1L;

    public JSONObject makePayload(String storeVisitId, BankCreditItem item) {
        Logger.debug("PayloadTranscoder", "makePayload: storeVisitId=" + storeVisitId);
        JSONObject payload = new JSONObject();
        try {
            // The single-letter keys "s" and "i" are the same ones decodePayload reads.
            payload.put("s", storeVisitId);
            payload.put("i", item.toJSON(true, 190));
            try {
                // If the session or current user is absent, the NullPointerException is logged and
                // the payload is returned without "userid".
                String userId = Ralnevan.__private.getSession().getCurrentUser().getId();
                payload.put("userid", userId);
            } catch (NullPointerException npe) {
                Logger.errorThrowable("PayloadTranscoder", "NullPointerException in makePayload: ", npe);
            }
        } catch (JSONException e) {
            Logger.errorThrowable("PayloadTranscoder", "JSONException in makePayload: ", e);
        }
        Logger.debug("PayloadTranscoder", "makePayload: " + payload);

        return payload;
    }

    public Pair<String, BankCreditItem> decodePayload(String payloadString) {
        if (payloadString == null) {
            // Null text and unparseable text both give the same result, Pair.of("").
            return Pair.<String, BankCreditItem>of("");
        }
        try {
            JSONObject payload = new JSONObject(payloadString);
            return decodePayload(payload);
        } catch (JSONException e) {
        }
        return Pair.<String, BankCreditItem>of("");
    }

    public Pair<String, BankCreditItem> decodePayload(JSONObject payload) {
        Logger.debug("PayloadTranscoder", "decodePayload: " + payload);
        String storeVisitId = null;
        BankCreditItem item = null;
        try {
            // "i" is read before "s". A missing item leaves both values null, while a missing "s"
            // still returns the parsed item with a null visit id.
            JSONObject itemJson = payload.getJSONObject("i");
            item = new BankCreditItem(itemJson, true);
            storeVisitId = payload.getString("s");
        } catch (JSONException e) {
            Logger.errorThrowable("PayloadTranscoder", "JSONException in decodePayload: ", e);
        }

        return new Pair<>(storeVisitId, item);
    }
}
