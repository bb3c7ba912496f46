/*
 * Static entry points the billing service calls with each answer. Each looks up the one registered
 * observer, reports to analytics whether one was there, and passes the answer on. With no observer
 * the answer is dropped after a failure report or log line, so an answer that arrives before
 * register, or for a flow already replaced, is lost. Purchase state changes are logged but not
 * reported to analytics.
 */
package com.ralnevan.global.android.bank.iab;

import android.app.PendingIntent;
import android.content.Intent;

import com.ralnevan.global.android.bank.IBankAnalyticsManager;
import com.ralnevan.global.android.bank.IResponseHandler;
import com.ralnevan.global.android.util.Logger;

/**
 * Hands the billing service's answers to the purchase observer. One observer is held: the latest
 * registered (the purchase flow that is current) replaces the one before.
 */
public class ResponseHandler implements IResponseHandler {
    /**
     * Static, so every ResponseHandler instance registers into and reads from the same slot.
     */
    private static BasePurchaseObserver purchaseObserver;

    @Override
    public void register(BasePurchaseObserver observer) {
        // Locks the class object, the same lock the static synchronized observer() takes, so
        // register and every read are serialised.
        synchronized (ResponseHandler.class) {
            purchaseObserver = observer;
        }
    }

    private static synchronized BasePurchaseObserver observer() {
        return purchaseObserver;
    }

    public static void checkBillingSupportedResponse(IBankAnalyticsManager analytics, boolean supported) {
        // Read once into a local so a register on another thread can't swap the observer between
        // the null check and the call.
        BasePurchaseObserver observer = observer();
        if (observer == null) {
            analytics.reportIapCheckBlgRspHndlrFail("no observer");
            return;
        }
        analytics.reportIapCheckBlgRspHndlrOk();
        observer.postBillingSupported(supported);
    }

    /** Starts the Market's buy page from the observer's context. */
    public static void buyPageIntentResponse(IBankAnalyticsManager analytics, PendingIntent pendingIntent,
            Intent intent) {
        BasePurchaseObserver observer = observer();
        if (observer == null) {
            Logger.error("ResponseHandler", "no observer to start the buy page");
            analytics.reportIapReqPurchRspHndlrFail("no observer");
            return;
        }
        analytics.reportIapReqPurchRspHndlrOk();
        // Not posted through the observer's Handler: the buy page starts on the calling thread.
        observer.startBuyPageActivity(pendingIntent, intent);
    }

    public static void responseCodeReceived(IBankAnalyticsManager analytics,
            BillingService.RequestPurchaseRequest request, Consts.ResponseCode responseCode) {
        BasePurchaseObserver observer = observer();
        if (observer == null) {
            analytics.reportIapRespCodeRspHndlrFail("no observer");
            return;
        }
        analytics.reportIapRespCodeRspHndlrOk();
        observer.postRequestPurchaseResponse(request, responseCode);
    }

    public static void responseCodeReceived(IBankAnalyticsManager analytics,
            BillingService.RestoreTransactionsRequest request, Consts.ResponseCode responseCode) {
        BasePurchaseObserver observer = observer();
        if (observer == null) {
            analytics.reportIapRespCodeRspHndlrFail("no observer");
            return;
        }
        analytics.reportIapRespCodeRspHndlrOk();
        observer.postRestoreTransactionsResponse(request, responseCode);
    }

    /** A PURCHASE_STATE_CHANGED from the Market: the signed data and its signature, unchanged. */
    public static void purchaseResponse(String signedData, String signature) {
        BasePurchaseObserver observer = observer();
        if (observer == null) {
            Logger.error("ResponseHandler", "purchase state change with no observer");
            return;
        }
        observer.postPurchaseStateChange(signedData, signature);
    }
}
