package com.ralnevan.global.android.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnevan.global.android.util.Logger;

/**
 * Receives C2DM's broadcasts. REGISTRATION carries the device's registration id (extra
 * "registration_id"), or "unregistered" when it was dropped, or "error" when registering failed; the
 * id is kept in the "c2dm" preferences. Subclasses handle RECEIVE and hand the rest here.
 */
public class C2DMBaseReceiver extends BroadcastReceiver {
    private static final String TAG = "C2DMBaseReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
            return;
        }
        String error = intent.getStringExtra("error");
        String registrationId = intent.getStringExtra("registration_id");
        if (error != null) {
            Logger.error(TAG, "Registration failed: " + error);
        } else if (intent.getStringExtra("unregistered") != null) {
            context.getSharedPreferences("c2dm", Context.MODE_PRIVATE).edit().remove("registration_id").commit();
        } else if (registrationId != null) {
            context.getSharedPreferences("c2dm", Context.MODE_PRIVATE).edit().putString("registration_id", registrationId).commit();
        }
    }
}
