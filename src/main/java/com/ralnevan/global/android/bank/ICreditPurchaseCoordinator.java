package com.ralnevan.global.android.bank;

import android.content.Context;

import com.ralnevan.global.android.bank.iab.IMarketBillingServiceFactory;
import com.ralnevan.global.android.lang.Error;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Buys coin packages through the store's billing service: bind before buying, unbind when done
 * (each bind is matched by one unbind), and purchaseItem for a package the user chose.
 */
public interface ICreditPurchaseCoordinator extends Serializable {
    void bindToBillingService();

    /** As bindToBillingService, binding through the given factory. */
    void bindToBillingService(IMarketBillingServiceFactory factory);

    void unbindFromBillingService();

    /** Asks the user to confirm, then buys the item; the callback hears the outcome once. */
    void purchaseItem(Context context, BankCreditItem item, PurchaseResultCallback callback);

    interface CreditItemsListener {
        void onItemsReceived(ArrayList<BankCreditItem> items);

        void onError(Error error);
    }

    interface PurchaseResultCallback {
        void onSuccess();

        void onFailure();

        void onCancel();
    }
}
