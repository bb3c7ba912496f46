/*
 * Runs in-app credit purchases on Android. purchaseItem shows a confirmation dialog, then
 * invokeIAB asks the billing service to start the purchase, using a payload built from the store
 * visit id and the item. Market responses arrive at the inner PurchaseObserver, which is
 * registered with the response handler at construction. The observer reports analytics, hands each
 * purchase state change to FailedTransactionManager and then to PurchaseProcessor, and notifies
 * the callback saved by the latest invokeIAB. Access to the billing service is reference counted:
 * bind and unbind calls must pair up, and the service exists only while the count is above zero.
 */
package com.ralnevan.global.android.bank;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.ralnevan.global.android.DialogHelper;
import com.ralnevan.global.android.Ralnevan;
import com.ralnevan.global.android.bank.iab.BasePurchaseObserver;
import com.ralnevan.global.android.bank.iab.BillingService;
import com.ralnevan.global.android.bank.iab.Consts;
import com.ralnevan.global.android.bank.iab.IBillingService;
import com.ralnevan.global.android.bank.iab.IMarketBillingServiceFactory;
import com.ralnevan.global.android.bank.iab.RalnevanBillingService;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.global.android.util.Pair;

import java.util.concurrent.Semaphore;

import org.json.JSONObject;

/**
 * This class controls Android specific credit purchasing calls
 */
public class CreditPurchaseCoordinator implements ICreditPurchaseCoordinator, PurchaseProcessor.PurchaseAcker {
    private static final long serialVersionUID = -2527319134651997967L;

    static String TAG = "CreditPurchaseCoordinator";

    /**
     * Set only by the observer's onBillingSupported once checkBillingSupported answers; it stays
     * false until then.
     */
    private boolean billingSupported;
    /**
     * Holds the callback of the most recent invokeIAB. Each call replaces it, so observer events
     * that arrive after a second purchase starts go to the newer callback.
     */
    private PurchaseCallback onIABComplete;

    /**
     * The same instance is written to by the observer and given to purchaseProcessor in
     * initialize.
     */
    protected FailedTransactionManager orphanedDataManager;

    protected PurchaseProcessor purchaseProcessor;
    private PayloadTranscoder payloadTranscoder;

    private IBankAnalyticsManager analytics;

    private PurchaseObserver purchaseObserver;

    /** Billing service for marketplace billing. */
    private IBillingService billingService = null;

    /** Factory for market billing service objects. */
    private IMarketBillingServiceFactory serviceFactory = null;

    /**
     * Because the field is transient, it is not serialized and is null in a deserialized copy.
     */
    private transient Context context = null;

    /**
     * Goes through the Context constructor, which registers the observer on the calling thread.
     * The new Handler() made there needs a thread with a Looper, so call this from such a thread,
     * for example the UI thread.
     */
    public static CreditPurchaseCoordinator createFromUIThread(Context context, IResponseHandler responseHandler,
            IBankAnalyticsManager analytics, IMarketBillingServiceFactory serviceFactory) {
        return new CreditPurchaseCoordinator(context, responseHandler, analytics,
                serviceFactory);
    }

    public CreditPurchaseCoordinator(Activity activity, IResponseHandler responseHandler,
            IBankAnalyticsManager analytics, IMarketBillingServiceFactory serviceFactory) {
        Logger.info(TAG, "CreditPurchaseCoordinator storeVistsID=" + analytics.getStorVisitId() + ", factory="
                + this.serviceFactory);
        initialize(activity, analytics, serviceFactory);
        // Registration is routed through the UI thread, so the observer's Handler is tied to the
        // main Looper whatever thread constructs the coordinator.
        initOnUiThread(activity, responseHandler, analytics);
    }

    protected CreditPurchaseCoordinator(Context context, IResponseHandler responseHandler,
            IBankAnalyticsManager analytics, IMarketBillingServiceFactory serviceFactory) {
        Logger.info(TAG, "CreditPurchaseCoordinator storeVistsID=" + analytics.getStorVisitId() + ", factory="
                + this.serviceFactory);
        initialize(context, analytics, serviceFactory);
        registerPurchaseObserver(context, responseHandler, analytics);
    }

    private void initialize(Context context, IBankAnalyticsManager analytics,
            IMarketBillingServiceFactory serviceFactory) {
        this.context = context;
        this.analytics = analytics;
        this.serviceFactory = serviceFactory;
        this.orphanedDataManager = new FailedTransactionManager(context);
        // orphanedDataManager must exist before this line because the processor takes it. Passing
        // this makes the coordinator the processor's PurchaseAcker.
        this.purchaseProcessor = new PurchaseProcessor(this.orphanedDataManager, analytics, this);
        this.payloadTranscoder = new PayloadTranscoder();
    }

    // Registers the observer on the UI thread and blocks until that is done
    private void initOnUiThread(final Activity activity, final IResponseHandler responseHandler,
            final IBankAnalyticsManager analytics) {
        // The single permit is taken here, so the second acquire below blocks until the UI
        // runnable has registered the observer and released the permit. If this already runs on
        // the UI thread, runOnUiThread executes the runnable at once and the wait ends
        // immediately.
        final Semaphore semaphore = new Semaphore(1, false);
        try {
            semaphore.acquire();
        } catch (InterruptedException e) {
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                registerPurchaseObserver(activity, responseHandler, analytics);
                semaphore.release();
            }
        });

        boolean acquired = false;
        // Interrupts are swallowed and the wait is retried, so the constructor never returns
        // before purchaseObserver is set.
        while (!acquired) {
            try {
                semaphore.acquire();
                acquired = true;
            } catch (InterruptedException e) {
            }
        }
    }

    private void registerPurchaseObserver(Context context, IResponseHandler responseHandler,
            IBankAnalyticsManager analytics) {
        // new Handler() binds to the Looper of the current thread, which is why the callers
        // control which thread this runs on.
        this.purchaseObserver = new PurchaseObserver(context, analytics, new Handler());
        responseHandler.register(this.purchaseObserver);
        Logger.info(TAG, "purchaseObserver registered");
    }

    /**
     * Counts outstanding binds across all three bindToBillingService variants and
     * unbindFromBillingService. It is guarded by bindLock.
     */
    private int bindCount = 0;
    private Object bindLock = new Object();

    @Override
    public void bindToBillingService() {
        synchronized (bindLock) {
            this.bindCount++;
            // Only the first bind creates the service and asks whether billing is supported. Later
            // binds only raise the count; for example, going from 1 to 2 reuses the existing
            // service.
            if (this.bindCount == 1) {
                Logger.debug(TAG, "Binding to billing service with factory " + this.serviceFactory);
                billingService = new RalnevanBillingService(this.serviceFactory, Ralnevan.__private.getBillingConfiguration());
                this.billingService.setContext(this.context);
                this.billingService.checkBillingSupported(analytics);
            }
        }
    }

    public void bindToBillingService(IBillingService billingService) {
        synchronized (bindLock) {
            this.bindCount++;
            if (this.bindCount == 1) {
                // An injected service is used only when the count goes from 0 to 1. If a service
                // is already bound, the argument is ignored.
                this.billingService = billingService;
                this.billingService.setContext(this.context);
                this.billingService.checkBillingSupported(analytics);
            }
        }
    }

    @Override
    public void bindToBillingService(IMarketBillingServiceFactory marketBillingServiceFactory) {
        synchronized (bindLock) {
            this.bindCount++;
            if (this.bindCount == 1) {
                billingService = new RalnevanBillingService(marketBillingServiceFactory,
                        Ralnevan.__private.getBillingConfiguration());
                this.billingService.setContext(this.context);
                this.billingService.checkBillingSupported(analytics);
            }
        }
    }

    @Override
    public void unbindFromBillingService() {
        synchronized (bindLock) {
            this.bindCount--;
            // The service is released only when the last bind is matched. For example, two binds
            // need two unbinds before unbind() runs and the field becomes null.
            if (this.bindCount == 0) {
                this.billingService.unbind();
                this.billingService = null;
            }
        }
    }

    private final class PurchaseObserver extends BasePurchaseObserver {

        public PurchaseObserver(Context context, IBankAnalyticsManager analyticsManager, Handler handler) {
            super(context, analyticsManager, handler);
        }

        @Override
        public void onBillingSupported(boolean supported) {
            Logger.info(TAG, "onBillingSupported" + supported);
            CreditPurchaseCoordinator.this.billingSupported = supported;
        }

        @Override
        public void onRequestPurchaseResponse(BillingService.RequestPurchaseRequest request,
                Consts.ResponseCode response) {
            Logger.info(TAG, "onRequestPurchaseResponse: " + response.toString());

            // Only the immediate answer to the purchase request is handled here. A successful
            // purchase completes later, through onPurchaseStateChanged.
            switch (response) {
            case RESULT_USER_CANCELED:
                // The payload is the JSON built by makePayload in purchaseItem. Its second element
                // is the item, which is reported to analytics.
                Pair<String, BankCreditItem> cancelItemData = CreditPurchaseCoordinator.this.payloadTranscoder
                        .decodePayload(request.developerPayload);
                CreditPurchaseCoordinator.this.analytics.reportIapIntentCncl(cancelItemData.second);

                CreditPurchaseCoordinator.this.getPurchaseCallback().onPurchaseCancelled();
                break;
            // OK is only reported to analytics. The callback learns of success only after the
            // state change has been processed.
            case RESULT_OK:
                Pair<String, BankCreditItem> creditItemData = CreditPurchaseCoordinator.this.payloadTranscoder
                        .decodePayload(request.developerPayload);
                CreditPurchaseCoordinator.this.analytics.reportIapIntentOk(creditItemData.second);

                break;
            // Any other code is reported as a failure to show the purchase and fails the pending
            // callback.
            default:
                CreditPurchaseCoordinator.this.analytics.reportIapIntentShowFail("Response code: "
                        + response.toString());
                CreditPurchaseCoordinator.this.getPurchaseCallback().onPurchaseFailed();
                break;
            }

        }

        @Override
        public void onRestoreTransactionsResponse(BillingService.RestoreTransactionsRequest request,
                Consts.ResponseCode response) {
            Logger.info(TAG, "onRestoreTransactionsResponse request" + request.toString());
            Logger.info(TAG, "onRestoreTransactionsResponse response" + response.toString());
        }

        @Override
        public void onPurchaseStateChanged(String signedData, String signature) {
            Logger.info(TAG, "onPurchaseStateChanged " + signedData + ":" + signature);
            // Binding for the length of this handler keeps a service available for any ack the
            // processor sends. The unbind at the end balances it.
            bindToBillingService();
            Logger.info(TAG, "handlePurchaseStateChange ");
            // The transaction is handed to orphanedDataManager before processing is tried, so that
            // record exists even if tryToProcess throws.
            CreditPurchaseCoordinator.this.orphanedDataManager.storeFailedTransaction(signedData, signature,
                    CreditPurchaseCoordinator.this.analytics);
            Logger.info(TAG, "handlePurchaseStateChange - acked - processing");
            // getPurchaseCallback supplies a no-op callback if no purchase was started in this
            // instance, for example when a state change arrives for an earlier purchase.
            CreditPurchaseCoordinator.this.purchaseProcessor.tryToProcess(signedData, signature, getPurchaseCallback());
            Logger.info(TAG, "handlePurchaseStateChange - processed");
            unbindFromBillingService();
        }
    }

    @Override
    public void purchaseItem(final Context context, final BankCreditItem item,
            final ICreditPurchaseCoordinator.PurchaseResultCallback callback) {
        final String title = context.getString(Ralnevan.__private.getStringId("purchase_coin_confirm"));
        // The placeholders __quantity__ and __price__ in the localized message are filled with the
        // item's value and display price. For example, value 100 and price $0.99 produce a message
        // that mentions 100 and $0.99.
        final String message = context.getString(Ralnevan.__private.getStringId("purchase_coin_message"))
                .replace("__quantity__", item.getValue())
                .replace("__price__", item.getPrice());
        final String ok = context.getString(Ralnevan.__private.getStringId("ok"));
        final String cancel = context.getString(Ralnevan.__private.getStringId("cancel"));

        DialogInterface.OnClickListener purchaseListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Logger.info(TAG, "onClick");
                Logger.info(TAG, "onPurchaseItem storVisitId=" + analytics.getStorVisitId());
                // The payload pairs the store visit id with the item, so the observer can recover
                // the item from request.developerPayload.
                JSONObject payload = payloadTranscoder.makePayload(analytics.getStorVisitId(), item);
                invokeIAB(item.getSku(), payload.toString(), new PurchaseCallback() {

                    @Override
                    public void onPurchaseProcessed() {
                        callback.onSuccess();
                    }

                    @Override
                    public void onPurchaseFailed() {
                        callback.onFailure();
                    }

                    @Override
                    public void onPurchaseComplete() {
                        callback.onSuccess();
                    }

                    @Override
                    public void onPurchaseCancelled() {
                        callback.onCancel();
                    }

                });
            }

        };

        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining the dialog never reaches the billing service.
                callback.onCancel();
            }

        };

        DialogHelper.getInstance().showConfirmDialog(context, title, message, ok, cancel, purchaseListener,
                cancelListener);

    }

    public boolean isBillingSupported() {
        return billingSupported;
    }

    public void invokeIAB(String sku, String developerPayload, PurchaseCallback onComplete) {
        // Saved before the request so that observer responses to this purchase can find it.
        this.onIABComplete = onComplete;

        Logger.info(TAG, "request purchase = " + sku + " developerPayload=" + developerPayload + " onComplete="
                + onComplete);
        try {
            // false: the Market could not be bound or gave no buy page, so no answer will come.
            if (!billingService.requestPurchase(sku, developerPayload)) {
                analytics.reportIapIntentShowFail("REQUEST_PURCHASE failed");
                onComplete.onPurchaseFailed();
            }
        } catch (NullPointerException e) {
            analytics.reportIapIntentShowFail("MARKET_TERMS");
            e.printStackTrace();
            onComplete.onPurchaseFailed();
        } catch (Exception e) {
            analytics.reportIapIntentShowFail("EXCEPTION: " + e.getMessage());
            e.printStackTrace();
            onComplete.onPurchaseFailed();
        }
    }

    private PurchaseCallback getPurchaseCallback() {
        // A no-op callback lets observer code call the callback without null checks when invokeIAB
        // has not run.
        if (this.onIABComplete == null) {
            Logger.info(TAG, "Making empty onComplete");
            PurchaseCallback nullOnComplete = new PurchaseCallback() {

                @Override
                public void onPurchaseProcessed() {
                }

                @Override
                public void onPurchaseFailed() {
                }

                @Override
                public void onPurchaseComplete() {
                }

                @Override
                public void onPurchaseCancelled() {
                }

            };

            return nullOnComplete;
        }

        return this.onIABComplete;
    }

    public interface PurchaseCallback {
        void onPurchaseProcessed();

        void onPurchaseFailed();

        void onPurchaseComplete();

        void onPurchaseCancelled();
    }

    public void checkOrphanedReceipt() {
        this.purchaseProcessor.processOrphanedReceipts();
    }

    @Override
    public void ackPurchases(String signedData, boolean isRetry, boolean credited) {
        Logger.error(TAG, "BillingService: " + billingService + ", acking " + signedData + ", analytics: "
                + analytics);
        this.bindToBillingService();
        billingService.sendOrderProcessedAck(signedData, credited, analytics, isRetry);
        this.unbindFromBillingService();
    }
}
