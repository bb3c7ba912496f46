/*
 * Holds what a purchase flow needs to act on the billing service's answers: the context that
 * starts the Market's buy page, the analytics sink, and the Handler each answer is posted through.
 * ResponseHandler calls the package-private post methods from whatever thread the answer arrives
 * on. Each post method wraps its abstract callback in a Runnable, so the subclass sees the answer
 * later on the Handler's looper, in the order the answers were posted. startBuyPageActivity is the
 * exception: it runs at once on the caller's thread.
 */
package com.ralnevan.global.android.bank.iab;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;

import com.ralnevan.global.android.bank.IBankAnalyticsManager;
import com.ralnevan.global.android.util.Logger;

/**
 * Hears the Market's answers through ResponseHandler. Each callback runs through the Handler
 * given, so on the thread that made the observer.
 */
public abstract class BasePurchaseObserver {
    private final Context context;
    private final IBankAnalyticsManager analytics;
    private final Handler handler;

    public BasePurchaseObserver(Context context, IBankAnalyticsManager analytics, Handler handler) {
        this.context = context;
        this.analytics = analytics;
        this.handler = handler;
    }

    public abstract void onBillingSupported(boolean supported);

    public abstract void onRequestPurchaseResponse(BillingService.RequestPurchaseRequest request,
            Consts.ResponseCode response);

    public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactionsRequest request,
            Consts.ResponseCode response);

    public abstract void onPurchaseStateChanged(String signedData, String signature);

    /** Shows the Market's buy page, started from this observer's context. */
    void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
        try {
            // Zero mask and values keep the fill-in intent's flags, and no extra flags are added;
            // the show is reported only when this call returns without throwing.
            context.startIntentSender(pendingIntent.getIntentSender(), intent, 0, 0, 0);
            analytics.reportIapIntentShow();
        } catch (IntentSender.SendIntentException e) {
            Logger.error("BasePurchaseObserver", "buy page not started: " + e);
            analytics.reportIapIntentShowFail(String.valueOf(e));
        }
    }

    void postBillingSupported(final boolean supported) {
        // Handler.post returns false once the looper has quit, and the answer is then dropped
        // without notice.
        handler.post(new Runnable() {
            @Override
            public void run() {
                onBillingSupported(supported);
            }
        });
    }

    void postRequestPurchaseResponse(final BillingService.RequestPurchaseRequest request,
            final Consts.ResponseCode response) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onRequestPurchaseResponse(request, response);
            }
        });
    }

    void postRestoreTransactionsResponse(final BillingService.RestoreTransactionsRequest request,
            final Consts.ResponseCode response) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onRestoreTransactionsResponse(request, response);
            }
        });
    }

    void postPurchaseStateChange(final String signedData, final String signature) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onPurchaseStateChanged(signedData, signature);
            }
        });
    }
}
