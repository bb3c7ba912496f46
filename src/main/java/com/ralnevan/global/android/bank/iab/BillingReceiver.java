/*
 * Translates each Market billing broadcast into a command intent, copying only the extras that
 * command needs, and starts RalnevanBillingService with it.
 */
package com.ralnevan.global.android.bank.iab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralnevan.global.android.util.Logger;

/**
 * Receives the Market's billing broadcasts and hands them to RalnevanBillingService:
 * IN_APP_NOTIFY becomes a GET_PURCHASE_INFORMATION for its notification id; RESPONSE_CODE and
 * PURCHASE_STATE_CHANGED go on with their extras.
 */
public class BillingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Logger.info("BillingReceiver", "Market broadcast: " + action);
        Intent command;
        if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action)) {
            command = new Intent("com.ralnevan.android.iab.GET_PURCHASE_INFORMATION");
            command.putExtra("notification_id", intent.getStringExtra("notification_id"));
        } else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
            command = new Intent(action);
            // A missing request id becomes INVALID_REQUEST_ID and a missing code becomes
            // RESULT_ERROR's ordinal, 6, so the service sees a failure rather than RESULT_OK's 0.
            command.putExtra("request_id", intent.getLongExtra("request_id", Consts.INVALID_REQUEST_ID));
            command.putExtra("response_code", intent.getIntExtra("response_code",
                    Consts.ResponseCode.RESULT_ERROR.ordinal()));
        } else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
            command = new Intent(action);
            command.putExtra("inapp_signed_data", intent.getStringExtra("inapp_signed_data"));
            command.putExtra("inapp_signature", intent.getStringExtra("inapp_signature"));
        } else {
            // Any other action is logged and dropped, and no service is started.
            Logger.warning("BillingReceiver", "unexpected action: " + action);
            return;
        }
        // Naming the class makes the intent explicit, so it reaches this app's service even though
        // actions like RESPONSE_CODE keep the Market's name.
        command.setClass(context, RalnevanBillingService.class);
        context.startService(command);
    }
}
