/*
 * Reads a first-run flag and a stored device id from the app's private "com.w3i.advertiser"
 * preferences file. Both readers catch errors and fall back to a default rather than throwing.
 * Nothing in this class writes either key.
 */
package com.w3i.advertiser;

import android.content.Context;
import android.content.SharedPreferences;

import com.w3i.common.Log;

public class SharedPreferenceManager {

    private final SharedPreferences sharedPreferences;

    public SharedPreferenceManager(Context ctx) {
        sharedPreferences = ctx.getSharedPreferences("com.w3i.advertiser", Context.MODE_PRIVATE);
    }

    /**
     * Method to retrieve the firstRun status from SP.
     */
    protected boolean isFirstRun() {
        boolean frStatus = false;
        try {
            // The default of true makes a flag that was never written count as a first run.
            frStatus = sharedPreferences.getBoolean("FirstRun", true);
            if (frStatus) {
                Log.i("Run Status: Application is running for first time!");
            } else {
                Log.i("Run Status: This is not a first run of the application.");
            }
        } catch (ClassCastException e) {
            // A non-boolean value under the key leaves frStatus at false, so the run is reported
            // as not first.
            Log.e("Class Cast Exception in module isFirstRun: " + e);
        }
        return frStatus;
    }

    /**
     * Retrieves the w3iDeviceId from shared preferences.
     *
     * @return w3iDeviceId, or null if none is stored
     */
    public String getW3iDeviceId() {
        String w3iDeviceId = null;

        try {
            // The value is read once to test and again to keep; both reads give the same string.
            if (sharedPreferences.getString("W3iDeviceId", null) != null) {
                w3iDeviceId = sharedPreferences.getString("W3iDeviceId", null);
                Log.i("W3iDeviceId was found in shared preferences.  This is a known device.");
            } else {
                Log.i("W3iDeviceId was not found in shared preferences. Generating a new id.");
            }

        } catch (Exception e) {
            Log.d("SharedPreferencesManager: Unexpected exception caught in getW3iDeviceId()");
            e.printStackTrace();
        }

        // Null means no id is stored under the key or reading it failed.
        return w3iDeviceId;
    }

}
