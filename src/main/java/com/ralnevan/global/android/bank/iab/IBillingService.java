package com.ralnevan.global.android.bank.iab;

import android.content.Context;
import android.content.Intent;

import com.ralnevan.global.android.bank.IBankAnalyticsManager;

/** The app's side of the Market billing service: the requests it sends and the intents it handles. */
public interface IBillingService extends OrderAckSender {
    void setContext(Context context);

    void handleCommand(Intent intent, int startId);

    boolean checkBillingSupported(IBankAnalyticsManager analytics);

    boolean requestPurchase(String itemId, String developerPayload);

    boolean restoreTransactions();

    void unbind();
}
