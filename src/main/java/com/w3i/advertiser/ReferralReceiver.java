/*
 * Captures the campaign parameters that arrive with an install-referrer broadcast and keeps them
 * in a private preferences file. onReceive decodes the referrer extra, splits it into key/value
 * pairs, and stores them only when utm_campaign equals the app's package name, ignoring case. The
 * three static methods write, clear or read the same five utm keys in that file, so whatever
 * onReceive stores is what retrieveReferralParams later returns.
 */
package com.w3i.advertiser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.w3i.common.Log;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Broadcast Receiver to retrieve referral parameters.
 */
public class ReferralReceiver extends BroadcastReceiver {

    private static final String PREFS_FILE_NAME = "ReferralParamsFile";

    private static final String[] EXPECTED_PARAMETERS = {"utm_source",
            "utm_medium", "utm_term", "utm_content", "utm_campaign"};

    /* (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception, including the NullPointerException from an intent with no action, ends up
        // in the catch below and is only printed, so the receiver never throws.
        try {

            Bundle extras = intent.getExtras();
            if (extras != null) {
                extras.containsKey(null);
            }

            Map<String, String> params = new HashMap<String, String>();

            if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
                String referrer = intent.getStringExtra("referrer");

                if (referrer != null && referrer.length() != 0) {
                    Log.d("Referral Information Encoded: " + referrer);
                    // The one-argument decode also turns '+' into a space; for example
                    // "utm_source%3Dads%26utm_campaign%3Dcom.example.app" becomes
                    // "utm_source=ads&utm_campaign=com.example.app".
                    String decodedParams = URLDecoder.decode(referrer);
                    Log.d("Referral Information Decoded: " + decodedParams);

                    String[] parts = decodedParams.split("&");

                    for (String s : parts) {
                        // A pair is kept only when it splits into exactly two parts: "utm_term="
                        // yields one part and "a=b=c" yields three, so both are dropped. A
                        // repeated key keeps its last value.
                        String[] keyVal = s.split("=");
                        if (keyVal.length == 2)
                            params.put(keyVal[0], keyVal[1]);
                    }

                    String packageName = context.getPackageName();
                    Log.d("Package Name: " + packageName + "; Referral Package Name: " + params.get("utm_campaign"));

                    // The null check comes first because equalsIgnoreCase would otherwise compare
                    // against a missing campaign.
                    if (params.get("utm_campaign") != null && packageName.equalsIgnoreCase(params.get("utm_campaign"))) {
                        // Put values in SharedPreference for storage
                        storeReferralParams(context, params);

                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the referral parameters in the shared preferences
     *
     * @param params referral parameters contained in a map
     */
    public static void storeReferralParams(Context context, Map<String, String> params) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_FILE_NAME,
                Context.MODE_PRIVATE).edit();
        // Keys absent from the map are written as null, which clears any value left from an
        // earlier referral.
        for (String key : EXPECTED_PARAMETERS) {
            editor.putString(key, params.get(key));
        }
        editor.commit();
    }

    /**
     * Removes the referral parameters from the shared preferences
     */
    public static void removeReferralParams(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_FILE_NAME,
                Context.MODE_PRIVATE).edit();
        for (String key : EXPECTED_PARAMETERS) {
            editor.putString(key, null);
        }
        editor.commit();
    }

    /**
     * Returns the referral parameters from the shared preferences
     *
     * @return referral params in a map, or null if none are stored
     */
    public static Map<String, String> retrieveReferralParams(Context context) {
        Map<String, String> referralParams = new HashMap<String, String>();

        SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        String value;
        for (String key : EXPECTED_PARAMETERS) {
            value = prefs.getString(key, null);
            if (value != null) {
                referralParams.put(key, value);
            }
        }
        // The caller gets null, not an empty map, when none of the five keys holds a value.
        return referralParams.size() != 0 ? referralParams : null;
    }

}
