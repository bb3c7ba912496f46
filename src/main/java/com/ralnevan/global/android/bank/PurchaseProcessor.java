/*
 * Forwards in-app purchase receipts to the server as credit transactions and settles each receipt
 * by the outcome. tryToProcess parses the signed data, reports analytics per product and creates a
 * credit transaction. On the reply it acknowledges the purchase through PurchaseAcker, refreshes
 * the balance, and clears or keeps the stored receipt in FailedTransactionManager.
 * processOrphanedReceipts replays each stored receipt through the same path with no callback,
 * which tryToProcess treats as a retry.
 */
package com.ralnevan.global.android.bank;

import com.ralnevan.global.android.bank.iab.Consts;
import com.ralnevan.global.android.bank.iab.SignedData;
import com.ralnevan.global.android.lang.Error;
import com.ralnevan.global.android.util.Logger;
import com.ralnevan.global.android.util.Ref;
import com.ralnevan.ww.android.bank.credit.CreditTransaction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseProcessor implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Acknowledges purchases (iab) once the server has handled a credit purchase.
     */
    public interface PurchaseAcker {
        /**
         * isRetry tells the acker the receipt came from the stored list; credited is false only on
         * the invalid_payment path.
         */
        void ackPurchases(String signedData, boolean isRetry, boolean credited);
    }

    /**
     * Holds receipts not yet settled. tryToProcess clears an entry once it is credited, rejected
     * as invalid_payment or found to lack a product id, and processOrphanedReceipts reads the
     * entries back.
     */
    final FailedTransactionManager orphanedDataManager;
    /**
     * Used for receipt-level events and passed to CreditTransaction; per-purchase events go to
     * managers from AnalyticsProvider instead.
     */
    final IBankAnalyticsManager analytics;
    final PurchaseAcker acker;

    public PurchaseProcessor(FailedTransactionManager orphanedDataManager, IBankAnalyticsManager analytics, PurchaseAcker acker) {
        this.orphanedDataManager = orphanedDataManager;
        this.analytics = analytics;
        this.acker = acker;
    }

    protected void tryToProcess(
            final String signedData, final String signature,
            final CreditPurchaseCoordinator.PurchaseCallback purchaseCallback) {
        try {
            // A null callback marks a retry (recon); that flag picks which analytics events fire
            // and is passed on to the acker.
            final boolean recon = (purchaseCallback == null);
            JSONObject receipt = new JSONObject();
            receipt.put("data", signedData);
            receipt.put("signature", signature);
            final String receiptJson = receipt.toString();

            Logger.info("PurchaseProcessor", "tryToProcess - process " +
                    (recon ? "(retry)" : "(first time)") + receiptJson);

            final Ref<String> productRef = new Ref<String>();
            // The TreeSet keeps product ids unique and sorted, so each is reported once if no
            // product id is found.
            final Set<String> productIds = new TreeSet<String>();
            final List<SignedData.Purchase> purchases = SignedData.parsePurchases(signedData);
            for (SignedData.Purchase purchase : purchases) {
                productIds.add(purchase.getProductId());

                SignedData.PurchaseInfo info = purchase.getInfo();
                if (info.purchaseState == Consts.PurchaseState.CANCELED) {
                    // Canceled purchases are reported here but still forwarded along with the
                    // rest.
                    analytics.reportIapFail(purchase.getDetails());
                }
                // Only purchases with a payload supply the product id, and among several the last
                // one wins. Example: purchases A (no payload) and B (payload) give productId B.
                if (info.payload != null) {
                    productRef.value = purchase.getInfo().productId;
                }
            }
            final String productId = productRef.value;

            // Without a product id the server can't be asked, so the stored receipt is dropped for
            // good and no callback runs.
            if (productId == null) {
                Logger.info("PurchaseProcessor", "productId is missing in the signed data");
                reportMissingProductIds(productIds, recon);
                orphanedDataManager.clearFailedTransaction(signedData);
                return;
            }

            reportForwardedPurchases(purchases, recon);

            Logger.debug("PurchaseProcessor", "PURCHASE STATE CHANGED!!!! " + "PRODUCT ID: '"
                    + productId + "' - RECEIPT: '" + receiptJson + "'");
            // The call is asynchronous: the listener below runs once the server answers, after
            // tryToProcess has returned.
            CreditTransaction.create("", productId, receiptJson, analytics, new CreditTransaction.Listener() {
                @Override
                public void onSuccess(String transactionId) {
                    Logger.info("PurchaseProcessor", "tryToProcess - data stored - acking");
                    // Acks with credited=true before notifying the caller, then clears the stored
                    // receipt so a later retry won't send it again.
                    acker.ackPurchases(signedData, recon, true);

                    Logger.info("PurchaseProcessor",
                            "credit createTransaction successfully processed, txnId: " + transactionId);
                    if (purchaseCallback != null) {
                        purchaseCallback.onPurchaseProcessed();
                    }
                    // The balance is refreshed only after a successful credit.
                    Balance.refresh(analytics);
                    orphanedDataManager.clearFailedTransaction(signedData);

                    for (SignedData.Purchase purchase : purchases) {
                        // This local analytics shadows the field, so the event lands in the
                        // per-product manager.
                        IBankAnalyticsManager analytics = analyticsForPurchase(purchase, recon);
                        if (recon) {
                            analytics.reportMobaIap2Ok();
                        } else {
                            analytics.reportMobaForwardedTxnOk();
                        }
                    }
                }

                @Override
                public void onError(Error error) {
                    reportFailure(error.getMessage(), "error");
                }

                @Override
                public void onFailure(JSONObject failure) {
                    // Without "error_msg" the whole answer stands for it: a failure like any other,
                    // so the caller hears it and the record is kept.
                    reportFailure(failure.optString("error_msg", failure.toString()), "failure");
                }

                // onError and onFailure both go through this, so both kinds of failure get the
                // same invalid_payment check.
                private void reportFailure(String errorMsg, String type) {
                    Logger.error("PurchaseProcessor",
                            "credit createTransaction resulted in " + type + " : "
                                    + errorMsg + " - data: " + signedData);

                    // invalid_payment is final: the purchase is acked as not credited and its
                    // record cleared. Other errors keep the record for processOrphanedReceipts to
                    // retry. Either way the caller hears of the failure.
                    if (errorMsg.equalsIgnoreCase("bank.errors.invalid_payment")) {
                        Logger.error("PurchaseProcessor", "credit createTransaction failed with invalid_payment error : " + errorMsg);
                        handleInvalidPayment(signedData, errorMsg);
                        if (purchaseCallback != null) {
                            purchaseCallback.onPurchaseFailed();
                        }
                        return;
                    }

                    Logger.error("PurchaseProcessor", "credit createTransaction resulted in error : " + errorMsg);
                    // Each purchase gets a failure event: reportMobaIap2Failed on a retry,
                    // reportMobaCreditFailed the first time.
                    for (SignedData.Purchase purchase : purchases) {
                        IBankAnalyticsManager analytics = analyticsForPurchase(purchase, recon);
                        if (recon) {
                            analytics.reportMobaIap2Failed(errorMsg);
                        } else {
                            analytics.reportMobaCreditFailed(errorMsg);
                        }
                    }
                    if (purchaseCallback != null) {
                        purchaseCallback.onPurchaseFailed();
                    }
                }

                private void handleInvalidPayment(String signedData, String errorMsg) {
                    Logger.error("PurchaseProcessor", "credit createTransaction resulted in invalid_payment error : " + errorMsg + " - data: " + signedData);

                    // Acks with credited=false, so the purchase is settled without any credit.
                    acker.ackPurchases(signedData, recon, false);

                    // The per-purchase invalid events need signed data. For null or empty data the
                    // loop is skipped, but the record is still cleared below.
                    if (!(signedData == null || signedData.length() == 0)) {
                        for (SignedData.Purchase purchase : purchases) {
                            final SignedData.PurchaseInfo info = purchase.getInfo();
                            final IBankAnalyticsManager analytics = analyticsForPurchase(purchase, recon);
                            analytics.reportMobaIabAckInvalid(info.orderId, new Date(info.purchaseTime));
                        }
                    }

                    orphanedDataManager.clearFailedTransaction(signedData);
                }
            });
        } catch (JSONException e) {
            // A JSONException reaching here is only logged: no callback runs and this method
            // leaves the stored receipt untouched.
            Logger.errorThrowable("PurchaseProcessor", "process credit exception", e);
        }
    }

    private static void reportForwardedPurchases(List<SignedData.Purchase> purchases, boolean recon) {
        for (SignedData.Purchase purchase : purchases) {
            IBankAnalyticsManager analytics = analyticsForPurchase(purchase, recon);
            if (recon) {
                analytics.reportMobaForwardedTxn2();
            } else {
                analytics.reportMobaForwardedTxn();
            }
        }
    }

    private static void reportMissingProductIds(Set<String> productIds, boolean recon) {
        // the receipt data gave no product id, so all we can do is log that the data was invalid
        if (productIds.size() == 0) {
            productIds.add("");
        }
        for (String productId : productIds) {
            IBankAnalyticsManager analytics = analyticsForProduct(productId, recon);
            if (recon) {
                analytics.reportMobaNilReceipt3("productId is missing in the signed data");
            } else {
                analytics.reportMobaNilReceipt2("productId is missing in the signed data");
            }
        }
    }

    private static IBankAnalyticsManager analyticsForPurchase(SignedData.Purchase purchase, boolean recon) {
        return analyticsForProduct(purchase.getProductId(), recon);
    }

    private static IBankAnalyticsManager analyticsForProduct(String productId, boolean recon) {
        // Each product id maps to its own analytics manager through the AnalyticsProvider
        // singleton, keyed also by the retry flag.
        return AnalyticsProvider.getInstance().getAnalytics(productId, recon);
    }

    public void processOrphanedReceipts() {
        Logger.info("PurchaseProcessor", "retry credit check");
        ArrayList<FailedTransactionManager.FailedTransaction> receipts = orphanedDataManager.loadFailedTransactionList();
        Logger.info("PurchaseProcessor", "retry credit check - num items:" + receipts.size());
        for (FailedTransactionManager.FailedTransaction failedTransaction : receipts) {
            // forEachPurchase reports one retry event per purchase. When it returns false, the
            // event goes to this processor's own analytics instead.
            boolean resolved = SignedData.forEachPurchase(failedTransaction.signedData,
                    new SignedData.PurchaseListener() {
                        @Override
                        public void onPurchase(SignedData.PurchaseInfo info, String productId, BankCreditItem bankCreditItem) {
                            AnalyticsProvider.getInstance().getAnalytics(productId, true).reportMobaRetryTxn2();
                        }
                    }
            );
            if (!resolved) {
                analytics.reportMobaRetryTxn2();
            }
            // The null callback makes this a retry. Whether the receipt is cleared or kept is
            // decided by the asynchronous result, not by this loop.
            tryToProcess(failedTransaction.signedData, failedTransaction.signature, null);
        }
    }
}
